/*
 * Builds the text of a SAS program that imports one file into a dataset, using the settings held
 * in an ImportModel. generate joins three parts. The header holds block comments plus, for TABLE
 * output, a step that drops an existing target. The body holds a FILENAME and PROC IMPORT step, or
 * a DATATABLE import for Access files. The footer opens the result table. User text placed into
 * comments or quoted strings is escaped by commentText, doubleQuotedText or single-quote doubling.
 * Labels come from a locale resource bundle loaded in the constructor.
 */
package com.ralnoro.ep.sascoder.utilities.tools;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.Util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportServicesGenerator {
	
	private Logger logger = LogManager.getLogger(this.getClass());
	private ImportModel _importModel;
	private ResourceBundle _resources;
	private Locale _locale;
	private String _uuid;
	/**
	 * Every generated line ends with CR LF.
	 */
	private String _newLine = "\r\n";
	private String _newTab = "\t";

	public ImportServicesGenerator(ImportModel importModel, Locale aLocale, String aUuid) throws Exception {
		_resources = NLSUtils.getResourceBundle(ImportServicesGenerator.class, aLocale);
		_importModel = importModel;
		_locale = aLocale;
		_uuid = aUuid;
	}
	

	/**
	 * Qualifies the table with the libref when one is set: libref WORK and table cars give
	 * WORK.cars. A null or empty libref leaves just cars.
	 */
	private String getOutputReference() {
		String tableName = _importModel.getOutputTable();
		String librefName = _importModel.getOutputLibref();
		String outRef = _importModel.getOutputTable();
		if (librefName != null && librefName.length() > 0) {
			outRef = librefName + "." + tableName;
		}
		return outRef;
	}

	/*
	 * Comment header produced on top of the code, naming the imported file
	 * and when the code was generated.
	 */
	private String getHeader() {

		StringBuilder requestCodeBuilder = new StringBuilder();
		// Formatted for the given locale with a full date and a medium time. It is only kept when
		// the model carries no client timestamp.
		String datestamp = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, _locale).format(new Date());
		String clientstamp = _importModel.getGeneratedTimestamp();
		// prefer the timestamp supplied by the client,
		// if that's not available, use the local server's timestamp
		if (clientstamp != null && clientstamp.length() > 0) {
			datestamp = clientstamp;
		}

		String fileName = _importModel.getFileName();
		String filePath = _importModel.getFilePath();

		requestCodeBuilder.append("/* " + _resources.getString("CommentHeaderTitle.txt") + " */" + _newLine);
		requestCodeBuilder.append("/* " + commentText(_resources.getString("CommentHeaderFormatFile.txt").replace("{0}", fileName)) + " */" + _newLine);
		requestCodeBuilder.append("/* " + commentText(_resources.getString("CommentHeaderFormatPath.txt").replace("{0}", filePath)) + " */" + _newLine);
		requestCodeBuilder.append("/* " + commentText(_resources.getString("CommentHeaderFormatDateStamp.txt").replace("{0}", datestamp)) + " */" + _newLine);
		requestCodeBuilder.append(_newLine);
		String outputType =  _importModel.getOutputType();
		// For TABLE output the target is dropped before the import runs. Names that Util
		// recognises as n-literal style get an exist check and a PROC SQL drop, and all other
		// names go to the %web_drop_table macro.
		if (outputType != null && outputType.compareToIgnoreCase("TABLE") == 0) {
			String tableName = getOutputReference();
			if (Util.isNliteralizedTableName(tableName)) {
				// if we have a something resembling a nliteralized table name for work or for a custom library
				requestCodeBuilder.append("%if %sysfunc(exist(" + tableName + ")) %then %do;"  + _newLine);
				requestCodeBuilder.append("proc sql;"  + _newLine);
				requestCodeBuilder.append("    drop table " + tableName + ";" + _newLine);
				requestCodeBuilder.append("run;"  + _newLine);
				requestCodeBuilder.append("%end;"  + _newLine);
			} else {
				requestCodeBuilder.append("%web_drop_table(" + tableName + ");" + _newLine);
			}
		}
		return requestCodeBuilder.toString();
	}


	/*
	 * Keeps text placed inside a SAS block comment from ending the comment.
	 */
	private static String commentText(String text) {
		if (text == null) {
			return null;
		}
		String result = text;
		while (result.contains("*/")) {
			result = result.replace("*/", "* /");
		}
		return result;
	}


	/*
	 * Doubles double quotes so the text stays inside a double-quoted SAS string.
	 */
	private static String doubleQuotedText(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\"", "\"\"");
	}


	/*
	 * Body of the SAS code snippet.
	 */
	private String getBody() throws Exception {

		StringBuilder requestCodeBuilder = new StringBuilder();
		String tableName = _importModel.getOutputTable();
		String librefName = _importModel.getOutputLibref();
		// Same libref qualification as getOutputReference.
		String outRef = tableName;
		if (librefName != null && librefName.length() > 0) {
			outRef = librefName + "." + tableName;
		}
		
		String fileType = _importModel.getFileType();
		String fileSheet = _importModel.getFileSheet();
		String fileTable = _importModel.getFileTable();
		String delimiterOption = _importModel.getDelimiterOption();
		String eolDelimiterOption = _importModel.getEolDelimiterOption();
		Boolean getnamesOption = _importModel.getGetNamesOption();
		Integer guessingRowsOption = _importModel.getGuessingRowsOption();
		Integer dataRowOption = _importModel.getDataRowOption();
		Boolean quotedelimiterOption = _importModel.getQuoteDelimiterOption();

	
		// fileType must be non-null because it is compared directly. Access imports name the table
		// and the database file instead of using a FILENAME reference, and none of the later
		// options are written for them.
		if (fileType.compareToIgnoreCase("ACCESS") == 0) {
			requestCodeBuilder.append("PROC IMPORT DATATABLE=\"" + doubleQuotedText(fileTable) + "\"" + _newLine);
			requestCodeBuilder.append(_newTab + "DBMS=" + _importModel.getFileType() + _newLine);
			requestCodeBuilder.append(_newTab + "OUT=" + outRef + ";" + _newLine);
			requestCodeBuilder.append(_newTab + "DATABASE=\"" + doubleQuotedText(_importModel.getFilePathName()) + "\";" + _newLine);
		} else {
			String fullPath = _importModel.getFilePathName();
			// For O'Brien.csv the statement becomes FILENAME REFFILE 'O''Brien.csv'.
			fullPath = fullPath.replaceAll("'", "''"); // double the single quotes to escape single quotes in the string
			requestCodeBuilder.append("FILENAME REFFILE '" + fullPath + "'");
			if (eolDelimiterOption != null && eolDelimiterOption.length() > 0) {
				requestCodeBuilder.append(" TERMSTR=" + eolDelimiterOption);
			}
			requestCodeBuilder.append(";" + _newLine);
			requestCodeBuilder.append(_newLine);
			requestCodeBuilder.append("PROC IMPORT DATAFILE=REFFILE" + _newLine);
			// DBMS takes the file type exactly as given, without changing its case.
			requestCodeBuilder.append(_newTab + "DBMS=" + _importModel.getFileType() + _newLine);
			requestCodeBuilder.append(_newTab + "OUT=" + outRef + ";" + _newLine);

			// The delimiter is written inside double quotes when the quote option is set, and
			// verbatim otherwise. The quote option is unboxed, so it must be non-null whenever a
			// delimiter is given.
			if (fileType.compareToIgnoreCase("DLM") == 0 && delimiterOption != null && delimiterOption.length() > 0) {
				// if we're working with DLM (delimited) filetype, add the DELIMITER keyword
				if (quotedelimiterOption) {
					requestCodeBuilder.append(_newTab + "DELIMITER=\"" + doubleQuotedText(delimiterOption) + "\";" + _newLine);
				} else {
					requestCodeBuilder.append(_newTab + "DELIMITER=" + delimiterOption + ";" + _newLine);
				}
			}
			// GETNAMES is written only for the listed spreadsheet and delimited types, matched
			// without regard to case. The Boolean option is unboxed here, so it must be non-null
			// for these types.
			if (   fileType.compareToIgnoreCase("XLSX") == 0
				|| fileType.compareToIgnoreCase("XLSB") == 0
				|| fileType.compareToIgnoreCase("XLSM") == 0
				|| fileType.compareToIgnoreCase("XLS") == 0
				|| fileType.compareToIgnoreCase("EXCEL") == 0
				|| fileType.compareToIgnoreCase("EXCEL4") == 0
				|| fileType.compareToIgnoreCase("EXCEL5") == 0
				|| fileType.compareToIgnoreCase("WK1") == 0
				|| fileType.compareToIgnoreCase("WK3") == 0
				|| fileType.compareToIgnoreCase("WK4") == 0					

				|| fileType.compareToIgnoreCase("DLM") == 0
				|| fileType.compareToIgnoreCase("CSV") == 0
				|| fileType.compareToIgnoreCase("TAB") == 0
				|| fileType.compareToIgnoreCase("TXT") == 0
				) 
			{
				// for spreadsheet and delimited file types, add the GETNAMES keyword
				if (getnamesOption) {
					requestCodeBuilder.append(_newTab + "GETNAMES=YES;" + _newLine);
				} else {
					requestCodeBuilder.append(_newTab + "GETNAMES=NO;" + _newLine);
				}
			}
			if (fileSheet != null && fileSheet.length() > 0) {
				requestCodeBuilder.append(_newTab + "SHEET=\"" + doubleQuotedText(fileSheet) + "\";" + _newLine);
			}
			// A value of zero or less omits DATAROW, and likewise GUESSINGROWS below, leaving the
			// procedure defaults. Both Integer options are unboxed and must be non-null.
			if (dataRowOption.intValue() > 0) {
				requestCodeBuilder.append(_newTab + "DATAROW=" + dataRowOption + ";" + _newLine);
			}
			if (guessingRowsOption.intValue() > 0) {
				requestCodeBuilder.append(_newTab + "GUESSINGROWS=" + guessingRowsOption + ";" + _newLine);
			}			
		}
		// RUN; closes whichever PROC IMPORT step was written above.
		requestCodeBuilder.append("RUN;" + _newLine);

		String outputType =  _importModel.getOutputType();
		if (outputType != null && outputType.compareToIgnoreCase("TABLE") == 0) {
			requestCodeBuilder.append(_newLine);
			// Lists the new dataset's structure after the import when the output is a table.
			requestCodeBuilder.append("PROC CONTENTS DATA=" + getOutputReference() + "; RUN;" + _newLine);
		}
		return requestCodeBuilder.toString();
	}
	
	/**
	 * Returns an empty string unless the output type is TABLE. The macro call ends without a line
	 * break.
	 */
	public String getFooter() {
		StringBuilder requestCodeBuilder = new StringBuilder();

		String outputType =  _importModel.getOutputType();
		if (outputType != null && outputType.compareToIgnoreCase("TABLE") == 0) {
			requestCodeBuilder.append("%web_open_table(" + getOutputReference() + ");");
		}
		return requestCodeBuilder.toString();
	}


	/*
	 * Generates the complete SAS code: header, body and footer.
	 */
	public String generate() throws Exception {

		// The header comes first so that any drop of the old table runs before the import
		// recreates it. Two blank lines separate each pair of parts.
		StringBuilder requestCodeBuilder = new StringBuilder();

		requestCodeBuilder.append(getHeader());
		requestCodeBuilder.append(_newLine);
		requestCodeBuilder.append(_newLine);
		requestCodeBuilder.append(getBody());
		requestCodeBuilder.append(_newLine);
		requestCodeBuilder.append(_newLine);
		requestCodeBuilder.append(getFooter());

		return requestCodeBuilder.toString();
	}

}
