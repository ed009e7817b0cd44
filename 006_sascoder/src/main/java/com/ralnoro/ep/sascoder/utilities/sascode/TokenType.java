/*
 * Token kinds; BOF marks the pipeline's slots before the first token is read.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

enum TokenType
{
	BOF,
	EOF,
	WORD,
	NUMBER,
	WHITESPACE,
	COMMENT_SLASH_STAR,
	COMMENT_STATEMENT,
	STRING_SINGLE_QUOTE,
	STRING_DOUBLE_QUOTE,
	MACRO_KEYWORD,
	MACRO_REFERENCE,
	RAW_TEXT,
	OTHER
}
