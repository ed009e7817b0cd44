/*
 * Describes a SAS table: name, library, type, timestamps, row and column counts, flags and
 * columns. One constructor splits a "name.type" string. The other reads an IDataSet, taking the
 * raw and converted timestamps, the name, the label and the caller's row count. It then fetches
 * every column definition in one GetColumnDefs call and builds each Column with format and
 * informat strings. If that fetch fails with a GenericError, the error message replaces desc.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.iom.SAS.IDataSet;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.ShortSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.net.util.DateConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.omg.CORBA.IntHolder;

public class Table {
	/**
	 * created and modified hold the raw dataset values, while createDate and modifiedDate hold
	 * them converted to epoch milliseconds through a GMT calendar.
	 */
	private long created;
	private long createDate;
	private long modified;
	private long modifiedDate;
	private String name;
	private String desc;
	private long numrows;
	private long numcolumns;
	private boolean isReadOnly;
	private boolean isHadoop;
	private boolean isDBMS;
	private String  engine = "";
	private Column[] columns;
	private String library;
	private String type;
	private String dataType;
	private String serverName;
	private ArrayList<String> extendedTableAttr;
	private ArrayList<String> extendedColumnAttr;
	private String extendedAttrInfo;
	
	public String getExtendedAttrInfo() {
		return extendedAttrInfo;
	}
	public void setExtendedAttrInfo(String extendedAttrInfo) {
		this.extendedAttrInfo = extendedAttrInfo;
	}	
	
	public ArrayList<String> getExtendedColumnAttr() {
		return extendedColumnAttr;
	}
	public void setExtendedColumnAttr(ArrayList<String> extendedColumnAttr) {
		this.extendedColumnAttr = extendedColumnAttr;
	}
	public ArrayList<String> getExtendedTableAttr() {
		return extendedTableAttr;
	}
	public void setExtendedTableAttr(ArrayList<String> extendedTableAttr) {
		this.extendedTableAttr = extendedTableAttr;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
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
	private boolean isLibrary = false;

	public String getId() {
		// Always derived from library and name, since setId discards its argument; e.g. library
		// "WORK" and name "CARS" give "WORK~CARS", and a null library gives "null~CARS".
		return library + "~" + name;
	}
	public void setId(String id) {}
	public boolean getIsLibrary() {
		return isLibrary;
	}
	public String getLibrary() {
		return library;
	}
	public void setLibrary(String library) {
		this.library = library;
	}
	public boolean isReadOnly() {
		return isReadOnly;
	}
	public void setReadOnly(boolean isReadOnly){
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
	public String getEngine() {
		return engine;		
	}
	public void setEngine(String engine) {
		this.engine = engine;
	}		
	public Table(String name) {
		this.name=name;
		// Splits on a literal dot, and only exactly two parts are used: "cars.sas7bdat" gives name
		// "cars" and type "sas7bdat". "cars", "a.b.c" and "cars." (whose trailing empty part is
		// dropped) all keep the full string as name and leave type null. A null name throws here.
		String parts[] = name.split("\\.");
		if (parts.length == 2) {
			this.name = parts[0];
			type = parts[1];
		}
		return;
	}
	
	// Reads the table attributes and all column definitions in a single GetColumnDefs call
	public Table(IDataSet dataset, boolean isHadoop, IntHolder logicalCount) {
		
		setCreated(dataset.DateCreated());
		setModified(dataset.DateModified());
		// One GMT calendar is reused: it is passed to DateConverter and read back right after each
		// conversion, so the two reads must stay in this order.
		Calendar gmttime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		com.ralnoro.net.util.DateConverter.corbaToJava ( dataset.DateCreated(), gmttime );  
		long d = gmttime.getTimeInMillis();       
		setCreateDate(d);
		com.ralnoro.net.util.DateConverter.corbaToJava ( dataset.DateModified(), gmttime );  
		d = gmttime.getTimeInMillis();       
		setModifiedDate(d);
		setName(dataset.Name());
		setDesc(dataset.Label());	
		// The row count comes from the caller's holder, not from the dataset.
		setNumRows(logicalCount.value);
	
		boolean dummy[] ={} ;
		
		int columnType2[] = null;
		int columnLength[] = null;
		String columnName2[] = null;
		String columnLabel[] = null;
		String formatName[] = null;
		short formatWidth[] = null;
		short formatDecimals[] = null;
		short formatLength[] = null;
		String informatName[] = null;
		short informatWidth[] = null;
		short informatDecimals[] = null;
		IntHolder columnCount = new IntHolder();
		int ncolumns = 0;
		StringSeqHolder columnName = new StringSeqHolder();
		LongSeqHolder columnType = new LongSeqHolder();
		LongSeqHolder columnLengthSeq = new LongSeqHolder();
		StringSeqHolder columnLabelSeq=new StringSeqHolder();
		StringSeqHolder formatNameSeq=new StringSeqHolder();
		ShortSeqHolder formatWidthSeq=new ShortSeqHolder();
		ShortSeqHolder formatDecimalsSeq=new ShortSeqHolder();
		ShortSeqHolder formatLengthSeq=new ShortSeqHolder();
		StringSeqHolder informatNameSeq=new StringSeqHolder();
		ShortSeqHolder informatWidthSeq=new ShortSeqHolder();
		ShortSeqHolder informatDecimalsSeq=new ShortSeqHolder();
		OctetSeqHolder sortedBy=new OctetSeqHolder();

		try {
			dataset.GetColumnDefs(dummy,columnCount,columnName,columnType,columnLengthSeq,columnLabelSeq,formatNameSeq,
					formatWidthSeq,formatDecimalsSeq,formatLengthSeq,informatNameSeq,informatWidthSeq,informatDecimalsSeq,sortedBy);
			columnName2 = columnName.value;
			columnType2 = columnType.value;
			columnLength = columnLengthSeq.value;
			columnLabel = columnLabelSeq.value;		
			formatName = formatNameSeq.value;
			formatWidth = formatWidthSeq.value;
			formatDecimals = formatDecimalsSeq.value;
			formatLength = formatLengthSeq.value;
			informatName = informatNameSeq.value;
			informatWidth = informatWidthSeq.value;
			informatDecimals = informatDecimalsSeq.value;
			ncolumns = columnCount.value;
		
			setNumColumns(ncolumns);
			// The array is sized from the returned count, and the loop reads index i of every
			// sequence, so each sequence must hold at least that many entries.
			this.columns = new Column[(int) getNumColumns()];
			for (int i = 0; i < getNumColumns(); i++) {
				this.columns[i] = new Column();
				this.columns[i].setName(columnName2[i]);
				this.columns[i].setType(columnType2[i]);
				String format = formatName[i];
				if (null == format) { format = ""; }
				// Builds name, width, dot and decimals: "COMMA", 10, 2 gives "COMMA10.2" and
				// "COMMA", 8, 0 gives "COMMA8.". With width 0 any decimals are dropped, so "DATE"
				// gives "DATE.", and a null name with width 0 gives "".
				if (0 != formatWidth[i]) {
					format = format + formatWidth[i] + ".";
					if (0 != formatDecimals[i]) {
						format = format + "" + formatDecimals[i];
					}
				} else if (format.trim().length() > 0) {
					// in this case we have something like COMMA. without a number and without any decimal places, so we need to add at least the "."
					format = format + ".";
				}
				this.columns[i].setFormat(format);
				String informat = informatName[i];
				if (null == informat) { informat = ""; }
				// Same rule as formats: "$CHAR" with width 20 gives "$CHAR20.", and a blank name
				// with width 0 stays "".
				if (0 != informatWidth[i]) {
					informat = informat + informatWidth[i] + ".";
					if (0 != informatDecimals[i]) {
						informat = informat + informatDecimals[i];
					}
				} else if (informat.trim().length() > 0) {
					// in this case we have something like $ or $CHAR without a width, so we need to add the "."
					informat = informat + ".";
				}
				this.columns[i].setInformat(informat);
				this.columns[i].setLabel(columnLabel[i]);
				this.columns[i].setLength(columnLength[i]);
			}
		} catch (GenericError e) {	
			// The dataset label set earlier is overwritten by the error text. If the call itself
			// failed, numcolumns stays 0 and columns stays null.
			desc=e.getMessage();
			e.printStackTrace();
		}
	}


	public long getCreated() {
		return created;
	}
	
	public void setCreated(long created) {
		this.created = created;
	}
	
	public long getModified() {
		return modified;
	}
	
	public void setModified(long modified) {
		this.modified = modified;
	}
	
	public long getCreateDate() {
		return createDate;
	}
	
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	
	public long getModifiedDate() {
		return modifiedDate;
	}
	
	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setDesc(String label) {
		this.desc = label;
	}
	public long getNumRows() {
		return numrows;
	}
	
	public void setNumRows(long rows) {
		this.numrows = rows;
	}
	
	public long getNumColumns() {
		return numcolumns;
	}
	
	public void setNumColumns(long columns) {
		this.numcolumns = columns;
	}
	/**
	 * Null for tables built from a name string, and after a failed column fetch.
	 */
	public Column[] getColumns() {
		return columns;
	}

}
