/*
 * Reads version strings from the bundle manifest of one plugin, picked by a fixed plugin name from
 * the plugins that the default repository lists in the workspace's picklist file. All the work
 * happens in the constructor, and the getters only return what it stored.
 */
package com.ralnoro.workspace;

import com.ralnoro.app.PickList;
import com.ralnoro.app.Plugin;

import java.io.File;
import java.io.FileReader;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Finds the version of the plugin from its jar manifest
 *
 */
public class ManifestInformation {
	
	private String m_sVJRPluginName;
	
	private String m_version="";
	private String m_longVersion="";
	
	// the manifest keywords for specifying the version numbers
    private static final String SHORT_VERSION="Specification-Version";
    private static final String LONG_VERSION="Implementation-Version";
    
	
	public ManifestInformation(){
        m_sVJRPluginName = "sas.dbuilder.app";
        
        Plugin[] appPlugins = new Plugin[0];
        Manifest wadminManifest = null;
        
        try {
            com.ralnoro.app.Repository repository = com.ralnoro.app.Repository.getDefaultRepository();
            // The picklist file is read from the workspace install directory. Any failure here,
            // such as a missing file, is printed and leaves the manifest null.
            appPlugins = repository.find(new PickList(new FileReader(new File(Workspace.getWorkspace().getInstallDir() + File.separatorChar + "picklist"))));
        
		    for (int i = 0; i < appPlugins.length; i++) {
		        // If more than one plugin has this name, the last match wins.
		        if (appPlugins[i].getName().equals(m_sVJRPluginName)) {
		        	wadminManifest = appPlugins[i].getBundleManifest();
		        }
		    }
        }  catch (Exception e) {
        	e.printStackTrace();
        }
	    
	    // When no plugin matched, both versions stay empty strings.
	    if ( wadminManifest == null)
	    	return;
	    
        Attributes attr = wadminManifest.getMainAttributes();	
        if(attr.isEmpty())
        	return;
        
        // Attributes.getValue returns null for a missing key, so a manifest without these keys
        // yields null rather than an empty string.
        m_version = attr.getValue(SHORT_VERSION);
        m_longVersion = attr.getValue(LONG_VERSION);
  }
	
	
  public String getVersion(){
	   return m_version;
   }
    
  public String getLongVersion(){
        return m_longVersion;
   }
}
