package com.ralnoro.sasstudio.tools.egp.utilities;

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
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

public class CodeGenerator {

    /**
     * Builds the code for a shortcut to an external file and stores it on the shortcut. Embedded
     * data gets only a header comment. Other files get a header, and non-Excel files also get a
     * step that previews them in the log.
     */
    public static void generateExternalFileCode(EGP egp,
            ShortCutToFileElement shortCutToFileElement, 
            CodeStep codeStep, ResourceBundle bundle,
            boolean isEmbedDataInCode) {

        String sasCode = "";

        String parentExternalFileId = shortCutToFileElement.getShortcutParent();
        HashMap<String, ExternalFile> externalFiles = egp.getExternalFileList();
        ExternalFile externalFile = externalFiles.get(parentExternalFileId);

        if (isEmbedDataInCode) {
            sasCode += "/* --------------------------------------------------------------------\n";
            sasCode += "\n";
            sasCode += bundle.getString("StudioGeneratedCode.txt") + "\n\n";
            sasCode += bundle.getString("EmbedWarning.txt");
            sasCode += "\n";
            sasCode += bundle.getString("SourceFile.txt").replace("${0}", externalFile.getDna().getFullPath()) + " \n";
            sasCode += "----------------------------------------------------------------------- */\n";            
        } else {
            String fullPath = externalFile.getDna().getFullPath();
            boolean isExcel = false;
            // Both extensions are matched case-insensitively. Excel files get neither the
            // display-lines text nor the preview step.
            if (fullPath.toUpperCase().endsWith(".XLS") || fullPath.toUpperCase().endsWith(".XLSX")) {
                isExcel = true;
            }
            
            sasCode += "/* --------------------------------------------------------------------\n";
            sasCode += "\n";
            sasCode += bundle.getString("StudioGeneratedCode.txt") + "\n\n";
            sasCode += bundle.getString("SourceFile.txt").replace("${0}", fullPath) + " \n\n";
            sasCode += bundle.getString("PlaceHolderNode.txt") + "\n";

            if (!isExcel) {
                sasCode += bundle.getString("DisplayLines.txt") + "\n";
            }

            sasCode += "\n";
            sasCode += "----------------------------------------------------------------------- */\n";
            
            // For non-Excel files, a preview step echoes the file to the log. put runs before the
            // _n_ test, so 51 lines are printed before stop.
            if (!isExcel) {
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

        shortCutToFileElement.setCode(sasCode);
    }

    /**
     * Generates code for an Import Task that reads an external file, and reports notes and
     * warnings about it. Returns true only when new code was placed in the code step and should be
     * shown in the report.
     */
    public static boolean generateImportExternalFileCode(EGP egp, EGPConversionReport report,
            ShortCutToFileElement shortCutToFileElement, ImportTaskElement importTaskElement,
            CodeStep codeStep, ResourceBundle bundle) {
        boolean showCodeInReport = false;
        String sasCode = "";
        String parentExternalFileId = shortCutToFileElement.getShortcutParent();
        HashMap<String, ExternalFile> externalFiles = egp.getExternalFileList();
        ExternalFile externalFile = externalFiles.get(parentExternalFileId);
        
        if (importTaskElement.isEmbedDataInCode()) {
            report.writeMessage("sasNote", 
                    bundle.getString("ImportCodeIncluded.txt").replace("${0}", importTaskElement.getLabel()),
                    importTaskElement.getId());

            report.writeMessage("sasWarning", 
                    bundle.getString("EmbedWarningReport.txt").replace("${0}", externalFile.getDna().getFullPath()),
                    importTaskElement.getId());

            // When data is embedded, no code is placed in the code step; only report messages are
            // written.
            showCodeInReport = false;
        }
        else if (importTaskElement.getSourceType().equalsIgnoreCase("ExcelFile") ||
                importTaskElement.getSourceType().equalsIgnoreCase("Excel12XMLFile")) {
            Vector<DataDescriptor> eodl = importTaskElement.getExpectedOutputDataList();
            DataDescriptor dd = null;
            // The first expected output names the target table. The code below requires at least
            // one entry, because dd is dereferenced without a check.
            if (eodl != null && eodl.size() > 0) {
                dd = eodl.get(0);
            }
            
            String out = dd.getLibraryName() + "." + dd.getMember();

            ExcelSpecificInfo info = importTaskElement.getExcelInfo();
            String sheet = "";
            String range = "";
            
            if (!info.isSelectedTableOrRangeIsNull()) {
                // The parts of the selected table or range are separated by DEL characters
                String[] rangeParts = info.getSelectedTableOrRange().split("\u007f");
                if (rangeParts != null && rangeParts.length > 1) {
                    sheet = rangeParts[1];
                    if (rangeParts.length > 3) {
                        range = rangeParts[3];
                    }
                }
            }

            sasCode += "/* --------------------------------------------------------------------\n";
            sasCode += "\n";
            sasCode += bundle.getString("StudioGeneratedCode.txt") + "\n";                
            sasCode += "\n";
            sasCode += bundle.getString("CodeImportWarning.txt") + "\n";
            sasCode += bundle.getString("NodeSettingsNotHonored.txt") + "\n";
            sasCode += bundle.getString("SettingList1.txt") + "\n";
            sasCode += bundle.getString("SettingList2.txt") + "\n";
            sasCode += "\n";
            sasCode += bundle.getString("SourceFile.txt").replace("${0}", externalFile.getDna().getFullPath()) + " \n";
            sasCode += "\n";
            sasCode += bundle.getString("OutputData.txt").replace("${0}", out) + "\n";
            sasCode += "\n";
            sasCode += "   -------------------------------------------------------------------- */\n";
            sasCode += "\n";
            sasCode += "PROC IMPORT OUT=" + out + " DATAFILE=\"" + 
                    externalFile.getDna().getFullPath() + "\"\n";
            sasCode += "    DBMS=EXCEL REPLACE;\n";
            
            if (importTaskElement.getExcelInfo().isFirstRowHasFieldNames()) {
                sasCode += "    GETNAMES=YES;\n";
            } else {
                sasCode += "    GETNAMES=NO;\n";
            }

            // Both a sheet and a range give RANGE='sheet$range'. A sheet alone gives
            // SHEET='sheet'. Without a sheet, neither statement is written and PROC IMPORT uses
            // its default sheet.
            if (sheet.length() > 0) {
                if (range.length() > 0) {
                    sasCode += "    RANGE='" + sheet + "$" + range + "';\n"; 
                } else {
                    sasCode += "    SHEET='" + sheet + "';\n"; 
                }
            }

            sasCode += "RUN;\n";
            
            codeStep.getParameters().setCode(sasCode);

            showCodeInReport = true;

            DataWarningUtilties.writeExcelDataWarning(importTaskElement, externalFile, 
                    report, bundle, importTaskElement.getId());

            report.writeMessage("sasWarning envIssues dataIssues", 
                    bundle.getString("ManualUpdateReq.txt").replace("${0}", EGPUtility.getElementTypeName(importTaskElement)).replace("${1}", importTaskElement.getLabel()),
                    null);  
        } else if (importTaskElement.getSourceType().equalsIgnoreCase("TextFile")) {
          
            // When the generalized stored-process option is set, the code step is not given new
            // code.
            if (!importTaskElement.isGenerateStoredProcessCode()) {
                sasCode = generateTextImportCode(importTaskElement, externalFile, bundle);
                showCodeInReport = true;
                codeStep.getParameters().setCode(sasCode);

                report.writeMessage("sasWarning envIssues dataIssues", 
                        bundle.getString("ManualUpdateReq.txt").replace("${0}", EGPUtility.getElementTypeName(importTaskElement)).replace("${1}", importTaskElement.getLabel()),
                        importTaskElement.getId());  

                DataWarningUtilties.writeTextFileDataWarning(importTaskElement, 
                        externalFile, report, bundle, importTaskElement.getId());
            } else {
                report.writeMessage("sasNote", 
                        "NOTE: Using generated code from the Import Task node since it has \"Generalize import step to run outside of Enterprise Guide\" set.",
                        null);                

                DataWarningUtilties.writeTextFileDataWarning(importTaskElement, 
                        externalFile, report, bundle, importTaskElement.getId());
            }
        } else if (importTaskElement.getSourceType().equalsIgnoreCase("HTMLFile")) {
            report.writeMessage("sasWarn", "HTML input to Import Task found.   I need to figure out what to do." + importTaskElement.getLabel(),
                    null);
            report.writeMessage("sasWarning envIssues dataIssues", 
                    bundle.getString("ManualUpdateReq.txt").replace("${0}", EGPUtility.getElementTypeName(importTaskElement)).replace("${1}", importTaskElement.getLabel()),
                    null);  
        }
        

        return showCodeInReport;
    }

    /**
     * Builds a DATA step that reads a delimited or fixed text file. LENGTH, LABEL, FORMAT and
     * INFORMAT are written before INFILE and INPUT so that variable attributes are set before the
     * variables are read. Only fields marked for output are used, in their stored order.
     */
    private static String generateTextImportCode(ImportTaskElement importTaskElement, ExternalFile externalFile, ResourceBundle bundle) {
        TextSpecificInfo textInfo = importTaskElement.getTextInfo();
        Vector<FieldInfoData> fieldInfoData = importTaskElement.getFieldInfoData();
        int fidLen = fieldInfoData.size();
        
        String inputFile = externalFile.getDna().getFullPath();
        
        Vector<DataDescriptor> eodl = importTaskElement.getExpectedOutputDataList();
        DataDescriptor dd = null;
        if (eodl != null && eodl.size() > 0) {
            dd = eodl.get(0);
        }
        
        String out = dd.getLibraryName() + "." + dd.getMember();
        
        String sasCode = "";

        sasCode  += "/* --------------------------------------------------------------------\n";
        sasCode  += "\n";
        sasCode  += bundle.getString("StudioGeneratedCode.txt") + "\n";                
        sasCode  += "\n";
        sasCode += bundle.getString("SourceFile.txt").replace("${0}", externalFile.getDna().getFullPath()) + " \n";
        sasCode += "\n";
        sasCode += bundle.getString("OutputData.txt").replace("${0}", out) + "\n\n";                
        sasCode += "----------------------------------------------------------------------- */\n";
        
        sasCode += "\n";
        sasCode += "DATA " + out + ";\n";
        sasCode += "    LENGTH \n";
        
        FieldInfoData fid = null;
        
        String dollar = "";
        int numCols = 0;
        
        // The included columns are counted before any statement is written. Each of the LENGTH,
        // LABEL, FORMAT, INFORMAT and INPUT lists needs that count to know which entry is last.
        for (int i=0; i < fidLen; i++) {
            fid = fieldInfoData.get(i);
            if (fid.isIncludeInOutput()) { 
                numCols++;
            }
        }
        
        int colCnt = 0;

        for (int i=0; i < fidLen; i++) {
            fid = fieldInfoData.get(i);
            if (fid.isIncludeInOutput()) { 
                // A source type of "String" makes the variable character, so its length gets a $
                // prefix. Every other type is numeric.
                if (fid.getSrcDataType().equalsIgnoreCase("String")) {
                    dollar = "$ ";
                } else {
                    dollar = "  ";
                }

                sasCode += "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "        " + dollar + fid.getLength();                  
                
                // Only the last included column closes the statement with a semicolon. With 3
                // included columns, the first two end with a newline and the third ends with ";".
                // If no column is included, the statement keyword is left with no list and no
                // terminator.
                if (colCnt < numCols - 1) {
                    sasCode += "\n";
                } else {
                   sasCode += ";\n";
                }                
                
                colCnt++;
            }
        }
        
        colCnt = 0;
        
        sasCode += "   LABEL \n";

        for (int i=0; i < fidLen; i++) {
            fid = fieldInfoData.get(i);
            if (fid.isIncludeInOutput()) { 
                sasCode += "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + " = \"" + StringUtil.sasValidLiteral(fid.getLabel(), false, false) + "\"";  
                if (colCnt < numCols - 1) {
                    sasCode += "\n";
                } else {
                   sasCode += ";\n";
                }                               
                
                colCnt++;
            }
        }       
        
        colCnt = 0;
        
        sasCode += "   FORMAT \n";

        for (int i=0; i < fidLen; i++) {

            fid = fieldInfoData.get(i);
            if (fid.isIncludeInOutput()) {
                sasCode += "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "        " + fid.getFormat();
                if (colCnt < numCols - 1) {
                    sasCode += "\n";
                } else {
                    sasCode += ";\n";
                }                
                
                colCnt++;
            }                
        }    
        
        colCnt = 0;
        
        sasCode += "   INFORMAT \n";
        
        for (int i=0; i < fidLen; i++) {
            fid = fieldInfoData.get(i);
            if (fid.isIncludeInOutput()) {                
                sasCode += "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "        " + fid.getInformat();
                if (colCnt < numCols - 1) {
                    sasCode += "\n";
                } else {
                   sasCode += ";\n";
                }         
                                
                colCnt++;
            }
        }        

        String delimiter = unravelDelimiter(textInfo.getDelimiter());

        sasCode += "  INFILE '" + inputFile +"'\n"; 
        sasCode += "      LRECL=" + importTaskElement.getMaxRecordLength() + " \n";
        // FIRSTOBS is written only when data starts after line 1, because 1 is the SAS default.
        if (textInfo.getDataStartRecordNumber() > 1) {
            sasCode += "      FIRSTOBS=" + textInfo.getDataStartRecordNumber() + " \n";
        }
        
        if (textInfo.isLimitRecordsToRead()) {
            // OBS counts physical lines from the start of the file, not data rows, so the data
            // start line is added back. For example, start line 2 with a limit of 100 records
            // gives OBS=101, which reads lines 2 through 101.
            int recLimit = textInfo.getMaximumNumberOfRecordsToRead() + textInfo.getDataStartRecordNumber() -1;
            sasCode += "      OBS=" + recLimit + " \n";
        }
        // The encoding is always WLATIN1 whatever the source file uses.
        sasCode += "      ENCODING=\"WLATIN1\" \n";
        // When isDelimitedNotFixed is true, the delimited options are written: DLM, MISSOVER and
        // DSD. Otherwise TRUNCOVER is used with column-pointer input.
        if (textInfo.isDelimitedNotFixed()) {
            sasCode += "      DLM=" + delimiter + " \n";
            sasCode += "      MISSOVER \n";
        	sasCode += "      DSD ; \n";
        } else {
        	sasCode += "      TRUNCOVER ; \n";        	
        }

        sasCode += "  INPUT \n";
        
        String typeChar = "";
        colCnt = 0;
        
        for (int i=0; i < fidLen; i++) {
            fid = fieldInfoData.get(i);
            if (fid.isIncludeInOutput()) { 
                if (fid.getSrcDataType().equalsIgnoreCase("String")) {
                    typeChar = "";
                } else {
                    typeChar = "?? ";
                }

                if (textInfo.isDelimitedNotFixed()) {
                    // In this branch, the colon modifier reads each field with its informat in
                    // list-input order.
                    sasCode += "        " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "                  : " + typeChar + fid.getInformat();
                } else {
                	// In this branch, each field is read at its stored column with an @ pointer,
                	// not in list order.
                	sasCode += "     @" + fid.getLocation() +  "  " + StringUtil.sasValidLiteral(fid.getName(), false, false) + "                    " + typeChar + fid.getInformat();
                }
                
                if (colCnt < numCols - 1) {
                    sasCode += "\n";
                } else {
                   sasCode += ";\n";
                } 
                
                colCnt++;
            }
        }
        
        sasCode += "RUN;";

        return sasCode;
    }

    // Turns an XML character reference such as "&#x9;" into a SAS hex literal such as '09'x
    private static String unravelDelimiter(String delimiter) {
        String codeDelimiter = "";
        
        if (delimiter.indexOf("&#x") == 0) {
            codeDelimiter = delimiter.substring(3);
        }

        if (codeDelimiter.endsWith(";")) {
            
        }

        // This drops the final character of the remainder, which in the expected "&#x..;" form is
        // the closing semicolon. When the input has no "&#x" prefix, the remainder is empty at
        // this point and substring throws.
        codeDelimiter = codeDelimiter.substring(0, codeDelimiter.length() - 1);

        // A single hex digit is padded to two so that the SAS hex literal has an even digit count.
        // For example, "&#x9;" goes to "9;", then "9", then "09", then '09'x.
        if (codeDelimiter.length() == 1) {
            codeDelimiter = "0" + codeDelimiter;
        }

        codeDelimiter = "'" + codeDelimiter + "'x";

        return codeDelimiter;
    }

    public static String generateExportCode(EGP egp, ExportTaskElement exportTaskElement, ResourceBundle bundle) {
        HashMap<String, BaseElement> baseElements = egp.getBaseElements();
        HashMap<String, Data> dataList = egp.getDataList();

        ExportTaskElement.ExportTask exportTask = exportTaskElement.getExportTask();

        // The export target is the file path of the first expected output. The list must have at
        // least one entry.
        String out = ((DataDescriptor) exportTaskElement.getExpectedOutputDataList().get(0)).getFilePath();
        String in = "";
        String shortcutId = exportTask.getExportElementId();

        BaseElement exportSourceElement = baseElements.get(shortcutId);

        // The input table is resolved only when the export source is a data shortcut. For any
        // other source, in stays empty and the generated data= option has no value.
        if (exportSourceElement instanceof ShortCutToDataElement) {
            ShortCutToDataElement shortcutToDataElement = (ShortCutToDataElement) exportSourceElement;
            Data data = dataList.get(shortcutToDataElement.getShortcutParent());
            in = data.getRadss().getLibrary() + "." + data.getRadss().getName();
        }

        String sasCode = "";

        sasCode += "/* --------------------------------------------------------------------\n";
        sasCode += "\n";
        sasCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
        sasCode += "\n";
        sasCode += bundle.getString("Source.txt").replace("${0}", in) + " \n";
        sasCode += "\n";
        sasCode += exportTask.getExportDescription();
        sasCode += "----------------------------------------------------------------------- */\n\n";

        // Export types other than the ones handled below produce only the header comment.
        String exportType = exportTask.getOutputFileType();

        if (exportType.equalsIgnoreCase("csv")) {
            sasCode += "proc export data=" + in + "\n";
            sasCode += "\t\t   outfile='" + out + "'\n";
            sasCode += "\t\t   dbms=csv";
            if (exportTask.isUseColumnLabels()) {
                sasCode += " label";
            }
            if (exportTask.isOverwriteExistingOutput()) {
                sasCode += " replace";
            }
            sasCode += "; \n";
            sasCode += "\t\t run; \n ";
        } else if (exportType.equalsIgnoreCase("txt2")) {
            sasCode += "proc export data=" + in + "\n";
            sasCode += "\t\t   outfile='" + out + "'\n";
            sasCode += "\t\t   dbms=dlm";
            if (exportTask.isUseColumnLabels()) {
                sasCode += " label";
            }
            if (exportTask.isOverwriteExistingOutput()) {
                sasCode += " replace";
            }
            sasCode += ";\n";
            sasCode += "           delimiter=' '; \n";                  
            sasCode += "\t\t run; \n ";            
        } else if (exportType.equalsIgnoreCase("txt3")) {
            sasCode += "proc export data=" + in + "\n";
            sasCode += "\t\t   outfile='" + out + "'\n";
            sasCode += "\t\t   dbms=dlm";
            if (exportTask.isUseColumnLabels()) {
                sasCode += " label";
            }
            if (exportTask.isOverwriteExistingOutput()) {
                sasCode += " replace";
            }
            sasCode += ";\n";
            sasCode += "           delimiter=' '; \n";                 
            sasCode += "\t\t run; \n ";                     
        } else if (exportType.equalsIgnoreCase("xlsx")) {
            sasCode += "proc export data=" + in + "\n";
            sasCode += "\t\t   outfile='" + out + "'\n";
            sasCode += "\t\t   dbms=xlsx";
            if (exportTask.isUseColumnLabels()) {
                sasCode += " label";
            }
            if (exportTask.isOverwriteExistingOutput()) {
                sasCode += " replace";
            }
            sasCode += ";\n";            
            sasCode += "\t\t run; \n ";    
        } else if (exportType.equalsIgnoreCase("tab")) {
            sasCode += "proc export data=" + in + "\n";
            sasCode += "\t\t   outfile='" + out + "'\n";
            sasCode += "\t\t   dbms=tab";
            if (exportTask.isUseColumnLabels()) {
                sasCode += " label";
            }
            if (exportTask.isOverwriteExistingOutput()) {
                sasCode += " replace";
            }
            sasCode += ";\n";            
            sasCode += "\t\t run; \n ";
        } else if (exportType.equalsIgnoreCase("sas7bdat")) {
            String fileName = exportTask.getDefaultFileName();
            int idx = fileName.lastIndexOf(".");
            // The member name is the file name up to its last dot, so "a.sas7bdat" gives "a". A
            // file name with no dot makes substring throw.
            String name = fileName.substring(0, idx);
            String outputPath = exportTask.getOutputFilePathname();
            // The folder is the output path minus the file name and one separator character. For
            // example, "C:\out\a.sas7bdat" with file name "a.sas7bdat" gives "C:\out". This
            // requires the output path to end with the default file name.
            String inFolder = outputPath.substring(0, outputPath.length() - fileName.length() -1);
            sasCode += "libname ss_tmp \"" + inFolder + "\"; \n";          
            sasCode += "data ss_tmp." + name + ";\n";
            sasCode += "       set " + in + ";\n";
            sasCode += "run; \n";
            // Clearing the ss_tmp libref after the copy keeps the temporary library from staying
            // assigned in the session.
            sasCode += "libname ss_tmp;\n";       
         }

        return sasCode;
    }

    public static void generateViewCode(Data data, EGPConversionReport report,
            ResourceBundle bundle, boolean isOutput) {

        // Each Data node gets code only once. The flag is set before generation, so a node whose
        // generation throws is not retried on a later call either.
        if (data.isReported()) {
            return;
        }

        data.setReported(true);

        try {
            Data.RawActiveDataSourceState radss = data.getRadss();

            if (radss.getType().equalsIgnoreCase("DBFileTable") ||
                    radss.getType().equalsIgnoreCase("Table")) {
                generateDBFileTableCode(data, bundle);
            } 
            else if (radss.getType().equalsIgnoreCase("LocalFile")) {
                generateLocalFileCode(data, bundle, isOutput);
            } else if (radss.getType().equalsIgnoreCase("Dataset")) {
                generateDatasetCode(data, bundle);
            } 
            else {
                String sasViewCode = "";
                String sasName = data.getDisplayName().toUpperCase();
                String sasTable = data.getTable();
    
                sasViewCode += "/* --------------------------------------------------------------------\n";
                sasViewCode += "\n";
                sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
                sasViewCode += "\n";
                sasViewCode += bundle.getString("DataNodeNameInsert.txt").replace("${0}", data.getDisplayName());
                sasViewCode += bundle.getString("DataNodeInsert7.txt").replace("${0}", data.getActiveDataSource());
                sasViewCode += bundle.getString("DataNodeInsert8.txt").replace("${0}", data.getMemberType());
                if (radss.getServer().length() > 0) {
                    sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
                }
                sasViewCode += bundle.getString("DataNodeInsert9.txt").replace("${0}", data.getTable());
                // sasName is reassigned in order: display name, then table, then library.table
                // when a library exists. The last assignment that applies wins.
                sasName = data.getTable().toUpperCase();
                sasViewCode += bundle.getString("DataNodeInsert10.txt").replace("${0}", data.getTableState());
                sasViewCode += bundle.getString("DataNodeInsert11.txt").replace("${0}", radss.getType());
                if (!radss.getFullPath().equalsIgnoreCase("")) {                
                    sasViewCode += bundle.getString("DataNodeFullPathInsert.txt").replace("${0}", radss.getFullPath());
                }
                if (!radss.getLibrary().equalsIgnoreCase("")) {
                    sasViewCode += bundle.getString("DataNodeInsert12.txt").replace("${0}", radss.getLibrary()); 
                    sasName = radss.getLibrary() + "." + data.getTable();
                    sasName = sasName.toUpperCase();
                }
                sasViewCode += bundle.getString("DataNodeInsert13.txt").replace("${0}", radss.getName());
                if (!radss.getParentName().equalsIgnoreCase("")) {
                    sasViewCode += bundle.getString("DataNodeInsert14.txt").replace("${0}", radss.getParentName());                
                }
                if (radss.getServer().length() > 0) {
                    sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
                }            
                sasViewCode += "\n";
                sasViewCode += bundle.getString("ResolveSource.txt");
                sasViewCode += "----------------------------------------------------------------------- */\n";
                sasViewCode += "\n";
    
                sasViewCode += generateDataViewCode(sasTable, sasName);
                data.setSasViewCode(sasViewCode);
            }

        } catch (Exception e) {
            report.writeMessage("sasError", 
                    bundle.getString("DataProblem.txt"), 
                    data.getId());
            report.writeMessage("sasError", 
                    bundle.getString("Error.txt").replace("${0}", e.getMessage() != null ? e.getMessage() : e.toString()),
                    data.getId());
        }

    }

    public static void generateDatasetCode(Data data, ResourceBundle bundle) {
        Data.RawActiveDataSourceState radss = data.getRadss();

        String sasViewCode = "";
        String sasName = data.getDisplayName().toUpperCase();
        String sasTable = data.getTable();

        sasViewCode += "/* --------------------------------------------------------------------\n";
        sasViewCode += "\n";
        sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
        sasViewCode += "\n";
        sasViewCode += bundle.getString("DataNodeNameInsert.txt").replace("${0}", data.getDisplayName());
        sasViewCode += bundle.getString("DataNodeInsert6.txt").replace("${0}", radss.getLibrary()).replace("${1}", radss.getName());
        
        sasName = radss.getLibrary() + "." + radss.getName();
        sasName = sasName.toUpperCase();
        sasTable = radss.getName().toUpperCase();
        if (radss.getServer().length() > 0) {
            sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
        }
        sasViewCode += "\n";
        sasViewCode += bundle.getString("ResolveSource.txt");
        sasViewCode += "----------------------------------------------------------------------- */\n";
        sasViewCode += "\n";

        sasViewCode += generateDataViewCode(sasTable, sasName);
        data.setSasViewCode(sasViewCode);
    }

    public static void generateLocalFileCode(Data data, ResourceBundle bundle, boolean isOutput) {
        Data.RawActiveDataSourceState radss = data.getRadss();
        String fullPath = radss.getFullPath();

        String sasViewCode = "";
        String sasTable = data.getTable();

        sasViewCode += "/* --------------------------------------------------------------------\n";
        sasViewCode += "\n";
        sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
        sasViewCode += "\n";
        sasViewCode += bundle.getString("DataNodeNameInsert.txt").replace("${0}", data.getDisplayName());
        sasViewCode += bundle.getString("DataNodeFullPathInsert.txt").replace("${0}", fullPath);
        if (radss.getServer().length() > 0) {
            sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
        }
        sasViewCode += "\n";

        String dir = "";
        
        // A backslash separator is looked for first, and a forward slash only when the path has no
        // backslash. A bare file name leaves dir empty.
        int last = fullPath.lastIndexOf("\\");
        if (last > -1) {
            dir = fullPath.substring(0, last);
        } else {
            last = fullPath.lastIndexOf("/");
            if (last > -1) {
                dir = fullPath.substring(0, last);
            }
        }

        if (!isOutput) {
            if (dir.length() > 0) {
                sasViewCode += bundle.getString("ResolveLocalFileTable.txt").replace("${0}", dir);
            } else {
                sasViewCode += bundle.getString("ResolveSource.txt")  + "\n\n";
            }
        }

        sasViewCode += "----------------------------------------------------------------------- */\n";
        sasViewCode += "\n";

        String sasName = "";
        
        // Output data gets a concrete ss_temp libref pointing at the file's folder. Input data
        // keeps a literal [libname] placeholder, which the user must replace before the code runs.
        if (isOutput) {
            if (dir.length() > 0) {
                sasViewCode += "libname ss_temp \"" + dir + "\";\n\n"; 
            }
            sasName = "ss_temp." + data.getTable();
        } else {
            if (dir.length() > 0) {
                sasViewCode += "libname [libname] \"" + dir + "\";\n\n"; 
            }            
            sasName = "[libname]." + data.getTable();
        }

        sasViewCode += generateDataViewCode(sasTable, sasName);
        data.setSasViewCode(sasViewCode);
    }

    public static void generateDBFileTableCode(Data data, ResourceBundle bundle) {
        Data.RawActiveDataSourceState radss = data.getRadss();

        String sasViewCode = "";
        // Both the view table and the WORK member are taken from the table state, not from the
        // table name.
        String sasTable = data.getTableState().toUpperCase();
        String sasName = "WORK." + data.getTableState().toUpperCase();
        String importEngine = "XLSX";
        
        // The engine defaults to XLSX. Only a path ending in .XLS, compared case-insensitively,
        // switches it to XLS.
        if (radss.getFullPath().toUpperCase().endsWith(".XLS")) {
            importEngine = "XLS";
        }

        sasViewCode += "/* --------------------------------------------------------------------\n";
        sasViewCode += "\n";
        sasViewCode += bundle.getString("StudioGeneratedCode.txt") + "\n";
        sasViewCode += "\n";
        sasViewCode += bundle.getString("DataNodeNameInsert.txt").replace("${0}", data.getDisplayName());
        sasViewCode += bundle.getString("DataNodeFullPathInsert.txt").replace("${0}", radss.getFullPath());
        if (radss.getServer().length() > 0) {
            sasViewCode += bundle.getString("DataNodeServerInsert.txt").replace("${0}", radss.getServer());
        }
        sasViewCode += "\n";
        sasViewCode += "----------------------------------------------------------------------- */\n";
        sasViewCode += "\n";
        // The PROC IMPORT is wrapped in a block comment, so it does not run. The view that follows
        // reads WORK.<table state>, which exists only after the user runs that import.
        sasViewCode += "/*\n";

        sasViewCode += bundle.getString("ResolveDBFileTable.txt").replace("${0}", radss.getFullPath()).replace("${1}", sasName);
        sasViewCode += "PROC IMPORT DATAFILE=\"" + radss.getFullPath() + "\" \n";
        sasViewCode += "\t\tDBMS=" + importEngine + " \n";
        sasViewCode += "\t\tOUT=" + sasName + ";\n";
        sasViewCode += "\tRUN;\n";

        sasViewCode += "*/";
        sasViewCode += "\n\n";
        sasViewCode += generateDataViewCode(sasTable, sasName);

        data.setSasViewCode(sasViewCode);
    }

    private static String generateDataViewCode(String sasTable, String sasName) {
        // The suffix is the current time in milliseconds modulo 8192, so it is always 0 to 8191.
        // For example "SALES" at a time ending in remainder 1234 becomes WORK.SALES1234. The same
        // name is used for both the DATA step and its VIEW= target. Two calls for the same table
        // in the same millisecond, or whose times differ by a multiple of 8192, produce the same
        // view name.
        String workName = sasTable + (System.currentTimeMillis() % 8192);
        String sasViewCode = "";

        sasViewCode += "DATA WORK." + workName + " / VIEW=WORK." + workName + ";\n";
        sasViewCode += "     SET " + sasName + ";\n";
        sasViewCode += "RUN;\n";

        return sasViewCode;
    }

    public static void generateOMDataCode(EGP egp, OMDataElement omDataElement,
            BaseSubmitableElement baseSubmitableElement,
            Data dataObject,
            CodeStep step,
            EGPConversionReport report,
            ResourceBundle bundle) {
        String sasComment = ""; 
        
        sasComment += "/* --------------------------------------------------------------------\n";
        sasComment += "\n";
        sasComment += bundle.getString("StudioGeneratedCode.txt") + "\n";
        sasComment += "\n";
        sasComment += bundle.getString("OMDefined.txt").replace("${0}", EGPUtility.getElementTypeName(baseSubmitableElement)).replace("${1}", baseSubmitableElement.getLabel());
        sasComment += bundle.getString("OMWorkspace.txt").replace("${0}", omDataElement.getParent());
        sasComment += bundle.getString("OMLibrary.txt").replace("${0}", omDataElement.getDataModel().getLibrary()).replace("${1}", omDataElement.getDataModel().getName());
        sasComment += bundle.getString("OMPath.txt").replace("${0}", omDataElement.getDna().getPath());
        sasComment += "----------------------------------------------------------------------- */\n";                
        
        // The OM comment is appended after any view code already on the data object, so this must
        // run after that code has been generated.
        String sasViewCode = dataObject.getSasViewCode();
        sasViewCode = sasViewCode + "\n" + sasComment;
        dataObject.setSasViewCode(sasViewCode);
        
        report.writeMessage("sasNote taskInput", bundle.getString("CodeAmended.txt"), omDataElement.getId());
    }

    public static void generateInformationMapCode(EGP egp, ShortCutToInfoMap imDataElement,
            BaseSubmitableElement baseSubmitableElement,
            InformationMap informationMap,
            CodeStep step,
            EGPConversionReport report,
            ResourceBundle bundle) {
        String sasComment = "";
        
        sasComment += "/* --------------------------------------------------------------------\n";
        sasComment += "\n";
        sasComment += bundle.getString("StudioGeneratedCode.txt") + "\n";
        sasComment += "\n";
        sasComment += bundle.getString("NameColon.txt").replace("${0}", informationMap.getDisplayName()) + "\n"; 
        sasComment += bundle.getString("PathColon.txt").replace("${0}", informationMap.getPath()) + "\n";
        sasComment += bundle.getString("DataTypeColon.txt").replace("${0}", informationMap.getDataType()) + "\n";
        sasComment += "\n";
        sasComment += "----------------------------------------------------------------------- */\n";

        // For information maps, the step code consists of the descriptive comment only.
        String sasViewCode = "";
        sasViewCode = sasViewCode + "\n" + sasComment;
        step.getParameters().setCode(sasViewCode);
    }

    /**
     * Looks up a prompt by name, ignoring case, across all prompt groups. The first match wins.
     * Only entries directly in a group's definitions vector are searched. Returns null when
     * nothing matches.
     */
    private static PromptDefinition findPromptDefinition(EGP egp, String name) {
        Vector<PromptGroup> prompts = egp.getPromptGroups();

        for (int i = 0; i < prompts.size(); i++) {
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

    public static PromptCodePackage generatedPromptCode(EGP egp, ResourceBundle bundle, String programsPrompts) {
        PromptCodePackage pcp = new PromptCodePackage();
        
        // The program's prompt list is comma-separated, and the names are trimmed. Names with no
        // matching definition are skipped silently. A name listed twice produces its code twice.
        String[] variableNames = programsPrompts.split(",");

        for (int i=0; i < variableNames.length; i++) {
            variableNames[i] = variableNames[i].trim();
        }
       
        Vector<DefinitionCodePackage> codePackages = new Vector<DefinitionCodePackage>();

        for (int j = 0; j < variableNames.length; j++) {
            PromptDefinition pd = findPromptDefinition(egp, variableNames[j]);

            if (pd != null) {
                DefinitionCodePackage dcp = null;

                // Code is emitted in the order the names are listed. Definitions of a type not
                // handled below produce no code.
                if (pd instanceof TextDefinition) {
                    dcp = generateTextDefinitionCodePackage((TextDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof StringRangeDefinition) {
                    dcp = generateStringRangeDefinitionCodePackage((StringRangeDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof DoubleDefinition) {
                    dcp = generateDoubleDefintion((DoubleDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof IntegerDefinition) {
                    dcp = generateIntegerDefintion((IntegerDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof DoubleRangeDefinition) {
                    dcp = generateDoubleRangeDefintion((DoubleRangeDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof InputFileDefinition) {
                    dcp = generateFileDefintionCode((FileDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof OutputFileDefinition) {
                    dcp = generateFileDefintionCode((FileDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof DateDefinition) {
                    dcp = generateDateDefinitionCodePackage((DateDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof DateRangeDefinition) {
                    dcp = generateDateRangeDefinitionCodePackage((DateRangeDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof ColorDefinition) {
                    dcp = generateColorDefinitionCodePackage((ColorDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof DataSourceColumnDefinition) {
                    dcp = generateDataSourceColumnDefinitionCodePackage((DataSourceColumnDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof DataSourceDefinition) {
                    dcp = generateDataSourceDefinitionCodePackage((DataSourceDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof HyperlinkDefinition) {
                    dcp = generateHyperlinkDefinitionCodePackage((HyperlinkDefinition) pd);
                    codePackages.add(dcp);
                } else if (pd instanceof SASLibraryDefinition) {
                    dcp = generateSASLibraryDefinitionCodePackage((SASLibraryDefinition) pd);
                    codePackages.add(dcp);
                }
            }
        }

        String cleanupCode = "";
        String code = "";
        
        code += "/* --------------------------------------------------------------------\n";
        code += "\n";
        code += bundle.getString("StudioGeneratedCode.txt") + "\n";
        code += "\n";
        code += "This macro replaces EG prompts with code that assigns default values to \n";
        code += "the macro variables that were defined by the prompts.  If a default \n";
        code += "value was not set in the prompt definition the macro variable value  \n";
        code += "must be manually set in this code before  \n";
        code += "\n";
        code +="----------------------------------------------------------------------- */\n";
        code += "\n";
        code += "%macro setPromptValues();\n\n";

        for (int i = 0; i < codePackages.size(); i++) {
            DefinitionCodePackage dcp = codePackages.get(i);
            code = code + dcp.getCode() + "\n\n";

            // Only prompts not marked for use throughout the project contribute cleanup code.
            if (dcp.getCleanupCode().length() > 0) {
                cleanupCode = cleanupCode + dcp.getCleanupCode() + "\n";
            }
        }

        code = code + "%mend;\n\n";

        // The cleanup macro is defined but not invoked here. The package flag tells the caller it
        // exists.
        if (cleanupCode.length() > 0) {
            code += "/*----------------------------------------------------------------------\n\n";
            code += " SAS Studio generated code to cleanup macro variables created by prompts. \n";
            code += " \"Use prompt throughout\" was not checked for these prompts.             \n";
            code += "---------------------------------------------------------------------- */\n\n";
            code = code + "%macro cleanupPromptValues();\n";
            code = code + cleanupCode;
            code = code + "%mend;\n\n";

            pcp.setCleanupNeeded(true);
        }

        // setPromptValues is invoked right away, so the macro variables exist before the program
        // body runs.
        code += "%setPromptValues();\n\n";
        code += "/*------------- End SAS generated prompt variable code.--------------- */\n\n";

        pcp.setCode(code);

        return pcp;
    }

    private static DefinitionCodePackage generateHyperlinkDefinitionCodePackage(HyperlinkDefinition dd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String code = "";
        String cleanupCode = "";

        code = generateGenericHeader(dd, dd.isRequired()); 
        
        code += "----------------------------------------------------------------------- */\n";
        code += "\n";
       
        String name = dd.getName().toUpperCase();                        
        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=" + dd.getDefaultValue();
        code += ";";
        code = code + "\n\n";
        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        // A hyperlink prompt yields NAME for the default value and NAME_PATH for the location.
        String pathName = name + "_PATH";
        code = code + "%global " + pathName + ";\n";
        code = code + "%let " + pathName + "=" + dd.getDataSourceLocation();
        code += ";";
        code = code + "\n";
        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + pathName + ";\n";
        }

        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    private static DefinitionCodePackage generateColorDefinitionCodePackage(ColorDefinition dd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String cleanupCode = "";
        String code = "";

        code = generateGenericHeader(dd, dd.isRequired());
       
        code += "----------------------------------------------------------------------- */\n";
        code += "\n";

        String name = dd.getName().toUpperCase();                        
        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=" + dd.getDefaultValue();
        code += ";";
        code = code + "\n";
        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    /**
     * Declares the four macro variables for one data source column under one index: name, _path,
     * _type and _source_type. A null column gives empty values. The cleanup lines are added only
     * when the prompt is not used throughout the project.
     */
    private static CodePackage generateDataSourceColumnMacroVariables(DataSourceColumnDefinition dscd,
            DataSourceColumn dsc,
            String sasName,
            String index) {
        CodePackage codePackage = new CodePackage();
        String code = "";
        String cleanupCode = "";
        String columnName = "";
        String dataSourceLocation = "";
        String columnType = "";
        String dataSourceType = "";

        String name;

        if (dsc != null) {
            columnName = dsc.getColumnName();
            dataSourceLocation = dsc.getDataSource().getDataSourceLocation();
            columnType = dsc.getColumnType();              
            dataSourceType = dsc.getDataSource().getDataSourceType();        
        }

        name = sasName + index;
        code = code + "%global " + name + ";\n";
        // %nrstr keeps macro characters in column names and paths from being resolved when the
        // variable is assigned.
        code = code + "%LET " + name + "= %nrstr(" + columnName + ");\n";
        if (!dscd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        name = sasName + "_path" + index;
        code = code + "%global " + name + ";\n";
        code = code + "%LET " + name + "= %nrstr(" + dataSourceLocation + ");\n";
        if (!dscd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        name = sasName + "_type" + index;
        code = code + "%global " + name + ";\n";
        code = code + "%LET " + name + " = %nrstr(" + columnType + ");\n";
        if (!dscd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        name = sasName + "_source_type" + index;
        code = code + "%global " + name + ";\n";
        code = code + "%LET " + name + " = %nrstr(" + dataSourceType + ");\n";
        code = code + "\n";
        if (!dscd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        codePackage.setCode(code);
        codePackage.setCleanupCode(cleanupCode);
        
        return codePackage;
    }

    private static DefinitionCodePackage generateDataSourceColumnDefinitionCodePackage(DataSourceColumnDefinition pd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String cleanupCode = "";
        String code = "";

        // This prompt is treated as required when at least one value must be chosen.
        code = generateGenericHeader(pd, pd.getMinValueCount() > 0);

        int minValueCount = pd.getMinValueCount();
        int maxValueCount = pd.getMaxValueCount();
        code = code + generateMinMaxNumRequiredValueInfo(minValueCount, maxValueCount);

        code = code + "----------------------------------------------------------------------- */\n";
        code = code + "\n";
        String name = pd.getName().toUpperCase();
        
        DataSourceColumnDefaultBlock dscdb = pd.getDataSourceColumnDefaultBlock();
        DataSourceColumn dsc = dscdb.getDefaultValue();

        // A single default uses the unsuffixed names only.
        if (dsc != null) {
            CodePackage cp = generateDataSourceColumnMacroVariables(pd, dsc, name, "");
            code = code + cp.getCode();            
            cleanupCode = cp.getCleanupCode();
        } else {
            Vector<DataSourceColumn> dsColumns =  dscdb.getDefaultValues() ;
            
            if (dsColumns != null && dsColumns.size() > 0) {
                // With a list of defaults, both NAME0 and NAME_count hold the count. The first
                // column is also written under the unsuffixed names, and then each column is
                // written under 1-based suffixes. Two columns give NAME, NAME1 and NAME2, each
                // with _path, _type and _source_type companions.
                code = code + "%global " + name + "0;\n";
                code = code + "%LET " + name + "0 = %nrstr(" + dsColumns.size() + ");\n";
                if (!pd.isUsePromptThroughoutProject()) {
                    cleanupCode = cleanupCode + "%SYMDEL " + name + "0;\n";
                }
                
                code = code + "%global " + name + "_count;\n";
                code = code + "%LET " + name + "_count = %nrstr(" + dsColumns.size() + ");\n";
                if (!pd.isUsePromptThroughoutProject()) {
                    cleanupCode = cleanupCode + "%SYMDEL " + name + "_count;\n";
                }
                
                code = code + "\n";
                
                CodePackage cp = generateDataSourceColumnMacroVariables(pd, dsColumns.get(0), name, "");
                code = code + cp.getCode();            
                cleanupCode = cleanupCode + cp.getCleanupCode();
        
                for (int i=0; i < dsColumns.size(); i++) {
                    dsc = dsColumns.get(i);
                    cp = generateDataSourceColumnMacroVariables(pd, dsc, name, new Integer(i+1).toString());
                    code = code + cp.getCode();            
                    cleanupCode = cleanupCode + cp.getCleanupCode();
                }
            }
            else {
                // With no default at all, the four variables are still declared with empty values
                // so that references to them resolve.
                CodePackage cp = generateDataSourceColumnMacroVariables(pd, null, name, "");
                code = code + cp.getCode();
                cleanupCode = cleanupCode + cp.getCleanupCode();
            }
 
        }

        code = code + "\n";
        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }
 
    private static DefinitionCodePackage generateDataSourceDefinitionCodePackage(DataSourceDefinition dd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String cleanupCode = "";
        String code = "";

        code = generateGenericHeader(dd, dd.isRequired());
               
        code = code + "----------------------------------------------------------------------- */\n";
        code = code + "\n";
        DataSource defaultValue = dd.getDefaultValue();

        String name = dd.getName().toUpperCase();

        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=";

        if (defaultValue != null) {
            code = code + defaultValue.getDataSourceLocation();
        }

        code += ";\n\n";
        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        // The type variable is NAME_type, and it is declared even when there is no default data
        // source.
        name = name + "_type";
        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=";

        if (defaultValue != null) {
            code = code + defaultValue.getDataSourceType();
        }

        code += ";\n\n";
        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    private static DefinitionCodePackage generateSASLibraryDefinitionCodePackage(SASLibraryDefinition dd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String cleanupCode = "";
        String code = "";

        code = generateGenericHeader(dd, dd.isRequired());
                
        code += "----------------------------------------------------------------------- */\n";
        code = code + "\n";
        String name = dd.getName().toUpperCase();
        SASLibraryLocation sll = dd.getDefaultValue();

        code = code + "%global " + name + ";\n";
        // The libref and location are wrapped in %nrstr, and they are left empty when no default
        // library is set.
        code = code + "%let " + name + "=%nrstr(";

        if (sll != null) {
            code = code + sll.getLibref();
        }

        code += ");\n";
        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        name = name + "_PATH";
        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=%nrstr(";

        if (sll != null) {
            code = code + sll.getLocation();
        }

        code += ");\n";
        
        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    /**
     * -1 marks an unset bound. The blank line is added only when at least one bound is printed.
     */
    private static String generateMinMaxDecimalPlacesInfo(int minDecimalPlaces, int maxDecimalPlaces) {
        String code = "";
        
        if (minDecimalPlaces > -1) {
            code = code + "Minimum decimal places: " + minDecimalPlaces + "\n";
        }

        if (maxDecimalPlaces > -1) {
            code = code + "Maximum decimal places: " + maxDecimalPlaces + "\n";
        }

        if (minDecimalPlaces > -1 || maxDecimalPlaces > -1) {
            code = code + "\n";
        }
        
        return code;
    }

    private static DefinitionCodePackage generateDoubleDefintion(DoubleDefinition dd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String cleanupCode = "";
        String code = "";

        code = generateGenericHeader(dd, dd.getMinValueCount() > 0);

        String minVal = dd.getMin();
        String maxVal = dd.getMax();

        code = code + generateMinMaxValueAllowedInfo(minVal, maxVal);
        
        int minDecimalPlaces = dd.getMinDecimalPlaces();
        int maxDecimalPlaces = dd.getMaxDecimalPlaces();
        
        code = code + generateMinMaxDecimalPlacesInfo(minDecimalPlaces, maxDecimalPlaces);

        int minValueCount = dd.getMinValueCount();
        int maxValueCount = dd.getMaxValueCount();

        code = code + generateMinMaxNumRequiredValueInfo(minValueCount, maxValueCount);

        if (dd.isSelectionOrdered()) {
            code = code + "\"Multiple ordered values\" was set for \"Number of values\".\n\n";
        }

        StaticValueProvider svp = dd.getStaticValueProvider();
        SupportedSpecialValues ssv = dd.getSupportedSpecialValues();

        PromptColumnValueProvider pcvp = dd.getPromptColumnValueProvider();

        code = code + generatePromptColumnValueProviderInfo(pcvp);

        boolean showValueChoicesLabel = (pcvp == null);

        code = code + generateStaticValueProviderInfo(svp, ssv, dd.isAllowUserValues(), showValueChoicesLabel);

        code = code + "----------------------------------------------------------------------- */\n";
        code = code + "\n";

        CodePackage defaultCP = generateSimpleDefaultValueCode(dd);
        code = code + defaultCP.getCode();
        cleanupCode = cleanupCode + defaultCP.getCleanupCode();

        code = code + "\n";
        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    private static String generatePromptColumnValueProviderInfo(PromptColumnValueProvider pcvp) {
        String code = "";
        
        if (pcvp != null) {
            code = code + "Method for populating prompt is:\n";
            code = code + "\"User selects values from dynamic list\".\n";
            code = code + "This is not supported in SAS Studio.\n";
            code = code + "Data source: " + pcvp.getTableUrl() + "\n";
            code = code + "Library: " + pcvp.getLibref() + "\n";
            code = code + "Table name: " + pcvp.getTableName() + "\n";
            code = code + "Use value as label: " + pcvp.isUseValueAsLabel() + "\n";
            code = code + "Format labels: " + pcvp.isFormatLabels() + "\n";
            code = code + "Unformatted values: \n";

            if (pcvp.getValueColumn() != null) {
                PromptColumnValueProvider.ValueColumn vc = pcvp.getValueColumn();
                code = code + "   Column: " + vc.getName() + "\n";
            }

            code = code + "Show only distinct values : " + pcvp.isDistinct() + "\n";

            if (pcvp.getLabelColumn() != null) {
                PromptColumnValueProvider.LabelColumn lc = pcvp.getLabelColumn();
                if (lc.getName().length() > 0) {
                    code = code + "Formatted (Displayed) values: \n";
                    code = code + "   Column: " + lc.getName() + "\n";
                    code = code + "   Format: " + lc.getFormat() +"\n";
                }
            }
            
            code = code + "Sort order: " + pcvp.getSortOrderString() + "\n";
        }
    
        return code;
    }

    private static String generateStaticValueProviderInfo(StaticValueProvider svp, SupportedSpecialValues ssv, 
            boolean isAllowUserValues, boolean showValueChoicesLabel) {
        String code = "";
        Vector<Value> values = new Vector<Value>();
        if (svp != null) {
            values = svp.getValues();
        }
        // The choices block appears only when there are static values or an "all" or "missing"
        // special value.
        if (values.size() > 0 || ssv.isAllSupported() || ssv.isMissingSupported()) {
            // When a dynamic list provider was already described, the "Value choices" caption is
            // omitted.
            if (showValueChoicesLabel) {
                code = code + "Value choices: \n";
            }

            for (int k = 0; k < values.size(); k++) {
                Value value = values.get(k);
                if (svp != null) {
                    if (svp.isValueDisplayed()) {
                        code = code + " " + value.getLabel() + " (" + value.getValue() + ")\n";
                    } else {
                        code = code + " " + value.getLabel() + " : " + value.getValue() + "\n";
                    }
                }
            }

            if (ssv.isAllSupported()) {
                code = code + " (all possible values) : _ALL_VALUES_\n";
            }

            if (ssv.isMissingSupported()) {
                code = code + " (missing values) : \' \'\n";
            }
            
            if (isAllowUserValues) {
                code = code + " User can specify additional values.\n";
            } else {
                code = code + " User cannot specify additional values.\n";
            }
        }

        return code;
    }

    private static DefinitionCodePackage generateIntegerDefintion(IntegerDefinition pd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String cleanupCode = "";

        String code = "";

        code = generateGenericHeader(pd, pd.getMinValueCount() > 0);

        String minVal = pd.getMin();
        String maxVal = pd.getMax();

        code = code + generateMinMaxValueAllowedInfo(minVal, maxVal);

        int minValueCount = pd.getMinValueCount();
        int maxValueCount = pd.getMaxValueCount();

        code = code + generateMinMaxNumRequiredValueInfo(minValueCount, maxValueCount);

        if (pd.isSelectionOrdered()) {
            code = code + "\"Multiple ordered values\" was set for \"Number of values\".\n\n";
        }

        StaticValueProvider svp = pd.getStaticValueProvider();
        SupportedSpecialValues ssv = pd.getSupporteSpecialValues();

        PromptColumnValueProvider pcvp = pd.getPromptColumnValueProvider();

        code = code + generatePromptColumnValueProviderInfo(pcvp);

        boolean showValueChoicesLabel = (pcvp == null);

        code = code + generateStaticValueProviderInfo(svp, ssv, pd.isAllowUserValues(), showValueChoicesLabel);

        code = code + "----------------------------------------------------------------------- */\n";
        code = code + "\n";

        CodePackage defaultCP = generateSimpleDefaultValueCode(pd);
        code = code + defaultCP.getCode();
        cleanupCode = cleanupCode + defaultCP.getCleanupCode();

        code = code + "\n";
        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    private static DefinitionCodePackage generateDoubleRangeDefintion(DoubleRangeDefinition dd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String code = "";
        String cleanupCode = "";

        code = generateGenericHeader(dd, dd.isRequired());

        String minVal = dd.getMin();
        String maxVal = dd.getMax();

        code = code + generateMinMaxValueAllowedInfo(minVal, maxVal);
        
        int minDecimalPlaces = dd.getMinDecimalPlaces();
        int maxDecimalPlaces = dd.getMaxDecimalPlaces();
        
        code = code + generateMinMaxDecimalPlacesInfo(minDecimalPlaces, maxDecimalPlaces);

        // The double is concatenated with Java's conversion, so a default of 5 is written as 5.0.
        double defaultMin = dd.getDefaultMin();

        String name = dd.getName().toUpperCase() + "_MIN";

        code = code + "----------------------------------------------------------------------- */\n";
        code = code + "\n";
        code = code + "/*----------------------------------------------------------------------\n";
        code = code + " From:                                                                   \n";
        code = code + "------------------------------------------------------------------------*/\n";
        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=";
        code = code + defaultMin;
        code += ";";
        // Range prompts produce NAME_MIN and NAME_MAX, not NAME.
        code = code + "\n\n";

        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        double defaultMax = dd.getDefaultMax();

        name = dd.getName().toUpperCase() + "_MAX";

        code = code + "/*----------------------------------------------------------------------\n";
        code = code + " To:                                                                \n";
        code = code + "/*----------------------------------------------------------------------*/\n";
        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=";
        code = code + defaultMax;
        code += ";";
        code = code + "\n";

        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    private static DefinitionCodePackage generateFileDefintionCode(FileDefinition ifd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String code = "";
        String cleanupCode = "";

        code = generateGenericHeader(ifd, ifd.isRequired());

        String logicalServerName = ifd.getLogicalServerName();
        code = code + "Server name: " + logicalServerName + "\n\n";

        Vector<String> fileTypes = ifd.getFileTypes();

        if (fileTypes != null && fileTypes.size() > 0) {
            code = code + "File types allowed:\n";

            for (int k = 0; k < fileTypes.size(); k++) {
                code = code + " " + fileTypes.get(k) + "\n";
            }
        }

        code = code + "----------------------------------------------------------------------- */\n";
        code = code + "\n";

        String name = ifd.getName().toUpperCase(); 
        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=";

        FileLocation fileLoc = ifd.getDefaultValue();
        if (fileLoc != null) {
            code = code + fileLoc.getFileLocation();
        }

        code = code + ";\n";
        if (!ifd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }
        
        name = name + "_SERVER";
        code = code + "%let " + name + "=";

        if (fileLoc != null) {
            code = code + fileLoc.getServerName();
        }

        code = code + ";\n";
        if (!ifd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    private static String generateDateDefinitionMinMaxInfo(String min, String max, String dateType) {
        String code = "";

        // A blank line separates the header from the bounds, but only when at least one bound
        // exists.
        if (min.length() > 0 || max.length() > 0) {
            code = code + "\n";
        }

        if (min.length() > 0) {
            DefaultValue dv = new DefaultValue();
            dv.setValue(min);

            // Bounds are printed in the same date representations the macro variables use: label,
            // optional relative form, begin and end.
            DateMacroVariableRepresentations minDmvr = DateUtilities.populateDateMacroVariableRepresentations(dv, dateType);

            code = code + "Minimum value allowed:\n";

            code = code + minDmvr.getLabel() + "\n";

            if (minDmvr.getRel().length() > 0) {
                code = code + minDmvr.getRel() + "\n";
            }

            code = code + minDmvr.getBegin() + "\n";
            code = code + minDmvr.getEnd() + "\n";
        }

        code = code + "\n";

        if (max.length() > 0) {
            DefaultValue dv = new DefaultValue();
            dv.setValue(max);

            DateMacroVariableRepresentations maxDmvr = DateUtilities.populateDateMacroVariableRepresentations(dv, dateType);

            code = code + "Maximum value allowed:\n";
            code = code + maxDmvr.getLabel() + "\n";

            if (maxDmvr.getRel().length() > 0) {
                code = code + maxDmvr.getRel() + "\n";
            }

            code = code + maxDmvr.getBegin() + "\n";
            code = code + maxDmvr.getEnd() + "\n";
        }

        if (min.length() > 0 || max.length() > 0) {
            code = code + "\n";
        }

        return code;
    }

    private static DefinitionCodePackage generateDateRangeDefinitionCodePackage(DateRangeDefinition dd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String code = "";
        String cleanupCode = "";

        code = generateGenericHeader(dd, dd.isRequired());

        String min = dd.getMin();
        String max = dd.getMax();

        code = code + generateDateDefinitionMinMaxInfo(min, max, dd.getDateType());

        code = code + "----------------------------------------------------------------------- */\n";
        code = code + "\n";
        code = code + "/*----------------------------------------------------------------------\n";
        code = code + " From:                                                                   \n";
        code = code + "------------------------------------------------------------------------*/\n";

        String name = dd.getName().toUpperCase() + "_MIN";

        String defaultMin = dd.getDefaultMin();

        if (defaultMin.length() > 0) {
            DefaultValue minDef = new DefaultValue();
            minDef.setValue(defaultMin);

            CodePackage codePackage = generateDefaultCodePackage(name, "", minDef, dd, dd.getDateType());
            code = code + codePackage.getCode();
            cleanupCode = cleanupCode + codePackage.getCleanupCode();
        } else {
            code = code + "%global " + name + ";\n";
            code = code + "%let " + name + "=;\n";
            if (!dd.isUsePromptThroughoutProject()) {
                cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
            }
        }

        code = code + "\n";

        code = code + "/*----------------------------------------------------------------------\n";
        code = code + " To:                                                                \n";
        code = code + "/*----------------------------------------------------------------------*/\n";

        name = dd.getName().toUpperCase() + "_MAX";

        String defaultMax = dd.getDefaultMax();

        if (defaultMax.length() > 0) {
            DefaultValue maxDef = new DefaultValue();
            maxDef.setValue(defaultMax);

            CodePackage codePackage = generateDefaultCodePackage(name, "", maxDef, dd, dd.getDateType());
            code = code + codePackage.getCode();
            cleanupCode = cleanupCode + codePackage.getCleanupCode();
        } else {
            code = code + "%global " + name + ";\n";
            code = code + "%let " + name + "=;";
            if (!dd.isUsePromptThroughoutProject()) {
                cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
            }
        }

        code = code + "\n";

        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    private static DefinitionCodePackage generateDateDefinitionCodePackage(DateDefinition dd) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String code = "";
        String cleanupCode = "";

        code = generateGenericHeader(dd, dd.getMinValueCount() > 0);

        String min = dd.getMin();
        String max = dd.getMax();

        code = code + generateDateDefinitionMinMaxInfo(min, max, dd.getDateType());

        int minValueCount = dd.getMinValueCount();
        int maxValueCount = dd.getMaxValueCount();

        code = code + generateMinMaxNumRequiredValueInfo(minValueCount, maxValueCount);

        if (dd.isSelectionOrdered()) {
            code = code + "\"Multiple ordered values\" was set for \"Number of values\".\n\n";
        }

        StaticValueProvider svp = dd.getStaticValueProvider();
        PromptColumnValueProvider pcvp = dd.getPromptColumnValueProvider();

        code = code + generatePromptColumnValueProviderInfo(pcvp);

        SupportedSpecialValues ssv = dd.getSupportedSpecialValues();

        boolean showValueChoicesLabel = (pcvp == null);

        code = code + generateStaticValueProviderInfo(svp, ssv, true, showValueChoicesLabel);

        Vector<DefaultValue> defaultValues;

        DefaultValue defaultValue = dd.getDefaultValueBlock().getDefaultValue();
        defaultValues = dd.getDefaultValueBlock().getDefaultValues();

        // A single default value takes precedence over the default list. When neither exists, one
        // empty String default is supplied so that index 0 always exists below.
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
        // minimum, and blank variables are generated for the user to fill in.
        if (dd.getMinValueCount() > numDefaultValues) {
            countValue = dd.getMinValueCount();
            code = code + "Values must be set in generated empty macro variables for your program to work.\n";
        }

        code = code + "----------------------------------------------------------------------- */\n";
        code = code + "\n";

        String name = dd.getName().toUpperCase();

        int maxValCount = dd.getMaxValueCount();

        // A maximum value count of 0 means no count variables are written.
        if (maxValCount != 0) {
            Vector<String> countNames = new Vector<String>();

            countNames.add(name + "_count");

            // NAME0 is written only when the count exceeds 1; NAME_count is always written in this
            // branch.
            if (countValue > 1) {
                countNames.add(name + "0");
            }

            for (int k = 0; k < countNames.size(); k++) {
                String countName = countNames.get(k);

                code = code + "%global " + countName + ";\n";
                code = code + "%let " + countName + " = %nrstr(" + countValue + ");\n";
                if (!dd.isUsePromptThroughoutProject()) {
                    cleanupCode = cleanupCode + "%SYMDEL " + countName + ";\n";
                }
            }

            code = code + "\n";
        }

        CodePackage codePackage = null;

        // The first default is always written under the unsuffixed name.
        codePackage = generateDefaultCodePackage(name, "", defaultValues.get(0), dd, dd.getDateType());
        code = code + codePackage.getCode();
        cleanupCode = cleanupCode + codePackage.getCleanupCode();

        // Suffixed copies 1..n are written when more than one value is asked for. Three defaults
        // give NAME, NAME1, NAME2 and NAME3.
        if (maxValCount != 0 && countValue > 1) {
            for (int j = 0; j < numDefaultValues; j++) {
                codePackage = generateDefaultCodePackage(name, j + 1 + "", defaultValues.get(j), dd, dd.getDateType());
                code = code + codePackage.getCode();
                cleanupCode = cleanupCode + codePackage.getCleanupCode();
            }
        }

        if (countValue > numDefaultValues) {
            if (numDefaultValues == 0) {
                codePackage = generateDefaultCodePackage(name, "", dd, dd.getDateType());
                code = code + codePackage.getCode();
                cleanupCode = cleanupCode + codePackage.getCleanupCode();
            }
            
            // Blank entries run from numDefaultValues + 1 through countValue inclusive. One default
            // with a minimum of 3 gives indices 2 and 3, after the default at index 1.
            for (int k = numDefaultValues + 1; k < countValue + 1; k++) {
                codePackage = generateDefaultCodePackage(name, k + "", dd, dd.getDateType());
                code = code + codePackage.getCode();
                cleanupCode = cleanupCode + codePackage.getCleanupCode();
            }
        }

        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    private static CodePackage generateDefaultCodePackage(String name, String index, PromptDefinition dd, String dateType) {
        // Plain DATE, or an unspecified type, uses the day form with no _end variable. Every other
        // type uses the date form.
        if (dateType.equals("DATE") || dateType.length() == 0) {
            return generateDefaultDayCode(name, index, null, dd);
        }

        return generateDefaultDateCode(name, index, null, dd, dateType);

    }

    private static CodePackage generateDefaultCodePackage(String name, String index, DefaultValue value, PromptDefinition dd, String dateType) {
        DateMacroVariableRepresentations dmvr = null;

        // An empty value leaves the representation null, so the day and date generators write
        // empty values and a _rel variable.
        if (value.getValue().length() > 0) {
            dmvr = DateUtilities.populateDateMacroVariableRepresentations(value, dateType);
        }

        if (dateType.equals("DATE") || dateType.length() == 0) {
            return generateDefaultDayCode(name, index, dmvr, dd);
        }

        return generateDefaultDateCode(name, index, dmvr, dd, dateType);
    }

    private static CodePackage generateDefaultDayCode(String name, String index, DateMacroVariableRepresentations dmvr, PromptDefinition dd) {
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

        // The _rel variable is written when there is no representation, or when the representation
        // has a relative form.
        if (dmvr == null || (dmvr != null && relValue.length() > 0)) {
            String relX = name + "_rel" + index;
            code = code + "%global " + relX + ";\n";
            code = code + "%let " + relX + " = %nrstr(" + relValue + ");\n";
            if (!dd.isUsePromptThroughoutProject()) {
                cleanupCode = cleanupCode + "%SYMDEL " + relX + ";\n";
            }
        }

        // Special and missing tags replace the value with _ALL_VALUES_ or ".", and no _label
        // variable is written for them.
        if (tag.equalsIgnoreCase("SpecialValue")) {
            defaultValue = "_ALL_VALUES_";
        } else if (tag.equalsIgnoreCase("MissingValue")) {
            defaultValue = ".";
        } else {
            String labelX = name + "_label" + index;
            code = code + "%global " + labelX + ";\n";
            code = code + "%let " + labelX + " = %nrstr(" + labelValue + ");\n";
            if (!dd.isUsePromptThroughoutProject()) {
                cleanupCode = cleanupCode + "%SYMDEL " + labelX + ";\n";
            }

            defaultValue = beginValue;
        }

        String nameX = name + index;
        code = code + "%global " + nameX + ";\n";
        code = code + "%let " + nameX + " = %nrstr(" + defaultValue + ");\n";
        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + nameX + ";\n";
        }

        code = code + "\n";

        codePackage.setCode(code);
        codePackage.setCleanupCode(cleanupCode);

        return codePackage;
    }

    private static CodePackage generateDefaultDateCode(String name, String index, DateMacroVariableRepresentations dmvr, 
            PromptDefinition dd, String dateType) {
        
        boolean timeType = false;
        // Types starting with TIME get no _end variable in either the code or the cleanup.
        if (dateType.toUpperCase().startsWith("TIME")) {
            timeType = true;
        }
        
        CodePackage codePackage = new CodePackage();
        String code = "";
        String cleanupCode = "";

        String begin = name + index;
        String label = name + "_label" + index;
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
            code = code + "%global " + labelX + ";\n";
            code = code + "%let " + labelX + " = %nrstr(" + labelValue + ");\n";
            if (!dd.isUsePromptThroughoutProject()) {
                cleanupCode = cleanupCode + "%SYMDEL " + labelX + ";\n";
            }

            defaultValue = beginValue;
        }

        code = code + "%global " + begin + ";\n";
        code = code + "%let " + begin + " = %nrstr(" + defaultValue + ");\n";
            
        if (!timeType) {    
            code = code + "%global " + end + ";\n";
            code = code + "%let " + end + " = %nrstr(" + endValue + ");\n";
        }

        if (dmvr == null || (dmvr != null && relValue.length() > 0)) {
            code = code + "%global " + rel + ";\n";
            code = code + "%let " + rel + " = %nrstr(" + relValue + ");\n";
        }

        code = code + "\n";

        // Cleanup mirrors exactly the variables declared above, so begin, end and rel must stay in
        // step with their declarations.
        if (!dd.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + begin + ";\n";
            if (!timeType) {
                cleanupCode = cleanupCode + "%SYMDEL " + end + ";\n";
            }

            if (dmvr == null || (dmvr != null && relValue.length() > 0)) {
                cleanupCode = cleanupCode + "%SYMDEL " + rel + ";\n";
            }
        }

        codePackage.setCode(code);
        codePackage.setCleanupCode(cleanupCode);

        return codePackage;
    }

    /**
     * Returns the opening of a block comment describing the prompt. Callers append details and
     * close the comment themselves.
     */
    private static String generateGenericHeader(PromptDefinition pd, boolean isRequired) {
        String macroVarName = pd.getName().toUpperCase();

        String code = "";

        code = "/* --------------------------------------------------------------------\n\n";

        // Name and prompt lines appear only when the prompt has a label. An asterisk before them
        // marks a required prompt.
        if (pd.getLabel().length() > 0) {
            if (isRequired) {
                code = code + "*";
            }
            code = code + "SAS Name: " + macroVarName + "\n\n";
            code = code + "Prompt: " + pd.getLabel() + "\n\n";
        }

        if (pd.getDescription().length() > 0) {
           code = code + "Description:\n";
           code = code + pd.getDescription() + "\n\n";
        }
        
        String varType = pd.getPrintableType();
        code = code + "Type: " + varType + "\n";

        code = code + "\n";
        if (pd.isHideAtRuntime()) {
            code = code + "\"Hide at runtime\" is set on this prompt.\n";
        }

        if (pd.isReadOnlyValues()) {
            code = code + "\"Read-only values\" is set on this prompt.\n";
        }

        if (pd.isHideAtRuntime() || pd.isReadOnlyValues()) {
            code = code + "\n";
        }
        
        HashMap<String, String> userInfo = pd.getUserInfo();
        Set<String> keys = userInfo.keySet();
        Iterator<String> iter = keys.iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            // These two user-info keys are left out of the listing. The "EG Variable Name type"
            // key is reported separately by the text prompt generator.
            if (!key.equalsIgnoreCase("EGKeepValues") && !key.equalsIgnoreCase("EG Variable Name type")) {
                String val = userInfo.get(key);
                code = code + key + " : " + val + "\n";
            }
        }
       
        return code;
    }

    private static String generateMinMaxNumRequiredValueInfo(int minValueCount, int maxValueCount) {
        String code = "";
        
        // The wording depends on which counts are positive. For example, min 2 and max 5 gives
        // "Between 2 and 5 values are required."
        if (minValueCount > 0 && maxValueCount > 0) {
            code = code + "Between " + minValueCount + " and " + maxValueCount + " values are required.\n\n";
        } else if (minValueCount > 0) {
            if (minValueCount == 1) {
                code = code + "At least one value is required.\n\n";
            } else {
                code = code + "At least " + minValueCount + " values are required.\n\n";
            }
        } else if (maxValueCount > 0) {
            if (maxValueCount == 1) {
                code = code + "At most one value can be specified.\n\n";
            } else {
                code = code + "At most " + maxValueCount + " values can be specified.\n\n";
            }
        }
        
        return code;
    }

    private static String generateMinMaxLengthInfo(int minLength, int maxLength) {
        String code = "";
        
        if (minLength > -1) {
            code = code + "Minimum length: " + minLength + "\n";
        }

        if (maxLength > -1) {
            code = code + "Maximum length: " + maxLength + "\n";
        }

        if (minLength > 1 || maxLength > 1) {
            code = code + "\n";
        }
        return code;
    }

    private static String generateMinMaxValueAllowedInfo(String min, String max) {
        String code = "";
        
        if (min != null && min.length() > 0) {
            code = code + "Minimum value allowed: " + min + "\n";
        }

        if (max != null && max.length() > 0) {
            code = code + "Maximum value allowed: " + max + "\n";
        }

        // The trailing blank line is added only when a bound was printed.
        if ((min != null && min.length() > 0) || (max != null && max.length() > 0)) {
            code = code + "\n";
        }

        return code;
    }

    private static DefinitionCodePackage generateStringRangeDefinitionCodePackage(StringRangeDefinition td) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();

        String code = "";
        String cleanupCode = "";

        code = generateGenericHeader(td, td.isRequired());

        String min = td.getMin();
        String max = td.getMax();

        code = code + generateMinMaxValueAllowedInfo(min, max);
        
        
        int maxLength = td.getMaxLength();
        int minLength = td.getMinLength();
        
        code = code + generateMinMaxLengthInfo(minLength, maxLength);

        String defaultMin = td.getDefaultMin();

        String name = td.getName().toUpperCase() + "_MIN";

        code = code + "----------------------------------------------------------------------- */\n";
        code = code + "\n";
        code = code + "/*----------------------------------------------------------------------\n";
        code = code + " From:  \n";
        code = code + "------------------------------------------------------------------------*/\n";
        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=";

        // An empty default gives %let NAME_MIN=; which assigns an empty value.
        if (defaultMin.length() > 0) {
            code = code + defaultMin;
        }

        code += ";";
        code = code + "\n\n";

        if (!td.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        String defaultMax = td.getDefaultMax();

        name = td.getName().toUpperCase() + "_MAX";

        code = code + "/*----------------------------------------------------------------------\n";
        code = code + " To:                                                                \n";
        code = code + "/*----------------------------------------------------------------------*/\n";
        code = code + "%global " + name + ";\n";
        code = code + "%let " + name + "=";

        if (defaultMax.length() > 0) {
            code = code + td.getDefaultMax();
        }

        code += ";";
        code = code + "\n";
        if (!td.isUsePromptThroughoutProject()) {
            cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
        }

        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }

    /**
     * Sets the variable with a DATA step CALL SYMPUT, with the value in single quotes so it is
     * taken as literal text.
     */
    private static CodePackage generateVariableDefaultValueCode(SimplePromptDefinition td) {
        CodePackage codePackage = new CodePackage();
        String code = "";
        String cleanupCode = "";
        
        boolean usePromptThroughout = td.isUsePromptThroughoutProject();
        String macroVarName = td.getName().toUpperCase();

        DefaultValueBlock dvb = td.getDefaultValueBlock();
        
        code = code + "DATA _NULL_;\n";
        code = code + "CALL SYMPUT(\"" + macroVarName + "\",'";
        String defaultValue = dvb.getDefaultValue() != null ? dvb.getDefaultValue().getValue() : null;
        
        if (defaultValue != null) {
            code = code + dvb.getConvertedDefaultValue();
        }
                
        code = code + "');\n";
        code = code + "RUN;\n\n";
        
        if (!usePromptThroughout) {
            cleanupCode = cleanupCode + "%SYMDEL " + macroVarName + ";\n";
        }

        codePackage.setCode(code);
        codePackage.setCleanupCode(cleanupCode);

        return codePackage;    
    }

    private static CodePackage generateSimpleDefaultValueCode(SimplePromptDefinition td) {
        CodePackage codePackage = new CodePackage();
        String code = "";
        String cleanupCode = "";
        
        boolean usePromptThroughout = td.isUsePromptThroughoutProject();
        
        String macroVarName = td.getName().toUpperCase();
        DefaultValueBlock dvb = td.getDefaultValueBlock();
        
        Vector<DefaultValue> defaultValueObjects = dvb.getDefaultValues();
        
        // With a default list: NAME gets the first value, and NAME_COUNT gets the count. When
        // there is more than one value, NAME0 and NAME1..n are also written. Three values give
        // NAME, NAME_COUNT=3, NAME0=3 and NAME1 to NAME3. The list is assumed to be non-empty
        // here.
        if (defaultValueObjects != null) {
            Vector<String> defaultValues = dvb.getConvertedDefaultValues();

            code = code + "%global " + macroVarName + ";\n";
            code = code + "%let " + macroVarName + "=" + defaultValues.get(0) + ";\n\n";

            if (!usePromptThroughout) {
                cleanupCode = cleanupCode + "%SYMDEL " + macroVarName + ";\n";
            }

            String name = macroVarName + "_COUNT";

            code = code + "%global " + name + ";\n";
            code = code + "%let " + name + "=" + defaultValues.size() + ";\n\n";

            if (!usePromptThroughout) {
                cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
            }
    
            int numDefaults = defaultValues.size();
            if (numDefaults > 1) {
                name = macroVarName + "0";
        
                code = code + "%global " + name + ";\n";
                code = code + "%let " + name + "=" + numDefaults + ";\n\n";
        
                if (!usePromptThroughout) {
                    cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
                }
        
                for (int defIdx = 0; defIdx < numDefaults; defIdx++) {
                    String val = defaultValues.get(defIdx);
        
                    name = macroVarName + (defIdx + 1);
                    code = code + "%global " + name + ";\n";
                    code = code + "%let " + name + "=" + val + ";\n\n";

                    if (!usePromptThroughout) {
                        cleanupCode = cleanupCode + "%SYMDEL " + name + ";\n";
                    }
                }
            }
        } else {
            code = code + "%global " + macroVarName + ";\n";
            code = code + "%let " + macroVarName + "=";

            DefaultValue defaultValue = dvb.getDefaultValue();
           
            // A single default is wrapped in %nrstr. With no default, the variable is assigned an
            // empty value.
            if (defaultValue != null) {
                code = code + "%nrstr(";
                code = code + dvb.getConvertedDefaultValue();
                code = code + ")";
            }
            
            code = code + ";\n";
            
            if (!usePromptThroughout) {
                cleanupCode = cleanupCode + "%SYMDEL " + macroVarName + ";\n";
            }
        }

        codePackage.setCode(code);
        codePackage.setCleanupCode(cleanupCode);
        
        return codePackage;
    }

   private static DefinitionCodePackage generateTextDefinitionCodePackage(TextDefinition td) {
        DefinitionCodePackage dcp = new DefinitionCodePackage();
        String code = "";
        String cleanupCode = "";

        boolean isRequired = false;

        if (td.getMinValueCount() > 0) {
            isRequired = true;
        }

        code = generateGenericHeader(td, isRequired);

        HashMap<String, String> userInfo = td.getUserInfo();
        String variableNameType = userInfo.get("EG Variable Name type");

        if (variableNameType != null && variableNameType.length() > 0) {
            code = code + "Variable type: " + variableNameType + "\n\n";
        }

        if (td.getHint() != null && td.getHint().length() > 0) {
            code = code + "Hint: " + td.getHint() + "\n\n";
        }

        if (td.isMasked()) {
            code = code + "This is a password field.";
            if (td.getMaskedTextEncoding().length() > 0) {
                code = code + "Mask encoding selection is "+ td.getMaskedTextEncoding();
            }
        }

        if (td.isAllowMultipleLines()) {
            if (td.getMaxLines() > 0) {
                code = code + "Up to " + td.getMaxLines() + " lines are allowed.\n";
            } else {
                code = code + "Multiple lines are allowed.\n";
            }

        }
       
        
        int maxLength = td.getMaxLength();
        int minLength = td.getMinLength();
        
        code = code + generateMinMaxLengthInfo(minLength, maxLength);
        
        int minValueCount = td.getMinValueCount();
        int maxValueCount = td.getMaxValueCount();
        
        code = code + generateMinMaxNumRequiredValueInfo(minValueCount, maxValueCount);
        
        if (td.isSelectionOrdered()) {
            code = code + "\"Multiple ordered values\" was set for \"Number of values\".\n\n";
        } 

        StaticValueProvider svp = td.getStaticValueProvider();
        SupportedSpecialValues ssv = td.getSupportableSpecialValues();
        
        PromptColumnValueProvider pcvp = td.getPromptColumnValueProvider();
        code = code + generatePromptColumnValueProviderInfo(pcvp);
        
        boolean showValueChoicesLabel = (pcvp == null);
        code = code + generateStaticValueProviderInfo(svp, ssv, td.isAllowUserValues(), showValueChoicesLabel);
        
        // The header is closed here with a leading newline, because the text above may end without
        // one.
        code = code + "\n----------------------------------------------------------------------- */\n";
        code = code + "\n";

        CodePackage defaultCP = null;
        
        // Prompts carrying the "EG Variable Name type" key are set through a DATA step, and all
        // others through %let.
        if (variableNameType != null && variableNameType.length() > 0) {
            defaultCP = generateVariableDefaultValueCode(td);
        } else {
            defaultCP = generateSimpleDefaultValueCode(td);
        }
        
        code = code + defaultCP.getCode();
        cleanupCode = cleanupCode + defaultCP.getCleanupCode();

        code = code + "\n";
        dcp.setCode(code);
        dcp.setCleanupCode(cleanupCode);

        return dcp;
    }
}
