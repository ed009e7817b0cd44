/*
 * Formats one procedure step, from the token after its name to the end of the step. Each token
 * goes first to the optional logic strategy. If the strategy leaves it, a semicolon ends either
 * the opening statement or the closing statement. A word at the start of a statement may open a
 * nested scope or mark the closing RUN or QUIT. RUN closes the step for non-interactive procedures
 * and QUIT for interactive ones. State carries across calls, so tokens must arrive in source
 * order.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

public class ProcedureGenericScope implements IScopeProcessor
{
	protected TokenPipeline _tokenPipeline;
	protected CodeBuilder _codeBuilder;
	private boolean _isInteractive;
	/**
	 * Stays true until the first semicolon, so the procedure's opening statement gets its own
	 * ending call.
	 */
	private boolean _currentStatementIsFirstStatement = true;
	/**
	 * Set when a statement began with the closing RUN or QUIT, so the next semicolon ends the
	 * scope.
	 */
	private boolean _currentStatementEndsProcedure;
	private String _procedureName;

	IScopeProcessor _newScope;
	GenericLogicFormattingStrategy _logicStrategy;
	
	public ProcedureGenericScope(TokenPipeline tokenPipeline, CodeBuilder codeBuilder, String procedureName)
	{
		this._tokenPipeline = tokenPipeline;
		this._codeBuilder = codeBuilder;
		this._procedureName = procedureName;
		_isInteractive = CodeInfo.getInstance().isInteractiveProcedure(procedureName);
		_logicStrategy = createLogicStrategy();
	}
	
	protected GenericLogicFormattingStrategy createLogicStrategy()
	{
		GenericLogicFormattingStrategy result = null;
		// Stays null unless the procedure is known to allow data step logic, and
		// processCurrentToken checks for null before using it.
		if (CodeInfo.getInstance().procedureSupportsDataStepLogic(_procedureName))
		{
			result = new GenericLogicFormattingStrategy(_tokenPipeline, _codeBuilder, false);
		}
		return result;
	}
	
	
	@Override
	public ProcessResult processCurrentToken() throws IOException
	{
		ProcessResult result = ProcessResult.NOT_HANDLED;
		
		if (null != _logicStrategy)
		{
			result = _logicStrategy.processToken();
		}
		if (ProcessResult.NOT_HANDLED == result)
		{
			if (";".equals(_tokenPipeline.getCurrentToken().getValue()))
			{
				if (_currentStatementIsFirstStatement)
				{
					_codeBuilder.writeEndOfStatement(";");
					_tokenPipeline.consumeLookaheadWhitespace();
					_codeBuilder.endFirstStatementOfStepOrMacroDefinition();
					result = ProcessResult.HANDLED;
				}
				else if (_currentStatementEndsProcedure)
				{
					_codeBuilder.writeEndOfStatement(";");
					_tokenPipeline.consumeLookaheadWhitespace();
					_codeBuilder.endStepOrMacroDefinition();
					result = ProcessResult.END_SCOPE;
				}
				// Cleared after any semicolon, including ones that neither branch handles; those
				// return NOT_HANDLED.
				_currentStatementIsFirstStatement = false;
			}
			else if (_tokenPipeline.getCurrentToken().getStartOfStatement())
			{
				// A nested scope is checked for before RUN and QUIT, and is kept for
				// getStartedScope.
				IScopeProcessor newScope = GlobalScope.checkForNewScope(
						_tokenPipeline, _codeBuilder, true);
				if (null != newScope)
				{
					_newScope = newScope;
					result = ProcessResult.START_PROCEDURE_SCOPE;
				}
				else if ("RUN".equalsIgnoreCase(_tokenPipeline.getCurrentToken().getValue())
					&& false == _isInteractive)
				{
					_currentStatementEndsProcedure = true;
					// Unindents before writing, so the closing keyword sits one level further out
					// than the body.
					_codeBuilder.unindent();
					_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
					result = ProcessResult.HANDLED;
				}
				else if ("QUIT".equalsIgnoreCase(_tokenPipeline.getCurrentToken().getValue())
					&& _isInteractive)
				{
					_currentStatementEndsProcedure = true;
					_codeBuilder.unindent();
					_codeBuilder.writeToken(_tokenPipeline.getCurrentToken().getValue());
					result = ProcessResult.HANDLED;
				}
			}
		}
		return result;
	}
	
	@Override
	public IScopeProcessor getStartedScope()
	{
		// Throws until processCurrentToken has found a nested scope.
		if (null == _newScope)
		{
			throw new IllegalStateException();
		}
		return _newScope;
	}
}
