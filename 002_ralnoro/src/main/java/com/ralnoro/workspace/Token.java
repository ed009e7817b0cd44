package com.ralnoro.workspace;

/**
 * A piece of an expression text for ExpressionParser.  A token that can be substituted holds
 * text in which names may still be replaced (by markers such as "[3]" or back by names); the
 * others (string literals, or text around the markers) stay as they are.  Once a match was
 * put in (foundMatch), the token is no longer substituted.
 */
class Token
{
	private boolean m_bSubstitute;
	private String  m_sText;

	Token(boolean bSubstitute, String sText)
	{
		// String literals and text around markers are made with bSubstitute false.
		m_bSubstitute = bSubstitute;
		m_sText = sText;
	}

	boolean canSubstitute() { return m_bSubstitute; }

	String getText() { return m_sText; }

	/** Appends the text of a following token. */
	void addString(String sText) { m_sText += sText; }

	/** Replaces the text by the substituted one; the token is then done. */
	void foundMatch(String sText)
	{
		m_sText = sText;
		// From here on canSubstitute() is false, so later passes leave the text alone.
		m_bSubstitute = false;
	}
}
