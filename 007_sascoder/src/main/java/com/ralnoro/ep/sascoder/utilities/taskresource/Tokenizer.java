/*
 * Splits a character stream into typed tokens for the resource parser. A two-slot buffer holds the
 * current character and one character of lookahead. Every reading helper advances only through
 * loadNextCharacter, which also keeps the line and column counters used in error messages.
 * readTokenNormalMode picks a helper from the current character, and read repeats it until it gets
 * a token not flagged as whitespace. An unclosed string or block comment raises TokenizeException
 * with a localized message giving where the construct started.
 */
package com.ralnoro.ep.sascoder.utilities.taskresource;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Tokenizer {
	
	private Reader _reader;
	private int[] _charPipeline;
	private int _currentLine = 1;
	private int _currentCharacter = 1;
	private Locale _locale;

	Tokenizer(Reader reader, Locale aLocale) throws IOException {
		_reader = reader;
		_locale = aLocale;
		_charPipeline = new int[2];
		_charPipeline[0] = reader.read();
		_charPipeline[1] = reader.read();
	}
	
	/**
	 * Tokens that Token flags as whitespace are dropped here, so the parser only receives the
	 * others.
	 */
	Token read() throws IOException, TokenizeException {
		Token token = readTokenNormalMode();		

		while (token.getTreatAsWhitespace()) {
			token = readTokenNormalMode();		
		}
		
		return token;
	}


	/**
	 * The slash checks run before the final catch-all, so a lone / not followed by * or / becomes
	 * a one-character OTHER token. Punctuation such as ( { : or , becomes an OTHER token the same
	 * way.
	 */
	private Token readTokenNormalMode() throws IOException, TokenizeException {
		Token token;
		if (eof()) {
			token = new Token(TokenType.EOF);

		} else if (Character.isLetter(currentChar()) || '_' == currentChar()) {
			token = readWordToken();

		} else if (Character.isDigit(currentChar())) {
			token = readNumber();

		} else if (isWhitespace()) {
			token = readWhitespace();

		} else if (';' == currentChar()) {
			token = new Token(TokenType.OTHER,";");
			loadNextCharacter();
			
		} else if ('/' == currentChar() && '*' == lookaheadChar()) {
			token = readSlashStarComment();

		} else if ('/' == currentChar() && '/' == lookaheadChar()) {
			token = readSlashSlashComment();

		} else if ('\'' == currentChar()) {
			token = readString('\'');	// strings with single quotes

		} else if ('"' == currentChar()) {
			token = readString('"');	// strings with double quotes

		} else {
			token = new Token(TokenType.OTHER, Character.toString(currentChar()));
			loadNextCharacter();
		}
		
		return token ;
	}


	/**
	 * Records the position of the opening quote for the error message, then skips past the quote.
	 * For input 'a\'b' the result is a STRING_SINGLE_QUOTE token with text a'b. A backslash as the
	 * last character leaves slot 0 at end of input, which matches no case, so the next loop turn
	 * raises the unmatched-quote error.
	 */
	private Token readString(char delimeter) throws IOException, TokenizeException {
		StringBuilder sb = new StringBuilder();
		int startingLine = _currentLine;
		int startingCharacterOnLine = _currentCharacter;
		loadNextCharacter();
		while (true) {
			if (eof()) {
				// we have reached EOF without finding the end of the string
				ResourceBundle bundle = getResourceBundle();
				String message = MessageFormat.format(bundle.getString("UnmatchedQuotedDetectedFormatted.fmt"), Integer.toString(startingLine), Integer.toString(startingCharacterOnLine));
				throw new TokenizeException(message);

			} else if (delimeter == currentChar()) {
				// we found the terminating quote
				loadNextCharacter();
				TokenType tt;
				if (delimeter == '\'') {
					tt = TokenType.STRING_SINGLE_QUOTE;
				} else if (delimeter == '"') {
					tt = TokenType.STRING_DOUBLE_QUOTE;
				} else {
					throw new IllegalArgumentException();
				}
				return new Token(tt, sb.toString());

			} else if ('\\' == currentChar()) {
				// we found a backslash
				loadNextCharacter();
				// An unlisted character matches no case and is not consumed here, so the else
				// branch of the next loop turn appends it.
				switch (currentChar()) {
					// Escape sequences should be in the following forms:
					// \\ (backslash)
					// \" (double quote) 
					// \' (single quote)
					// \n (C newline) 
					// \r (C carriage return) 
					// \t (C horizontal tab) 
					// \b (C backspace) 
					// \f (C form feed) 
					// Note: Invalid escape sequences such as \z will cause the \ to be skipped and the z will be kept
					case '\\': sb.append('\\'); 
					   		   loadNextCharacter();
				    		   break;
					case '"':  sb.append('"');  
					   		   loadNextCharacter();
				    		   break;
					case '\'': sb.append('\''); 
					   		   loadNextCharacter();
				    		   break;
					case 'n':  sb.append('\n'); 
					           loadNextCharacter();
				    		   break;
					case 'r':  sb.append('\r'); 
				               loadNextCharacter();
				    		   break;
					case 't':  sb.append('\t'); 
	  			               loadNextCharacter();
				    		   break;
					case 'b':  sb.append('\b');
		  			           loadNextCharacter();
	  			               break;
					case 'f':  sb.append('\f'); 
	  			               loadNextCharacter();
				    		   break;
				}

			} else {
				sb.append(currentChar());
				loadNextCharacter();
			}

		}
	}


	private Token readWordToken() throws IOException {
		StringBuilder sb = new StringBuilder();
		readIdentifier(sb);
		return new Token(TokenType.WORD, sb.toString());
	}


	/**
	 * Stops at end of input or at the first character that is not a letter, digit or underscore.
	 * For abc_1+2 it collects abc_1 and leaves + as the current character.
	 */
	private void readIdentifier(StringBuilder sb) throws IOException {
		// An identifier can begin with an alpha character or "_" followed by any number of alphanumeric or "_" characters
		if (true == Character.isLetter(currentChar()) || '_' == currentChar()) {
			sb.append(currentChar());			
			loadNextCharacter(); 
			while (false == eof()) { 
				if (true == Character.isLetterOrDigit(currentChar()) || '_' == currentChar()) {
					sb.append(currentChar());			
					loadNextCharacter(); 
				} else {
					break;
				}
			}			
		}
	}


	private Token readSlashStarComment() throws IOException, TokenizeException {
		int startingLine = _currentLine;
		int startingCharacterOnLine = _currentCharacter;
		StringBuilder sb = new StringBuilder();
		sb.append(currentChar());
		loadNextCharacter();
		sb.append(currentChar());
		loadNextCharacter();
		while (true) {			
			if (eof()) {
				// we have reached EOF while scanning for the end of a slash-star-style comment
				ResourceBundle bundle = getResourceBundle();
				String message = MessageFormat.format(bundle.getString("UnterminatedCommentDetectedFormatted.fmt"), Integer.toString(startingLine), Integer.toString(startingCharacterOnLine));
				throw new TokenizeException(message);
			} else if ('*' == currentChar() && '/' == lookaheadChar()) {
				sb.append(currentChar());
				loadNextCharacter();
				sb.append(currentChar());
				loadNextCharacter();
				return new Token(TokenType.COMMENT_SLASH_STAR, sb.toString());
			} else {
				sb.append(currentChar());
				loadNextCharacter();
			}
		}
	}


	/**
	 * The line break is left unconsumed, so it starts the next whitespace token.
	 */
	private Token readSlashSlashComment() throws IOException {
		StringBuilder sb = new StringBuilder();
		// this consumes characters until EOF, CR, or newline
		while (false == eof() && '\n' != currentChar() && '\r' != currentChar()) {
			sb.append(currentChar());
			loadNextCharacter();
		}
		return new Token(TokenType.COMMENT_SLASH_STAR, sb.toString());
	}


	/**
	 * Reads digits, then at most one dot followed by its digits. For example, 3.14x gives 3.14,
	 * and 12. gives 12. including the dot.
	 */
	private Token readNumber() throws IOException {
		StringBuilder sb = new StringBuilder();		
		while (Character.isDigit(currentChar())) {
			sb.append(currentChar());
			loadNextCharacter();
		}
		if ('.' == currentChar()) {
			sb.append(currentChar());
			loadNextCharacter();
			while (Character.isDigit(currentChar())) {
				sb.append(currentChar());
				loadNextCharacter();
			}
		}

		return new Token(TokenType.NUMBER, sb.toString());
	}


	private Token readWhitespace() throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append(currentChar());
		loadNextCharacter();
		while (isWhitespace()) {
			sb.append(currentChar());
			loadNextCharacter();
		}
		return new Token(TokenType.WHITESPACE, sb.toString());
	}


	/**
	 * Character.isWhitespace excludes the no-break spaces U+00A0, U+2007 and U+202F, so they are
	 * added here.
	 */
	private boolean isWhitespace() {
		char c = currentChar();
		boolean ws = false;
		if (true == Character.isWhitespace(c)) {
			ws = true;
		} else if ('\u00A0' == c) {
			ws = true;
		} else if ('\u2007' == c) {
			ws = true;
		} else if ('\u202F' == c) {
			ws = true;
		}
		return ws;
	}
	

	private char currentChar() {
		return (char)_charPipeline[0];
	}


	private char lookaheadChar() {
		return (char)_charPipeline[1];
	}


	private boolean eof() {
		return -1 == _charPipeline[0];
	}


	private void loadNextCharacter() throws IOException {
		if (false == this.eof()) {
			_charPipeline[0] = _charPipeline[1];
			_charPipeline[1] = _reader.read();
			if ('\n' == _charPipeline[0]) {
				_currentLine += 1;
				_currentCharacter = 0;
			} else {
				_currentCharacter += 1;
			}
		}
	}
	
	
	private ResourceBundle getResourceBundle() {
		ResourceBundle resources = null;
		try {
			// we don't need to report any error
			resources = NLSUtils.getResourceBundle(Tokenizer.class, _locale);
		} catch (Exception e) {
		}
		return resources;
	}



}
