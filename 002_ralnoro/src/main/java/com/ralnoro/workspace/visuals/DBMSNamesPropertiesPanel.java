package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.JCheckBox;

/**
 * This class is used to required/save DBMS Names properties data.
 */
public class DBMSNamesPropertiesPanel extends WAPanel {

    private static final long serialVersionUID = 1L;

    private static WAdminResource bundle = WAdminResource.getBundle(DBMSNamesPropertiesPanel.class);

    protected Root m_oMetadata;

    protected JCheckBox m_ckbCase;
    protected JCheckBox m_ckbSpecChar;
    protected JCheckBox m_ckbFormatsInformats;

    protected String Case = null;
    protected String SpecChar = null;

    protected boolean m_isSASTable;
    protected boolean m_Global;
    protected boolean m_ShowFormatsInformatsCheckbox;
    protected boolean m_CreateFormatsInformats;
    
    protected WsAbstractAction m_actCase;
    protected WsAbstractAction m_actSpecChar;
    protected WsAbstractAction m_actFormatsInformats;
    
    /**
     * Default constructor. It creates a page without a metadata object
     * that shows the FormatsInformats checkbox.
     */
    public DBMSNamesPropertiesPanel() {
    	this(null, false, false, true);
    }

    /**
     * This constructor also prepares the page with current data for
     * the metadata object that is passed in.
     * 
     * @param Meta Metadata object with the DBMS settings to set
     */
    public DBMSNamesPropertiesPanel(Root Meta) {
    	this(Meta, false, false );
    }
    
    /**
     * This constructor also prepares the page with current data for
     * the metadata object that is passed in.
     * 
     * @param Meta Metadata object with the DBMS settings to set
     * @param bisSASTable true if dealing with Meta that is a SAS Table
     */
    public DBMSNamesPropertiesPanel(Root Meta, boolean bisSASTable) {
        this(Meta, bisSASTable, false);
    }
    
    /**
     * This constructor also prepares the page with current data for
     * the metadata object that is passed in.
     * 
     * @param Meta Metadata object with the DBMS settings to set
     * @param bisSASTable true if dealing with Meta that is a SAS Table
     * @param bGlobal true if has global object
     */
    public DBMSNamesPropertiesPanel(Root Meta, boolean bisSASTable,
            boolean bGlobal) {
    	this(Meta, bisSASTable, bGlobal, false);
    }
    
    /**
     * This constructor also prepares the page with current data for
     * the metadata object that is passed in.
     * 
     * @param Meta Metadata object with the DBMS settings to set
     * @param bisSASTable true if dealing with Meta that is a SAS Table
     * @param bGlobal true if has global object
     * @param bShowFormatsInformatsCheckbox true if should show box to create Formats/Informats
     */
    public DBMSNamesPropertiesPanel(Root Meta, boolean bisSASTable,
            boolean bGlobal, boolean bShowFormatsInformatsCheckbox) {
        super();
        m_oMetadata = Meta;
        m_isSASTable = bisSASTable;
        m_Global = bGlobal;
        m_ShowFormatsInformatsCheckbox = bShowFormatsInformatsCheckbox;
        initialize();
        layoutWidgets();
        setHelpTopic("DBMSNamesProperties_panel");
    }

    /**
     * Method to validate the data in our Panel before storing and/or viewing
     */
    public boolean validateData() {
        if (m_ckbCase.isSelected()) {
            Case = "Y";
        } else {
            Case = "N";
        }

        if (m_ckbSpecChar.isSelected()) {
            SpecChar = "Y";
            // Checking special characters forces case to "Y" as well, matching the checkbox rule
            // in moveDataToView.
            Case = "Y";
        } else {
            SpecChar = "N";
        }
        
        if ( m_ShowFormatsInformatsCheckbox) {
        		// When the checkbox is not shown, the previous value of m_CreateFormatsInformats
        		// is kept.
        		m_CreateFormatsInformats = m_ckbFormatsInformats.isSelected();
        }  
       
        return true;
    }

    /**
     * This method copies the data from the view to the store.
     * THis is a very 'normal' sort of method that doesn't do
     * too much magic.
     *  
     *  @param bSaveToModel We save to Store if TRUE, else from Store to view
     */
    public boolean doDataExchange(boolean bSaveToModel) throws MdException,
            RemoteException {
        if (bSaveToModel) {
            moveDataToStore();
        } else {
            if (!m_isSASTable) {
                // SAS tables skip populating, so Case and SpecChar may still be null;
                // moveDataToView does not read them for SAS tables.
                populateStore();
            }
            // Listening is turned off while loading the view so that setting the checkboxes does
            // not mark the panel as changed.
            setListeningForChanges(false);
           
            moveDataToView();
            setListeningForChanges(true);
        }
        return true;
    }

    /**
     * Method to populate our 'store' or where not yet set when the panel
     * first loaded.
     */
    public void populateStore() throws MdException, RemoteException {
        // Population runs only once, so later calls keep values already loaded or edited.
        if (isStorePopulated()) {
            return;
        }
        if (m_oMetadata != null) {	// editing an existing object
            Case = DBMSNamesPropertyHandler.getCasePropertyValue(m_oMetadata);
            // An empty property on the object falls back to the global value.
            if ("".equals(Case)) {
            	Case = DBMSNamesPropertyHandler.getGlobalCaseValue();
            }
            SpecChar = DBMSNamesPropertyHandler
                    .getSpecCharPropertyValue(m_oMetadata);
            if ("".equals(SpecChar)) {
                SpecChar = DBMSNamesPropertyHandler.getGlobalSpecCharValue();
            }
        } 
        else { // object is being created
        	Case = DBMSNamesPropertyHandler.getGlobalCaseValue();
            Container toplevelobject = getTopLevelAncestor();            
            SpecChar = DBMSNamesPropertyHandler.getGlobalSpecCharValue();
            // Engine-specific defaults apply only inside a wizard. SASIOIME forces special
            // characters on, POSTGRES forces case and special characters on, and SASIOPI forces
            // case on.
            if (toplevelobject instanceof WAWizardDialog) { 
                WAWizardDialog myParent = (WAWizardDialog) getTopLevelAncestor();          
                if (myParent != null && 
                		myParent.getWizardData("ENGINETYPE") != null && 
                			((String)myParent.getWizardData("ENGINETYPE")).equalsIgnoreCase("SASIOIME")) {
                		SpecChar = "Y";
                }
                else if (myParent != null && 
                		myParent.getWizardData("ENGINETYPE") != null && 
                			((String)myParent.getWizardData("ENGINETYPE")).equalsIgnoreCase("POSTGRES")) {
                		Case = "Y";
                		SpecChar = "Y";
                }                
                else if (myParent != null && 
                		myParent.getWizardData("ENGINETYPE") != null && 
                			((String)myParent.getWizardData("ENGINETYPE")).equalsIgnoreCase("SASIOPI")) {
                	Case = "Y";             
                }	
                else {
                	SpecChar = DBMSNamesPropertyHandler.getGlobalSpecCharValue();	                	
                }
            }      	
          
        }
        setStorePopulated(true);
    }

    /**
     * This method displays our data in the view. It should never touch the 'store'.
     */
    public void moveDataToView() {
        if (!m_isSASTable) {     
            // This needs a non-null SpecChar, so it relies on populateStore having run for non-SAS
            // tables.
            boolean bSpecChar = SpecChar.equals("Y");
            m_ckbSpecChar.setSelected(bSpecChar);
            if (bSpecChar) {
                m_ckbCase.setSelected(true);
                // With special characters selected, case is forced on and locked.
                m_actCase.setEnabled(false);
            }
            else {
            	setEditable(true);
                m_ckbCase.setSelected(Case.equals("Y"));
            }
        }
        else {
        	//SAS table gets no DBMS Name settings
            m_ckbSpecChar.setSelected(false);
            m_ckbCase.setSelected(false);
            setEditable(false);
        }
    }

    /**
     * This method moves the data from the view into the 'store'. This does not try to write it to storage,
     * just to our in-memory store.
     */
    public void moveDataToStore() throws MdException, RemoteException {
    //set values according to what is displayed on panel
        if (m_isSASTable){ //SAS tables always write N
            // SAS tables always save "N" for both settings, whatever the checkboxes show.
            Case = "N";
            SpecChar = "N";
        }
        else{            
        	Case = m_ckbCase.isSelected() ? "Y" : "N";    
        	SpecChar = m_ckbSpecChar.isSelected() ? "Y" : "N";          
        }
    //set up DBMSNamesProperty
        if (m_oMetadata != null){ //paranoia to null ptr otherwise property set builder will bark
			DBMSNamesPropertyHandler.createDBMSNamesPropertySet(m_oMetadata,
			        Case, SpecChar);
        }
        // The global values come from the checkbox states, not from the Case and SpecChar fields
        // set above.
        if (m_Global) { //we are going to global values too	
        	setGlobal();        	
        }

        setDataChanged(false);
    }

    /**
     * Method that will enable or disable our UI widgets.
     * @param bEditable true to enable the widgets.
     */
    public void setEditable(boolean bEditable)   
    {
        super.setEditable(bEditable);
        // Not a lot of editable stuff to worry about for us.
        m_actSpecChar.setEnabled(bEditable);
        // Enabling leaves the case action disabled while special characters are selected, so the
        // lock holds.
        if (bEditable) {
            if (!m_ckbSpecChar.isSelected()) {
            	m_actCase.setEnabled(bEditable);	
            } 
        }
        else {
        	m_actCase.setEnabled(bEditable);	
        }
    }

    /**
     * Sets values to the properties global object
     */
    public void setGlobal() {       
        if (m_ckbSpecChar.isSelected())	{
            DBMSNamesPropertyHandler.setGlobalSpecCharValue("Y");
            DBMSNamesPropertyHandler.setGlobalCaseValue("Y");    
        }
        else	{ //set to n since not there  
            DBMSNamesPropertyHandler.setGlobalSpecCharValue("N");
            if (m_ckbCase.isSelected()) {
                DBMSNamesPropertyHandler.setGlobalCaseValue("Y");
            }
            else { //set to n since not there     
                DBMSNamesPropertyHandler.setGlobalCaseValue("N");
            }
        }      
    }   

    
    /**
     * Set that the store holds a SAS Table or not. This should be called
     * before populating our store.
     */
    public void setSASTable(boolean bisSASTable) {
        m_isSASTable = bisSASTable;
    }

    /**
     * Method to help simplify getting the Case value out of the page.
     * @return Either "Y" or "N"
     */
    public String getCaseValue() {
        // The getters report "N" until a value is loaded or saved.
        return (Case == null) ? "N" : Case;
    }
    
    /**
     * Method to help simplify getting the SpecChar value out of the page.
     * @return Either "Y" or "N"
     */
    public String getSpecCharValue() {
        return (SpecChar == null) ? "N" : SpecChar;
    }

    /**
     * Method to allow the calling method to know what the FormatsInformats checkbox value is
     * @return FormatsInformats setting
     */
    public boolean getFormatsInformatsValue() {
        return m_CreateFormatsInformats;
    }
   
    /**
     * Setter for visible
     * @param bVisible true if panel is visible. 
     */
    public void setPanelVisible(boolean  bVisible) {
    	m_ckbSpecChar.setVisible(bVisible);
    	m_ckbCase.setVisible(bVisible);
    }   
    
    /**
     * clear check box selships
     * @param bClear 
     */
    public void setPanelClear(boolean  bClear) {
    	// The bClear argument is ignored; both boxes are always cleared.
    	m_ckbSpecChar.setSelected(false);
    	m_ckbCase.setSelected(false);
    }
    
    /**
     * Utility method is responsible to construct
     * any default widgets for this panel.
     */
    protected void initialize() {
        createActions();

        m_ckbCase = new JCheckBox(m_actCase);
        m_ckbSpecChar = new JCheckBox(m_actSpecChar);        
        if ( m_ShowFormatsInformatsCheckbox) {
        		m_ckbFormatsInformats = new JCheckBox(m_actFormatsInformats);
        		// The formats and informats option starts out selected.
        		m_ckbFormatsInformats.setSelected(true);
        }
          
        // Make the Case and SpecChar check boxes listen for
        // changes, so that it is possible to 'apply' this panel.

        listenForDataChangesTo(m_ckbCase);
        listenForDataChangesTo(m_ckbSpecChar); 
     }

    /**
     * Utility method to create any default actions for this panel.
     */
    protected void createActions() {
        m_actCase = createCaseAction();       
        m_actSpecChar = createSpecCharAction();
        if ( m_ShowFormatsInformatsCheckbox) {
        		m_actFormatsInformats = createFormatsInformatsAction();
        }
    }
    
    /**
     * Factory method to create the Case action.
     * 
     * @return Our Case action.
     */
    protected WsAbstractAction createCaseAction() {
        return new cCaseAction();
    }

    /**
     * Factory method to create the SpecChar action.
     * 
     * @return Our SpecChar action.
     */
    protected WsAbstractAction createSpecCharAction() {
        return new cSpecCharAction();
    }
    
    /**
     * Factory method to create the FormatsInformats action.
     * 
     * @return Our FormatsInformats action.
     */
    protected WsAbstractAction createFormatsInformatsAction() {
        return new cFormatsInformatsAction();
    }

    /**
     * Class to hold Case action.
     */
    protected class cCaseAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor to set up our name, resources, etc.
         */
        @SuppressWarnings("synthetic-access")
        public cCaseAction() {
            super(bundle, "DBMSNamesProperties.Case", false);
        }
        
      
        public void actionPerformed(ActionEvent e) {
        }       
    }
   
    /**
     * Class to hold SpecChar action.
     */    
    protected class cSpecCharAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor to set up our name, resources, etc.
         */
        @SuppressWarnings("synthetic-access")
        public cSpecCharAction() {
            super(bundle, "DBMSNamesProperties.SpecChar", false);
        }
        
        public void actionPerformed(ActionEvent e) {      
            if (m_ckbSpecChar.isSelected()) {  
                // Same lock as in moveDataToView, applied when the user toggles the box.
                m_ckbCase.setSelected(true);
                m_actCase.setEnabled(false);
            }
            else {
            	m_actCase.setEnabled(true);	
            }
        }
    }
    
    /**
     * Class to hold FormatsInformats action.
     */   
    protected class cFormatsInformatsAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor to set up our name, resources, etc.
         */
        @SuppressWarnings("synthetic-access")
        public cFormatsInformatsAction() {
            super(bundle, "DBMSNamesProperties.CreateFormatsInformats", 0);
        }
        
        public void actionPerformed(ActionEvent e) {   
        //caller of page gets this value so do nothing here   
        }
    }
   
    
    
    /**
     * This method lays out the widgets for this panel. It really doesn't have
     * to be very fancy.
     */
    protected void layoutWidgets() {
        setLayout(new BorderLayout());	
        add(m_ckbCase, BorderLayout.NORTH);
        add(m_ckbSpecChar, BorderLayout.SOUTH);    
        if ( m_ShowFormatsInformatsCheckbox) {
        	// When the formats checkbox is shown, the special-characters box moves from SOUTH to
        	// CENTER, and SOUTH is taken by the formats box.
        	add(m_ckbSpecChar, BorderLayout.CENTER);
        	add(m_ckbFormatsInformats, BorderLayout.SOUTH);
        }
    }

    /**
     * An optional method. This method should get the data from the wizard
     * and populate it in the model.
     */
    public void onNext() {
        try {
            // Loads the store and then the view without muting change listening.
            populateStore();
            moveDataToView();
        } catch (MdException e) {
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
        } catch (RemoteException re) {
			Workspace.handleRemoteException(re);
        }
    }
    
    /**
     * Setter for metadata object
     * @param metadata
     */
    public void setMetadataObject(Root metadata) {
    	m_oMetadata = metadata;
    }
    
    /**
     * Setter for the case check box
     * @param isCaseSensitive - defines whether the case checkbox is selected
     */
    public void setCase(boolean isCaseSensitive) {
        m_ckbCase.setSelected(isCaseSensitive);
    }
}
