/*
 * Scope processors handle the current token and report any scope they started.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;

interface IScopeProcessor {
	public ProcessResult processCurrentToken() throws IOException;

	public IScopeProcessor getStartedScope();
}
