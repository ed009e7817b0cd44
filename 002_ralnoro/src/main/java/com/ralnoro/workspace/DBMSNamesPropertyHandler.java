/*
 * Static helpers that read and write the "DBMSNames" property set, with its "Case" and "SpecChar"
 * options, on a metadata object. They also read and write workspace-wide defaults stored in the
 * application defaults file. Each metadata method builds a new PropertyHandler and stores it in
 * the shared static field before using it. needQuotes uses the two options to decide whether a
 * table's names must be quoted, and follows a work table back to its source tables.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.WorkTable;

import java.rmi.RemoteException;
import java.util.List;

public class DBMSNamesPropertyHandler
{
	//   ---------
	// | fields    |
	//   ---------

	protected static WorkspaceFile wadef    = Workspace.getWorkspace().getAppDefaultsFile();
	/**
	 * Every method that takes a Root replaces this field before using it, so it only ever holds
	 * the handler from the most recent call.
	 */
	protected static PropertyHandler DBMSNames;

	//   ----------------
	// | public methods   |
	//   ----------------

	public static PropertySet getDBMSNamesPropertySet( Root meta ) throws MdException, RemoteException
	{
		DBMSNames = new PropertyHandler( meta, "DBMSNames" );
		return DBMSNames.getPropertySet();
	}

	public static void createDBMSNamesPropertySet( Root meta, String preserveCase, String specChar ) throws MdException, RemoteException
	{
		// The set is created before either option is written.
		DBMSNames = new PropertyHandler( meta, "DBMSNames" );
		DBMSNames.createPropertySet();
		DBMSNames.setSpecificProperty( "Case", preserveCase );
		DBMSNames.setSpecificProperty( "SpecChar", specChar );
	}

	public static String getGlobalCaseValue()
	{
		// Returns "N" when the key is absent from the defaults file; the SpecChar getter below
		// behaves the same way.
		return wadef.getPropertyString("GlobalDBMSNames.Case", "N");
	}

	public static String getGlobalSpecCharValue()
	{
		return wadef.getPropertyString("GlobalDBMSNames.SpecChar", "N");
	}

	public static void setGlobalCaseValue( String globalCase )
	{
		wadef.setPropertyString("GlobalDBMSNames.Case", globalCase);
	}

	public static void setGlobalSpecCharValue( String globalSpecChar )
	{
		wadef.setPropertyString("GlobalDBMSNames.SpecChar", globalSpecChar);
	}

	public static String getCasePropertyValue( Root meta) throws MdException, RemoteException
	{
		DBMSNames = new PropertyHandler( meta, "DBMSNames" );
		return DBMSNames.getSpecificOptionValue( "Case" );
	}

	public static String getCasePropertyValue( Root meta, String defaultValue) throws MdException, RemoteException
	{
		DBMSNames = new PropertyHandler( meta, "DBMSNames" );
		// The default is passed through to the handler for use when the option has no value.
		return DBMSNames.getSpecificOptionValue( "Case", defaultValue );
	}

	public static String getSpecCharPropertyValue( Root meta) throws MdException, RemoteException
	{
		DBMSNames = new PropertyHandler( meta, "DBMSNames" );
		return DBMSNames.getSpecificOptionValue( "SpecChar" );
	}

	public static String getSpecCharPropertyValue( Root meta, String defaultValue) throws MdException, RemoteException
	{
		DBMSNames = new PropertyHandler( meta, "DBMSNames" );
		return DBMSNames.getSpecificOptionValue( "SpecChar", defaultValue );
	}

	public static List getPropertyList( Root meta ) throws MdException, RemoteException
	{
		DBMSNames = new PropertyHandler( meta, "DBMSNames" );
		return DBMSNames.getPropertyList();
	}

	public static void setCaseProperty( Root meta, String preserveCase ) throws MdException, RemoteException
	{
		DBMSNames = new PropertyHandler( meta, "DBMSNames" );
		DBMSNames.setSpecificProperty( "Case", preserveCase );
	}

	public static void setSpecCharProperty( Root meta, String specChar ) throws MdException, RemoteException
	{
		DBMSNames = new PropertyHandler( meta, "DBMSNames" );
		DBMSNames.setSpecificProperty( "SpecChar", specChar );
	}

	/**
	 * Util class method for check a table if need quotes for its names. For a
	 * work table, its source tables are checked and true is returned if any of
	 * them needs quotes.
	 *
	 * @param table
	 * @return boolean true if quotes are needed
	 * @exception MdException, RemoteException
	 */
	public static boolean needQuotes( DataTable table ) throws MdException, RemoteException
	{
		// A null table needs no quotes.
		if(table==null) return false;

		if( !(table instanceof WorkTable) )
		{
			// Either option makes quoting necessary: for example, SpecChar "n" with Case "y"
			// returns true, because both comparisons ignore case.
			String specChar = getSpecCharPropertyValue( table );
			String preserveCase = getCasePropertyValue( table );
			if( specChar.equalsIgnoreCase("Y") || preserveCase.equalsIgnoreCase("Y") )
				return true;
			else
				return false;
		}

		// The work table's own options are not read; only the sources of its target classifier
		// maps decide. With no maps or no sources the result is false.
		AssociationList CMList = table.getTargetClassifierMaps(false);
		for( int i=0; i < CMList.size(); i++ )
		{
			ClassifierMap CM = (ClassifierMap) CMList.get(i);
			AssociationList sourceList = CM.getClassifierSources();
			for(int j=0; j<sourceList.size(); j++)
			{
				DataTable newTable = (DataTable) sourceList.get(j);
				// A source that is itself a work table is expanded in turn, and the first source
				// that needs quotes ends the whole search.
				boolean quotes = needQuotes(newTable);
				if(quotes)
					return true;
			}
		}
		return false;
	}
}
