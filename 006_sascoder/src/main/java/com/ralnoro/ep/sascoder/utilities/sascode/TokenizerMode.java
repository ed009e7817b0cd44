package com.ralnoro.ep.sascoder.utilities.sascode;

/**
 * How the tokenizer reads the next token: normal code, data lines ended by a semicolon line (CARDS)
 * or by four semicolons (CARDS4), or the raw argument of a macro quoting function.
 */
enum TokenizerMode
{
    NORMAL,
    CARDS,
    CARDS4,
    MACRO_QUOTING_FUNCTION;
}
