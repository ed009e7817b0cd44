package com.ralnoro.sasstudio.tools.egp.utilities;

/**
 * This class is used to construct messages for display.
 *
 */
public class Message {

    String messageTags = ""; // CSS class name(s) used to style the message
    String messageName = null; // value of the name attribute written for the message
    String message = ""; // String representing the message to display

    /**
     * Only the no-argument constructor sets this flag, and no setter exists, so a message cannot
     * change between being a break and being a regular message.
     */
    boolean isBreak = false; // If this is a line break, all of the above is ignored

    /**
     * @param message
     *            the message to print
     * @param tags
     *            the message tags. Usually sasError, sasMessage, sasWarning, sasSource, or sasNote
     * @param name
     *            the name attribute value for the div
     */
    public Message( String message, String tags, String name ) {
        this.message = message;
        this.messageTags = tags;
        this.messageName = name;
    }

    /**
     * Creates a line break message.
     */
    public Message() {
        isBreak = true; // this is only a break
    }

    /**
     * @return the name of the Message.
     */
    public String getMessageName() {
        return messageName;
    }

    /**
     * @param name
     *            the name of the Message.
     */
    public void setMessageName( String name ) {
        this.messageName = name;
    }

    /**
     * @return the tag(s) to format the Message
     */
    public String getMessageTags() {
        return messageTags;
    }

    /**
     * @param tags
     *            to format the Message
     */
    public void setMessageTags( String tags ) {
        this.messageTags = tags;
    }

    /**
     * @return the message of the Message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message
     *            the message of the Message
     */
    public void setMessage( String message ) {
        this.message = message;
    }
}
