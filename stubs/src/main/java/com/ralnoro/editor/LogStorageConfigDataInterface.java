// Stand-in for com.ralnoro.editor.LogStorageConfigDataInterface of the maker's library, with only the members this project calls.
package com.ralnoro.editor;

public interface LogStorageConfigDataInterface {

}
