/*
 * Formats a REPORT procedure. A COMPUTE statement is written and opens an indent level that
 * ENDCOMP closes, so compute block bodies are indented. Everything else goes to the generic
 * procedure handling, including RUN or QUIT.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

public class ProcedureReportScope extends ProcedureGenericScope
{
	public ProcedureReportScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder)
	{
		super(tokenPipeline, codeBuilder, "REPORT");
	}
	
	
	public ProcessResult processCurrentToken() throws IOException
	{
		ProcessResult result = ProcessResult.NOT_HANDLED;
		
		Token currentToken = _tokenPipeline.getCurrentToken();
		// Only words that start a statement are checked, so these keywords inside other statements
		// change nothing.
		if (currentToken.getStartOfStatement())
		{
			if (currentToken.getTokenType() == TokenType.WORD)
			{
				boolean writeAndIndent = false;
				boolean unindentAndWrite = false;
				String keyword = currentToken.getValue();
				
				if (CodeUtil.keywordIsOneOf(keyword, "COMPUTE"))
				{
					writeAndIndent = true;
				}
				else if (CodeUtil.keywordIsOneOf(keyword, "ENDCOMP"))
				{
					 unindentAndWrite = true;
				}
				if (writeAndIndent)
				{
					_codeBuilder.writeToken(keyword);
					_codeBuilder.indent();
					result = ProcessResult.HANDLED;
				}
				else if (unindentAndWrite)
				{
					// ENDCOMP is unindented first, so it lines up with its COMPUTE.
					_codeBuilder.unindent();
					_codeBuilder.writeToken(keyword);
					result = ProcessResult.HANDLED;
				}
			}
		}
		if (ProcessResult.NOT_HANDLED == result)
		{
			result = super.processCurrentToken();
		}
		return result;
	}
}
