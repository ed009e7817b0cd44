package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

//The ProcedureStubScope is here to consume the procedure name, and then transition
//control to one of the *real* procedure scopes based on the procedure name. This is because some procedures
//(such as cas and ds2 and report and template) require their own embedded logic.
//The common embedded logic is in ProcedureGenericScope

public class ProcedureStubScope implements IScopeProcessor
{
    private TokenPipeline _tokenPipeline;
    private CodeBuilder _codeBuilder;

    IScopeProcessor _realProcedure;

    public ProcedureStubScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder)
    {
        _tokenPipeline = tokenPipeline;
        _codeBuilder = codeBuilder;
    }

    @Override
    public ProcessResult processCurrentToken() throws IOException
    {
        ProcessResult result = ProcessResult.NOT_HANDLED;

        // After the first WORD, every token goes to the chosen procedure scope; tokens before it
        // are reported as not handled.
        if (null != _realProcedure)
        {
            result = _realProcedure.processCurrentToken();
        }
        else if (_tokenPipeline.getCurrentToken().getTokenType() == TokenType.WORD)
        {
            String procedureName = _tokenPipeline.getCurrentToken().getValue();

            _realProcedure = createProcedureScope(procedureName);

            _codeBuilder.writeToken(procedureName);

            // Ignore whitespace after the procedure name
            _tokenPipeline.consumeLookaheadWhitespace();

            // A separator follows the name only when options come after it, so "proc sort;" stays
            // tight.
            if (false == ";".equals(_tokenPipeline.getLookaheadToken().getValue()))
                _codeBuilder.writeOptionSeparator();

            result = ProcessResult.HANDLED;
        }

        return result;
    }

    private IScopeProcessor createProcedureScope(String procedureName)
    {
        IScopeProcessor procedure;

        // CAS, DS2, TSPL, REPORT and TEMPLATE get dedicated scopes; any other name, matched
        // case-insensitively, uses the generic scope.
        if (CodeUtil.keywordIsOneOf(procedureName, "CAS"))
            procedure = new ProcedureCasScope(_tokenPipeline, _codeBuilder);
        else if (CodeUtil.keywordIsOneOf(procedureName, "DS2", "TSPL"))
            procedure = new ProcedureDs2Scope(_tokenPipeline, _codeBuilder);
        else if (CodeUtil.keywordIsOneOf(procedureName, "REPORT"))
            procedure = new ProcedureReportScope(_tokenPipeline, _codeBuilder);
        else if (CodeUtil.keywordIsOneOf(procedureName, "TEMPLATE"))
            procedure = new ProcedureTemplateScope(_tokenPipeline, _codeBuilder);
        else
            procedure = new ProcedureGenericScope(_tokenPipeline, _codeBuilder, procedureName);

        return procedure;
    }

    @Override
    public IScopeProcessor getStartedScope()
    {
        // Asking before the procedure name has been read is a usage error.
        if (null == _realProcedure)
            throw new IllegalStateException();
        return _realProcedure.getStartedScope();
    }
}
