/*
 * Models one node of a library tree: a name, an id, a vector of child nodes, an untyped data
 * object, and descriptive fields such as library, path, type, format, informat and length. The
 * children vector is created empty by the constructor and grows through addChild, or is swapped
 * wholesale through setChildren. setName does more than store its argument: it can split off a
 * DATA or VIEW suffix into the type field. Several string setters ignore null, so those getters
 * keep returning their empty-string defaults.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Vector;

public class LibraryTreeObject {
		  private String _name;
		  private String _id;
		  private Vector<LibraryTreeObject> _children;
		  private Object data;

		  /**
		   * The library, table and read-only flags all default to false and are set independently;
		   * nothing here keeps isLibrary and isTable from both being true.
		   */
		  private boolean 	isLibrary;
		  private boolean 	isTable;
		   private boolean    isReadOnly;     
		  private String 	library;
		  private String 	path;
		  private String 	options;
		  private String 	type;
		  /**
		   * format, desc and informat start as empty strings, and their setters skip null, so
		   * their getters never return null; tableName and serverName also start empty, but their
		   * setters accept null.
		   */
		  private String 	format = "";
		  private String 	uri;
		  private String    desc = "";
		  private String    informat = "";
		  private int		length = 0;
		  private String 	tableName = "";
		  public String getTableName() {
			return tableName;
		}

		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		private String 	serverName = "";
	   public String getServerName() {
	    return serverName;
	   }

	   public void setServerName(String serverName) {
	    this.serverName = serverName;
	   }

	   public String getDesc() {
	    return desc;
	   }

	   public void setDesc(String desc) {
	    if ( desc != null )
	    	 this.desc = desc;
	   }

	   public String getInformat() {
	    return informat;
	   }

	   public void setInformat(String informat) {
	    if ( informat != null )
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

	   public String getFormat() {
	    return format;
	   }

	   public void setFormat(String format) {
	    if ( format != null )
	    	 this.format = format;
	   }

	   public String getOptions() {
	    // A null options value is reported as an empty string, so callers can append it without a
	    // null check.
	    return (options != null ? options : "");
	   }

	   public void setOptions(String options) {
	    this.options = options;
	   }


		  /**
		   * 
		   * @return Library
		   */
		  public String getLibrary() {
			  return library;
		  }

		  /**
		   * 
		   * @param library Library
		   */
		  public void setLibrary(String library) {
			  this.library = library;
		  }
			

		  /**
		   * 
		   * @return IsLibrary
		   */
		  public boolean getIsLibrary() {
		    return this.isLibrary;
		  }

		  /**
		   * 
		   * @param isLibrary IsLibrary
		   */
		  public void setIsLibrary(boolean isLibrary) {
			  this.isLibrary = isLibrary;
		  }
		  
		  /**
		   * 
		   * @return  IsTable
		   */
		  public boolean isTable() {
			  return isTable;
		  }

		  /**
		   * 
		   * @param isTable  IsTable
		   */
		  public void setTable(boolean isTable) {
			  this.isTable = isTable;
		  }
		  
		  /**
		   * 
		   * @return IsReadOnly
		   */
		   public boolean getIsReadOnly() {
		     return isReadOnly;
		   }

		   /**
		    * 
		    * @param isReadOnly IsReadOnly
		    */
		   public void setIsReadOnly(boolean isReadOnly) {
		    this.isReadOnly = isReadOnly;
		   }
		   
		  /**
		   * Creating the vector here lets addChild work on a fresh node without calling
		   * setChildren first.
		   */
		  public LibraryTreeObject() {
		    _children = new Vector<LibraryTreeObject>();
		  }

		  /**
		   * 
		   * @return Path
		   */
		  public String getPath() {
			  return this.path;
		  }

		  /**
		   * 
		   * @param path Path
		   */
		  public void setPath(String path) {
			  this.path = path;
		  }
		  
		  /**
		   * 
		   * @return Name
		   */
		  public String getName() {
			  return _name;
		  }

		  /**
		   * 
		   * @param name Name
		   */
		  public void setName(String name) {
			  _name = name;
			  // The split is on a literal dot. A null name therefore throws here, after _name has
			  // already been set to null.
			  String parts[] = name.split("\\.");
				// Only an exact two-part name with an upper-case DATA or VIEW suffix is split. For
				// "CARS.DATA", _name becomes "CARS" and type becomes "DATA". "CARS.data",
				// "A.B.DATA" and "CARS" are stored whole and leave type unchanged.
				if ( (parts.length == 2) && (parts[1].equals("DATA") || parts[1].equals("VIEW")) ){
					this._name = parts[0];
					this.type = parts[1];
				}
		  }

		  /**
		   * 
		   * @return Id
		   */
		  public String getId() {
			  return _id;
		  }

		  /**
		   * 
		   * @param id Id
		   */
		  public void setId(String id) {
			  _id = id;
		  }
		  
		  /**
		   * 
		   * @return Children
		   */
		  public Vector<LibraryTreeObject> getChildren() {
		    return _children;
		  }

		  /**
		   * 
		   * @param children Children
		   */
		  public void setChildren(Vector<LibraryTreeObject> children) {
		    // The given vector replaces the current one, so later addChild calls append to it; if
		    // null is passed, addChild will throw.
		    _children = children;
		  }
		  
		  /**
		   * 
		   * @param child Child
		   */
		  public void addChild(LibraryTreeObject child) {
			  _children.add(child);
		  }
		  
		  /**
		   * 
		   * @param d Object data
		   */
		  public void setData(Object d) {
			  // The data object is held as a plain Object, and callers must cast it back to
			  // whatever type they stored.
			  data = d;
		  }
		  
		  /**
		   * 
		   * @return Data object
		   */
		  public Object getData() {
			return data;
		  }

	}
