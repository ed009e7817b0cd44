// Stand-in for com.ralnoro.iquery.metadata.serverprop.Category of the maker's library, with only the members this project calls.
package com.ralnoro.iquery.metadata.serverprop;

public interface Category {
    String getLabel();
}
