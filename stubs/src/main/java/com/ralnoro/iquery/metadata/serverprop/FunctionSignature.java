// Stand-in for com.ralnoro.iquery.metadata.serverprop.FunctionSignature of the maker's library, with only the members this project calls.
package com.ralnoro.iquery.metadata.serverprop;

import java.util.List;

public class FunctionSignature {
    public String getDefaultSyntaxTemplate() {
        throw new UnsupportedOperationException("getDefaultSyntaxTemplate");
    }

    public List getParameters() {
        throw new UnsupportedOperationException("getParameters");
    }
}
