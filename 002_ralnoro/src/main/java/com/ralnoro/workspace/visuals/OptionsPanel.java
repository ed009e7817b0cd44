/*
 * Shows the options that a metadata prototype defines as an editable name and value table, and
 * writes changed values back to the metadata object as Property objects. Calls follow a fixed
 * order: populateStore fetches the prototypes of the configured type, and if none exist yet it
 * loads a template XML request, submits it and queries again. moveDataToView then builds one row
 * per prototype property, and moveDataToStore compares each row with its original value to update,
 * create or delete stored properties. Each row is a list of seven slots indexed by the model's
 * column constants, and only the name and value slots are shown. A model listener marks the panel
 * dirty on edits but is muted while rows are loaded.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdStoreUtil;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.visuals.util.XMLUtility;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAUndoManager;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsDefaultCellEditor;
import com.ralnoro.workspace.WsEnumeratedTableColumn;
import com.ralnoro.workspace.WsMetadataTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.WsTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * OptionsPanel.java is a panel that allows user to look at options metadata.
 *
 */
public class OptionsPanel extends WAPanel
{
    private static final long serialVersionUID = 1L; // Change this number each time there is a serialization change.
    /**
     * Supplies the localized column titles, tooltip and messages, and the location prefix that
     * loadXML puts in front of the template file name.
     */
    private static WAdminResource bundle = WAdminResource.getBundle (OptionsPanel.class);
    
    /*************************************************************************
     * PUBLIC STATIC ATTRIBUTES
     *************************************************************************/  
    public static final String DEFAULT_PROTOTYPE_TYPE = "StandardOptions";
    /**
     * Template file that loadXML reads when no prototype of the configured type exists; every
     * constructor that takes no file name uses it.
     */
    public static final String DEFAULT_PROTOTYPE_FILENAME = "Options_Standard_Template.xml";
    /**
     * Type and template file pair that callers can pass together to the constructor that takes
     * both a type and a file name.
     */
    public static final String DEFAULT_GENERATEDTRANSFORM_PROTOTYPE_TYPE = "GenericTransformation";
    public static final String DEFAULT_GENERATEDTRANSFORM_PROTOTYPE_FILENAME = "Options_GenericTransformation_Template.xml";
    /**
     * Help topic used when a constructor or setHelpMapID receives no help id.
     */
    public static final String DEFAULT_HELP_ID = "options_tab";

    /*************************************************************************
     * DATA MEMBERS
     *************************************************************************/
    
    protected OptionsTableModel m_optionsModel;
    protected WsTable m_optionsTable;
    protected JScrollPane m_tableScrollPane;
    /**
     * Metadata type that getPrototypes searches for; it also appears in the message shown when no
     * template file name is set.
     */
    protected String m_prototypeType;
    protected boolean m_fModelInitialized = false;
    protected String m_prototypeFileName;
    /**
     * When non-null, loadXML submits this text instead of reading the template file.
     */
    protected String m_XML = null;
    /**
     * Passed to each OptionsPropertyHandler the model builds; when false, a newly created property
     * is attached directly to the metadata object rather than to a property set.
     */
    protected boolean m_usePropertySet = true;
    protected String m_helpId;
    /**
     * Role handed to OptionsPropertyHandler when reading stored properties and creating property
     * sets; both full constructors set it to OPTIONS, and setRole changes it for later calls.
     */
    private String m_role;
    /*************************************************************************
     * CONSTRUCTORS
     *************************************************************************/

    public OptionsPanel(CMetadata metadata)
    {
        // Uses the standard options prototype type, its template file and the default help topic.
        this(OptionsPanel.DEFAULT_PROTOTYPE_TYPE, DEFAULT_PROTOTYPE_FILENAME, metadata, DEFAULT_HELP_ID);
    }

    public OptionsPanel(CMetadata metadata, String sType)
    {
        this(sType, DEFAULT_PROTOTYPE_FILENAME, metadata, DEFAULT_HELP_ID);
    }

    public OptionsPanel(CMetadata metadata, String sType, String helpId)
    {
        this(sType, DEFAULT_PROTOTYPE_FILENAME, metadata, helpId);
    }
    
    public OptionsPanel(String sType, String sFileName, CMetadata metadata)
    {
        this(sType, sFileName, metadata, DEFAULT_HELP_ID);
    }

    /**
     * Full constructor the shorter ones delegate to; the type and file name are only read later,
     * when populateStore runs.
     */
    public OptionsPanel(String sType, String sFileName, CMetadata metadata, String helpId)
    {
        m_prototypeType = sType;
        m_prototypeFileName = sFileName;
        
        // Check to see if the users has passed us in a helpId
        m_helpId = (helpId != null) ? helpId : DEFAULT_HELP_ID;
        // m_helpId is settled before it is registered, so a null helpId falls back to the default
        // topic.
        setHelpTopic(m_helpId);

        // The model must exist before initialize, which wraps it in the table; the listener is
        // attached now but only marks changes once listening is turned on.
        m_optionsModel = new OptionsTableModel(metadata);
        m_optionsModel.addTableModelListener(new cTableModelListener());
        m_role = "OPTIONS";
        initialize();
    }
    
    public OptionsPanel(CMetadata metadata, String sType, String xml, String helpId)
    {
        m_prototypeType = sType;
        m_prototypeFileName = DEFAULT_PROTOTYPE_FILENAME;
        // The supplied XML takes the place of the template file in loadXML, while the default file
        // name is still kept.
        m_XML = xml;
        
        // Check to see if the users has passed us in a helpId
        if(helpId != null && helpId.trim().length() > 0)
        {
        	m_helpId = helpId;
        }
        setHelpTopic(m_helpId);

        m_optionsModel = new OptionsTableModel(metadata);
        m_optionsModel.addTableModelListener(new cTableModelListener());
        m_role = "OPTIONS";
        initialize();

    }
    

    /*************************************************************************
     * PROTECTED METHODS
     *************************************************************************/

    /**
     * Initialize the GUI components and layout.
     */
    protected void initialize()
    {
        // The table is locked to a fixed layout: no sorting, reordering, holding or hiding of rows
        // and columns, and one selected cell at a time.
        this.m_optionsTable = new WsTable(m_optionsModel);
        m_optionsTable.setSortingEnabled(false);
        m_optionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_optionsTable.setCellSelectionEnabled(true);
        m_optionsTable.setRowsReorderable(false);
        m_optionsTable.setRowHoldingEnabled(false);
        m_optionsTable.setRowHeaderVisible(false);
        m_optionsTable.setColumnsReorderable(false);
        m_optionsTable.setColumnHoldingEnabled(false);
        m_optionsTable.setColumnHidingEnabled(false);
        // With only the name and value columns visible, the value column absorbs any extra width.
        m_optionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        m_optionsTable.setPopupMenuEnabled(false);
        // Name cells are not editable, so they get the inactive text field background.
        m_optionsTable.setNonEditableCellBackground(UIManager.getColor("TextField.inactiveBackground")); //$NON-NLS-1$
        m_optionsTable.setUndoManager(waum);
        // The table fills the centre of the panel inside a scroll pane.
        m_tableScrollPane = new JScrollPane(m_optionsTable);        
        this.setLayout(new BorderLayout());
        this.add(m_tableScrollPane, BorderLayout.CENTER);
        
 
        
        //initialize our tooltip
        setToolTipText(bundle.getString("OptionsTable.ToolTip.txt"));

    }

    
    /*************************************************************************
     * PUBLIC METHODS
     *************************************************************************/

    /**
     * Populate the model from the underlying metadata. 
     */
    public void moveDataToView() throws MdException, RemoteException
    {
        try
        {
            // Loading rows fires table events; turning listening off keeps that load from marking
            // the panel dirty, and the finally block turns it back on even when loading throws.
            setListeningForChanges(false);
            m_optionsModel.moveDataToModel();
            // Column 1 is VALUE_COLUMN, so the first option's value cell starts selected, but only
            // when at least one row was loaded.
            if (m_optionsModel.getRowCount() > 0)
                m_optionsTable.selectCell(0, 1);
        }
        finally
        {
            setListeningForChanges(true);
        }
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        // The dirty flag is cleared only after the store write returns without an exception.
        m_optionsModel.moveDataToStore();
        setDataChanged(false);
    }

    public void populateStore() throws MdException, RemoteException
    {
        // The panel keeps its own populated flag on top of the model's, so a second call does no
        // work.
        if (isStorePopulated())
            return;
        
        m_optionsModel.populateStore();
        setStorePopulated(true);
    }

    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
    {
        // false means loading: fetch the prototypes first, then build the rows from them; true
        // writes the rows back. Failures arrive as exceptions, so the result is true whenever the
        // call returns.
        if (!bSaveToModel)
        {
            this.populateStore();
            this.moveDataToView();
        }
        else
            moveDataToStore();

        return true;
    }

    public boolean validateData()
    {

        // The data counts as valid only when the table can end any cell edit in progress.
        return m_optionsTable.stopCellEditing();
    }
    
    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        // The table gets the same flag as the panel so its cells follow the panel's edit state.
        m_optionsTable.setEditable(bEditable);
    }

    public void setPrototypeType (String sPrototypeType)
    {
        // getPrototypes reads this field on each call, so a new type takes effect at the next
        // populateStore.
        m_prototypeType = sPrototypeType;
    }

    public void setPrototypeFileName (String sFileName)
    {
        // Read by loadXML on its next call; a null name makes loadXML show an error and return
        // false.
        m_prototypeFileName = sFileName;
    }

    public void setHelpMapID(String helpId)
    {
        //Save the help id to a member variable
        if (helpId != null)
            m_helpId = helpId;
        // A null helpId keeps the current topic, which is registered again.
        setHelpTopic(m_helpId);
    }

    public void setXML(String xml)
    {
    	// Takes effect on the next loadXML; a non-null value replaces the template file.
    	m_XML = xml;
    }
    
	public String getRole() {
		return m_role;
	}

	public void setRole(String role) {
		m_role = role;
	}

	public void setUsePropertySet(boolean bUsePropertySet)
    {
        // Only OptionsPropertyHandler objects built after this call see the new value.
        m_usePropertySet = bUsePropertySet;
    }

    /**
     * Set the value of an option.
     * @param sName The name of the option to update.
     * @param sValue The new value of the option.
     */
    public void setValue(String sName, String sValue)
    {
        // An unknown name does nothing; a known one has its value cell updated through the model.
        int iRow = findRow(sName);

        if (iRow >= 0)
        {
            m_optionsModel.setValueAt(sValue, iRow, OptionsTableModel.VALUE_COLUMN);
        }
    }

    public String getValue(String sName)
    {
        int iRow = findRow(sName);

        // An unknown name gives the empty string, the same as a known option whose value is empty.
        return (iRow >= 0) ? (String)m_optionsModel.getValueAt(iRow, OptionsTableModel.VALUE_COLUMN) : "";
    }

    public int findRow(String sName)
    {
        String sOption;

        // Linear scan of the name column with a case-insensitive compare; the first match wins, so
        // "compress" finds a row named "COMPRESS". It returns -1 when no row matches.
        for (int iRow = 0; iRow < m_optionsModel.getRowCount(); iRow++)
        {
            sOption = (String)m_optionsModel.getValueAt(iRow, OptionsTableModel.NAME_COLUMN);

            if (sOption.equalsIgnoreCase(sName))
                return iRow;
        }
        return -1;
    }

    public void selectOptionValueCell(String sName)
    {
        int iRow = findRow(sName);
        // The row index from findRow is used directly to select that option's value cell.
        m_optionsTable.setCellSelectionInterval(iRow, OptionsTableModel.VALUE_COLUMN, iRow, OptionsTableModel.VALUE_COLUMN);
    }

    public void setWAUndoManager(WAUndoManager mgrUndo)
    {
        super.setWAUndoManager(mgrUndo);
        m_optionsTable.setUndoManager(mgrUndo);
    }
    
    public boolean getDataChanged()
    {
        // Reports the flag that the model listener sets and that moveDataToStore clears.
        return this.hasDataChanged();
    }


    /*************************************************************************
     * NESTED CLASSES
     *************************************************************************/

    /**
     * OptionsTableModel is a table model that fills a table with data from a list of Options objects.
     */
    protected class OptionsTableModel extends WsAbstractTableModel
    {
        private static final long serialVersionUID = 1L; // Change this number each time there is a serialization change.
        /**
         * Indexes into each row list; the model also uses them as column holder indexes.
         */
        public static final int NAME_COLUMN = 0;
        public static final int VALUE_COLUMN = 1;
        public static final int DESCRIPTION_COLUMN = 2;
        public static final int ORIGINAL_VALUE_COLUMN = 3;
        public static final int PROTOTYPE_PROPERTY_COLUMN = 4;
        public static final int METADATA_PROPERTY_COLUMN = 5;
        public static final int CHOICES_COLUMN = 6;
        
        protected static final int NAME_COLUMN_WIDTH = 75;
        protected static final int VALUE_COLUMN_WIDTH = 75;

        /**
         * getColumnCount gives 2, so only name and value appear; the column holder array gets 2 +
         * 5 = 7 slots.
         */
        protected static final int VISIBLE_COLUMNS = 2;
        protected static final int HIDDEN_COLUMNS = 5;

        /**
         * The object whose options are shown; stored properties are read from it and new ones are
         * created in its object store.
         */
        protected CMetadata m_metadata;
        protected List m_options;
        /**
         * Result of the last getPrototypes call; the first entry supplies the rows.
         */
        protected List m_prototypes;  
        public OptionsTableModel(CMetadata metadata)
        {
            m_metadata = metadata;
            // Allocate column holders   
            m_aColumns = new WsAbstractTableColumn[ getColumnCount() + getHiddenColumnCount() ];     
            // Holders are created for indexes 0 to 5; the CHOICES_COLUMN slot in the array stays
            // unset, and that data is read only from the row lists.
            m_aColumns[NAME_COLUMN]  =  new WsStringTableColumn(NAME_COLUMN, bundle.getString("OptionsTableModel.Name.txt"), NAME_COLUMN_WIDTH);
            m_aColumns[NAME_COLUMN].setEditable(false);
            // The value column uses the custom column below, which edits with a combo box or a
            // text field depending on the row's choices.
            m_aColumns[VALUE_COLUMN] =  new OptionValuesTableColumn(VALUE_COLUMN, bundle.getString("OptionsTableModel.Value.txt"), VALUE_COLUMN_WIDTH);
            m_aColumns[DESCRIPTION_COLUMN] = new WsStringTableColumn(DESCRIPTION_COLUMN);
            m_aColumns[DESCRIPTION_COLUMN].setEditable(false);
            m_aColumns[ORIGINAL_VALUE_COLUMN] = new WsStringTableColumn(ORIGINAL_VALUE_COLUMN);
            m_aColumns[ORIGINAL_VALUE_COLUMN].setEditable(false);
            // The two property slots hold metadata objects rather than text: the prototype's
            // property and the stored property, which can be null.
            m_aColumns[PROTOTYPE_PROPERTY_COLUMN] = new WsMetadataTableColumn();
            m_aColumns[METADATA_PROPERTY_COLUMN] = new WsMetadataTableColumn();
        }
        
        /* (non-Javadoc)
         * @see com.ralnoro.workspace.WsAbstractTableModel#getColumnCount()
         */
        public int getColumnCount()
        {
            return VISIBLE_COLUMNS;
        }



        /* (non-Javadoc)
         * @see com.ralnoro.workspace.WsAbstractTableModel#getHiddenColumnCount()
         */
        public int getHiddenColumnCount()
        {
            return HIDDEN_COLUMNS;
        }



        /* (non-Javadoc)
         * @see com.ralnoro.workspace.WsAbstractTableModel#getToolTipAt(int, int)
         */
        public String getToolTipAt(int iRow, int iCol)
        {
            // Every cell in a row shows that option's description as its tooltip.
            return (String)getValueAt(iRow, DESCRIPTION_COLUMN);
        }



        /* (non-Javadoc)
         * @see com.ralnoro.workspace.WsAbstractTableModel#populateStore()
         */
        public void populateStore () throws MdException, RemoteException
        {
            // The model's own flag means the query, and any template load, run at most once after
            // a success.
            if(this.isStorePopulated())
                return;

            // Existing prototypes are used when present; only when the query finds none is the
            // template loaded and submitted, and then the query runs again to pick up what it
            // created.
            m_prototypes = getPrototypes(m_metadata);
            if (m_prototypes == null || m_prototypes.size() <= 0)
            {
                if (!loadXML())
                    return;
                m_prototypes = getPrototypes(m_metadata);
            }
            // Still no prototype means this type has no options; the flag stays unset, so a later
            // call tries again.
            if (m_prototypes == null || m_prototypes.size() <= 0)
            {
                // we don't know how to handle this type of options
                MessageUtil.displayMessage(bundle.getString("OptionsPanel.NoOptions.msg.txt"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            this.setStorePopulated(true);
           
        }

        /**
         * Gets the prototype XML from m_XML or from the template file, puts the default
         * repository's ID in place of the placeholder, and submits it as a request. It returns
         * false after showing a message when the file name is missing or reading or parsing fails.
         */
        public boolean loadXML()
        {
            String strPrototypeXML;
            if (m_XML == null)
            {
                String targetFile;
                String strFileName;
                // The bundle entry gives the directory prefix, and the configured file name is
                // appended to it.
                String fileNamePrefix = bundle.getString("ImageLocation.notrans");
                if (m_prototypeFileName != null)
                {
                    strFileName = fileNamePrefix + m_prototypeFileName;
                }
                else
                {
                    MessageUtil.displayMessage(bundle.formatString("OptionsPanel.MissingPrototypeFilename.msg.txt", m_prototypeType),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                try
                {
                    targetFile = strFileName;
                    // The file is resolved to a URL with the default locale, parsed, and turned
                    // back into text so that both branches continue with a string.
                    Locale loc = Locale.getDefault();
                    URL url = XMLUtility.urlFromFile(targetFile, loc);
                    Document doc = Workspace.getMdFactory().getOMIUtil().parseXML(url);
                    strPrototypeXML = Workspace.getMdFactory().getUtil().createStringForNode(doc);
                }
                catch (MdException e)
                {
                    MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
                    return false;
                }
                catch (RemoteException re)
                {
                    Workspace.handleRemoteException(re);
                    return false;
                }
                catch (IOException e)
                {
                    MessageUtil.displayMessage(e.getLocalizedMessage());
                    return false;
                }
            }
            else
            {
                strPrototypeXML = m_XML;
            }
            try
            {
                // substitute the repository ID
                String reposStr = "_ReposID_";
                // Only the last occurrence of the placeholder is replaced: for "a_ReposID_b" the
                // result is "a" followed by the repository's FQID and then "b".
                int index = strPrototypeXML.lastIndexOf(reposStr);
                strPrototypeXML = strPrototypeXML.substring(0, index)+
                        Workspace.getWorkspace().getDefaultRepository().getFQID()+
                        strPrototypeXML.substring(index + reposStr.length());
                
                // Submits the completed XML so the prototype it describes is created in the
                // repository.
                Workspace.getMdFactory().getOMIUtil().DoRequest(strPrototypeXML, false);
            }
            catch (MdException e)
            {
                MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
                return false;
            }
            catch (RemoteException re)
            {
                Workspace.handleRemoteException(re);
            }
            return true;
        }

        public List getPrototypes(CMetadata metadata) throws MdException, RemoteException
        {
            StringBuffer sOptions = new StringBuffer();
            sOptions.append("<XMLSELECT ");
            sOptions.append("Search=\"*[@MetadataType=\'");
            sOptions.append(m_prototypeType +"']\"/>");
            sOptions.append("<TEMPLATES>");
            sOptions.append("<Prototype ");
            sOptions.append("Id=\"\" ");
            sOptions.append("Name=\"\" ");
            sOptions.append("MetadataType=\"\">");
            sOptions.append("<Properties/>");
            sOptions.append("</Prototype>");
            sOptions.append("<Property ");
            sOptions.append("Id=\"\" ");
            sOptions.append("Name=\"\" ");
            sOptions.append("Desc=\"\" ");
            sOptions.append("PropertyName=\"\" ");
            sOptions.append("IsRequired=\"\" ");
            sOptions.append("IsVisible=\"\" ");
            sOptions.append("IsUpdateable=\"\" ");
            sOptions.append("DefaultValue=\"\">");
            sOptions.append("<OwningType/>");            
            sOptions.append("</Property>");
            sOptions.append("<PropertyType ");
            sOptions.append("Id=\"\" ");
            sOptions.append("SQLType=\"\">");
            sOptions.append("<StoredConfiguration/>");            
            sOptions.append("</PropertyType>");
            sOptions.append("<TextStore ");
            sOptions.append("Id=\"\" ");     
            sOptions.append("TextType=\"\" ");             
            sOptions.append("StoredText=\"\"/>");
            sOptions.append("<DeployedComponent ");
            sOptions.append("Id=\"\"/>");
            sOptions.append("</TEMPLATES>");

            // The object store is made to go to the server for this query, and its earlier setting
            // is put back afterwards. The setting is read from m_metadata's store and set on the
            // argument's store; these match because populateStore passes m_metadata.
            boolean bGoToServer = m_metadata.getObjectStore().isGoToServerForMetadata();
            metadata.getObjectStore().setGoToServerForMetadata(true);
            List prototypes = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(metadata.getObjectStore(), Workspace
                    .getWorkspace().getDefaultRepository().getFQID(), "Prototype", 8588, sOptions.toString());
            metadata.getObjectStore().setGoToServerForMetadata(bGoToServer);
            return prototypes;
        }
        
        /* (non-Javadoc)
         * @see com.ralnoro.workspace.WsAbstractTableModel#moveDataToModel()
         */
        public void moveDataToModel() throws MdException, RemoteException
        {
            Property mdProp;   
            List   validValues;
            String sName;
            String sDescription;
            String sValue;
            ArrayList lOption = null;     
            Property prototypeProperty;
            if (m_prototypes != null && !m_prototypes.isEmpty())
            {

                // Only the first prototype supplies rows; any earlier rows are cleared first.
                clear();
                Prototype prototype = (Prototype)m_prototypes.get(0);               
                AssociationList properties = prototype.getProperties();
                for (int i = 0; i < properties.size(); ++i)
                {
                    // Non-Property entries in the prototype's association list are skipped.
                    if (properties.get(i) instanceof Property)
                    {
                        
                        mdProp = (Property)properties.get(i);
                        validValues = getValidValues(mdProp);
                        sName = mdProp.getName();

                        sDescription = (mdProp.getDesc() != null) ? mdProp.getDesc() : "";
                        // The value shown prefers the stored property's default, then the
                        // prototype property's default, then "". ORIGINAL_VALUE_COLUMN gets the
                        // same value so moveDataToStore can detect edits.
                        prototypeProperty = getProperty(mdProp);
                        sValue = "";
                        if(prototypeProperty != null)
                        	sValue = (prototypeProperty.getDefaultValue() != null) ? prototypeProperty.getDefaultValue() : "";
                        else	
                        if(mdProp.getDefaultValue() != null)
                        	sValue = mdProp.getDefaultValue();
                        	
                        // Items are added in index order 0 to 6, so each add lands exactly on its
                        // column constant.
                        lOption = new ArrayList();
                        lOption.add(NAME_COLUMN, sName);
                        lOption.add(VALUE_COLUMN, sValue);
                        lOption.add(DESCRIPTION_COLUMN, sDescription);
                        lOption.add(ORIGINAL_VALUE_COLUMN, sValue);
                        lOption.add(PROTOTYPE_PROPERTY_COLUMN, mdProp);
                        lOption.add(METADATA_PROPERTY_COLUMN, prototypeProperty);
                        lOption.add(CHOICES_COLUMN, validValues);

                        // add this Option object to the elements list
                        m_lData.add(lOption);
                    }
                }
                // Prototypes after the first are deleted; they contribute no rows.
                for(int i = 1; i < m_prototypes.size(); ++i)
                {
                    prototype = (Prototype)m_prototypes.get(i);
                    if (prototype != null)
                        prototype.delete();
                }
                
                // Macro options are added only for a TransformationStep with exactly one
                // transformation, the same test moveDataToStore uses to always write changed
                // values.
                if (m_metadata instanceof TransformationStep && ((TransformationStep)m_metadata).getTransformations(false).size() == 1)
                {
                    List macroOptions = getMacroOptions((TransformationStep)m_metadata);
                    for(int i = 0; macroOptions != null && i < macroOptions.size(); ++i)
                    {
                        // A macro option row holds the same Property in both property slots and an
                        // empty choices list, so it is edited in a text field and saved in place.
                        mdProp = (Property)macroOptions.get(i);
                        sValue = (mdProp.getDefaultValue() != null) ? mdProp.getDefaultValue() : "";
                        lOption = new ArrayList();
                        lOption.add(NAME_COLUMN, mdProp.getName());
                        lOption.add(VALUE_COLUMN, sValue);
                        lOption.add(DESCRIPTION_COLUMN, mdProp.getDesc());
                        lOption.add(ORIGINAL_VALUE_COLUMN, sValue);
                        lOption.add(PROTOTYPE_PROPERTY_COLUMN, mdProp);
                        lOption.add(METADATA_PROPERTY_COLUMN, mdProp);
                        lOption.add(CHOICES_COLUMN, new ArrayList());
                        // add this Option object to the elements list
                        m_lData.add(lOption);
                    }
                }

                // One insert event covers every row; nothing is fired when no rows were built.
                int rowCount = m_lData.size();
                if (rowCount > 0)
                    fireTableRowsInserted(0, rowCount - 1);

            }
            else
                MessageUtil.displayMessage(bundle.getString("OptionsPanel.NoOptions.msg.txt"), JOptionPane.ERROR_MESSAGE);
        }

        /**
         * Returns the enumerated choices declared in the stored configuration of the option's type.
         */
        public List getValidValues(Property mdProp) throws MdException, RemoteException
        {
            // Example: stored text <Config><Enumeration><Value name="YES"/><Value
            // name="NO"/></Enumeration></Config> yields [YES, NO]. It returns null when the type
            // has no stored configuration or the parsed document is empty, and an empty list when
            // no Enumeration element is found; hasValues treats both as no choices.
            ArrayList values = new ArrayList();
            
            PropertyType owningType = mdProp.getOwningType();
            TextStore storedConfiguration = (TextStore)owningType.getStoredConfiguration();
            if (storedConfiguration == null)
                 return null;
            
            String storedText = storedConfiguration.getStoredText();

            // Begin parsing the document
            Document document = Workspace.getMdFactory().getOMIUtil().parseXML(storedText);           

            // Start with the top level node
            if (!document.hasChildNodes()) 
                return null;
            
            // Only the direct children of the document's first node are searched for Enumeration
            // elements, matched without regard to case.
            Node node = document.getFirstChild();  
            NodeList level2Nodes = node.getChildNodes();
            if (level2Nodes == null)
                return null;
            for (int i2=0; i2<level2Nodes.getLength(); ++i2)
            {
                Node level2Node = level2Nodes.item(i2);    

                if (level2Node.getNodeName().equalsIgnoreCase("Enumeration"))
                {
                    NodeList level3Nodes = level2Node.getChildNodes();
                    if (level3Nodes == null)
                        continue;
                    for (int i3 = 0; i3 < level3Nodes.getLength(); ++i3)
                    {
                        Node level3Node = level3Nodes.item(i3);
                        // Each child that has attributes contributes its name attribute; children
                        // without one are skipped.
                        if (level3Node.hasAttributes())
                        {
                            NamedNodeMap attributes = level3Node.getAttributes();
                            Node attrNode = attributes.getNamedItem("name");
                            if (attrNode != null)
                                values.add(attrNode.getNodeValue());
                        }
                    }                
                }
            }

            return values;
        }
        
        Property getProperty(Property mdProp)
                throws MdException, RemoteException
        {
            OptionsPropertyHandler opHandler;
            
            // A new handler is built on each call, so the stored property list is read again for
            // every row.
            opHandler = new OptionsPropertyHandler((Root)m_metadata, m_usePropertySet, m_role);            
            AssociationList properties = opHandler.getPropertyList();
            if (properties == null)
                return null;
            Property property = null;
            // The match is on PropertyName without regard to case; it returns the first match, or
            // null when the list is missing or nothing matches.
            for (int i = 0; i < properties.size(); ++i)
            {
                property = (Property) properties.get(i);
                if (mdProp.getPropertyName().equalsIgnoreCase(property.getPropertyName()))
                {
                    return property;
                }
            }
            return null;
        }
        
        
        public List getMacroOptions(TransformationStep step) throws MdException, RemoteException
        {
            // Only the step's first transformation is read, and it must be a ClassifierMap.
            ClassifierMap map = (ClassifierMap) step.getTransformations(false).get(0);
            AssociationList sets = map.getPropertySets();

            PropertySet set = null;
            // Picks the first property set whose role is exactly MACROOPTIONS; set is reset to
            // null on each miss, so null after the loop means none was found.
            for (int i = 0; i < sets.size(); ++i)
            {
                set = (PropertySet)sets.get(i);
                if (set.getSetRole().equals("MACROOPTIONS"))
                    break;
                set = null;
            }
            if (set == null)
                return null;

            List properties = set.getProperties();
            Property property;
            List macroOptions = new ArrayList();
            String role;
            for (int i = 0; i < properties.size(); ++i)
            {
                property = (Property)properties.get(i);
                role = property.getPropertyRole();
                // Only properties whose role is exactly OPTION are kept, so roles such as INPUT
                // are left out.
                if (role.equals("OPTION") && role.indexOf("INPUTS") == -1 && role.indexOf("OUTPUTS") == -1)
                    macroOptions.add(property);
            }
            // Returns null instead of an empty list; moveDataToModel's loop checks for null.
            return macroOptions.size() > 0 ? macroOptions : null;
        }

        /* (non-Javadoc)
         * @see com.ralnoro.workspace.WsAbstractTableModel#moveDataToStore()
         */
        public void moveDataToStore() throws MdException, RemoteException
        {
            String sValue;
            String sOriginalValue;
            Property originalProperty;
            Property property;
            
            // Only rows whose value differs from ORIGINAL_VALUE_COLUMN are written.
            for (int iRow = 0; iRow < getRowCount(); ++iRow)
            {
                sValue = (String)getValueAt(iRow, VALUE_COLUMN);
                sOriginalValue = (String)getValueAt(iRow, ORIGINAL_VALUE_COLUMN);
                if (!sValue.equals(sOriginalValue))
                {
                    originalProperty = (Property)getValueAt(iRow, PROTOTYPE_PROPERTY_COLUMN);
                    property = (Property)getValueAt(iRow, METADATA_PROPERTY_COLUMN);
                    // For a single-transformation step every changed value is written. Otherwise a
                    // value is written only when it differs from the prototype default, so a value
                    // equal to the default never creates a stored property.
                    if ((m_metadata instanceof TransformationStep && ((TransformationStep)m_metadata).getTransformations(false).size() == 1) ||
                                                                       !sValue.equals(originalProperty.getDefaultValue()))
                    {
                        // An existing stored property is updated in place.
                        if (property != null)
                        {
                            property.setDefaultValue(sValue);
                        }
                        else
                        {   
                            // With no stored property yet, a new Property is created in the
                            // metadata's object store, named after the prototype property and
                            // carrying its PropertyName.
                            property = (Property)Workspace.getMdFactory().createComplexMetadataObject(m_metadata.getObjectStore(), 
                                          null, originalProperty.getName(), "Property", m_metadata.getRepositoryID(), null);
                            property.setDefaultValue(sValue);     
                            property.setPropertyName(originalProperty.getPropertyName());
							
                            // The new property is attached either to a property set the handler
                            // creates or directly to the metadata object, depending on
                            // m_usePropertySet.
                            if (m_usePropertySet)
                            {
                                OptionsPropertyHandler opHandler = new OptionsPropertyHandler((Root)m_metadata, m_usePropertySet, m_role) ;
                                property.setAssociatedObject(opHandler.createPropertySet());
                            }
                            else
                                property.setAssociatedObject((Root)m_metadata);
                            String propRole = originalProperty.getPropertyRole();
                            if (propRole != null && propRole.length() > 0)
                            {
                                // an INPUT role is not copied to the new property
                                if (!propRole.equalsIgnoreCase("INPUT"))
                                    property.setPropertyRole(propRole);
                            }
                            // The property gets its own PropertyType, whose attributes are copied
                            // from the prototype property's type.
                            PropertyType propertyType = (PropertyType)Workspace.getMdFactory().createComplexMetadataObject(m_metadata.getObjectStore(), 
                                            null, originalProperty.getOwningType().getName(), 
                                            "PropertyType", m_metadata.getRepositoryID(), null);
                            MdStoreUtil.copyObjectAttributes(originalProperty.getOwningType(), propertyType);
                            
                            property.setOwningType(propertyType);
                            property.setUseValueOnly(originalProperty.getUseValueOnly());
                            // The delimiter follows UseValueOnly: 0 gives "=", any other value
                            // gives "".
                            property.setDelimiter(originalProperty.getUseValueOnly() == 0 ? "=" : "" );
                            
                            // The new property and its value are stored in the row, so a later
                            // save without further edits skips this row instead of creating a
                            // second property.
                            setValueAt(property, iRow, METADATA_PROPERTY_COLUMN);
                            setValueAt(property.getDefaultValue(), iRow, ORIGINAL_VALUE_COLUMN);
                       }
                    }
                    // a value reset to the prototype default drops the stored property
                    else if (sValue.equals(originalProperty.getDefaultValue()) && property != null)
                    {
                        // Deleting the stored property and clearing its slot means a later change
                        // to a non-default value creates a new one.
                        property.delete();
                        setValueAt(null, iRow, METADATA_PROPERTY_COLUMN);
                    }
                }
            }
        }
    }
    
    
    /**
     * Value column whose editor switches between a combo box and a text field for each row.
     */
    protected class OptionValuesTableColumn extends WsEnumeratedTableColumn
    {
        public OptionValuesTableColumn(int iColumn, String sTitle, int iWidth)
        {
            super(iColumn, sTitle, iWidth);
        }

        /* (non-Javadoc)
         * @see com.ralnoro.workspace.WsEnumeratedTableColumn#createCellEditor()
         */
        public TableCellEditor createCellEditor()
        {
            // Each editor is an OptionValuesCellEditor; setPossibleValues relies on that when it
            // casts m_edtCell.
            return new OptionValuesCellEditor();
        }
        
        /* (non-Javadoc)
         * @see com.ralnoro.workspace.WsEnumeratedTableColumn#setPossibleValues(java.lang.String[])
         */
        public void setPossibleValues(String [] possibleValues)
        {
            // The default is filled only while unset, with the first choice; an empty array throws
            // here, and populate never passes one.
            m_saValues = possibleValues;
            if (m_sDefault == null)
                m_sDefault = possibleValues[0];
            
            // An existing editor's combo box is refilled so it offers only the new choices.
            if (m_edtCell != null)
            {
                OptionValuesCellEditor editor = (OptionValuesCellEditor)m_edtCell;
                JComboBox comboBox = (JComboBox)editor.getComponent();
                comboBox.removeAllItems();
                
                for (int i = 0; i < possibleValues.length; ++i)
                    comboBox.addItem(possibleValues[i]);
            }
        }
        public void populate(JTable table, int iRow, int iColumn)
        {
            TableModel model = table.getModel();
    
            // Reads the row's choices from the hidden CHOICES_COLUMN slot; a row without choices
            // leaves the column untouched.
            ArrayList values = (ArrayList)model.getValueAt(iRow, OptionsTableModel.CHOICES_COLUMN);
            if (values == null || values.size() <= 0)
                return;
            
            String [] possibleValues = (String [])values.toArray(new String[0]);
            setPossibleValues(possibleValues);
            // The default is reset to the row's first choice on every call, so it follows the row
            // being edited.
            setDefaultValue(possibleValues[0]);
        }

        public boolean hasValues(JTable table, int iRow, int iColumn)
        {
            TableModel model = table.getModel();
    
            ArrayList values = (ArrayList)model.getValueAt(iRow, OptionsTableModel.CHOICES_COLUMN);
            
            // True only for a non-null, non-empty choices list; rows whose type has no enumeration
            // get false.
            return values != null && values.size() > 0;
        }
               

        /*************************************************************************
         * NESTED CLASSES
         *************************************************************************/

        /**
         * OptionValuesCellEditor edits option values with a combo box when choices exist, otherwise with a text field.
         */
        protected class OptionValuesCellEditor extends WsDefaultCellEditor
        {
            private static final long serialVersionUID = 1L; // Change this number each time there is a serialization change.
            protected WAComboBox m_comboBox;
            protected WATextField m_textField;
            protected cEditorDelegate m_textFieldDelegate;
            protected cEditorDelegate m_comboBoxDelegate;
            
            /**
             * Both editors are built up front with their delegates; the text field is the starting
             * editor until a row with choices is edited.
             */
            public OptionValuesCellEditor()
            {
                m_comboBox = new WAComboBox();
                m_comboBoxDelegate = new cComboBoxDelegate(m_comboBox);
                initialize(m_comboBox, m_comboBoxDelegate);
                m_textField = new WATextField();
                m_textFieldDelegate = new cTextFieldDelegate(m_textField);
                initialize(m_textField, m_textFieldDelegate);
                m_cmpEditor = m_textField;
                m_delegate = m_textFieldDelegate;
            }
            
            public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
            {
                // The editor is chosen anew for each edit, because the choices differ from row to
                // row.
                if (OptionValuesTableColumn.this.hasValues(table, row, column))
                {
                    m_cmpEditor = m_comboBox;
                    m_delegate = m_comboBoxDelegate;
                }
                else
                {
                    m_cmpEditor = m_textField;
                    m_delegate = m_textFieldDelegate;
                }
                super.notify(table, row, column);
                 
                // populate runs before setValue, so the combo box already holds this row's choices
                // when the current value is applied.
                OptionValuesTableColumn.this.populate(table, row, column);
                m_delegate.setValue(value);
                
                    return m_cmpEditor;
            }           

        }
    }
    
    protected class cTableModelListener implements TableModelListener
    {
        public void tableChanged(TableModelEvent e)
        {
            // Events while listening is off, as during moveDataToView, do not mark the panel
            // changed.
            if (isListeningForChanges())
                OptionsPanel.this.setDataChanged(true);
        }
    }
    
}
