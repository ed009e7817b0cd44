/*
 * Describes one node of a library tree, flagged as a library or a table and carrying metadata such
 * as engine, row count, format, informat, length and description. Nodes nest through a child
 * vector created in the constructor, and an untyped data slot holds any extra object. Sorting uses
 * the node name, and setting a name can also split a DATA or VIEW member type off the end of it.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Vector;

public class LibraryTreeObject implements Comparable<LibraryTreeObject>
{
   private String _name;
   private String _id;
   private Vector<LibraryTreeObject> _children;
   private Object data;
   private boolean isLibrary;
   private boolean isTable;
   private boolean isReadOnly;
   private boolean isHadoop;
   private boolean isDBMS;
   private String library;
   private String path;
   private String options;
   private String type;
   private String dataType;
   /**
    * Format, description and informat start as empty strings, and their setters ignore null, so
    * their getters never return null.
    */
   private String format = "";
   private String uri;
   private String desc = "";
   private String informat = "";
   private int  length = 0;
   private String tableName = ""; 
   private long numrows = 0;
   private String engine = "";
   

   public String getEngine() { return engine; }
   public void setEngine(String engine) { this.engine = engine; }

   public long getNumRows() { return numrows; }
   public void setNumRows(long rows) { this.numrows = rows; }

   public String getTableName() { return tableName; }
   public void setTableName(String tableName) { this.tableName = tableName; }
   
   private String serverName = "";

   public String getServerName() { return serverName; }
   public void setServerName(String serverName) { this.serverName = serverName; }
   
   public String getDesc() { return desc; }
   public void setDesc(String desc) { if(desc != null) this.desc = desc; }
   
   public String getInformat() { return informat; }
   public void setInformat(String informat) { if(informat != null) this.informat = informat; }
   
   public int getLength() { return length; }
   public void setLength(int length) { this.length = length; }

   public String getUri() { return uri;}
   public void setUri(String x) { this.uri = x;}
   
   public String getType() { return type; }
   public void setType(String type) { this.type = type; }
   
   public String getDataType() { return dataType; }
   public void setDataType(String dataType) { this.dataType = dataType; }
   
   public String getFormat() { return format; }
   public void setFormat(String format) { if(format != null) this.format = format; }
   
   /**
    * Options that were never set read as an empty string rather than null.
    */
   public String getOptions() { return (options != null) ? options : ""; }
   public void setOptions(String options) { this.options = options; }
   
   public String getLibrary() { return library; }
   public void setLibrary(String library) { this.library = library; }
   
   public boolean getIsLibrary() { return isLibrary; }
   public void setIsLibrary(boolean isLibrary) { this.isLibrary = isLibrary; }
   
   public boolean isTable() { return isTable; }
   public void setTable(boolean isTable) { this.isTable = isTable; }
   
   public boolean getIsReadOnly() { return isReadOnly; }
   public void setIsReadOnly(boolean isReadOnly) { this.isReadOnly = isReadOnly; }
   
   public boolean getIsHadoop() { return isHadoop; }
   public void setIsHadoop(boolean isHadoop) { this.isHadoop = isHadoop; }

   public boolean getIsDBMS() { return isDBMS; }
   public void setIsDBMS(boolean isDBMS) { this.isDBMS = isDBMS; }

   public LibraryTreeObject()
   {
      // The child vector exists from construction, so addChild works at once; setChildren replaces
      // it, and later adds go to the new vector.
      _children = new Vector<LibraryTreeObject>(); 
   
   }

   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public String getName() { return _name; }
   public void setName(String _name)
   {
      this._name = _name;
      // Splits on a literal dot, and only a two-part name whose second part is exactly DATA or
      // VIEW is split. For example, CLASS.DATA gives name CLASS and type DATA, while
      // SALES.Q1.DATA, CLASS.CATALOG and class.data keep the full name and leave type unchanged.
      String [] parts = _name.split("\\.");
      if ((parts.length == 2) && (parts[1].equals("DATA") || parts[1].equals("VIEW")))
      {
         this._name = parts[0];
         type = parts[1];
      }
   }

   public String getId() { return _id; }
   public void setId(String _id) { this._id = _id; }

   public Vector<LibraryTreeObject> getChildren() { return _children; }
   public void setChildren(Vector<LibraryTreeObject> _children) { this._children = _children; }
   public void addChild(LibraryTreeObject child){ _children.add(child); }
   
   public void setData(Object d){ data = d; }
   public Object getData(){ return data; }
   
   @Override
   public int compareTo(LibraryTreeObject o)
   {
      LibraryTreeObject tr = o;
      // Orders nodes by plain String comparison of their names, which is case-sensitive, so Zeta
      // sorts before alpha.
      return this.getName().compareTo(tr.getName());
        
   } 
}
