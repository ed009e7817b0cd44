// Stand-in for com.ralnoro.editor.CodeEditorDefaults of the maker's library, with only the members this project calls.
package com.ralnoro.editor;

public class CodeEditorDefaults {

}
