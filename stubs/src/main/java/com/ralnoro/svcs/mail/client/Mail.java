// Stand-in for com.ralnoro.svcs.mail.client.Mail of the maker's mail client: one message to send, with
// its addresses, subject, text and attachments.
package com.ralnoro.svcs.mail.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class Mail {
    private String charset;
    private MailAddress from;
    private MailAddress[] to = new MailAddress[0];
    private MailAddress[] cc = new MailAddress[0];
    private String subject;
    private String textMessage;
    private final Map<String, byte[]> attachments = new LinkedHashMap<String, byte[]>();

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public MailAddress getFromAddress() {
        return from;
    }

    public void setFromAddress(MailAddress from) {
        this.from = from;
    }

    public MailAddress[] getToAddresses() {
        return to;
    }

    public void setToAddresses(MailAddress[] to) {
        this.to = to;
    }

    public MailAddress[] getCcAddresses() {
        return cc;
    }

    public void setCcAddresses(MailAddress[] cc) {
        this.cc = cc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public void addAttachment(String name, byte[] data) {
        attachments.put(name, data);
    }

    public Map<String, byte[]> getAttachments() {
        return attachments;
    }
}
