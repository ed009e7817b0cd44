/*
 * Forwards log text for one submission to a message service, wrapping each piece in a LogChunk
 * that carries the submit id given at construction.
 */
package com.ralnoro.ep.sascoder.directory.workspace.log;

import com.ralnoro.ep.sascoder.rest.representations.LogChunk;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.session.MessageService;

public class LogStreamer {

	private String _submitId;
	private MessageService _messageService;

	public LogStreamer(MessageService messageService, String submitId) {
		_messageService = messageService;
		_submitId = submitId;
	}

	public void OnLog(String log) {
		// Send a message with the log chunk.
		_messageService.send(MessageType.LogChunk, new LogChunk(_submitId, log), true);
	}

	/**
	 * Sends the same LogChunk payload as OnLog but with message type LogEnd, which marks the
	 * closing piece of the log.
	 */
	public void OnEndLog(String log) {
		_messageService.send(MessageType.LogEnd, new LogChunk(_submitId, log), true);
	}
}
