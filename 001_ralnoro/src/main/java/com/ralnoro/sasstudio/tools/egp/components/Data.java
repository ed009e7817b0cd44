/*
 * Holds the descriptive text and flags of one data node, and turns a raw tagged text block into
 * the separate fields of a nested source-state object. Setting the raw text runs the private
 * decode step at once, which writes into whatever RawActiveDataSourceState the node holds at that
 * moment. Order therefore matters: calling setRadss after setRaw replaces the decoded values,
 * while calling it before makes decode fill the new object. All string fields start as empty
 * strings rather than null.
 */
package com.ralnoro.sasstudio.tools.egp.components;

import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;

/*
 * This class represents a Data node
 */
public class Data extends BaseElement {

	private String displayName = "";
	private String type = "";
	private String activeDataSource = "";
	private String server = "";
	private String table = "";
	private String sasViewCode = "";
	
	private boolean inputNode = false;
    public boolean isInputNode()  {return  inputNode;  }
    public void    setInputNode(boolean inputNode)   {this.inputNode = inputNode;  }
    
	public String getSasViewCode() {
		return sasViewCode;
	}
	public void setSasViewCode(String sasViewCode) {
		this.sasViewCode = sasViewCode;
	}

	private boolean reported = false;
	public boolean isReported() {return reported;}
	public void setReported(boolean reported) {this.reported = reported;}
	private String tableState = "";
	private String memberType = "";
	private String raw = "";
	/**
	 * Created eagerly so decode can write into it without a null check; because the class is a
	 * non-static inner class, each instance belongs to an enclosing Data.
	 */
	private RawActiveDataSourceState radss = new RawActiveDataSourceState();
	
    public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getActiveDataSource() {
		return activeDataSource;
	}
	public void setActiveDataSource(String activeDataSource) {
		this.activeDataSource = activeDataSource;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public String getTableState() {
		return tableState;
	}
	public void setTableState(String tableState) {
		this.tableState = tableState;
	}
	public String getMemberType() {
		return memberType;
	}
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
	
	public String getRaw() {
		return raw;
	}
	public void setRaw(String raw) {
		// Decode runs on every call; a tag missing from the new text leaves the value decoded
		// earlier in place, so two calls can mix fields from both texts, and a null raw skips
		// decoding entirely.
		this.raw = raw;
		this.decode();
	}	
	
	public RawActiveDataSourceState getRadss()
	{
		return this.radss;	
	}
	
	public void setRadss(RawActiveDataSourceState radss)
	{
		this.radss = radss;	
	}
	
	/**
	 * Non-static inner class, so code outside Data creates one through an existing node, as in
	 * node.new RawActiveDataSourceState(); its six fields default to empty strings and are
	 * package-private.
	 */
	public class RawActiveDataSourceState
	{
		String name = "";
		String type = "";
		String parentName = "";
		String server = "";
		String library = "";
		String fullPath = "";
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getParentName() {
			return parentName;
		}
		public void setParentName(String parentName) {
			this.parentName = parentName;
		}
		public String getServer() {
			return server;
		}
		public void setServer(String server) {
			this.server = server;
		}
		public String getLibrary() {
			return library;
		}
		public void setLibrary(String library) {
			this.library = library;
		}
		public String getFullPath() {
			return fullPath;
		}
		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}

		
	}
	/**
	 * Extracts six values by plain text search rather than XML parsing: for each tag it finds the
	 * first opening and first closing occurrence and keeps the text between them verbatim. For
	 * example, with raw "<Name>CARS</Name>", beginIndex is 0, the tag length is 6 and endIndex is
	 * 10, so substring(6, 10) gives CARS.
	 */
	private void decode()
	{
		int beginIndex = -1;
		int endIndex = -1;

		if (this.raw != null)
		{
			// get name
			beginIndex = this.raw.indexOf("<Name>");
			endIndex = this.raw.indexOf("</Name>");
			// Both tags must be present; if either is missing the field keeps its current value
			// instead of being cleared.
			if (beginIndex > -1 && endIndex > -1)
			{
				String name = this.raw.substring(beginIndex + "<Name>".length(), endIndex);
				this.radss.setName(name);
			}
			
			// get type
			beginIndex = this.raw.indexOf("<Type>");
			endIndex = this.raw.indexOf("</Type>");
			if (beginIndex > -1 && endIndex > -1)
			{
				String type = this.raw.substring(beginIndex + "<Type>".length(), endIndex);
				this.radss.setType(type);
			}
			
			// get parentname
			beginIndex = this.raw.indexOf("<ParentName>");
			endIndex = this.raw.indexOf("</ParentName>");
			if (beginIndex > -1 && endIndex > -1)
			{
				String parentName = this.raw.substring(beginIndex + "<ParentName>".length(), endIndex);
				this.radss.setParentName(parentName);
			}
			

			// get server name
			beginIndex = this.raw.indexOf("<Server>");
			endIndex = this.raw.indexOf("</Server>");
			if (beginIndex > -1 && endIndex > -1)
			{
				String server = this.raw.substring(beginIndex + "<Server>".length(), endIndex);
				this.radss.setServer(server);
			}
			

			// get library name
			beginIndex = this.raw.indexOf("<Library>");
			endIndex = this.raw.indexOf("</Library>");
			if (beginIndex > -1 && endIndex > -1)
			{
				String server = this.raw.substring(beginIndex + "<Library>".length(), endIndex);
				this.radss.setLibrary(server);
			}
			
			
			// get full path name
			beginIndex = this.raw.indexOf("<FullPath>");
			endIndex = this.raw.indexOf("</FullPath>");
			if (beginIndex > -1 && endIndex > -1)
			{
				String fullPath = this.raw.substring(beginIndex + "<FullPath>".length(), endIndex);
				this.radss.setFullPath(fullPath);
			}	
	
		
		
		}
		
	}
}
