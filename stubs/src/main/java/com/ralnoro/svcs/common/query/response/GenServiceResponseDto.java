// Stand-in for com.ralnoro.svcs.common.query.response.GenServiceResponseDto of the maker's Common Query Services:
// the generated code.
package com.ralnoro.svcs.common.query.response;

public class GenServiceResponseDto {
    private String queryCode;

    public String getQueryCode() {
        return queryCode;
    }

    public void setQueryCode(String queryCode) {
        this.queryCode = queryCode;
    }
}
