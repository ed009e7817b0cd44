/*
 * Holds what is known about one data set: library and table names split from a library.table
 * string, a map of per-column attribute maps keyed by upper-cased name, the observation count, a
 * where clause and a data type. setTableColumns fills the column map from JSON. setDistinctValues,
 * getDistinctValues and getDistinctCount then write and read a DistinctValues list inside each
 * column's map. Lookups upper-case the given name, so callers may pass any case.
 */
package com.ralnoro.ep.sascoder.task;

import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CTMDataSource
{
    public CTMDataSource(String libraryTable) throws Exception
    {
        // An empty name leaves library, table and the full name as empty strings; a name with no
        // dot is a table in WORK.
        if (!libraryTable.isEmpty())
        {
            // The full name is kept as given, so "sales" prints as "sales" from toString even
            // though its library becomes WORK.
            m_LibraryTable = libraryTable;

            // Example: "sales" becomes "WORK.sales", giving library "WORK" and table "sales". With
            // "a.b.c", only "a" and "b" are used.
            String[]  libraryDotTable = (libraryTable.indexOf('.') < 0 ? "WORK." + libraryTable : libraryTable).split("\\.");
            m_Library = libraryDotTable[0];
            m_Table   = libraryDotTable[1];
        }
    }

    // perform an initial bulk set of table columns and distinct values
    public void setTableColumns(String tableColumnsJSON) throws Exception
    {
        if (!tableColumnsJSON.isEmpty())
        {
            ObjectMapper mapper = new ObjectMapper();

            // read in all table parms
            Map nameValueMap = mapper.readValue(tableColumnsJSON, Map.class);
            if (nameValueMap.containsKey("tableColumns"))
            {
                @SuppressWarnings("unchecked")
                ArrayList<Map>  tableColumnsArray = (ArrayList<Map>)nameValueMap.get("tableColumns");

                for(int i=0;i<tableColumnsArray.size();i++)
                {
                    Map  m = tableColumnsArray.get(i);
                    String colName = (m.get("name")).toString().toUpperCase();
                    // getDistinctCount does not read this entry; it counts the DistinctValues list
                    // instead.
                    m.put("DistinctCount", -1);
                    // SAS valid literal of column name is also treated as a name here
                    String validColName = StringUtil.sasValidLiteral(colName, false, false);
                    // The key is the literal form of the name. Later lookups only upper-case their
                    // argument, so a name whose literal form differs matches only when passed in
                    // that form.
                    m_TableColumns.put(validColName.toUpperCase(), m);
                }
            }
            else
            {
                // Without a tableColumns key the map is replaced by an empty one. With the key,
                // entries are added to the existing map and earlier columns stay.
                m_TableColumns = new HashMap<String, Map>();
            }
            // A numObs of -1 means the row count is unknown, and getRowsCount returns it as is.
            if (nameValueMap.containsKey("numObs")) m_numObs = (int)nameValueMap.get("numObs");
            else                                    m_numObs = -1;
        }
        else
        {
            m_TableColumns = new HashMap<String, Map>();
            m_numObs = -1;
        }
    }

    public Boolean columnExists(String val)
    {
        if (!StringUtil.isNullOrEmpty(val) ) return m_TableColumns.containsKey(val.toUpperCase());
        return false;
    }

    public int getRowsCount()
    {
        return m_numObs;
    }

    @Override
    public String toString()
    {
        return m_LibraryTable.toString();
    }

    public String getLibrary()
    {
        return m_Library.toString();
    }

    public String getTable()
    {
        return m_Table.toString();
    }

    /**
     * Returns -1 for a null or unknown column, or one with no DistinctValues yet. Otherwise it
     * returns the list size, which can be 0.
     */
    public int getDistinctCount(Object columnName)
    {
        // hopefully, characters in name are valid
        int returnValue = -1;
        if (columnName != null)
        {
            String colName = columnName.toString().toUpperCase();
            if (m_TableColumns.containsKey(colName))
            {
                @SuppressWarnings("rawtypes")
                Map m = m_TableColumns.get(colName);
                if (m.containsKey("DistinctValues"))
                {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> valuesList = (ArrayList<String>)m.get("DistinctValues");

                    returnValue = valuesList.size();
                }
            }
        }
        return returnValue;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getDistinctValues(Object columnName)
    {
        // hopefully, characters in name are valid
        ArrayList<String>  returnArray = new ArrayList<String>();

        if (columnName != null)
        {
            String colName = columnName.toString().toUpperCase();
            if (m_TableColumns.containsKey(colName))
            {
                @SuppressWarnings("rawtypes")
                Map m = m_TableColumns.get(colName);
                // The stored list itself is returned, so changes made by the caller alter the
                // column's values.
                if (m.containsKey("DistinctValues")) returnArray = (ArrayList<String>)m.get("DistinctValues");
            }
        }
        return returnArray;
    }

    public void setDistinctValues(String columnName, ArrayList<String> distinctValues)
    {
        // hopefully, characters in name are valid
        if (!StringUtil.isNullOrEmpty(columnName))
        {
            String colName = columnName.toString().toUpperCase();
            // Columns not already in the map are ignored, so setTableColumns must run first.
            if (m_TableColumns.containsKey(colName))
            {
                // take the first 100 unique (no dups)
                HashSet<String> set = new HashSet<String>();
                ArrayList<String> uniqueArrayList = new ArrayList<String>();
                // Example: [A, A, B] keeps [A, B]. The loop stops as soon as 100 values are kept.
                for (String value : distinctValues)
                {
                  if (set.contains(value)) continue;
                  uniqueArrayList.add(value);
                  if (uniqueArrayList.size() >= 100) break;
                  set.add(value);
                }
                @SuppressWarnings("unchecked")
                Map m = m_TableColumns.get(colName);
                // Replaces any earlier list for this column.
                m.put("DistinctValues", uniqueArrayList);
            }
        }
    }

    public void setWhereClause(Object clause)
    {
        m_WhereClause = clause.toString();
    }

    public String getWhereClause()
    {
        return (m_WhereClause);
    }

    public void setDataType(Object type)
    {
        // A null type leaves the previous value in place.
        if (type != null)
            m_DataType = type.toString();
    }

    public String getDataType()
    {
        return (m_DataType);
    }

    // member vars
    String  m_LibraryTable = "";
    String  m_Library = "";
    String  m_Table = "";
    String  m_DataType = null;
    /**
     * Stays -1 until setTableColumns reads a numObs value.
     */
    int     m_numObs = -1;

    // each element is a map of attributes for each column/variable
    @SuppressWarnings("rawtypes")
	Map<String, Map>        m_TableColumns = new HashMap<String, Map>();

    // member vars for create* tasks
    String   m_WhereClause = "";
} //end table class
