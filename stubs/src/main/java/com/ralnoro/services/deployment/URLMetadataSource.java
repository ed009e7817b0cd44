// Stand-in for com.ralnoro.services.deployment.URLMetadataSource of the maker's library: a
// services deployment described by the document at a URL.
package com.ralnoro.services.deployment;

import java.net.URL;

public class URLMetadataSource implements MetadataSourceInterface {
    private final URL m_url;

    public URLMetadataSource(URL url) {
        m_url = url;
    }

    public URL getURL() {
        return m_url;
    }
}
