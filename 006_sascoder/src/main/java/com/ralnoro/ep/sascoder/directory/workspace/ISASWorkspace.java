/*
 * Declares what a pooled SAS workspace offers to the rest of the program: interactive submission
 * of code with an ODS style flag, batch submission, creation of a batch images directory, batch
 * cleanup and deletion of the web work directory. It also offers read access to the workspace
 * name, port, SAS version, host OS and paths.
 */
package com.ralnoro.ep.sascoder.directory.workspace;

import com.ralnoro.ep.sascoder.rest.representations.BatchSession;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

public interface ISASWorkspace extends IPoolable {
	/*
	 * submits program to sas workspace
	 */
	public void submit(Submission executor, String submittedCode,
			boolean ODSStyle) throws Exception;

	/**
	 * Call to delete webwork directory.
	 */
	public void deleteWebWork();

	/*
	 * Accessors for workspace properties
	 */
	public String getName();

	public String getPort();

	/**
	 * The SAS version is offered in two forms, as a double here and as a String in
	 * getSASVersionLong.
	 */
	public double getSASVersion();

	public String getSASVersionLong();

	public String getHostOS();

	public String getAutoexecPath();

	/**
	 * @return the working web work path
	 */
	public String getWebWorkPath();

	/**
	 * The batch operations take the batch session, and submission and cleanup also take a
	 * MessageService; each of them may throw any Exception.
	 */
	public void batchSubmit(BatchSession batchSession,
			MessageService sessionMessages) throws Exception;

	public String createBatchImagesDirectory(RestSession restSession,
			BatchSession batchSession) throws Exception;

	public void batchCleanup(BatchSession batchSession,
			MessageService sessionMessages) throws Exception;
}
