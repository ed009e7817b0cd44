/*
 * Builds SAS program text for the nodes of an Enterprise Guide style project held in an EGP
 * object: raw-file previews, Excel and text imports, exports, views over data objects, descriptive
 * comments for OM data and information maps, and macro variable code for prompt definitions. Every
 * method is static and keeps no state between calls. Results go to three places: setCode on a
 * shortcut or on the CodeStep parameters, setSasViewCode on a Data object, or a returned String or
 * PromptCodePackage. User-facing text comes from the ResourceBundle, with "${n}" markers filled in
 * by String.replace, and notes, warnings and errors go through EGProcessFlowExtractor.writeMessage
 * against the element id. The prompt path runs generatePromptCode, then one builder per definition
 * type, then shared helpers that emit %global/%let lines plus matching %SYMDEL cleanup lines.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.sasstudio.tools.egp.components.Data;
import com.ralnoro.sasstudio.tools.egp.components.DataDescriptor;
import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.ExcelSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.ExternalFile;
import com.ralnoro.sasstudio.tools.egp.components.FieldInfoData;
import com.ralnoro.sasstudio.tools.egp.components.InformationMap;
import com.ralnoro.sasstudio.tools.egp.components.TextSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseSubmitableElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.EGTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ExportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ImportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.OMDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToFileElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToInfoMap;
import com.ralnoro.sasstudio.tools.egp.components.prompts.ColorDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSource;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSourceColumn;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSourceColumnDefaultBlock;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSourceColumnDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSourceDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DateDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DateRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DefaultValue;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DefaultValueBlock;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DefinitionCodePackage;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DoubleDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DoubleRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.FileDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.FileLocation;
import com.ralnoro.sasstudio.tools.egp.components.prompts.HyperlinkDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.InputFileDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.IntegerDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.IntegerRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.OutputFileDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptCodePackage;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptColumnValueProvider;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptGroup;
import com.ralnoro.sasstudio.tools.egp.components.prompts.SASLibraryDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.SASLibraryLocation;
import com.ralnoro.sasstudio.tools.egp.components.prompts.SimplePromptDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.StaticValueProvider;
import com.ralnoro.sasstudio.tools.egp.components.prompts.StringRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.SupportedSpecialValues;
import com.ralnoro.sasstudio.tools.egp.components.prompts.TextDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.Value;
import com.ralnoro.sasstudio.tools.pfd.components.CodeStep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

public class CodeGenerator {

	/**
	 * Generate the code for an external file shortcut and store it on the shortcut element.
	 * 
	 * @param isEmbedDataInCode
	 */
	public static void generateExternalFileCode(EGP egp, ShortCutToFileElement shortCutToFileElement, CodeStep codeStep, ResourceBundle bundle, boolean isEmbedDataInCode) {
		// The external file is found by the shortcut's parent id in the project's external file
		// map, and its full path feeds both branches below. The code generated here is stored on
		// the shortcut element, not on the CodeStep, which this method does not touch.
		String sasCode = "";
		String parentExternalFileId = shortCutToFileElement.getShortcutParent();
		HashMap<String, ExternalFile> externalFiles = egp.getExternalFileList();
		ExternalFile externalFile = externalFiles.get(parentExternalFileId);
		
		// embedded data only gets a comment header; otherwise a placeholder header,
		// followed by code that displays the file's lines unless it is an Excel file
		if(isEmbedDataInCode){
			sasCode += "/* --------------------------------------------------------------------" + "\n";
			sasCode += "" +  "\n";
			sasCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
			sasCode += "" +  "\n";
			sasCode += bundle.getString("EmbedWarning.txt") + "\n";
			sasCode += bundle.getString("SourceFile.txt").replace("${0}", externalFile.getDna().getFullPath()) + " " +  "\n";
			sasCode += "----------------------------------------------------------------------- */" + "\n"; 
		}else{
			String fullPath = externalFile.getDna().getFullPath();
			boolean isExcel = false;
			// The test ignores case, so "Book.xlsx" and "BOOK.XLS" both count as Excel. Excel
			// files get only the comment header, because the line-printing DATA step below reads
			// the file as text.
			if(fullPath.toUpperCase().endsWith(".XLS") || fullPath.toUpperCase().endsWith(".XLSX")){
				isExcel = true;
			}

			sasCode += generatePlaceHolderCode(bundle, fullPath, isExcel);
			
			
			if (!isExcel) {
				// The generated step reads the file with INPUT and writes each raw line to the log
				// with PUT _INFILE_. STOP runs only after the line for the current _N_ has been
				// written, so with more than 50 lines the 51st line is still printed before the
				// step ends.
				sasCode += "filename in  '" + fullPath + "' ; \n";
				sasCode += "   data _null_; \n";
				sasCode += "   infile in; \n";
				sasCode += "   input; \n";
				sasCode += "   put _infile_; \n";
				sasCode += "   if _n_ > 50 then \n";
				sasCode += "      stop; \n";
				sasCode += "run; \n";
			}
		}	
		// Whatever code the shortcut held before is replaced by the new text.
		shortCutToFileElement.setCode(sasCode);
	}




	/**
	 * 
	 * @param bundle
	 * @param fullPath
	 * @param isExcel
	 * @return
	 */
	public static String generatePlaceHolderCode(ResourceBundle bundle, String fullPath, boolean isExcel) {
			// Returns only a SAS comment block, never executable statements, so running it does
			// nothing. The DisplayLines text is left out for Excel because callers add a
			// line-display step only for non-Excel files. generateLocalFileCode also calls this
			// with isExcel true for .xls export targets.
			String sasCode = "";
			sasCode += "/* --------------------------------------------------------------------" + "\n";
			sasCode += "" +  "\n";
			sasCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
			sasCode += "" +  "\n";
			sasCode += bundle.getString("SourceFile.txt").replace("${0}", fullPath)+ " \n\n";
			sasCode += bundle.getString("PlaceHolderNode.txt") + "\n";		
			if(!isExcel) {
				sasCode += bundle.getString("DisplayLines.txt") + "\n";			
			}
			sasCode += "" +  "\n";
			sasCode += "----------------------------------------------------------------------- */" + "\n"; 	
		
		return sasCode;
	}

	
	
	/**
	 * Generate code to import a non-embedded file.
	 * 
	 * @param processFlowExtractor 
	 * @param shortCutToFileElement
	 * @param importTaskElement
	 * @param codeStep 
	 */
	public static boolean generateImportExternalFileCode(
			EGProcessFlowExtractor processFlowExtractor, 
			ShortCutToFileElement shortCutToFileElement, 
			ImportTaskElement importTaskElement, 
			CodeStep codeStep) {
		 
		// The return value says whether the generated code should be shown in the report. It
		// becomes true only in the plain text import branch, or when generateImportExcelCode runs
		// (and that method always returns true). Embedded data, the stored-process text path and
		// HTML sources all return false.
		EGP egp = processFlowExtractor.getEgp();
		ResourceBundle bundle = processFlowExtractor.getBundle();
		boolean showCodeInReport = false;
		String sasCode = "";
		String parentExternalFileId = shortCutToFileElement.getShortcutParent();
		HashMap<String, ExternalFile> externalFiles = egp.getExternalFileList();
		ExternalFile externalFile = externalFiles.get(parentExternalFileId);
		
		// embedded data is only reported; Excel, text and HTML sources are handled below
		if(importTaskElement.isEmbedDataInCode()){
			processFlowExtractor.writeMessage("sasNote", 
					bundle.getString("ImportCodeIncluded.txt").replace("${0}", importTaskElement.getLabel()), 
					importTaskElement.getId());
			processFlowExtractor.writeMessage(
					"sasWarning", 
					bundle.getString("EmbedWarningReport.txt").replace("${0}", externalFile.getDna().getFullPath()), 
					importTaskElement.getId());
			showCodeInReport = false;
		}else{
		
			
			// Source types are compared without regard to case. Both the classic and the XML Excel
			// type names take the Excel path.
			if(importTaskElement.getSourceType().equalsIgnoreCase("ExcelFile") ||
					importTaskElement.getSourceType().equalsIgnoreCase("Excel12XMLFile")){
				// When the flag is set, no code is written to the step and the method returns
				// false.
				if(!importTaskElement.isUseAccPCFFIfAvail()){
					// not an embedded file, it is an Excel file so generate Excel import code
					showCodeInReport = generateImportExcelCode(processFlowExtractor, shortCutToFileElement, importTaskElement, codeStep);
				}
			}else if(importTaskElement.getSourceType().equalsIgnoreCase("TextFile")){ 
				// not an embedded file, it is a text file so write text file import code
				if(!importTaskElement.isGenerateStoredProcessCode()){
					// generateTextImportCode writes its own encoding warnings through
					// generateEncodingValue. Those messages therefore appear before the
					// manual-update warning and the text data warning that follow.
					sasCode = generateTextImportCode(processFlowExtractor, importTaskElement, externalFile);
					showCodeInReport = true;
					codeStep.getParameters().setCode(sasCode);	
					processFlowExtractor.writeMessage(
							"sasWarning envIssues dataIssues", 
							bundle.getString("ManualUpdateReq.txt").
								replace("${0}",  EGPUtility.getElementTypeName(bundle, importTaskElement)).
								replace("${1}", importTaskElement.getLabel()),  
							importTaskElement.getId());
					WarningUtilities.writeTextFileDataWarning(processFlowExtractor, importTaskElement, externalFile, importTaskElement.getId());	
				}else{
					// In the stored-process case the CodeStep code is left untouched. Only a note
					// and the text data warning are written.
					processFlowExtractor.writeMessage(
							"sasNote", 
							bundle.getString("ImportGeneratedCode.txt"),
							importTaskElement.getId());
					WarningUtilities.writeTextFileDataWarning(processFlowExtractor, importTaskElement, externalFile, importTaskElement.getId());	
				}
			}else if(importTaskElement.getSourceType().equalsIgnoreCase("HTMLFile") && !importTaskElement.isEmbedDataInCode()){
				// HTML sources get a one-line SAS comment as their code, and an error naming the
				// task label is reported.
				codeStep.getParameters().setCode("/* " + bundle.getString("HTMLImportComments.txt") + " */");
				processFlowExtractor.writeMessage("sasError", 
						bundle.getString("HTMLImportError.txt").replace("${0}", importTaskElement.getLabel()),
						importTaskElement.getId());
			}
		}
		return showCodeInReport;
	}
	
	
	
	
	/**
	 * Set empty code for an Excel import and write the related warnings.
	 * 
	 * @param processFlowExtractor 
	 * @param shortCutToFileElement
	 * @param importTaskElement
	 * @param codeStep 
	 */
	public static boolean generateImportExcelCodeNew(
            EGProcessFlowExtractor processFlowExtractor, 
			ShortCutToFileElement shortCutToFileElement, 
			ImportTaskElement importTaskElement, 
			CodeStep codeStep) {
 		
		// Sets the step's code to an empty string and writes the same Excel data warning and
		// manual-update warning as generateImportExcelCode. It always returns true.
		EGP egp = processFlowExtractor.getEgp();
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String sbCode = "";
		String parentExternalFileId = shortCutToFileElement.getShortcutParent();
		HashMap<String, ExternalFile> externalFiles = egp.getExternalFileList();
		ExternalFile externalFile = externalFiles.get(parentExternalFileId);
		
		Vector<DataDescriptor> eodl = importTaskElement.getExpectedOutputDataList();
		DataDescriptor dd = null;
		
		if(eodl != null && eodl.size() > 0){
			// When the list is present, the first expected output descriptor names the target data
			// set.
			dd  = eodl.get(0);
		}
		
		String out = dd.getLibraryName() + "." + dd.getMember();
		
		
		ExcelSpecificInfo info = importTaskElement.getExcelInfo();
		boolean autoExpandRange = info.isAutoExpandRange();
		
		
		boolean terminateCodeGeneration = false;
		
		codeStep.getParameters().setCode(sbCode);	
		
		
		//**********************************
		// Dataset Warning
		//**********************************
		WarningUtilities.writeExcelDataWarning(processFlowExtractor, importTaskElement, externalFile, importTaskElement.getId());	
			
		
		processFlowExtractor.writeMessage(
				"sasWarning envIssues dataIssues", 
				bundle.getString("ManualUpdateReq.txt").
					replace("${0}",  EGPUtility.getElementTypeName(bundle, importTaskElement)).
					replace("${1}", importTaskElement.getLabel()),  
				importTaskElement.getId());
		
		return true;
	}
	
	
	
	/**
	 * Generate code to import an Excel file that is not an embedded data file. 
	 * 
	 * @param processFlowExtractor 
	 * @param shortCutToFileElement
	 * @param importTaskElement
	 * @param codeStep 
	 */
	public static boolean generateImportExcelCode(
            EGProcessFlowExtractor processFlowExtractor, 
			ShortCutToFileElement shortCutToFileElement, 
			ImportTaskElement importTaskElement, 
			CodeStep codeStep) {
 		
		// Builds a three-step program. PROC IMPORT reads the workbook into a temporary WORK data
		// set. A DATA step copies it to the real output, applying lengths, labels, formats,
		// informats, renames and drops taken from the field metadata. PROC DATASETS then deletes
		// the temporary data set.
		EGP egp = processFlowExtractor.getEgp();
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String sasCode = "";
		String parentExternalFileId = shortCutToFileElement.getShortcutParent();
		HashMap<String, ExternalFile> externalFiles = egp.getExternalFileList();
		ExternalFile externalFile = externalFiles.get(parentExternalFileId);
		String fullPath = externalFile.getDna().getFullPath();
		
		Vector<DataDescriptor> eodl = importTaskElement.getExpectedOutputDataList();
		DataDescriptor dd = null;
		
		if(eodl != null && eodl.size() > 0){
			// Only the first expected output descriptor is used. Its library and member form the
			// output name "LIB.MEMBER".
			dd  = eodl.get(0);
		}
		
		
		boolean handleNliteral = false;
		String member = dd.getMember();
		
		// if member name does not need to be quoted then return the member name
		String memName = StringUtil.sasValidLiteral(member, false, false);
		if (!memName.equals(member))
		{
			handleNliteral = true;
			member = memName;
		}
		
		String out = dd.getLibraryName() + "." + member;
		
		
		ExcelSpecificInfo info = importTaskElement.getExcelInfo();
		boolean autoExpandRange = info.isAutoExpandRange();
				
		String sheet = "";
		String range = "";
		String rangeName = "";
		String rangeEndLetter = "";
		String rangeStart = "";
		if(!info.isSelectedTableOrRangeIsNull()){
			// the selection holds sheet, range name and range as DEL-separated parts after the first part
			String [] rangeParts = info.getSelectedTableOrRange().split("\u007F");
			// With fewer than four parts, sheet, rangeName and range all stay empty. In that case
			// PROC IMPORT gets neither SHEET= nor RANGE=.
			if(rangeParts != null && rangeParts.length >= 4){
				sheet = rangeParts[1]; 
				rangeName = rangeParts[2].trim();
				
				range = rangeParts[3].trim();
				if(range.length() > 0){
					// For range "A1:D20", rangeStart becomes "A1" and rangeEnd "D20". The loop
					// stops at the first digit (index 1), so rangeEndLetter is "D". A range
					// without ":" leaves both pieces empty.
					String [] colParts = range.split(":");
					if(colParts != null && colParts.length >= 2){
						rangeStart = colParts[0];
						String rangeEnd = colParts[1];
						int i = 0;
						for (i = 0; i < rangeEnd.length(); i++) {
							if (Character.isDigit(rangeEnd.charAt(i))) {
								break;
							}
						}
						rangeEndLetter = rangeEnd.substring(0, i);
					}
				}
			}
		}
		
		
		// The leading comment block records the import settings: source path, output data set,
		// sheet, range and the header-row and naming options.
		sasCode += "/* --------------------------------------------------------------------" + "\n";
		sasCode += "" +  "\n";
		sasCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasCode += "" +  "\n";
		sasCode += bundle.getString("CodeImportSettings.txt") + "\n";
		sasCode += bundle.getString("SourceDataFile.txt") + "\n";
		sasCode += bundle.getString("SourceDataFilePath.txt").replace("${0}", fullPath) + " " +  "\n";
		sasCode += "" +  "\n";
		sasCode += bundle.getString("OutputSASDataSet.txt") + "\n";
		sasCode += bundle.getString("OutputData.txt").replace("${0}", out) + "\n";		
		sasCode += "" +  "\n";
		if ((sheet.trim()).length() > 0) {
			sasCode += bundle.getString("WorksheetSpecified.txt").replace("${0}", sheet.trim()) + "\n";
		}
		// A named range takes priority over a cell range. The auto-expand note is written only for
		// a cell range, matching the RANGE= logic further down.
		if ((rangeName.trim()).length() > 0) {
			sasCode += bundle.getString("RangeSpecified.txt").replace("${0}", rangeName.trim()) + "\n";
		} else if ((range.trim()).length() > 0) {
			sasCode += bundle.getString("RangeSpecified.txt").replace("${0}", range.trim()) +  "\n";
			if (autoExpandRange) {
				sasCode += bundle.getString("ExpandRowRangeSet.txt") + "\n";
			}
		}
		if (info.isFirstRowHasFieldNames()) {
			sasCode += bundle.getString("FirstRow.txt") + "\n";
		}
		if (info.isUseV7FieldNames()) {
			sasCode += bundle.getString("SASNamingConventions.txt") + "\n";
		}
		sasCode += "" +  "\n";
		sasCode += "   -------------------------------------------------------------------- */" + "\n";
		sasCode += "" +  "\n";
		
		// Import into a temporary data set, then copy it to the output and delete it.
		String uniqueSuffix = "TEMP" + System.currentTimeMillis();
		String uniqueDSN = "WORK." + uniqueSuffix;
		
		// Any path ending in .XLS (in any case) uses DBMS=XLS. Otherwise EXCEL4 is used for Excel
		// 4 workbooks and EXCEL for everything else, including .xlsx.
		String dbms = "EXCEL";
		if(fullPath.toUpperCase().endsWith(".XLS")){
			dbms = "XLS";
		}else{
			if(info.isExcel4Workbook()){
				dbms = "EXCEL4";
			}
		}
		sasCode += "PROC IMPORT OUT="+uniqueDSN+" DATAFILE=\"" + fullPath + "\"\n";
		sasCode += "    DBMS="+dbms+" REPLACE;\n";
		if(info.isFirstRowHasFieldNames())
			sasCode += "    GETNAMES=YES;\n";
		else
			sasCode += "    GETNAMES=NO;\n";
		// RANGE= and SHEET= are written only when a sheet name was parsed. A named range is
		// written alone. A cell range is prefixed with "sheet$". Example: sheet "Sheet1", range
		// "A1:D20" with auto-expand becomes RANGE='Sheet1$A1:D1048576'.
		if(sheet.length() > 0){
			if(rangeName.length() > 0){
				sasCode += "    RANGE='" + rangeName + "';\n";
			}else if(range.length() >0){
				if(autoExpandRange){
					range = rangeStart +":" + rangeEndLetter + "1048576";
				}
				sasCode += "    RANGE='" + sheet + "$" + range + "';\n";
			}else{
				sasCode += "    SHEET='" + sheet + "';\n";
			}
		}
		sasCode += "RUN;\n\n";
		
		Vector<FieldInfoData> fid = importTaskElement.getFieldInfoData();
		boolean firstRowHasFieldName = info.isFirstRowHasFieldNames();
		String lengths = "";
		String labels = "";
		String drops = "";
		String formats = "";
		String informats = "";  
		String nameMappingCode = ""; // assignments from the source column names to the cleaned-up names
		
		// When a field name differs from its source name, the cleaned-up name gets the
		// source column's values, the source name becomes its label and the source column is dropped.
		
		String name = null;
		String srcName = null;
		// Each field adds lines to the LENGTH, FORMAT and INFORMAT lists (only for included
		// fields), to the DROP and LABEL lists, and to the rename assignments. These lists are
		// assembled into the DATA step after the loop.
		for(int fidIdx=0; fidIdx<fid.size(); fidIdx++){
			FieldInfoData fieldInfo = fid.get(fidIdx);
			name = "";
			if(firstRowHasFieldName){
				name = fieldInfo.getName();
				srcName = fieldInfo.getSrcName();
				
				// A field whose name differs from its source column is copied from the source
				// column under the cleaned-up name. The source column is dropped, and the original
				// header text becomes the label.
				if(!name.equals(srcName)){
					name = StringUtil.convertExcelColumnName(name);
					name = StringUtil.sasValidLiteral(name, false, false);

					// Source names longer than 32 characters get neither an assignment nor a drop
					// entry. Only their label is written.
					if(srcName.length() <= 32){
						srcName = StringUtil.sasValidLiteral(srcName, false, false);
						if(fieldInfo.isIncludeInOutput()){
							nameMappingCode += name + "=" + srcName + ";" + "\n";
						}
						drops += srcName + " " + "\n";
					}
					// The label uses the raw source name with each double quote doubled. For
					// example, Size "cm" becomes "Size ""cm""".
					labels +=  name + "= " +"\"" + fieldInfo.getSrcName().replace("\"", "\"\"") + "\"" + "\n";
				}else{
					// Apply simple validation on the selected field names.
					name = StringUtil.convertExcelColumnName(name);
					name = StringUtil.sasValidLiteral(name, false, false);
					name = StringUtil.convertExcelColumnName(name);
					if(!fieldInfo.isIncludeInOutput()){
						drops += name + " " + "\n";
					}
				}
			}else{
				// Without a header row, the stored field names are only made SAS-valid. Excluded
				// fields are dropped.
				name = fieldInfo.getName();
				name = StringUtil.sasValidLiteral(name, false, false);
				if(!fieldInfo.isIncludeInOutput()){
					drops += name + " " + "\n";
				}
			}
			
			if(fieldInfo.isIncludeInOutput()){
				// Character fields get "$ " before the length, so a String of length 20 gives
				// "name $ 20". Numeric fields get a single space.
				String dollar = " ";	
				if(fieldInfo.getDataType().equalsIgnoreCase("String")){
					dollar = "$ ";
				}
				lengths += "        " + name + "        " + dollar +  fieldInfo.getLength()  + "\n";
				formats += "        " + name + "        "   + fieldInfo.getFormat()  + "\n";
				informats += "        " + name + "        " + fieldInfo.getInformat()  + "\n";
			}
			
		}
	
		if (handleNliteral) {
			// The current VALIDMEMNAME setting is saved in the macro variable validmemvarval
			// before EXTEND is set. It is restored right after the DATA step's RUN, so the change
			// applies only to that step.
			sasCode += "%let validmemvarval= %sysfunc(getoption(VALIDMEMNAME));\n";
			sasCode += "options validmemname=extend;\n\n";
		}
		sasCode += "DATA " + out + ";\n";
		// LENGTH is placed before SET. SAS fixes a variable's length at its first mention, so this
		// order makes the declared lengths apply to the imported columns.
		sasCode += "LENGTH " + "\n"; 
		sasCode += lengths +"; " + "\n" + "\n";
		sasCode += " SET " + uniqueDSN+"; " + "\n" + "\n"; 
		if(drops.length() > 0){
			sasCode += "DROP " + "\n"; 
			sasCode += drops +"; " + "\n" + "\n";
		}
		if(labels.length() > 0){
			sasCode += "LABEL " + "\n"; 
			sasCode += labels +"; " + "\n" + "\n"; 	
		}
		sasCode += "FORMAT " + "\n"; 
		sasCode += formats +"; " + "\n" + "\n";
		sasCode += "INFORMAT " + "\n"; 
		sasCode += informats +"; " + "\n" + "\n";
		// The rename assignments come after SET so the source column values are already loaded.
		// DROP removes those source columns only from the output, so the assignments can still
		// read them.
		if(nameMappingCode.length() > 0){
			sasCode += nameMappingCode + "\n";
		}
		sasCode += "RUN;\n\n";
		
		if (handleNliteral) {
			sasCode += "\noptions validmemname="+"&"+"validmemvarval;\n";
		}
		
		// The temporary member is deleted by its suffix alone, because it was created in WORK.
		sasCode += "PROC DATASETS LIB=WORK NOLIST;\n";
		sasCode += "    DELETE " + uniqueSuffix + ";\n";
		sasCode += "QUIT; \n";
		
		// The finished program replaces the step's code before the data warning and the
		// manual-update warning are written.
		codeStep.getParameters().setCode(sasCode);	
		
		
		//**********************************
		// Dataset Warning
		//**********************************
		WarningUtilities.writeExcelDataWarning(processFlowExtractor, importTaskElement, externalFile, importTaskElement.getId());	
			
		
		processFlowExtractor.writeMessage(
				"sasWarning envIssues dataIssues", 
				bundle.getString("ManualUpdateReq.txt").
					replace("${0}",  EGPUtility.getElementTypeName(bundle, importTaskElement)).
					replace("${1}", importTaskElement.getLabel()),  
				importTaskElement.getId());
		
		return true;
	}
	
	
	/**
	 * Reads the letters as a base-26 number. "AA" gives 1×26+1 = 27 and "AB" gives 28; an empty
	 * string gives 0. Only upper-case A–Z map to 1–26.
	 */
	public static int getExcelColumnNumber(String column) {
	    int result = 0;
	    // Excel column letters form a base-26 number where A=1 ... Z=26.
	    for (int i = 0; i < column.length(); i++) {
	        result *= 26;
	        result += column.charAt(i) - 'A' + 1;
	    }
	    return result;
	}
	 
	
	
	
	
	
	/**
	 * Generate encoding value and comments to specify default encoding.
	 * @param importTaskElement
	 * @return
	 */
	private static String generateEncodingValue(EGProcessFlowExtractor processFlowExtractor, ImportTaskElement importTaskElement) {
		// Chooses the encoding for a text import and writes two warnings each time it is called.
		// One names the chosen encoding and its SAS name, and one asks for manual checking.
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String encoding = "";
		String sasEncoding = "";
		String localEncoding = importTaskElement.getLocalSourceFileEncoding();
		encoding = importTaskElement.getUserSourceFileEncodingOverride(); 
	
		
		// An override of "0" means the user set none, so the locally detected encoding is used.
		if (encoding.equalsIgnoreCase("0")) {
			encoding = localEncoding;			// no user override, use the local source file encoding
		}
		// The returned SAS encoding name is what generateTextImportCode puts into the INFILE
		// ENCODING= option.
		sasEncoding = EGPUtility.getSASEncodingName(encoding);
		
		String encodingName = EGPUtility.getEncodingDisplayName(encoding);
		processFlowExtractor.writeMessage("sasWarning", bundle.getString("EncodingSpecified.txt").replace("${0}", encodingName).replace("${1}", sasEncoding), importTaskElement.getId());
		processFlowExtractor.writeMessage("sasWarning", bundle.getString("ManualIntervention.txt"), importTaskElement.getId());
		return sasEncoding;
	}
	
	
	
	
	/**
	 * Generate a text import datastep
	 * 
	 * @param processFlowExtractor 
	 * @param importTaskElement
	 * @param externalFile
	 * @return
	 */
	private static String generateTextImportCode(EGProcessFlowExtractor processFlowExtractor, ImportTaskElement importTaskElement, ExternalFile externalFile) {
		// The encoding is resolved first, so its warnings are written before any code is built.
		// The result is a single DATA step with LENGTH, LABEL, FORMAT and INFORMAT statements,
		// then INFILE with options and INPUT, all driven by the field metadata.
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String encoding = generateEncodingValue(processFlowExtractor, importTaskElement);
		TextSpecificInfo textInfo = importTaskElement.getTextInfo();
		Vector<FieldInfoData> fieldInfoData = importTaskElement.getFieldInfoData();
		
		
		int fidLen =  fieldInfoData.size();
		String inputFile = externalFile.getDna().getFullPath();
		Vector <DataDescriptor>eodl = importTaskElement.getExpectedOutputDataList();
		DataDescriptor dd = null;
		if(eodl !=null && eodl.size()>0){
			dd = eodl.get(0);
		}
		// The first expected output descriptor names the output as "LIB.MEMBER".
		String out = dd.getLibraryName() + "." + dd.getMember();
		
		//	OUT = output data set
		String sasCode = "";
		// generate comments to note user settings
		sasCode += "/* --------------------------------------------------------------------" + "\n";
		sasCode += "" +  "\n";
		sasCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasCode += "" +  "\n";
		sasCode += bundle.getString("SourceFile.txt").replace("${0}", externalFile.getDna().getFullPath()) + " " +  "\n";
		sasCode += "" +  "\n";
		sasCode += bundle.getString("OutputData.txt").replace("${0}", out) + "\n\n";
		sasCode += "----------------------------------------------------------------------- */" + "\n";
		sasCode += "" +  "\n";
	
		sasCode += "DATA " + out + ";\n";
		// LENGTH: write length for new variables
		sasCode += "    LENGTH " + "\n";
		FieldInfoData fid = null;
		String dollar = "";
		// The included fields are counted up front so each statement loop can tell which included
		// field comes last. For 3 fields with 2 included, numCols is 2: colCnt 0 ends with a
		// newline and colCnt 1 ends with ";".
		int numCols = 0;
		for(int i=0; i<fidLen; i++){
			 fid = fieldInfoData.get(i);
			 if (fid.isIncludeInOutput()) {
				 ++numCols;
			 }
		}
		int colCnt = 0;
		for(int i=0; i<fidLen; i++){
			 fid = fieldInfoData.get(i);
			 if (fid.isIncludeInOutput()) {
				 if(fid.getDataType().equalsIgnoreCase("String")){
					 dollar = "$ ";
				 }else{
					 dollar = "  "; // 2 spaces
				 }
				 
				 sasCode +=  "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "        " + dollar + fid.getLength();
				 // the last variable ends the statement with a ;
				 if(colCnt < numCols-1){
					 sasCode +=  "\n";
				 }else{
					 sasCode +=  ";\n";
				 }
				 ++colCnt;
			 }
		}
		
		 colCnt = 0;
		// LABEL: write label for new variables
		sasCode +=  "   LABEL " + "\n";
		for(int i=0; i<fidLen; i++){
			 fid = fieldInfoData.get(i);
			 if (fid.isIncludeInOutput()) {
				 String label = fid.getLabel();
				 // Double quotes in the label are doubled so the label can sit inside a
				 // double-quoted SAS string. For example, A"B becomes "A""B".
				 label = label.replaceAll("\"", "\"\"");
				 sasCode +=  "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + " = \"" + StringUtil.sasValidLiteral(label, false, false) + "\"";
				 // the last variable ends the statement with a ;
				 if(colCnt < numCols - 1){
					 sasCode +=  "\n";
				 }else{
					 sasCode +=  ";\n";
				 }
				 ++colCnt;
			 }
		}
		colCnt = 0;
		// FORMAT: write format for new variables
		sasCode +=  "   FORMAT " + "\n";
		for(int i=0; i<fidLen; i++){
			 fid = fieldInfoData.get(i);
			 if (fid.isIncludeInOutput()) {
				 sasCode +=  "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "        " + fid.getFormat();
				 // the last variable ends the statement with a ;
				 if(colCnt < numCols-1){
					 sasCode +=  "\n";
				 }else{
					 sasCode +=  ";\n";
				 }
				 ++colCnt;
			 }
		}
		colCnt = 0;
		// INFORMAT: write informat for new variables
		sasCode +=  "   INFORMAT " + "\n";
		for(int i=0; i<fidLen; i++){
			 fid = fieldInfoData.get(i);
			 if (fid.isIncludeInOutput()) {
				 sasCode +=  "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "        " + fid.getInformat();
				 // the last variable ends the statement with a ;
				 if(colCnt < numCols-1){
					 sasCode +=  "\n";
				 }else{
					 sasCode +=  ";\n";
				 }
				 ++colCnt;
			 }
		}
		
		// The stored delimiter is turned into a SAS hex literal, used only when the file is
		// delimited.
		String delimiter = unravelDelimiter(textInfo.getDelimiter());
		//		INFILE = '<filename>'		Name of the source text file
	    sasCode +=  "  INFILE '" + inputFile +"'\n";
	    //		LRECL = len guess			The max number of characters per record (usually detected)
	    sasCode +=  "      LRECL=" + importTaskElement.getMaxRecordLength() + " \n";
	   	//	    FIRSTOBS = start rec		Skip rows and start reading the source file at a specified row 
	   	if(textInfo.getDataStartRecordNumber()>1){
	   		sasCode +=  "      FIRSTOBS=" + textInfo.getDataStartRecordNumber() + " \n";
	   	}
		//		OBS = end rec			Limit the number of rows read in the source file
		if (textInfo.isLimitRecordsToRead()) {	
			// OBS is an absolute record number, so the start offset is added. Starting at record 3
			// with a limit of 100 gives OBS=102, which reads records 3 through 102.
			int recLimit =  textInfo.getMaximumNumberOfRecordsToRead() + textInfo.getDataStartRecordNumber() - 1;
			sasCode +=  "      OBS=" + recLimit + " \n";
		}
		//		ENCODING = enc				Specify the encoding value to use
		sasCode +=  "      ENCODING=\"" + encoding + "\" \n";
		
		// When isDelimitedNotFixed is true, the delimited options DLM, MISSOVER and DSD are
		// written. Otherwise TRUNCOVER is written together with column pointers in INPUT.
		if (textInfo.isDelimitedNotFixed()){  
			sasCode +=  "      DLM=" + delimiter + " \n";
			sasCode +=  "      MISSOVER \n" ;
			sasCode +=  "      DSD ; \n";
		}else{
			sasCode +=  "      TRUNCOVER ; \n";
		}
		
		
		// INPUT: write input statement
		sasCode +=   "  INPUT " + "\n";
		String typeChar = "";
		colCnt = 0;
		for(int i=0; i<fidLen; i++){
			 fid = fieldInfoData.get(i);
			 if (fid.isIncludeInOutput()) {
				 // Non-character fields get the "??" modifier, which stops SAS from writing
				 // invalid-data notes and setting _ERROR_ when a value does not match the
				 // informat.
				 if(fid.getDataType().equalsIgnoreCase("String")){
					 typeChar = "";
				 }else{
					 typeChar = "?? ";
				 }
				 if (textInfo.isDelimitedNotFixed()) {
					 // Delimited fields use list input with the ":" modifier, so the informat
					 // applies only up to the next delimiter. Fixed fields use an @column pointer
					 // taken from the field's location.
					 sasCode +=  "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "                  : " + typeChar  + fid.getSrcInformat();
				 } else {
					 sasCode +=  "     @" + fid.getLocation() + "  " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "                    " + typeChar  + fid.getSrcInformat();
				 }
				 if(colCnt < numCols-1){
					 sasCode +=  "\n";
				 }else{
					 sasCode +=  ";\n";
				 }
				 ++colCnt;
			 }
		}
		sasCode +=  "RUN;";
	
		return sasCode;
	}

	private static String unravelDelimiter(String delimiter) {
		String codeDelimiter = "";
		// Expects an XML numeric character reference such as "&#x9;". The prefix is dropped and
		// the last character (the ";") is removed, giving "9". A single digit is padded to "09",
		// and the result is written as '09'x.
		if(delimiter.indexOf("&#x")==0){
			codeDelimiter = delimiter.substring(3);
		}
		if(codeDelimiter.endsWith(";")){
			
		}
		// The last character is cut before padding. For "&#x2C;" the result is "2C" with no
		// padding, giving '2C'x.
		codeDelimiter  = codeDelimiter.substring(0, codeDelimiter.length()-1);
		if(codeDelimiter.length() == 1){
			codeDelimiter  = "0" + codeDelimiter;
		}
		codeDelimiter = "'" + codeDelimiter + "'x";
		return codeDelimiter;
	}

	/**
	 * Generate the export code for an Export task.
	 * 
	 * @param processFlowExtractor 
	 * @param exportTaskElement
	 * @return
	 */
	public static String generateExportCode(EGProcessFlowExtractor processFlowExtractor, ExportTaskElement exportTaskElement) {
		// Builds an export program. It resolves the input data set from the export's shortcut,
		// writes a comment header and an optional libname, then adds the code for the output file
		// type.
		EGP egp = processFlowExtractor.getEgp();
		ResourceBundle bundle = processFlowExtractor.getBundle();
		HashMap<String, BaseElement> baseElements = egp.getBaseElements();
		HashMap<String, Data> dataList = egp.getDataList();
		
		String sasCode = "";
		
		ExportTaskElement.ExportTask exportTask = exportTaskElement.getExportTask();
		Vector<DataDescriptor> eodl = exportTaskElement.getExpectedOutputDataList();
		// The output comes from the first expected output's file path. It may be null, and the
		// Libref branch below uses that to choose between a library copy and a file copy.
		String out = eodl.get(0).getFilePath();
		
		
		String in = "";
		// the export source is referenced through a shortcut element
		String shortcutId= exportTask.getExportElementId();

		// find the shortcutId in the base elements list 
		BaseElement exportSourceElement = baseElements.get(shortcutId);
		
		String inputDataSetServer = "";
		Data data = null;
		String librefDefinitionCode = "";
		
		// Only a shortcut to data sets in, data and the input server. For any other source
		// element, in stays empty, data stays null, and the generated code names no input.
		if(exportSourceElement instanceof ShortCutToDataElement ){
			
			ShortCutToDataElement shortcutToDataElement = (ShortCutToDataElement) exportSourceElement;
			// map to data element using the parent 
			 data = dataList.get(shortcutToDataElement.getShortcutParent());
				Data.RawActiveDataSourceState radss = data.getRadss();
				String name = radss.getName();
				String fullPath = radss.getFullPath();
				// With a full path, a temporary libref points at the directory left after removing
				// the name. String.replace removes every occurrence of the name, so
				// "/p/cars.sas7bdat" with name "cars.sas7bdat" gives "/p/".
				if(fullPath.length() > 0){
					String path = fullPath.replace(radss.getName(), "");
					librefDefinitionCode = "libname ss_etemp \"" + path + "\"; \n\n";
					in = "ss_etemp." + StringUtil.sasValidLiteral(data.getTable(), false, true);
				}else{
					in = radss.getLibrary() + "." + StringUtil.sasValidLiteral(name, false, true);
				}
				inputDataSetServer = radss.getServer();
		}
				 	
		sasCode += "/* --------------------------------------------------------------------" + "\n";
		sasCode += "" +  "\n";
		sasCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasCode += "" +  "\n";
		sasCode += bundle.getString("Source.txt").replace("${0}", in) + " " +  "\n";
		sasCode += "" +  "\n";
		// The export description is inserted as it is. Any line breaks it needs must already be
		// part of the text.
		sasCode += exportTask.getExportDescription();
		sasCode += "----------------------------------------------------------------------- */" + "\n\n";
		
		sasCode += librefDefinitionCode; // only set if a file path was found
		
		// Types are matched without regard to case. An unrecognised type produces only the comment
		// header and any libname line.
		String exportType = exportTask.getOutputFileType();
		if(exportType.equalsIgnoreCase("csv")){
			sasCode += generateExportCSVCode(exportTaskElement, in, out);
		}else if(exportType.equalsIgnoreCase("txt2")){
			sasCode += generateExportSpaceDelimitedTextCode(exportTaskElement, in, out);
		}else if(exportType.equalsIgnoreCase("txt3")){
			sasCode += generateExportTextCode(exportTaskElement, in, out);
		}else if(exportType.equalsIgnoreCase("xlsx") || exportType.equalsIgnoreCase("xls")){
			sasCode += generateExportExcelCode(exportTaskElement, exportType, in, out);			
		}else if(exportType.equalsIgnoreCase("tab")){
			sasCode += generateExportTabDelimitedTextCode(exportTaskElement, in, out);	
		}else if(exportType.equalsIgnoreCase("sas7bdat")){
			sasCode += generateExportSas7bdatCode(processFlowExtractor, exportTaskElement, in, out);	
		} else if(exportType.equalsIgnoreCase("Libref")){
			// A Libref export without a file path copies into a library via generateExportLibref.
			// With a path, it is written as a .sas7bdat file.
			if (out == null) {
				sasCode += generateExportLibref(processFlowExtractor, exportTaskElement, inputDataSetServer, data, in);
				
			} else {
				sasCode += generateExportSas7bdatCode(processFlowExtractor, exportTaskElement, in, out);	
			}
		}
		
		
		return sasCode;
	}

	/**
	 * Wrap the export code in a macro that skips the export when the output already exists.
	 * @param code
	 * @param out
	 * @param isFile
	 */
	public static String wrapExportWithExistenceCheck(String code, String out, boolean isFile) {
		// Wraps code in a macro that is defined and called at once. The check uses FILEEXIST with
		// the path in quotes for files, or EXIST with the data set name for tables, and the export
		// runs only when the target is not found.
		String sasCode = "";
		sasCode += "%macro doexport; \n";
		if (isFile) {
			sasCode += "%if %sysfunc(fileexist('" + out + "')) %then \n";
		} else {
			sasCode += "%if %sysfunc(exist(" + out + ")) %then \n";
		}
		sasCode += "%do; " + "\n";
		sasCode += "   %put Export did not occur because " + out + " already exists.;\n";
		sasCode += "%end; " + "\n ";
		sasCode += "%else " + "\n " ;
		sasCode += "%do; " + "\n ";
		sasCode += code;
		sasCode += "%end; \n";
		sasCode += "%mend; \n";
		sasCode += "%doexport; \n";			
		return sasCode;
	}
	public static String generateExportLibref(EGProcessFlowExtractor processFlowExtractor, ExportTaskElement exportTaskElement, String inputDataSetServer, Data data, String in) {
		// Copies the input data set into the output library with PROC APPEND. Before that it runs
		// PROC CONTENTS on the input member and writes the result to an n-literal data set
		// "Out2For<member>".
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String sasCode = "";

		// find the output and server
		Vector<DataDescriptor> eodl = exportTaskElement.getExpectedOutputDataList();
		// With no expected output list the result is an empty string and nothing is reported.
		if (eodl != null) {
			DataDescriptor dd = eodl.get(0);
			String outTable = dd.getMember();
			String outLibraryName = dd.getLibraryName();
			String outFullDSN = "";
			// A null member leaves outFullDSN empty. That empty name is then used in the message
			// and in the generated statements.
			if (outTable != null) {
				outFullDSN =  outLibraryName + "." + StringUtil.sasValidLiteral(outTable, false, true);
			}
			
			String label = dd.getLabel();
			String outputDataSetServer = dd.getServerName();
			// A missing output server is treated as the input server, so no cross-server error is
			// reported.
			if (outputDataSetServer == null) {
				outputDataSetServer = inputDataSetServer;
			}
			// The error is only reported. Code generation still continues below.
			if (!inputDataSetServer.equalsIgnoreCase(outputDataSetServer)) {
					// cross server copies are not supported
					processFlowExtractor.writeMessage(
							"sasError",
							bundle.getString("CrossServerNotSupported.txt").
								replace("${0}", in).
								replace("${1}",  inputDataSetServer).
								replace("${2}", outFullDSN).
								replace("${3}", outputDataSetServer),
							exportTaskElement.getId());
			}
			// Without a data object (a source that was not a data shortcut), no statements are
			// produced and the result stays empty.
			if (data != null) {
				ExportTaskElement.ExportTask exportTask = exportTaskElement.getExportTask();
				boolean overwriteOutput = exportTask.isOverwriteExistingOutput();
				String inLibraryName = data.getRadss().getLibrary();
				String member = data.getRadss().getName();
				sasCode += "/* " + label + " - Detect integrity constraint step */ \n";
				sasCode += "proc contents out2=\"Out2For" + member + "\"n data=" +inLibraryName + "." + member+ "; run; \n";
				sasCode += "\n";
				sasCode += "/* " + label + " - Export step */ \n\n";
				
				// The output is passed to %_eg_conditional_dropds before the append, and PROC
				// APPEND then uses the output as BASE= and the input as DATA=.
				sasCode += "%_eg_conditional_dropds(" + outFullDSN + ");\n";
				sasCode += "  proc append base=" + outFullDSN + " data=" + in + "; \n ";
				sasCode += " run; \n";
				
				// When overwriting is off, the whole block runs only if EXIST finds no output
				// table.
				if (!overwriteOutput) {
					sasCode = wrapExportWithExistenceCheck(sasCode, outFullDSN, false);
				}
			}
		}

		return sasCode;
	}

	public static String generateExportSas7bdatCode(EGProcessFlowExtractor processFlowExtractor, ExportTaskElement exportTaskElement, String in, String out) {
		// Writes the input to a .sas7bdat file through a temporary ss_tmp libref. The member is
		// the default file name without its extension, and the folder is the output path minus
		// that file name and one separator.
		String sasCode = "";
		ExportTaskElement.ExportTask exportTask = exportTaskElement.getExportTask();
		String fileName = exportTask.getDefaultFileName();
		int idx = fileName.lastIndexOf(".");
		// For "cars.sas7bdat", idx is 4 and name is "cars". The file name must contain a dot, and
		// the output path must end with a separator plus that file name. Example:
		// "/out/cars.sas7bdat" (18 characters) minus 13 minus 1 leaves "/out".
		String name = fileName.substring(0, idx);
		String outputPath = exportTask.getOutputFilePathname();
		String outFolder = outputPath.substring(0, outputPath.length() - fileName.length() - 1);
		boolean handleNliteral = false;
		
		String varName = StringUtil.sasValidLiteral(name, false, false);
		if (!varName.equals(name)) {
			handleNliteral = true;
		}
		
		if (handleNliteral) {
			sasCode += "%let validmemvarval= %sysfunc(getoption(VALIDMEMNAME));\n";
			sasCode += "options validmemname=extend;\n\n";
		}
		// The libref is cleared right after the DATA step, so ss_tmp exists only for this copy.
		sasCode += "libname ss_tmp " + "\"" + outFolder + "\"; \n";
		if (handleNliteral)
			sasCode += "data " + "ss_tmp." + varName + ";\n";
		else
			sasCode += "data " + "ss_tmp." + name + ";\n";
		sasCode += "       set " + in + ";\n";
		sasCode += "run; \n";
		sasCode += "libname ss_tmp;\n";
		
		if (handleNliteral) {
			sasCode += "\noptions validmemname="+"&"+"validmemvarval;\n";
		}
							
		
		boolean overwriteOutput = exportTask.isOverwriteExistingOutput();
		if (!overwriteOutput) {
			RestSession session = processFlowExtractor.getSession();
			// A server OS name containing WIN or DNT is treated as Windows and uses a backslash.
			// Any other name uses "/".
			String os = session.getSasOS().toUpperCase();
			String slash = "/";
			if(os.indexOf("WIN") > -1 || os.indexOf("DNT") > -1){
				slash = "\\";
			}
			String outFullDSN = "";
			// The path checked for existence is rebuilt from folder, name and ".sas7bdat".
			// Example: "/out" becomes "/out/cars.sas7bdat".
			if(outFolder.endsWith(slash)){
				outFullDSN = outFolder + name + ".sas7bdat";
			}else{
				outFullDSN = outFolder + slash + name + ".sas7bdat";
			}
			sasCode = wrapExportWithExistenceCheck(sasCode, outFullDSN, true);
		}
		
		return sasCode;
	}


	/**
	 * Generate and return code for a  CSV Export.
	 * 
	 * @param exportTaskElement
	 * @param in
	 * @param out
	 * @return
	 */
	public static String generateExportCSVCode(ExportTaskElement exportTaskElement, String in, String out) {
		String sasCode = "";
		ExportTaskElement.ExportTask exportTask = exportTaskElement.getExportTask();
		
		// The label and replace options are appended to the DBMS line before its closing
		// semicolon. Example: "dbms=csv label replace;".
		sasCode += "proc export data=" + in +"\n";
		sasCode += "\t\t" +    "   outfile='" + out + "'"  + "\n";
		sasCode += "\t\t" +    "   dbms=csv";
		if(exportTask.isUseColumnLabels())
			sasCode +=  " label";	
	    if(exportTask.isOverwriteExistingOutput()) 
			sasCode += " replace";
		sasCode += "; \n";
		sasCode += "\t\t run; \n ";
		return sasCode;
	}
	
	/**
	 * Generate and return code for a SPACE Delimited Text Export.
	 * 
	 * @param exportTaskElement
	 * @param in
	 * @param out
	 * @return
	 */
	public static String generateExportSpaceDelimitedTextCode(ExportTaskElement exportTaskElement, String in, String out) {
		String sasCode = "";
		ExportTaskElement.ExportTask exportTask = exportTaskElement.getExportTask();

		sasCode += "proc export data="+in +"\n";
		sasCode += "\t\t" +    "   outfile='" + out + "'"  +"\n";
		sasCode += "\t\t" +    "   dbms=dlm";
		if(exportTask.isUseColumnLabels())
			sasCode += " label";	
	    if(exportTask.isOverwriteExistingOutput()) 
			sasCode += " replace";
		sasCode += ";\n" ;
		// DBMS=DLM needs an explicit DELIMITER statement, and here it is a single space.
		sasCode += "           delimiter=' '; \n" ;
		sasCode += "\t\t run; \n ";
		return sasCode;
	}
	/**
	 * Generate and return code for a TEXT Export.
	 * 
	 * @param exportTaskElement
	 * @param in
	 * @param out
	 * @return
	 */
	public static String generateExportTextCode(ExportTaskElement exportTaskElement, String in, String out) {
		String sasCode = "";
		ExportTaskElement.ExportTask exportTask = exportTaskElement.getExportTask();
		
		// Unlike the other export variants, this one writes no DBMS= option. The label and replace
		// options follow the OUTFILE line directly.
		sasCode += "proc export data="+in +"\n";
		sasCode += "\t\t" +    "   outfile='" + out + "'"  + "\n";
		if(exportTask.isUseColumnLabels())
			sasCode += " label";	
	    if(exportTask.isOverwriteExistingOutput()) 
			sasCode += " replace";
		sasCode += ";\n" ;
		sasCode += "\t\t run; \n ";
		return sasCode;
	}
	

	public static String generateExportTabDelimitedTextCode(ExportTaskElement exportTaskElement, String in, String out) {
		String sasCode = "";
		ExportTaskElement.ExportTask exportTask = exportTaskElement.getExportTask();

		sasCode += "proc export data="+in +"\n";
		sasCode += "\t\t" +    "   outfile='" + out + "'"  + "\n";
		sasCode += "\t\t" +    "   dbms=tab";
		if(exportTask.isUseColumnLabels())
			sasCode += " label";	
	    if(exportTask.isOverwriteExistingOutput()) 
			sasCode += " replace";
		sasCode += ";\n" ;
		sasCode += "\t\t run; \n ";
		return sasCode;
	}

	public static String generateExportExcelCode(ExportTaskElement exportTaskElement, String exportType, String in, String out) {
		String sasCode = "";
		ExportTaskElement.ExportTask exportTask = exportTaskElement.getExportTask();
	
		sasCode += "proc export data=" + in +"\n";
		sasCode += "\t\t" +    "   outfile='" + out + "'"  + "\n";
		// An exportType of "xlsx" in any case gives DBMS=XLSX. Anything else that reaches here,
		// which generateExportCode limits to "xls", gives DBMS=XLS.
		if(exportType.equalsIgnoreCase("xlsx")){
			sasCode += "\t\t" +    "   dbms=xlsx" ;
		}else{
			sasCode += "\t\t" +    "   dbms=xls";
		}
		if(exportTask.isUseColumnLabels())
			sasCode +=  " label";	
	    if(exportTask.isOverwriteExistingOutput()) 
			sasCode += " replace";
		sasCode += ";\n";
		sasCode += "\t\t run; \n ";
		return sasCode;
	}

	
	/**
	 * Generate the view code for a data object, based on its source type.
	 * 
	 * @param processFlowExtractor 
	 * @param data
	 */
	public static void generateViewCode(EGProcessFlowExtractor processFlowExtractor,  Data data, 
			BaseSubmitableElement bse,
			CodeStep codeStep, boolean isOutput) {
		// Writes view code for a data object at most once. The reported flag is set before
		// generation, so a failure still marks the object and later calls return at once.
		ResourceBundle bundle = processFlowExtractor.getBundle();
		
		if(data.isReported()) return;
		
		//
		// Continue and report on code for data object
		//
		
		data.setReported(true);
		
		// Any exception is turned into two error messages on the data element: a general problem
		// notice, and the exception message (or its toString when the message is null).
		try{
			
			Data.RawActiveDataSourceState radss = data.getRadss();
			
			String type = radss.getType();	
			// Types "DBFileTable" and "Table" both use the Excel import-and-view path. File types
			// use the local file path, and a plain data set uses its library and name.
			if(type.equalsIgnoreCase("DBFileTable") || 
					radss.getType().equalsIgnoreCase("Table"))
			{
				generateDBFileTableCode(data, bundle);
			}else if(type.equalsIgnoreCase("LocalFile") || 
					type.equalsIgnoreCase("File"))
			{	
				generateLocalFileCode(processFlowExtractor, data, bse, isOutput);
			}else if(type.equalsIgnoreCase("Dataset"))
			{
				generateDatasetCode(data, bundle);
			}else if(type.length() == 0){
				String memberType = data.getMemberType();
				if (memberType.equalsIgnoreCase("Unknown")) {
					String activeDataSource = data.getActiveDataSource();
					if (activeDataSource.startsWith("ODBC")) {
						data.setSasViewCode(generateODBCCode(processFlowExtractor, data));
					} else {
						data.setSasViewCode(generateGenericCode(data, bundle));
					}

				} else {
					if (memberType.equalsIgnoreCase("Dataset")) {
						generateNewDatasetCode(data, bundle);
					} else {
						data.setSasViewCode(generateGenericCode(data, bundle));
					}
				}
			} else {
				data.setSasViewCode(generateGenericCode(data, bundle));
			}
	
		}catch(Exception e){
			processFlowExtractor.writeMessage(
					"sasError", 
					bundle.getString("DataProblem.txt"),
					data.getId());  // id of the data element
			processFlowExtractor.writeMessage(
					"sasError", 
					bundle.getString("Error.txt").replace("${0}", e.getMessage() != null ? e.getMessage() : e.toString()),  
					data.getId());  // id of the data element
		}
	}

	/**
	 * @param processFlowExtractor 
	 * @param data
	 */
	private static String generateODBCCode(EGProcessFlowExtractor processFlowExtractor, Data data) {
		// Returns only a comment describing the ODBC connection, with no executable code. The
		// active data source string is split into its general part and its Extended Properties
		// part.
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String sasViewCode = "";
		sasViewCode += "/* --------------------------------------------------------------------" + "\n";
		sasViewCode += "" + "\n";
		sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasViewCode += "" + "\n";
		sasViewCode += bundle.getString("ODBCNoSupCode.txt") + "\n\n";
	
		String activeDataSource = data.getActiveDataSource();
		// Example: "ODBC;DSN=sales;Extended Properties=\"UID=u;PWD=p\"" gives the lines "DSN:
		// sales", "UID: u" and "PWD: ******". Only the text between the first and second "=" of
		// each pair is printed.
		String [] odbcParts = activeDataSource.split("Extended Properties=");
		if(odbcParts.length > 0){
			String generalPart = odbcParts[0];
			String [] generalParts = generalPart.split(";");
			for (int i = 0; i < generalParts.length; i++) {
				String odbcPart = generalParts[i];
				if(odbcPart.equalsIgnoreCase("ODBC")){
					sasViewCode += bundle.getString("ODBCDataSource.txt") + "\n";
				}else{
					String [] nameValuePair = odbcPart.split("=");
					if(nameValuePair.length > 1){
						sasViewCode += nameValuePair[0] + ": " + nameValuePair[1] + "\n"; //   <name>: <value>
					}
				}
			}
			if(odbcParts.length > 1){
				String extendedProps = odbcParts[1];
				// The surrounding double quotes of the extended property block are removed one at
				// a time, so a block missing one of them is still handled.
				if(extendedProps.startsWith("\"")){
					extendedProps = extendedProps.substring(1);
				}
				if(extendedProps.endsWith("\"")){
					extendedProps = extendedProps.substring(0, extendedProps.length()-1);
				}
				String [] extendedParts = extendedProps.split(";");
				if(extendedParts.length > 0){
					sasViewCode += bundle.getString("ExtendedProperties.txt") + "\n";
					for (int i = 0; i < extendedParts.length; i++) {
						String [] nameValuePair = extendedParts[i].split("=");
						if(nameValuePair.length > 1){
							String value = nameValuePair[1];
							// never write the password into the generated code
							if(nameValuePair[0].equalsIgnoreCase("PWD")){
								value = "******"; 
							}
							
 							sasViewCode += nameValuePair[0] + ": " + value + "\n";
						}
					}
 				}
			}
		}
		sasViewCode+=  bundle.getString("Table.txt").replace("${0}", data.getTable()) + "\n\n";
		sasViewCode += "----------------------------------------------------------------------- */\n";
		sasViewCode += "" +  "\n";
		return sasViewCode;
	}

	private static String generateGenericCode(Data data, ResourceBundle bundle) {
		// Returns a comment listing every known attribute of the data object. Full path, library
		// and parent name are printed only when they are not empty, and the server line only when
		// a server is set. It ends with the text asking the user to resolve the source.
		String sasViewCode = "";
		String sasName = data.getDisplayName().toUpperCase();// if there is no SAS prefix then use the display name
		Data.RawActiveDataSourceState radss = data.getRadss();
		sasViewCode += "/* --------------------------------------------------------------------" + "\n";
		sasViewCode += "" + "\n";
		sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasViewCode += "" + "\n";
		sasViewCode += bundle.getString("DataNodeNameInsert.txt").replace("${0}", data.getDisplayName());
		sasViewCode += bundle.getString("DataNodeInsert7.txt").replace("${0}", data.getActiveDataSource());
		sasViewCode += bundle.getString("DataNodeInsert8.txt").replace("${0}", data.getMemberType());
		if (radss.getServer().length()>0) {
			sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
		}
		sasViewCode += bundle.getString("DataNodeInsert9.txt").replace("${0}", data.getTable());
		sasName = data.getTable().toUpperCase();
		sasViewCode += bundle.getString("DataNodeInsert10.txt").replace("${0}", data.getTableState());
		sasViewCode += bundle.getString("DataNodeInsert11.txt").replace("${0}", radss.getType());
		if (!radss.getFullPath().equalsIgnoreCase("")) {
			sasViewCode += bundle.getString("DataNodeFullPathInsert.txt").replace("${0}", radss.getFullPath());
		}
		if(!radss.getLibrary().equalsIgnoreCase("")){
			sasViewCode += bundle.getString("DataNodeInsert12.txt").replace("${0}", radss.getLibrary());
			sasName = radss.getLibrary() + "." + data.getTable();
			sasName = sasName.toUpperCase();
		}
		sasViewCode += bundle.getString("DataNodeInsert13.txt").replace("${0}", radss.getName());
		if(!radss.getParentName().equalsIgnoreCase("")){
			sasViewCode += bundle.getString("DataNodeInsert14.txt").replace("${0}", radss.getParentName());
		}
		if (radss.getServer().length()>0) {
			sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
		}
		sasViewCode += "" +  "\n";
		sasViewCode += bundle.getString("ResolveSource.txt");
		sasViewCode += "----------------------------------------------------------------------- */\n";
		sasViewCode += "" +  "\n";
		return sasViewCode;
	}

	/**
	 * Write code for an existing data set.
	 * 
	 * @param data
	 */
	public static void generateDatasetCode(Data data, ResourceBundle bundle) {		
		// Builds a view over LIBRARY.NAME from the raw data source state. The upper-cased member
		// name serves as the base for the WORK view name.
		Data.RawActiveDataSourceState radss = data.getRadss();
		
		String sasViewCode = "";
		String sasName = data.getDisplayName().toUpperCase();// if there is no SAS prefix then use the display name
		String sasTable = data.getTable();
		sasViewCode += "/* --------------------------------------------------------------------" + "\n";
		sasViewCode += "" +  "\n";
		sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasViewCode += "" +  "\n";
		sasViewCode += bundle.getString("DataNodeNameInsert.txt").replace("${0}", data.getDisplayName());
		sasViewCode += bundle.getString("DataNodeInsert6.txt").replace("${0}", radss.getLibrary()).replace("${1}", radss.getName());

		sasName = radss.getLibrary() + "." + radss.getName();
		sasName = sasName.toUpperCase();
		sasTable = radss.getName().toUpperCase();
			
		if (radss.getServer().length()>0) {
			sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
		}
		sasViewCode+= "" +  "\n";
		sasViewCode += bundle.getString("ResolveSource.txt");
		sasViewCode += "----------------------------------------------------------------------- */\n";
		sasViewCode += "" +  "\n";
		sasViewCode += generateDataViewCode(sasTable, sasName);
		data.setSasViewCode(sasViewCode);	
	}



	/**
	 * Write code for a data set described by its active data source.
	 * 
	 * @param data
	 */
	public static void generateNewDatasetCode(Data data, ResourceBundle bundle) {
		// The active data source is split on the DEL character. With at least four parts, parts 2
		// and 3 give the library and table; otherwise the raw state's library and name are used.
		// Both are upper-cased before they name the view source.
		String activeDataSource = data.getActiveDataSource();
		String[] activeDataSourceParts = activeDataSource.split("\u007F");
		


		Data.RawActiveDataSourceState radss = data.getRadss();
		String server = radss.getServer();
		String library = "";
		String table = "";
		if(activeDataSourceParts.length >= 4){
			 library = activeDataSourceParts[2];  
			 table = activeDataSourceParts[3];
		}else{
			 library = radss.getLibrary();  
			 table = radss.getName();
		}
		library = library.toUpperCase();
		table = table.toUpperCase();
		
		String sasViewCode = "";
		sasViewCode += "/* --------------------------------------------------------------------" + "\n";
		sasViewCode += "" +  "\n";
		sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasViewCode += "" +  "\n";
		sasViewCode += bundle.getString("DataNodeNameInsert.txt").replace("${0}", data.getDisplayName());
		sasViewCode += bundle.getString("DataNodeInsert6.txt").replace("${0}", library).replace("${1}", table); 
		String sasName = library + "." + table;  
		sasName = sasName.toUpperCase();
		
		if (server.length()>0) {
			sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", server);
		}
		sasViewCode += "----------------------------------------------------------------------- */\n";
		sasViewCode +=  "" +  "\n";
		sasViewCode += generateDataViewCode(table, sasName);
		data.setSasViewCode(sasViewCode);
	}




	/**
	 * Write the view code for a data object that is a local file.
	 * 
	 * @param data
	 * @param bse 
	 */
	public static void generateLocalFileCode(EGProcessFlowExtractor processFlowExtractor, Data data, BaseSubmitableElement bse, boolean isOutput) {
		// Builds view code for a file-based data object. An Export task whose path ends in
		// lower-case ".xls" gets only the header comment from generatePlaceHolderCode. All other
		// cases assign a libref to the file's directory and add a WORK view.
		ResourceBundle bundle = processFlowExtractor.getBundle();
		Data.RawActiveDataSourceState radss = data.getRadss();
		String fullPath = radss.getFullPath();
        String sasViewCode = "";
		String sasTable = data.getTable();
		if(bse instanceof ExportTaskElement && fullPath.endsWith(".xls")){
            sasViewCode = generatePlaceHolderCode(bundle, fullPath, true);
        }else{
        	
        	sasViewCode += "/* --------------------------------------------------------------------" + "\n";
    		sasViewCode += "" +  "\n";
    		sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
    		sasViewCode += "" +  "\n";
    		sasViewCode += bundle.getString("DataNodeNameInsert.txt").replace("${0}", data.getDisplayName());
    		sasViewCode += bundle.getString("DataNodeFullPathInsert.txt").replace("${0}", fullPath);
    		if (radss.getServer().length()>0) {    
    			sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
    		}
    		sasViewCode += "" +  "\n";
    		String dir = "";
            // Grab the last index of "\\"
            int last = fullPath.lastIndexOf("\\");
            if (last > -1) {
                dir = fullPath.substring(0, last);
            } else {
                last = fullPath.lastIndexOf("/");
                if (last > -1) {
                    dir = fullPath.substring(0, last);  
                }
            }
    		String sasName = "";                                                        
    		// For an output, the data is read through ss_temp.<table>. The libname line is written
    		// only when a directory was found.
    		if (isOutput) {
    			sasViewCode += "----------------------------------------------------------------------- */\n";
    			sasViewCode +=  "" +  "\n";
    			if (dir.length()>0) {
    			sasViewCode += "libname ss_temp \"" + dir +"\";\n\n";
    			}
    			sasName = "ss_temp." + data.getTable();
    		} else {
    			// For an input, the libref is taken from the task's input data. When none is
    			// found, the literal "[libname]" is written along with a note naming the
    			// directory. Without a directory, the resolve-source text is written instead.
    			String libname = "";
    			if (dir.length()>0) {
    				libname = getExpectedLibname(bse);
    				if (libname.length() == 0) {
    					// the library name could not be determined, so a placeholder is written
    					libname = "[libname]";
    					sasViewCode += bundle.getString("ResolveLocalFileTable.txt").replace("${0}", dir); 
    				} 
					sasViewCode += "----------------------------------------------------------------------- */\n\n";
					sasViewCode += "libname " +  libname + " \"" + dir + "\";\n\n";
    			} else {
    				sasViewCode += bundle.getString("ResolveSource.txt"); 
    				sasViewCode += "\n\n";
    				sasViewCode += "----------------------------------------------------------------------- */\n\n";
    				libname = "[libname]";
    			}
    			sasName = libname + "." + data.getTable();
    		}
    		sasViewCode += generateDataViewCode(sasTable, sasName);
        }
		data.setSasViewCode(sasViewCode);	
	}
	
	public static String getExpectedLibname(BaseSubmitableElement bse) {
		// Returns the text before the first dot of an EG task's input data, so "SASHELP.CLASS"
		// gives "SASHELP". Any other element, or a task without settings, gives "".
		if (bse instanceof EGTaskElement) {
			EGTaskElement egTask = (EGTaskElement) bse;
			if (egTask.getSettings() != null) {
				String inputData = egTask.getSettings().getInputData();
				int dotIdx = inputData.indexOf(".");
				return inputData.substring(0, dotIdx);
			} else {
				return "";
			}
			
		} else {
			return "";
		}
	}
	

	/**
	 * Write code for an Excel file or other supported file.
	 * 
	 * @param data
	 */
	public static void generateDBFileTableCode(Data data, ResourceBundle bundle) {
	
		// The upper-cased table state names both the view and the WORK data set that is read. The
		// engine is XLS for .XLS paths (in any case) and XLSX otherwise.
		Data.RawActiveDataSourceState radss = data.getRadss();
		String sasViewCode = "";
		String sasTable = data.getTableState().toUpperCase();//get the table name
		String sasName = "WORK." + data.getTableState().toUpperCase();//get the table name on the server
		String importEngine = "XLSX";
		if(radss.getFullPath().toUpperCase().endsWith(".XLS")){
			importEngine = "XLS";
		}
		
		sasViewCode += "/* --------------------------------------------------------------------" + "\n";
		sasViewCode += "" +  "\n";
		sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasViewCode += "" +  "\n";
		sasViewCode += bundle.getString("DataNodeNameInsert.txt").replace("${0}", data.getDisplayName());
		sasViewCode += bundle.getString("DataNodeFullPathInsert.txt").replace("${0}", radss.getFullPath());
		if (radss.getServer().length()>0)	{
			sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
		}
		sasViewCode += "" +  "\n";
		sasViewCode += "----------------------------------------------------------------------- */\n";
		sasViewCode += "" +  "\n";
		// The PROC IMPORT is written inside a SAS comment, so it does not run as generated. The
		// view that follows reads WORK.<table>, which that import would create.
		sasViewCode += "/*\n";
		sasViewCode += bundle.getString("ResolveDBFileTable.txt").replace("${0}", radss.getFullPath()).replace("${1}", sasName);
	
		sasViewCode += "PROC IMPORT DATAFILE=\"" + radss.getFullPath() + "\" \n";
		sasViewCode += "\t\tDBMS=" + importEngine + " \n";
		sasViewCode += "\t\tOUT=" + sasName+";\n";	
		sasViewCode += "\tRUN;\n";
		sasViewCode += "*/";
		sasViewCode += "\n\n";
		
		
		sasViewCode += generateDataViewCode(sasTable, sasName);	

		data.setSasViewCode(sasViewCode);
	
	}
	
	/**
	 * Construct the actual sas code for the data view.
	 * @param sasTable
	 * @param sasName
	 * @return
	 */
	private static String generateDataViewCode(String sasTable, String sasName) {
		// the view name is the table name plus a time based suffix, limited to 32 characters
		String workName = sasTable;
		
		// The suffix is the current time in milliseconds modulo 8192, a value from 0 to 8191 with
		// at most four digits. It varies between calls but is not guaranteed to be unique.
		String uniqueCode = "" + System.currentTimeMillis() % 8192;
		
		
		// The name is trimmed so the name plus suffix fits 32 characters. A 30-character table
		// with suffix "4095" loses 2 characters and ends at exactly 32.
		if (workName.length() + (uniqueCode.length()) > 32) {
			int numTrimChars = workName.length() + uniqueCode.length() - 32;
			workName = workName.substring(0, workName.length() - numTrimChars);
		}
		
		workName += uniqueCode;
		
		
		boolean handleNliteral = false;
		
		// if member name does not need to be quoted then return the member name
		String varName = StringUtil.sasValidLiteral(workName, false, false);
		// When the name needs quoting, the quoted form is used, and VALIDMEMNAME is saved, set to
		// EXTEND and restored around the view step, as in the Excel import.
		if (!varName.equals(workName))
		{
			handleNliteral = true;
		}
		
		String sasViewCode = "";
		if (handleNliteral) {
			workName = varName;
			sasViewCode += "%let validmemvarval= %sysfunc(getoption(VALIDMEMNAME));\n";
			sasViewCode += "options validmemname=extend;\n\n";
		}
		
		//check to see sasName has the table name and if it has check the Literal name
		String sasNameTable;
		String sasNameTableN;
		// sasName is expected as "LIB.TABLE". Only the table part is made valid and rejoined, so
		// the library part is never quoted.
		String[] sasNameParts = sasName.split("\\.");
		if (sasNameParts.length > 0) {
			sasNameTable = sasNameParts[1];
			//check/fix table name
			sasNameTableN = StringUtil.sasValidLiteral(sasNameTable, false, false);
			
			if (!sasNameTable.equals(sasNameTableN)) {
				sasName = sasNameParts[0] + "." + sasNameTableN;
			}
		}
		
		// The DATA step and the view share the same WORK name, so the view itself becomes
		// WORK.<name> and reads sasName when it is used.
		sasViewCode +=  "DATA WORK." + workName + " / VIEW=WORK." + workName + ";\n" +
			                "     SET " + sasName + ";\n" +
			        	    "RUN;\n"; 
		if (handleNliteral) {
			sasViewCode += "\noptions validmemname="+"&"+"validmemvarval;\n";
		}
		
		return sasViewCode;
	}


	/**
	 * Appends a comment describing the OM data element to the existing view code of the data object.
	 * @param omDataElement
	 * @param baseSubmitableElement 
	 */
	public static void generateOMDataCode(EGProcessFlowExtractor processFlowExtractor, OMDataElement omDataElement, BaseSubmitableElement baseSubmitableElement, Data dataObject, CodeStep step) {

		// Appends a comment describing the OM data element to the data object's existing view code
		// and notes the change. Each call appends again, so calling it twice repeats the comment.
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String sasComment = "";
		sasComment += "/* --------------------------------------------------------------------" + "\n";
		sasComment += "" +  "\n";
		sasComment += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasComment += "" +  "\n";
		sasComment += bundle.getString("OMDefined.txt").replace("${0}", EGPUtility.getElementTypeName(bundle, baseSubmitableElement)).replace("${1}", baseSubmitableElement.getLabel());
		sasComment += bundle.getString("OMWorkspace.txt").replace("${0}", omDataElement.getParent());
		sasComment += bundle.getString("OMLibrary.txt").replace("${0}", omDataElement.getDataModel().getLibrary()).replace("${1}", omDataElement.getDataModel().getName());
		sasComment += bundle.getString("OMPath.txt").replace("${0}", omDataElement.getDna().getPath());
		sasComment += "----------------------------------------------------------------------- */\n";
		
		String sasViewCode = dataObject.getSasViewCode();
		sasViewCode += "\n" + sasComment;
		dataObject.setSasViewCode(sasViewCode);
		processFlowExtractor.writeMessage("sasNote taskInput", bundle.getString("CodeAmended.txt"), omDataElement.getId()); 
	}

	/**
	 * Generate the map code. 
	 * @param informationMap
	 * @param step 
	 */
	public static void generateInformationMapCode(EGProcessFlowExtractor processFlowExtractor, ShortCutToInfoMap imDataElement, InformationMap informationMap, CodeStep step) {
		// Replaces the step's code with a comment that gives only the information map's name, path
		// and data type.
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String sasComment = "";
		sasComment += "/* --------------------------------------------------------------------" + "\n";
		sasComment += "" +  "\n";
		sasComment += bundle.getString("StudioGeneratedCode.txt") + "\n";
		sasComment += "" +  "\n";
		sasComment += bundle.getString("NameColon.txt").replace("${0}", informationMap.getDisplayName()) + "\n";
		sasComment += bundle.getString("PathColon.txt").replace("${0}", informationMap.getPath()) + "\n";
		sasComment += bundle.getString("DataTypeColon.txt").replace("${0}", informationMap.getDataType()) + "\n";
		sasComment += "" +  "\n";
		sasComment += "----------------------------------------------------------------------- */\n";
		
		String sasViewCode = "";
		sasViewCode += "\n" + sasComment;
		step.getParameters().setCode(sasViewCode);
	}
	
	
	private static PromptDefinition findPromptDefinition(EGP egp, String name) {
		// Goes through the groups in order and returns the first entry whose name matches,
		// ignoring case. It returns null when no entry matches.
		Vector<PromptGroup> prompts = egp.getPromptGroups();
		for (int i = 0 ; i < prompts.size(); i++) {
			PromptGroup pg = prompts.get(i);
			Vector<PromptDefinition> promptDefinitions = pg.getDefinitionsAndSubgroups();
			for (int j = 0; j < promptDefinitions.size(); j++) {
				PromptDefinition pd = promptDefinitions.get(j);
				if (pd.getName().equalsIgnoreCase(name)) {
					return pd;
				} 
			}
		}
		return null;
	}
	
	/**
	 * Turns a comma-separated list of prompt names into one program. A %macro setPromptValues
	 * holds each definition's %global/%let code. When cleanup is needed, a %macro
	 * cleanupPromptValues follows. setPromptValues is then called at once.
	 */
	public static PromptCodePackage generatePromptCode(EGP egp, ResourceBundle bundle, Locale locale, String programsPrompts) {
		PromptCodePackage pcp = new PromptCodePackage();
		
		// first, collect the names of the prompt variables being used
		String [] varNames = programsPrompts.split(",");
		Vector<String> variableNames = new Vector<String>();
		for (int i = 0; i < varNames.length; i++) {
			String varName = varNames[i].trim();
			if (varName.length() > 0) {
				variableNames.add(varName);
			}
		}
		
		if (variableNames.size() == 0) {
			return pcp;
		}
	
		// second, construct a list of their definition code packages
		Vector<DefinitionCodePackage> codePackages = new Vector<DefinitionCodePackage>();
		
		// Packages keep the order of the names given. Names with no definition, or with a
		// definition type not listed below, add nothing. A name listed twice produces its code
		// twice.
		for (int j = 0; j < variableNames.size(); j++) {
			PromptDefinition pd = findPromptDefinition(egp, variableNames.get(j));
			if (pd != null) {
				DefinitionCodePackage dcp = null;
				if (pd instanceof TextDefinition) {
					dcp = generateTextDefinitionCodePackage(bundle, (TextDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof StringRangeDefinition) {
					dcp = generateStringRangeDefinitionCodePackage(bundle, (StringRangeDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof DoubleDefinition) {
					dcp = generateDoubleDefintion(bundle, (DoubleDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof IntegerDefinition) {
					dcp = generateIntegerDefintion(bundle, (IntegerDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof DoubleRangeDefinition) {
					dcp = generateDoubleRangeDefintion(bundle, (DoubleRangeDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof IntegerRangeDefinition) {
					dcp = generateIntegerRangeDefintion(bundle, (IntegerRangeDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof InputFileDefinition) {
					// Input and output file definitions share one builder through their common
					// FileDefinition type.
					dcp = generateFileDefintionCode(bundle, (FileDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof OutputFileDefinition) {
					dcp = generateFileDefintionCode(bundle, (FileDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof DateDefinition) {
					dcp = generateDateDefinitionCodePackage(bundle, locale, (DateDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof DateRangeDefinition) {
					dcp = generateDateRangeDefinitionCodePackage(bundle, locale, (DateRangeDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof ColorDefinition) {
					dcp = generateColorDefinitionCodePackage(bundle, (ColorDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof DataSourceColumnDefinition) {
					dcp = generateDataSourceColumnDefinitionCodePackage(bundle, (DataSourceColumnDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof DataSourceDefinition) {
					dcp = generateDataSourceDefinitionCodePackage(bundle, (DataSourceDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof HyperlinkDefinition) {
					dcp = generateHyperlinkDefinitionCodePackage(bundle, (HyperlinkDefinition)pd);
					codePackages.add(dcp);
				} else if (pd instanceof SASLibraryDefinition) {
					dcp = generateSASLibraryDefinitionCodePackage(bundle, (SASLibraryDefinition)pd);
					codePackages.add(dcp);
				}
			}
		}
		
		// third, pull together the code of all packages
		
		String cleanupCode = "";
		
		String code = "";
		
		code += "/* --------------------------------------------------------------------" + "\n";
		code += "" +  "\n";
		code += bundle.getString("StudioGeneratedCode.txt") + "\n"; 
		code += "" +  "\n";
		code += bundle.getString("PromptReplace.txt");
		code += "\n";
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		code += "%macro setPromptValues();\n\n";
		for (int i = 0; i < codePackages.size(); i++) {
			DefinitionCodePackage dcp = codePackages.get(i);	
			code += dcp.getCode() + "\n\n";
			// Cleanup lines are gathered from every package. A package whose cleanup is empty,
			// because its prompt is used throughout the project, adds nothing.
			if (dcp.getCleanupCode().length() > 0) {
				cleanupCode += dcp.getCleanupCode() + "\n";
			}
		}		
		code += "%mend;\n\n";
		
		// The cleanup macro is only defined here, not called. The cleanup-needed flag tells the
		// caller it exists.
		if (cleanupCode.length() > 0) {
			code += "/*----------------------------------------------------------------------\n\n";
			code += bundle.getString("PromptCleanupVar.txt");
			code += "---------------------------------------------------------------------- */\n\n";
			code +=	"%macro cleanupPromptValues();\n";
			code +=	cleanupCode;
			code +=	"%mend;\n\n";
			pcp.setCleanupNeeded(true);
		}
			
		code +=  "%setPromptValues();\n\n";
		code += "/*------------- "+ bundle.getString("EndPrompt.txt") +"--------------- */\n\n";
		pcp.setCode(code);
		return pcp;
	}


	private static DefinitionCodePackage generateHyperlinkDefinitionCodePackage(ResourceBundle bundle, HyperlinkDefinition dd) {
		// Defines NAME (the default URL) and NAME_PATH (the data source location). As in every
		// prompt builder, %SYMDEL lines are added only when the prompt is not used throughout the
		// project, so project-wide prompts keep their variables after cleanup.
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String code = "";
		String cleanupCode = "";
		
		code = generateGenericHeader(bundle, dd, dd.isRequired());
		
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		
		// URL
		String name = dd.getName().toUpperCase();
		code += "%global " + name + ";\n";
		code += "%let " + name + "=" + dd.getDefaultValue();
		code += ";";
		code += "\n\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		// location
		String pathName = name + "_PATH";
		code += "%global " + pathName + ";\n";
		code += "%let " + pathName + "=" + dd.getDataSourceLocation();
		code += ";";
		code += "\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + pathName + ";\n";
		}
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		return dcp;
	}


	private static DefinitionCodePackage generateColorDefinitionCodePackage(ResourceBundle bundle,	ColorDefinition dd) {
		// Defines the single macro variable NAME holding the default colour value exactly as
		// stored.
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String cleanupCode = "";
		String code = "";
		code =  generateGenericHeader(bundle, dd, dd.isRequired());
		code += "----------------------------------------------------------------------- */\n";
		code += "\n";

		String name = dd.getName().toUpperCase();
		code += "%global " + name + ";\n";
		code += "%let " + name + "=" + dd.getDefaultValue();
		code += ";";
		code += "\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		return dcp;
	}


	/**
	 * Defines four macro variables for one column. With sasName "COL" and index "2" they are COL2,
	 * COL_path2, COL_type2 and COL_source_type2. A null column leaves all four values empty inside
	 * %nrstr().
	 */
	private static CodePackage generateDataSourceColumnMacroVariables(DataSourceColumnDefinition dscd, DataSourceColumn dsc, String sasName, String index) {
		
		CodePackage codePackage = new CodePackage();
		
		String code = "";
		String cleanupCode = "";
		String columnName = "";
		String dataSourceLocation = "";
		String columnType = "";
		String dataSourceType = "";
		if (dsc != null) {
			columnName = dsc.getColumnName();
			dataSourceLocation = dsc.getDataSource().getDataSourceLocation();
			columnType = dsc.getColumnType();
			dataSourceType = dsc.getDataSource().getDataSourceType();
		}
		
		String name = sasName + index;
		code += "%global " + name + ";\n";
		code += "%LET " + name + "= %nrstr(" + columnName + ");" + "\n";
		if (!dscd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		name = sasName + "_path" + index;
		code += "%global " + name + ";\n";
		code += "%LET " + name + "= %nrstr(" + dataSourceLocation + ");" + "\n";
		if (!dscd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		name = sasName + "_type" + index;
		code += "%global " + name + ";\n";
		code += "%LET " + name + " = %nrstr(" + columnType + ");" + "\n";
		if (!dscd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		name = sasName + "_source_type" + index;
		code += "%global " + name + ";\n";
		code += "%LET " + name + " = %nrstr(" + dataSourceType + ");" + "\n";
		code += "\n";
		if (!dscd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		codePackage.setCode(code);
		codePackage.setCleanupCode(cleanupCode);
				
		return codePackage;
	}

	/**
	 * A column prompt counts as required when at least one value is required. The header also
	 * records the minimum and maximum number of values.
	 */
	private static DefinitionCodePackage generateDataSourceColumnDefinitionCodePackage(ResourceBundle bundle, DataSourceColumnDefinition pd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String cleanupCode = "";
		
		String code = "";
		
		code = generateGenericHeader(bundle, pd, pd.getMinValueCount() > 0);
		
		int minValueCount = pd.getMinValueCount();
		int maxValueCount = pd.getMaxValueCount();
		code += generateMinMaxNumRequiredValueInfo(bundle, minValueCount, maxValueCount);
		
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		
		String name = pd.getName().toUpperCase();
		
		DataSourceColumnDefaultBlock dscdb = pd.getDataSourceColumnDefaultBlock();
		DataSourceColumn dsc = dscdb.getDefaultValue();
		if (dsc != null) {
			// there is one column in this definition
			CodePackage cp = generateDataSourceColumnMacroVariables(pd, dsc, name, "");
			code += cp.getCode();
			cleanupCode = cp.getCleanupCode();
		} else {
			// For several default columns, COL0 and COL_count both hold the count. The unindexed
			// variables come from the first column, followed by COL1…COLn. With two columns, COL
			// and COL1 both describe the first column and COL2 the second.
			Vector<DataSourceColumn> dsColumns = dscdb.getDefaultValues();
			if (dsColumns != null && dsColumns.size() > 0) {
				// there are more than one columns in the definition;
				code += "%global " + name + "0;\n";
				code += "%LET " + name + "0 = %nrstr(" + dsColumns.size() + ");\n";
				if (!pd.isUsePromptThroughoutProject()) {
					cleanupCode += "%SYMDEL " + name + "0;\n";
				}
				
				code += "%global " + name + "_count;\n";
				code += "%LET " + name + "_count = %nrstr(" + dsColumns.size() + ");\n";
				if (!pd.isUsePromptThroughoutProject()) {
					cleanupCode += "%SYMDEL " + name + "_count;\n";
				}
				
				code += "\n";
				CodePackage cp = generateDataSourceColumnMacroVariables(pd, dsColumns.get(0), name, "");
				
				code += cp.getCode();
				cleanupCode += cp.getCleanupCode();
				
				for (int i = 0; i < dsColumns.size(); i++) {
					dsc = dsColumns.get(i);
					cp = generateDataSourceColumnMacroVariables(pd, dsc, name, Integer.toString(i + 1));
					code += cp.getCode();
					cleanupCode += cp.getCleanupCode();
				}
			} else {
				// null default value for column
				CodePackage cp = generateDataSourceColumnMacroVariables(pd, null, name, "");
				code += cp.getCode();
				cleanupCode += cp.getCleanupCode();
			}
		}
		
		code += "\n";
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}

	/**
	 * Defines NAME (the location of the default data source) and NAME_type (its type). Both are
	 * left empty when there is no default.
	 */
	private static DefinitionCodePackage generateDataSourceDefinitionCodePackage(ResourceBundle bundle, DataSourceDefinition dd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String cleanupCode = "";
		String code = "";
		
		code = generateGenericHeader(bundle, dd, dd.isRequired());
		
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		
		DataSource defaultValue = dd.getDefaultValue();
		
		// 1) var value
		String name = dd.getName().toUpperCase();
		code += "%global " + name + ";\n";
		
		code += "%let " + name + "=";
		if (defaultValue != null) {
			code += defaultValue.getDataSourceLocation();
		}
		code += ";\n\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		// 2) var type
		name += "_type";
		code += "%global " + name + ";\n";
		
		code += "%let " + name + "=";
		if (defaultValue != null) {
			code += defaultValue.getDataSourceType();
		}
		code += ";\n\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}


	/**
	 * Defines NAME as the default libref and NAME_PATH as its location, both inside %nrstr(). Both
	 * are empty when there is no default library.
	 */
	private static DefinitionCodePackage generateSASLibraryDefinitionCodePackage(ResourceBundle bundle, SASLibraryDefinition dd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String cleanupCode = "";
		String code = "";
		
		code = generateGenericHeader(bundle, dd, dd.isRequired());
		
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		
		// libref and path
		SASLibraryLocation sll = dd.getDefaultValue();
		
		String name = dd.getName().toUpperCase();
		code += "%global " + name + ";\n";
		
		code += "%let " + name + "=%nrstr(";
		if (sll != null) {
			code += sll.getLibref();
		}
		code += ");\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		name = name + "_PATH";
		code += "%global " + name + ";\n";
		
		code += "%let " + name + "=%nrstr(";
		if (sll != null) {
			code += sll.getLocation();
		}
		code += ");\n";
		
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}


	/**
	 * A value of -1 means no limit, and that line is left out. A trailing blank line is added only
	 * when at least one line was written.
	 */
	private static String generateMinMaxDecimalPlacesInfo(ResourceBundle bundle, int minDecimalPlaces, int maxDecimalPlaces) {
		String code = "";
		if (minDecimalPlaces > -1) {
			code += bundle.getString("MinDecimal.txt").replace("${0}", minDecimalPlaces+"") + "\n";
		}
		if (maxDecimalPlaces > -1) {
			code += bundle.getString("MaxDecimal.txt").replace("${0}", maxDecimalPlaces+"") + "\n";
		}
		if (minDecimalPlaces > -1 || maxDecimalPlaces > -1) {
			code += "\n";
		}
		return code;
	}

	private static DefinitionCodePackage generateDoubleDefintion(ResourceBundle bundle, DoubleDefinition dd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String cleanupCode = "";
		String code = "";
		
		// Numeric prompts count as required when at least one value is required. The header then
		// lists allowed range, decimal places, value counts, ordering, any dynamic value source
		// and any static choices.
		code =  generateGenericHeader(bundle, dd, dd.getMinValueCount() > 0);
		
		String minVal = dd.getMin();
		String maxVal = dd.getMax();
		code += generateMinMaxValueAllowedInfo(bundle, minVal, maxVal);
		
		int minDecimalPlaces = dd.getMinDecimalPlaces();
		int maxDecimalPlaces = dd.getMaxDecimalPlaces();
		code += generateMinMaxDecimalPlacesInfo(bundle, minDecimalPlaces, maxDecimalPlaces);
		
		int minValueCount = dd.getMinValueCount();
		int maxValueCount = dd.getMaxValueCount();
		code += generateMinMaxNumRequiredValueInfo(bundle, minValueCount, maxValueCount);
	
		if (dd.isSelectionOrdered()) {
			code += bundle.getString("MultipleOrderedValues.txt") + "\n\n";
		}
		
		StaticValueProvider svp = dd.getStaticValueProvider();
		SupportedSpecialValues ssv = dd.getSupportedSpecialValues();

		PromptColumnValueProvider pcvp = dd.getPromptColumnValueProvider();

		code += generatePromptColumnValueProviderInfo(bundle, pcvp);

		// With a dynamic value provider, the static list is printed without the "value choices"
		// heading.
		boolean showValueChoicesLabel = (pcvp == null) ? true : false;
		code += generateStaticValueProviderInfo(bundle, svp, ssv, dd.isAllowUserValues(), showValueChoicesLabel);
		
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		
		// The default value code comes from the shared simple-default builder, which handles both
		// single and multiple defaults.
		CodePackage defaultCP = generateSimpleDefaultValueCode(dd);
		code += defaultCP.getCode();
		cleanupCode += defaultCP.getCleanupCode();
		code += "\n";
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}

	/**
	 * Returns "" when there is no provider. Boolean settings print as "true" or "false". The label
	 * column is printed only when it has a name.
	 */
	private static String generatePromptColumnValueProviderInfo(ResourceBundle bundle, PromptColumnValueProvider pcvp) {
		String code = "";

		if (pcvp != null) {
			code += bundle.getString("MethodForPrompt.txt") + "\n";
			code += bundle.getString("UserSelectsFromDynList.txt") + "\n";
			code += bundle.getString("GenericNoSup.txt") + "\n";
			code += bundle.getString("DataSource.txt").replace("${0}", pcvp.getTableUrl())+ "\n";
			code += bundle.getString("Library.txt").replace("${0}", pcvp.getLibref())+ "\n";
			code += bundle.getString("Table.txt").replace("${0}", pcvp.getTableName())+ "\n";
			code += bundle.getString("UseValAsLabel.txt").replace("${0}", (pcvp.isUseValueAsLabel()+""))+ "\n";
			code += bundle.getString("FormatLabels.txt").replace("${0}", (pcvp.isFormatLabels()+""))+ "\n";
			code += bundle.getString("UnformattedVals.txt")+ "\n";
			if (pcvp.getValueColumn() != null) {
				PromptColumnValueProvider.ValueColumn vc = pcvp.getValueColumn();
				code += bundle.getString("IndentCol.txt").replace("${0}", vc.getName())+ "\n";
			}
			
			code += bundle.getString("ShowOnlyDistinct.txt").replace("${0}", (pcvp.isDistinct()+""))+ "\n";
			if (pcvp.getLabelColumn() != null) {
				PromptColumnValueProvider.LabelColumn lc = pcvp.getLabelColumn();
				if (lc.getName().length() > 0) {
					code += bundle.getString("FormattedDisplayed.txt")+ "\n";
					code += bundle.getString("IndentCol.txt").replace("${0}", lc.getName())+ "\n";
					code += bundle.getString("IndentFor.txt").replace("${0}", lc.getFormat()) + "\n";
				}
			}
			code += bundle.getString("SortOrder.txt").replace("${0}", pcvp.getSortOrderString()) + "\n";
		}
		
		return code;
	}

	
	/**
	 * The block is written only when there are static values or the all/missing special values are
	 * allowed. ssv is read without a null check, so callers must pass one.
	 */
	private static String generateStaticValueProviderInfo(ResourceBundle bundle, StaticValueProvider svp, SupportedSpecialValues ssv, boolean isAllowUserValues, boolean showValueChoicesLabel) {
		String code = "";

		Vector<Value> values = new Vector<Value>();
		if (svp != null) {
			values = svp.getValues();
		}
		
		if (values.size() > 0 || ssv.isAllSupported() || ssv.isMissingSupported()) {
			
			if (showValueChoicesLabel) {
				code += bundle.getString("ValueChoices.txt") + "\n";
			}
			for (int k = 0; k < values.size(); k++) {
				Value value = values.get(k);
				if (svp != null) {
					// When values are displayed, each choice prints as "label (value)"; otherwise
					// as "label : value".
					if (svp.isValueDisplayed()) {
						code += " " + value.getLabel() + " (" + value.getValue() + ")\n";
					} else {
						code += " " + value.getLabel() + " : " + value.getValue() + "\n";
					}
				}
			}
			if (ssv.isAllSupported()) {
				code += bundle.getString("AllPossValues.txt") + " : _ALL_VALUES_\n";
			}
			if (ssv.isMissingSupported()) {
				code += bundle.getString("MissingValues.txt") + " : ' '\n";
			}
			if (isAllowUserValues) {
				code += bundle.getString("AddValues.txt") + "\n";
			} else {
				code += bundle.getString("NoAddValues.txt") + "\n";
			}
		}
		
		return code;
	}

	private static DefinitionCodePackage generateIntegerDefintion(ResourceBundle bundle, IntegerDefinition pd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String cleanupCode = "";
		String code = "";
		
		// Same layout as the double prompt without decimal places. Note that the special values
		// come from getSupporteSpecialValues on this type.
		code = generateGenericHeader(bundle, pd, pd.getMinValueCount() > 0);
		
		String minVal = pd.getMin();
		String maxVal = pd.getMax();
		code += generateMinMaxValueAllowedInfo(bundle, minVal, maxVal);
		
		int minValueCount = pd.getMinValueCount();
		int maxValueCount = pd.getMaxValueCount();
		code += generateMinMaxNumRequiredValueInfo(bundle, minValueCount, maxValueCount);

		if (pd.isSelectionOrdered()) {
			code += bundle.getString("MultipleOrderedValues.txt") + "\n\n";
		}
		
		StaticValueProvider svp = pd.getStaticValueProvider();
		SupportedSpecialValues ssv = pd.getSupporteSpecialValues();
		
		PromptColumnValueProvider pcvp = pd.getPromptColumnValueProvider();

		code += generatePromptColumnValueProviderInfo(bundle, pcvp);
		
		boolean showValueChoicesLabel = (pcvp == null) ? true : false;
		code += generateStaticValueProviderInfo(bundle, svp, ssv, pd.isAllowUserValues(), showValueChoicesLabel);
		
		
		code += "----------------------------------------------------------------------- */\n";
		

		code += "\n";
		
		CodePackage defaultCP = generateSimpleDefaultValueCode(pd);
		code += defaultCP.getCode();
		cleanupCode += defaultCP.getCleanupCode();
		code += "\n";
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}

	/**
	 * Defines NAME_MIN and NAME_MAX from the default bounds. Doubles are concatenated with Java's
	 * Double.toString, so a default of 5 becomes "%let X_MIN=5.0;".
	 */
	private static DefinitionCodePackage generateDoubleRangeDefintion(ResourceBundle bundle, DoubleRangeDefinition dd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String code = "";
		String cleanupCode = "";
		code = generateGenericHeader(bundle, dd, dd.isRequired());
		
		String minVal = dd.getMin();
		String maxVal = dd.getMax();
		code += generateMinMaxValueAllowedInfo(bundle, minVal, maxVal);
		
		int minDecimalPlaces = dd.getMinDecimalPlaces();
		int maxDecimalPlaces = dd.getMaxDecimalPlaces();
		code += generateMinMaxDecimalPlacesInfo(bundle, minDecimalPlaces, maxDecimalPlaces);

		double defaultMin = dd.getDefaultMin();
		
		String name = dd.getName().toUpperCase() + "_MIN";
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		code +=  "/*----------------------------------------------------------------------\n";
		code += bundle.getString("From.txt") + "\n";
		code += "------------------------------------------------------------------------*/\n";
		code += "%global " + name + ";\n";
		
		code += "%let " + name + "=";
		code += defaultMin;
		code += ";";
		code += "\n\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		double defaultMax = dd.getDefaultMax();
		
		name = dd.getName().toUpperCase() + "_MAX";
		
		code +=  "/*----------------------------------------------------------------------\n";
		code += bundle.getString("To.txt") + "\n";
		code += "/*----------------------------------------------------------------------*/\n";
		
		code += "%global " + name + ";\n";

		code += "%let " + name + "=";
		code += defaultMax;
		code += ";";
		code += "\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}

	/**
	 * Same layout as the double range without decimal places. The int bounds print plainly, so 5
	 * becomes "%let X_MIN=5;".
	 */
	private static DefinitionCodePackage generateIntegerRangeDefintion(ResourceBundle bundle, IntegerRangeDefinition dd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String code = "";
		String cleanupCode = "";
		
		code = generateGenericHeader(bundle, dd, dd.isRequired());
		
		String minVal = dd.getMin();
		String maxVal = dd.getMax();
		code += generateMinMaxValueAllowedInfo(bundle, minVal, maxVal);

		int defaultMin = dd.getDefaultMin();
		
		String name = dd.getName().toUpperCase() + "_MIN";
		
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		code +=  "/*----------------------------------------------------------------------\n";
		code += bundle.getString("From.txt") + "\n";
		code += "------------------------------------------------------------------------*/\n";
		code += "%global " + name + ";\n";
		
		code += "%let " + name + "=";
		code +=    defaultMin;
		code += ";";
		code += "\n\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		int defaultMax = dd.getDefaultMax();
		
		name = dd.getName().toUpperCase() + "_MAX";
		code +=  "/*----------------------------------------------------------------------\n";
		code += bundle.getString("To.txt") + "\n";
		code += "/*----------------------------------------------------------------------*/\n";
		
		code += "%global " + name + ";\n";

		code += "%let " + name + "=";
		code += defaultMax;
		code += ";";
		code += "\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}

	/**
	 * Records the logical server and allowed file types. It then declares NAME and NAME_SERVER
	 * before assigning them from the default location, and leaves both empty when there is no
	 * default.
	 */
	private static DefinitionCodePackage generateFileDefintionCode(ResourceBundle bundle, FileDefinition ifd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		
		String code = "";
		String cleanupCode = "";
		
		code = generateGenericHeader(bundle, ifd, ifd.isRequired());

		String logicalServerName = ifd.getLogicalServerName();
		code += bundle.getString("Server.txt").replace("${0}", logicalServerName)  + "\n\n";

		
		Vector<String> fileTypes = ifd.getFileTypes();
		if (fileTypes != null && fileTypes.size() > 0) {
			code += bundle.getString("FileTypesAllowed.txt")+ "\n";
			for (int k = 0; k < fileTypes.size(); k++) {
				code += " " + fileTypes.get(k)+ "\n";
			}
		} 
		
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		
		String name = ifd.getName().toUpperCase();
		code += "%global " + name + ";\n";
		code += "%global " + name + "_SERVER;\n"; 
		code += "%let " + name + "="; 
		FileLocation fileLoc = ifd.getDefaultValue();
		if (fileLoc != null) {
			code += fileLoc.getFileLocation();
		}
		code += ";\n";	
		if (!ifd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		name = name + "_SERVER";
		code += "%let " + name + "=";
		if (fileLoc != null) {
			code += fileLoc.getServerName();
		}
		code += ";\n";
		if (!ifd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
		
	}


	/**
	 * Each date bound is converted through DateUtilities into a label, an optional relative value,
	 * and a begin/end pair. A period start and end are printed only when the date type is set and
	 * the end is not empty.
	 */
	private static String generateDateDefinitionMinMaxInfo(ResourceBundle bundle, Locale locale, String min, String max, String dateType) {
		String code = "";

		if (min.length() > 0 || max.length() > 0) {
			code += "\n";
		}
		
		if (min.length() > 0) {
			DefaultValue dv = new DefaultValue();
			dv.setValue(min);
			DateMacroVariableRepresentations minDmvr =DateUtilities.populateDateMacroVariableRepresentations(bundle, locale, dv, dateType);
			code += bundle.getString("MinValue.txt").replace("${0}", "") + "\n";
			code += bundle.getString("Label.txt").replace("${0}", minDmvr.getLabel()) + "\n";
			String rel = minDmvr.getRel(); 
			if (rel.length() > 0) {
				code += bundle.getString("RawValue.txt").replace("${0}", rel)+ "\n";
			}
			if (dateType.length() == 0) {
				code += bundle.getString("Value.txt").replace("${0}", minDmvr.getBegin()) + "\n";				
			} else {
				String begin = minDmvr.getBegin();
				String end = minDmvr.getEnd();
				if (end.length() > 0) {
					code += bundle.getString("PeriodStart.txt").replace("${0}", begin) + "\n";
					code += bundle.getString("PeriodEnd.txt").replace("${0}", end)+ "\n";
				} else {
					code += bundle.getString("Value.txt").replace("${0}", minDmvr.getBegin()) + "\n";
				}
			}
		}
		// This newline is written even when both bounds are empty, so an unbounded prompt still
		// adds one line break.
		code += "\n";
		if (max.length() > 0) {
			DefaultValue dv = new DefaultValue();
			dv.setValue(max);
			DateMacroVariableRepresentations maxDmvr =DateUtilities.populateDateMacroVariableRepresentations(bundle, locale, dv, dateType);
			code += bundle.getString("MaxValue.txt").replace("${0}", "") + "\n";
			code += bundle.getString("Label.txt").replace("${0}", maxDmvr.getLabel()) + "\n";
			String rel = maxDmvr.getRel();
			if (rel.length() > 0) {
				code += bundle.getString("RawValue.txt").replace("${0}", rel)  + "\n";
			}
			if (dateType.length() == 0) {
				code += bundle.getString("Value.txt").replace("${0}", maxDmvr.getBegin()) + "\n";				
			} else {
				String begin = maxDmvr.getBegin();
				String end = maxDmvr.getEnd();
				if (end.length() > 0) {
					code += bundle.getString("PeriodStart.txt").replace("${0}", begin) + "\n";
					code += bundle.getString("PeriodEnd.txt").replace("${0}", end)+ "\n";
				} else {
					code += bundle.getString("Value.txt").replace("${0}", maxDmvr.getBegin()) + "\n";
				}
			}
		}
		if (min.length() > 0 || max.length() > 0) {
			code += "\n";
		}
		return code;
	}
	
	/**
	 * The From and To parts each go through generateDefaultCodePackage with an empty index, giving
	 * variables such as NAME_MIN, NAME_MIN_label and NAME_MIN_rel. An empty default leaves their
	 * values empty.
	 */
	private static DefinitionCodePackage generateDateRangeDefinitionCodePackage(ResourceBundle bundle, Locale locale, DateRangeDefinition dd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		
		String code = "";
		String cleanupCode = "";
		
		code = generateGenericHeader(bundle, dd, dd.isRequired());

		String min = dd.getMin();
		String max = dd.getMax();
		code += generateDateDefinitionMinMaxInfo(bundle, locale, min, max, dd.getDateType());
		
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";

		code +=  "/*----------------------------------------------------------------------\n";
		code += bundle.getString("From.txt") + "\n";
		code += "------------------------------------------------------------------------*/\n";
		String name = dd.getName().toUpperCase() + "_MIN";
		
		String defaultMin = dd.getDefaultMin();
		DefaultValue minDef = new DefaultValue();
		minDef.setValue(defaultMin);
		CodePackage codePackage = generateDefaultCodePackage(bundle, locale, name, "", minDef, dd, dd.getDateType());
		code += codePackage.getCode();
		cleanupCode += codePackage.getCleanupCode();
		
		code += "\n";
		
		code +=  "/*----------------------------------------------------------------------\n";
		code += bundle.getString("To.txt") + "\n";
		code += "/*----------------------------------------------------------------------*/\n";
		
		name = dd.getName().toUpperCase() + "_MAX";

		String defaultMax = dd.getDefaultMax();
		DefaultValue maxDef = new DefaultValue();
		maxDef.setValue(defaultMax);
		codePackage = generateDefaultCodePackage(bundle, locale, name, "", maxDef, dd, dd.getDateType());
		code += codePackage.getCode();
		cleanupCode += codePackage.getCleanupCode();
		
		code += "\n";
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}

	private static DefinitionCodePackage generateDateDefinitionCodePackage(ResourceBundle bundle, Locale locale, DateDefinition dd) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		String code = "";
		String cleanupCode = "";
		
		code = generateGenericHeader(bundle, dd, dd.getMinValueCount() > 0);
		
		String min = dd.getMin();
		String max = dd.getMax();
		code += generateDateDefinitionMinMaxInfo(bundle, locale, min, max, dd.getDateType());
		int minValueCount = dd.getMinValueCount();
		int maxValueCount = dd.getMaxValueCount();
		code += generateMinMaxNumRequiredValueInfo(bundle, minValueCount, maxValueCount);
		
		if (dd.isSelectionOrdered()) {
			code += bundle.getString("MultipleOrderedValues.txt") + "\n\n";
		}
		
		StaticValueProvider svp = dd.getStaticValueProvider();
		PromptColumnValueProvider pcvp = dd.getPromptColumnValueProvider();
		code += generatePromptColumnValueProviderInfo(bundle, pcvp);
		
		SupportedSpecialValues ssv = dd.getSupportedSpecialValues();
		boolean showValueChoicesLabel = (pcvp == null) ? true : false;
		code += generateStaticValueProviderInfo(bundle, svp, ssv, true, showValueChoicesLabel);
		
		
		// A single default becomes a list of one. With no defaults at all, one empty "String"
		// default is used, so the list below always has at least one entry.
		DefaultValue defaultValue = dd.getDefaultValueBlock().getDefaultValue();
		Vector<DefaultValue> defaultValues = dd.getDefaultValueBlock().getDefaultValues();
		if (defaultValue != null) {
			defaultValues = new Vector<DefaultValue>();
			defaultValues.add(defaultValue);
		} else if (defaultValues == null || defaultValues.size() == 0) {
			defaultValues = new Vector<DefaultValue>();
			DefaultValue dv = new DefaultValue();
			dv.setTag("String");
			dv.setValue("");
			defaultValues.add(dv);
		}
		int numDefaultValues = defaultValues.size();
		int countValue = numDefaultValues;
		// When more values are required than there are defaults, the count is raised to the
		// minimum and the header says that values are needed.
		if (dd.getMinValueCount() > numDefaultValues) {
			countValue = dd.getMinValueCount();
			code += bundle.getString("ValuesNeeded.txt") + "\n";
		} 
		
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
	
		String name = dd.getName().toUpperCase();

		int maxValCount = dd.getMaxValueCount();
		
		// A maximum value count of 0 skips the count variables and the indexed defaults, leaving
		// only the unindexed variables.
		if (maxValCount != 0) {
			Vector <String> countNames = new Vector<String>();
			countNames.add(name + "_count");
			// NAME_count is always written in this block. NAME0 is added only for more than one
			// value, as in the multi-value convention of the simple-default builder.
			if (countValue > 1) {
				countNames.add(name + "0");
			}
			
			for (int k = 0; k < countNames.size(); k++) {
				String countName = countNames.get(k);
				code += "%global " + countName + ";\n"; 
				code += "%let " + countName + " = %nrstr(" + countValue + ");\n";
				if (!dd.isUsePromptThroughoutProject()) {
					cleanupCode += "%SYMDEL " + countName + ";\n";
				}
			}
			code += "\n";
		}

		CodePackage codePackage = null;
		
		// The unindexed variables always take the first default. The indexed ones below repeat it
		// as index 1 when more than one value is expected.
		codePackage = generateDefaultCodePackage(bundle, locale, name, "", defaultValues.get(0), dd, dd.getDateType());
		code += codePackage.getCode();
		cleanupCode += codePackage.getCleanupCode();

		if (maxValCount != 0 && countValue > 1) {
			for (int j = 0; j < numDefaultValues; j++) {
				codePackage = generateDefaultCodePackage(bundle, locale, name, (j + 1) + "", defaultValues.get(j), dd, dd.getDateType());
				code += codePackage.getCode();
				cleanupCode += codePackage.getCleanupCode();
			}
		}

		if (countValue > numDefaultValues) {
			if (numDefaultValues == 0) {
				codePackage = generateDefaultCodePackage(name, "", dd, dd.getDateType());
				code += codePackage.getCode();
				cleanupCode += codePackage.getCleanupCode();
			}
			// Placeholders run from numDefaultValues + 1 through countValue inclusive. For example, 1
			// default with a minimum of 3 writes indexes 2 and 3, after the default at index 1.
			for (int k = numDefaultValues + 1; k < countValue+1; k++) {
				codePackage = generateDefaultCodePackage(name, k+"", dd, dd.getDateType());
				code += codePackage.getCode();
				cleanupCode += codePackage.getCleanupCode();
			}
		}

		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}

	/**
	 * Builds the variables for a slot with no value by passing a null representation. Plain dates
	 * and untyped prompts use the day layout; other date types use the begin/end layout.
	 */
	private static CodePackage generateDefaultCodePackage(String name, String index, PromptDefinition dd, String dateType) {
	
		if (dateType.equals("DATE") || dateType.length() == 0) {// this is to handle prompt which is not a datetime type
			return generateDefaultDayCode(name, index, null, dd);
		}

		return generateDefaultDateCode(name, index, null, dd, dateType);
	}	
	
	
	private static CodePackage generateDefaultCodePackage(ResourceBundle bundle, Locale locale, String name, String index, DefaultValue value, PromptDefinition dd, String dateType) {
		
		DateMacroVariableRepresentations dmvr = null;
		// An empty value skips the DateUtilities conversion, and the null representation then
		// gives empty values.
		if (value.getValue().length() > 0) {
			dmvr = DateUtilities.populateDateMacroVariableRepresentations(bundle, locale, value, dateType);
		}
		
	
		if (dateType.equals("DATE") || dateType.length() == 0) {// this is to handle prompt which is not a datetime type
			return generateDefaultDayCode(name, index, dmvr, dd);
		}

		return generateDefaultDateCode(name, index, dmvr, dd, dateType);
	}

	/**
	 * With name "D" and index "2", the variables are D_rel2, D_label2 and D2. The _rel variable is
	 * written when there is no representation or its relative value is not empty.
	 */
	private static CodePackage generateDefaultDayCode(String name, String index, DateMacroVariableRepresentations dmvr, PromptDefinition dd)  {
		CodePackage codePackage = new CodePackage();
		
		String code = "";
		String cleanupCode = "";

		String beginValue = "";
		String labelValue = "";
		String relValue = "";
		String tag = "";
		String defaultValue = "";

		if (dmvr != null) {
			relValue = dmvr.getRel();
			beginValue = dmvr.getBegin();
			labelValue = dmvr.getLabel();
			tag = dmvr.getTag();
		}
		
		if (dmvr == null || (dmvr != null && relValue.length() > 0)) {
			String relX = name + "_rel" + index;
			code += "%global " + relX + ";\n";
			code += "%let " + relX + " = " + relValue + ";\n";
			if (!dd.isUsePromptThroughoutProject()) {
				cleanupCode += "%SYMDEL " + relX + ";\n";
			}
		}
		
		// Special values store _ALL_VALUES_ and missing values store "." in the main variable.
		// Neither gets a label variable.
		if (tag.equalsIgnoreCase("SpecialValue")) {
			defaultValue = "_ALL_VALUES_";
		} else if (tag.equalsIgnoreCase("MissingValue")) {
			defaultValue = ".";
		} else {
			String labelX = name + "_label" + index;
			code += "%global " + labelX + ";\n";
			code += "%let " + labelX + " = %nrstr(" + labelValue + ");\n";
			if (!dd.isUsePromptThroughoutProject()) {
				cleanupCode += "%SYMDEL " + labelX + ";\n";
			}
		
			defaultValue=beginValue;
		}
		
		String nameX = name + index;
		code += "%global " + nameX + ";\n";
		code += "%let " + nameX + " = " + defaultValue + ";\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + nameX + ";\n";
		}
		code += "\n";
		
		codePackage.setCode(code);
		codePackage.setCleanupCode(cleanupCode);
		
		return codePackage;
	}

	/**
	 * Like the day layout, but it also defines NAME_end<index> for the end of the period. Time
	 * types skip the end variable, because only types starting with TIME set timeType.
	 */
	private static CodePackage generateDefaultDateCode(String name, String index, 
			DateMacroVariableRepresentations dmvr, PromptDefinition dd, String dateType) {
		
		boolean timeType = false;
		if (dateType.toUpperCase().startsWith("TIME")) {
			timeType = true;
		}
		
		CodePackage codePackage = new CodePackage();
		
		String code = "";
		String cleanupCode = "";
		
		String begin = name + index;
		String rel = name + "_rel" + index;
		String end = name + "_end" + index;
		String beginValue = "";
		String endValue = "";
		String labelValue = "";
		String relValue = "";
		String tag = "";
		String defaultValue = "";

		if (dmvr != null) {
			relValue = dmvr.getRel();
			beginValue = dmvr.getBegin();
			labelValue = dmvr.getLabel();
			endValue = dmvr.getEnd();
			tag = dmvr.getTag();
		}
		
		if (tag.equalsIgnoreCase("SpecialValue")) {
			defaultValue = "_ALL_VALUES_";
		} else if (tag.equalsIgnoreCase("MissingValue")) {
			defaultValue = ".";
		} else {
			String labelX = name + "_label" + index;
			code += "%global " + labelX + ";\n";
			code += "%let " + labelX + " = %nrstr(" + labelValue + ");\n";
			if (!dd.isUsePromptThroughoutProject()) {
				cleanupCode += "%SYMDEL " + labelX + ";\n";
			}
		
			defaultValue=beginValue;
		}
		
		code += "%global " + begin + ";\n";
		code += "%let " + begin + " = " + defaultValue + ";\n";
		if (!timeType) {
			code += "%global " + end + ";\n";
			code += "%let " + end + " = " + endValue + ";\n";
		}
		// The relative-value variable follows the same rule as in the day layout, and its %SYMDEL
		// below matches it.
		if (dmvr == null || (dmvr != null && relValue.length() > 0)) {
			code += "%global " + rel + ";\n";
			code += "%let " + rel + " = " + relValue + ";\n";
		}
		
		code += "\n";
		if (!dd.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + begin + ";\n";
			if (!timeType) {
				cleanupCode += "%SYMDEL " + end + ";\n";
			}
			if (dmvr == null || (dmvr != null && relValue.length() > 0)) {
				cleanupCode += "%SYMDEL " + rel + ";\n";
			}
		}
		
		codePackage.setCode(code);
		codePackage.setCleanupCode(cleanupCode);
		return codePackage;
	}

	/**
	 * Opens a SAS comment block and leaves it open, so every caller appends the closing dashed
	 * line. The "*" required marker appears only when the prompt has a label, because it is
	 * attached to the SAS name line.
	 */
	private static String generateGenericHeader(ResourceBundle bundle, PromptDefinition pd, boolean isRequired) {
		String macroVarName = pd.getName().toUpperCase();
		String code = "";
		code = "/* --------------------------------------------------------------------" + "\n\n";

		if (pd.getLabel().length() > 0) {
			if (isRequired) {
				code += "*";
			}
			code += bundle.getString("SASName.txt").replace("${0}", macroVarName) + "\n\n";
			code += bundle.getString("Prompt.txt").replace("${0}", pd.getLabel()) + "\n\n"; 
		}

		if (pd.getDescription().length() > 0) {
			code += bundle.getString("Description.txt") + "\n"; 
			code += pd.getDescription() + "\n\n";
		}
		
		String varType = pd.getPrintableType();
		
		code += bundle.getString("Type.txt").replace("${0}", varType) + "\n";
		code += "\n";
		if (pd.isHideAtRuntime()) {
			code += bundle.getString("HideAtRuntime.txt") + "\n";
		}
		if (pd.isReadOnlyValues()) {
			code += bundle.getString("ReadOnlyValues.txt") + "\n";
		}
		if (pd.isHideAtRuntime() || pd.isReadOnlyValues()) {
			code += "\n";
		}
		// Extra user info is printed as "key : value", except for the two keys used elsewhere.
		// HashMap does not guarantee iteration order, so these lines may come out in any order.
		HashMap<String, String> userInfo = pd.getUserInfo();
		Set<String> keys = userInfo.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (!key.equalsIgnoreCase("EGKeepValues") && !key.equalsIgnoreCase("EG Variable Name type")) {
			String val = userInfo.get(key);
			code += key + " : " + val+ "\n";
			}
		}
		
		return code;
	}

	/**
	 * With both counts positive, the combined message is used, for example min 2 and max 5.
	 * Otherwise a single limit is described, with its own wording for exactly one value. With
	 * neither count positive, nothing is written.
	 */
	private static String generateMinMaxNumRequiredValueInfo(ResourceBundle bundle, int minValueCount, int maxValueCount) {
		String code = "";
		if (minValueCount > 0 && maxValueCount > 0) {
			code += bundle.getString("MinMaxReqVals.txt").replace("${0}", minValueCount+"").replace("${1}", maxValueCount+"") + "\n\n";
		} else if (minValueCount > 0) {
			if (minValueCount == 1) {
				code += bundle.getString("OneValReq.txt") + "\n\n"; 	
			} else {
				code += bundle.getString("AtLeastMinReq.txt").replace("${0}", minValueCount+"") + "\n\n";
			}
		} else if (maxValueCount > 0) {
			if (maxValueCount == 1) {
				code += bundle.getString("MaxValsAllowed.txt") + "\n\n";
			} else {
				code += bundle.getString("AtMostNumVals.txt").replace("${0}", maxValueCount+"") + "\n\n";
			}
		}
		return code;
	}
	
	/**
	 * A value of -1 means no limit. The blank line needs a limit above 1, so min 0 and max 1 print
	 * both lines without a following blank line.
	 */
	private static String generateMinMaxLengthInfo(ResourceBundle bundle, int minLength, int maxLength) {
		String code = "";
		if (minLength > -1) {
			code += bundle.getString("MinLength.txt").replace("${0}",minLength+"") + "\n";
		}
		if (maxLength > -1) {
			code += bundle.getString("MaxLength.txt").replace("${0}",maxLength+"") + "\n";
		}
		if (minLength > 1 || maxLength > 1) {
			code += "\n";
		}
		return code;
	}

	/**
	 * Null and empty bounds are skipped alike, and the blank line follows only when some bound was
	 * printed.
	 */
	private static String generateMinMaxValueAllowedInfo(ResourceBundle bundle, String min, String max) {
		String code = "";
		if (min != null && min.length() > 0) {
			code += bundle.getString("MinValue.txt").replace("${0}", min) + "\n";
		}
		if (max != null && max.length() > 0) {
			code += bundle.getString("MaxValue.txt").replace("${0}", max) + "\n";
		}
		if ((min != null && min.length() > 0) || (max != null && max.length() > 0)) {
			code += "\n";
		}
		return code;
	}

	/**
	 * Defines NAME_MIN and NAME_MAX with the default bounds as raw text, with no %nrstr. An empty
	 * bound gives "%let NAME_MIN=;".
	 */
	private static DefinitionCodePackage generateStringRangeDefinitionCodePackage(ResourceBundle bundle, StringRangeDefinition td) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		
		String code = "";
		String cleanupCode = "";
		
		code = generateGenericHeader(bundle, td, td.isRequired());

		String min = td.getMin();
		String max = td.getMax();
		code += generateMinMaxValueAllowedInfo(bundle, min, max);
		
		int maxLength = td.getMaxLength();
		int minLength = td.getMinLength();
		code += generateMinMaxLengthInfo(bundle, minLength, maxLength);

		String defaultMin = td.getDefaultMin();
		
		String name = td.getName().toUpperCase() + "_MIN";
		code += "----------------------------------------------------------------------- */\n";

		code += "\n";
		code +=  "/*----------------------------------------------------------------------\n";
		code += bundle.getString("From.txt") + "\n"; 
		code += "------------------------------------------------------------------------*/\n";
		
		code += "%global " + name + ";\n";

		code += "%let " + name + "=";
		if (defaultMin.length() > 0) {
			code += defaultMin;
		}
		code += ";";
		code += "\n\n";
		if (!td.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		String defaultMax = td.getDefaultMax();
		
		name = td.getName().toUpperCase() + "_MAX";
		
		code +=  "/*----------------------------------------------------------------------\n";
		code += bundle.getString("To.txt") + "\n";
		code += "/*----------------------------------------------------------------------*/\n";
		
		code += "%global " + name + ";\n";

		code += "%let " + name + "=";
		if (defaultMax.length() > 0) {
			code += td.getDefaultMax();
		}
		code += ";";
		code += "\n";
		if (!td.isUsePromptThroughoutProject()) {
			cleanupCode += "%SYMDEL " + name + ";\n";
		}
		
		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}

	/**
	 * Sets the macro variable at run time with CALL SYMPUT instead of %let, so the value is not
	 * processed as macro text. Only the single default value is used. An O'Brien default becomes
	 * 'O''Brien'.
	 */
	private static CodePackage generateVariableDefaultValueCode(SimplePromptDefinition td) {
		CodePackage codePackage = new CodePackage();
		
		String code = ""; 
		String cleanupCode = "";
		boolean usePromptThroughout = td.isUsePromptThroughoutProject();
		String macroVarName = td.getName().toUpperCase();
		
		DefaultValueBlock dvb = td.getDefaultValueBlock();

		code += "DATA _NULL_;\n";
		// The value is placed inside single quotes in CALL SYMPUT, with embedded single quotes
		// doubled.
		code += "CALL SYMPUT(\"" + macroVarName + "\",\'";
		String defaultValue = "";
		DefaultValue dv = dvb.getDefaultValue();
		if (dv != null && dv.getValue() != null) {
			defaultValue = dv.getValue();
		}
		code += defaultValue.replace("'", "''");
		code += "\');\n";
		code += "RUN;\n\n";
		if (!usePromptThroughout) {
			cleanupCode += "%SYMDEL " + macroVarName + ";\n";
		}

		codePackage.setCode(code);
		codePackage.setCleanupCode(cleanupCode);
		
		return codePackage; 
	}
	
	/**
	 * With a default list, NAME takes the first converted value and NAME_COUNT the count. With
	 * more than one value, NAME0 and NAME1…NAMEn are added, so [a,b] gives NAME=a, NAME_COUNT=2,
	 * NAME0=2, NAME1=a, NAME2=b.
	 */
	private static CodePackage generateSimpleDefaultValueCode(SimplePromptDefinition td) {
		CodePackage codePackage = new CodePackage();
		
		String code = "";
		String cleanupCode = "";
		boolean usePromptThroughout = td.isUsePromptThroughoutProject(); 
		String macroVarName = td.getName().toUpperCase();
		
		DefaultValueBlock dvb = td.getDefaultValueBlock();

		Vector<DefaultValue> defaultValueObjects = dvb.getDefaultValues();
		// handle multiple default values
		if (defaultValueObjects != null) {
			Vector<String> defaultValues = dvb.getConvertedDefaultValues();
			code += "%global " + macroVarName + ";\n";
			code += "%let " + macroVarName + "=" + defaultValues.get(0) + ";\n\n";

			if (!usePromptThroughout) {
				cleanupCode += "%SYMDEL " + macroVarName + ";\n";
			}
			
			String name = macroVarName + "_COUNT";
			code += "%global " + name + ";\n";
			code += "%let " + name + "=" + defaultValues.size() + ";\n\n";
			if (!usePromptThroughout) {
				cleanupCode += "%SYMDEL " + name + ";\n";
			}
			
			int numDefaults = defaultValues.size();
			if (numDefaults > 1) {
				name = macroVarName + "0";
				code += "%global " + name + ";\n";
				code += "%let " + name + "=" + numDefaults + ";\n\n";
				if (!usePromptThroughout) {
					cleanupCode += "%SYMDEL " + name + ";\n";
				}
				for (int defIdx = 0; defIdx < numDefaults; defIdx++) {
					String val = defaultValues.get(defIdx);
					name = macroVarName + (defIdx+1);
					code += "%global " + name + ";\n";
					code += "%let " + name + "=" + val + ";\n\n";
					if (!usePromptThroughout) {
						cleanupCode += "%SYMDEL " + name + ";\n";
					}
				}
			}
		} else {	
			// With a single default, the converted value is wrapped in %nrstr(). With no default,
			// the result is "%let NAME=;".
			code += "%global " + macroVarName + ";\n";
			code += "%let " + macroVarName + "=";
			DefaultValue defaultValue = dvb.getDefaultValue();
			if (defaultValue != null) {
				code += "%nrstr(" + dvb.getConvertedDefaultValue() + ")";
			}
			code += ";\n";

			if (!usePromptThroughout) {
				cleanupCode += "%SYMDEL " + macroVarName + ";\n";
			}
		}

		codePackage.setCode(code);
		codePackage.setCleanupCode(cleanupCode);
		
		return codePackage;
	}	
	
	private static DefinitionCodePackage generateTextDefinitionCodePackage(ResourceBundle bundle, TextDefinition td) {
		DefinitionCodePackage dcp = new DefinitionCodePackage();
		
		String code = ""; 
		String cleanupCode = "";
		
		boolean isRequired = false;
		if (td.getMinValueCount() > 0) {
			isRequired = true;
		}

		code = generateGenericHeader(bundle, td, isRequired);
		
		// check for variableNameType
		HashMap<String, String> userInfo = td.getUserInfo();
		// The "EG Variable Name type" user info, which generateGenericHeader leaves out, is
		// printed here. It also switches the default code to the CALL SYMPUT form.
		String variableNameType = userInfo.get("EG Variable Name type");
		if (variableNameType != null && variableNameType.length() > 0) {
			code += bundle.getString("VariableType.txt").replace("${0}", variableNameType)+ "\n\n";
		}
		
		if (td.getHint() != null && td.getHint().length() > 0) {
			code += bundle.getString("Hint.txt").replace("${0}", td.getHint()) + "\n\n";
		}
		// For masked fields, the password note and any mask encoding are added to the descriptive
		// header only. The default value code is built the same way either way.
		if (td.isMasked()) {
			code += bundle.getString("PasswordField.txt");
			if (td.getMaskedTextEncoding().length() > 0) {
				code += bundle.getString("MaskEncoding.txt").replace("${0}", td.getMaskedTextEncoding());
			}
		}
		if (td.isAllowMultipleLines()) { // allows multiple lines
			if (td.getMaxLines() > 0) {
				code += bundle.getString("LineMax.txt").replace("${0}", td.getMaxLines()+"");
			} else {
				code += bundle.getString("MultLinesAllowed.txt");
			}
			code += "\n";
		}
		
		int maxLength = td.getMaxLength();
		int minLength = td.getMinLength();
		code += generateMinMaxLengthInfo(bundle, minLength, maxLength);
		
		int minValueCount = td.getMinValueCount();
		int maxValueCount = td.getMaxValueCount();
		code += generateMinMaxNumRequiredValueInfo(bundle, minValueCount, maxValueCount);
		
		if (td.isSelectionOrdered()) {
			code += bundle.getString("MultipleOrderedValues.txt") + "\n\n";
		}

		StaticValueProvider svp = td.getStaticValueProvider();
		SupportedSpecialValues ssv = td.getSupportableSpecialValues();
		
		PromptColumnValueProvider pcvp = td.getPromptColumnValueProvider();

		code += generatePromptColumnValueProviderInfo(bundle, pcvp);
		
		boolean showValueChoicesLabel = (pcvp == null) ? true : false;
		code += generateStaticValueProviderInfo(bundle, svp, ssv, td.isAllowUserValues(), showValueChoicesLabel);
		
		code += "\n----------------------------------------------------------------------- */\n";
		code += "\n";
		
		CodePackage defaultCP = null   ;	
		if (variableNameType != null && variableNameType.length() > 0) {
			defaultCP = generateVariableDefaultValueCode(td);
		} else {
			defaultCP = generateSimpleDefaultValueCode(td);
		}
		code += defaultCP.getCode();
		cleanupCode += defaultCP.getCleanupCode();
		
		code += "\n";

		dcp.setCode(code);
		dcp.setCleanupCode(cleanupCode);
		
		return dcp;
	}

	
}
