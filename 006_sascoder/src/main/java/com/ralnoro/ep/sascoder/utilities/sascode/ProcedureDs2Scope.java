/*
 * Formats the statements of a DS2 procedure block. DATA and TABLE statements are written and open
 * one indent level, and ENDDATA and ENDTABLE close it. Every other token falls through to the
 * generic procedure handling, which also ends the step.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

public class ProcedureDs2Scope extends ProcedureGenericScope
{
	public ProcedureDs2Scope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder)
	{
		super(tokenPipeline, codeBuilder, "DS2");
	}
	
	/**
	 * Starts from the parent's strategy and adds METHOD as a keyword that indents until its
	 * matching END.
	 */
	protected GenericLogicFormattingStrategy createLogicStrategy()
	{
		GenericLogicFormattingStrategy result = super.createLogicStrategy();
		result.addExtraIndentKeywordThatUnindentsWithEnd("METHOD");
		return result;
	}
	
	public ProcessResult processCurrentToken() throws IOException
	{
		ProcessResult result = ProcessResult.NOT_HANDLED;
		
		Token currentToken = _tokenPipeline.getCurrentToken();
		// Only the first word of a statement is checked, so DATA or TABLE appearing later in a
		// statement is left to the parent.
		if (currentToken.getStartOfStatement())
		{
			if (currentToken.getTokenType() == TokenType.WORD)
			{
				boolean writeAndIndent = false;
				boolean unindentAndWrite = false;
				String keyword = currentToken.getValue();
				
				if (CodeUtil.keywordIsOneOf(keyword, "DATA", "TABLE"))
				{
					writeAndIndent = true;
				}
				else if (CodeUtil.keywordIsOneOf(keyword, "ENDDATA", "ENDTABLE"))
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
					// The unindent comes before the write, so the closing keyword lines up with
					// its opening DATA or TABLE.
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
