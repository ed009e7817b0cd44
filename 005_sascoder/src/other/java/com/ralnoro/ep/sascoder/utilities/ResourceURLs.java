/*
 * Holds four help and download address strings as a serializable bean, each with a built-in
 * default that its setter can replace.
 */
package com.ralnoro.ep.sascoder.utilities;

import java.io.Serializable;

public class ResourceURLs  implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String productHelpURL= "http://support.ralnoro.com/software/products/sasstudio/index.html#s1=2";
	private String sasHelpURL = "http://support.ralnoro.com/software/";
	/**
	 * installSGDesignerURL and installSGEditorURL start with the same default string.
	 */
	private String installSGDesignerURL = "http://support.ralnoro.com/downloads/browse.htm?fil=&cat=12";
	private String installSGEditorURL = "http://support.ralnoro.com/downloads/browse.htm?fil=&cat=12";

	
	public ResourceURLs() {
		super();
	}

	public String getProductHelpURL() {
		return productHelpURL;
	}

	/**
	 * Replaces the default with no validation; null is accepted and later returned by the getter.
	 */
	public void setProductHelpURL(String productHelpURL) {
		this.productHelpURL = productHelpURL;
	}

	public String getSasHelpURL() {
		return sasHelpURL;
	}

	public void setSasHelpURL(String sasHelpURL) {
		this.sasHelpURL = sasHelpURL;
	}

	public String getInstallSGDesignerURL() {
		return installSGDesignerURL;
	}
	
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
