package com.ralnoro.ep.sascoder.utilities.taskresource;

/**
 * Kinds of tokens the Tokenizer reads from a resource file.
 */
enum TokenType {
	EOF,
	WORD,
	NUMBER,
	WHITESPACE,
	/**
	 * Treated as whitespace by Token.getTreatAsWhitespace, like WHITESPACE.
	 */
	COMMENT_SLASH_STAR,
	STRING_SINGLE_QUOTE,
	STRING_DOUBLE_QUOTE,
	OTHER
}
