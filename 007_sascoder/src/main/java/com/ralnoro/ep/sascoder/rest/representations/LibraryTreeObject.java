package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Vector;

/**
 * This class is the object model for a tree of libraries.
 */
public class LibraryTreeObject implements Comparable<LibraryTreeObject>{

	private String _name;

	private String _id;

	private Vector<LibraryTreeObject> _children;

	private Object data;
	
	private boolean isLibrary;       //is a library
	private boolean isTable;	     //is a dataset (table, view)
	private boolean isReadOnly;      //is a read only library
	private boolean isHadoop;        //is a connection to hadoop
	private boolean isDBMS;          //is a connection to other dbms (native engines return false)

	private String library;          //name of the library 
	private String path;             //file system path of the dataset
	private String options;          //datasets options
	private String type;             //member type (data,view,file,etc)
	private String dataType;         //data type (MVA, sasdata, etc...)
	private String format = "";           //column format (ex date9.)
	private String uri;              //restful file system uri
	private String desc = "";             //description
	private String informat = "";         //column informat (ex $)
	private int length = 0;               //column length
	private String tableName = "";        //dbms table name for the dataset (may differ from dataset name)
	private long numrows = 0;             //number of rows in the table
	private String engine = "";           //library engine used
	
	
	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public long getNumRows() {
		return numrows;
	}

	public void setNumRows(long rows) {
		numrows = rows;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Strips a trailing .data or .view member suffix in any case, for example "sales.data" becomes
	 * "sales"; a null name throws.
	 */
	public void setTableName(String tableName) {
		if(tableName.toUpperCase().endsWith(".DATA")||
		    tableName.toUpperCase().endsWith(".VIEW"))
    	{
			int lastDotIdx=tableName.lastIndexOf('.');
			tableName=tableName.substring(0, lastDotIdx);
     	}
		this.tableName = tableName;
	}


	private String serverName = ""; //server to where you need to connect to process your jobs
	
	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	
	
	public String getDesc() {
		return desc;
	}

	/**
	 * Null is ignored so desc, informat and format always stay non-null, starting from the empty
	 * string.
	 */
	public void setDesc(String desc) {
		if(desc!=null)
			this.desc = desc;
	}

	
	
	public String getInformat() {
		return informat;
	}

	public void setInformat(String informat) {
		if(informat!=null)		
		    this.informat = informat;
	}

	
	
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	
	
	
	public String getUri() {
		return uri;
	}

	public void setUri(String x) {
		uri = x;
	}

	
	
	
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	
	
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	
	
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		if(format!=null)
			this.format = format;
	}

	
	
	
	
	
	public String getOptions() {
		// Never returns null, so callers can append options without a check.
		return options!=null?options:"";
	}

	public void setOptions(String options) {
		this.options = options;
	}

	
	
	
	
	
	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	
	
	
	
	public boolean getIsLibrary() {
		return isLibrary;
	}

	public void setIsLibrary(boolean isLibrary) {
		this.isLibrary = isLibrary;
	}
	
	
	
	
	
	public boolean isTable() {
		return isTable;
	}

	public void setTable(boolean isTable) {
		this.isTable = isTable;
	}

	
	
	
	
	public boolean getIsReadOnly() {
		return isReadOnly;
	}
	
	public void setIsReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	

	public boolean getIsHadoop() {
		return isHadoop;
	}
	
	public void setIsHadoop(boolean isHadoop) {
		this.isHadoop = isHadoop;
	}
	
	
	
	public boolean getIsDBMS() {
		return isDBMS;
	}
	
	public void setIsDBMS(boolean isDBMS) {
		this.isDBMS = isDBMS;
	}
	

	public LibraryTreeObject() {
		_children = new Vector<LibraryTreeObject>();
	}

	
	
	
	
	
	 public String getPath() {
			return path;
	 }

	 public void setPath(String path) {
			this.path = path;
	 }
	
	
	
	
	
	/**
	 * Returns the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param _name
	 *            the name to set
	 */
	public void setName(String _name) {
		// A dataset name such as code.then.eatit.data is split into name "code.then.eatit" and
		// type "data"; the suffix is always four characters, so lastDotIdx+5 is the end of the
		// string. A null name throws.
		this._name = _name;
		//datasets appear like this ex.  code.then.eatit.data
    	if(_name.toUpperCase().endsWith(".DATA")||
    	   _name.toUpperCase().endsWith(".VIEW"))
    	{
    		int lastDotIdx=_name.lastIndexOf('.');
    		type=_name.substring(lastDotIdx+1, lastDotIdx+5);
    		this._name=_name.substring(0, lastDotIdx);
    	}
	}

	/**
	 * Returns the _id.
	 * 
	 * @return the _id
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param _id
	 *            the id to set
	 */
	public void setId(String _id) {
		this._id = _id;
	}

	/**
	 * Returns the children.
	 * 
	 * @return the children
	 */
	public Vector<LibraryTreeObject> getChildren() {
		return _children;
	}

	/**
	 * Sets the children.
	 * 
	 * @param _children
	 *            the children to set
	 */
	public void setChildren(Vector<LibraryTreeObject> _children) {
		this._children = _children;
	}

	/**
	 * Adds a child to the node.
	 * 
	 * @param child
	 *            the child node
	 */
	public void addChild(LibraryTreeObject child) {
		_children.add(child);
	}

	public void setData(Object d){
		data=d;
	}
	
	public Object getData(){
		return data;
	}
	
	
	//-------------------------------
	// Override our compare to method
	//-------------------------------
	@Override
	public int compareTo(LibraryTreeObject o) {
		LibraryTreeObject tr = o;
		// Orders nodes by raw name, case-sensitive; a null name throws.
		return getName().compareTo(tr.getName());
	}
}
