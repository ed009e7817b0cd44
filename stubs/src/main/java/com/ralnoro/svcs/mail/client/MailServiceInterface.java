// Stand-in for com.ralnoro.svcs.mail.client.MailServiceInterface of the maker's mail client: the
// service that sends a Mail.
package com.ralnoro.svcs.mail.client;

public interface MailServiceInterface {
    void send(Mail mail) throws Exception;
}
