/*
 * Turns the data inputs of elements in an EGP project into warning, note and error lines in an
 * EGPConversionReport, with text taken from ResourceBundle templates whose ${0}, ${1} and ${2}
 * placeholders are filled with String.replace. writeInputElementDataWarning is the entry point: it
 * picks a writer by the runtime type of the input (file shortcut, OM data, data shortcut or
 * information map shortcut). For data shortcuts it finds the Data entry in the project, checks
 * whether the data exists through WorkspaceService or TablesService, and builds an
 * environment-match message from ConversionSASEnvironments. All methods are static and keep no
 * state between calls, so the output depends only on the arguments.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.TablesService;
import com.ralnoro.ep.sascoder.service.WorkspaceService;
import com.ralnoro.sasstudio.tools.egp.components.Data;
import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.ExcelSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.ExternalFile;
import com.ralnoro.sasstudio.tools.egp.components.HTMLSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.InformationMap;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseShortCutElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseSubmitableElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ImportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.OMDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToFileElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToInfoMap;

import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * Only static methods and one nested message holder live here, so callers never create an instance
 * and nothing carries over from one call to the next.
 */
public class DataWarningUtilties {
    
    // generates a message about an input element
    public static void writeInputElementDataWarning(EGP egp, 
                                                    BaseSubmitableElement currentElement, 
                                                    BaseShortCutElement currentInput, 
                                                    EGPConversionReport egpReport, 
                                                    String workspaceName, 
                                                    RestSession tmSession, 
                                                    ConversionSASEnvironments cse, 
                                                    ResourceBundle r, 
                                                    String tabName) {
        
        // Checks the input against the four supported shortcut and data types in a fixed order; an
        // input that matches none of them gets only the debug line at the end of the chain.
        // tabName is used as the message target only by the file writers, while the other branches
        // use the id of the input or of the data.
        if (currentInput instanceof ShortCutToFileElement) {
            // get the ExternalFile object...
            String parentId = ((ShortCutToFileElement)currentInput).getShortcutParent();
            HashMap<String, ExternalFile> externalFileList = egp.getExternalFileList();
            // Only import tasks are described in detail, because the source type, Excel settings
            // and HTML settings are read from the ImportTaskElement.
            if (currentElement instanceof ImportTaskElement) {
                
                ImportTaskElement importElement = (ImportTaskElement)currentElement;
                
                // get the external file that resulted in this warning...
                ExternalFile ef = externalFileList.get(parentId);
                
                // Source types are compared without regard to case, so "excelfile" and
                // "Excel12XMLFile" both go to the Excel writer. An import of any other source type
                // gets no message, but the break at the end of this branch is still written.
                if (importElement.getSourceType().equalsIgnoreCase("ExcelFile") || importElement.getSourceType().equalsIgnoreCase("Excel12XMLFile")) {
                    writeExcelDataWarning(importElement, ef, egpReport, r, tabName);
                    
                } else if (importElement.getSourceType().equalsIgnoreCase("TextFile")) {
                    // source type: TextFile
                    writeTextFileDataWarning(importElement, ef, egpReport, r, tabName);
                } else if (importElement.getSourceType().equalsIgnoreCase("HTMLFile")) {
                    // source type: HTMLFile
                    writeHTMLFileDataWarning(importElement, ef, r, egpReport, tabName);
                }
            } else {
                // This is tagged for debugging and uses the literal "debug" as its target instead
                // of an element id or tab name.
                egpReport.writeMessage("sasWarning egpDebug", "WARNING: Need a ShortcutToFile message for " + currentElement.getLabel(), "debug");
            }
            // A break follows every file shortcut, including the cases where no message was
            // written before it.
            egpReport.writeBreak();
        } else if (currentInput instanceof OMDataElement) {
            // OM data elements carry their own id and data model, so no project lookup is needed
            // before writing.
            writeOMDataWarning((OMDataElement)currentInput, currentElement, egpReport, r);
        } else if (currentInput instanceof ShortCutToDataElement) {
            // Data shortcuts are the only branch that reaches the workspace, the table services
            // and the environment comparison.
            writeShortCutDataWarning(egp, currentElement, (ShortCutToDataElement)currentInput, egpReport, cse, workspaceName, tmSession, r);
            
        } else if (currentInput instanceof ShortCutToInfoMap) {
            // The template takes the element's type name as ${0} and its label as ${1}. Every line
            // in this branch is written against the shortcut's own id, so the whole group shares
            // one target.
            egpReport.writeMessage("sasWarning envIssues notSupported", 
                                   r.getString("IMDefined.txt").replace("${0}", EGPUtility.getElementTypeName(currentElement)).replace("${1}", currentElement.getLabel()), 
                                                                       currentInput.getId());
            egpReport.writeMessage("sasNote envIssues notSupported", "NOTE:  Information Map details:", currentInput.getId());
            
            HashMap<String, InformationMap> informationMapList = egp.getInformationMapList();
            // Information maps are resolved through getParent(), while file and data shortcuts are
            // resolved through getShortcutParent().
            InformationMap im = informationMapList.get(((ShortCutToInfoMap)currentInput).getParent());
            // The name, path and data type of the map are written as three separate notes, one per
            // template.
            egpReport.writeMessage("sasNote envIssues notSupported", 
                                   r.getString("NameColon.txt").replace("${0}", im.getName()), 
                                                currentInput.getId());
            egpReport.writeMessage("sasNote envIssues notSupported",
                                   r.getString("PathColon.txt").replace("${0}", im.getPath()),  
                                               currentInput.getId());
            egpReport.writeMessage("sasNote envIssues notSupported",
                                   r.getString("DataTypeColon.txt").replace("${0}", im.getDataType()),
                                                   currentInput.getId());
            egpReport.writeBreak();
        } else {
            // Concatenating the input relies on its toString() to name the unhandled type in the
            // debug line.
            egpReport.writeMessage("sasWarning egpDebug", "WARNING: Need more code for datatype of " + currentInput, "debug");
        }
            
        
    }
    
    /**
     * 
     * Writes the Data details
     * @param currentData
     * @param egpReport
     * @param r
     */
    private static void writeDataDetails(Data currentData, EGPConversionReport egpReport, ResourceBundle r) {
        // The whole body sits in a try block, so an exception from any getter, such as a missing
        // raw state or a null field reaching replace(), turns into two sasError lines against the
        // data id instead of stopping the report. String.valueOf makes a null exception message
        // print as "null".
        try {
            // The raw active data source state holds the type, path, library, name and server used
            // by every branch below.
            Data.RawActiveDataSourceState radss = currentData.getRadss();
            // The server is read once and checked for length before each optional Server line, so
            // a non-empty server adds one extra line to the known types.
            String server = radss.getServer();
            egpReport.writeMessage("sasNote egManifest dataNode", r.getString("EGDisplayName.txt").replace("${0}", currentData.getDisplayName()), currentData.getId());
            // LocalFile, Table and DBFileTable print the display name, full path and optional
            // server. Dataset prints library and name instead of a path. Any other type falls
            // through to the full dump at the end.
            if (radss.getType().equalsIgnoreCase("LocalFile")) {
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("FullPath.txt").replace("${0}", radss.getFullPath()), currentData.getId()); 
                if (server.length() > 0) {
                    egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Server.txt").replace("${0}", radss.getServer()), currentData.getId());
                }
            } else if (radss.getType().equalsIgnoreCase("Table")) {
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("FullPath.txt").replace("${0}", radss.getFullPath()), currentData.getId());
                if (server.length() > 0) {
                    egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Server.txt").replace("${0}", radss.getServer()), currentData.getId());
                }
            } else if (radss.getType().equalsIgnoreCase("Dataset")) {
                // Dataset.txt takes the library as ${0} and the member name as ${1}.
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Dataset.txt").replace("${0}", radss.getLibrary()).replace("${1}", radss.getName()), currentData.getId());
                if (server.length() > 0) {
                    egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Server.txt").replace("${0}", radss.getServer()), currentData.getId());
                }
                
            } else if (radss.getType().equalsIgnoreCase("DBFileTable")) {
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("FullPath.txt").replace("${0}", radss.getFullPath()), currentData.getId());
                if (server.length() > 0) {
                    egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Server.txt").replace("${0}", radss.getServer()), currentData.getId());
                }
            } else {
                // For a type not matched above, every stored field is listed so the report shows
                // the whole source state. Active data source, member type, server, table, table
                // state, type and name are written every time, while full path, library and parent
                // name are written only when not empty.
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("ActiveDataSource.txt").replace("${0}", currentData.getActiveDataSource()), currentData.getId());
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("MemberType.txt").replace("${0}", currentData.getMemberType()), currentData.getId());
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Server.txt").replace("${0}", radss.getServer()), currentData.getId());
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Table.txt").replace("${0}", currentData.getTable()), currentData.getId());
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("TableState.txt").replace("${0}", currentData.getTableState()), currentData.getId());
                egpReport.writeMessage("sasNote egManifest dataNode", "NOTE: Raw Active Data Source.", currentData.getId());
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Type.txt").replace("${0}", radss.getType()), currentData.getId());
                // Comparing with "" through equalsIgnoreCase is the same as an emptiness check, so
                // an empty path, library or parent name adds no line.
                if (!radss.getFullPath().equalsIgnoreCase("")) {
                    egpReport.writeMessage("sasNote egManifest dataNode", r.getString("FullPath.txt").replace("${0}", radss.getFullPath()), currentData.getId());
                }
                if (!radss.getLibrary().equalsIgnoreCase("")) {
                    egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Library.txt").replace("${0}", radss.getLibrary()), currentData.getId());
                }
                egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Name.txt").replace("${0}", radss.getName()), currentData.getId());
                if (!radss.getParentName().equalsIgnoreCase("")) {
                    egpReport.writeMessage("sasNote egManifest dataNode", r.getString("ParentName.txt").replace("${0}", radss.getParentName()), currentData.getId());
                }
                if (server.length() > 0) {
                    egpReport.writeMessage("sasNote egManifest dataNode", r.getString("Server.txt").replace("${0}", radss.getServer()), currentData.getId());
                }

            } 
            
            
        } catch (Exception e) {
            // DataProblem.txt takes no placeholder; the second line carries the exception text.
            egpReport.writeMessage("sasError", r.getString("DataProblem.txt"), currentData.getId());
            egpReport.writeMessage("sasError", r.getString("Error.txt").replace("${0}", String.valueOf(e.getMessage())), currentData.getId());
            
        }
        
    }
    
    /**
     * IF Data File exists, return true
     * @param data
     * @param workspaceName
     * @param tmSession
     */
    private static boolean dataExists(Data data, String workspaceName, RestSession tmSession) {
        // Returns false unless a check succeeds. LocalFile and DBFileTable are looked up as paths
        // in the named workspace, and Dataset is looked up by library and member name through a
        // reserved connection from the REST session.
        Data.RawActiveDataSourceState radss = data.getRadss();
        boolean fileExists = false;
        // The same type strings as in writeDataDetails choose the check, again compared without
        // regard to case.
        if (radss.getType().equalsIgnoreCase("LocalFile")) {
            try {
                // An exception here is printed and swallowed, leaving fileExists false, so a
                // failed check is reported the same way as missing data.
                fileExists = WorkspaceService.fileExists(workspaceName, radss.getFullPath(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (radss.getType().equalsIgnoreCase("Table")) {
            System.out.println("Need to write dataExists for Table");
        } else if (radss.getType().equalsIgnoreCase("Dataset")) {
            try {
                // A reserved connection is requested from tmSession for each dataset check.
                fileExists = TablesService.datasetExists(radss.getLibrary(), radss.getName(), tmSession.connectReservedEx());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (radss.getType().equalsIgnoreCase("DBFileTable")) {
            try {
                fileExists = WorkspaceService.fileExists(workspaceName, radss.getFullPath(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }            
        } else {
            System.out.println("ERROR: What do I do with:" + radss.getType());
        }
        return fileExists;
    }
    
    /**
     * Nothing is written when the data is embedded in the generated code, since no external file
     * is then read. Otherwise there is always a FileMustBeAvailable warning with the external
     * file's full path, and sometimes an auto-expand warning before it.
     */
    public static void writeExcelDataWarning(ImportTaskElement apsElement, ExternalFile ef, EGPConversionReport egpReport, ResourceBundle r, String tabName) {
        // if the data is embedded don't need this comment!
        if (!apsElement.isEmbedDataInCode()) {
            // this may belong in the External Data...
            ExcelSpecificInfo esi = apsElement.getExcelInfo();
            // if there is a range and autoexpand is true, we need a warning...
            if (esi.isSelectedTableOrRangeIsNull() == false) {
                // The column range stays empty unless the selected range string has at least four
                // fields.
                String sasColumnRange = "";
                String[] parts = esi.getSelectedTableOrRange().split("\u007F");
                if (parts != null && parts.length > 3) {
                  sasColumnRange = parts[3];
                }
                // The auto-expand warning needs both a non-empty column range and auto-expand
                // turned on.
                if (sasColumnRange.length() > 0 && esi.isAutoExpandRange() == true) {
                    egpReport.writeMessage("sasWarning", r.getString("AutoExpandRange.txt"), tabName);
                }
            }
            // This warning is written for every non-embedded Excel import, whether or not a range
            // was selected.
            egpReport.writeMessage("sasWarning", r.getString("FileMustBeAvailable.txt").replace("${0}", ef.getDna().getFullPath()), tabName);
        }        
    }
    
    /**
     * Unlike the Excel writer, there is no embedded-data check here, so a text-file import always
     * produces the availability warning.
     */
    public static void writeTextFileDataWarning(ImportTaskElement apsElement, ExternalFile ef, EGPConversionReport egpReport, ResourceBundle r, String tabName) {
        egpReport.writeMessage("sasWarning", r.getString("FileMustBeAvailable.txt").replace("${0}", ef.getDna().getFullPath()), tabName);
    }
    
    /**
     * Writes the import's HTML settings as info lines, then two warnings naming the element and
     * the file path. Every line targets tabName.
     */
    public static void writeHTMLFileDataWarning(ImportTaskElement importElement, ExternalFile ef, ResourceBundle r, EGPConversionReport egpReport, String tabName) {
        // source type: HTMLFile
        if (!importElement.getSourceType().equalsIgnoreCase("")) {
            // The file-type line appears only when the source type is non-empty; the caller
            // reaches this method only with "HTMLFile".
            egpReport.writeMessage("infoLine envIssues dataIssues", r.getString("FileType.txt").replace("${0}", importElement.getSourceType()), tabName);
        }
        // The selected table, record numbers, record limit and three flags below all come from
        // this one settings object.
        HTMLSpecificInfo hfi = importElement.getHtmlInfo();
        
        egpReport.writeMessage("infoLine envIssues dataIssues", r.getString("SelectedTableName.txt").replace("${0}", hfi.getSelectedTableName()), tabName);
        // Numbers and booleans are turned into text by appending "", so a data start record of 2
        // prints "2" and a true flag prints "true".
        egpReport.writeMessage("infoLine envIssues dataIssues", r.getString("DataStartRecNum.txt").replace("${0}", hfi.getDataStartRecordNumber() + ""), tabName);
        egpReport.writeMessage("infoLine envIssues dataIssues", r.getString("FieldNamesRecNum.txt").replace("${0}", hfi.getFieldNamesRecordNumber() + ""), tabName);
        egpReport.writeMessage("infoline envIssues dataIssues", r.getString("MaxRecsToRead.txt").replace("${0}", hfi.getMaximumNumberOfRecordsToRead() + ""), tabName);
        egpReport.writeMessage("infoLine envIssues dataIssues", r.getString("FirstFieldNames.txt").replace("${0}", hfi.isFirstRowHasFieldNames() + ""), tabName);
        egpReport.writeMessage("infoLine envIssues dataIssues", r.getString("LimitRecRead.txt").replace("${0}", hfi.isLimitRecordsToRead() + ""), tabName);
        egpReport.writeMessage("infoLine envIssues dataIssues", r.getString("UseV7Field.txt").replace("${0}", hfi.isUseV7FieldNames() + ""), tabName);
        // CodeNodeRequires.txt takes the element type name as ${0}, the label as ${1} and the
        // external file path as ${2}.
        egpReport.writeMessage("sasWarn envIssues dataIssues", r.getString("CodeNodeRequires.txt").replace("${0}", EGPUtility.getElementTypeName(importElement)).replace("${1}", importElement.getLabel()).replace("${2}", ef.getDna().getFullPath()), tabName);
        egpReport.writeMessage("sasWarn envIssues dataIssues", r.getString("FileAvailable.txt"), tabName);
    }
    
    /**
     * Writes four warnings against the OM element's id: metadata library requirement, workspace
     * server, library and member, and path. No lookup in the project is done.
     */
    public static void writeOMDataWarning(OMDataElement omElement, BaseSubmitableElement currentSubmitableElement, EGPConversionReport egpReport, ResourceBundle r) {
        String sasComment = "";
        // The submitting element's type name and label fill ${0} and ${1}.
        egpReport.writeMessage("sasWarning envIssues dataIssues dataNode", r.getString("MetadataLibReq.txt").replace("${0}", EGPUtility.getElementTypeName(currentSubmitableElement)).replace("${1}", currentSubmitableElement.getLabel()), omElement.getId());
        // The OM element's parent value is shown as the workspace server in the
        // WorkspaceServerWarn.txt template.
        egpReport.writeMessage("sasWarning envIssues dataIssues dataNode", r.getString("WorkspaceServerWarn.txt").replace("${0}", omElement.getParent()), omElement.getId());
        // Library and member name come from the element's data model, in that order.
        egpReport.writeMessage("sasWarning envIssues dataIssues dataNode", r.getString("LibraryRequired.txt").replace("${0}", omElement.getDataModel().getLibrary()).replace("${1}", omElement.getDataModel().getName()), omElement.getId());
        egpReport.writeMessage("sasWarning envIssues dataIssues dataNode", r.getString("WarnPath.txt").replace("${0}", omElement.getDna().getPath()), omElement.getId());
        
    }
    
    private static void generateShortCutDataWarningCode(EGP egp, BaseSubmitableElement currentSubmitableElement, ShortCutToDataElement currentShortCut, ConversionSASEnvironments cse, String workspaceName, RestSession tmSession, ResourceBundle r) {

        String shortCutParentId = currentShortCut.getShortcutParent();
        HashMap<String, Data> dataList = egp.getDataList();
        Data currentData = dataList.get(shortCutParentId);
        
        if (currentData != null) {
            String sasComment = "";
            // the data exists in the main data list
            boolean fileExists = dataExists(currentData, workspaceName, tmSession);
            if (fileExists) {
                String workspaceMismatch = "";
                if (cse.isMetadataServerEnvironmentMatch()) {
                    if (!cse.getStudioMetadataHost().equalsIgnoreCase(currentData.getServer())) {
                        workspaceMismatch = r.getString("WorkspaceNoMatch.txt").replace("${0}", cse.getStudioWorkspaceName());
                    }
                }
                if (cse.isBothEnvironmentsLocal()) {
                    // mark no, we match
                    sasComment = r.getString("AvailInsert0.txt").replace("${0}", currentSubmitableElement.getLabel()).replace("${1}", EGPUtility.getDataTypeName(currentData.getRadss().getType()));
                } else {
                    if (cse.isMetadataServerEnvironmentMatch()) {
                        if (currentData.getServer().equalsIgnoreCase(cse.getStudioWorkspaceName())) {
                            sasComment = r.getString("AvailInsert0.txt").replace("${0}", currentSubmitableElement.getLabel()).replace("${1}", EGPUtility.getDataTypeName(currentData.getRadss().getType()));
                        } else {
                           sasComment = r.getString("MaybeMismatchInsert.txt").replace("${0}", currentSubmitableElement.getLabel()).replace("${1}", EGPUtility.getDataTypeName(currentData.getRadss().getType()));
                        }
                        
                    } else {
                        sasComment = r.getString("MaybeMismatchInsert.txt").replace("${0}", currentSubmitableElement.getLabel()).replace("${1}", EGPUtility.getDataTypeName(currentData.getRadss().getType()));
                    }
                }
            } else {
                // mark not available!
                sasComment = r.getString("NotAvailInsert.txt").replace("${0}", currentSubmitableElement.getLabel()).replace("${1}", EGPUtility.getDataTypeName(currentData.getRadss().getType())).replace("${2}", currentData.getDisplayName());
            }
        }
        
    
    }

    /**
     * Pairs a message text with the label string that writeShortCutDataWarning passes as the first
     * argument of writeMessage. The label is one of "sasNote", "sasWarning" or "sasError".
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
     * Chooses the environment message by comparing the data's workspace name with the Studio
     * workspace and metadata settings. All name comparisons ignore case, so "local" matches
     * "Local". The top-level split reads the bothEnvironmentsLocal and
     * metadataServerEnvironmentMatch fields directly rather than through getters.
     */
    private static EnvironmentMessage generateEnvionrmentMismatchForDataMessage(ConversionSASEnvironments cse, String dataName, String dataWorkspaceName, ResourceBundle r) {
        EnvironmentMessage em = new EnvironmentMessage();
        // When both environments are local, only the data's workspace name decides: a match with
        // the Studio workspace is a warning, and anything else is an error that names both
        // workspaces.
        if (cse.bothEnvironmentsLocal) {
            // both Local
            if (dataWorkspaceName.equalsIgnoreCase(cse.getStudioWorkspaceName())) {
                // everything is all local
                em.setMessage(r.getString("DataConnectionsLocal.txt").replace("${0}", dataName));
                em.setType("sasWarning");
            } else {
                // Studio is Local but the EG Workspace is something else!
                em.setMessage(r.getString("StudioLocalEGWs.txt").replace("${0}", dataName).replace("${1}", dataWorkspaceName));
                em.setType("sasError");
            }
        } else {
            // A metadata mismatch is split by whether the EGP side is local and then by the Studio
            // workspace. A matching metadata environment goes to the simple same-or-different
            // check at the end.
            if (!cse.metadataServerEnvironmentMatch) {
                // this means either studio OR EG are not local
                if (cse.isEGPLocal()) {
                    // WS:2, STP:Meta, DATA:1
                    if (cse.getStudioMetadataHost().length() > 0) {
                        // We have Studio Metadata Server but the connections are Local
                        if (dataWorkspaceName.equalsIgnoreCase("Local")) {
                            // STP:Meta, DATA 1, WS:2, meta: ""
                            em.setMessage(r.getString("StudioMetaEGLocal.txt").replace("${0}", dataName));
                            // Reached when the data reports "Local" while Studio has a metadata
                            // host.
                            em.setType("sasError");
                        } else if (dataWorkspaceName.equalsIgnoreCase(cse.getStudioWorkspaceName())) {
                            // STP:Meta, DATA 1, WS:2, meta: ""
                            em.setMessage(r.getString("MaybeWorkspaceMismatch.txt").replace("${0}", dataName));
                            em.setType("sasError");
                        }
                    } 
                    // This block runs after the metadata-host block and can overwrite its result.
                    // With host "meta", Studio workspace "WS2" and data workspace "WS2", the first
                    // block sets sasError and this one resets it to sasWarning with the same
                    // MaybeWorkspaceMismatch text.
                    if (!cse.getStudioWorkspaceName().equalsIgnoreCase("Local")) {
                        // studio workspace is not local but egp workspace is!
                        if (dataWorkspaceName.equalsIgnoreCase("Local")) {
                            // STP: Local  DATA: Meta1, WS: 2 
                            em.setMessage(r.getString("StudioWSEGLocal.txt").replace("${0}", cse.getStudioWorkspaceName()).replace("${1}", dataName));
                            em.setType("sasError");
                        } else if (dataWorkspaceName.equalsIgnoreCase(cse.getStudioWorkspaceName())) {
                            // STP: WS: Meta data: Meta, WS:2 
                            em.setMessage(r.getString("MaybeWorkspaceMismatch.txt").replace("${0}", dataName));
                            em.setType("sasWarning");
                        }
                    }
                    
                } else {
                    // EGP is not local
                    if (cse.getStudioWorkspaceName().equalsIgnoreCase("Local")) {
                        // STP: Local, Data Meta:1, EG Workspace 1
                        if (dataWorkspaceName.equalsIgnoreCase("Local") || dataWorkspaceName.length() == 0) {
                            // An empty data workspace name counts as local here, so "" and "Local"
                            // both give the DataConnectionsLocal warning.
                            em.setMessage(r.getString("DataConnectionsLocal.txt").replace("${0}", dataName));
                            em.setType("sasWarning");
                        } else {
                            em.setMessage(r.getString("StudioLocalEGWs.txt").replace("${0}", dataName).replace("${1}", dataWorkspaceName));
                            em.setType("sasError");
                        }
                    } else {
                        // EGP and the Studio workspace are both NOT LOCAL
                        if (cse.getStudioWorkspaceName().equalsIgnoreCase(dataWorkspaceName)) {
                            // STP: WS2, EG WS2, Data Meta 
                            em.setMessage(r.getString("StudioWSEGMeta.txt").replace("${0}", dataName).replace("${1}", dataWorkspaceName));
                            em.setType("sasWarning");
                        } else {
                            // STP: WS2, EG WS1, Data: Meta (different machines)
                            em.setMessage(r.getString("StudioWSEGMetaWSMis.txt").replace("${0}", dataName).replace("${1}", dataWorkspaceName).replace("${2}", cse.getStudioWorkspaceName()));
                            em.setType("sasError");
                        }
                    }
                } 
            } else {
                // With a matching metadata environment, an equal workspace name gives a sasNote
                // and any other name gives a sasError that names both workspaces.
                if (dataWorkspaceName.equalsIgnoreCase(cse.getStudioWorkspaceName())) {
                    // we match
                    em.setMessage(r.getString("SameWorkspace.txt").replace("${0}", dataName));
                    em.setType("sasNote");
                } else {
                    // STUDIO and EGMeta, different folders!
                    em.setMessage(r.getString("MismatchWorkspace.txt").replace("${0}", dataName).replace("${1}", dataWorkspaceName).replace("${2}", cse.getStudioWorkspaceName()));
                    em.setType("sasError");     
                }
            }
        }
        return em;
    }
    
    /**
     * Resolves the data shortcut to its project Data entry and writes, in order: an availability
     * line, the environment message, the data details and a break. When the parent id is not in
     * the data list, nothing is written, not even the break.
     */
    private static void writeShortCutDataWarning(EGP egp, BaseSubmitableElement currentSubmitableElement, ShortCutToDataElement currentShortCut, EGPConversionReport egpReport, ConversionSASEnvironments cse, String workspaceName, RestSession tmSession, ResourceBundle r) {

        String shortCutParentId = currentShortCut.getShortcutParent();
        HashMap<String, Data> dataList = egp.getDataList();
        // A missing id gives null from HashMap.get, which the check below turns into silent
        // output.
        Data currentData = dataList.get(shortCutParentId);

        if (currentData != null) {
            boolean fileExists = dataExists(currentData, workspaceName, tmSession);
            // Existing data gives a sasNote and missing data a sasError; both use the same three
            // placeholders: element label, data type name and display name.
            if (fileExists) {
                egpReport.writeMessage("sasNote envIssues", 
                                       r.getString("DataAvail.txt").replace("${0}", currentSubmitableElement.getLabel()).replace("${1}", EGPUtility.getDataTypeName(currentData.getRadss().getType())).replace("${2}", currentData.getDisplayName()), 
                                                                             currentData.getId());
            } else {
                egpReport.writeMessage("sasError envIssues", 
                                       r.getString("NotAvail.txt").replace("${0}", currentSubmitableElement.getLabel()).replace("${1}", EGPUtility.getDataTypeName(currentData.getRadss().getType())).replace("${2}", currentData.getDisplayName()), 
                                                                           currentData.getId());
            }
            // now we need to generate either a note or others
            EnvironmentMessage em = generateEnvionrmentMismatchForDataMessage(cse, currentData.getDisplayName(), currentData.getRadss().getServer(), r);
            // The data's raw server value is passed in as its workspace name, so the environment
            // comparison works on that server string. The message label chosen there becomes the
            // first argument here.
            egpReport.writeMessage(em.getType(), em.getMessage(), currentData.getId());
            // Details follow the environment line, and any failure while reading them is reported
            // inside writeDataDetails.
            writeDataDetails(currentData, egpReport, r);
            // The break closes this data's group of lines in the report.
            egpReport.writeBreak();
        }
    }

}
