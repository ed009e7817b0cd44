/*
 * Hands completion of server output from the server's ODS file event callbacks to a thread waiting
 * on a job, through one manual-reset event. Before each submission the caller calls reset. The
 * caller then blocks in waitForResults until ODSComplete or cancel sets the event. FileOpen and
 * FileClose only log, and the remaining callbacks do nothing.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.utilities.ManualResetEvent;
import com.ralnoro.iom.SASEvents._IODSFileEvents_1_1ImplBase;

import org.apache.log4j.Logger;

public class ODSEventListener extends _IODSFileEvents_1_1ImplBase {

	public boolean Cancelled;

	boolean waitForResults() throws InterruptedException {
		return m_ODSSync.waitOne();
	}

	void reset()
	{
		Cancelled = false;
		m_ODSSync.reset();
	}

	void cancel()
	{
		// Cancelled is set before the event is signalled, so a thread released from waitForResults
		// already sees the flag.
		Cancelled = true;
		m_ODSSync.set();
	}

	public void ODSComplete() {
		_logger.debug("ODS output complete");
		m_ODSSync.set();
	}


	public void AnchorElement(String arg0, String arg1, int arg2, String arg3, String arg4) {

	}

	public void DirectoryBegin(int arg0, int arg1, String arg2, String arg3) {

	}

	public void DirectoryEnd(int arg0) {

	}

	public void FileClose(String dest, String destSubType, short streamType,
			String path) {
		_logger.debug(String.format("ODS FileClose: dest [%s] destSubType [%s] path [%s]", dest, destSubType, path));
	}

	public void FileOpen(String dest, String destSubType, short streamType,
			String path) {
		_logger.debug(String.format("ODS FileOpen: dest [%s] destSubType [%s] path [%s]", dest, destSubType, path));
	}

	public void OutputElement(int arg0, String arg1, String arg2, short arg3, String arg4) {

	}

	private ManualResetEvent m_ODSSync = new ManualResetEvent(false);
	private static final Logger _logger = Logger.getLogger(ODSEventListener.class.getName());
}
