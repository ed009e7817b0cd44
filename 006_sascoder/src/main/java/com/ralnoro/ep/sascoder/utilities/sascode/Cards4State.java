package com.ralnoro.ep.sascoder.utilities.sascode;

/**
 * States for spotting a line of four or more semicolons at the start of a line; each SEMI_n state
 * counts the semicolons seen so far after a new line.
 */
enum Cards4State
{
    NORMAL,                   // The previous token was not four or more semicolons at the start of a "line"
    NEW_LINE,                 // The previous token was "new line"
    SEMI_1,                   // The previous token was a single semicolon following "new line"
    SEMI_2,                   // The previous token was ";;" following "new line"
    SEMI_3                    // The previous token was ";;;" following "new line"
}
