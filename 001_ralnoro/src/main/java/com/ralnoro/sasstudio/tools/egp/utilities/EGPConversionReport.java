package com.ralnoro.sasstudio.tools.egp.utilities;

import java.util.Vector;

/**
 * 
 * This class supports generating conversion reports from the EGP converter. The default information captured is sufficient
 * to generate a conversion report for display in SAS Studio.
 * 
 * 
 */
public class EGPConversionReport {

	// set of messages that will be written to the report
	Vector<Message> messages = new Vector<Message>();
	
	/**
	 * Message
	 * 
	 * Holds a message that will be written to the report.
	 * 
	 *
	 */
	public class Message {
		
		
		// a set of tags to apply to the message, used as the css class of the message
		String messageTags = "";
		
		// this should be the id for a code step if available, it is mapped to a <div name="id" >.
		String messageName = null;
		
		// the text for the message
		String message = "";
		
		// if set true then a break, or line seperator
		boolean isBreak = false;
		
		
		
		
		/**
		 * Tags become the div's CSS class and the name becomes its name attribute; a null name
		 * leaves the attribute out.
		 */
		public Message(String message, String tags, String name) {
			
			this.message = message;
			
			messageTags = tags;
			
			messageName = name;
		}
		
		
		
		/**
		 * The no-argument form makes a break entry; its text and tags are ignored when it is
		 * formatted.
		 */
		public Message() {
			
			isBreak = true;
		}
		
		
		
		/**
		 * @return the messageName
		 */
		public String getMessageName() {
			
			return messageName;
		}





		/**
		 * @param name the messageName to set
		 */
		public void setMessageName(String name) {
			
			messageName = name;
		}





		/**
		 * @return the messageTags
		 */
		public String getMessageTags() {
			
			return messageTags;
		}





		/**
		 * @param tags the messageTags to set
		 */
		public void setMessageTags(String tags) {
			
			messageTags = tags;
		}





		/**
		 * @return the message
		 */
		public String getMessage() {
			
			return message;
		}



		
		/**
		 * @param message the message to set
		 */
		public void setMessage(String message) {
			
			this.message = message;
		}
	}
	
	
	/*
	 * writeBreak()
	 * 
	 * Adds a break message, or line separator.
	 */
	public void writeBreak() {
		
		Message msg = new Message();
		
		messages.add(msg);
	}
	
	
	
	/*
	 * writeMessage(String tags, String message, String name)
	 * 
	 * Adds a message with associated with tags applied to it. This is normally used after a writeBreak() to tell
	 * the UI something about what follows.
	 * 
	 * Typical tags include sasError, sasMessage, sasWarning, sasSource and sasNote.
	 * 
	 * @param tags - The tags to apply to the message.
	 * @param message - The message to add.
	 * @param name
	 */
	public void writeMessage(String tags, String message, String name) {
		
		// Messages are kept in call order, which is the order getMessageString writes them in.
		Message msg = new Message(message, tags, name);
		
		messages.add(msg);
	}
	
	
	/*
	 *  getMessages()
	 *  
	 *  Returns the Vector<Message> of Message objects that will be written to the report.
	 *  
	 *  @return The Vector<Message> of Message objects that will be written to the report.
	 */
	public Vector<Message> getMessages() {
		
		return messages;
	}
	
	
	
	/*
	 *  getMessageString()
	 *  
	 *  Returns the messages in a formatted html style form.
	 */
	public String getMessageString() {
		
		// Builds the whole page by concatenation: a style block for the sas classes, then every
		// message in order inside one egpReport div.
		String messageString = "<html>\n";
		
		messageString = messageString + "<head>\n";
		
		messageString = messageString + "<style>\n.sasError{color:red}\n" +
										".sasMessage{color:#000}\n" +
										".sasWarning{color:#008000}\n" +
										".sasSource{color:#000}\n" +
										".sasNote{color:#00f}\n" +
										"</style>";
		
		messageString = messageString + "</head>\n";
		
		messageString = messageString + "<body>\n";
		
		messageString = messageString + "<div class=\"egpReport\">\n";
		
		for (int i = 0; i < messages.size(); i++) {
			
			Message msg = messages.get(i);
			
			messageString = messageString + formatMessage(msg);
		}
		
		messageString = messageString + "</div>\n";
		messageString = messageString + "</body>\n";
		messageString = messageString + "</html>\n";
		
		return messageString;
	}
	
	
	
	
	/**
	 * 
	 * formatMessage
	 * 
	 * Formats a conversion message for output.
	 * 
	 * @return String - The conversion message formatted for output.
	 */
	public static String formatMessage(EGPConversionReport.Message msg) {
		
		String messageString = "";
		
		// Text and tags are written without escaping, so text may carry HTML such as the bold
		// headings of the node summary.
		if (msg.isBreak) {
			
			messageString = messageString + "<br>";
			
		} else {
			
			if (msg.getMessageName() == null) {
				
				messageString = messageString + "<div class=\"" + msg.getMessageTags() + "\" >\n";
				
			} else {
				
				messageString = messageString + "<div class=\"" + msg.getMessageTags() + "\" name=\"" + msg.getMessageName() + "\" >\n";
			}
			
			messageString = messageString + msg.getMessage() + "\n";
			
			messageString = messageString + "</div>\n";
		}
		

		return messageString;
	}

}
