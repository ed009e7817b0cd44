// Stand-in for com.ralnoro.svcs.workspace.client.types.WorkspaceOptions of the maker's workspace services:
// the logical server, locale and event profile a new workspace is asked for with.
package com.ralnoro.svcs.workspace.client.types;

public class WorkspaceOptions {

    private String logicalName;
    private String locale;
    private ODSEventsProfile odsEventsProfile;

    public String getLogicalName() {
        return logicalName;
    }

    public void setLogicalName(String logicalName) {
        this.logicalName = logicalName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public ODSEventsProfile getODSEventsProfile() {
        return odsEventsProfile;
    }

    public void setODSEventsProfile(ODSEventsProfile odsEventsProfile) {
        this.odsEventsProfile = odsEventsProfile;
    }
}
