/*
 * Fixed formatting options read by CodeBuilder and CodeWriter: each getter returns a constant, so
 * the indent is one tab, lines wrap at a preferred length of 80, and the blank-line additions and
 * suppressions listed here are all on.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

public class CodeFormattingSettings
{
    public String getIndentString()
    {
        return "\t";
    }

    public boolean getWrapLongLines()
    {
        return true;
    }

    public int getPreferredLineLength()
    {
        // CodeWriter.flush compares this with the length of the written line plus the buffered
        // text.
        return 80;
    }

    public boolean getSingleLineIfElseWhenOtherwiseDo()
    {
        return false;
    }

    public boolean getAddBlankBeforeComments()
    {
        return true;
    }

    public boolean getAddBlankBeforeIfStatements()
    {
        return true;
    }

    public boolean getAddBlankBeforeDoStatements()
    {
        return true;
    }

    public boolean getAddBlankBeforeStepOrMacroDefinition()
    {
        return true;
    }

    public boolean getAddBlankAfterStepOrMacroDefinition()
    {
        return true;
    }

    public boolean getSuppressBlankIfPrecedingIsComment()
    {
        return true;
    }

    public boolean getSuppressBlankIfPrecedingIsProcDataOrMacroDef()
    {
        return true;
    }
}
