/*
 * Formats a TEMPLATE procedure. DEFINE and EDIT statements are written and open an indent level,
 * and END closes one, so nested definitions indent step by step. All other tokens go to the
 * generic procedure handling.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

public class ProcedureTemplateScope extends ProcedureGenericScope
{
	public ProcedureTemplateScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder)
	{
		super(tokenPipeline, codeBuilder, "TEMPLATE");
	}
	
	public ProcessResult processCurrentToken() throws IOException
	{
		ProcessResult result = ProcessResult.NOT_HANDLED;
		
		Token currentToken = _tokenPipeline.getCurrentToken();
		// Only statement-start words are checked, so END inside another statement does not
		// unindent.
		if (currentToken.getStartOfStatement())
		{
			if (currentToken.getTokenType() == TokenType.WORD)
			{
				boolean writeAndIndent = false;
				boolean unindentAndWrite = false;
				String keyword = currentToken.getValue();
				
				// Each DEFINE or EDIT needs a matching END to return to the starting indent. For
				// example, DEFINE, EDIT, END, END indents twice and then comes back to zero.
				if (CodeUtil.keywordIsOneOf(keyword, "DEFINE"))
				{
					writeAndIndent = true;
				}
				else if (CodeUtil.keywordIsOneOf(keyword, "EDIT"))
				{
					writeAndIndent = true;
				}
				else if (CodeUtil.keywordIsOneOf(keyword, "END"))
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
