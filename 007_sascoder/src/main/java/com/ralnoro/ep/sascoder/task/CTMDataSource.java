/*
 * Describes one library.table input and the columns supplied for it as JSON. setTableColumns fills
 * an insertion-ordered map from upper-cased SAS-literal column names to each column's raw JSON
 * object, and sets the row count. columnExists, getColumns and the distinct-value methods read
 * that map. setDistinctValues writes each column's capped list of unique values back into the same
 * per-column object. Lookups upper-case the name passed in, so matching ignores case.
 */
package com.ralnoro.ep.sascoder.task;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class holds data table properties such as column names, values, etc.
 * 
 */
public class CTMDataSource {


	String m_LibraryTable = "";
	String m_Library = "";
	String m_Table = "";
	/**
	 * Stays null until setDataType receives a non-null value.
	 */
	String m_DataType = null;
	/**
	 * -1 means the row count is unknown; it is set from the JSON "numObs" member.
	 */
	int    m_numObs   = -1;
	String m_WhereClause ="";

	/**
	 * Each value is the parsed JSON object for one column, to which DistinctCount and later
	 * DistinctValues are added.
	 */
	Map<String,Map> m_TableColumns = new LinkedHashMap<String,Map>();

	@SuppressWarnings("rawtypes")
	public CTMDataSource(String libraryTable) throws Exception {

		if( !libraryTable.isEmpty() ) {
			m_LibraryTable = libraryTable;
			// The library is the text before the first period and the table is the rest, so
			// "A.B.C" gives library "A" and table "B.C". With no period, the whole name is the table
			// and the library is WORK, the default library of a one-level name.
			int firstPeriodIndex = libraryTable.indexOf('.');
			m_Library = firstPeriodIndex < 0 ? "WORK" : m_LibraryTable.substring(0, firstPeriodIndex);
			m_Table = m_LibraryTable.substring(firstPeriodIndex+1);				
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setTableColumns(String tableColumnsJSON) throws Exception {

		if( !tableColumnsJSON.isEmpty() ) {
			ObjectMapper mapper = new ObjectMapper();
			Map nameValueMap = mapper.readValue(tableColumnsJSON, Map.class);
			if( nameValueMap.containsKey("tableColumns") ) {
				ArrayList<Map> tableColumnsArray = (ArrayList<Map>)nameValueMap.get("tableColumns");
				for (int i = 0; i < tableColumnsArray.size(); i++) {
					Map m = tableColumnsArray.get(i);	
					String colName = m.get("name").toString().toUpperCase();
					// Seeded with -1; getDistinctCount does not read it and uses the size of
					// DistinctValues instead.
					m.put("DistinctCount", -1 );
					String validColName = StringUtil.sasValidLiteral(colName,false,false);
					// Keys are the literal form, upper-cased. A later column with the same key
					// replaces the earlier object but keeps the earlier position in the order.
					m_TableColumns.put(validColName.toUpperCase(), m );
				}
			}
			else {		
				// Columns are cleared only when tableColumns is absent; when it is present, new
				// entries are added to any columns already held.
				m_TableColumns = new LinkedHashMap<String,Map>();
			}

			if( nameValueMap.containsKey("numObs") ) 
				m_numObs = (int)nameValueMap.get("numObs");
			else
				m_numObs = -1;

		}
		else {
			m_TableColumns = new LinkedHashMap<String,Map>();
			m_numObs = -1;
		}
	}

	public Boolean columnExists(String val) {
		// The value is only upper-cased and not passed through sasValidLiteral, so it must already
		// be in key form to match.
		if( !StringUtil.isNullOrEmpty(val) )		
			return m_TableColumns.containsKey(val.toUpperCase()); 
		else return false;
	}

	public int getRowsCount()
	{
		return m_numObs;
	}

	public String toString() {
		String literalizedTable = StringUtil.sasValidLiteral(m_Table,false,false);
		return m_Library + "." + literalizedTable;
	}
	
	
	public String getLibrary() {
		return m_Library.toString();
	}
	
	public String getTable() {
		return StringUtil.sasValidLiteral(m_Table,false,false);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ArrayList<CTMColumn> getColumns() {
		
		// Gives null rather than an empty list when no columns are known.
		ArrayList<CTMColumn> returnArray =  null;
		if ( !m_TableColumns.isEmpty() ){
			returnArray = new ArrayList<CTMColumn>();
			for (String key : m_TableColumns.keySet()) {			
				Map m = m_TableColumns.get(key);
				// Each column is built from its JSON "name" as the value and its map key as the
				// display string.
				CTMColumn column = new CTMColumn((String) m.get("name"), key);
				returnArray.add(column);
			}
		}
		return returnArray;
	}
	

	@SuppressWarnings({ "unchecked", "rawtypes" } )
	public int getDistinctCount(Object columnName) {

		// Stays -1 for an unknown column or one with no stored values; otherwise it is the stored
		// list's size, at most 100.
		int returnValue  = -1;
		if( columnName != null ){
			String colName = columnName.toString().toUpperCase();
			if( m_TableColumns.containsKey(colName) ){
				Map m = m_TableColumns.get(colName);
				if( m.containsKey("DistinctValues") ){
					ArrayList<String> valuesList = (ArrayList<String>)m.get("DistinctValues");
					returnValue = valuesList.size();
				}
			}
		}
		return returnValue;
	}
	

	@SuppressWarnings({ "unchecked", "rawtypes" } )
	public ArrayList<String> getDistinctValues(Object columnName) {

		// When values are stored, the stored list itself is returned, so a caller that changes it
		// changes the model.
		ArrayList<String> returnArray = new ArrayList<String>();
		if( columnName != null ){
			 String colName = columnName.toString().toUpperCase();
			if( m_TableColumns.containsKey(colName) ){
				Map m = m_TableColumns.get(colName);
				if( m.containsKey("DistinctValues") ){
					returnArray = (ArrayList<String>)m.get("DistinctValues");
				}
			}
		}
		return returnArray;
	}
	
	
	public void setDistinctValues(String columnName, ArrayList<String> distinctValues) {

		if( !StringUtil.isNullOrEmpty(columnName) ){
			String colName = columnName.toUpperCase();
			// Names that are not already columns are ignored.
			if( m_TableColumns.containsKey(colName) ){

                // Get unique values from the original list
                HashSet<String> set = new HashSet<String>();
                ArrayList<String> uniqueArrayList = new ArrayList<String>();
                for (String value : distinctValues) {
                	if (!set.contains(value)) {
                		uniqueArrayList.add(value);
                      if( uniqueArrayList.size() >= C_MAX_DISTINCT_VALUES ) break;
                	}
                  set.add(value);
                }
				
				Map m = m_TableColumns.get(colName);
				m.put("DistinctValues", uniqueArrayList );			
			}
		}
	}
	

	
	public void setWhereClause(Object clause) {
		m_WhereClause = clause.toString();
	}
	
	public String getWhereClause() {
		return m_WhereClause;	
	}

	public void setDataType(Object type) {
	   if( type != null ) m_DataType = type.toString();
	}

	public String getDataType() {
	   return m_DataType;	
	}
	
	@SuppressWarnings("deprecation")
	public String get(String key) {
		try {
			// "value" gives the name exactly as passed in, and "table" gives the raw table part
			// without literal conversion; any other key gives "".
			if( key.equalsIgnoreCase("value") ) return m_LibraryTable;
			if( !key.equalsIgnoreCase("table") ) return "";
			return m_Table;
		}
		catch (final Exception e) {
			return "";
		}
	}

	
	/**
	 * Upper bound on the unique values stored per column.
	 */
	private final int C_MAX_DISTINCT_VALUES = 100;

}
