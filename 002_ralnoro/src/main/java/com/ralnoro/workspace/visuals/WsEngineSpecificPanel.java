/*
 * Builds a panel with a table of library engine options that are read from metadata, where each
 * option's value can be edited and a row gets a combo box when its stored configuration lists more
 * than one choice. _initialize creates the model and calls setupModel, which fills the row data
 * and the per-row choice lists side by side; it then installs the per-row editors on the Value
 * column. doDataExchange writes edited values back to each row's Property object. getDialogOptions
 * collects name, property name and default value for each property whose default value state is 1.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATable;
import com.ralnoro.workspace.WATableModel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* This class creates an Engine Specific Options Panel. It allows the user to set attributes that are
* specific to the library engine being used.
*/
public class WsEngineSpecificPanel extends WAPanel
{

	private static final long serialVersionUID = 1L;
	/**
	 * LibraryOptionsTable model
	 */
	protected cLibraryOptionsTableModel m_libraryModel;
	/**
	 * Library Options table object
	 */
	protected WATable m_optionsTable;

	/**
	 * Options panel
	 */
	protected JPanel m_optionsPanel;
	/**
	 * Border text for the panel
	 */
	protected TitledBorder titledBorder2;
	/**
	 * Label for the description of the panel
	 */
	protected JLabel standoptlabel;

	static private WAdminResource bundle = WAdminResource.getBundle( WsEngineSpecificPanel.class );

	/**
	 * Initializes the object
	 */
	protected void _initialize()
	{
		standoptlabel = new JLabel(bundle.getString("Label.standoption.txt"));
		// Uses the first character of the bundle string as the mnemonic, so that string must not
		// be empty or charAt(0) throws.
		standoptlabel.setDisplayedMnemonic( bundle.getString( "Label.standoptions.mnem" ).charAt(0) );

		m_optionsPanel = new JPanel( new BorderLayout() );
		m_optionsPanel.setPreferredSize(new Dimension(200, 100));
		m_libraryModel = new cLibraryOptionsTableModel();
		// setupModel must run before the table is built and before the editor loop below, because
		// getRowCount and getCellChoices read the rows it fills.
		m_libraryModel.setupModel();
		m_optionsTable = new WATable( m_libraryModel , false );
		// set column to use for tooltip
		m_optionsTable.setToolTipColumn(2);

		// Set up editor
		TableCellEditorManager locem = new TableCellEditorManager( m_optionsTable );

		ArrayList cellChoices = null;
		Vector comboItems = null;
		// For each row, the choice list is copied into a Vector for the JComboBox constructor;
		// only rows with two or more choices get a combo editor here, so a row with choices [A] or
		// [] gets none.
		for( int i = 0; i < m_optionsTable.getRowCount(); i++ )
		{
			cellChoices = m_libraryModel.getCellChoices( i );
			comboItems = new Vector();
			for( int j = 0; j < cellChoices.size(); j++ )
			{
				comboItems.add( cellChoices.get( j ) );
			}
			if( comboItems.size() > 1 )
			{
				locem.setEditorAt( i, new DefaultCellEditor( new JComboBox( comboItems )  ) );
			}
		}
		// The manager is set on column 1, the Value column, which is the only column marked
		// editable in m_columnIsEditable.
		m_optionsTable.getColumn( m_optionsTable.getColumnName(1) )
		.setCellEditor( locem );

		m_optionsPanel.add( new JScrollPane( m_optionsTable ), BorderLayout.CENTER );

		// Set tooltips
		m_optionsPanel.setToolTipText( bundle.getString( "standoptionsToolTip.txt") );

	}

	/**
	 * Returns an arraylist of library options specified.
	 */
	public ArrayList getDialogOptions()
	{
		// Each entry added is itself a three-element list: option name, property name and default
		// value.
		ArrayList options = new ArrayList();
		ArrayList option;
	    for( int i = 0; i < m_libraryModel.getRowCount(); i++ )
	    {
	    	// Rows whose description (column 2) is null are skipped.
	    	if( !(m_libraryModel.getValueAt( i, 2 ) == null ) )
	        {
	    		try
	    		{
		    		// Column 3 holds the Property object itself, stored by setupModel beyond the
		    		// visible columns.
		    		Property propertyObject = (Property) m_libraryModel.getValueAt( i, 3 );
        			// 1 means a value has been assigned to the default value
        			if (propertyObject.getDefaultValueState() == 1)
        			{
        				option = new ArrayList(3);
        				option.add( propertyObject.getName() );
        				option.add( propertyObject.getPropertyName() );
        				option.add( propertyObject.getDefaultValue() );
	               		options.add( option );
        		    }
        		}
        		catch(RemoteException ex)
        		{
        			Workspace.handleRemoteException(ex);
        		}
	        }
	    }

		return options;
	}

	/**
	 * Only a save (saveToModel true) does any work; a load does nothing, and the method always
	 * returns true when no exception is thrown.
	 */
	public boolean doDataExchange( boolean saveToModel ) throws MdException, RemoteException
	{
		if ( saveToModel )
	  	{
	  		//
	  		// Flush out GUI to Metadata Model
	  		//
	  		CellEditor editor = m_optionsTable.getCellEditor();
	  		// Stopping the active edit commits a value still being typed or picked into the model
	  		// before column 1 is read below.
	  		if ( editor != null )
	  			editor.stopCellEditing();

	  		for( int i = 0; i < m_libraryModel.getRowCount(); i++ )
		    {
		    	if( !(m_libraryModel.getValueAt( i, 2 ) == null ) )
		        {
		    		Property propertyObject = (Property) m_libraryModel.getValueAt( i, 3 );
		    		String value = (String) m_libraryModel.getValueAt( i, 1 );
		    		// Writes only when the value differs from the current default, so rows the
		    		// user left unchanged make no remote call.
		    		if (value != null && !value.equals( propertyObject.getDefaultValue() ) )
		    		{
		    			propertyObject.setDefaultValue( value );
		    		}
		        }
		    }
	  	}
		return true;
	}

	class cLibraryOptionsTableModel extends WATableModel
	{

		private static final long serialVersionUID = 1L;

		public cLibraryOptionsTableModel()
		{
			super();
			// Only three names are added; the fourth row entry, the Property object, has no column
			// name.
			columnNames.add( bundle.getString( "LibraryOptionsTableModel.Name.txt" ));
			columnNames.add( bundle.getString( "LibraryOptionsTableModel.Value.txt" ));
			columnNames.add( bundle.getString( "LibraryOptionsTableModel.Desc.txt" ));
		}

		public void setCurrentMetadata(CMetadata cm)
		{
			currentMetadata = cm;
		}

		/**
		 * Returning 2 hides both the description column and the Property column, although each row
		 * holds four entries.
		 */
		public int getColumnCount()
		{
			// Hide the description column
			return 2;
		}

		 public void setupModel()
		    {
				MdObjectStore m_store = null;
		    	try
		    	{
		    		// The store is created first so the finally block can dispose it; if creation
		    		// itself throws, m_store stays null and the dispose call is skipped.
		    		m_store = Workspace.getMdFactory().createObjectStore();

		      		CMetadata repos = null;

    				// Every repository is queried with the same search string, and the rows from
    				// all of them go into one table.
    				List repositories = Workspace.getMdFactory().getOMIUtil().getRepositories();

    				for( int j = 0; j < repositories.size(); j++ )
		    		{
		    			repos = (CMetadata) repositories.get( j );

		    			String sOptions = "<XMLSELECT Search=\"*[@MetadataType='SASLibrary'][PrototypeProperties/AttributeProperty[@PropertyName='Engine' and @DefaultValue='ORACLE']]\"/>" +
		    				"<TEMPLATES>" +
			    			"<Prototype Id=\"\" Name=\"\"><Properties/></Prototype>" +
		    				"<Property Id=\"\" Name=\"\" Desc=\"\" PropertyName=\"\" IsRequired=\"\" IsVisible=\"\" IsUpdateable=\"\" DefaultValue=\"\"><OwningType/></Property>" +
		    				"<PropertyType Id=\"\" SQLType=\"\"><StoredConfiguration/></PropertyType>" +
		    				"<TextStore Id=\"\" TextType=\"\" StoredText=\"\"/>" +
		    				"<DeployedComponent Id=\"\"/>" +
		    				"</TEMPLATES>";

		    			List properties = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_store, repos.getFQID(), "Prototype",
										396, sOptions);
		    			// A repository with no matching prototype adds no rows.
		    			if( properties.size() == 0 )
		    			{
		    				continue;
		    			}

		    			for( int k = 0; k < properties.size(); k++ )
		    			{
		    				Prototype prototype = (Prototype)properties.get( k );
		    				AssociationList options = prototype.getProperties();

		  		    	    for ( int i = 0; i < options.size(); i++ )
		  				    {
		  					    // Only Property elements of the prototype's associations become
		  					    // rows; other element types are ignored.
		  					    if ( options.elementAt(i) instanceof Property )
		  					    {
								    ArrayList rowData = new ArrayList();
							        ArrayList choices = new ArrayList();

		  					    	Property option = (Property)options.elementAt( i );

		  					    	PropertyType owningType = option.getOwningType();
		  					    	TextStore storedConfig = (TextStore) owningType.getStoredConfiguration();
		  					    	String storedText = null;

			  	 			    	Document doc = null;
			  	 			    	NodeList secondLevelList = null;
			  	 			    	NodeList thirdLevelList = null;
			  	 			    	Node docNode = null;
			  	 			    	NamedNodeMap attributeMap = null;

								   	if ( storedConfig != null )
								   	{
							    		storedText = storedConfig.getStoredText();
								   	}

								   	if (storedText != null)
								   	{
								   		// Collect the "name" attributes of the Enumeration entries as choices
								   		doc = Workspace.getMdFactory().getOMIUtil().parseXML( storedText );

								   		// Walks root, then Enumeration children, then their
								   		// children's "name" attributes; for example
								   		// <R><Enumeration><Item name="A"/><Item
								   		// name="B"/></Enumeration></R> yields choices [A, B].
								   		if (doc.hasChildNodes())
								   		{
								   			secondLevelList = doc.getFirstChild().getChildNodes();
								   			for (int m = 0; m < secondLevelList.getLength(); m++)
								   			{
								   				docNode = secondLevelList.item(m);
								   				if (docNode.getNodeName().equalsIgnoreCase("Enumeration"))
								   				{
								   					thirdLevelList = docNode.getChildNodes();
								   					for (int n = 0; n < thirdLevelList.getLength(); n++)
								   					{
								   						docNode = thirdLevelList.item(n);
								   						if (docNode.hasAttributes())
								   						{
								   							attributeMap = docNode.getAttributes();
								   							docNode = attributeMap.getNamedItem("name");
								   							if (docNode != null)
								   							{
								   								choices.add(docNode.getNodeValue());
								   							}
								   						}
								   					}
								   				}
								   			}
								   		}
								   	}

								    // Row layout: index 0 is the name, 1 is the default value, 2
								    // is the description and 3 is the Property object; the other
								    // methods read rows by these indexes.
								    rowData.add( option.getName() );
								    rowData.add( option.getDefaultValue() );
								    rowData.add( option.getDesc() );
								    rowData.add( (Object) option );


								    // data and m_cellChoices are appended together, so index i in
								    // each refers to the same option, even when its choice list is
								    // empty.
								    data.add( rowData );
								    m_cellChoices.add( choices );
		  					    }
		  					}
		    			}

		    		}

		    		// The guard avoids firing an insert with a last row of -1 when no rows were
		    		// found.
		    		if( data.size() > 0 )
		    		{
		    			fireTableRowsInserted(0, data.size()- 1 );
		    		}
		    	}
		    	catch(MdException e)
		    	{
		    		MessageUtil.displayMetadataExceptionMessage( e, "Reading" );
		    	}
				catch(RemoteException re)
				{
					Workspace.handleRemoteException(re);
				}
		    	finally
		    	{
					// Disposing in finally releases the store even when reading fails with an
					// exception caught above.
					try{
						if (m_store != null)
							m_store.dispose();
					}
		    		catch(RemoteException ex)
					{
						Workspace.handleRemoteException(ex);
					}
		    	}
		    }

		/**
		 * Holds one choice list per row, in the same order as data.
		 */
		protected ArrayList m_cellChoices = new ArrayList();
	    public boolean isCellEditable( int row, int col )
	    {
		    	// Editability depends only on the column; the row is ignored.
		    	return m_columnIsEditable[col];
	    }

	    protected boolean m_columnIsEditable[] = new boolean[]
	    {
		    	false, true, false
	    };

	    protected boolean m_columnIsChoice[] = new boolean[]
	    {
			false, false, false
	    };

		protected CMetadata currentMetadata = null;


	    public String getColumnName( int col )
	    {
		    return (String) columnNames.get( col );
	    }

	    public String getRowName( int row )
	    {
		    // Row labels are one-based: row 0 shows "1".
		    return String.valueOf( row + 1 );
	    }

	    public Object getRowValue( int row )
	    {
		    return String.valueOf( row + 1 );
	    }

	    public ArrayList getCellChoices( int row )
	    {
		    // Returns the choice list built for that row, which may be empty.
		    return (ArrayList) m_cellChoices.get( row );
	    }
	}

}
