/*
 * Splits macro-bearing statement source from a Reader into Token objects, one per readToken call.
 * A two-character buffer gives the current character and one character of lookahead. In NORMAL
 * mode the current character picks the token kind, and a start-of-statement flag is carried across
 * calls and stamped on each token. The caller switches to CARDS, CARDS4 or MACRO_QUOTING_FUNCTION
 * mode when a raw block follows. Each of those modes returns a single RAW_TEXT token and reverts
 * to NORMAL. Line and column are tracked only to place warnings for unterminated strings, comments
 * and data blocks.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class Tokenizer
{
    private static final Logger _logger = LogManager.getLogger(Tokenizer.class);

    private Reader _reader;
    /**
     * Slot 0 is the current character and slot 1 the lookahead. -1 in slot 0 means end of input.
     * The constructor primes both slots with two reads.
     */
    private int[] _charPipeline;
    /**
     * True before the first token and after a ';', a comment statement or a data block. Whitespace
     * and slash-star comments leave it unchanged, so the first word after leading blanks still
     * counts as starting a statement.
     */
    private boolean _startOfStatement = true;
    private TokenizerMode _tokenizerMode = TokenizerMode.NORMAL;
    /**
     * One-based line and column of the current character, advanced in loadNextCharacter.
     */
    private int _currentLine = 1;
    private int _currentCharacter = 1;
    /**
     * Holds only the most recent warning. Later warnings overwrite it, and nothing here clears it.
     */
    private String _warning;
    private Locale _locale;
    
    Tokenizer(Reader reader, Locale locale) throws IOException
    {
        _reader = reader;
        _locale = locale;
        _charPipeline = new int[2];
        _charPipeline[0] = reader.read();
        _charPipeline[1] = reader.read();
    }

    /**
     * Modes other than the four handled here throw UnsupportedOperationException.
     */
    Token readToken() throws IOException
    {
        Token token;

        switch (_tokenizerMode)
        {
        case NORMAL:
            token = readTokenNormalMode();
            break;
        case CARDS:
            token = readTokenCardsMode();
            break;
        case CARDS4:
            token = readTokenCards4Mode();
            break;
        case MACRO_QUOTING_FUNCTION:
            token = readTokenQuotingFunctionMode();
            break;
        default:
            throw new UnsupportedOperationException();
        }

        if (_logger.isDebugEnabled())
        {
            _logger.debug("Token read\n Value=\"");
            _logger.debug(token.getValue());
            _logger.debug("\"\n");
            
            _logger.debug(" Type=");
            _logger.debug(token.getTokenType());
        }
        
        return token;
    }

    TokenizerMode getTokenizerMode()
    {
        return _tokenizerMode;
    }

    /**
     * CARDS, CARDS4 and the quoting mode last for exactly one readToken call, because each of
     * their readers sets the mode back to NORMAL.
     */
    void setTokenizerMode(TokenizerMode mode)
    {
        _tokenizerMode = mode;
    }
	
    /* Makes the next token count as the start of a statement. */
	void forceStartOfStatement()
	{	
		_startOfStatement = true;
	}

    String getWarning()
    {
        return _warning;
    }

    private Token readTokenNormalMode() throws IOException
    {
        Token token;

        if (eof())
        {
            token = new Token(TokenType.EOF, _startOfStatement);
        }      
        else if (Character.isLetter(currentChar()) || '_' == currentChar())
        {
            // Words start with a letter or underscore and may then contain digits, so "x1" is one
            // WORD token.
            token = readWordToken();
            _startOfStatement = false;
        }
        else if (Character.isDigit(currentChar()))
        {
            token = readNumber();
            _startOfStatement = false;          
        }
        else if (isWhitespace())
        {
            // The flag is not changed here, so "  data" keeps the start-of-statement mark on
            // "data".
            token = readWhitespace();
        }
        else if (';' == currentChar())
        {
            // The ';' token carries the flag as it was, and everything after it starts a new
            // statement.
            token = new Token(TokenType.OTHER, ";", _startOfStatement);
            loadNextCharacter();
            _startOfStatement = true;
        }
        else if ('/' == currentChar() && '*' == lookaheadChar())
        {
            token = readCommentToken();
        }
        else if ('*' == currentChar() && _startOfStatement)
        {
            // For "* note;" at statement start this gives COMMENT_STATEMENT "* note". The ';' is
            // left for the next call, which emits it as OTHER.
            token = readCommentStatement();
            _startOfStatement = true;
        }
        else if ('%' == currentChar())
        {
            token = readMacroKeyword();
            _startOfStatement = false;
        }
        else if ('&' == currentChar())
        {
            token = readMacroVariableReference();
            _startOfStatement = false;
        }
        else if ('\'' == currentChar())
        {
            token = readString('\'');
            _startOfStatement = false;
        }
        else if ('"' == currentChar())
        {
            token = readString('"');
            _startOfStatement = false;
        }
        else
        {
            // Any other character, such as '=' or '(', becomes a one-character OTHER token.
            token = new Token(TokenType.OTHER, Character.toString(currentChar()), _startOfStatement);
            loadNextCharacter();
            _startOfStatement = false;
        }

        return token;
    }

    /**
     * Skips the blanks up to and including the newline that ends the introducing statement. It
     * then collects text up to and including the first ';' that follows at least one character.
     * For ";\n1 2\n3 4\n;" starting at the first ';', the token is "1 2\n3 4\n;".
     */
    private Token readTokenCardsMode() throws IOException
    {
        int startingLine = _currentLine;
        int startingCharacterOnLine = _currentCharacter;
        StringBuilder sb = new StringBuilder();

        consumeWhitespaceUpToAndIncludingNewLine();

        while (true)
        {
            if (eof())
            {
                // At end of input the partial block is still returned, with a warning naming where
                // the block began.
                _warning = MessageFormat.format(getResourceBundle().getString("UnterminatedDatalinesBlockDetectedFormatted.fmt"), 
                                                Integer.toString(startingLine), 
                                                Integer.toString(startingCharacterOnLine));
                break;
            }

            sb.append(currentChar());
            loadNextCharacter();

            if (';' == currentChar())
            {
                sb.append(currentChar());
                loadNextCharacter();
                break;
            }
        }

        // After the block, the next token starts a statement and NORMAL mode resumes.
        Token token = new Token(TokenType.RAW_TEXT, sb.toString(), _startOfStatement);
        _startOfStatement = true;
        _tokenizerMode = TokenizerMode.NORMAL;
        return token;
    }

    /**
     * Like CARDS mode, but the block ends only at four semicolons directly after a newline, so
     * single ';' characters inside the data are kept as text.
     */
    private Token readTokenCards4Mode() throws IOException
    {
       int startingLine = _currentLine;
       int startingCharacterOnLine = _currentCharacter;
       StringBuilder sb = new StringBuilder();
       Cards4State state = Cards4State.NORMAL;

       consumeWhitespaceUpToAndIncludingNewLine();

        while (true)
        {
            if (eof())
            {
                _warning = MessageFormat.format(getResourceBundle().getString("UnterminatedDatalinesBlockDetectedFormatted.fmt"), 
                                                Integer.toString(startingLine), 
                                                Integer.toString(startingCharacterOnLine));
                break;
            }

            sb.append(currentChar());
            loadNextCharacter();
           
            // The state is checked against the next character after each append. Trace "\n;;;;":
            // '\n' sets NEW_LINE, then the semicolons move it to SEMI_1, SEMI_2 and SEMI_3. The
            // fourth ';' is appended and ends the loop.
            if ('\n' == currentChar())
            {
                state = Cards4State.NEW_LINE;
            }
            else if (';' == currentChar())
            {
                if (Cards4State.NEW_LINE == state)
                {
                    state = Cards4State.SEMI_1;
                }
                else if (Cards4State.SEMI_1 == state)
                {
                    state = Cards4State.SEMI_2;
                }
                else if (Cards4State.SEMI_2 == state)
                {
                    state = Cards4State.SEMI_3;
                }
                else if (Cards4State.SEMI_3 == state)
                {
                    sb.append(currentChar());
                    loadNextCharacter();
                    break;
                }
            }
            else
            {
                // Any other character, including a ';' while in NORMAL, resets the count, so
                // "a;;;;" does not end the block.
                state = Cards4State.NORMAL;
            }
        }

        Token token = new Token(TokenType.RAW_TEXT, sb.toString(), _startOfStatement);
        _startOfStatement = true;
        _tokenizerMode = TokenizerMode.NORMAL;
        return token;
    }

    /**
     * Stops without consuming at the first character that is not whitespace, so data on the same
     * line is kept. Otherwise it stops after consuming exactly one newline.
     */
    private void consumeWhitespaceUpToAndIncludingNewLine() throws IOException
    {
        while (!eof())
        {
            if ('\n' == currentChar())
            {
                loadNextCharacter();
                break;
            }
            else if (false == CodeUtil.isWhitespace(currentChar()))
            {
                break;
            }
            else
            {
                loadNextCharacter();
            }
        }
    }

    /**
     * Depth starts at 1, so the caller must already have consumed the opening parenthesis.
     * Collects text until the matching ')' is reached. For "a(b)c)" depth goes 1, 2, 1, 0, giving
     * "a(b)c".
     */
    private Token readTokenQuotingFunctionMode() throws IOException
    {
       StringBuilder sb = new StringBuilder();
       int parenthesisDepth = 1;
       char previousChar = '\0';

       while (!eof())
       {
           // A parenthesis right after '%', as in "%(", is treated as text and not counted.
           if ('(' == currentChar() && '%' != previousChar)
           {
               ++parenthesisDepth;
           }
           else if (')' == currentChar() && '%' != previousChar)
           {
               --parenthesisDepth;

               if (0 == parenthesisDepth)
               {
                   // The closing ')' is neither appended nor consumed. NORMAL mode then emits it
                   // as an OTHER token. The start-of-statement flag is left as it was.
                   break;
               }
           }

           sb.append(currentChar());
           previousChar = currentChar();
           loadNextCharacter();
       }

       Token token = new Token(TokenType.RAW_TEXT, sb.toString(), _startOfStatement);
       _tokenizerMode = TokenizerMode.NORMAL;
       return token;
    }

    private Token readWordToken() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        readIdentifier(sb);
        return new Token(TokenType.WORD, sb.toString(), _startOfStatement);
    }

    private Token readMacroKeyword() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        sb.append(currentChar());
        loadNextCharacter();
        readIdentifier(sb);
        return new Token(TokenType.MACRO_KEYWORD, sb.toString(), _startOfStatement);
    }

    /**
     * The current character must be the opening delimiter. A doubled delimiter is kept as text.
     * For 'it''s' the first quote of the pair is appended and skipped past, and the second is
     * appended at the top of the loop. The token is 'it''s', quotes included.
     */
    private Token readString(char delimeter) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int startingLine = _currentLine;
        int startingCharacterOnLine = _currentCharacter;

        while (true)
        {
            if (eof())
            {
                _warning = MessageFormat.format(getResourceBundle().getString("UnmatchedQuotedDetectedFormatted.fmt"), 
                                                Integer.toString(startingLine), 
                                                Integer.toString(startingCharacterOnLine));      
                break;
            }

            sb.append(currentChar());
            loadNextCharacter();

            if (delimeter == currentChar())
            {
                if (delimeter == lookaheadChar())
                {
                    sb.append(currentChar());
                    loadNextCharacter();
                }
                else
                {
                    sb.append(currentChar());
                    loadNextCharacter();
                    break;
                }
            }
        }

        TokenType tokenType;

        if ('\'' == delimeter)
        {
            tokenType = TokenType.STRING_SINGLE_QUOTE;
        }
        else if ('"' == delimeter)
        {
            tokenType = TokenType.STRING_DOUBLE_QUOTE;
        }
        else
        {
            // Only ' and " are recognised, and the text has already been consumed when this
            // throws.
            throw new IllegalArgumentException();
        }

        return new Token(tokenType, sb.toString(), _startOfStatement);
    }

    /**
     * Appends nothing when the current character cannot start a name. A bare "%" or "&" therefore
     * yields a one-character token.
     */
    private void readIdentifier(StringBuilder sb) throws IOException
    {
        if (!(Character.isLetter(currentChar()) || '_' == currentChar()))
        {
            return;
        }

        sb.append(currentChar());
        loadNextCharacter();

        while (!eof() && (Character.isLetterOrDigit(currentChar()) || '_' == currentChar()))
        {
            sb.append(currentChar());
            loadNextCharacter();
        }
    }
    
    private Token readMacroVariableReference() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        sb.append(currentChar());
        loadNextCharacter();
        readIdentifier(sb);
        return new Token(TokenType.MACRO_REFERENCE, sb.toString(), _startOfStatement);
    }  

    private Token readCommentToken() throws IOException
    {
        int startingLine = _currentLine;
        int startingCharacterOnLine = _currentCharacter;
        StringBuilder sb = new StringBuilder();

        sb.append(currentChar());
        loadNextCharacter();
        sb.append(currentChar());
        loadNextCharacter();

        while (true)
        {
            if (eof())
            {
                _warning = MessageFormat.format(getResourceBundle().getString("UnterminatedCommentDetectedFormatted.fmt"), 
                                                Integer.toString(startingLine), 
                                                Integer.toString(startingCharacterOnLine));          
                break;
            }
            else if ('*' == currentChar() && '/' == lookaheadChar())
            {
                sb.append(currentChar());
                loadNextCharacter();
                sb.append(currentChar());
                loadNextCharacter();
                break;
            }
            else
            {
                sb.append(currentChar());
                loadNextCharacter();
            }
        }

        return  new Token(TokenType.COMMENT_SLASH_STAR, sb.toString(), _startOfStatement);
    }

    /**
     * Collects up to, but not including, the ';', so the semicolon is still emitted as its own
     * token.
     */
    private Token readCommentStatement() throws IOException
    {
        StringBuilder sb = new StringBuilder();

        while (false == eof())
        {
            if (';' == currentChar())
            {
                break;
            }

            sb.append(currentChar());
            loadNextCharacter();
        }

        return new Token(TokenType.COMMENT_STATEMENT, sb.toString(), _startOfStatement);
    }

    /**
     * Reads digits, then at most one '.' and more digits. There is no sign or exponent, so "1e5"
     * gives NUMBER "1" then WORD "e5", and "12." gives "12.".
     */
    private Token readNumber() throws IOException
    {
        StringBuilder sb = new StringBuilder();

        while (Character.isDigit(currentChar()))
        {
            sb.append(currentChar());
            loadNextCharacter();
        }

        if ('.' == currentChar())
        {
            sb.append(currentChar());
            loadNextCharacter();

            while (Character.isDigit(currentChar()))
            {
                sb.append(currentChar());
                loadNextCharacter();
            }
        }

        return new Token(TokenType.NUMBER, sb.toString(), _startOfStatement);
    }

    private Token readWhitespace() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        sb.append(currentChar());
        loadNextCharacter();

        while (isWhitespace())
        {
            sb.append(currentChar());
            loadNextCharacter();
        }

        return new Token(TokenType.WHITESPACE, sb.toString(), _startOfStatement);
    }

    private boolean isWhitespace()
    {
        return CodeUtil.isWhitespace(currentChar());
    }

    private char currentChar()
    {
        return (char) _charPipeline[0];
    }

    private char lookaheadChar()
    {
        return (char) _charPipeline[1];
    }

    private boolean eof()
    {
        return -1 == _charPipeline[0];
    }

    private void loadNextCharacter() throws IOException
    {
        if (false == eof())
        {
            _charPipeline[0] = _charPipeline[1];
            _charPipeline[1] = _reader.read();

            if ('\n' == _charPipeline[0])
            {
                ++_currentLine;
                _currentCharacter = 0;
            }
            else
            {
                ++_currentCharacter;
            }
        }
    }
    
    /**
     * Any exception from the lookup is swallowed and null is returned.
     */
    private ResourceBundle getResourceBundle()
    {
        ResourceBundle resources = null;
        
        try
        {
            resources = NLSUtils.getResourceBundle(Tokenizer.class, _locale);
        }
        catch (Exception e)
        {
        }
        
        return resources;
    }
}
