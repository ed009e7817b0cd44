package com.ralnoro.ep.sascoder.config;

import com.ralnoro.ep.sascoder.utilities.ResourceURLs;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * A container for environment settings
 *
 */
public class EnvSettings {
    /** logger */
    private static final Logger _logger = Logger.getLogger(EnvSettings.class);

    private String restServicesServerHost;
    private int restServicesServerPort;
    private String paasBaseUrl;
    private String workspaceServiceServerHost;
    private int workspaceServiceServerPort;
    /**
     * A null value means the temp root has not been resolved yet, see getTempFileRoot.
     */
    private String tempFileRoot = null;

    public ResourceURLs getResourceURLS() {
		return resourceURLS;
	}

	public void setResourceURLS(ResourceURLs resourceURLS) {
		this.resourceURLS = resourceURLS;
	}


	/**
	 * The allow flags are kept as the strings "true" and "false" rather than booleans, so callers
	 * compare text and setters accept any value, including null.
	 */
	private String allowUpload = "true";
    private String allowDownload = "true";
    private String allowEGPOpen = "false";
    private String autoexecLocation = null;
    /**
     * Defaults to an empty ResourceURLs so getResourceURLS returns non-null unless a caller
     * explicitly sets null.
     */
    private ResourceURLs resourceURLS = new ResourceURLs();

    /**
     * The return value is the rest service host
     *
     * @return The restServicesServerHost
     */
    public String getRestServicesServerHost() {
        return this.restServicesServerHost;
    }

    /**
     * Sets the rest service host
     *
     * @param restServicesServerHost
     *            The new value for the rest service host. <code>null</code> is allowed.
     */
    public void setRestServicesServerHost(String restServicesServerHost) {
        this.restServicesServerHost = restServicesServerHost;
    }

    /**
     * The return value is The rest service port
     *
     * @return The restServicesServerPort
     */
    public int getRestServicesServerPort() {
        return this.restServicesServerPort;
    }

    /**
     * Sets the rest service port
     *
     * @param restServicesServerPort
     *            The restServicesServerPort to set
     */
    public void setRestServicesServerPort(int restServicesServerPort) {
        this.restServicesServerPort = restServicesServerPort;
    }

    /**
     * The return value is the workspace service host
     *
     * @return The workspaceServiceServerHost
     */
    public String getWorkspaceServiceServerHost() {
        return this.workspaceServiceServerHost;
    }

    /**
     * Sets the workspace service host
     *
     * @param workspaceServiceServerHost
     *            The new value for workspace service host. <code>null</code> is allowed.
     */
    public void setWorkspaceServiceServerHost(String workspaceServiceServerHost) {
        this.workspaceServiceServerHost = workspaceServiceServerHost;
    }

    /**
     * The return value is The workspace service port
     *
     * @return The workspaceServiceServerPort
     */
    public int getWorkspaceServiceServerPort() {
        return this.workspaceServiceServerPort;
    }

    /**
     * Sets the workspace service port
     *
     * @param workspaceServiceServerPort
     *            The workspaceServiceServerPort to set
     */
    public void setWorkspaceServiceServerPort(int workspaceServiceServerPort) {
        this.workspaceServiceServerPort = workspaceServiceServerPort;
    }

    /**
     * @return the PaaS Base Url
     */
    public String getPaasBaseUrl() {
        return paasBaseUrl;
    }

    /**
     * Sets the PaaS base URL. <code>null</code> is a valid property value. <code>null</code> means not
     *            configured.
     *
     * @param paasBaseUrl
     *            PaaS Base Url
     */
    public void setPaasBaseUrl(String paasBaseUrl) {
        this.paasBaseUrl = paasBaseUrl;
    }

    /**
     * Resolves the system temp directory once, on first call, by creating a temp file and taking
     * its parent directory, then caches the absolute path in tempFileRoot.
     */
    public String getTempFileRoot() {
        if (tempFileRoot == null) {
            try {
                // The prefix is the current time in base 36, for example 1700000000000 becomes a
                // short alphanumeric string, and createTempFile needs a prefix of at least three
                // characters.
                File tf = File.createTempFile(Long.toString(System.currentTimeMillis(), 36), ".txt").getParentFile();
                tempFileRoot = tf.getAbsolutePath();
                // This deletes the File returned by getParentFile, which is the temp directory and
                // not the file that was just created.
                tf.delete();
            } catch (Exception e) {
                // On failure tempFileRoot stays null, so the method returns null here and tries
                // again on the next call.
                _logger.error("Unable to getTempFileRoot()", e);
            }
        }
        return tempFileRoot;
    }

    public String getAllowUpload() {
        return allowUpload;
    }

    public void setAllowUpload(String allowUpload) {
        this.allowUpload = allowUpload;
    }

    public String getAllowDownload() {
        return allowDownload;
    }

    public void setAllowDownload(String allowDownload) {
        this.allowDownload = allowDownload;
    }

    public String getAllowEGPOpen() {
        return allowEGPOpen;
    }

    public void setAllowEGPOpen(String allowEGPOpen) {
        this.allowEGPOpen = allowEGPOpen;
    }

    public String getAutoexecLocation() {
        return autoexecLocation;
    }

    public void setAutoexecLocation(String autoexecLocation) {
        this.autoexecLocation = autoexecLocation;
    }
}
