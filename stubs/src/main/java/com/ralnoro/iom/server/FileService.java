// Stand-in for the compute server's file service: filerefs, directories and files of this machine's file
// system (paths as given, "~" is the user's home).
package com.ralnoro.iom.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.omg.CORBA.StringHolder;

import com.ralnoro.iom.SAS.IFileService_1_4;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IFileServicePackage.AssignmentContext;
import com.ralnoro.iom.SAS.IFileServicePackage.AssignmentContextSeqHolder;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategory;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.orb.IOMObject;

public class FileService extends IOMObject implements IFileService_1_4 {
	private final Map<String, Fileref> filerefs = new ConcurrentHashMap<>();
	private final AtomicInteger generated = new AtomicInteger();

	/** "~" and "~/..." stand for the user's home directory. */
	static File file(String path) {
		if (path.equals("~") || path.startsWith("~/") || path.startsWith("~\\")) {
			path = System.getProperty("user.home") + path.substring(1);
		}
		return new File(path);
	}

	@Override
	public IFileref AssignFileref(String name, String engine, String physicalName, String options,
			StringHolder assignedName) {
		boolean ftp = "FTP".equalsIgnoreCase(engine.trim());
		if (!ftp && !"DISK".equalsIgnoreCase(engine.trim())) {
			throw new GenericError("ERROR: The " + engine + " access method is not available on this server.");
		}
		String key = name.trim().toUpperCase(Locale.ROOT);
		if (key.isEmpty()) {
			key = String.format("#LN%05d", generated.incrementAndGet());
		}
		// The options are ignored for a DISK fileref. Any engine other than DISK or FTP is refused
		// above.
		Fileref fileref = ftp ? new FtpFileref(key, physicalName, options) : new Fileref(key, file(physicalName));
		filerefs.put(key, fileref);
		assignedName.value = key;
		return fileref;
	}

	@Override
	public IFileref UseFileref(String name) {
		Fileref fileref = filerefs.get(name.trim().toUpperCase(Locale.ROOT));
		if (fileref == null) {
			throw new GenericError("ERROR: No logical assign for filename " + name.trim().toUpperCase(Locale.ROOT) + ".");
		}
		return fileref;
	}

	@Override
	public void DeassignFileref(String name) {
		filerefs.remove(name.trim().toUpperCase(Locale.ROOT));
	}

	@Override
	public void ListFilerefs(boolean[] fieldInclusionMask, StringSeqHolder names, AssignmentContextSeqHolder contexts,
			StringSeqHolder paths, StringSeqHolder engines) {
		List<Fileref> all = new ArrayList<>(filerefs.values());
		names.value = all.stream().map(Fileref::FilerefName).toArray(String[]::new);
		// Every fileref is listed as user-assigned, and fieldInclusionMask is ignored.
		contexts.value = all.stream().map(f -> AssignmentContext.AssignmentContextUser).toArray(AssignmentContext[]::new);
		paths.value = all.stream().map(Fileref::PhysicalName).toArray(String[]::new);
		engines.value = all.stream().map(f -> f instanceof FtpFileref ? "FTP" : "DISK").toArray(String[]::new);
	}

	@Override
	public String FullName(String name, String parent) {
		// No name stands for the parent itself (a move names only the full source and target paths)
		return name == null || name.isEmpty() ? file(parent).getPath() : new File(file(parent), name).getPath();
	}

	@Override
	public void SplitName(String fullName, StringHolder name, StringHolder parent) {
		File f = file(fullName);
		name.value = f.getName();
		parent.value = f.getParent() == null ? "" : f.getParent();
	}

	@Override
	public String MakeDirectory(String parent, String name) {
		File dir = new File(file(parent), name);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new GenericError("ERROR: Unable to create directory " + dir.getPath() + ".");
		}
		return dir.getPath();
	}

	@Override
	public void DeleteFile(String fullName) {
		try {
			Files.delete(file(fullName).toPath());
		} catch (IOException e) {
			throw new GenericError("ERROR: Unable to delete " + fullName + ": " + e);
		}
	}

	@Override
	public void RenameFile(String oldName, String newName) {
		if (!file(oldName).renameTo(file(newName))) {
			throw new GenericError("ERROR: Unable to rename " + oldName + " to " + newName + ".");
		}
	}

	@Override
	public boolean DoesFileExist(String fullName) {
		return file(fullName).exists();
	}

	/** Lists the directory named by path (mode Path), its parent (ParentOfPath), the root or the user's home. */
	@Override
	public void ListFiles(String path, ListFilesMode mode, boolean[] fieldInclusionMask, StringHolder listedPath,
			StringSeqHolder names, StringSeqHolder typeNames, TypeCategorySeqHolder typeCategories, LongSeqHolder sizes,
			DateTimeSeqHolder modTimes, StringSeqHolder engines) {
		File dir;
		switch (mode) {
		case ListFilesModeParentOfPath:
			dir = file(path).getAbsoluteFile().getParentFile();
			break;
		case ListFilesModeRoot:
			dir = file(path).getAbsoluteFile().toPath().getRoot().toFile();
			break;
		case ListFilesModeUser:
			dir = new File(System.getProperty("user.home"));
			break;
		default:
			dir = file(path);
		}
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			// a path that does not exist is answered as the server does, a plain file as not a directory
			throw new GenericError(dir == null || !dir.exists() ? "Undetermined I/O failure."
					: "ERROR: " + path + " is not a directory or cannot be read.");
		}
		listedPath.value = dir.getPath();
		int n = files.length;
		names.value = new String[n];
		typeNames.value = new String[n];
		typeCategories.value = new TypeCategory[n];
		sizes.value = new int[n];
		modTimes.value = new long[n];
		engines.value = new String[n];
		for (int i = 0; i < n; i++) {
			File f = files[i];
			names.value[i] = f.getName();
			typeNames.value[i] = f.isDirectory() ? "Directory" : "File";
			typeCategories.value[i] = f.isDirectory() ? TypeCategory.TypeCategoryDirectory : TypeCategory.TypeCategoryFile;
			sizes.value[i] = (int) Math.min(Integer.MAX_VALUE, f.length());
			modTimes.value[i] = f.lastModified();
			// Every entry gets the DISK engine and a type name of only Directory or File. Sizes
			// past Integer.MAX_VALUE are capped at that value.
			engines.value[i] = "DISK";
		}
	}
}
