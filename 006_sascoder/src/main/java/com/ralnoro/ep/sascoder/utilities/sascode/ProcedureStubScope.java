/*
 * Stands in for a procedure step until its name is seen. The first word token it receives is taken
 * as the procedure name and written, followed by an option separator. That name picks a scope: DS2
 * and TSPL share the DS2 scope, TEMPLATE and REPORT have their own, and any other name gets the
 * generic scope. After that, every token and getStartedScope call goes to the chosen scope.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

public class ProcedureStubScope implements IScopeProcessor
{
	private TokenPipeline _tokenPipeline;
	private CodeBuilder _codeBuilder;
	IScopeProcessor _realProcedure;

	public ProcedureStubScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder)
	{
		this._tokenPipeline = tokenPipeline;
		this._codeBuilder = codeBuilder;
	}

	@Override
	public ProcessResult processCurrentToken() throws IOException
	{
		ProcessResult result = ProcessResult.NOT_HANDLED;
		
		if (null != _realProcedure)
		{
			result = _realProcedure.processCurrentToken();
		}
		else if (_tokenPipeline.getCurrentToken().getTokenType() == TokenType.WORD)
		{
			String procedureName = _tokenPipeline.getCurrentToken().getValue();
			_realProcedure = createProcedureScope(procedureName);
			_codeBuilder.writeToken(procedureName);
			_tokenPipeline.consumeLookaheadWhitespace();
			_codeBuilder.writeOptionSeparator();
			result = ProcessResult.HANDLED;
		}
		return result;
	}
	
	private IScopeProcessor createProcedureScope(String procedureName)
	{
		IScopeProcessor procedure;
		
		if (CodeUtil.keywordIsOneOf(procedureName, "DS2", "TSPL"))
		{
			procedure = new ProcedureDs2Scope(_tokenPipeline, _codeBuilder);
		}
		else if (CodeUtil.keywordIsOneOf(procedureName, "TEMPLATE"))
		{
			procedure = new ProcedureTemplateScope(_tokenPipeline, _codeBuilder);
		}
		else if (CodeUtil.keywordIsOneOf(procedureName, "REPORT"))
		{
			procedure = new ProcedureReportScope(_tokenPipeline, _codeBuilder);
		}
		else
		{
			procedure = new ProcedureGenericScope(_tokenPipeline, _codeBuilder, procedureName);
		}
		return procedure;
	}
	
	@Override
	public IScopeProcessor getStartedScope()
	{
		// Throws if no procedure name has been seen yet.
		if (null == _realProcedure)
		{
			throw new IllegalStateException();
		}
		return _realProcedure.getStartedScope();
	}

}
