/*
 * Holds one lexical token: its type, its text and whether it begins a statement. The type and text
 * can be changed after creation, but the statement-start flag cannot.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

class Token
{
	private TokenType _tokenType;
	private String _value;
	private boolean _startOfStatement;

	/**
	 * For tokens with no text, such as the BOF markers placed by TokenPipeline.
	 */
	Token(TokenType tokenType, boolean startOfStatement)
	{
		_tokenType = tokenType;
		_value = "";
		_startOfStatement = startOfStatement;
	}

	Token(TokenType tokenType, String value, boolean startOfStatement)
	{
		_tokenType = tokenType;
		_value = value;
		_startOfStatement = startOfStatement;
	}

	TokenType getTokenType()
	{
		return _tokenType;
	}

	void setTokenType(TokenType tokenType)
	{
		_tokenType = tokenType;
	}

	String getValue()
	{
		return _value;
	}

	void setValue(String value)
	{
		_value = value;
	}

	boolean getStartOfStatement()
	{
		return _startOfStatement;
	}
}
