// Stand-in for com.ralnoro.svcs.workspace.client.types.ODSEventsProfile of the maker's workspace services:
// which output file events a new workspace reports.
package com.ralnoro.svcs.workspace.client.types;

public class ODSEventsProfile {

    private ODSFileEventEnumList eventTypes;

    public ODSFileEventEnumList getEventTypes() {
        return eventTypes;
    }

    public void setEventTypes(ODSFileEventEnumList eventTypes) {
        this.eventTypes = eventTypes;
    }
}
