package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.Index;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;

import java.rmi.RemoteException;

public class DBMSNamesUtil
{
	private static WAdminResource bundle = WAdminResource.getBundle( DBMSNamesUtil.class );

	private DBMSNamesUtil()
	{
	}

	/**
	 * Get the table name part of the given table name string.
	 *
	 * @param librefTable
	 * @return the text after the first '.', or the whole string if there is none
	 */
	public static String getTableNamePart( String librefTable )
	{
		// Splits at the first '.', so "lib.tab.x" gives "tab.x".
		int index = librefTable.indexOf('.');
		if( index < 0 )
			return librefTable;
		return librefTable.substring( index + 1 );

	}

	/**
	 * Get the libref part of a table name. If the name does not contain
	 * the libref part, the String ""is returned.
	 *
	 * @param librefTable
	 * @return the text before the first '.'
	 */
	public static String getLibrefPart( String librefTable )
	{
		// "lib.tab" gives "lib"; a name without a dot gives "".
		int index = librefTable.indexOf('.');
		if( index < 0 )
			return "";
		return librefTable.substring(0,index);
	}

	/**
	 * Return a quote version of the given string if DBMS Names quoting is turned
	 * on for the given table. If quoting is off the function simply returns the
	 * given string.
	 *
	 * @param DataTable the table whose DBMS Names properties are checked.
	 * @param value the text to quote.
	 * @exception MdException, RemoteException
	 */
	public static String getQuotedString( String value, DataTable table, boolean passthru ) throws MdException, RemoteException
	{
		// When the table is not quoted, the value comes back unchanged even for passthru.
		if( isTableQuoted(table) )
			return getQuotedString( value, passthru );
		return value;
	}

	/**
	 * Return a quoted version of the given column's name, using the column's table.
	 * @param Column a valid column
	 * @param boolean quoted indicates if the name should be quoted
	 * @param passthru sets the quoting character
	 * @return String the quoted name string
	 * @exception RemoteException
	 * @exception MdException
	 */
	public static String getQuotedColumnName( Column column, boolean quoted, boolean passthru ) throws MdException, RemoteException
	{
		return getQuotedColumnName( column, column.getTable(), quoted, passthru );
	}

	/**
	 * Return a quoted version of the given column's name.
	 * @param Column a valid column
	 * @param the table to use when checking for DBMS names propertues
	 * @param boolean quoted indicates if the name should be quoted
	 * @param passthru sets the quoting character
	 * @return String the quoted name string
	 * @exception RemoteException
	 * @exception MdException
	 */
	public static String getQuotedColumnName( Column column, DataTable table, boolean quoted, boolean passthru ) throws MdException, RemoteException
	{
		return getQuotedName( column.getSASColumnName(), table, quoted, passthru );
	}

	/**
	 * Return a quoted version of the given table name.
	 * @param PhysicalTable a valid table
	 * @param boolean quoted indicates if the name should be quoted
	 * @param passthru sets the quoting character
	 * @return String the quoted name string
	 * @exception RemoteException
	 * @exception MdException
	 */
	public static String getQuotedTableName( PhysicalTable table, boolean quoted, boolean passthru ) throws MdException, RemoteException
	{
		return getQuotedName( table.getSASTableName(), table, quoted, passthru );
	}

	/**
	 * Return a quoted version of the given index name, using the index's owning table.
	 * @param Index a valid index
	 * @param boolean quoted indicates if the name should be quoted
	 * @param passthru sets the quoting character
	 * @return String the quoted name string
	 * @exception RemoteException
	 * @exception MdException
	 */
	public static String getQuotedIndexName( Index index, boolean quoted, boolean passthru ) throws MdException, RemoteException
	{
		return getQuotedName( index.getName(), index.getOwningPhysicalTable(), quoted, passthru );
	}

	/**
	 * Passthru quoting depends on the table's properties. Non-passthru quoting ignores the table.
	 * With quoted false the name comes back unchanged.
	 */
	public static String getQuotedName( String name, DataTable table, boolean quoted, boolean passthru ) throws MdException, RemoteException
	{
		String text = name;
		if(passthru && quoted)
			text = getQuotedString( text, table, passthru );
		else
			if( quoted )
				text = getQuotedString( text, passthru );
		return text;
	}

	/**
	 * Same rule as the table variant, with the table's quoting state passed in. Passthru with an
	 * unquoted table returns the name unchanged.
	 */
	public static String getQuotedName( String name, boolean tableQuoted, boolean quoted, boolean passthru ) throws MdException, RemoteException
	{
		String text = name;
		if( passthru && tableQuoted && quoted )
		{
			text = getQuotedString( text, passthru );
		}
		else
			if( !passthru && quoted )
			{
				text = getQuotedString( text, passthru );
			}
		return text;
	}

	public static boolean isTableQuoted( DataTable table ) throws MdException, RemoteException
	{
		String specChar = DBMSNamesPropertyHandler.getSpecCharPropertyValue( table );
		String preserveCase = DBMSNamesPropertyHandler.getCasePropertyValue( table );
		// Quoted when either option equals "Y", ignoring case.
		return specChar.compareToIgnoreCase("Y") == 0 ||
		       preserveCase.compareToIgnoreCase("Y") == 0;
	}

	/**
	 * @param value String, the value to quote if quoting is on for the table.
	 * @param table DataTable, the table used to check for DBMS name properties.
	 * @return String, the quoted string
	 * @exception MdException, RemoteException
	 */
	public static String getQuotedString( String value, DataTable table ) throws MdException, RemoteException
	{
		return getQuotedString( value, table, false );
	}

	/**
	 * @param value String, the value to quote if quoting is on for the table.
	 * @param table PhysicalTable, the parent table used to check for DBMS name properties.
	 * @return String, the quoted string
	 * @exception MdException, RemoteException
	 */
	public static String getQuotedString( String value, PhysicalTable table ) throws MdException, RemoteException
	{
		return getQuotedString( value, table, false );
	}

	/**
	 * If the string contains a ", or ends with %, ' will be used as a delimiter;
	 * if it then also contains a ', an exception is thrown.
	 *
	 * @param value
	 * @return the quoted string, or "" for a null or empty value
	 * @exception MdException, RemoteException
	 */
	public static String getQuotedString( String value ) throws MdException, RemoteException
	{
		// Null or empty input gives "", never null.
		if(value!=null && value.length()>0)
		{
			String quote="\"";
			// Double quotes by default. Single quotes are used when the value contains a double
			// quote or its last character is '%', so ab% becomes 'ab%'.
			if( value.indexOf("\"")>-1 ||
			    value.substring(value.length()-1).equals("%") )
			{
				// A value needing single quotes that also contains one cannot be delimited, so it
				// is rejected.
				if( value.indexOf("'") != -1 )
					throw new MdException( bundle.getString( "DBMSNamesUtil.InvalidTableName.txt" ) );
				quote="'";
			}
			// Trimming happens after the delimiter choice, so "ab% " ends in a space and gets
			// double quotes: "ab%".
			value= quote + value.trim() + quote;
			return value;
		}
		return "";
	}

	/**
	 * Return a quoted name. Without passthru the name is quoted and "n" is added
	 * to the end of the string; with passthru it is enclosed in double quotes.
	 *
	 * @param value the name to quote.
	 * @param passthru uses double quote characters for passthru requests
	 * @return the quoted string, or "" for a null or empty value
	 * @exception MdException
	 * @exception RemoteException
	 */
	public static String getQuotedString( String value, boolean passthru )
	   throws MdException, RemoteException
	{
		if( value!=null && value.length() > 0 )
		{
			if( !passthru )
			{
				// Non-passthru adds an n after the closing quote: my col becomes "my col"n.
				value = getQuotedString( value ) + "n";
			}
			else
			{
				// Passthru always uses double quotes without checking the content and adds no n:
				// my col becomes "my col".
				String quote = "\"";
				value = quote + value.trim() + quote;
			}
			return value;
		}
		return "";
	}
}
