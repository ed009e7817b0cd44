package com.ralnoro.ep.sascoder.utilities;

import java.io.Serializable;

/**
 * Holds link targets with built-in defaults. Setters replace them per instance only.
 */
public class ResourceURLs implements Serializable{
	/**
	 * Keep this value fixed, or previously serialized instances will no longer deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String productHelpURL = "http://support.ralnoro.com/software/products/sasstudio/index.html#s1=2";
	private String productCommunityURL = "http://communities.ralnoro.com/sas-studio";
	private String sasHelpURL = "http://support.ralnoro.com/software/";
	
	/**
	 * The designer and editor links start out identical but are set independently.
	 */
	private String installSGDesignerURL = "http://support.ralnoro.com/downloads/browse.htm?fil=&cat=12";
	private String installSGEditorURL   = "http://support.ralnoro.com/downloads/browse.htm?fil=&cat=12";
	
	/**
	 * @return the productHelpURL
	 */
	public String getProductHelpURL() {
		return productHelpURL;
	}
	/**
	 * @param productHelpURL the productHelpURL to set
	 */
	public void setProductHelpURL(String productHelpURL) {
		this.productHelpURL = productHelpURL;
	}
	/**
	 * @return the sasHelpURL
	 */
	public String getSasHelpURL() {
		return sasHelpURL;
	}
	
	/**
	 * @return the productCommunityURL
	 */
	public String getProductCommunityURL() {
		return productCommunityURL;
	}
	
	/**
	 * @param productCommunityURL the productCommunityURL to set
	 */
	public void setProductCommunityURL(String productCommunityURL) {
		this.productCommunityURL = productCommunityURL;
	}
	/**
	 * @param sasHelpURL the sasHelpURL to set
	 */
	public void setSasHelpURL(String sasHelpURL) {
		this.sasHelpURL = sasHelpURL;
	}
	/**
	 * @return the installSGDesignerURL
	 */
	public String getInstallSGDesignerURL() {
		return installSGDesignerURL;
	}
	
	/**
	 * @param installSGDesignerURL the installSGDesignerURL to set
	 */
	public void setInstallSGDesignerURL(String installSGDesignerURL) {
		this.installSGDesignerURL = installSGDesignerURL;
	}
	
	/**
	 * @return the installSGEditorURL
	 */
	public String getInstallSGEditorURL() {
		return installSGEditorURL;
	}
	
	/**
	 * @param installSGEditorURL the installSGEditorURL to set
	 */
	public void setInstallSGEditorURL(String installSGEditorURL) {
		this.installSGEditorURL = installSGEditorURL;
	}
}
