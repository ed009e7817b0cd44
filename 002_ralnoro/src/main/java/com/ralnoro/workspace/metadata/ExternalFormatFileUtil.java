/*
 * Creates File and ClassifierMap metadata objects that link a format file to an external table or
 * to another file, and looks up existing ones. Each new File gets a name, text role, text type,
 * extension and deployed component. A ClassifierMap with a transform role then targets the table
 * or file and is added to the File's source transformations. The store and id must be set before
 * use. Only the first eight characters of the id are passed when creating or searching objects.
 */
package com.ralnoro.workspace.metadata;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.ExternalTable;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.List;

public class ExternalFormatFileUtil
{
	
	private static final String FormatFile = "FormatFile";
	private static final String COBEFF ="COBEFF";//cobolEffFile
	private static final String CSV = "CSV";
	private static final String EFF =  "EFF";
	
	private static final String CobolFormatFile = "CobolFormatFile";
	private static final String COBOL ="COBOL";// cobol copy book file
	private static final String COPYBOOK ="COPYBOOK";// cobolFormatFile
	
	private MdObjectStore m_store;
	private String m_fqid;
	/**
	 * Leaves the store and id null; setStore and setFQID must be called before any other method.
	 */
	public ExternalFormatFileUtil ()
	{
		
	}
	public ExternalFormatFileUtil (final MdObjectStore objectStore, final String fqid)
	{
		
		setStore(objectStore);
		setFQID(fqid);
	}
	
	public void setStore(final MdObjectStore store)
	{
		m_store = store;
	}
	
	public void setFQID(final String fqid)
	{
		// Stored as given. Later methods take its first eight characters, so a shorter id makes
		// substring throw StringIndexOutOfBoundsException.
		m_fqid = fqid;
	}
	
	/**
	 * A new COPYBOOK/COBOL File named cobolFormatFilename is built only when none is passed in. A
	 * COBEFF/CSV File named cobolFilename is always created, and the map targets that new file.
	 */
	public File buildCobolFormatFileMd(final File cobolFileObject, final String cobolFilename, final String cobolFormatFilename, final DeployedComponent dc)
		throws MdException, RemoteException
	{
		File cobolFile = null;
		if (cobolFileObject == null)
		{//new one need to build it
			cobolFile = setExternalFormatFile(cobolFormatFilename, dc, COPYBOOK, COBOL);
		}
		else
		{
			cobolFile = cobolFileObject;
		}
		
		File cobolEffFile = setExternalFormatFile(cobolFilename, dc, COBEFF, CSV);
		
		ClassifierMap cm = buildExternalFormatFileCM(cobolFilename, cobolEffFile, CobolFormatFile);

		
		// The map is attached to the copybook file, not to the COBEFF file it targets.
		cobolFile.getSourceTransformations().add(cm);
		
		return cobolFile;
	}
	
	/**
	 * Creates an EFF/CSV File and a FormatFile map that targets the external table.
	 */
	public File buildFormatFileMd(final String filename, final DeployedComponent dc, final ExternalTable externalTable)
		throws MdException, RemoteException
	{
		File file = setExternalFormatFile(filename, dc, EFF, CSV);
		
		ClassifierMap cm = buildExternalFormatFileCM(filename, externalTable, FormatFile);
		
		file.getSourceTransformations().add(cm);
		
		return file;
	}
		
	private File setExternalFormatFile(final String filename, final DeployedComponent dc, final String role, final String textType)
	throws MdException, RemoteException
	{
		
		final String fqid = m_fqid.substring(0, 8);
		File effFile = (File)Workspace.getMdFactory().createComplexMetadataObject(m_store, filename, "File", fqid);			
		effFile.setName(filename);
		effFile.setFileName(filename);
		effFile.setTextRole(role);
		effFile.setTextType(textType);
		// The extension equals the text type, so "CSV" is used for both.
		effFile.setFileExtension(textType);
		effFile.getDeployedComponents().add(dc);
		return effFile;
	}
	
	private ClassifierMap buildExternalFormatFileCM(final String effFilename, final CMetadata transformationTarget, final String transformRole)
	throws MdException, RemoteException
	{
		final String fqid = m_fqid.substring(0, 8);
		ClassifierMap effCM = (ClassifierMap) Workspace.getMdFactory().createComplexMetadataObject(m_store, effFilename, "ClassifierMap", fqid);
		effCM.setName(effFilename);
		effCM.setTransformRole(transformRole);
		effCM.getTransformationTargets().add(transformationTarget);
	
		return effCM;
	}
	
	/**
	 * Finds Files whose text role is COBEFF under the prefixed first eight characters of the id.
	 */
	public List getCobolFormatFiles() throws MdException,RemoteException{
		
		final String fqid = m_fqid.substring(0, 8);
		final String effType = "COBEFF";
		final StringBuffer sOptions = new StringBuffer();
		sOptions.append("<XMLSELECT Search=\"@TEXTROLE='").append(
		effType).append("'\"/>");

		List lFile = null;

		lFile = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
		        this.m_store, "A0000001." + fqid, "File", 8588, sOptions.toString());
		return lFile;

	}
	
	/**
	 * Only the table's first target transformation is examined. If it is a ClassifierMap with the
	 * FormatFile role, the first File source whose text role equals effType is returned; any other
	 * case gives null.
	 */
	public File getAssociatedFormatFile(final String effType, final ExternalTable externalTable)
		throws MdException, RemoteException{

		File file = null;
		AssociationList cmList = externalTable.getTargetTransformations();
		if (cmList.isEmpty()) {
			return null;
		}
		 CMetadata met = cmList.get(0);
		if (!met.getCMetadataType().equals("ClassifierMap")) {
			return null;
		}
		ClassifierMap cm = (ClassifierMap)cmList.get(0);
		if(cm.getTransformRole().equals(FormatFile))
		{
			AssociationList sourceCodes = cm.getTransformationSources();
			for (int i=0; i<sourceCodes.size(); i++) {
				final CMetadata fileObj = sourceCodes.get(i);
				if (fileObj.getCMetadataType().equals("File")) {
					final File f = (File)fileObj;
					if(f.getTextRole().equals(effType))
					{
						file = f;
						break;
					}
				}
			}
		
		}
		return file;
	}
	
	/**
	 * Reuses an existing File: the new FormatFile map is named after its file name and targets the
	 * table.
	 */
	public ClassifierMap buildFormatFileAssociation(final File file, final ExternalTable externalTable)
		throws MdException, RemoteException{

		ClassifierMap cm = buildExternalFormatFileCM(file.getFileName(), externalTable, FormatFile);
					
		file.getSourceTransformations().add(cm);
		
		return cm;
	}
	
	
}
