/*
 * Formats SAS code at the outermost level, one token per call: processCurrentToken looks at the
 * pipeline's current token, writes it through the CodeBuilder or drops it, and returns a
 * ProcessResult. A PROC, PROCEDURE or DATA word that starts a statement, or a %MACRO keyword, is
 * written here and produces a START_ result. The caller can then fetch the new scope from
 * getStartedScope. PARMCARDS blocks go to a nested DataLinesScope until it ends, and %LET-style
 * statements change how whitespace is treated until the next semicolon.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

class GlobalScope implements IScopeProcessor
{
    private TokenPipeline _tokenPipeline;
    private CodeBuilder _codeBuilder;
    /**
     * Scope created for the last START_PROCEDURE_SCOPE or START_MACRO_SCOPE result; it is replaced
     * at the next start but never cleared.
     */
    private IScopeProcessor _newScope;
    /**
     * Set by %LET, %PUT, %SYSLPUT and %SYSRPUT and cleared only at a ; token; while it is true
     * every whitespace token is copied verbatim.
     */
    private boolean _inUnquotedStringLiteralStatement;
    /**
     * Non-null while a PARMCARDS block is open; it sees each token before the normal rules do.
     */
    private DataLinesScope _dataLinesScope;

    public GlobalScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder)
    {
        _tokenPipeline = tokenPipeline;
        _codeBuilder = codeBuilder;
    }

    @Override
    public ProcessResult processCurrentToken() throws IOException
    {
        ProcessResult result = ProcessResult.NOT_HANDLED;
        // END_SCOPE from the nested scope is not passed on: the block is closed here and the token
        // counts as handled, so the caller keeps using this scope.
        if (null != _dataLinesScope)
        {
             result = _dataLinesScope.processCurrentToken();
             if (ProcessResult.END_SCOPE == result)
             {
                 _dataLinesScope = null;
                 result = ProcessResult.HANDLED;
             }
        }

        // Reached when no data lines block is open, or when the open block declined the token,
        // which then gets the normal treatment.
        if (ProcessResult.NOT_HANDLED == result) // Not handled by _dataLinesScope
        {
            result = ProcessResult.HANDLED;

            if (TokenType.WORD == _tokenPipeline.getCurrentToken().getTokenType())
            {
            	// Passes false because no step is open at this level, so no indent is removed
            	// first; a non-null scope means the keyword has already been written.
            	IScopeProcessor newScope = checkForNewScope(_tokenPipeline, _codeBuilder, false);
                if (null != newScope)
                {
                    _newScope = newScope;
                    result = ProcessResult.START_PROCEDURE_SCOPE;
                }
                else if (CodeUtil.keywordIsOneOf(_tokenPipeline.getCurrentToken().getValue(), "PARMCARDS", "PARMCARDS4"))
                {
                    // The PARMCARDS token itself goes to the new scope, and that scope's result
                    // becomes this call's result.
                    _dataLinesScope = new DataLinesScope(_tokenPipeline, _codeBuilder);
                    result = _dataLinesScope.processCurrentToken();
                }
                else
                    _codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
             }
             else if (TokenType.NUMBER == _tokenPipeline.getCurrentToken().getTokenType())
             {
                _codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
             }
             else if (TokenType.MACRO_KEYWORD == _tokenPipeline.getCurrentToken().getTokenType())
             {
            	 String tokenValue = _tokenPipeline.getCurrentToken().getValue();
            	 if (CodeUtil.keywordIsOneOf(tokenValue, "%STR", "%NRSTR", "%BQUOTE", "%NRBQUOTE", "%SUPERQ", "%QUOTE", "%NRQUOTE"))
            	 {
            		 // These macro functions have a special parsing mode where they swallow the content of parenthesis
            		 // and do not recognize comments or literals (as long as there's balanced parenthesis)
            		 _codeBuilder.writeToken(tokenValue);
            		 // Copies the tokens before the opening parenthesis, dropping whitespace, and
            		 // stops at end of input so a missing parenthesis cannot loop forever.
            		 while (TokenType.EOF != _tokenPipeline.getCurrentToken().getTokenType() && !"(".equals(_tokenPipeline.getLookaheadToken().getValue()))
            		 {
            			 // Example: for %STR (a) the current token %STR has whitespace as
            			 // lookahead, so one read moves onto that whitespace, which is not
            			 // written; the lookahead is then ( and the loop stops, so %STR is
            			 // followed directly by the parenthesis.
            			 _tokenPipeline.read();

   	            		if (TokenType.WHITESPACE != _tokenPipeline.getCurrentToken().getTokenType())
   	    	                _codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
            		 }

            		 // Parse content within the parenthesis as for a macro function
            		_tokenPipeline.getTokenizer().setTokenizerMode(TokenizerMode.MACRO_QUOTING_FUNCTION);
            		// Returns HANDLED at once, so the statement checks below never apply to
            		// quoting functions.
            		return result;
            	 }

            	 // These keywords (macro statements) swallow the rest of the statement, without tokenizing it
            	 // until the next ; (unless enough characters around the ; produce a string literal)
            	 if (CodeUtil.keywordIsOneOf(tokenValue, "%LET", "%PUT", "%SYSLPUT", "%SYSRPUT"))
            	 {
             	     _codeBuilder.writeToken(tokenValue);
             	     // The whitespace branch tests this flag before any other rule, so for %let x
             	     // = a  b; the spaces around = and both spaces between a and b are kept.
             	     _inUnquotedStringLiteralStatement = true;
            	 }
            	 else if (CodeUtil.keywordIsOneOf(tokenValue, "%MACRO"))
            	 {
            		 _newScope = new MacroScope(_tokenPipeline, _codeBuilder);
              		 // Same order as in checkForNewScope: start the step, write the keyword, then
              		 // indent for the body.
              		 _codeBuilder.startStepOrMacroDefinition();
              		 _codeBuilder.writeToken(tokenValue);
              		 _codeBuilder.indent();
              		 result = ProcessResult.START_MACRO_SCOPE;
            	 }
            	 else
            		 _codeBuilder.writeToken(tokenValue);
             }
             else if (TokenType.WHITESPACE == _tokenPipeline.getCurrentToken().getTokenType())
             {
                // The whitespace rules form an ordered chain in which the first match wins, so
                // moving a rule changes output; for example, the / and * separator rules are
                // tested before the bracket rules.
                if (_inUnquotedStringLiteralStatement)
                    _codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
                else if (_tokenPipeline.getPreviousToken().getTokenType() == TokenType.BOF)
                {
                    // ignore, don't write leading white space
                }
                else if (";".equals(_tokenPipeline.getLookaheadToken().getValue()))
                {
                    // ignore, don't write whitespace before ;
                }
                else if ("=".equals(_tokenPipeline.getLookaheadToken().getValue()))
                {
                    // ignore, don't write whitespace before =
                }
                else // Not white space we can ignore
                {
                    // Whitespace around / or *, after a comma or after a closing bracket is not
                    // copied; writeOptionSeparator is called in its place.
                    if ("/".equals(_tokenPipeline.getPreviousToken().getValue()))
                    {
                        _codeBuilder.writeOptionSeparator();
                    }
                    else if ("/".equals(_tokenPipeline.getLookaheadToken().getValue()))
                    {
                        _codeBuilder.writeOptionSeparator();
                    }
                    else if ("*".equals(_tokenPipeline.getPreviousToken().getValue()))
                    {
                        _codeBuilder.writeOptionSeparator();
                    }
                    else if ("*".equals(_tokenPipeline.getLookaheadToken().getValue()))
                    {
                        _codeBuilder.writeOptionSeparator();
                    }
                    else if (",".equals(_tokenPipeline.getPreviousToken().getValue()))
                    {
                        _codeBuilder.writeOptionSeparator();
                    }
                    else if (CodeUtil.keywordIsOneOf(_tokenPipeline.getPreviousToken().getValue(), "(", "[", "{"))
                    {
                        // don't write whitespace after (, [, or {
                    }
                    else if (CodeUtil.keywordIsOneOf(_tokenPipeline.getPreviousToken().getValue(), ")", "]", "}"))
                    {
                        _codeBuilder.writeOptionSeparator();
                    }
                    else if (CodeUtil.keywordIsOneOf(_tokenPipeline.getLookaheadToken().getValue(), ")", "]", "}"))
                    {
                        // don't write whitespace before ), ], or }
                    }
                    else if ("=".equals(_tokenPipeline.getPreviousToken().getValue()))
                    {
                        // don't write whitespace after =
                    }
                    else if ((_tokenPipeline.getPreviousToken().getTokenType() == TokenType.WORD
                            || _tokenPipeline.getPreviousToken().getTokenType() == TokenType.NUMBER
                            || _tokenPipeline.getPreviousToken().getTokenType() == TokenType.STRING_DOUBLE_QUOTE
                            || _tokenPipeline.getPreviousToken().getTokenType() == TokenType.STRING_SINGLE_QUOTE
                            || _tokenPipeline.getPreviousToken().getTokenType() == TokenType.MACRO_KEYWORD)
                          && (_tokenPipeline.getLookaheadToken().getTokenType() == TokenType.WORD
                            || _tokenPipeline.getLookaheadToken().getTokenType() == TokenType.NUMBER
                            || _tokenPipeline.getLookaheadToken().getTokenType() == TokenType.STRING_DOUBLE_QUOTE
                            || _tokenPipeline.getLookaheadToken().getTokenType() == TokenType.STRING_SINGLE_QUOTE
                            || _tokenPipeline.getLookaheadToken().getTokenType() == TokenType.MACRO_KEYWORD))
                    {
                        // Reached when whitespace separates two word-like tokens (words, numbers,
                        // quoted strings or macro keywords), as in data  a, where the gap becomes
                        // one separator call instead of the original spacing.
                        _codeBuilder.writeOptionSeparator();
                    }
                    else if ((_tokenPipeline.getLookaheadToken().getTokenType() == TokenType.COMMENT_SLASH_STAR
                            || _tokenPipeline.getLookaheadToken().getTokenType() == TokenType.COMMENT_STATEMENT)
                             && -1 != _tokenPipeline.getCurrentToken().getValue().indexOf('\n'))
                    {
                    	//If we have a sequence with linefeed such as
                    	// " a 	/* comment */"
                    	//we will replace " 	/*" with "\n/*"
                        _codeBuilder.startNewLine();
                    }
                    else if ((_tokenPipeline.getPreviousToken().getTokenType() == TokenType.COMMENT_SLASH_STAR
                              || _tokenPipeline.getPreviousToken().getTokenType() == TokenType.COMMENT_STATEMENT)
                             && (_tokenPipeline.getLookaheadToken().getTokenType() == TokenType.COMMENT_SLASH_STAR
                              || _tokenPipeline.getLookaheadToken().getTokenType() == TokenType.COMMENT_STATEMENT))
                    {
                        // A new line is also started between two comments, and after a comment
                        // that is followed by a word or %MACRO, so these begin on their own line
                        // whatever the original spacing.
                        _codeBuilder.startNewLine();
                    }
                    else if ((_tokenPipeline.getPreviousToken().getTokenType() == TokenType.COMMENT_SLASH_STAR
                              || _tokenPipeline.getPreviousToken().getTokenType() == TokenType.COMMENT_STATEMENT)
                             && _tokenPipeline.getLookaheadToken().getTokenType() == TokenType.WORD)
                    {
                        _codeBuilder.startNewLine();
                    }
                    else if ((_tokenPipeline.getPreviousToken().getTokenType() == TokenType.COMMENT_SLASH_STAR
                             || _tokenPipeline.getPreviousToken().getTokenType() == TokenType.COMMENT_STATEMENT)
                             && _tokenPipeline.getLookaheadToken().getTokenType() == TokenType.MACRO_KEYWORD
                             && CodeUtil.keywordIsOneOf(_tokenPipeline.getLookaheadToken().getValue(), "%MACRO"))
                    {
                        _codeBuilder.startNewLine();
                    }
                    else
                    {
                        // Includes whitespace without a line break between a non-comment token and
                        // a following comment, which no rule above matches.
                        _codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
                    }
                }
            }
            else if (TokenType.COMMENT_SLASH_STAR == _tokenPipeline.getCurrentToken().getTokenType())
                _codeBuilder.writeComment(_tokenPipeline.getCurrentToken().getValue());
            else if (TokenType.OTHER == _tokenPipeline.getCurrentToken().getTokenType())
            {
                if (";".equals(_tokenPipeline.getCurrentToken().getValue()))
                {
                    // Ending the statement also ends %LET-style verbatim mode, and the whitespace
                    // after ; is consumed so it never reaches the whitespace rules.
                    _codeBuilder.writeEndOfStatement(";");
                    _inUnquotedStringLiteralStatement = false;
                    _tokenPipeline.consumeLookaheadWhitespace(); // ignore whitespace after ;
                }
                else if (",".equals(_tokenPipeline.getCurrentToken().getValue()))
                {
                    _codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
                    // The whitespace after the comma is consumed, so the separator written here is
                    // the only one.
                    _codeBuilder.writeOptionSeparator();
                    _tokenPipeline.consumeLookaheadWhitespace(); // ignore whitespace after ,
                }
                else
                    _codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
            }
             else
            _codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
        }

        return result;
    }

    /**
     * Shared with other scopes: a new step is recognized only for a WORD token that starts a
     * statement and is PROC, PROCEDURE or DATA. PROC creates a ProcedureStubScope, which later
     * picks the real procedure scope from the name. When wouldBeImplicit is true, one indent level
     * is removed before the step starts. The keyword is written here, so callers must not write it
     * again; null means nothing was written.
     */
    static IScopeProcessor checkForNewScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder, boolean wouldBeImplicit) throws IOException
    {
    	IScopeProcessor newScope = null;

    	Token currentToken = tokenPipeline.getCurrentToken();
    	if (currentToken.getTokenType() == TokenType.WORD
    		&& currentToken.getStartOfStatement())
        {
    		String tokenValue = currentToken.getValue();
        	if (CodeUtil.keywordIsOneOf(tokenValue, "PROC", "PROCEDURE"))
        	    newScope = new ProcedureStubScope(tokenPipeline, codeBuilder);
        	else if (CodeUtil.keywordIsOneOf(tokenValue, "DATA"))
        		newScope = new DataStepScope(tokenPipeline, codeBuilder);

        	if (null != newScope)
        	{
        		if (wouldBeImplicit)
        			codeBuilder.unindent();
     		   codeBuilder.startStepOrMacroDefinition();
     		   codeBuilder.writeToken(tokenPipeline.getCurrentToken().getValue());
     		   codeBuilder.indent();
        	}
        }

    	return newScope;
    }

    /**
     * Returns null until this scope has produced its first START_ result.
     */
    @Override
    public IScopeProcessor getStartedScope() { return _newScope; }
}
