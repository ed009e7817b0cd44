/*
 * Turns an ImportModel into SAS program text made of header, body and footer, which generate joins
 * in that order. The header writes comment lines naming the file, path and time. The body writes
 * either an Access import or a FILENAME fileref followed by PROC IMPORT with options chosen by
 * file type. The drop, the PROC CONTENTS step and the open-table call are written only when the
 * output type is TABLE, and lines end with CRLF.
 */
package com.ralnoro.ep.sascoder.utilities.tools;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ImportServicesGenerator {
	private Logger logger = Logger.getLogger(getClass());

	private ImportModel _importModel;
	private ResourceBundle _resources;
	private Locale _locale;
	private String _uuid;
	private String _newLine = "\r\n";
	private String _newTab = "\t";

	public ImportServicesGenerator(ImportModel importModel, Locale locale,
			String uuid) throws Exception {
		_resources = NLSUtils.getResourceBundle(ImportServicesGenerator.class,
				locale);
		_importModel = importModel;
		_locale = locale;
		_uuid = uuid;
	}

	/**
	 * Prefixes the table with the libref and a dot when the libref is non-empty, e.g. "WORK" and
	 * "CARS" give "WORK.CARS". Otherwise it returns the bare table name.
	 */
	private String getOutputReference() {
		String tableName = _importModel.getOutputTable();
		String librefName = _importModel.getOutputLibref();
		String outRef = _importModel.getOutputTable();
		if (librefName != null && librefName.length() > 0)
			outRef = librefName + "." + tableName;
		return outRef;
	}

	private String getHeader() {
		StringBuilder requestCodeBuilder = new StringBuilder();

		// The server's current date and time in the caller's locale, full date with medium time.
		// It is replaced whenever the model carries a client-supplied timestamp.
		String datestamp = DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.MEDIUM, _locale).format(new Date());
		String clientstamp = _importModel.getGeneratedTimestamp();

		if (clientstamp != null && clientstamp.length() > 0) {
			datestamp = clientstamp;
		}

		String fileName = _importModel.getFileName();
		String filePath = _importModel.getFilePath();

		// Each localized template has its literal "{0}" swapped by plain string replacement, so
		// every occurrence is substituted.
		requestCodeBuilder.append("/* "
				+ _resources.getString("CommentHeaderTitle.txt") + " */"
				+ _newLine);
		requestCodeBuilder.append("/* "
				+ _resources.getString("CommentHeaderFormatFile.txt").replace(
						"{0}", fileName) + " */" + _newLine);
		requestCodeBuilder.append("/* "
				+ _resources.getString("CommentHeaderFormatPath.txt").replace(
						"{0}", filePath) + " */" + _newLine);
		requestCodeBuilder.append("/* "
				+ _resources.getString("CommentHeaderFormatDateStamp.txt")
						.replace("{0}", datestamp) + " */" + _newLine);

		requestCodeBuilder.append(_newLine);

		// Drop table is requested
		String outputType = _importModel.getOutputType();

		// Because the header precedes the body, this drop appears in the program ahead of PROC
		// IMPORT.
		if (outputType != null
				&& outputType.compareToIgnoreCase("TABLE") == 0) {
			requestCodeBuilder.append("%web_drop_table("
					+ getOutputReference() + ");" + _newLine);
		}

		return requestCodeBuilder.toString();
	}

	/**
	 * outRef is built the same way as in getOutputReference.
	 */
	private String getBody() throws Exception {
		StringBuilder requestCodeBuilder = new StringBuilder();

		String tableName = _importModel.getOutputTable();
		String librefName = _importModel.getOutputLibref();
		String outRef = tableName;

		if (librefName != null && librefName.length() > 0)
			outRef = librefName + "." + tableName;

		String fileType = _importModel.getFileType();
		String fileSheet = _importModel.getFileSheet();
		String fileTable = _importModel.getFileTable();

		String delimiterOption = _importModel.getDelimiterOption();
		String eolDelimiterOption = _importModel.getEolDelimiterOption();
		Boolean getnamesOption = _importModel.getGetNamesOption();
		Integer guessingRowsOption = _importModel.getGuessingRowsOption();
		Integer dataRowOption = _importModel.getDataRowOption();
		Boolean quotedelimiterOption = _importModel.getQuoteDelimiterOption();

		/* Importng from local library on server */
		if (fileType.compareToIgnoreCase("ACCESS") == 0) {
			requestCodeBuilder.append("PROC IMPORT " + "DATATABLE=\""
					+ fileTable + "\"" + _newLine);
			requestCodeBuilder.append(_newTab + "DBMS="
					+ _importModel.getFileType() + _newLine);
			requestCodeBuilder.append(_newTab + "OUT=" + outRef + ";" + _newLine);
			requestCodeBuilder.append(_newTab + "DATABASE=" + "\""
					+ _importModel.getFilePathName() + "\"" + ";" + _newLine);

		} else {
			// Importng from file outside library on server
			/* fileref for reffile */
			String fullPath = _importModel.getFilePathName();
			// Doubles each single quote so the path stays valid inside the single-quoted FILENAME
			// string, e.g. /in/o'neil.csv becomes '/in/o''neil.csv'.
			fullPath = fullPath.replaceAll("'", "''");

			requestCodeBuilder.append("FILENAME REFFILE '" + fullPath + "'");

			// TERMSTR is added only when an end-of-line option is set, and its value is written as
			// given.
			if (eolDelimiterOption != null && eolDelimiterOption.length() > 0)
				requestCodeBuilder.append(" TERMSTR=" + eolDelimiterOption);

			requestCodeBuilder.append(";" + _newLine);
			requestCodeBuilder.append(_newLine);

			requestCodeBuilder.append("PROC IMPORT " + "DATAFILE=REFFILE"
					+ _newLine);
			requestCodeBuilder.append(_newTab + "DBMS="
					+ _importModel.getFileType() + _newLine);
			requestCodeBuilder.append(_newTab + "OUT=" + outRef + ";" + _newLine);

			// delimiter
			if (fileType.compareToIgnoreCase("DLM") == 0
					&& (delimiterOption != null && delimiterOption.length() > 0)) {
				if (quotedelimiterOption == true) {
					requestCodeBuilder.append(_newTab + "DELIMITER=" + "\""
							+ delimiterOption + "\"" + ";" + _newLine);
				} else {
					requestCodeBuilder.append(_newTab + "DELIMITER="
							+ delimiterOption + ";" + _newLine);
				}
			}
			// getNames
			if ((fileType.compareToIgnoreCase("XLSX") == 0)
					|| (fileType.compareToIgnoreCase("XLSB") == 0)
					|| (fileType.compareToIgnoreCase("XLSM") == 0)
					|| (fileType.compareToIgnoreCase("XLS") == 0)
					|| (fileType.compareToIgnoreCase("EXCEL") == 0)
					|| (fileType.compareToIgnoreCase("EXCEL4") == 0)
					|| (fileType.compareToIgnoreCase("EXCEL5") == 0)
					|| (fileType.compareToIgnoreCase("WK1") == 0)
					|| (fileType.compareToIgnoreCase("WK3") == 0)
					|| (fileType.compareToIgnoreCase("WK4") == 0)
					|| (fileType.compareToIgnoreCase("DLM") == 0)
					|| (fileType.compareToIgnoreCase("CSV") == 0)
					|| (fileType.compareToIgnoreCase("TAB") == 0)
					|| (fileType.compareToIgnoreCase("TXT") == 0)) {
				if (getnamesOption == true) {
					requestCodeBuilder.append(_newTab + "GETNAMES=" + "YES"
							+ ";" + _newLine);
				} else {
					requestCodeBuilder.append(_newTab + "GETNAMES=" + "NO"
							+ ";" + _newLine);
				}
			}
			// sheet
			if (fileSheet != null && fileSheet.length() > 0)
				requestCodeBuilder.append(_newTab + "SHEET=" + "\"" + fileSheet
						+ "\"" + ";" + _newLine);
			// dataRow
			if (dataRowOption > 0)
				requestCodeBuilder.append(_newTab + "DATAROW=" + dataRowOption
						+ ";" + _newLine);

			// guessingRows
			if (guessingRowsOption > 0)
				requestCodeBuilder.append(_newTab + "GUESSINGROWS="
						+ guessingRowsOption + ";" + _newLine);
		}

		// Ends the PROC IMPORT step in both branches.
		requestCodeBuilder.append("RUN;" + _newLine);

		// Viewing data with Contents procedure is requested
		String outputType = _importModel.getOutputType();

		if (outputType != null
				&& outputType.compareToIgnoreCase("TABLE") == 0) {
			requestCodeBuilder.append(_newLine);
			requestCodeBuilder.append("PROC CONTENTS DATA="
					+ getOutputReference() + "; RUN;" + _newLine);
		}

		return requestCodeBuilder.toString();
	}

	/**
	 * Returns an empty string unless the output type is TABLE. The call has no trailing line
	 * break, so it is the last text of the program.
	 */
	public String getFooter() {
		StringBuilder requestCodeBuilder = new StringBuilder();

		// %web_open_table is requested
		String outputType = _importModel.getOutputType();

		if (outputType != null
				&& outputType.compareToIgnoreCase("TABLE") == 0) {
			requestCodeBuilder.append("%web_open_table("
					+ getOutputReference()
					+ ");");
		}

		return requestCodeBuilder.toString();
	}

	/**
	 * Places two CRLFs between header and body and between body and footer. Since the header
	 * already ends with a line break, this leaves blank lines between the sections.
	 */
	public String generate() throws Exception {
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
