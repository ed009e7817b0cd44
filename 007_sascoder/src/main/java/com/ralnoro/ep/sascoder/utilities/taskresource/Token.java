package com.ralnoro.ep.sascoder.utilities.taskresource;

/**
 * A token of a resource file: its type and text. White space and comments are skipped by the
 * Tokenizer.
 */
class Token {
	private final TokenType _tokenType;
	private final String _value;

	/**
	 * A token without text gets an empty value, never null.
	 */
	Token(TokenType tokenType) {
		this(tokenType, "");
	}

	Token(TokenType tokenType, String value) {
		_tokenType = tokenType;
		_value = value;
	}

	TokenType getTokenType() {
		return _tokenType;
	}

	String getValue() {
		return _value;
	}

	/**
	 * Comments count as whitespace, so callers can skip both alike.
	 */
	boolean getTreatAsWhitespace() {
		return TokenType.WHITESPACE == _tokenType || TokenType.COMMENT_SLASH_STAR == _tokenType;
	}
}
