// Stand-in for com.ralnoro.services.deployment.URLMetadataSource of the maker's library, with only the members this project calls.
package com.ralnoro.services.deployment;

import java.net.URL;

public class URLMetadataSource {
    public URLMetadataSource(URL a0) {
    }
}
