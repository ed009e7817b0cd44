package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.ResponsibleParty;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractPopulateOnDemandTableColumn;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsEnumeratedTableColumn;
import com.ralnoro.workspace.WsMetadataTableColumn;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Table model to hold the data in grid having Name, Role columns
 * visible to user. It will have Responsible Party column which will 
 * hold the reference of ResponsibleParty MetadataObject.
 */
public class ResponsiblePartyTableModel extends WsAbstractTableModel
{
	
	// Serial Version UID
	private static final long serialVersionUID = 1L;
	
	private static WAdminResource bundle = WAdminResource.getBundle(ResponsiblePartyTableModel.class);

	/**
	 * Used by the table model to determine if columns are editable.
	 */
	 protected static boolean[] m_baIsEditableColumns = { true, true, false };
	
	/**
	 * Used by the table model to determine if columns have multiple choices.
	 */
	protected static boolean[] m_baIsChoiceColumns =  { true, true, false }; 
   
    /**
     * Column indices.
     */
     public static final int NAME_COLUMN = 0;          
     public static final int ROLE_COLUMN = 1;
     /**
      * Index 2 is past TOTAL_COLS, so this column is hidden; each row list still carries the
      * ResponsibleParty object at this position.
      */
     public static final int RESPONSIBLEPARTY_COLUMN = 2;

    /**
     * Total number of columns in this table model.
     */
    protected static final int TOTAL_COLS = 2;
    
    /**
	 * Total number of hidden columns in this table model.
	 */
	protected static final int TOTAL_HIDDEN_COLS = 1;

	/**
	 * The root model used throughout the app.
	 */
	protected Root m_oMetadata;
	
	/**
	 * List of Persons in the default repository.
	 */
	protected List m_lPersons; 
	
	
    /**
     * Array of Person names in the default repository.
     */
	protected String[] m_saPersons;
	
	/**
	 * Owner metadata role.
	 */
	public static final String OWNER_MODEL_ROLE = "OWNER";
	
	/**
	 * Administrator metadata role.
	 */
	private static final String ADMINISTRATOR_MODEL_ROLE = "ADMINISTRATOR";
	
	/**
	 * Owner view role.
	 */
	private static final String OWNER_VIEW_ROLE = bundle.getString("ResponsiblePartyTableModel.Owner.txt");
	
	/**
	 * Administrator view role.
	 */
	private static final String ADMINISTRATOR_VIEW_ROLE = bundle.getString("ResponsiblePartyTableModel.Admin.txt");
	
	/**
	 * This list is used to keep track of any rows which are deleted
	 */
	private List m_lDeletedRPs;

	/**
	 * Returns the role of the given responsible party.
	 */
	public static String getViewRole(ResponsibleParty mdoParty)
	{
	    String role = null;
		try {
	     	role = mdoParty.getRole();
		} catch(RemoteException  ex) {
            Workspace.handleRemoteException(ex);
		 }
		return role;
	}
	
	/**
	 * Returns the view role corresponding to the model role.
	 */
	public static String getViewRole(String sModelRole)
	{
		// The match is case-insensitive; any other role, including null, is returned unchanged.
		if (OWNER_MODEL_ROLE.equalsIgnoreCase(sModelRole))
			return OWNER_VIEW_ROLE;
		else if (ADMINISTRATOR_MODEL_ROLE.equalsIgnoreCase(sModelRole))
			return ADMINISTRATOR_VIEW_ROLE;
			
		return sModelRole;
	}
	
	/**
	 * Returns the model role corresponding to the view role.
	 */
	public static String getModelRole(String sViewRole)
	{
		// Exact match against the localized strings; unmatched text is passed through as the model
		// role.
		if (OWNER_VIEW_ROLE.equals(sViewRole))
			return OWNER_MODEL_ROLE;
		else if (ADMINISTRATOR_VIEW_ROLE.equals(sViewRole))
			return ADMINISTRATOR_MODEL_ROLE;
			
		return sViewRole;	
	}
	
    
    /**
     * Creates a ResponsiblepartyTableModel.
     */
    public ResponsiblePartyTableModel()
    {
        createColumnDefinitions();
    }

    /**
     * Creates the column definitions.
     */
    protected void createColumnDefinitions()
    {
    	String[] saRoles = 
        {
            OWNER_VIEW_ROLE,
            ADMINISTRATOR_VIEW_ROLE
        };
        
    	// The array is sized for the two visible columns plus the one hidden column, so it holds
    	// three slots and RESPONSIBLEPARTY_COLUMN (2) sits in the hidden one.
    	m_aColumns = new WsAbstractTableColumn[ getColumnCount() + getHiddenColumnCount() ];
        m_aColumns[NAME_COLUMN ] = new cNameTableColumn( NAME_COLUMN, bundle.getString("ResponsiblePartyTableModel.Name.txt"), 150);
        m_aColumns[ROLE_COLUMN ] = new WsEnumeratedTableColumn( ROLE_COLUMN, bundle.getString("ResponsiblePartyTableModel.Role.txt"), 150, saRoles, saRoles[0] );
        m_aColumns[RESPONSIBLEPARTY_COLUMN] = new WsMetadataTableColumn();

        ((WsEnumeratedTableColumn)m_aColumns[NAME_COLUMN ]).setSorted( true );

        m_lDeletedRPs = new ArrayList();
    }

    /**
	 * Sets the root model.
	 * 
	 * @param oMetadata the root model
	 */
	public void setMetadata(Root oMetadata)
	{
		m_oMetadata = oMetadata;
	}

	/**
	 * Return total number of columns.
	 * 
	 * @return number of columns
	 */
	@Override
	public int getColumnCount()
	{
		return TOTAL_COLS;
	}
	
	/**
	 * Return total number of hidden columns.
	 * 
	 * @return number of Hidden columns
	 */
	@Override
	public int getHiddenColumnCount()
	{
		return TOTAL_HIDDEN_COLS;
	}
	
	/**
	 * This method will delete a row from table and add the 
	 * Responsible party reference in a list.
	 * 
	 * @param iRow index of row which needs to be deleted.
	 */
	@Override
	public void deleteRow(int iRow)
	{
		// Get the List of values of deleted rows.
		List lDeletedRowValues = (List)m_lData.get(iRow);
		
		// Get the ResponsibleParty Reference of deleted row.
		ResponsibleParty deletedRP = (ResponsibleParty)lDeletedRowValues.get(RESPONSIBLEPARTY_COLUMN);
			
		// Add the ResponsibleParty Reference to deleted Responsible Party list.
		m_lDeletedRPs.add(deletedRP);
		
		// Delete the row by calling super class delete row method.	
		super.deleteRow(iRow);	
	}
	
	/**
	 * Populates the store with data.
	 */
	@Override
	public void populateStore()
	    throws MdException, RemoteException
	{
		// Population runs once per model; later calls return without fetching metadata again.
		if (isStorePopulated())
			return;

		String sTemplate = "<Templates><ResponsibleParty><Persons/></ResponsibleParty></Templates>";
		List lAssociations = new ArrayList();
		lAssociations.add( "ResponsibleParties" );
			
		// Fetches the ResponsibleParties association of the root, with the template pulling each
		// party's Persons, so moveDataToModel can read them without more requests.
		Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths( m_oMetadata, null, lAssociations, sTemplate, 12 );
		
		setStorePopulated(true);
	}
	
	/**
	 * Moves data from the metadata object model to the model.
	 */
	@Override
	public void moveDataToModel()
	    throws MdException, RemoteException
	{
		// The model is cleared first so repeated calls rebuild the rows instead of appending
		// duplicates.
		clear();
		       
        AssociationList alParties = m_oMetadata.getResponsibleParties();
        int nParties = alParties.size();
        for (int iParty = 0; iParty < nParties; iParty++)
        {
			ResponsibleParty oParty = (ResponsibleParty)alParties.get(iParty);
			AssociationList alPersons = oParty.getPersons();
			String sRole = oParty.getRole();
			// An empty role falls back to the party name, so the role filter and the view-role
			// lookup below also apply to parties whose role is stored only as the name.
			if (sRole.length() == 0)
				sRole = oParty.getName();
				
			// Parties with no persons are skipped, as are "Modified By" and "Created By" roles, so
			// those never appear as rows.
			if ((alPersons.size() > 0) && (!"Modified By".equalsIgnoreCase(sRole)) && (!"Created By".equalsIgnoreCase(sRole)))
			{	
				List lColumnValues = new ArrayList();
				
				// Only the first associated person is shown; any further persons on the party are
				// not represented in the row.
				lColumnValues.add( ((Person)alPersons.get(0)).getName()); 
				lColumnValues.add( getViewRole( sRole ) );
				// The element order here must match the column indices: name at 0, role at 1,
				// party at 2, which deleteRow reads back.
				lColumnValues.add(oParty);
				
				m_lData.add( lColumnValues );
			}	
        }
        
		fireTableModelPopulated();
	}
	
	/**
	 * Moves data from the model to the metadata object model..
	 */
	@Override
	public void moveDataToStore()
	     throws MdException, RemoteException
	{
		MdObjectStore store = m_oMetadata.getObjectStore();
		MdFactory factory = store.getFactory();
		ResponsibleParty[] respPartiesArray;

		AssociationList alResponsibleParties = m_oMetadata.getResponsibleParties( false );
		
		int nParties = alResponsibleParties.size();
		// A snapshot array is taken because parties are removed from the live association list in
		// the next loop, which would shift indices if iterated directly.
		respPartiesArray = alResponsibleParties.toArray(
            new ResponsibleParty[nParties]);
		
		for ( int iParty = 0;  iParty < nParties; iParty++ )
		{
			ResponsibleParty oParty = respPartiesArray[iParty];
			String sRole = oParty.getRole();
			// Every party except "Created By" is dropped; the rows below then re-add one party per
			// row, so the table fully replaces them.
			if (!"Created By".equalsIgnoreCase(sRole))
				alResponsibleParties.remove( oParty );		
		}		
		
		for (int iResponsibleParty = 0; iResponsibleParty < getRowCount(); iResponsibleParty++)
		{
			String sName	= (String)getValueAt( iResponsibleParty, NAME_COLUMN );
			String sRole	= (String)getValueAt( iResponsibleParty, ROLE_COLUMN );
			
			ResponsibleParty mdoResponsibleParty = factory.
					getOMIUtil().
					getResponsibleParty( store, sName, getModelRole( sRole ) );
					
			alResponsibleParties.add( mdoResponsibleParty );			
		}
	
	}
	
	/**
	 * Returns the names of the Persons in the default repository.
	 * 
	 * @return array of Person names
	 */
	public String[] getPersons()
	{
		// The person list is fetched once and cached; a metadata error caches an empty array so
		// later calls do not retry.
		if (m_saPersons == null)
		{
			try
			{
				String sRepositoryId = Workspace.getWorkspace().getDefaultRepository().getFQID();
				m_lPersons = Workspace.getMdFactory().getOMIUtil().getMetadataObjects( sRepositoryId, "Person",
				    8448 );
				int nPersons = m_lPersons.size();
				m_saPersons = new String[nPersons];
				for (int iPerson = 0; iPerson < nPersons; ++iPerson)
					m_saPersons[iPerson] = ((CMetadata)m_lPersons.get(iPerson)).getName();
			}
			catch (MdException e)
			{
				MessageUtil.displayMetadataExceptionMessage( e, "Reading" );	 // $NON-NLS-1$
				m_saPersons = new String[0];
			}
			 catch (RemoteException re)
             {
             	Workspace.handleRemoteException(re);  
             }
		}

		return m_saPersons;		
	}

	/**
	 * Get the person structure that goes with a particular name.
	 * 
	 * @param sName The name of the person.
	 * @return The person structure with the given name, or null if not found.
	 */
	protected CMetadata getPerson(String sName)
	{
		// Depends on getPersons having filled m_saPersons and m_lPersons in the same order, so the
		// name index is also the list index.
		int nPersons = m_saPersons.length;
		for (int iPerson = 0; iPerson < nPersons; ++iPerson)
		{
			if (m_saPersons[iPerson].equals(sName))
				return (CMetadata)m_lPersons.get(iPerson);
		}
		
		return null;
	}		
	
	 /**
     * Table column for person names.
     */
    protected class cNameTableColumn extends WsAbstractPopulateOnDemandTableColumn
    {    	
		/**
         * A flag to indicate whether the possible values have been populated.
         */                
        private boolean m_bPopulated;
        
        /**
         * Constructs a cNameTableColumn.
         * 
         * @param iModelIndex   the model index of the column
         * @param sName         the localized name of the column
         * @param cxWidth       the initial width of the column
         */
        public cNameTableColumn( int iModelIndex, String sName, int cxWidth )
        {
            super( iModelIndex, sName, cxWidth );					            
        }
        
        /**
         * Creates a default value for this column.
         * 
         * @return the default value
         */
        @Override
        public Object createDefaultValue()
        {                       
        	// Populates the choices before returning the default, so the default is chosen after
        	// the person names are loaded.
        	populate( null, 0, 0 );	
            return m_sDefault;            
        }
    
        /**
         * Populates this column with the list of person names.
         * 
         * @param table     the table containing this column.
         * @param iRow      the row being used to populate.
         * @param iColumn   the column being used populate.   
         */
         @Override
         protected void populate(JTable table, int iRow, int iColumn)
         {
         	// Possible values are loaded only on first use, so the person lookup runs when the
         	// column is first needed rather than at construction.
         	if (!m_bPopulated)
         	{
         		String[] saPersons = getPersons();
         		setPossibleValues(saPersons);
            	m_bPopulated = true;	
         	}
        }
    }
}
