/*
 * Builds the notes, warnings and errors that describe how an EGP project will convert, and sends
 * each one through the extractor's writeMessage as a CSS-like class string, a text and a target
 * id. Each text comes from the extractor's resource bundle, with ${0}, ${1} and ${2} placeholders
 * filled by plain String.replace. The public methods cover input data of a submitable element,
 * conditional dependencies, process flow view settings, environment match status, per-element
 * submit settings and expected outputs. writeInputElementDataWarning dispatches on the input's
 * type to the private helpers that check data availability and describe the underlying source.
 * writeEnvironmentMatchStatusMessages sets flags on the extractor's ConversionSASEnvironments, and
 * generateEnvionrmentMismatchForDataMessage later reads them, so data mismatch messages reflect
 * the environment check only after it has run on the same extractor.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.TablesService;
import com.ralnoro.ep.sascoder.service.WorkspaceService;
import com.ralnoro.sasstudio.tools.egp.components.Data;
import com.ralnoro.sasstudio.tools.egp.components.DataDescriptor;
import com.ralnoro.sasstudio.tools.egp.components.Decision;
import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.ExcelSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.ExternalFile;
import com.ralnoro.sasstudio.tools.egp.components.HTMLSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.InformationMap;
import com.ralnoro.sasstudio.tools.egp.components.PFDProcessElement;
import com.ralnoro.sasstudio.tools.egp.components.ProcessFlowView;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseShortCutElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseSubmitableElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CodeTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ExportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ImportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.OMDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToFileElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToInfoMap;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.ContainerElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.PFDElement;
import com.ralnoro.sasstudio.tools.pfd.components.CodeStep;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This is a class that will be used to generate warnings for the conversion
 * project.
 *
 */
public class WarningUtilities {

	/**
	 * Chooses a writer by the runtime type of inputElement. A file shortcut is handled per source
	 * type only when the consumer is an ImportTaskElement. Metadata data elements and data
	 * shortcuts go to their own writers. An information map shortcut gets an unsupported warning
	 * plus its name, path and data type, and any other input type produces a single debug line.
	 * The id parameter is used only on the file shortcut path; every other branch targets the
	 * element's own id.
	 */
	public static void writeInputElementDataWarning(EGProcessFlowExtractor processFlowExtractor, BaseSubmitableElement baseSubmitableElement, BaseShortCutElement inputElement, String id) {
		ResourceBundle bundle = processFlowExtractor.getBundle();
		EGP egp = processFlowExtractor.getEgp();

		if (inputElement instanceof ShortCutToFileElement) {
			ShortCutToFileElement scte = (ShortCutToFileElement)inputElement;
			String parentId = scte.getShortcutParent();
			HashMap<String, ExternalFile>externalFileList = egp.getExternalFileList();
			if (baseSubmitableElement instanceof ImportTaskElement) {
				ImportTaskElement importTaskElement = (ImportTaskElement)baseSubmitableElement;
				// The shortcut's parent id keys the project's external file list; the import
				// writers read the file's DNA full path from this entry.
				ExternalFile externalFile = externalFileList.get(parentId);
				// Both Excel source types share one writer; the comparisons ignore case, and a
				// source type that matches none of the three branches writes nothing.
				if ( (importTaskElement.getSourceType().equalsIgnoreCase("ExcelFile") ) || (importTaskElement.getSourceType().equalsIgnoreCase("Excel12XMLFile")) ) {
					WarningUtilities.writeExcelDataWarning(processFlowExtractor, importTaskElement, externalFile, id);
				} else if (importTaskElement.getSourceType().equalsIgnoreCase("TextFile")) {
					WarningUtilities.writeTextFileDataWarning(processFlowExtractor, importTaskElement, externalFile, id);
				} else if (importTaskElement.getSourceType().equalsIgnoreCase("HTMLFile")) {
					WarningUtilities.writeHTMLFileDataWarning(processFlowExtractor, importTaskElement, externalFile, id);
				}
			} else if (baseSubmitableElement != null) {
				processFlowExtractor.writeMessage("sasWarning egpDebug","WARNING: Need a ShortcutToFile message for " + baseSubmitableElement.getLabel(), "debug");
			}
		} else if (inputElement instanceof OMDataElement) {
			OMDataElement omDataElement = (OMDataElement)inputElement;
			WarningUtilities.writeOMDataWarning(processFlowExtractor, omDataElement, baseSubmitableElement);
		} else if (inputElement instanceof ShortCutToDataElement) {
			ShortCutToDataElement shortcut = (ShortCutToDataElement)inputElement;
			WarningUtilities.writeShortCutDataWarning(processFlowExtractor, baseSubmitableElement, shortcut);
		} else if (inputElement instanceof ShortCutToInfoMap) {
			// This branch needs a non-null baseSubmitableElement, because its type name and label
			// fill ${0} and ${1} of IMDefined.txt.
			processFlowExtractor.writeMessage("sasWarning envIssues notSupported", bundle.getString("IMDefined.txt").replace("${0}", EGPUtility.getElementTypeName(bundle, baseSubmitableElement)).replace("${1}", baseSubmitableElement.getLabel()), inputElement.getId());
			processFlowExtractor.writeMessage("sasNote envIssues notSupported", "NOTE:  Information Map details:", inputElement.getId());
			HashMap<String, InformationMap>informationMapList = egp.getInformationMapList();
			// Unlike the file and data shortcuts, which use getShortcutParent, this branch keys
			// the information map list by getParent.
			String informationMapId = ((ShortCutToInfoMap)inputElement).getParent();
			InformationMap map = informationMapList.get(informationMapId);
			processFlowExtractor.writeMessage("sasNote envIssues notSupported",bundle.getString("NameColon.txt").replace("${0}", map.getName()),inputElement.getId());
			processFlowExtractor.writeMessage("sasNote envIssues notSupported",bundle.getString("PathColon.txt").replace("${0}", map.getPath()),inputElement.getId());
			processFlowExtractor.writeMessage("sasNote envIssues notSupported",bundle.getString("DataTypeColon.txt").replace("${0}", map.getDataType()),inputElement.getId());
		} else {
			processFlowExtractor.writeMessage("sasWarning egpDebug","WARNING: Need more code for datatype of " + inputElement, "debug");
		}

	}

	/**
	 * Puts out some information about what the underlying data is for a given data flow.  The user could use this information to find the data in EGP.
	 * 
	 * @param data
	 */
	private static void writeDataDetails(EGProcessFlowExtractor processFlowExtractor, Data data) {
		ResourceBundle bundle = processFlowExtractor.getBundle();

		// Any runtime exception raised while reading the data's fields is caught below and
		// reported as two sasError lines for this data id, so one unreadable node does not abort
		// the caller's run.
		try {
			Data.RawActiveDataSourceState radss = data.getRadss();

			String server = radss.getServer();
			String type = radss.getType();
			// LocalFile, File, Table and DBFileTable each print the full path; Dataset prints
			// library and name. In every branch the server note is added only when the server
			// string is non-empty.
			if ( (type.equalsIgnoreCase("LocalFile"))  || (type.equalsIgnoreCase("File")) ) {
				processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("FullPath.txt").replace("${0}", radss.getFullPath()), data.getId());
				if (server.length() > 0) processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Server.txt").replace("${0}", radss.getServer()), data.getId());
			} else if (type.equalsIgnoreCase("Table")) {
				processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("FullPath.txt").replace("${0}", radss.getFullPath()), data.getId());
				if (server.length() > 0) processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Server.txt").replace("${0}", radss.getServer()), data.getId());
			} else if (type.equalsIgnoreCase("Dataset")) {
				processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Dataset.txt").replace("${0}", radss.getLibrary()).replace("${1}", radss.getName()), data.getId());
				if (server.length() > 0) processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Server.txt").replace("${0}", radss.getServer()), data.getId());
			} else if (type.equalsIgnoreCase("DBFileTable")) {
				// Output the entire full path
				processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("FullPath.txt").replace("${0}", radss.getFullPath()), data.getId());

				if (server.length() > 0) processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Server.txt").replace("${0}", radss.getServer()), data.getId());
			} else if (type.length() == 0) {
				// No raw type: decide from the member type and active data source
				String memberType = data.getMemberType();
				// An empty raw type falls back to the member type. Unknown members whose active
				// data source starts with "ODBC" get connection details, other Unknown members get
				// the generic dump, and Dataset members get LIB.TABLE.
				if (memberType.equalsIgnoreCase("Unknown")) {
					String activeDataSource = data.getActiveDataSource();
					if (activeDataSource.startsWith("ODBC")) {
						WarningUtilities.writeODBCDataTypeInfo(processFlowExtractor, data);
					} else {
						WarningUtilities.writeGenericDataTypeInfo(processFlowExtractor, data);
					}
				} else if (memberType.equalsIgnoreCase("Dataset")) {
					String activeDataSource = data.getActiveDataSource();
					String[] activeDataSourceParts = activeDataSource.split("\u007f");
					String library = "";
					String table = "";
					if (activeDataSourceParts.length >= 4) {
						library = activeDataSourceParts[2];
						table = activeDataSourceParts[3];
					} else {
						library = radss.getLibrary();
						table = radss.getName();
					} 
					// The upper-casing applies only to the displayed text; the data object itself
					// is not changed.
					library = library.toUpperCase();
					table = table.toUpperCase();
					processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Dataset.txt").replace("${0}", library).replace("${1}", table), data.getId());
					if (server.length() > 0) processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Server.txt").replace("${0}", radss.getServer()), data.getId());
				} else {
					WarningUtilities.writeGenericDataTypeInfo(processFlowExtractor, data);
				}
			} else {

				// Any non-empty raw type not matched above gets the generic dump of every field.
				WarningUtilities.writeGenericDataTypeInfo(processFlowExtractor, data);
			}
		} catch (Exception e) {
			// The detail line uses the exception's message, or toString when the message is null,
			// so an exception without a message still names its class.
			processFlowExtractor.writeMessage("sasError",bundle.getString("DataProblem.txt"), data.getId());
			processFlowExtractor.writeMessage("sasError",bundle.getString("Error.txt").replace("${0}", e.getMessage() != null ? e.getMessage() : e.toString()), data.getId());
		}
	}

	/**
	 * Write out ODBC Data Type information
	 * 
	 * @param data
	 */
	private static void writeODBCDataTypeInfo(EGProcessFlowExtractor processFlowExtractor, Data data) {
		// Reports the ODBC source as unsupported and then lists its connection string. The part
		// before "Extended Properties=" is read as semicolon-separated tokens, and the part after
		// it as an optionally quoted list of name=value pairs. Password values are masked, and the
		// table name is always written last.
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String activeDataSource = data.getActiveDataSource();	
		processFlowExtractor.writeMessage("sasError",bundle.getString("ODBCNoSup.txt"), data.getId());

		// With no marker the split yields a single element, so only the general part is listed.
		// The length check covers a string made only of the marker, which splits to an empty
		// array.
		String[] odbcParts = activeDataSource.split("Extended Properties=");
		if (odbcParts.length > 0) {
			String generalPart = odbcParts[0];
			String[] generalParts = generalPart.split(";");
			for (int i = 0; i < generalParts.length; i++) {
				String odbcPart = generalParts[i];
				// A bare "ODBC" token, in any case, is printed as the ODBC data source note
				// instead of as a name and value.
				if (odbcPart.equalsIgnoreCase("ODBC")) {
					processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("ODBCDataSource.txt"), data.getId());
				} else {
					// Only the first two pieces of the "=" split are used, so a value containing
					// "=" is cut there. For example, "DSN=a=b" prints "DSN: a", and tokens without
					// "=" are skipped.
					String[] nameValuePair = odbcPart.split("=");
					if (nameValuePair.length > 1) {
						String value = nameValuePair[1];
						// PWD and Password keys, in any case, have their value replaced with six
						// asterisks before printing.
						if (nameValuePair[0].equalsIgnoreCase("PWD") || nameValuePair[0].equalsIgnoreCase("Password")) value = "******";
						processFlowExtractor.writeMessage("sasNote egManifest dataNode",nameValuePair[0] + ": " + value, data.getId());
					}
				}
			}
			if (odbcParts.length > 1) {
				String extendedProps = odbcParts[1];
				// Strips at most one double quote from each end, so "\"A=1;B=2\"" becomes A=1;B=2
				// before splitting.
				if (extendedProps.startsWith("\"")) extendedProps = extendedProps.substring(1);
				if (extendedProps.endsWith("\"")) extendedProps = extendedProps.substring(0, extendedProps.length() - 1);
				String[] extendedParts = extendedProps.split(";");
				// The header is written whenever the split gives any element, even if none of the
				// parts is a name=value pair.
				if (extendedParts.length > 0) {
					processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("ExtendedProperties.txt"), data.getId());
					for (int i = 0; i < extendedParts.length; i++) {
						String[] nameValuePair = extendedParts[i].split("=");
						if (nameValuePair.length > 1) {
							String value = nameValuePair[1];
							if (nameValuePair[0].equalsIgnoreCase("PWD") || nameValuePair[0].equalsIgnoreCase("Password")) value = "******";
							processFlowExtractor.writeMessage("sasNote egManifest dataNode",nameValuePair[0] + ": " + value, data.getId());
						}
					}
				}
			}

		}
		processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Table.txt").replace("${0}", data.getTable()), data.getId());
	}

	/**
	 * Dumps the Data fields and then the raw source fields. Full path, library and parent name are
	 * written only when non-empty, while name, type and table state are written even when empty.
	 */
	private static void writeGenericDataTypeInfo(EGProcessFlowExtractor processFlowExtractor, Data data) {
		ResourceBundle bundle = processFlowExtractor.getBundle();
		Data.RawActiveDataSourceState radss = data.getRadss();
		String server = radss.getServer();
		processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("ActiveDataSource.txt").replace("${0}", data.getActiveDataSource()), data.getId());
		processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("MemberType.txt").replace("${0}", data.getMemberType()), data.getId());
		processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Server.txt").replace("${0}", radss.getServer()), data.getId());
		processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Table.txt").replace("${0}", data.getTable()), data.getId());
		processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("TableState.txt").replace("${0}", data.getTableState()), data.getId());
		processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("NoteRawDataSource.txt"), data.getId());
		processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Type.txt").replace("${0}", radss.getType()), data.getId());
		if (!radss.getFullPath().equalsIgnoreCase("")) processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("FullPath.txt").replace("${0}", radss.getFullPath()), data.getId());	
		if (!radss.getLibrary().equalsIgnoreCase("")) processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Library.txt").replace("${0}", radss.getLibrary()), data.getId());	
		processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Name.txt").replace("${0}", radss.getName()), data.getId());	
		if (!radss.getParentName().equalsIgnoreCase("")) processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("ParentName.txt").replace("${0}", radss.getParentName()), data.getId());	
		if (server.length() > 0) processFlowExtractor.writeMessage("sasNote egManifest dataNode",bundle.getString("Server.txt").replace("${0}", radss.getServer()), data.getId());
	}

	/**
	 * Returns true only when a check runs and succeeds. LocalFile and DBFileTable are checked as
	 * files in the workspace named by uuid, and Dataset is checked through a reserved session
	 * connection. Table and any other type stay false, so the caller reports them as not
	 * available. A thrown exception is printed and also yields false.
	 */
	private static boolean dataExists(Data data, String uuid, RestSession session) {
		boolean rc = false;
		Data.RawActiveDataSourceState radss = data.getRadss();
		
		if (radss.getType().equalsIgnoreCase("LocalFile")) {
			try {
			    rc = WorkspaceService.fileExists(uuid, radss.getFullPath(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (radss.getType().equalsIgnoreCase("Table")) {
			// tables are not checked
		} else if (radss.getType().equalsIgnoreCase("Dataset")) {
			try {
				rc = TablesService.datasetExists(radss.getLibrary(), radss.getName(), session.connectReservedEx());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (radss.getType().equalsIgnoreCase("DBFileTable")) {
			try {
				rc = WorkspaceService.fileExists(uuid, radss.getFullPath(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rc;
	}


	/**
	 * When the data is embedded in the code nothing is written. Otherwise an auto-expand warning
	 * may precede the warning that the workbook at the external file's full path must be
	 * reachable.
	 */
	public static  void writeExcelDataWarning(EGProcessFlowExtractor processFlowExtractor, ImportTaskElement importTaskElement, ExternalFile externalFile, String id) {
		ResourceBundle bundle = processFlowExtractor.getBundle();
		if (importTaskElement.isEmbedDataInCode()) {

		} else {
			ExcelSpecificInfo info = importTaskElement.getExcelInfo();
			if (!info.isSelectedTableOrRangeIsNull()) {
				String range = "";
				String[] rangeParts = info.getSelectedTableOrRange().split("\u007f");
				if ( (rangeParts != null) && (rangeParts.length >= 4) ) {
					range = rangeParts[3];
				}
				if ( (range.length() > 0) && (info.isAutoExpandRange()) ) {
					processFlowExtractor.writeMessage("sasWarning",bundle.getString("AutoExpandRange.txt"), id);
				}
			}
			processFlowExtractor.writeMessage("sasWarning",bundle.getString("FileMustBeAvailable.txt").replace("${0}", externalFile.getDna().getFullPath()), id);
		}
	}

	/**
	 * Text imports produce a single warning naming the external file's full path.
	 */
	public static  void writeTextFileDataWarning(EGProcessFlowExtractor processFlowExtractor, ImportTaskElement importTaskElement, ExternalFile externalFile, String id) {
		ResourceBundle bundle = processFlowExtractor.getBundle();

		processFlowExtractor.writeMessage("sasWarning",bundle.getString("FileMustBeAvailable.txt").replace("${0}", externalFile.getDna().getFullPath()), id);
	}

	/**
	 * Lists the HTML import options as info lines, then two warnings that the node needs the file
	 * at its full path. Numbers and booleans are turned into text by concatenating an empty
	 * string.
	 */
	public static  void writeHTMLFileDataWarning(EGProcessFlowExtractor processFlowExtractor, ImportTaskElement importTaskElement, ExternalFile externalFile, String id) {
		ResourceBundle bundle = processFlowExtractor.getBundle();
		if (!importTaskElement.getSourceType().equalsIgnoreCase("")) {
			processFlowExtractor.writeMessage("infoLine envIssues dataIssues",bundle.getString("FileType.txt").replace("${0}", importTaskElement.getSourceType()), id);
		}
		HTMLSpecificInfo info = importTaskElement.getHtmlInfo();
		processFlowExtractor.writeMessage("infoLine envIssues dataIssues",bundle.getString("SelectedTableName.txt").replace("${0}", info.getSelectedTableName()), id);			
		processFlowExtractor.writeMessage("infoLine envIssues dataIssues",bundle.getString("DataStartRecNum.txt").replace("${0}", info.getDataStartRecordNumber()+""), id);
		processFlowExtractor.writeMessage("infoLine envIssues dataIssues",bundle.getString("FieldNamesRecNum.txt").replace("${0}", info.getFieldNamesRecordNumber()+""), id);
		processFlowExtractor.writeMessage("infoline envIssues dataIssues",bundle.getString("MaxRecsToRead.txt").replace("${0}", info.getMaximumNumberOfRecordsToRead()+""), id);
		processFlowExtractor.writeMessage("infoLine envIssues dataIssues",bundle.getString("FirstFieldNames.txt").replace("${0}", info.isFirstRowHasFieldNames()+""), id);
		processFlowExtractor.writeMessage("infoLine envIssues dataIssues",bundle.getString("LimitRecRead.txt").replace("${0}", info.isLimitRecordsToRead()+""), id);
		processFlowExtractor.writeMessage("infoLine envIssues dataIssues",bundle.getString("UseV7Field.txt").replace("${0}", info.isUseV7FieldNames()+""), id);
		processFlowExtractor.writeMessage("sasWarn envIssues dataIssues",bundle.getString("CodeNodeRequires.txt").replace("${0}", EGPUtility.getElementTypeName(bundle, importTaskElement)).replace("${1}",  importTaskElement.getLabel()).replace("${2}", externalFile.getDna().getFullPath()), id);
		processFlowExtractor.writeMessage("sasWarn envIssues dataIssues",bundle.getString("FileAvailable.txt"), id);
	}

	/**
	 * Writes four warnings on the metadata data element's id: the consumer needs a metadata
	 * library, the workspace server taken from the element's parent, the LIB and NAME pair from
	 * its data model, and its DNA path. The consumer must be non-null.
	 */
	public static  void writeOMDataWarning(EGProcessFlowExtractor processFlowExtractor, OMDataElement omDataElement, BaseSubmitableElement baseSubmitableElement) {
		ResourceBundle bundle = processFlowExtractor.getBundle();
		processFlowExtractor.writeMessage("sasWarning envIssues dataIssues dataNode",bundle.getString("MetadataLibReq.txt").replace("${0}", EGPUtility.getElementTypeName(bundle, baseSubmitableElement)).replace("${1}",  baseSubmitableElement.getLabel()), omDataElement.getId());
		processFlowExtractor.writeMessage("sasWarning envIssues dataIssues dataNode",bundle.getString("WorkspaceServerWarn.txt").replace("${0}", omDataElement.getParent()), omDataElement.getId());
		processFlowExtractor.writeMessage("sasWarning envIssues dataIssues dataNode",bundle.getString("LibraryRequired.txt").replace("${0}", omDataElement.getDataModel().getLibrary()).replace("${1}", omDataElement.getDataModel().getName()), omDataElement.getId());
		processFlowExtractor.writeMessage("sasWarning envIssues dataIssues dataNode",bundle.getString("WarnPath.txt").replace("${0}", omDataElement.getDna().getPath()), omDataElement.getId());
	}



	/**
	 * Collects the number of each decision this element depends on and writes one sasError. Ids
	 * missing from the project's decisions are dropped.
	 */
	public static  void writeDependencyWarnings(EGProcessFlowExtractor processFlowExtractor, PFDProcessElement ele, BaseElement element) {
		ResourceBundle bundle = processFlowExtractor.getBundle();
		EGP egp = processFlowExtractor.getEgp();
		HashMap<String, Decision>dependencyHash = egp.getDecisions();
		Vector<String> dependencies = ele.getDependencies();
		if ( (dependencies != null) && (dependencyHash != null) ) {
			Vector<String> dependencyNumbers = new Vector<String>();
			for (int d = 0; d < dependencies.size(); d++) {
				Decision decision = dependencyHash.get(dependencies.get(d));
				if (decision != null) {
					dependencyNumbers.add(decision.getNumber());
				}
			}
			// One number is inserted bare. Otherwise the numbers are joined with ", " and ended
			// with ".", so [3, 5, 7] gives "3, 5, 7.". With no matches the text is empty, but the
			// error is still written.
			if (dependencyNumbers.size() == 1) {
				processFlowExtractor.writeMessage("sasError",bundle.getString("ConditonalDependency.txt").replace("${0}", element.getLabel()).replace("${1}", dependencyNumbers.get(0)), element.getId());
			} else {
				String dep = "";
				for (int d = 0; d < dependencyNumbers.size(); d++) {
					dep += dependencyNumbers.get(d);
					if (d < dependencyNumbers.size() - 1) {
						dep += ", ";
					} else {
						dep += ".";
					}
				}
				processFlowExtractor.writeMessage("sasError",bundle.getString("ConditonalDependency.txt").replace("${0}", element.getLabel()).replace("${1}", dep), element.getId());
			}
		}
	}

	/**
	 * Pairs a writeMessage class string (sasNote, sasWarning or sasError) with its text, so the
	 * mismatch generator can return both to writeShortCutDataWarning, which writes them.
	 */
	public static class EnvironmentMessage {
		String type;
		String message;
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
	}
	/**
	 * Returns null for ODBC sources. Otherwise it picks text and severity from the
	 * ConversionSASEnvironments flags and compares the data's server with the Studio workspace
	 * name, ignoring case. Checks run in order: both environments local, then matching metadata
	 * servers, then a local EGP, then a non-local EGP.
	 */
	private static EnvironmentMessage generateEnvionrmentMismatchForDataMessage(EGProcessFlowExtractor processFlowExtractor, Data data) {
		String dataName = data.getDisplayName();
		String dataWorkspaceName = data.getRadss().getServer();
		ConversionSASEnvironments cse = processFlowExtractor.getConversionSASEnvironments();
		ResourceBundle bundle = processFlowExtractor.getBundle();

		String activeDataSource = data.getActiveDataSource();

		if (activeDataSource.startsWith("ODBC")) {
			return null;
		} else {
			EnvironmentMessage em = new EnvironmentMessage();
			if (cse.bothEnvironmentsLocal) {
				em.setMessage(bundle.getString("DataConnectionsLocal.txt").replace("${0}", dataName));
				em.setType("sasWarning");
			} else if (cse.metadataServerEnvironmentMatch) {
				// With matching metadata servers, the same workspace name gives a note; a
				// different one gives an error naming both workspaces.
				if (dataWorkspaceName.equalsIgnoreCase(cse.getStudioWorkspaceName())) {
					em.setMessage(bundle.getString("SameWorkspace.txt").replace("${0}", dataName));
					em.setType("sasNote");
				} else {
					em.setMessage(bundle.getString("MismatchWorkspace.txt").replace("${0}", dataName).replace("${1}", dataWorkspaceName).replace("${2}", cse.getStudioWorkspaceName()));
					em.setType("sasError");				
				}
			} else {
				if (cse.isEGPLocal()) {
					// EGP is Local and Studio is Local
					// EGP is Local but Studio is Metadata
					// EGP is Local but Workspace is someother workspace

					if (cse.getStudioMetadataHost().length() > 0) {
						// The two checks in this branch are separate ifs, so when both apply the
						// second replaces the first. For example, with a Studio metadata host, a
						// non-Local Studio workspace and data on Local, StudioWSEGLocal replaces
						// StudioMetaEGLocal.
						if (dataWorkspaceName.equalsIgnoreCase("Local")) {
							em.setMessage(bundle.getString("StudioMetaEGLocal.txt").replace("${0}", dataName));
							em.setType("sasError");
						} else if (dataWorkspaceName.equalsIgnoreCase(cse.getStudioWorkspaceName())) {
							em.setMessage(bundle.getString("MaybeWorkspaceMismatch.txt").replace("${0}", dataName));
							em.setType("sasError");
						}
					} 
					if (!cse.getStudioWorkspaceName().equalsIgnoreCase("Local")) {
						if (dataWorkspaceName.equalsIgnoreCase("Local")) {
							em.setMessage(bundle.getString("StudioWSEGLocal.txt").replace("${0}", cse.getStudioWorkspaceName()).replace("${1}", dataName));
							em.setType("sasError");
						} else if (dataWorkspaceName.equalsIgnoreCase(cse.getStudioWorkspaceName())) {
							em.setMessage(bundle.getString("MaybeWorkspaceMismatch.txt").replace("${0}", dataName));
							em.setType("sasWarning");
						}
					}
				} else {
					// EGP is not Local and Studio is Local
					// EGP is not Local but Studio is Metadata
					// EGP is not Local but Studio is someother workspace

					if (cse.getStudioWorkspaceName().equalsIgnoreCase("Local")) {
						// EGP is not local but Studio is Local
						if ( (dataWorkspaceName.equalsIgnoreCase("Local")) || (dataWorkspaceName.length() == 0) ) {
							// With Studio on Local, data whose server is Local or empty is only a
							// warning; any named server is an error.
							em.setMessage(bundle.getString("DataConnectionsLocal.txt").replace("${0}", dataName));
							em.setType("sasWarning");
						} else {
							em.setMessage(bundle.getString("StudioLocalEGWs.txt").replace("${0}", dataName).replace("${1}", dataWorkspaceName));
							em.setType("sasError");
						}
					} else if (cse.getStudioWorkspaceName().equalsIgnoreCase(dataWorkspaceName)) {
						// Studio uses the same workspace server as the data
						em.setMessage(bundle.getString("StudioWSEGMeta.txt").replace("${0}", dataName).replace("${1}", dataWorkspaceName));
						// A non-local EGP whose data server matches the Studio workspace name is a
						// warning, not an error.
						em.setType("sasWarning");
					} else {
						em.setMessage(bundle.getString("StudioWSEGMetaWSMis.txt").replace("${0}", dataName).replace("${1}", dataWorkspaceName).replace("${2}", cse.getStudioWorkspaceName()));
						em.setType("sasError");
					}
				} 
			}
			return em;
		}
	}

	/**
	 * Resolves the shortcut's parent in the project's data list and writes nothing when it is
	 * absent. Otherwise it writes, in order: an availability note or error, the environment
	 * mismatch message, and the data details. The availability line is skipped when there is no
	 * consumer element.
	 */
	private static void writeShortCutDataWarning(EGProcessFlowExtractor processFlowExtractor, BaseSubmitableElement baseSubmitableElement, ShortCutToDataElement shortcut) {
		String uuid = processFlowExtractor.getUuid();
		RestSession session = processFlowExtractor.getSession();
		EGP egp = processFlowExtractor.getEgp();
		ResourceBundle bundle = processFlowExtractor.getBundle();

		String parent = shortcut.getShortcutParent();
		HashMap<String, Data>dataList = egp.getDataList();
		Data data = dataList.get(parent);
		if (data != null) {

			if (WarningUtilities.dataExists(data, uuid, session)) {
				if (baseSubmitableElement != null) {
					String dataName = "";

					Data.RawActiveDataSourceState radss = data.getRadss();
					// The name shown depends on the raw type: the full path for LocalFile,
					// LIB.NAME for Dataset, and the display name for every other type.
					if (radss.getType().equalsIgnoreCase("LocalFile")) {
						dataName = radss.getFullPath();
					} else if (radss.getType().equalsIgnoreCase("Dataset")) {
						dataName = radss.getLibrary()+"."+radss.getName();
					} else {
						dataName = data.getDisplayName();
					}
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("DataAvail.txt").replace("${0}", baseSubmitableElement.getLabel()).replace("${1}", EGPUtility.getDataTypeName(bundle, data.getRadss().getType())).replace("${2}", dataName), data.getId());
				}

			} else {
				if (baseSubmitableElement != null) {
					// The error path always shows the display name, unlike the success path above.
					processFlowExtractor.writeMessage("sasError envIssues",bundle.getString("NotAvail.txt").replace("${0}", baseSubmitableElement.getLabel()).replace("${1}", EGPUtility.getDataTypeName(bundle, data.getRadss().getType())).replace("${2}", data.getDisplayName()), data.getId());
				}
			}

			EnvironmentMessage em = generateEnvionrmentMismatchForDataMessage(processFlowExtractor, data);
			if (em != null) {
				processFlowExtractor.writeMessage(em.getType(),em.getMessage(), data.getId());
			}
			writeDataDetails(processFlowExtractor, data);
		}
	}

	/**
	 * Warns about view settings the target does not support: zoom, grid, layout and each
	 * container's non-default background colour. All of these messages target "general".
	 */
	public static void writeProcessFlowViewWarnings(EGProcessFlowExtractor processFlowExtractor) {
		ResourceBundle bundle = processFlowExtractor.getBundle();
		EGP egp = processFlowExtractor.getEgp();

		Vector<ContainerElement> containerElements = egp.getContainerElements();

		ProcessFlowView processFlowView = egp.getProcessFlowView();
		if (processFlowView != null) {

			String zoom = processFlowView.getZoom();
			// This is a string comparison, so a zoom of "1.0" still warns. new Double then parses
			// it, and a non-numeric zoom throws NumberFormatException to the caller.
			if (!zoom.equalsIgnoreCase("1")) {
				// Format the zoom setting for the session locale
				NumberFormat numberFormatter =  NumberFormat.getNumberInstance(processFlowExtractor.getSession().lookupLocale());
				// The zoom is formatted for the session's locale, so 1.5 may print as "1,5".
				String formattedZoom = numberFormatter.format(new Double(zoom));
			    processFlowExtractor.writeMessage("sasWarning envIssues notSupported",bundle.getString("ZoomSetting.txt").replace("${0}", formattedZoom), "general");
			}
			boolean grid = processFlowView.isGrid();
			if (grid) {
			    processFlowExtractor.writeMessage("sasWarning envIssues notSupported",bundle.getString("GridSetting.txt").replace("${0}", grid+""), "general");
			}
			boolean layout = processFlowView.isLayout();
			if (layout) {
			    processFlowExtractor.writeMessage("sasWarning envIssues notSupported",bundle.getString("LayoutSetting.txt").replace("${0}", layout+""), "general");
			}
			Vector<ProcessFlowView.Container> containers = processFlowView.getContainers();
			for (int i = 0; i<containers.size();i++) {
				ProcessFlowView.Container container = containers.get(i);
				String containerId = container.getId();
				// The container is named by the label of the PFDElement with the same id, or
				// "Process Flow" when none matches.
				PFDElement pfdElement = getPFDElement(containerElements, containerId);
				String pfdName = "Process Flow";
				if (pfdElement != null) {
					pfdName = pfdElement.getLabel();
				}
				String backgroundColor = container.getBackgroundColor();
				if (!backgroundColor.equalsIgnoreCase("default")){
				    processFlowExtractor.writeMessage("sasWarning envIssues notSupported",bundle.getString("ColorSetting.txt").replace("${0}", pfdName).replace("${1}", backgroundColor), "general");
				}
			}
		}
	}

	/**
	 * Linear search that returns the first PFDElement whose id equals the given id, ignoring case;
	 * non-PFD containers are skipped, and null is returned when none matches.
	 */
	private static PFDElement getPFDElement(Vector<ContainerElement> containerElements, String id) {
		for (int i = 0; i<containerElements.size();i++) {
			ContainerElement element = containerElements.get(i);
			if (element instanceof PFDElement) {
				if (element.getId().equalsIgnoreCase(id)) {
					return (PFDElement)element;
				}

			}
		}
		return null;
	}

	/**
	 * Compares the project's metadata server with Studio's, writes the status lines under
	 * "environment", and records the result on the shared ConversionSASEnvironments. The project
	 * counts as non-local when its provider name or metadata host is non-empty.
	 */
	public static void writeEnvironmentMatchStatusMessages(EGProcessFlowExtractor processFlowExtractor) {
		EGP egp = processFlowExtractor.getEgp();
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String egpProviderName = egp.getProviderName();
		String egpMetadataHost = egp.getMetadataHost();
		String egpMetadataPort = egp.getMetadataPort();

		ConversionSASEnvironments conversionSASEnvironments = processFlowExtractor.getConversionSASEnvironments();
		String studioMetadataHost = conversionSASEnvironments.getStudioMetadataHost();
		int studioMetadataPort = conversionSASEnvironments.getStudioMetadataPort();
		String studioWorkspaceName = conversionSASEnvironments.getStudioWorkspaceName();
		if ( (egpProviderName.length() > 0) || (egpMetadataHost.length() > 0) || (egpMetadataHost.length() > 0) ) {
			// SAS EG is not local
			conversionSASEnvironments.setEGPIsLocal(false);
			// Studio counts as having metadata only with a non-empty host and a port above -1;
			// otherwise the lines explain how Studio is connected instead.
			if ( (studioMetadataHost.length() > 0) && (studioMetadataPort > -1)) {
				// The port is compared as text, so EGP "8561" matches Studio 8561, but "08561"
				// would not.
				if ( (egpMetadataHost.equalsIgnoreCase(studioMetadataHost)) && (egpMetadataPort.equalsIgnoreCase(new String(studioMetadataPort+""))) ) {
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("MetadataMatch.txt"), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("MetadataHost.txt").replace("${0}", studioMetadataHost), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("MetadataPort.txt").replace("${0}", studioMetadataPort+""), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("EGMetadataName.txt").replace("${0}", egpMetadataHost), "environment");
					conversionSASEnvironments.setMetadataServerEnvironmentMatch(true);
				} else {
					processFlowExtractor.writeMessage("sasError envIssues",bundle.getString("MetadataMismatch.txt"), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("EGMetadataServerName.txt").replace("${0}", egpProviderName), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("EGMetadataServerHost.txt").replace("${0}", egpMetadataHost), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("EGMetadataServerPort.txt").replace("${0}", egpMetadataPort), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("SASStudioMetadataServerHost.txt").replace("${0}", studioMetadataHost), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("SASStudioMetadataServerPort.txt").replace("${0}", studioMetadataPort+""), "environment");
					conversionSASEnvironments.setMetadataServerEnvironmentMatch(false);
				}
			} else {
				// Without Studio metadata, a Local Studio workspace and a named one give different
				// errors, and both are followed by the EGP server details.
				if (studioWorkspaceName.equalsIgnoreCase("Local")) {
					processFlowExtractor.writeMessage("sasError envIssues",bundle.getString("SASStudioLocal.txt"), "environment");					
				} else {
					processFlowExtractor.writeMessage("sasError envIssues",bundle.getString("SASStudioWorkspace.txt"), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("WorkspaceServer.txt").replace("${0}", studioWorkspaceName), "environment");
				}

				processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("EGMetadataServerName.txt").replace("${0}", egpProviderName), "environment");
				processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("EGMetadataServerHost.txt").replace("${0}", egpMetadataHost), "environment");
				processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("EGMetadataServerPort.txt").replace("${0}", egpMetadataPort), "environment");
			}
		} else {
			// For a local project, the both-local flag is set only when Studio has no metadata
			// host and its workspace is Local.
			if (studioMetadataHost.length() == 0) {
				// Both EG and Studio are local
				if (studioWorkspaceName.equalsIgnoreCase("Local")) {
					conversionSASEnvironments.setBothEnvironmentsLocal(true);
					processFlowExtractor.writeMessage("sasWarning envIssues",bundle.getString("BothLocal.txt"), "environment");
				} else {
					processFlowExtractor.writeMessage("sasError envIssues",bundle.getString("EGPLocalStudioBasic.txt"), "environment");
					processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("WorkspaceServer.txt").replace("${0}", studioWorkspaceName), "environment");
				}
			} else {
				// EGP is Local but Studio is Metadata
				processFlowExtractor.writeMessage("sasError envIssues",bundle.getString("EGPLocalStudioMetadata.txt"), "environment");
				processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("SASStudioMetadataServerHost.txt").replace("${0}", studioMetadataHost), "environment");
				processFlowExtractor.writeMessage("sasNote envIssues",bundle.getString("SASStudioMetadataServerPort.txt").replace("${0}", studioMetadataPort+""), "environment");

			}
		}
	}

	/**
	 * Writes one line naming what the element became, then parameter, submit-option and server
	 * warnings. A code task gives a note, an export task nothing, a Studio task a warning, and any
	 * other element a warning that it was replaced by a code node.
	 */
	public static void writeBaseSubmitableElementMessages(EGProcessFlowExtractor processFlowExtractor, BaseSubmitableElement bse, CodeStep step) {
		ResourceBundle bundle = processFlowExtractor.getBundle();
		processFlowExtractor.getEgp();
		processFlowExtractor.getSession();

		if (bse instanceof CodeTaskElement) {
			processFlowExtractor.writeMessage("sasNote",bundle.getString("CodeNodeCreated.txt").replace("${0}", step.getLabel()), bse.getId());
		} else if (bse instanceof ExportTaskElement) {
			// no message for export tasks
		} else {
			if (EGPUtility.isSASStudioTask(bse)) {
				processFlowExtractor.writeMessage("sasWarning",bundle.getString("TaskCreated.txt").replace("${0}", step.getLabel()),bse.getId());

			} else {
				processFlowExtractor.writeMessage("sasWarning",bundle.getString("ReplacedWithCodeNode.txt").replace("${0}", step.getLabel()).replace("${1}", EGPUtility.getElementTypeName(bundle, bse)), bse.getId());
			}
		}
		// When parameters exist, the prompt preamble code is always shown, and the postamble only
		// when non-empty.
		if (bse.getParameters().length() > 0) {
			processFlowExtractor.writeMessage("sasWarning",bundle.getString("HasParameters.txt").replace("${0}", bse.getLabel()), bse.getId());				
			String parmCode = bse.getPromptPreambleCode();
			String postCode = bse.getPromptPostambleCode();
			// The code is escaped before being wrapped in pre tags, so characters such as < and &
			// display literally instead of being read as markup.
			processFlowExtractor.writeMessage("sasCode viewCode dataNode","<pre>"+escapeHtml(parmCode)+"</pre>", bse.getId());
			if (postCode.length() > 0) {
				processFlowExtractor.writeMessage("sasCode viewCode dataNode","<pre>"+escapeHtml(postCode)+"</pre>", bse.getId());				
			}
		}

		// Parallel and grid warnings apply only when the element overrides the project's submit
		// options.
		if (!bse.isUseProjectSubmitOptions()) {
			if (!bse.isQueueSubmitsForServer()) {
				processFlowExtractor.writeMessage("sasWarning notSupported envIssues",bundle.getString("AllowParallelNode.txt").replace("${0}", EGPUtility.getElementTypeName(bundle, bse)).replace("${1}", bse.getLabel()), bse.getId());	
			}
		
			if (bse.isSubmitToGrid()) {
				processFlowExtractor.writeMessage("sasWarning notSupported envIssues",bundle.getString("SubmitToGridNode.txt").replace("${0}", EGPUtility.getElementTypeName(bundle, bse)).replace("${1}", bse.getLabel()), bse.getId());
			}
		}
	
		ConversionSASEnvironments conversionSASEnvironments = processFlowExtractor.getConversionSASEnvironments();
		// An element whose server is empty is never reported; any other server that differs from
		// the Studio workspace name, ignoring case, is an error naming both.
		if ( (!bse.getServer().equalsIgnoreCase(conversionSASEnvironments.getStudioWorkspaceName())) && (bse.getServer().length()) > 0) {
			processFlowExtractor.writeMessage("sasError",bundle.getString("WorkspaceMismatch.txt").replace("${0}", bse.getLabel()).replace("${1}", bse.getServer()).replace("${2}", conversionSASEnvironments.getStudioWorkspaceName()), bse.getId());
		}
	}

	/**
	 * Replaces the five HTML-special characters with their entities and copies all other
	 * characters unchanged. For example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input
	 * returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// The builder starts at the input length and grows as the entities are appended.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * When the element declares expected outputs, writes a header note and one line per
	 * descriptor. FilePath shows the path, Libref shows LIB.MEMBER and its server, and any other
	 * path type gives a debug line.
	 */
	public static void writeExpectedOutputDataList(EGProcessFlowExtractor processFlowExtractor, BaseSubmitableElement element) {
		ResourceBundle bundle = processFlowExtractor.getBundle();

		Vector<DataDescriptor> eodl = element.getExpectedOutputDataList();
		if (eodl.size()> 0) {
			processFlowExtractor.writeMessage("sasNote",bundle.getString("ExpectedOutput.txt").replace("${0}", element.getLabel()), element.getId());
			for (int j = 0; j<eodl.size();j++) {
				DataDescriptor dd = eodl.get(j);
				if (dd.getPathType().equalsIgnoreCase("FilePath")) {
					processFlowExtractor.writeMessage("sasNote",bundle.getString("FilePath.txt").replace("${0}", dd.getFilePath()), element.getId());						
				} else if (dd.getPathType().equalsIgnoreCase("Libref")) {
					// Library and member are joined with a dot, so WORK and OUT display as
					// WORK.OUT.
					String libMem = dd.getLibraryName()+"."+dd.getMember();
					String server = dd.getServerName();
					processFlowExtractor.writeMessage("sasNote",bundle.getString("SASLibraryMember.txt").replace("${0}", libMem), element.getId());						
					processFlowExtractor.writeMessage("sasNote",bundle.getString("Server.txt").replace("${0}", server), element.getId());											
				} else {
					processFlowExtractor.writeMessage("egpDebug","WARNING: Need to write message for DataDescriptor type " + dd.getPathType(), element.getId());						
				}
			}
		}
	}


}
