package com.ralnoro.ep.sascoder.utilities;

import java.io.Serializable;

/**
 * Container for resource URLs used by the application.
 */
public class ResourceURLs implements Serializable { 	

    /**
     * Fixed at 1 so that serialized instances stay readable across compatible field changes.
     * Change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    // The official product online help
	private String productHelpURL = "http://support.ralnoro.com/software/products/sasstudio/index.html#s1=2"; 
    
	// Link to SAS product documentation for keyboard shortcuts
	private String keyboardHelpURL = "http://support.ralnoro.com/documentation/cdl/en/webeditorug/68828/HTML/default/viewer.htm#keyboardshortcuts.htm";

    // The official product community
	private String productCommunityURL = "http://communities.ralnoro.com/sas-studio"; 
	
	// The general SAS online Support website
	private String sasHelpURL = "http://support.ralnoro.com/software/";

    // The SG Designer install package download URL
	private String installSGDesignerURL = "http://support.ralnoro.com/downloads/browse.htm?fil=&cat=12"; 

    // The SG Editor install package download URL
	private String installSGEditorURL = "http://support.ralnoro.com/downloads/browse.htm?fil=&cat=12"; 
	
    public String getProductHelpURL() {
        return productHelpURL;
    }

    /**
     * The setters do no checking. A null or malformed URL is stored and returned as given.
     */
    public void setProductHelpURL(String productHelpURL) {
        this.productHelpURL = productHelpURL;
    }
    
    public String getKeyboardHelpURL() {
		return keyboardHelpURL;
	}

	public void setKeyboardHelpURL(String keyboardHelpURL) {
		this.keyboardHelpURL = keyboardHelpURL;
	}
    
    public String getSasHelpURL() {
        return sasHelpURL;
    }
    
    public String getProductCommunityURL() {
        return productCommunityURL;
    }

    public void setProductCommunityURL(String productCommunityURL) {
        this.productCommunityURL = productCommunityURL;
    }
    
    public void setSasHelpURL(String sasHelpURL) {
        this.sasHelpURL = sasHelpURL;
    }

    public String getInstallSGDesignerURL() {
        return installSGDesignerURL;
    }

    /**
     * Both install URLs start out with the same value, but they are independent: setting one
     * leaves the other unchanged.
     */
    public void setInstallSGDesignerURL(String installSGDesignerURL) {
        this.installSGDesignerURL = installSGDesignerURL;
    }

    public String getInstallSGEditorURL() {
        return installSGEditorURL;
    }

    public void setInstallSGEditorURL(String installSGEditorURL) {
        this.installSGEditorURL = installSGEditorURL;
    }

}
