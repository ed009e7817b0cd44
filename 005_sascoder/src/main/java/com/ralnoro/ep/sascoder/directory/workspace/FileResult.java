/*
 * Records one output file path together with the ResultType describing its content.
 */
package com.ralnoro.ep.sascoder.directory.workspace;

public class FileResult {
    public String FilePath;
    public ResultType ResultType;

    public FileResult(ResultType resultType, String filePath) {
        FilePath = filePath;
        ResultType = resultType;
    }
}
