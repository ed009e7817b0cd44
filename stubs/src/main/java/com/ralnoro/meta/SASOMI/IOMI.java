// Stand-in for com.ralnoro.meta.SASOMI.IOMI of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI;

import org.omg.CORBA.StringHolder;

public class IOMI {
    public void GetRepositories(StringHolder a0, int a1, String a2) {
        throw new UnsupportedOperationException("GetRepositories");
    }

    public void AddMetadata(String a0, String a1, StringHolder a2, String a3, int a4, String a5) {
        throw new UnsupportedOperationException("AddMetadata");
    }

    public void UpdateMetadata(String a0, StringHolder a1, String a2, int a3, String a4) {
        throw new UnsupportedOperationException("UpdateMetadata");
    }

    public int DeleteMetadata(String a0, StringHolder a1, String a2, int a3, String a4) {
        throw new UnsupportedOperationException("DeleteMetadata");
    }

    public void GetMetadataObjects(String a0, String a1, StringHolder a2, String a3, int a4, String a5) {
        throw new UnsupportedOperationException("GetMetadataObjects");
    }

    public Object GetMetadata(String a0, StringHolder a1, String a2, int a3, String a4) {
        throw new UnsupportedOperationException("GetMetadata");
    }
}
