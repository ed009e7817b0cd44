package com.ralnoro.ep.sascoder.utilities.sascode;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>
 * Convert characters from a reader into a series of {@link Token}s.  The
 * first char of a {@link Token} is the char that is after the previously
 * read {@link Token}.
 * <p>
 * If whitespace is between two words, it should be in its own {@link Token},
 * it is not to be prepended to the next {@link Token}.
 * <p>
 * Therefore if the the given SAS Code Block was:
 * <p>
 * <code>
 * *comment;  comment2;  ===>[tab]<br>
 * x=1;
 * </code>
 * <p>
 * The {@link Token}s should be:
 * --------------------<br>
 *   * <br>
 *   comment <br>
 *   ; <br>
 *   WS 2 spaces <br>
 *   comment2 <br>
 *   ; <br>
 *   WS 2 spaces <br>
 *   \n <br>
 *   [tab] <br>
 *   ===>[tab] <br>
 *   x <br>
 *   = <br>
 *   1 <br>
 *   ; <br>
 *   \n <br>
 * --------------------
 *
 */
class Tokenizer {
  
  /**
   * Location to get chars from.
   */
  private Reader _reader;
  
  /**
   * A pipeline of characters that are currently
   * being processed and will be sent to the next
   * token.
   */
  private int[] _charPipeline;

  /**
   * True if were at the start of a statement. False otherwise.
   */
  private boolean _startOfStatement = true;
  
  /**
   * The current tokenizer mode.
   */
  private TokenizerMode _tokenizerMode = TokenizerMode.NORMAL;

  /**
   * Current line number, used to help give warnings.
   * Note that line numbering is 1 based.
   */
  private int _currentLine = 1;

  /**
   * Current character number on current line, used to help give warnings.
   * Note that character numbering is 1 based.
   */
  private int _currentCharacter = 1;

  /**
   * Warning message for an unmatched quote, an unterminated comment or an
   * unterminated datalines block.
   */
  private String _warning;

  /**
   * Locale used to load NLS properties files.
   */
  private Locale _locale;
  
  /**
   * Create a tokenizer that will get its characters from the input reader.
   * @param reader The source of the characters.
   * @param locale The locale used to load NLS properties files.
   * @throws IOException
   */
  Tokenizer(Reader reader, Locale locale) throws IOException {
    _reader = reader;
    _locale = locale;
    
    // Initialize char pipeline
    _charPipeline = new int[2];
    // The pipeline holds the current character and one lookahead character as ints, so -1 from the
    // reader stays distinct from every char. This must be filled before the first readToken(),
    // because eof() and currentChar() read slot 0.
    _charPipeline[0] = reader.read();
    _charPipeline[1] = reader.read();
  }
  
  /**
   * Gets the next {@link Token} in this stream.
   * @return The next token.
   * @throws IOException
   */
  Token readToken() throws IOException {
    Token token;

    // Each mode except NORMAL is one-shot. Its reader switches back to NORMAL after producing one
    // RAW_TEXT token, so the caller must set the mode again before each raw block.
    switch( _tokenizerMode ) {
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
        // Should never get here
        throw new UnsupportedOperationException();
    }

    return token;
  }

  /**
   * Gets the tokenizer mode.
   * @return The tokenizer mode.
   */
  TokenizerMode getTokenizerMode() {
    return _tokenizerMode;
  }

  /**
   * Sets the tokenizer mode.
   * @param mode The new tokenizer mode.
   */
  void setTokenizerMode(TokenizerMode mode) {
    _tokenizerMode = mode;
  }

  /**
   * Forces the next {@link Token} read by {@link #readToken()} to
   * be read as if it were the start of a statement.
   */
  void forceStartOfStatement() {
    _startOfStatement = true;
  }

  /**
   * Returns the last warning detected by this tokenizer.
   * @return The warning message, or null if none was detected.
   */
  String getWarning() {
    return _warning;
  }

  /**
   * Gets the next {@link Token} in this stream using the normal algorithm.
   * @return The next token.
   * @throws IOException
   */
  private Token readTokenNormalMode() throws IOException {
    Token token;

    if( eof() ) {

      // At end of input this returns a new EOF token on every call without consuming anything, so
      // callers must stop on EOF or they will loop forever.
      token = new Token( TokenType.EOF, _startOfStatement );

    } else if( Character.isLetter( currentChar()) || '_' == currentChar() ) {
      // check for a word

      token = readWordToken();
      _startOfStatement = false;

    } else if( Character.isDigit( currentChar()) ) {
      // check for a number

      token = readNumber();
      _startOfStatement = false;

    } else if( isWhitespace() ){
      // check for whitespace

      token = readWhitespace();

    } else if( ';' == currentChar() ) {
      // check for statement end character

      token = new Token( TokenType.OTHER, ";", _startOfStatement );
      loadNextCharacter();
      // A semicolon ends the statement, so a following '*' is read as a comment statement rather
      // than multiplication. Whitespace does not change this flag, so "x=1;   *note;" is still a
      // comment.
      _startOfStatement = true;

    } else if( '/' == currentChar() && '*' == lookaheadChar() ) {
      // check for slash star comment

      token = readCommentToken();

    } else if( '*' == currentChar() && _startOfStatement ) {
      // check for comment statements

      token = readCommentStatement();
      // The comment statement stops before its ';'. That semicolon is then read as its own OTHER
      // token, which sets the flag to true again anyway.
      _startOfStatement = true;

    } else if( '%' == currentChar() ) {
      // check for macro keywords

      token = readMacroKeyword();
      _startOfStatement = false;

    } else if( '&' == currentChar() ) {
      // check for macro variable references

      token = readMacroVariableReference();
      _startOfStatement = false;

    } else if( '\'' == currentChar() ) {
      // check for single quoted string

      token = readString( '\'' );
      _startOfStatement = false;

    } else if( '"' == currentChar() ) {
      // check for string

      token = readString( '\"' );
      _startOfStatement = false;

    } else {
      // Everything else
      
      token = new Token( TokenType.OTHER, Character.toString(currentChar()), _startOfStatement );
      loadNextCharacter();
      _startOfStatement = false;
    }
    
    return token;
  }

  /**
   * Gets the next {@link Token} in this stream using the cards mode (a.k.a. datalines) algorithm.
   * @return The next token.
   * @throws IOException
   */
  private Token readTokenCardsMode() throws IOException {
    final int startingLine = _currentLine;
    final int startingCharacterOnLine = _currentCharacter;
    StringBuilder sb = new StringBuilder();

    // Skips trailing blanks and one newline after the datalines statement, so the raw text starts
    // on the next line. Any other character stops the skip and is kept.
    consumeWhitespaceUpToAndIncludingNewLine();

    while( true ) {
      if( eof() ) {
        _warning =
            MessageFormat.format(
              getResourceBundle().getString( "UnterminatedDatalinesBlockDetectedFormatted.txt" ),
              Integer.toString( startingLine ),
              Integer.toString( startingCharacterOnLine ) );

        // We've reached the end of file
        break;
      }

      sb.append( currentChar() );
      loadNextCharacter();

      // The first ';' ends the block and is included in the token. The character just appended is
      // never tested, so a block that starts with ';' does not end on it.
      if( ';' == currentChar() ) {
        // Store whatever was currently read then move to next char
        
        sb.append( currentChar() );
        loadNextCharacter();

        break;
      }
    }

    Token token = new Token( TokenType.RAW_TEXT, sb.toString(), _startOfStatement );
    _startOfStatement = true;

    _tokenizerMode = TokenizerMode.NORMAL;

    return token;
  }

  /**
   * Gets the next {@link Token} in this stream using the legacy cards4 mode (a.k.a. cards4 datalines) algorithm.
   * @return The next token.
   * @throws IOException
   */
  private Token readTokenCards4Mode() throws IOException {
    final int startingLine = _currentLine;
    final int startingCharacterOnLine = _currentCharacter;
    StringBuilder sb = new StringBuilder();

    Cards4State state = Cards4State.NORMAL;

    consumeWhitespaceUpToAndIncludingNewLine();

    while( true ) {
      if( eof() ) {
        _warning =
            MessageFormat.format(
              getResourceBundle().getString( "UnterminatedDatalinesBlockDetectedFormatted.txt" ),
              Integer.toString( startingLine ),
              Integer.toString( startingCharacterOnLine ) );

        // We've reached the end of file
        break;
      }

      sb.append( currentChar() );
      loadNextCharacter();

      // A semicolon counts toward the terminator only when it follows a newline or other counted
      // semicolons. Any other character resets the count, so ";;;;" in the middle of a line is
      // plain data.
      if( '\n' == currentChar() ) {
        state = Cards4State.NEW_LINE;
      } else if( ';' == currentChar() ) {
        // Count semicolons at the start of a line; the fourth one ends the block

        if( Cards4State.NEW_LINE == state ) {
          state = Cards4State.SEMI_1;
        } else if( Cards4State.SEMI_1 == state ) {
          state = Cards4State.SEMI_2;
        } else if( Cards4State.SEMI_2 == state ) {
          state = Cards4State.SEMI_3;
        } else if( Cards4State.SEMI_3 == state ) {
          // Only reached after a newline and three semicolons, so the fourth semicolon ends the
          // block and is kept in the token.
          sb.append( currentChar() );
          loadNextCharacter();

          break;
        }
      } else {
        state = Cards4State.NORMAL;
      }
    }

    Token token = new Token( TokenType.RAW_TEXT, sb.toString(), _startOfStatement );
    _startOfStatement = true;

    _tokenizerMode = TokenizerMode.NORMAL;

    return token;
  }

  private void consumeWhitespaceUpToAndIncludingNewLine() throws IOException {
    while( !eof() ) {
      if( '\n' == currentChar() ) {
        loadNextCharacter();
        break;
      } else if( ! CodeUtil.isWhitespace( currentChar() ) ) {
        break;
      }

      loadNextCharacter();
    }
  }


  /**
   * Gets the next {@link Token} in this stream using the macro quoting function mode algorithm.
   * Note that the algorithm treats nested parenthesis as the same as normal text, and therefore
   * only includes them in the returned token.
   *
   * The while *&()THIS_IS#$...*))tRaWtEXt^%,//!)NOT_RAW and
   * while %str(&(THIS_IS#$...*))tRaWtEXt^%,//!)IS_RAW
   *
   * @return The next token.
   * @throws IOException
   */
  private Token readTokenQuotingFunctionMode() throws IOException {
    StringBuilder sb = new StringBuilder();

    // Starts at 1 because the caller has already consumed the function's opening parenthesis. The
    // matching ')' leaves depth at 0, stays unread, and is not put in the token.
    int parenthesisDepth = 1;
    char previousChar = 0;

    while( true ) {
      if( eof() ) {
        // We've reached the end of file
        break;
      } else if( '(' == currentChar() && '%' != previousChar ) {
        ++parenthesisDepth;
      } else if( ')' == currentChar() && '%' != previousChar ) {
        --parenthesisDepth;

        if( 0 == parenthesisDepth ) {
          // We found our closing parenthesis. We overshot
          // if we added this character, so break
          break;
        }
      }

      sb.append( currentChar() );
      previousChar = currentChar();
      loadNextCharacter();
    }

    // On EOF the token holds the rest of the input and no warning is set, unlike the other raw
    // modes.
    Token token = new Token( TokenType.RAW_TEXT, sb.toString(), _startOfStatement );
    _tokenizerMode = TokenizerMode.NORMAL;

    return token;
  }

  /**
   * Gets a regular word - does not include macro keywords.
   * @return The next token.
   * @throws IOException
   */
  private Token readWordToken() throws IOException {
    StringBuilder sb = new StringBuilder();

    readIdentifier( sb );

    return new Token( TokenType.WORD, sb.toString(), _startOfStatement );
  }

  private Token readMacroKeyword() throws IOException {
    StringBuilder sb = new StringBuilder();

    sb.append( currentChar() );
    loadNextCharacter();

    readIdentifier( sb );

    return new Token( TokenType.MACRO_KEYWORD, sb.toString(), _startOfStatement );
  }

  private Token readString( final char delimeter )
    throws IOException {

    StringBuilder sb = new StringBuilder();
    int startingLine = _currentLine;
    int startingCharacterOnLine = _currentCharacter;

    // Add opening delimeter to output
    sb.append( currentChar() );
    loadNextCharacter();

    while( true ) {
      if( eof() ) {
        // We've reached the end of file
        // Could be an unmatched quote, report it

        _warning =
            MessageFormat.format(
              getResourceBundle().getString( "UnmatchedQuotedDetectedFormatted.txt" ),
              Integer.toString( startingLine ),
              Integer.toString( startingCharacterOnLine ) );

        break;
      }

      if( delimeter == currentChar() ) {
        // Two delimiters in a row are an escaped quote inside the string, for example 'it''s', so
        // both are kept and the string continues.
        if( delimeter == lookaheadChar() ) {
          // Double quote inside string

          // Add both characters to output
          sb.append( currentChar() );
          loadNextCharacter();
          sb.append( currentChar() );
          loadNextCharacter();

        } else {
          // End of string

          // Found end of expression
          // Add delimeter to output
          sb.append( currentChar() );
          loadNextCharacter();

          // Then quit
          break;
        }

      } else {
        // Add quoted string to output
        sb.append( currentChar() );
        loadNextCharacter();
      }
    }

    TokenType tokenType;

    if( delimeter == '\'' ) {
      tokenType = TokenType.STRING_SINGLE_QUOTE;
    } else if( delimeter == '"' ) {
      tokenType = TokenType.STRING_DOUBLE_QUOTE;
    } else {
      // Only reached if a delimiter other than the two quote characters is passed;
      // readTokenNormalMode never does this.
      throw new java.lang.IllegalArgumentException();
    }

    return new Token( tokenType, sb.toString(), _startOfStatement );
  }
  
  /**
   * <p><p>Code to read any identifier which begins with a character, and subsequent characters may be character, number or underscore
   * For example:
   * <br>
   *  abcd1_fg<br>
   *  a<br>
   *  a1<br>
   * </p>
   * @param sb The string builder to append the result to.
   * @throws IOException
   */
  private void readIdentifier( StringBuilder sb ) throws IOException {
    // If there is no identifier start, nothing is appended. That lets a bare '%' or '&' become a
    // one-character token.
    if( ! Character.isLetter( currentChar() ) && '_' != currentChar() ) {
      return;
    }

    sb.append( currentChar() );
    loadNextCharacter();

    while( ! eof() && (
      Character.isLetterOrDigit( currentChar() ) ||
      '_' == currentChar() ) ) {
      sb.append( currentChar() );
      loadNextCharacter();
    }
  }

  private Token readMacroVariableReference() throws IOException {
    StringBuilder sb = new StringBuilder();

    sb.append( currentChar() );
    loadNextCharacter();

    readIdentifier( sb );

    return new Token( TokenType.MACRO_REFERENCE, sb.toString(), _startOfStatement );
  }

  private Token readCommentToken() throws IOException {
    final int startingLine = _currentLine;
    final int startingCharacterOnLine = _currentCharacter;
    StringBuilder sb = new StringBuilder();

    // Read open comment
    
    sb.append( currentChar() );
    loadNextCharacter();
    sb.append( currentChar() );
    loadNextCharacter();

    // Read rest of comment

    while( true ) {
      if( eof() ) {
        // We've reached the end of file
        _warning =
            MessageFormat.format(
              getResourceBundle().getString( "UnterminatedCommentDetectedFormatted.txt" ),
              Integer.toString( startingLine ),
              Integer.toString( startingCharacterOnLine ) );

        break;
      }
      
      if( currentChar() == '*' && lookaheadChar() == '/') {
        // Found close of comment
        
        // Store whatever was currently read then move to next char
        
        sb.append( currentChar() );
        loadNextCharacter();
        sb.append( currentChar() );
        loadNextCharacter();
        
        break;
      }
      
      sb.append( currentChar() );
      loadNextCharacter();
    }

    return new Token( TokenType.COMMENT_SLASH_STAR, sb.toString(), _startOfStatement );
  }

  private Token readCommentStatement() throws IOException {
    StringBuilder sb = new StringBuilder();
    
    // Stops before ';' or at EOF without setting a warning. The token holds '*' and the comment
    // text but not the terminating semicolon.
    while( false == eof() && ';' != currentChar() ) {
      sb.append( currentChar() );
      loadNextCharacter();
    }
    
    return new Token( TokenType.COMMENT_STATEMENT, sb.toString(), _startOfStatement );
  }

  private Token readNumber() throws IOException {
    StringBuilder sb = new StringBuilder();
    
    // Read first portion
    while( Character.isDigit( currentChar() ) ) {
      sb.append( currentChar() );
      loadNextCharacter();
    }
    
    // Read second part
    if( '.' == currentChar() ) {
      sb.append( currentChar() );
      loadNextCharacter();
      
      while( Character.isDigit( currentChar() ) ) {
        sb.append( currentChar() );
        loadNextCharacter();
      }
    }
    
    return new Token( TokenType.NUMBER, sb.toString(), _startOfStatement );
  }

  /**
   * Reads a run of whitespace characters starting at the current character.
   * 
   * @return The whitespace token.
   * @throws IOException
   */
  private Token readWhitespace() throws IOException {
    StringBuilder sb = new StringBuilder();
    
    sb.append( currentChar() );
    loadNextCharacter();
    
    while( isWhitespace() ) {
      sb.append( currentChar() );
      loadNextCharacter();
    }
    
    return new Token( TokenType.WHITESPACE, sb.toString(), _startOfStatement );
  } 

  /**
   * Returns true if the current character is whitespace.
   * @return True if the current character is whitespace.
   */
  private boolean isWhitespace() {
    return CodeUtil.isWhitespace( currentChar() );
  }

  /**
   * Gets the current character being processed.
   * @return The current character being processed.
   */
  private char currentChar() {
    return (char)_charPipeline[0];
  }

  /**
   * Gets the next character. This character is just behind
   * {@link #currentChar()} in the pipeline, and is used for 
   * lookahead.
   * @return The character that just behind {@link #currentChar()} in the pipeline.
   */
  private char lookaheadChar() {
    return (char)_charPipeline[1];
  }
  
  /**
   * Returns true if we're past the end of the file.
   * @return True if we're past the end of the file, false otherwise.
   */
  private boolean eof() {
    return -1 == _charPipeline[0];
  }

  /**
   * Reads the next char down the pipeline.
   * @throws IOException
   */
  private void loadNextCharacter() throws IOException {
    if( false == eof() ) {
      _charPipeline[0] = _charPipeline[1];
      _charPipeline[1] = _reader.read();

      // After this line _currentCharacter is the 1-based column of slot 0. The newline itself
      // counts as column 0 of the new line.
      if( '\n' == _charPipeline[0] ) {
        ++_currentLine;

        // Set current character back to 0 so when
        // we load the next character, it will
        // be set to one, reflecting the fact that
        // we're at the beginning of a new line
        _currentCharacter = 0;
      } else {
        ++_currentCharacter;
      }
    }
  }

  private ResourceBundle getResourceBundle() {
    ResourceBundle resources = null;

    try {
      // Any failure while loading is swallowed and null is returned; the warning callers then
      // throw NullPointerException on getString.
      resources = NLSUtils.getResourceBundle( Tokenizer.class, _locale );
    } catch( Exception ex ) { }

    return resources;
  }
}
