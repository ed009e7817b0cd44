// Stand-in for the compute server client library's interface IFileService (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import org.omg.CORBA.StringHolder;

import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.AssignmentContextSeqHolder;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface IFileService extends org.omg.CORBA.Object {
	IFileref AssignFileref(String name, String engine, String physicalName, String options, StringHolder assignedName);

	IFileref UseFileref(String name);

	void DeassignFileref(String name);

	void ListFilerefs(boolean[] fieldInclusionMask, StringSeqHolder names, AssignmentContextSeqHolder contexts,
			StringSeqHolder paths, StringSeqHolder engines);

	String FullName(String name, String parent);

	void SplitName(String fullName, StringHolder name, StringHolder parent);

	String MakeDirectory(String parent, String name);

	void DeleteFile(String fullName);

	void RenameFile(String oldName, String newName);

	boolean DoesFileExist(String fullName);

	void ListFiles(String path, ListFilesMode mode, boolean[] fieldInclusionMask, StringHolder listedPath,
			StringSeqHolder names, StringSeqHolder typeNames, TypeCategorySeqHolder typeCategories, LongSeqHolder sizes,
			DateTimeSeqHolder modTimes, StringSeqHolder engines);
}
