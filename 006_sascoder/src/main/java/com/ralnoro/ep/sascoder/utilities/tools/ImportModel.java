/*
 * Holds the settings for one import request, read from a parameter map once in the constructor and
 * afterwards only read back through getters. A non-empty output type must be TABLE. In that case a
 * non-blank libref and table are also required, and each problem is raised as an Exception with a
 * localized message. File and option values are copied from the map, and options that are absent
 * keep their defaults. When no file type is given, it is inferred from the file name's extension.
 */
package com.ralnoro.ep.sascoder.utilities.tools;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;

public class ImportModel {
	/**
	 * These stay empty unless a non-empty output type is supplied, because only then are the
	 * libref and table taken from the map.
	 */
	private String _outputLibref = "";
	private String _outputTable = "";
	private String _outputType = "";

	private String _fileName = "";
	private String _filePath = "";
	private String _fileType = "";
	private String _fileSheet = "";
	private String _fileTable = "";

	/**
	 * Defaults used when the matching map entry is null or has empty text: column names read,
	 * delimiter quoted, 20 guessing rows, data starting at row 1.
	 */
	private Boolean _getnamesOption = true;
	private String _delimiterOption = ",";
	private String _eolDelimiterOption = "";
	private String _generatedTimestamp = "";
	private Boolean _quoteDelimiterOption = true;
	private int _guessingRowsOption = 20;
	private int _dataRowOption = 1;

	private ResourceBundle _resources;

	/**
	 * Values are looked up by fixed keys such as "outputLocation" and "fileName" and cast to
	 * String. The four options below must be stored as Boolean or Integer, or their casts throw
	 * ClassCastException.
	 */
	public ImportModel(Map importMap, Locale locale) throws Exception {
		_resources = NLSUtils.getResourceBundle(ImportModel.class, locale);

		// Ouput table
		String outputLibref = (String) importMap.get("outputLocation");
		String outputTable = (String) importMap.get("outputName");

		// Ouput type
		String outputType = (String) importMap.get("outputType");

		if (outputType != null && outputType.length() > 0) {
			_outputType = outputType;

			// Any output type other than TABLE, compared without case, is rejected. The value is
			// stored before the check, but the exception ends construction.
			if (!outputType.equalsIgnoreCase("TABLE")) {
				throw new Exception(_resources
						.getString("InvalidFormatUnrecognizedOutputType.txt"));
			}

			setOuputLibrefTable(outputLibref, outputTable);
		}

		// Input file
		_fileName = (String) importMap.get("fileName");
		_fileType = (String) importMap.get("fileType");
		_filePath = (String) importMap.get("filePath");
		_fileSheet = (String) importMap.get("fileSheet");
		_fileTable = (String) importMap.get("fileTable");

		_delimiterOption = (String) importMap.get("delimiterOption");
		_eolDelimiterOption = (String) importMap.get("eolDelimiterOption");
		_generatedTimestamp = (String) importMap.get("generatedTimestamp");

		// The emptiness test goes through toString, so any non-null value with non-empty text is
		// cast.
		if (importMap.get("getnamesOption") != null
				&& importMap.get("getnamesOption").toString().length() > 0) {
			_getnamesOption = (Boolean) importMap.get("getnamesOption");
		}

		if (importMap.get("quoteDelimiterOption") != null
				&& importMap.get("quoteDelimiterOption").toString().length() > 0) {
			_quoteDelimiterOption = (Boolean) importMap
					.get("quoteDelimiterOption");
		}

		if (importMap.get("guessingRowsOption") != null
				&& importMap.get("guessingRowsOption").toString().length() > 0) {
			_guessingRowsOption = (Integer) importMap.get("guessingRowsOption");
		}

		if (importMap.get("dataRowOption") != null
				&& importMap.get("dataRowOption").toString().length() > 0) {
			_dataRowOption = (Integer) importMap.get("dataRowOption");
		}

		// Runs only when no file type was supplied. The extension is matched without case, e.g.
		// "Report.XlsM" yields "XlsM", which maps to EXCEL.
		if (_fileType == null || _fileType.length() == 0) {
			String ext = FilenameUtils.getExtension(_fileName);

			if (ext.compareToIgnoreCase("XLS") == 0) {
				_fileType = "XLS";
			} else if (ext.compareToIgnoreCase("XLSX") == 0) {
				_fileType = "XLSX";
			} else if (ext.compareToIgnoreCase("CSV") == 0) {
				_fileType = "CSV";
			} else if (ext.compareToIgnoreCase("TXT") == 0) {
				_fileType = "DLM";
			} else if (ext.compareToIgnoreCase("DLM") == 0) {
				_fileType = "DLM";
			} else if (ext.compareToIgnoreCase("DBF") == 0) {
				_fileType = "DBF";
			} else if (ext.compareToIgnoreCase("FPT") == 0) {
				_fileType = "DBFMEMO";
			} else if (ext.compareToIgnoreCase("DBT") == 0) {
				_fileType = "DBFMEMO";
			} else if (ext.compareToIgnoreCase("DTA") == 0) {
				_fileType = "DTA";
			} else if (ext.compareToIgnoreCase("MDB") == 0) {
				_fileType = "ACCESS";
			} else if (ext.compareToIgnoreCase("ACCDB") == 0) {
				_fileType = "ACCESS";
			} else if (ext.compareToIgnoreCase("XLSB") == 0) {
				_fileType = "EXCEL";
			} else if (ext.compareToIgnoreCase("XLSM") == 0) {
				_fileType = "EXCEL";
			} else if (ext.compareToIgnoreCase("JMP") == 0) {
				_fileType = "JMP";
			} else if (ext.compareToIgnoreCase("DB") == 0) {
				_fileType = "PARADOX";
			} else if (ext.compareToIgnoreCase("SAV") == 0) {
				_fileType = "SAV";
			} else if (ext.compareToIgnoreCase("TAB") == 0) {
				_fileType = "TAB";
			} else if (ext.compareToIgnoreCase("WK1") == 0) {
				_fileType = "WK1";
			} else if (ext.compareToIgnoreCase("WK3") == 0) {
				_fileType = "WK3";
			} else if (ext.compareToIgnoreCase("WK4") == 0) {
				_fileType = "WK4";
			} else {
				// Any extension not listed above, including none at all, falls back to DLM.
				_fileType = "DLM";
			}
		}
	}

	public String getFileName() {
		return _fileName;
	}

	public String getFilePath() {
		return _filePath;
	}

	/**
	 * Adds a forward slash only when the path ends in neither slash, e.g. "/data" with "a.csv"
	 * gives "/data/a.csv", and "C:\in\" with "a.csv" gives "C:\in\a.csv".
	 */
	public String getFilePathName() {
		String path = getFilePath();
		String file = getFileName();

		if (path.endsWith("/") || path.endsWith("\\")) {
			return path + file;
		}

		return path + "/" + file;
	}

	public String getFileType() {
		return _fileType;
	}

	public String getFileSheet() {
		return _fileSheet;
	}

	public String getFileTable() {
		return _fileTable;
	}

	public String getOutputType() {
		return _outputType;
	}

	public String getOutputTable() {
		return _outputTable;
	}

	public String getOutputLibref() {
		return _outputLibref;
	}

	public String getDelimiterOption() {
		return _delimiterOption;
	}

	public String getEolDelimiterOption() {
		return _eolDelimiterOption;
	}

	public String getGeneratedTimestamp() {
		return _generatedTimestamp;
	}

	public Boolean getGetNamesOption() {
		return _getnamesOption;
	}

	public Boolean getQuoteDelimiterOption() {
		return _quoteDelimiterOption;
	}

	public int getGuessingRowsOption() {
		return _guessingRowsOption;
	}

	public int getDataRowOption() {
		return _dataRowOption;
	}

	/**
	 * When StringUtil reports the value null or blank, throws an Exception carrying the localized
	 * text stored under errorKey.
	 */
	private void validateParameter(String parameter, String errorKey)
			throws Exception {
		if (StringUtil.isNullOrBlank(parameter)) {
			throw new Exception(_resources.getString(errorKey));
		}
	}

	/**
	 * The libref is checked before the table, so when both are missing the error names the libref.
	 * The fields are set only after both checks pass.
	 */
	private void setOuputLibrefTable(String outputLibref, String outputTable)
			throws Exception {
		validateParameter(outputLibref, "InvalidFormatMissingOuputLibref.txt");
		validateParameter(outputTable, "InvalidFormatMissingOutputMember.txt");

		_outputLibref = outputLibref;
		_outputTable = outputTable;
	}
}
