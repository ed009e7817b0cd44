package com.ralnoro.ep.sascoder.utilities.sascode;

enum ProcessResult
{
	NOT_HANDLED,	// I haven't done anything
	HANDLED,		// I've done something with the tokens,
					// nothing else left to be done.
	START_PROCEDURE_SCOPE,
	START_MACRO_SCOPE,
	/**
	 * Returned on the statement that closes the scope; the caller should pop back to the enclosing
	 * scope.
	 */
	END_SCOPE		// I'm done now.  I wrote to CodeBuilder for you.
}
