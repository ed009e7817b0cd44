/*
 * Describes one table for REST output, built either from a bare name or from an open dataset
 * handle. The dataset constructor copies the dataset's timestamps, name and label, takes the row
 * count from the caller, and then makes one column-definition call that fills a set of CORBA
 * holders. From those parallel arrays it builds one Column per index, turning each format and
 * informat name, width and decimals into a single display string. The rest of the class holds
 * plain properties, and the id is built from the library and table names.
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

import org.apache.log4j.Logger;
import org.omg.CORBA.IntHolder;

public class Table {
	private static Logger _logger = Logger.getLogger(Table.class);
	
	
	/**
	 * The name is split on literal dots, and only an exact two-part split is used. For example,
	 * "sales.csv" gives name "sales" and type "csv". "sales" or "a.b.c" keep the whole string as
	 * the name and leave type null.
	 */
	public Table(String name) {
		this.name=name;
		
		String[] parts = name.split("\\.");
		if (parts.length==2){
			this.name = parts[0];
			this.type = parts[1];
		}
	}
	
	/**
	 * logicalCount must be non-null because its value becomes the row count. If the
	 * column-definition call fails with GenericError, the object is still built, but desc holds
	 * the error message instead of the label and columns stays null.
	 */
	public Table(IDataSet dataset, boolean isHadoop,IntHolder logicalCount){
		// created and modified keep the raw values from the dataset, while createDate and
		// modifiedDate hold epoch milliseconds after conversion through a GMT calendar.
		this.setCreated(dataset.DateCreated());
		this.setModified(dataset.DateModified());
		Calendar gmttime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		DateConverter.corbaToJava(dataset.DateCreated(), gmttime); 
		long d = gmttime.getTimeInMillis();
		this.setCreateDate(d);
		// The same calendar is reused for the second conversion, so each millisecond value must be
		// read straight after its own conversion, before the calendar is overwritten.
		DateConverter.corbaToJava(dataset.DateModified(), gmttime); 
		d = gmttime.getTimeInMillis();
		this.setModifiedDate(d);						
		this.setName(dataset.Name());
		this.setDesc(dataset.Label());
				
		this.setNumRows(logicalCount.value);	

		//Get Column Information
		boolean[] flags = new boolean[0];
		String[] columnNames = null;	
		int[] columnTypes = null;
		int[] columnLengths = null;
		String[] columnLabels = null;
		String[] formatNames = null;
		short[] formatWidths = null;
		short[] formatDecimals = null;
		short[] formatLengths = null;
		String[] informatNames = null;
		short[] informatWidths = null;
		short[] informatDecimals = null;

		IntHolder numberColumnsHolder = new IntHolder();
		int numberColumns = 0;
		StringSeqHolder columnNamesHolder = new StringSeqHolder();
		LongSeqHolder  columnTypesHolder = new LongSeqHolder();
		LongSeqHolder  columnLengthsHolder = new LongSeqHolder();
		StringSeqHolder columnLabelsHolder = new StringSeqHolder();
		StringSeqHolder formatNamesHolder = new StringSeqHolder();
		ShortSeqHolder  formatWidthsHolder = new ShortSeqHolder();
		ShortSeqHolder  formatDecimalsHolder = new ShortSeqHolder();
		ShortSeqHolder  formatLengthsHolder = new ShortSeqHolder();
		StringSeqHolder informatNamesHolder = new StringSeqHolder();
		ShortSeqHolder informatWidthsHolder = new ShortSeqHolder();
		ShortSeqHolder informatDecimalsHolder = new ShortSeqHolder();
		OctetSeqHolder sortedByHolder = new OctetSeqHolder();
		
		
		try {
			// A single call fills every holder at the same time, and index i in each sequence
			// describes the same column. The loop below reads each array up to the reported column
			// count, so each array must have at least that many entries.
			dataset.GetColumnDefs(flags, numberColumnsHolder, columnNamesHolder,
					columnTypesHolder, columnLengthsHolder, 
					columnLabelsHolder, formatNamesHolder,
					formatWidthsHolder, formatDecimalsHolder,
					formatLengthsHolder, informatNamesHolder,
					informatWidthsHolder, informatDecimalsHolder, sortedByHolder);

			columnNames = columnNamesHolder.value;
			columnTypes = columnTypesHolder.value;
			columnLengths = columnLengthsHolder.value;
			columnLabels = columnLabelsHolder.value;
			formatNames = formatNamesHolder.value;
			formatWidths = formatWidthsHolder.value;
			formatDecimals = formatDecimalsHolder.value;
			formatLengths = formatLengthsHolder.value;
			informatNames = informatNamesHolder.value;
			informatWidths = informatWidthsHolder.value;
			informatDecimals = informatDecimalsHolder.value;

			this.setNumColumns(numberColumnsHolder.value);
			// The reported count is cast to int to size the array.
			this.columns = new Column[(int)this.getNumColumns()];
			for(int i = 0; i < this.getNumColumns(); i++) {
				this.columns[i] = new Column();
				this.columns[i].setName(columnNames[i]);
				this.columns[i].setType(columnTypes[i]);
				// A format is built as name, then width, then a dot, then decimals if they are
				// non-zero. For example, COMMA with width 10 and 2 decimals becomes "COMMA10.2",
				// and DATE with width 9 and 0 decimals becomes "DATE9.". A null name counts as
				// empty, so width 8 alone gives "8.".
				String format = formatNames[i];
				if (format==null){
					format="";
				}
				if (formatWidths[i]!=0){
					format = format+formatWidths[i]+".";
					if (formatDecimals[i]!=0){
						format = format+""+formatDecimals[i];
					}			
				} else if (format.trim().length()>0){
					format=format+".";
				}
				this.columns[i].setFormat(format);
				// Informats are composed by the same rules as formats, using their own name, width
				// and decimals arrays.
				String informat =informatNames[i];
				if (informat==null){
					informat="";
				}
				if (informatWidths[i]!=0){
					informat = informat+informatWidths[i]+".";
					if (informatDecimals[i]!=0){
						informat = informat+""+informatDecimals[i];
					}			
				} else if (informat.trim().length()>0){
					informat=informat+".";
				}
				this.columns[i].setInformat(informat);
				this.columns[i].setLabel(columnLabels[i]);
				this.columns[i].setLength(columnLengths[i]);

			}
		} catch (GenericError e){
			// The label already set as desc is replaced, so callers see the failure text in the
			// description.
			this.desc = e.getMessage();
			_logger.error("Unable to retrieve column information.",e);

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
		this.desc=label;
	}

	public long getNumRows() {
		return numrows;
	}

	public void setNumRows(long rows) {
		this.numrows=rows;
	}

	public long getNumColumns() {
		return numcolumns;
	}

	public void setNumColumns(long columns) {
		this.numcolumns = columns;
	}
	public String getExtendedAttrInfo() {
		return extendedAttrInfo;
	}

	public void setExtendedAttrInfo(String extendedAttrInfo) {
		this.extendedAttrInfo = extendedAttrInfo;
	}
	public Column[] getColumns() {
		return this.columns;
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

	/**
	 * Raw dataset timestamp, paired with createDate, which holds the same moment as epoch
	 * milliseconds in GMT.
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
	private String engine = "";
	private Column[] columns;
	private String library;
	private String type;
	private String dataType;
	private String serverName;
	private ArrayList<String> extendedTableAttr;
	private ArrayList<String> extendedColumnAttr;
	private String extendedAttrInfo;

	
	private boolean isLibrary = false;

	/**
	 * Joins library and name with "~". If library was never set, string concatenation makes this
	 * begin with "null~".
	 */
	public String getId() {
		return library+"~"+name;
	}
	public void setId(String id) {

	}


	public boolean getIsLibrary() {
		return this.isLibrary;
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
	public void setReadOnly(boolean isReadOnly) {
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
}
