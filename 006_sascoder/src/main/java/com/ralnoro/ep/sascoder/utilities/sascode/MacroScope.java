/*
 * Formats tokens inside a %MACRO definition, offering each one first to a macro-mode logic
 * strategy for %IF, %THEN, %ELSE, %DO and %END. It counts nested %MACRO and %MEND pairs, starting
 * at 1 for the %MACRO already written by the global scope. The semicolon after the %MEND that
 * brings the count to zero returns END_SCOPE. The first statement's semicolon is reported to the
 * builder as the end of the definition header, and other tokens come back NOT_HANDLED.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

class MacroScope implements IScopeProcessor {
	private TokenPipeline _tokenPipeline;
	private CodeBuilder _codeBuilder;
    /**
     * For example, "%macro a; %macro b; %mend; %mend;" moves the depth from 1 to 2, then to 1,
     * then to 0. Only the second %MEND ends this scope.
     */
    private int _macroDefinitionDepth = 1;
    /** The IF-THEN(-DO)(-ELSE-DO) logic strategy. */
    private GenericLogicFormattingStrategy _logicStrategy;
    private boolean _currentStatementIsFirstStatement = true;
    private boolean _currentStatementEndsMacro;
    private boolean _currentStatementEndsScope;

	public MacroScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder) {
		_tokenPipeline = tokenPipeline;
		_codeBuilder = codeBuilder;
		
		_logicStrategy = new GenericLogicFormattingStrategy(_tokenPipeline, _codeBuilder, true);
	}
	
	@Override
	public ProcessResult processCurrentToken() throws IOException {
		ProcessResult result = ProcessResult.NOT_HANDLED;

		result = _logicStrategy.processToken();
		
		if (ProcessResult.NOT_HANDLED == result) {
    		if (TokenType.OTHER == _tokenPipeline.getCurrentToken().getTokenType()) {
				if (";".equals(_tokenPipeline.getCurrentToken().getValue())) {
					// The first semicolon closes the %MACRO header statement.
					if (_currentStatementIsFirstStatement) {
						_codeBuilder.writeEndOfStatement(_tokenPipeline.getCurrentToken().getValue());
			    		_tokenPipeline.consumeLookaheadWhitespace();
						_codeBuilder.endFirstStatementOfStepOrMacroDefinition();
						result = ProcessResult.HANDLED;
					}
					else if (_currentStatementEndsMacro) {
						_codeBuilder.writeEndOfStatement(_tokenPipeline.getCurrentToken().getValue());
			    		_tokenPipeline.consumeLookaheadWhitespace();
						_codeBuilder.endStepOrMacroDefinition();
						// A nested %MEND's semicolon returns HANDLED; only the outermost one ends
						// the scope.
						if (_currentStatementEndsScope) {
							result = ProcessResult.END_SCOPE;
						}
						else {
							result = ProcessResult.HANDLED;
						}
						_currentStatementEndsMacro = false;
						_currentStatementEndsScope = false;
					}
					// Cleared at every semicolon, including ones this branch leaves unhandled.
					_currentStatementIsFirstStatement = false;
		    	}
	        }
		    else if (TokenType.MACRO_KEYWORD == _tokenPipeline.getCurrentToken().getTokenType()) {
		    	String tokenValue = _tokenPipeline.getCurrentToken().getValue();
		    	if (_tokenPipeline.getCurrentToken().getStartOfStatement()) {
			    	if (CodeUtil.keywordIsOneOf(tokenValue, "%MACRO")) {
						_codeBuilder.startStepOrMacroDefinition();
			        	_codeBuilder.writeToken(tokenValue);
						_codeBuilder.indent();
						result = ProcessResult.HANDLED;
		    			_macroDefinitionDepth++;
					}
					else if (CodeUtil.keywordIsOneOf(tokenValue, "%MEND")) {
						// Unindents before writing %MEND to undo the indent added when the %MACRO
						// was written.
						_codeBuilder.unindent();
			        	_codeBuilder.writeToken(tokenValue);
		    			_macroDefinitionDepth--;
		    			_currentStatementEndsMacro = true;
		    			if (0 == _macroDefinitionDepth) {
		    				_currentStatementEndsScope = true;
		    			}
						result = ProcessResult.HANDLED;
			    	}
		    	}
		    }
    	}
				
		return result;
	}

	@Override
	public IScopeProcessor getStartedScope() {
		// Throws because this scope never returns a START_ result, so there is never a started
		// scope to report.
		throw new IllegalStateException();
	}
}
