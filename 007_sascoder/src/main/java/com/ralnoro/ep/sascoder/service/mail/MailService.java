package com.ralnoro.ep.sascoder.service.mail;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;

/**
 * Sends the results of a submission by mail.
 */
public interface MailService {

	/**
	 * Sends a mail to the recipients with the submission's result files of the given suffixes
	 * attached under fileName.
	 */
	void send(RestSession session, String to, String ccRecipients, String subject, String msgContent,
			String submissionId, String[] suffixes, String fileName, String summary) throws Exception;

	/**
	 * Whether a mail server is set up, so mail can be sent.
	 */
	boolean isConfigured();
}
