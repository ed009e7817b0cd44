// Stand-in for com.ralnoro.editor.LogTemporaryRollingFileStorageConfigData of the maker's library, with only the members this project calls.
package com.ralnoro.editor;

public class LogTemporaryRollingFileStorageConfigData {
    public LogTemporaryRollingFileStorageConfigData(int a0, int a1) {
    }
}
