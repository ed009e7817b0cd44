/*
 * Holds one dataset result as a library reference and dataset name.
 */
package com.ralnoro.ep.sascoder.directory.workspace;

public class DataResult {
    public String Libref;
    public String Dataset;

    public DataResult(String libref, String dataSet) {
        Libref = libref;
        Dataset = dataSet;
    }
}
