/*
 * Drives formatting by reading tokens from a TokenPipeline and offering each token to up to three
 * scope processors in turn: an open macro scope first, then an open procedure scope, then the
 * global scope, stopping at the first result other than NOT_HANDLED. Scopes that the global scope
 * starts become the current macro or procedure child, and a procedure scope can hand over to a
 * nested scope it starts. After EOF the builder is flushed and the tokenizer's warning is
 * returned.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

public class CodeFormatter
{
    private TokenPipeline _tokenPipeline;
    private CodeBuilder _codeBuilder;

    public CodeFormatter(Reader reader, Writer writer, Locale locale) throws IOException
    {
        _tokenPipeline = new TokenPipeline(reader, locale);
        _codeBuilder = new CodeBuilder(writer);
    }

    public String format() throws IOException
    {
        GlobalScope globalScope = new GlobalScope(_tokenPipeline, _codeBuilder);
        IScopeProcessor childProcedureScope = null;
        IScopeProcessor childMacroScope = null;
        ProcessResult result = ProcessResult.NOT_HANDLED;

        // The first read primes the current token before the loop tests it for EOF.
        _tokenPipeline.read();
        while (TokenType.EOF != _tokenPipeline.getCurrentToken().getTokenType())
        {
            result = ProcessResult.NOT_HANDLED;

            if (null != childMacroScope)
            {
                result = childMacroScope.processCurrentToken();
                if (ProcessResult.END_SCOPE == result)
                {
                    childMacroScope = null;
                }
            }

            if (ProcessResult.NOT_HANDLED == result)
            {
                if (null != childProcedureScope)
                {
                    result = childProcedureScope.processCurrentToken();

                    if (ProcessResult.END_SCOPE == result)
                    {
                        // Clearing the child returns control to the global scope; an outer
                        // procedure scope that had started this nested one is not restored.
                        childProcedureScope = null;
                    }
                    else if (ProcessResult.START_PROCEDURE_SCOPE == result)
                    {
                        // The current procedure scope started a nested scope.
                        childProcedureScope = childProcedureScope.getStartedScope();
                    }
                }
            }

            if (ProcessResult.NOT_HANDLED == result)
            {
                result = globalScope.processCurrentToken();
                if (ProcessResult.START_PROCEDURE_SCOPE == result)
                {
                    childProcedureScope = globalScope.getStartedScope();
                }
                else if (ProcessResult.START_MACRO_SCOPE == result)
                {
                    childMacroScope = globalScope.getStartedScope();
                }
            }

            // The pipeline advances after every token, handled or not, so each token is offered
            // exactly once per loop pass.
            _tokenPipeline.read();
        }

        _codeBuilder.flush();
        return _tokenPipeline.getTokenizer().getWarning();

    }
}
