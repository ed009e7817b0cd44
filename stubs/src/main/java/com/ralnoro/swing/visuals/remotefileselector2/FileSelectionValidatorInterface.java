// Stand-in for com.ralnoro.swing.visuals.remotefileselector2.FileSelectionValidatorInterface of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.remotefileselector2;

public interface FileSelectionValidatorInterface {

}
