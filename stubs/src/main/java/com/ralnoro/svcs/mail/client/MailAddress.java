// Stand-in for com.ralnoro.svcs.mail.client.MailAddress of the maker's mail client: an e-mail address
// with an optional display name.
package com.ralnoro.svcs.mail.client;

public class MailAddress {
    private final String address;
    private final String name;

    public MailAddress(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
