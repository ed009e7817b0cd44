/*
 * Holds the settings of an append step. The outer element adds nothing to its base class and
 * serves as the enclosing instance for the nested table record, which stores a base table id, a
 * view flag, an output location and a list of table names.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

import java.util.Vector;

public class AppendTask extends BaseSubmitableElement 
{
	
	public class AppendTableTask
	{
		String baseTableId="";
		boolean isView = false;
		String outputLocation="";
		Vector<String> tableList = new Vector<String>();
		
		public String getBaseTableId() {
			return baseTableId;
		}
		public void setBaseTableId(String baseTableId) {
			this.baseTableId = baseTableId;
		}
		public boolean isView() {
			return isView;
		}
		public void setView(boolean isView) {
			this.isView = isView;
		}
		public String getOutputLocation() {
			return outputLocation;
		}
		public void setOutputLocation(String outputLocation) {
			this.outputLocation = outputLocation;
		}
		public Vector<String> getTableList() {
			return tableList;
		}
		public void setTableList(Vector<String> tableList) {
			this.tableList = tableList;
		}
	}
}
