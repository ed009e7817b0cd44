// Stand-in for com.ralnoro.iquery.metadata.serverprop.ServerProperties of the maker's library, with only the members this project calls.
package com.ralnoro.iquery.metadata.serverprop;

import com.ralnoro.iquery.metadata.MetadataException;
import java.io.InputStream;
import java.util.List;

public class ServerProperties {
    public List getCategories() {
        throw new UnsupportedOperationException("getCategories");
    }

    public static List readServerProperties(InputStream a0) throws MetadataException {
        throw new UnsupportedOperationException("readServerProperties");
    }

    public String getID() {
        throw new UnsupportedOperationException("getID");
    }

    public List getFunctions(Object a0) {
        throw new UnsupportedOperationException("getFunctions");
    }
}
