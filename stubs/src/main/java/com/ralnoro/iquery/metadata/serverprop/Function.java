// Stand-in for com.ralnoro.iquery.metadata.serverprop.Function of the maker's library, with only the members this project calls.
package com.ralnoro.iquery.metadata.serverprop;

import java.util.List;

public interface Function {
    String getID();

    String getLabel();

    String getDescription();

    String getToolTip();

    List getSignatures();
}
