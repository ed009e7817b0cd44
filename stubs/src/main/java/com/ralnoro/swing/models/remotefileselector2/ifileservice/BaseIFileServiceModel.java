// Stand-in for com.ralnoro.swing.models.remotefileselector2.ifileservice.BaseIFileServiceModel of the maker's library, with only the members this project calls.
package com.ralnoro.swing.models.remotefileselector2.ifileservice;

public class BaseIFileServiceModel {
    public void setLocation(int a0) {
        throw new UnsupportedOperationException("setLocation");
    }

    public void setLocation(String a0) {
        throw new UnsupportedOperationException("setLocation");
    }
}
