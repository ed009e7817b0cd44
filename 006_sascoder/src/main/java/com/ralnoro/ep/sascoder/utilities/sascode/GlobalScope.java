/*
 * Formats tokens outside any step or macro definition and detects where a nested scope begins. A
 * DATA, PROC or PROCEDURE word at statement start yields START_PROCEDURE_SCOPE, and %MACRO yields
 * START_MACRO_SCOPE; in both cases the new processor is exposed through getStartedScope. PARMCARDS
 * and PARMCARDS4 route tokens to a DataLinesScope until it reports END_SCOPE. Whitespace is mostly
 * dropped, or replaced by a separator or new line chosen from the neighbouring tokens. Inside
 * %LET, %PUT, %SYSLPUT and %SYSRPUT statements it is kept as written up to the semicolon. Macro
 * quoting functions switch the tokenizer mode just before their opening parenthesis.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

/**
 * Process tokens in the "global" scope of a SAS program; this could be any of:
 * - Data step definition
 * - Procedure step definition
 * - macro definition (%macro/%mend)
 * - macro quoting function
 * - open code (e.g. %let)
 */
class GlobalScope implements IScopeProcessor {
	private TokenPipeline _tokenPipeline;
    private CodeBuilder _codeBuilder;
    /**
     * Set whenever a new scope starts and never cleared; it is meaningful only right after a
     * START_ result.
     */
    private IScopeProcessor _newScope;
    private boolean _inUnquotedStringLiteralStatement;
    /**
     * Non-null while data lines are being read; each token goes to it first.
     */
    private DataLinesScope _dataLinesScope;
    
    /**
     * Construct new GlobalScope.
     */
    public GlobalScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder) {
    	_tokenPipeline = tokenPipeline;
    	_codeBuilder = codeBuilder;
    }

    @Override
	public ProcessResult processCurrentToken() throws IOException {
	    ProcessResult result = ProcessResult.NOT_HANDLED;

	    if (null != _dataLinesScope) {
	    	result = _dataLinesScope.processCurrentToken();
	    	// END_SCOPE is turned into HANDLED, so the data-lines end is not reported upward as
	    	// the end of the global scope.
	    	if (ProcessResult.END_SCOPE == result) {
	    		_dataLinesScope = null;
	    		result = ProcessResult.HANDLED;
	    	}
	    }
	    
	    // NOT_HANDLED from the data-lines scope falls through to normal handling within the same
	    // call.
	    if (ProcessResult.NOT_HANDLED == result) {
	    	// Defaults to HANDLED because every remaining token is written here.
	    	result = ProcessResult.HANDLED;
		    if (TokenType.WORD == _tokenPipeline.getCurrentToken().getTokenType()) {
		    	// Passes false because global code has no enclosing indent to remove.
		    	IScopeProcessor newScope = checkForNewScope(_tokenPipeline, _codeBuilder, false);
		    	if (null != newScope) {
		    		_newScope = newScope;
		    		result = ProcessResult.START_PROCEDURE_SCOPE;
		    	}
		    	else {
		    		if (CodeUtil.keywordIsOneOf(_tokenPipeline.getCurrentToken().getValue(), "PARMCARDS", "PARMCARDS4")) {
		    			// The PARMCARDS word itself is the first token given to the new
		    			// DataLinesScope, and its result becomes this call's result.
		    			_dataLinesScope = new DataLinesScope(_tokenPipeline, _codeBuilder);
		    			result = _dataLinesScope.processCurrentToken();
		    		}
		    		else {
		    			_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
		    		}
		    	}
		    }
		    else if (TokenType.NUMBER == _tokenPipeline.getCurrentToken().getTokenType()) {
		    	_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
		    }
		    else if (TokenType.MACRO_KEYWORD == _tokenPipeline.getCurrentToken().getTokenType()) {
		    	String tokenValue = _tokenPipeline.getCurrentToken().getValue();
		    	if (CodeUtil.keywordIsOneOf(tokenValue, "%STR", "%NRSTR", "%BQUOTE", "%NRBQUOTE", "%SUPERQ", "%QUOTE", "%NRQUOTE")) {
					_codeBuilder.writeToken(tokenValue);
					
					// Copies the tokens between the function name and "(" while dropping
					// whitespace, so "%str (a)" is written without a gap. EOF ends the loop early.
					// The loop is skipped when "(" follows the name directly.
					while ((TokenType.EOF != _tokenPipeline.getCurrentToken().getTokenType()) && !"(".equals(_tokenPipeline.getLookaheadToken().getValue())) { 
						_tokenPipeline.read();
			    		if (TokenType.WHITESPACE != _tokenPipeline.getCurrentToken().getTokenType()) {
			    	    	_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
			    		}
			    	}
					
					// The mode changes before "(" becomes the current token, so the argument is
					// tokenized in quoting mode.
					_tokenPipeline.getTokenizer().setTokenizerMode(TokenizerMode.MACRO_QUOTING_FUNCTION);
			    }
		    	else if (CodeUtil.keywordIsOneOf(tokenValue, "%LET", "%PUT", "%SYSLPUT", "%SYSRPUT")) {
					_codeBuilder.writeToken(tokenValue);
					// Whitespace is now kept verbatim until the ";" branch clears the flag.
					_inUnquotedStringLiteralStatement = true;
			    }
		    	else if (CodeUtil.keywordIsOneOf(tokenValue, "%MACRO")) {
					// MacroScope starts its nesting depth at 1, counting this %MACRO, which is
					// written and indented here.
					_newScope = new MacroScope(_tokenPipeline, _codeBuilder);
					_codeBuilder.startStepOrMacroDefinition();
					_codeBuilder.writeToken(tokenValue);
					_codeBuilder.indent();
					result = ProcessResult.START_MACRO_SCOPE;
			    }
		    	else {
		        	_codeBuilder.writeToken(tokenValue);
		    	}
		    }
		    else if (TokenType.WHITESPACE == _tokenPipeline.getCurrentToken().getTokenType()) {
		    	// keep whitespace in an unquoted string literal statement (%LET, %PUT, etc) so we don't eat blanks that are part of a value
		    	if (_inUnquotedStringLiteralStatement) {
		    		_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
		    	}
		    	else if (TokenType.BOF == _tokenPipeline.getPreviousToken().getTokenType()) {
		    		// skip leading whitespace
		    	}
		    	else if (";".equals(_tokenPipeline.getLookaheadToken().getValue())) {
		    		// skip trailing whitespace
		    	}
		    	else if ("=".equals(_tokenPipeline.getLookaheadToken().getValue())) {
		    		// skip as in "xyz =" without creating whitespace before equal sign
		    	}
		    	else if ("/".equals(_tokenPipeline.getPreviousToken().getValue())) {
		    		_codeBuilder.writeOptionSeparator();
		    	}
		    	else if ("/".equals(_tokenPipeline.getLookaheadToken().getValue())) {
		    		_codeBuilder.writeOptionSeparator();
		    	}
		    	else if ("*".equals(_tokenPipeline.getPreviousToken().getValue())) {
		    		_codeBuilder.writeOptionSeparator();
		    	}
		    	else if ("*".equals(_tokenPipeline.getLookaheadToken().getValue())) {
		    		_codeBuilder.writeOptionSeparator();
		    	}
		    	else if (",".equals(_tokenPipeline.getPreviousToken().getValue())) {
	    			_codeBuilder.writeOptionSeparator();
	        	}
		    	else if ("(".equals(_tokenPipeline.getPreviousToken().getValue())) {
		    		// skip spurious whitespace
		    	}
		    	else if (")".equals(_tokenPipeline.getPreviousToken().getValue())) {
	    			_codeBuilder.writeOptionSeparator();
	        	}
		    	else if ((")".equals(_tokenPipeline.getLookaheadToken().getValue())) || "=".equals(_tokenPipeline.getPreviousToken().getValue())) {
	    			// skip spurious whitespace (before a close paren or equals)
	        	}
		    	else if (((TokenType.WORD == _tokenPipeline.getPreviousToken().getTokenType()) || (TokenType.NUMBER == _tokenPipeline.getPreviousToken().getTokenType()) || (TokenType.STRING_DOUBLE_QUOTE == _tokenPipeline.getPreviousToken().getTokenType()) || (TokenType.STRING_SINGLE_QUOTE == _tokenPipeline.getPreviousToken().getTokenType()) || (TokenType.MACRO_KEYWORD == _tokenPipeline.getPreviousToken().getTokenType())) &&
		    		((TokenType.WORD == _tokenPipeline.getLookaheadToken().getTokenType()) || (TokenType.NUMBER == _tokenPipeline.getLookaheadToken().getTokenType()) || (TokenType.STRING_DOUBLE_QUOTE == _tokenPipeline.getLookaheadToken().getTokenType()) || (TokenType.STRING_SINGLE_QUOTE == _tokenPipeline.getLookaheadToken().getTokenType()) || (TokenType.MACRO_KEYWORD == _tokenPipeline.getLookaheadToken().getTokenType()))) {
		    		_codeBuilder.writeOptionSeparator();
		    	}
		    	else if (((TokenType.COMMENT_SLASH_STAR == _tokenPipeline.getLookaheadToken().getTokenType()) || (TokenType.COMMENT_STATEMENT == _tokenPipeline.getLookaheadToken().getTokenType())) && (-1 != _tokenPipeline.getCurrentToken().getValue().indexOf('\n'))) {
		    		_codeBuilder.startNewLine();
		    	}
		    	else if (((TokenType.COMMENT_SLASH_STAR == _tokenPipeline.getPreviousToken().getTokenType()) || (TokenType.COMMENT_STATEMENT == _tokenPipeline.getPreviousToken().getTokenType())) &&
			    		((TokenType.COMMENT_SLASH_STAR == _tokenPipeline.getLookaheadToken().getTokenType()) || (TokenType.COMMENT_STATEMENT == _tokenPipeline.getLookaheadToken().getTokenType()))) {
	    			// start a new line between consecutive comments, even if there's no newline
		    		_codeBuilder.startNewLine();
		    	}
		    	else if (((TokenType.COMMENT_SLASH_STAR == _tokenPipeline.getPreviousToken().getTokenType()) || (TokenType.COMMENT_STATEMENT == _tokenPipeline.getPreviousToken().getTokenType())) &&
			    		(TokenType.WORD == _tokenPipeline.getLookaheadToken().getTokenType())) {
	    			// start a new line after a comment when a word follows, even if there's no newline
		    		_codeBuilder.startNewLine();
		    	}
		    	else if (((TokenType.COMMENT_SLASH_STAR == _tokenPipeline.getPreviousToken().getTokenType()) || (TokenType.COMMENT_STATEMENT == _tokenPipeline.getPreviousToken().getTokenType())) &&
				    	(TokenType.MACRO_KEYWORD == _tokenPipeline.getLookaheadToken().getTokenType()) && CodeUtil.keywordIsOneOf(_tokenPipeline.getLookaheadToken().getValue(), "%MACRO")) {
	    			// start a new line after a comment when %MACRO follows, even if there's no newline
		    		_codeBuilder.startNewLine();
		    	}
	    		else {
	    			// Whitespace that no rule matched is written unchanged.
	    			_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
	    		}
		    }
		    else if (TokenType.COMMENT_SLASH_STAR == _tokenPipeline.getCurrentToken().getTokenType()) {
	    		_codeBuilder.writeComment(_tokenPipeline.getCurrentToken().getValue());
	    	}
		    else if (TokenType.OTHER == _tokenPipeline.getCurrentToken().getTokenType()) {
		    	// A semicolon ends the statement and turns off verbatim whitespace.
		    	if (";".equals(_tokenPipeline.getCurrentToken().getValue())) {
		    		_codeBuilder.writeEndOfStatement(";");
		    		_inUnquotedStringLiteralStatement = false;
		    		_tokenPipeline.consumeLookaheadWhitespace();
		    	}
		    	else if (",".equals(_tokenPipeline.getCurrentToken().getValue())) {
		    		// The comma is followed by one separator, and the lookahead whitespace is
		    		// consumed so the gap is not written twice.
		    		_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
		    		_codeBuilder.writeOptionSeparator();
		    		_tokenPipeline.consumeLookaheadWhitespace();
		    	}
		    	else {
		    		_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
		    	}
		    }
		    else {
		    	_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
		    }
	    }
	    
	    return result;
	}

    /**
     * Check current token to see if it starts a new scope (a procedure or data step).
     * @param wouldBeImplicit - if true, unindent before starting the new scope
     * @return new IScopeProcessor if scope would start, else null
     * @throws IOException
     */
    static IScopeProcessor checkForNewScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder, boolean wouldBeImplicit) throws IOException {
    	IScopeProcessor newScope = null;
    	Token currentToken = tokenPipeline.getCurrentToken();
    	if ((currentToken.getTokenType() == TokenType.WORD) && currentToken.getStartOfStatement()) {
    		String tokenValue = currentToken.getValue();

			if (CodeUtil.keywordIsOneOf(tokenValue, "PROC", "PROCEDURE")) {
				newScope = new ProcedureStubScope(tokenPipeline, codeBuilder);
			}
			else if (CodeUtil.keywordIsOneOf(tokenValue, "DATA")) {
				newScope = new DataStepScope(tokenPipeline, codeBuilder);
			}

			if (null != newScope) {
	    		if (wouldBeImplicit) {
	    			codeBuilder.unindent();
	    		}
				codeBuilder.startStepOrMacroDefinition();
	    		codeBuilder.writeToken(tokenPipeline.getCurrentToken().getValue());
				codeBuilder.indent();
	    	}
    	}
    	
		return newScope;
    }
    
	@Override
	public IScopeProcessor getStartedScope() {
		return _newScope;
	}
}
