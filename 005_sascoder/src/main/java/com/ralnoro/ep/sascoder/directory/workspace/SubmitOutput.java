/*
 * Collects what a submission returns: the file results, a dictionary of macros and warning and
 * error flags; the constructor starts both collections empty.
 */
package com.ralnoro.ep.sascoder.directory.workspace;

import com.ralnoro.ep.sascoder.utilities.collections.StringDictionary;

import java.util.ArrayList;
import java.util.List;

public class SubmitOutput {
    public List<FileResult> FileResults;
    public StringDictionary Macros;
    public boolean hasWarning;
    public boolean hasError;

    public SubmitOutput() {
        FileResults = new ArrayList<>();
        Macros = new StringDictionary();
    }
}
