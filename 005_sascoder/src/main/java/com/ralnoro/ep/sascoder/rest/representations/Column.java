package com.ralnoro.ep.sascoder.rest.representations;

import java.util.ArrayList;

/**
 * Transfer form of a table column. The type is held as an int code, 0 numeric and 1 character, and
 * shown as text by getType.
 */
public class Column {

	private String name;
	private int type;
	private int length;
	private String format;
	private String informat;
	private String label;
	private ArrayList<String> extendedColumnAttr;
	// whether the table's server supports extended attributes ("Supported" or "NotSupported")
	private String extendedAttrInfo;
	/**
	 * Default constructor
	 */
	public Column() {}

	public Column(com.ralnoro.ep.sascoder.rest.representations.paas.Column paasCol) {
		this.name = paasCol.getName();

		this.length = paasCol.getLength();
		this.format = paasCol.getFormat();
		this.informat = paasCol.getInformat();
		this.label = paasCol.getLabel();

		// Any type other than "num" or "char" (ignoring case) leaves type at its default 0, so it
		// reads as "Numeric". A null type throws a NullPointerException here.
		if ( paasCol.getType().equalsIgnoreCase("num"))
		{
			this.type = 0;
		} else if ( paasCol.getType().equalsIgnoreCase("char"))
		{
			this.type = 1;
		}
	}

 public String getExtendedAttrInfo() { return extendedAttrInfo; }

 public void setExtendedAttrInfo(String extendedAttrInfo) {
  this.extendedAttrInfo = extendedAttrInfo;
 }

	/**
	 * 
	 * @return a list of extended column attributes
	 */
 public ArrayList<String> getExtendedColumnAttr() { return extendedColumnAttr; }

 public void setExtendedColumnAttr(ArrayList<String> extendedColumnAttr) {
  this.extendedColumnAttr = extendedColumnAttr;
 }
	/**
	 * 
	 * @return Name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name Name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return Type
	 */
	public String getType() {
		// Codes other than 0 and 1 give an empty string, never null.
		if (type == 0) return "Numeric";
		if (type == 1) return "Char";
		return "";
	}

	/**
	 * 
	 * @param type Type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 
	 * @return Length
	 */
	public int  getLength() {
		return length;
	}

	/**
	 * 
	 * @param length Length
	 */
	public void  setLength(int length) {
		this.length = length;
	}

	/**
	 * 
	 * @return Format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * 
	 * @param format Format
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * 
	 * @return Informat
	 */
	public String getInformat() {
		return informat;
	}

	/**
	 * 
	 * @param informat Informat
	 */
	public void setInformat(String informat) {
		this.informat = informat;
	}

	/**
	 * 
	 * @return Label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * 
	 * @param label Label
	 */
	public void setLabel(String label) {
		this.label = label;
	}	
}
