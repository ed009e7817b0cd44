/*
 * Holds two strings, the code and its cleanup code. Both start null and are returned exactly as
 * they were set, with no checks.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

public class CodePackage {
    private String code;
    private String cleanupCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCleanupCode() {
        return cleanupCode;
    }

    public void setCleanupCode(String cleanupCode) {
        this.cleanupCode = cleanupCode;
    }
}
