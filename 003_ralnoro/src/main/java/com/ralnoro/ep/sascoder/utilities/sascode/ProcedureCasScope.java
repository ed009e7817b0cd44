/*
 * Formats a CAS procedure body with the generic procedure formatting, adding FUNCTION as a keyword
 * that indents until its END and indenting a param statement until its closing semicolon.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

public class ProcedureCasScope extends ProcedureGenericScope
{
    private boolean _inParamStatement;

	public ProcedureCasScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder)
	{
		super(tokenPipeline, codeBuilder, "CAS");
	}

	@Override
	protected GenericLogicFormattingStrategy createLogicStrategy()
    {
	    GenericLogicFormattingStrategy strategy = super.createLogicStrategy();

	    strategy.addExtraIndentKeywordThatUnindentsWithEnd("FUNCTION");

        return strategy;
    }

	@Override
    public ProcessResult processCurrentToken() throws IOException
    {
	    Token current = _tokenPipeline.getCurrentToken();

	    if (current.getStartOfStatement() && CodeUtil.keywordIsOneOf(current.getValue(), "param"))
	    {
	        // Only a param word that starts a statement sets the flag, so each indent gets exactly
	        // one unindent at the next semicolon; the token still goes to the generic handling.
	        _inParamStatement = true;
	        _codeBuilder.indent();
	    }
	    else if (_inParamStatement && ";".equals(current.getValue()))
	    {
	        _inParamStatement = false;
	        _codeBuilder.unindent();
	    }

	    return super.processCurrentToken();
    }
}
