// Stand-in for com.ralnoro.editor.LogListDocument of the maker's library, with only the members this project calls.
package com.ralnoro.editor;

public class LogListDocument extends Exception {
    public void setStorageParameters(LogStorageConfigDataInterface a0) {
        throw new UnsupportedOperationException("setStorageParameters");
    }
}
