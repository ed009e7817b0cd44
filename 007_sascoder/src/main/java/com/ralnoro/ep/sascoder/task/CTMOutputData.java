/*
 * Parses an output library.table name into library and table parts and renders it as
 * library.literal-table, with WORK as the library when the name has no period.
 */
package com.ralnoro.ep.sascoder.task;

import com.ralnoro.ep.sascoder.utilities.StringUtil;

public class CTMOutputData {
	
	String m_LibraryTable = "";
	String m_Library = "";
	String m_Table = "";
	
   public CTMOutputData(String libraryTable) throws Exception {

	   if( !libraryTable.isEmpty() ) {
		m_LibraryTable = libraryTable;
		// Splits at the first period. Without one, the whole name is the table in WORK.
		int periodIndex =  libraryTable.indexOf(".");
		m_Library = periodIndex < 0 ? "WORK" : libraryTable.substring(0, periodIndex); 
		m_Table = libraryTable.substring(periodIndex+1);
		}
	   		   
	}
      
		
		
		public String toString() {
			
			// An empty name prints as "" instead of a period joining empty parts.
			if( m_LibraryTable.length() == 0 ) return "";
			
			String literalizedTable = StringUtil.sasValidLiteral(m_Table,false,false);
			return m_Library + "." + literalizedTable;
		}
		
		
		public String getLibrary() {
			return m_Library.toString();
		}
		
		public String getTable() {
			return StringUtil.sasValidLiteral(m_Table,false,false);
		}		

		@SuppressWarnings("deprecation")
		public String get(String key) {
			try {
				// "value" returns the name as given, "table" the unconverted table part, and other
				// keys "".
				if( key.equalsIgnoreCase("value") ) return m_LibraryTable;
				if( !key.equalsIgnoreCase("table") ) return "";
				return m_Table;
			}
			catch (final Exception e) {
				return "";
			}
		}

}
