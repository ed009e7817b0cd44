package com.ralnoro.ep.sascoder.rest.representations;

/**
 * Status changes through setStatus notify waiting threads.
 */
public enum SubmissionStatus {
	INIT, // Not yet ready for processing
	CANCELLED, // The submission was explicitly cancelled by the client
	QUEUED, // Ready for processing but has not yet been processed
	FAILED, // Execution failed
	RUNNING, // Currently executing
	IDLE, // Completed and is ready to accept more user code segments
	COMPLETED  // Indicates that the submission is completed, and no more actions will arrive
}
