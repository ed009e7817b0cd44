/*
 * Callback interface that receives log text in chunks, then one final closing chunk.
 */
package com.ralnoro.ep.sascoder.directory.workspace.log;

import java.util.EventListener;

public interface LogEventListener extends EventListener {

	public void OnLog(String log);

	public void OnEndLog(String log);
}
