package com.ralnoro.workspace.plugins;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.plugins.PluginInterface;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;

/**
 * Defines an interface to import plugin wizard.  In order to have your import wizard work in PDM Workspace it must
 * implement this class. 
 *
 */
public interface MetadataImporterInterface extends PluginInterface 
{
     /**
     * Allow the plugin to set up the wizard.
     * @param wizardDialog and instance of the wizard dialog
     * @param wizardModel the model of the wizard
     * 
     * @return true if all plugings are initiated without a problem false otherwise
     */
    public boolean initializeWizard(WAWizardDialog wizardDialog, WATransitionWizardModel wizardModel);
    
     /**
     * Gets the initial tab name for the wizard.
     * @return The name for the initial tab.
     */
    public String getInitialTabName();
    
    
    /**
     * Gets an array of tab names that are the last tabs.  This is used to restor the back
     * button correctly when doing things like write/read file.
     * @return An array of tab names.  The last tab should be the last one.
     */
    public String[] getLastTabNames();
    
    /**
     * Used by the AbstractWizard class to create correct menu item tooltips
     * @return The menu item tool tip
     */
    public String getToolTip();
    
    /**
     * Gets the information assoicated with the plugin such as the product name.
     * 
     * @param key name of information to retrieve
     * @return the property string of the key
     */
    public String getInformation(String key);
       
    
    /**
     * Gets the XML to be written for the import.
     * 
     * @return the XML strings that must be written to the metadata server
     */
    public String getWriteXML();
    
    /**
     * Get the text that should appear on the finish button
     * @return a string containing the finish button
     */
    public String getFinishString();
    
    /**
     * Use this method to inform the import wizard of the Tree object that defines which change
     * notifications are permitted.
     * 
     * @param writeGroup A non null CMeta Tree object that all metadata changes are expected
     * to fall into.  If not default behavior should allow all changes.
     */
    public void setWriteGroup(Tree writeGroup);
    
    /**
     * Use this method to tell the import wizard that there is an existing repository panel
     * that may be used to find XML file.
     * 
     * @param bRepositoryPanel whether to use the existing repository panel
     */
    public void setUseRepositoryPanel(boolean bRepositoryPanel);
    
    /**
     * Allows the setting of a cmrHandle object used for accessing the current 
     * repository and resources
     * @param cmrHandle the handle to use
     */
    public void setCMRHandle(IOMI cmrHandle);

    /**
     * Returns the currently set value of the CMRHandle 
     * 
     * @return the current handle
     */
    public IOMI getCMRHandle();
    
    /**
     * Get the category in which the plugin should appear.
     * 
     * @return String category of the plugin
     */
    public String getCategory();

}
