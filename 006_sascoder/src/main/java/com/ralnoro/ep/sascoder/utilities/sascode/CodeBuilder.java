/*
 * Sits between the scope processors and CodeWriter, turning formatting events (tokens, statement
 * ends, option separators, comments, step or macro boundaries, IF and DO starts) into writer calls
 * and deciding when an extra newline is added for spacing. Each write method forwards text to the
 * shared CodeWriter and then updates flags that record what was just written.
 * extraSpaceIsNotSuppressed reads those flags so that no blank line is added at the very start,
 * after a standalone comment, right after the first statement of a step or macro, or after the
 * blank already added at a step's end. The settings object is created here and handed to the
 * writer, so both read the same options.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

public class CodeBuilder
{
    private CodeWriter _codeWriter;
    private CodeFormattingSettings _settings = new CodeFormattingSettings();
    /**
     * Stays true until one of the write methods first runs; while true, every optional blank-line
     * request is suppressed.
     */
    private boolean _isEmpty = true;
    private boolean _previousTokenIsStandaloneComment;
    private boolean _previousTokenAddedBlankForEndOfStepOrMacro;
    /**
     * Set only by endFirstStatementOfStepOrMacroDefinition and cleared only by
     * writeEndOfStatement, so it survives the plain tokens of the next statement until that
     * statement ends.
     */
    private boolean _previousTokenEndedFirstStatementOfStepOrMacro;

    public CodeBuilder(Writer writer)
    {
        _previousTokenIsStandaloneComment = false;
        _previousTokenAddedBlankForEndOfStepOrMacro = false;
        _previousTokenEndedFirstStatementOfStepOrMacro = false;
        _codeWriter = new CodeWriter(writer, _settings);
    }

    public void writeRaw(String value) throws IOException
    {
        _codeWriter.writeRaw(value);
        _isEmpty = false;
        _previousTokenIsStandaloneComment = false;
        _previousTokenAddedBlankForEndOfStepOrMacro = false;
    }

    public void writeToken(String value) throws IOException
    {
        _codeWriter.writeNormal(value, false);
        _isEmpty = false;
        _previousTokenIsStandaloneComment = false;
        _previousTokenAddedBlankForEndOfStepOrMacro = false;
    }

    public void writeEndOfStatement(String value) throws IOException
    {
        _codeWriter.writeEndOfStatement(value);
        _isEmpty = false;
        _previousTokenIsStandaloneComment = false;
        _previousTokenAddedBlankForEndOfStepOrMacro = false;
        // Only a statement end clears the first-statement flag, so callers must call
        // endFirstStatementOfStepOrMacroDefinition after this write, not before, or the flag is
        // lost at once.
        _previousTokenEndedFirstStatementOfStepOrMacro = false;
    }

    public void writeOptionSeparator() throws IOException
    {
        // The space is written as a breaking point, which makes the writer flush its buffer here,
        // so a long line can wrap at this gap.
        _codeWriter.writeNormal(" ", true);
        _isEmpty = false;
        _previousTokenIsStandaloneComment = false;
        _previousTokenAddedBlankForEndOfStepOrMacro = false;
    }

    public void writeComment(String value) throws IOException
    {
        // Takes the inline path only when the line already has text and the comment has no line
        // break; e.g. a one-line comment in the middle of a statement stays on that line, while
        // any comment after a statement end starts on a fresh line.
        if ((false == _codeWriter.getCurrentLineIsBlank()) && (-1 == value.indexOf('\n')))
        {
            // Simple case -- single-line comment following other text on the current line
            writeToken(value);
        }
        else
        {
            // Ends the current line, or adds a blank line when the line is already empty, unless
            // the suppression rules apply.
            if (_settings.getAddBlankBeforeComments() && extraSpaceIsNotSuppressed())
            {
                startNewLine();
            }

            // Write the comment line by line, trimming each line and starting each following line anew.
            BufferedReader br = new BufferedReader(new StringReader(value));
            // readLine splits on \n, \r or \r\n, so comments with any of these line endings are
            // re-laid out the same way.
            String currentLine = br.readLine();
            boolean firstLine = true;
            boolean haveFoundAStartingStar = false;
            while (null != currentLine)
            {
                String trimmedLine = CodeUtil.trim(currentLine);

                if (firstLine)
                {
                    firstLine = false;
                }
                else
                {
                    startNewLine();

                    if (trimmedLine.startsWith("*"))
                    {
                        // Both "*" and "*/" start with a star, we want to put a space in front of those
                        if ("*/".equals(trimmedLine))
                        {
                            // We only want to add a space if we have already found a starting star.
                            if (true == haveFoundAStartingStar)
                            {
                                writeToken(" ");
                            }
                        }
                        else
                        {
                            writeToken(" ");
                            haveFoundAStartingStar = true;
                        }
                    }
                }

                writeToken(trimmedLine);

                currentLine = br.readLine();
            }

            // Only this multi-line or line-starting path counts as a standalone comment; the
            // inline path leaves the flag false, because writeToken cleared it.
            _previousTokenIsStandaloneComment = true;
        }
        _previousTokenAddedBlankForEndOfStepOrMacro = false;
    }

    public void flush() throws IOException
    {
        _codeWriter.flush();
    }

    public void indent()
    {
        _codeWriter.indent();
    }

    public void unindent()
    {
        _codeWriter.unindent();
    }

    public void startNewLine() throws IOException
    {
        _codeWriter.startNewLine();
    }

    public void startStepOrMacroDefinition() throws IOException
    {
        // Writes a newline only when the setting is on and nothing suppresses it; since the
        // previous statement end already ended its line, this newline shows as a blank line.
        if (_settings.getAddBlankBeforeStepOrMacroDefinition() && extraSpaceIsNotSuppressed())
        {
            startNewLine();
        }
    }

    public void endStepOrMacroDefinition() throws IOException
    {
        // Does not consult extraSpaceIsNotSuppressed; it sets the flag instead so that a step
        // start, IF, DO or comment that follows at once does not add a second blank.
        if (_settings.getAddBlankAfterStepOrMacroDefinition())
        {
            startNewLine();
            _previousTokenAddedBlankForEndOfStepOrMacro = true;
        }
    }

    public void startIfStatement() throws IOException
    {
        if (_settings.getAddBlankBeforeIfStatements() && extraSpaceIsNotSuppressed())
        {
            startNewLine();
        }
    }

    public void startDoStatement() throws IOException
    {
        if (_settings.getAddBlankBeforeDoStatements() && extraSpaceIsNotSuppressed())
        {
            startNewLine();
        }
    }

    private boolean extraSpaceIsNotSuppressed()
    {
        boolean suppressed = false;

        if (_isEmpty)
        {
            // Nothing has been written yet -- no need to add extra space
            suppressed = true;
        }
        else if (_previousTokenIsStandaloneComment && _settings.getSuppressBlankIfPrecedingIsComment())
        {
            // A standalone comment precedes -- no need to add a blank
            suppressed = true;
        }
        else if (_previousTokenEndedFirstStatementOfStepOrMacro && _settings.getSuppressBlankIfPrecedingIsProcDataOrMacroDef())
        {
            // The first statement of a step or macro definition just ended -- no need to add a blank
            suppressed = true;
        }
        else if (_previousTokenAddedBlankForEndOfStepOrMacro)
        {
            // A blank was already added after the end of a step or macro definition
            suppressed = true;
        }

        return (false == suppressed);
    }

    public void endFirstStatementOfStepOrMacroDefinition()
    {
        _previousTokenEndedFirstStatementOfStepOrMacro = true;
    }

    /**
     * Returns the same settings instance the writer was built with, not a copy.
     */
    public CodeFormattingSettings getCodeFormattingSettings()
    {
        return _settings;
    }
}
