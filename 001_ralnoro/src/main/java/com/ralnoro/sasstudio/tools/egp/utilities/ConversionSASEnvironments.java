/*
 * Holds the studio metadata host and port, a workspace name, and three flags about the
 * environments used in a conversion. Every field is set through its own setter, with no checks
 * that the fields agree with each other. For example, bothEnvironmentsLocal can be true while
 * egpIsLocal is false.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

public class ConversionSASEnvironments {
    // studio metadata host name
    String studioMetadataHost = "";
    // studio metadata port
    int studioMetadataPort = 0;

    /**
     * The workspace name starts as "localhost" while the host starts empty and the port at 0. An
     * object that was never set up therefore names a local workspace but no metadata server.
     */
    String studioWorkspaceName = "localhost";

    boolean metadataServerEnvironmentMatch = false;

    boolean bothEnvironmentsLocal = false;
    /**
     * This is the only flag that starts true. Its accessors are named isEGPLocal and setEGPIsLocal
     * rather than after the field.
     */
    boolean egpIsLocal = true;

    public String getStudioMetadataHost() {
        return studioMetadataHost;
    }

    public void setStudioMetadataHost(String studioMetadataHost) {
        this.studioMetadataHost = studioMetadataHost;
    }

    public int getStudioMetadataPort() {
        return studioMetadataPort;
    }

    public void setStudioMetadataPort(int studioMetadataPort) {
        this.studioMetadataPort = studioMetadataPort;
    }

    public String getStudioWorkspaceName() {
        return studioWorkspaceName;
    }

    public void setStudioWorkspaceName(String studioWorkspaceName) {
        this.studioWorkspaceName = studioWorkspaceName;
    }

    public boolean isMetadataServerEnvironmentMatch() {
        return metadataServerEnvironmentMatch;
    }

    public void setMetadataServerEnvironmentMatch(boolean metadataServerEnvironmentMatch) {
        this.metadataServerEnvironmentMatch = metadataServerEnvironmentMatch;
    }

    public boolean isBothEnvironmentsLocal() {
        return bothEnvironmentsLocal;
    }

    public void setBothEnvironmentsLocal(boolean bothEnvironmentsLocal) {
        this.bothEnvironmentsLocal = bothEnvironmentsLocal;
    }

    public boolean isEGPLocal() {
        return egpIsLocal;
    }

    public void setEGPIsLocal(boolean egpIsLocal) {
        this.egpIsLocal = egpIsLocal;
    }

}
