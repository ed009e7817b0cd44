/*
 * Parses a small JavaScript-style resource module into a map from keys to strings. load runs a
 * fixed sequence of private readers. Each reader pulls one token from the shared Tokenizer and
 * checks its type and text, and any mismatch raises a ParseException whose message comes from the
 * locale's bundle. The expected shape is define({ key: 'text', ... }, and a baseline file has an
 * extra root:({ prefix. Reading stops at the first closing curly after the entries, and anything
 * after it is left unread.
 */
package com.ralnoro.ep.sascoder.utilities.taskresource;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceLoader {
	
	private Tokenizer _tokenizer;
	/**
	 * When true, load also requires the root : ( { prefix before the entries.
	 */
	private boolean _baseLine;
	private Locale _locale;

	public ResourceLoader(Reader reader, Locale aLocale, boolean isBaseline) throws IOException {		
		_tokenizer = new Tokenizer(reader, aLocale);
		_locale = aLocale;
		_baseLine = isBaseline;
	}

	/**
	 * For example, baseline input define({root:({a:"x"} yields {a=x} and stops after the inner
	 * closing curly. Non-baseline input define({a:"x"} yields the same map.
	 */
	public HashMap<String,String> load() throws IOException, ParseException, TokenizeException {
		readDefine();
		readOpenParen();
		readOpenCurly();
		if (_baseLine) {
			readRoot();
			readColon();
			readOpenParen();
			readOpenCurly();
		}

		return readResourceMap();
	}

	
	private void readDefine() throws IOException, ParseException, TokenizeException {
		Token currentToken = _tokenizer.read();
		if (TokenType.WORD != currentToken.getTokenType() || false == "define".equals(currentToken.getValue())) {
			throwParseError("DefineExpected.txt");
		}
	}

	private void readOpenParen() throws IOException, ParseException, TokenizeException {
		Token currentToken = _tokenizer.read();
		if (TokenType.OTHER != currentToken.getTokenType() || false == "(".equals(currentToken.getValue())) {
			throwParseError("OpenParenExpected.txt");
		}
	}


	private void readOpenCurly() throws IOException, ParseException, TokenizeException {
		Token currentToken = _tokenizer.read();
		if (TokenType.OTHER != currentToken.getTokenType() || false == "{".equals(currentToken.getValue())) {
			throwParseError("OpenCurlyExpected.txt");
		}
	}


	private void readRoot() throws IOException, ParseException, TokenizeException {
		Token currentToken = _tokenizer.read();
		if (TokenType.WORD != currentToken.getTokenType() || false == "root".equals(currentToken.getValue())) {
			throwParseError("RootExpected.txt");
		}
	}


	private void readColon() throws IOException, ParseException, TokenizeException {
		Token currentToken = _tokenizer.read();
		if (TokenType.OTHER != currentToken.getTokenType() || false == ":".equals(currentToken.getValue())) {
			throwParseError("ColonExpected.txt");
		}
	}


	/**
	 * Keys may be bare words or quoted strings, but values must be quoted. A repeated key keeps
	 * the later value, because put overwrites the earlier one. An immediate } returns an empty
	 * map. A comma followed by } is accepted, so a trailing comma is allowed. Two commas in a row
	 * fail because the second is neither a key nor }.
	 */
	private HashMap<String,String> readResourceMap() throws IOException, ParseException, TokenizeException {
		HashMap<String,String> resourceMap = new HashMap<String,String>();
		while (true) {
			Token firstToken = _tokenizer.read();
			if (TokenType.WORD == firstToken.getTokenType() || 
				TokenType.STRING_DOUBLE_QUOTE == firstToken.getTokenType() || 
				TokenType.STRING_SINGLE_QUOTE == firstToken.getTokenType()) {
				String value = readColonValue();
				resourceMap.put(firstToken.getValue(), value);
					
				Token seperatorToken = _tokenizer.read();
				if (TokenType.OTHER == seperatorToken.getTokenType() && 
					true == "}".equals(seperatorToken.getValue()) ) {
					break;
				} else if (TokenType.OTHER == seperatorToken.getTokenType() && 
						   false != ",".equals(seperatorToken.getValue()) ) {
					// We've already read the comma
				} else {
					throwParseError("CloseCurlyOrCommaExpected.txt");
				}

			} else if (TokenType.OTHER == firstToken.getTokenType() && 
					   true == "}".equals(firstToken.getValue()) ) {
				break;
			} else {
				throwParseError("IdentifierOrCloseCurlyExpected.txt");			
			}
		}
		
		return resourceMap;
	}


	/**
	 * Consumes the colon itself, so callers only need to have read the key. The returned text does
	 * not record which quote style was used.
	 */
	private String readColonValue() throws IOException, ParseException, TokenizeException {
		String value = null;
		readColon();
		Token valueToken = _tokenizer.read();
		if (TokenType.STRING_DOUBLE_QUOTE == valueToken.getTokenType()) {
			value = valueToken.getValue();
		} else if (TokenType.STRING_SINGLE_QUOTE == valueToken.getTokenType()) {
			value = valueToken.getValue();
		} else {
			throwParseError("QuotedStringExpected.txt");
		}
		return value;
	}


	/**
	 * Declared to throw on every call, so code after a call to it is never reached.
	 */
	private void throwParseError(String messageKey) throws ParseException {
		ResourceBundle bundle = getResourceBundle();
		String message = bundle.getString(messageKey);
		throw new ParseException(message);	
	}
	
	
	private ResourceBundle getResourceBundle() {
		ResourceBundle resources = null;
		try {
			// we don't need to report any error
			resources = NLSUtils.getResourceBundle(ResourceLoader.class, _locale);
		} catch (Exception e) {
		}
		return resources;
	}

	
}
