/*
 * Holds workspace-related settings as bean properties: the shared metadata service, the workspace
 * server's logical name, the authentication domain, auto-login credentials, and user-interface
 * feature flags. No method here does more than get or set a field. Some flags are booleans while
 * others are strings holding "true", so callers must read each in its own form.
 */
package com.ralnoro.ep.sascoder.webdms.service.sas;

import org.apache.log4j.Logger;

public class SasWorkspaceService 
{
	/**
	 * Set through setSasMetadataService; the getter returns this same instance.
	 */
	private SasMetadataService sasMetadataService = null;
	/**
	 * Null until set; the class has no getter for it.
	 */
	private String             workspaceServerLogicalName = null;
	/**
	 * Used as the domain when no other value is configured.
	 */
	private String             authenticationDomain = "DefaultAuth";
	/**
	 * Both auto-login fields stay null unless set.
	 */
	private String 			   autoLoginUser = null;
	private String             autoLoginPassword = null;
    /**
     * These three boolean flags all default to true.
     */
    private boolean            showToolsMenu = true;  
    private boolean            showUnixRoot = true;
    private boolean            showExperimentalFeatures = true;
    
		
	public boolean isShowExperimentalFeatures() {
		return showExperimentalFeatures;
	}

	public void setShowExperimentalFeatures(boolean showExperimentalFeatures) {
		this.showExperimentalFeatures = showExperimentalFeatures;
	}

	public boolean isShowUnixRoot() {
		return showUnixRoot;
	}

	public void setShowUnixRoot(boolean showUnixRoot) {
		this.showUnixRoot = showUnixRoot;
	}

	public boolean isShowToolsMenu() {
		return showToolsMenu;
	}

	public void setShowToolsMenu(boolean showToolsMenu) {
		this.showToolsMenu = showToolsMenu;
	}

	public String getAutoLoginUser() {
		return autoLoginUser;
	}

	public void setAutoLoginUser(String autoLoginUser) {
		this.autoLoginUser = autoLoginUser;
	}

	public String getAutoLoginPassword() {
		return autoLoginPassword;
	}

	public void setAutoLoginPassword(String autoLoginPassword) {
		this.autoLoginPassword = autoLoginPassword;
	}

	// local logging variable
	Logger logger = Logger.getLogger(this.getClass());
	
	public void setWorkspaceServerLogicalName(String aWorkspaceServerLogicalName) {
		this.workspaceServerLogicalName = aWorkspaceServerLogicalName;
	}
	public void setAuthenticationDomain(String aAuthenticationDomain) {
		this.authenticationDomain = aAuthenticationDomain;			
	}
	//for now assume we are always doing IOM style connection
    private String sasMode = "IOM";

    //UI feature flags..
    private String localHostOnly = "true";
    
    /**
     * Default value returned by getLoginSkinning until replaced.
     */
    private String loginSkinning = "SODA";
    /**
     * Kept as a string, unlike the boolean flags above.
     */
    private String showLocalDrives = "true"; //show Drives collection
    
    /**
     * A string flag, defaulting to "true".
     */
    private String allowUpload = "true"; //enable uploading to local filesystems.
    
    
  
    //beaning methods...
    
    public String getShowLocalDrives() {
		return showLocalDrives;
	}

	public void setShowLocalDrives(String showLocalDrives) {
		this.showLocalDrives = showLocalDrives;
	}
    
	public String getAllowUpload() {
		return allowUpload;
	}

	public void setAllowUpload(String allowUpload) {
		this.allowUpload = allowUpload;
	}

    public String getLoginSkinning() {
		return loginSkinning;
	}

	public void setLoginSkinning(String loginSkinning) {
		this.loginSkinning = loginSkinning;
	}
    
	public String getSasMode() {
		return sasMode;
	}
	
	public void setSasMode(String sasMode) {
		this.sasMode = sasMode;
	}
    public SasMetadataService getSasMetadataService()
        
    {
        return sasMetadataService;
    }

    public void setSasMetadataService(SasMetadataService aSasMetadataService)
    {
        this.sasMetadataService = aSasMetadataService;
    }

	
}
