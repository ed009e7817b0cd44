package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

import javax.swing.text.JTextComponent;

/**
 * A property tab showing the general properties of a metadata object.
 */
public class WAGeneralPropertyTab extends WAPropertyTab
{
    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle = WAdminResource.getBundle(WAGeneralPropertyTab.class);

    WAGeneralPanel m_pnlGeneral;

    
    public WAGeneralPropertyTab(CMetadata oMetadata)
    {
    	this(oMetadata, null);
    }
    public WAGeneralPropertyTab(CMetadata oMetadata, String sFeatureMessage)
    {
        m_pnlGeneral = new WAGeneralPanel(oMetadata, sFeatureMessage);
        initialize();
        layoutWidgets();
    }
    
    public WAGeneralPropertyTab(CMetadata oMetadata, String sFeatureMessage,
            boolean bShowAbout, boolean bShowRole, boolean bShowResponsibleParties, boolean bShowGroup)
    {
        m_pnlGeneral = new WAGeneralPanel(oMetadata, sFeatureMessage, bShowAbout, bShowRole, bShowResponsibleParties, bShowGroup);
        
    
        // Name validation is switched on only when there is a metadata object and the group
        // section is shown.
        if (oMetadata != null) {
        	if (bShowGroup) {
        		m_pnlGeneral.enableNameValidation(true);
        	}
        }
        
        initialize();
        layoutWidgets();
    }

    
    /**
     * Returns the JTextComponent widget associated with the name widget, so that
     * callers can add additional listeners to it
     * @return <tt>JTextComponent</tt> - The widget associated with the name widget
     */
    public JTextComponent getNameComponent(){
        return m_pnlGeneral.getNameComponent();
    }

    /**
     * Returns the JTextComponent widget associated with the description widget, so that
     * callers can add additional listeners to it
     * @return <tt>JTextComponent</tt> - The widget associated with the description widget
     */
    public JTextComponent getDescriptionComponent(){
        return m_pnlGeneral.getDescriptionComponent();
    }

    /**
     * Returns the internal WAGeneralPanel of this class
     * @return <tt>WAGeneralPanel</tt> - The WAGeneralPanel encompassed by this class
     */
    public WAGeneralPanel getGeneralPanel(){
        return m_pnlGeneral;
    }
    
    public boolean isStorePopulated()
    {
        return m_pnlGeneral.isStorePopulated();
    }

    public void setStorePopulated(boolean bStorePopulated)
    {
        m_pnlGeneral.setStorePopulated(bStorePopulated);
    }
    
    public void populateStore() throws MdException, RemoteException
    {
        m_pnlGeneral.populateStore();
    }
    
    public void moveDataToView() throws MdException, RemoteException
    {
        m_pnlGeneral.moveDataToView();
    }
    /* (non-Javadoc)
     * @see com.ralnoro.workspace.WAPropertyTab#validateData()
     */
    public boolean validateData()
    {
        return m_pnlGeneral.validateData();    
    }
    
    public void moveDataToStore() throws MdException, RemoteException
    {
        // The changed flag is cleared only after the panel's store update returns; if it throws,
        // the tab stays marked as changed.
        m_pnlGeneral.moveDataToStore();
        setDataChanged(false);
    }
    
    public void setEditable(boolean bEditable)
    {
        m_pnlGeneral.setEditable(bEditable);
    }
    
    // Notifies the UI component to set their modes to the current workspace state
    public void updateWorkspaceUIComponents(boolean bActive)
    {
        m_pnlGeneral.updateWorkspaceUIComponents(bActive);
    }
    
    public void saveSettingsAndCleanUp()
    {
        m_pnlGeneral.saveSettingsAndCleanUp();
    }

    /*
     * (non-Javadoc)
     * @see com.ralnoro.workspace.WAPropertyTab#initialize()
     */
    protected void initialize()
    {
        super.listenForDataChangesTo(m_pnlGeneral);
        m_pnlGeneral.setWAUndoManager(getWAUndoManager());
        setHelpTopic(m_pnlGeneral.getHelpTopic());
        setHelpProduct(m_pnlGeneral.getHelpProduct());
        setName(bundle.getString("WAGeneralPropertyTab.Title.txt"));
    }


    /*
     * (non-Javadoc)
     * @see com.ralnoro.workspace.WAPropertyTab#layoutWidgets()
     */
    protected void layoutWidgets()
    {
        setLayout(new BorderLayout());
        add(m_pnlGeneral, BorderLayout.CENTER);
    }
}
