package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

/**
 * Handles a DATALINES (or CARDS, etc.) statement: writes the statement, switches the tokenizer
 * to cards mode when its semicolon is next, then writes the RAW_TEXT token, starts a new line,
 * skips any following whitespace and reports that the scope has ended.
 */
class DataLinesScope implements IScopeProcessor
{
    private TokenPipeline _tokenPipeline;
    private CodeBuilder _codeBuilder;
    private TokenizerMode _tokenizerCardsMode;
    private boolean _needStatementName = true;

    DataLinesScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder)
    {
        _tokenPipeline = tokenPipeline;
        _codeBuilder = codeBuilder;
    }

    @Override
    public ProcessResult processCurrentToken() throws IOException
    {
        ProcessResult result = ProcessResult.NOT_HANDLED;

        if (_needStatementName && (_tokenPipeline.getCurrentToken().getTokenType() == TokenType.WORD))
        {
            _needStatementName = false;

            String keyword = _tokenPipeline.getCurrentToken().getValue();
            _codeBuilder.writeToken(keyword);
            result = ProcessResult.HANDLED;

            // A name ending in "4" (DATALINES4, CARDS4, LINES4) selects the mode in which the data
            // ends at a line of four semicolons.
            if (keyword.endsWith("4"))
            {
                _tokenizerCardsMode = TokenizerMode.CARDS4;
            }
            else
            {
                _tokenizerCardsMode = TokenizerMode.CARDS;
            }

            _tokenPipeline.consumeLookaheadWhitespace();
            if (false == ";".equals(_tokenPipeline.getLookaheadToken().getValue()))
            {
                _codeBuilder.writeOptionSeparator();
            }
        }

        if (";".equals(_tokenPipeline.getLookaheadToken().getValue()))
        {
            _tokenPipeline.getTokenizer().setTokenizerMode(_tokenizerCardsMode);
        }

        if (_tokenPipeline.getCurrentToken().getTokenType() == TokenType.RAW_TEXT)
        {
            _codeBuilder.writeRaw(_tokenPipeline.getCurrentToken().getValue());
            // No new line is added at end of input, so the output does not get an extra trailing
            // break.
            if (_tokenPipeline.getLookaheadToken().getTokenType() != TokenType.EOF)
            {
                // The next statement starts on a new line.
                _codeBuilder.startNewLine();

                _tokenPipeline.consumeLookaheadWhitespace();
            }
            result = ProcessResult.END_SCOPE;
        }
        return result;
    }

    @Override
    public IScopeProcessor getStartedScope()
    {
        // This scope never starts a nested scope, so asking for one is always an error.
        throw new IllegalStateException();
    }
}
