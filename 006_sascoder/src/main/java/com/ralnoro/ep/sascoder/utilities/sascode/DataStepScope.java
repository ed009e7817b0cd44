/*
 * Formats the statements of a DATA step, offering each token first to an active DATALINES
 * sub-processor, then to a GenericLogicFormattingStrategy, then to its own handling of semicolons
 * and statement-leading words. It tracks whether the current statement is the step's first, whose
 * end lets the builder skip a blank line, and whether it began with RUN, whose semicolon ends the
 * scope and adds the blank after the step. A word that opens a new scope is stored and reported as
 * START_PROCEDURE_SCOPE, so the caller fetches it through getStartedScope and makes it the current
 * scope.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

public class DataStepScope implements IScopeProcessor
{
    private TokenPipeline _tokenPipeline;
    private CodeBuilder _codeBuilder;
    private boolean _currentStatementIsFirstStatement = true;
    private boolean _currentStatementEndsDataStep;
    private IScopeProcessor _newScope;
    private GenericLogicFormattingStrategy _logicStrategy;
    private DataLinesScope _dataLinesProcessor;

    public DataStepScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder)
    {
        _tokenPipeline = tokenPipeline;
        _codeBuilder = codeBuilder;
        _logicStrategy = new GenericLogicFormattingStrategy(_tokenPipeline, _codeBuilder, false);
    }

    @Override
    public ProcessResult processCurrentToken() throws IOException
    {
        ProcessResult result = ProcessResult.NOT_HANDLED;

        // While DATALINES processing is active it sees every token first; its END_SCOPE becomes
        // HANDLED, because only the data lines ended, not the step.
        if (null != _dataLinesProcessor)
        {
            result = _dataLinesProcessor.processCurrentToken();
            if (ProcessResult.END_SCOPE == result)
            {
                _dataLinesProcessor = null;
                result = ProcessResult.HANDLED;
            }
        }

        if (ProcessResult.NOT_HANDLED == result)
        {
            result = _logicStrategy.processToken();
        }

        if (ProcessResult.NOT_HANDLED == result)
        {
            // A semicolon that is neither the first statement's end nor RUN's end stays
            // NOT_HANDLED here, so the caller passes it on to the global scope.
            if (";".equals(_tokenPipeline.getCurrentToken().getValue()))
            {
                if (_currentStatementIsFirstStatement)
                {
                    _codeBuilder.writeEndOfStatement(";");
                    result = ProcessResult.HANDLED;
                    _tokenPipeline.consumeLookaheadWhitespace();

                    // Lets the builder suppress a blank line right after the first statement of the step.
                    _codeBuilder.endFirstStatementOfStepOrMacroDefinition();
                }
                else if (_currentStatementEndsDataStep)
                {
                    _codeBuilder.writeEndOfStatement(";");
                    result = ProcessResult.END_SCOPE;
                    _tokenPipeline.consumeLookaheadWhitespace();
                    _codeBuilder.endStepOrMacroDefinition();
                }
                // Cleared after any semicolon that reaches this branch, so only the first
                // statement's semicolon takes the first branch.
                _currentStatementIsFirstStatement = false;
            }
            else if (TokenType.WORD == _tokenPipeline.getCurrentToken().getTokenType())
            {
                String tokenValue = _tokenPipeline.getCurrentToken().getValue();

                // Checked before the RUN and DATALINES tests, so a word that opens a new scope
                // takes precedence over them.
                IScopeProcessor newScope = GlobalScope.checkForNewScope(_tokenPipeline, _codeBuilder, true);
                if (null != newScope)
                {
                    // A nested scope starts here.
                    _newScope = newScope;
                    result = ProcessResult.START_PROCEDURE_SCOPE;
                }
                else if (_tokenPipeline.getCurrentToken().getStartOfStatement())
                {
                    if ("RUN".equalsIgnoreCase(tokenValue))
                    {
                        _currentStatementEndsDataStep = true;
                        // RUN moves out one indent level before it is written; its semicolon then
                        // ends the scope through the branch above.
                        _codeBuilder.unindent();
                        _codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
                        result = ProcessResult.HANDLED;
                    }
                    else if (CodeUtil.keywordIsOneOf(tokenValue, "DATALINES", "CARDS", "LINES", "DATALINES4", "CARDS4", "LINES4"))
                    {
                        _dataLinesProcessor = new DataLinesScope(_tokenPipeline, _codeBuilder);
                        // DataLinesScope writes this keyword token at once and returns HANDLED,
                        // then keeps receiving tokens until its raw data text is written.
                        result = _dataLinesProcessor.processCurrentToken();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public IScopeProcessor getStartedScope()
    {
        // Only valid after this scope returned START_PROCEDURE_SCOPE; otherwise no nested scope
        // was stored and the call throws.
        if (null == _newScope)
        {
            throw new IllegalStateException();
        }
        return _newScope;
    }
}
