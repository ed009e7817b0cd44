// Stand-in for com.ralnoro.svcs.workspace.client.types.ODSFileEventEnumList of the maker's workspace services.
package com.ralnoro.svcs.workspace.client.types;

import java.util.ArrayList;
import java.util.List;

public class ODSFileEventEnumList {

    private List<ODSFileEventEnum> items = new ArrayList<ODSFileEventEnum>();

    public List<ODSFileEventEnum> getItems() {
        return items;
    }

    public void setItems(List<ODSFileEventEnum> items) {
        this.items = items;
    }
}
