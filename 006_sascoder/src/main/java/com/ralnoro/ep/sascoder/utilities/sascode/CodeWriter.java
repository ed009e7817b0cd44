/*
 * Writes formatted text to a Writer while tracking the indent level and the length of the current
 * output line. When wrapping is on, text is held in a line buffer until a breaking point, so a
 * piece that would overrun the preferred length can move to a fresh line with one extra indent.
 * Text flows from writeNormal through writeIndentIfNeeded and writeBuffered into flush.
 * startNewLine and writeEndOfStatement end lines, and writeRaw flushes the buffer and then writes
 * past it.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;
import java.io.Writer;

class CodeWriter
{
    private Writer _writer;
    /**
     * Counts characters already sent to the writer on the current line, not those still in the
     * buffer.
     */
    private int _currentLineLength;
    private StringBuilder _lineBuffer;
    private int _preferredLineLength;
    private boolean _statementWrapped;
    private int _indentLevel;
    private String _indentString;
    private boolean _needToIndent;

    CodeWriter(Writer writer, CodeFormattingSettings settings)
    {
        _statementWrapped = false;
        _needToIndent = true;
        _writer = writer;
        _indentString = settings.getIndentString();
        if (settings.getWrapLongLines())
        {
            // With wrapping off, _lineBuffer stays null, so writeBuffered writes straight through
            // and flush does nothing.
            _lineBuffer = new StringBuilder();
            _preferredLineLength = settings.getPreferredLineLength();
        }
    }

    boolean getCurrentLineIsBlank()
    {
        boolean lineBufferIsEmpty = true;
        if (null != _lineBuffer)
        {
            lineBufferIsEmpty = (0 == _lineBuffer.length());
        }
        // Blank means no indent has been written since the last newline and nothing is buffered.
        return _needToIndent && lineBufferIsEmpty;
    }

    void startNewLine() throws IOException
    {
        // Flushing first puts buffered text on the line being ended rather than after the newline.
        flush();
        _writer.write("\n");
        _needToIndent = true;
        _currentLineLength = 0;
    }

    void indent()
    {
        _indentLevel ++;
    }

    void unindent()
    {
        if (_indentLevel > 0)
        {
            _indentLevel --;
        }
    }

    void writeEndOfStatement(String text) throws IOException
    {
        writeNormal(text, false);
        startNewLine();
        // A statement end clears the wrap flag, so the next statement's first line gets only the
        // normal indent.
        _statementWrapped = false;
    }

    void writeNormal(String text, boolean atBreakingPoint) throws IOException
    {
        writeIndentIfNeeded();
        writeBuffered(text, atBreakingPoint);
    }

    void writeRaw(String text) throws IOException
    {
        flush();

        _writer.write(text);
        int index = text.lastIndexOf('\n');
        if (-1 != index)
        {
            // The current line holds only the text after the last line break
            _currentLineLength = text.length() - (index + 1);
        }
        else
        {
            _currentLineLength += text.length();
        }
    }

    void flush() throws IOException
    {
        if ((null != _lineBuffer) && (_lineBuffer.length() > 0))
        {
            // Example: 70 characters written plus 15 buffered gives 85, which is over 80, and 15
            // fits, so the text moves to a new line; at indent level 1 with a tab indent that is
            // two tabs, and the count becomes 2 + 15 = 17. A buffer longer than 80 would not fit
            // on any line, so it is written in place.
            if (((_currentLineLength + _lineBuffer.length()) > _preferredLineLength) && (_lineBuffer.length() <= _preferredLineLength))
            {
                // We'll go to a new line and add an indent, so that we can put this token on a line by itself.
                _statementWrapped = true;
                _currentLineLength = 0;
                _writer.write("\n");

                // Add extra indent level
                for (int i=0 ; i<(_indentLevel + 1) ; i++)
                {
                    _writer.write(_indentString);
                    _currentLineLength += _indentString.length();
                }
            }

            _currentLineLength += _lineBuffer.length();
            _writer.write(_lineBuffer.toString());
            _lineBuffer.setLength(0);
        }
    }

    private void writeIndentIfNeeded() throws IOException
    {
        if (_needToIndent)
        {
            // Cleared before the loop because writeNormal calls back into this method; otherwise
            // each indent write would recurse.
            _needToIndent = false;
            for (int i=0 ; i<_indentLevel ; i++)
            {
                // The indent goes through the buffer, so its length counts toward the wrap test in
                // flush.
                writeNormal(_indentString, false);
            }

            // Continuation lines after a wrap get one extra level, matching the extra indent that
            // flush writes.
            if (_statementWrapped)
            {
                // Extra indent for a continuation line of a wrapped statement, without changing _indentLevel
                writeNormal(_indentString, false);
            }
        }
    }

    private void writeBuffered(String text, boolean atBreakingPoint) throws IOException
    {
        if (null == _lineBuffer)
        {
            _writer.write(text);
        }
        else
        {
            int newLineIndex = text.lastIndexOf('\n');
            if (-1 == newLineIndex)
            {
                _lineBuffer.append(text);
            }
            else
            {
                // Everything up to and including the last line break is flushed at once; only the
                // text after it stays buffered.
                _lineBuffer.append(text.substring(0, newLineIndex + 1));
                flush();

                if ((newLineIndex + 1) < text.length())
                {
                    // There is still more text to append to the buffer
                    _lineBuffer.append(text.substring(newLineIndex + 1));
                }
                _currentLineLength = text.length() - (newLineIndex + 1);
            }

            // A breaking point flushes now, so the wrap decision is made for each segment between
            // breaking points.
            if (atBreakingPoint)
            {
                flush();
            }
        }
    }
}
