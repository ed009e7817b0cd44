package com.ralnoro.workspace;

/**
* This represents the behavior required of all tabs that have
* the "Save Contents" checkbox in the lower left of the property sheet.
*/

public interface WsExternalDataPropertyTabInterface {

    /**
     * Returns the name under which the tab's contents are referred to.
     */
    String getContentsName();
    
    /**
     * This method returns the default value of the "save contents" checkbox.
     * 
     * @return This method returns true if the default value of the save contents checkbox is on.
     */
    public boolean getSaveContentsDefault();
    
    /**
     * This method is called so that the tables can find any field changes made but not yet registered.
     * 
     * @return This method returns false if we have a problem finding the data tab changes.
     */
    public boolean saveExternalData();
    
    /**
     * This method is called to determine if the save contents checkbox has been set and, if so, to reset any pending "do not save" data content.
     * 
     * @return This method returns true if there are pending "do not save" data content requests.
     */
    public boolean noSaveSaysDontWrite();
}
