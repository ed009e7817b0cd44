/*
 * Static helpers for the EGP converter: unpacking a project archive to disk, reading text files
 * with a leading byte order mark dropped, and turning EG node types, element classes, data tags
 * and Windows code pages into the names shown in reports. unpack is the one instance method; it
 * walks the zip entries, creates the folders of each entry one level at a time, and checks every
 * path with checkInside before extractFile writes any bytes. getNodeType and getDataTypeName
 * return their input unchanged when nothing matches, and getElementTypeName falls back to the
 * class string. The ResourceBundle overloads delegate to the plain forms, and CODE_PAGES is the
 * table both encoding helpers read.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.ODSResult;
import com.ralnoro.sasstudio.tools.egp.components.TaskGraphic;
import com.ralnoro.sasstudio.tools.egp.components.elements.BIRDReportElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseSubmitableElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CodeElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CodeTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CubeElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.EGTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ExportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ImportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.NoteElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.OMDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.QueryElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.SendToTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToFileElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToInfoMap;
import com.ralnoro.sasstudio.tools.egp.components.elements.SimpleQueryElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.StoredProcessElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.ContainerElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.PFDElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.Settings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class contains various static utility methods supporting the EGP converter.
 * 
 */
public class EGPUtility {
	
	
	
	public EGPUtility() {
		
		
	}
	
	
	   /**
	    * Number of bytes copied per read when extractFile writes an entry to disk.
	    */
	   private static final int BUFFER_SIZE = 4096;
	
	    /**
	     * Extracts a zip file into the destination directory, creating
	     * the directories of the entries as needed.
	     * 
	     * @param zipFilePath - the name of the zipped file.
	     * @param destDirectory - the directory to extract into.
	     * @throws IOException
	     */
	    public void unpack(String zipFilePath, String destDirectory)
	            throws IOException {
	        // mkdir creates only the last level, so the parent of destDirectory must already exist
	        // for extraction to work.
	        File destDir = new File(destDirectory);
	        if (!destDir.exists()) {
	            destDir.mkdir();
	        }
	        // Canonical form of the destination, with links and ".." resolved and no trailing
	        // separator; every folder and file created below is compared against it.
	        String basePath = new File(destDirectory + File.separator).getCanonicalPath();
	        ZipInputStream zipIn = new ZipInputStream(
	        		new FileInputStream(zipFilePath));
	        // getNextEntry returns null after the last entry, which ends the loop.
	        ZipEntry entry = zipIn.getNextEntry();
	        // iterates over entries in the zip file
	        while (entry != null) {
	  
	        			if (entry.isDirectory()) {
	        		 			// Zip entry names separate levels with "/", so each prefix is made
	        		 			// in turn; for the directory entry "a/b/" the split drops the
	        		 			// trailing empty string and gives "a" and "b", so dest/a and then
	        		 			// dest/a/b are made.
	        		 			String dpath = entry.getName();
	        		 			String[] parts = dpath.split("/");
		        				String runningDir = destDirectory;
		        				for (int i = 0; i<parts.length; i++) {
		        					runningDir += File.separator + parts[i];
		            				File dir = new File(runningDir); 
		            				// Each prefix is checked before mkdir, so a name such as
		            				// "../x" is refused before anything is created outside the
		            				// destination.
		            				checkInside(basePath, dir, zipIn);
		            				dir.mkdir();
		        				}
		        	    } else {
			
	        				String dpath = entry.getName();
	           				String[] parts = dpath.split("/");
	        				String runningDir = destDirectory;
	        				// The last part of a file entry is the file name, so only the parts
	        				// before it become folders; "a/b/c.txt" makes dest/a and dest/a/b.
	        				// Folders are made here as well because an archive need not hold a
	        				// separate entry for each folder.
	        				for (int i = 0; i<parts.length-1; i++) {
	        					runningDir += File.separator + parts[i];
	            				File dir = new File(runningDir); 
	            				checkInside(basePath, dir, zipIn);
	            				dir.mkdir();
	        				}
	                        String filePath = destDirectory + File.separator + entry.getName();
	                        // The full file path is checked as well as its folders before any
	                        // bytes are written.
	                        checkInside(basePath, new File(filePath), zipIn);
	                        extractFile(zipIn, filePath);
	        	    }
	                // closeEntry skips any unread data of the current entry so the next
	                // getNextEntry starts at the following one.
	                zipIn.closeEntry();
	                entry = zipIn.getNextEntry();
	              
	        }
	        zipIn.close();
	    }
	    


		/**
		 * Decodes the file as UTF-8 and rebuilds it line by line: readLine drops each "\n", "\r"
		 * or "\r\n", and the platform separator is appended after every line, so "a\r\nb" becomes
		 * "a", separator, "b", separator, with a trailing separator even when the file had none.
		 */
		public static String readFile(String file, String encoding) throws IOException {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(file),"UTF-8"));
			String line = null;
			StringBuilder stringBuilder = new StringBuilder();
			String ls = System.getProperty("line.separator");
			try {
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
					stringBuilder.append(ls);
				}
				String code = stringBuilder.toString();
				//Drop a leading byte order mark
				if (code.startsWith("\uFEFF")) {
					code = code.substring(1);
				}
				return code;
			} finally {
				  // Closing the reader also closes the file stream it wraps, whether reading
				  // succeeded or threw.
				  reader.close();
			}
		}
		

		/**
		 * The shortcut argument is not read; the result is true for any argument, null included.
		 */
		public static boolean dataAvailable(ShortCutToDataElement shortcut){
			
			//The data provided is assumed to be valid and no errors are reported.
			return true;
			
			
		}

		
	    /**
	     * Reads like readFile except that lines are joined with nothing between them, so "a\nb"
	     * comes back as "ab".
	     */
	    public static String readFile2(String file, String encoding) throws IOException {
	        BufferedReader reader = new BufferedReader(
	                new InputStreamReader(new FileInputStream(file),"UTF-8"));
	            String line = null;
	            StringBuilder stringBuilder = new StringBuilder();
	            
	            
	            try {
	                while ((line = reader.readLine()) != null) {
	                    stringBuilder.append(line); 
	                }
	                String code = stringBuilder.toString();
	                //Drop a leading byte order mark
	                if (code.startsWith("\uFEFF")) {
	                    code = code.substring(1);
	                }
	                return code;
	            } finally {
	                  reader.close();
	            }
	    }
	    
	    
	    
	    /**
	     * Reads like readFile except that each line ends with "\n" on every platform, so a file
	     * with "\r\n" line ends comes back with "\n" ones and a final "\n".
	     */
	    public static String readFileXML(String file, String encoding) throws IOException {
	        BufferedReader reader = new BufferedReader(
	                new InputStreamReader(new FileInputStream(file),"UTF-8"));
	            String line = null;
	            StringBuilder stringBuilder = new StringBuilder();
	            
	            
	            try {
	                while ((line = reader.readLine()) != null) {
	                    stringBuilder.append(line + "\n"); 
	                }
	                String code = stringBuilder.toString();
	                //Drop a leading byte order mark
	                if (code.startsWith("\uFEFF")) {
	                    code = code.substring(1);
	                }
	                return code;
	            } finally {
	                  reader.close();
	            }
	    }
	    
	    
	    
		/**
		 * The part of the id before the first "-" names the type, and only "ODSResult" in any case
		 * is recognized: "ODSResult-12" gives "ODS Result". Any other prefix prints a notice to
		 * standard output and returns the empty string.
		 */
		public static String getNodeTypeFromTaskGraphic(TaskGraphic taskGraphic) {
			
			String nodeType = "";
			
			String id = taskGraphic.getId();
			
			String[] idParts = id.split("-");
			
			String idPrefix = "";
			
			// split drops trailing empty strings, so an id made only of dashes yields no parts and
			// the prefix stays empty.
			if (idParts.length > 0) {
				
				idPrefix = idParts[0];
			}
			
			if (idPrefix.equalsIgnoreCase("ODSResult")) {
				
				return "ODS Result";
			} 
			
			System.out.println("Node type from task graphic not available.");
					
			return nodeType;
		}
		
	    
	    /**
	     * Comparisons ignore case, so "sas.eg.projectelements.note" gives "Note"; any other type
	     * comes back exactly as passed in, which the bundle overload relies on to tell that no
	     * name was found.
	     */
	    public static String getNodeType(String egpNodeType) {
			
			String nodeType = egpNodeType;
			
			if (egpNodeType.equalsIgnoreCase("SAS.EG.ProjectElements.Log")) {
				
				return "Log";
			} 
			
			if (egpNodeType.equalsIgnoreCase("SAS.EG.ProjectElements.ProjectLog")) {
				
				return "Project Log";
			}
			
			if (egpNodeType.equalsIgnoreCase("SAS.EG.ProjectElements.ODSResult")) {
				
				return "ODS Result";
			}
			
			if (egpNodeType.equalsIgnoreCase("SAS.EG.ProjectElements.Note")) {
				
				return "Note";
			}
	    	
	    	return  nodeType;
	    } 
	    
	    
	    public static String getElementTypeName(Object element) {
			
			// A null element yields null, not a name.
			if (element == null) {
				
				return null;
			}
			
			// The checks run in order and the first instanceof that matches wins, so an element
			// whose class extends more than one of these types gets the earliest name.
			if (element instanceof CodeTaskElement) {
				
				return "Code Task";
			}
			
			
			if (element instanceof CodeElement) {
				
				return "Code";
			}
			
			if (element instanceof EGTaskElement) {
				
				EGTaskElement egte = (EGTaskElement)element;
				
				// The element's own flag picks between the two task names.
				if (egte.isSASStudioTask()) {
					
					return "SAS Studio Task";
					
				} else {
					
					return "EG Task";
				}
			}
			
			if (element instanceof CubeElement) {
				
				return "Cube";
			}
			
			if (element instanceof NoteElement) {
				
				return "Note";
			}
			
			if (element instanceof OMDataElement) {
				
				return "OM Data";
			}
			
			if (element instanceof ImportTaskElement) {
				
				return "Import Task";
			}
			
			if (element instanceof QueryElement) {
				
				return "EG Query";
			}
			
			if (element instanceof SimpleQueryElement) {
				
				return "EG Simple Query";
			}
			
			if (element instanceof StoredProcessElement) {
				
				return "Stored Process";
			}
			
			if (element instanceof ExportTaskElement) {
				
				return "Export Task";
			}
			
			if (element instanceof ShortCutToInfoMap) {
				
				return "Information Map";
			}
			
			if (element instanceof ShortCutToDataElement) {
				
				return "Data";
			}
			
			if (element instanceof ShortCutToFileElement) {
				
				return "File";
			}
			
			if (element instanceof BIRDReportElement) {
				
				return "BIRD Report";
			}
			
			if (element instanceof ODSResult) {
				
				return "ODS Result";
			}
			
			if (element instanceof SendToTaskElement) {
				
				return "Send To Task";
			}
			
			// No listed type matched: Class.toString gives "class " followed by the fully
			// qualified name, and the bundle form of getNodeType compares against this exact
			// string.
			return element.getClass().toString();
		}
	    
	    
	    public static String getDataTypeName(String tagName) {
			
	    	// Comparisons ignore case; both "DBFileTable" and "Table" map to "table file", and an
	    	// unknown tag such as "Library" is returned unchanged.
	    	if (tagName.equalsIgnoreCase("LocalFile")) {
	    		
	    		return "file";
	    		
	    	} else if (tagName.equalsIgnoreCase("DBFileTable")) {
	    		
	    		return "table file";
	    		
	    	} else if (tagName.equalsIgnoreCase("Table")) {
	    		
	    		return "table file";
	    		
	    	}  else if (tagName.equalsIgnoreCase("DataSet")) {
	    		
	    		return "SAS dataset";
	    		
	    	}
	    	
	    	return tagName;
	    }
	    
	    
	    // Windows code pages, as an EGP names the encoding of an import file, with the SAS and
	    // the Java name of each encoding.
	    private static final HashMap<String, String[]> CODE_PAGES = new HashMap<String, String[]>();
	    static {
	    	// Keys are code page numbers as strings, so "1252" matches but "cp1252" does not;
	    	// index 0 of each value is the SAS encoding name and index 1 the Java charset name.
	    	CODE_PAGES.put("1250", new String[] {"wlatin2", "windows-1250"});
	    	CODE_PAGES.put("1251", new String[] {"wcyrillic", "windows-1251"});
	    	CODE_PAGES.put("1252", new String[] {"wlatin1", "windows-1252"});
	    	CODE_PAGES.put("1253", new String[] {"wgreek", "windows-1253"});
	    	CODE_PAGES.put("1254", new String[] {"wturkish", "windows-1254"});
	    	CODE_PAGES.put("1255", new String[] {"whebrew", "windows-1255"});
	    	CODE_PAGES.put("1256", new String[] {"warabic", "windows-1256"});
	    	CODE_PAGES.put("1257", new String[] {"wbaltic", "windows-1257"});
	    	CODE_PAGES.put("1258", new String[] {"wvietnamese", "windows-1258"});
	    	CODE_PAGES.put("874", new String[] {"thai", "x-windows-874"});
	    	CODE_PAGES.put("932", new String[] {"shift-jis", "Shift_JIS"});
	    	CODE_PAGES.put("936", new String[] {"euc-cn", "GBK"});
	    	CODE_PAGES.put("949", new String[] {"euc-kr", "x-windows-949"});
	    	CODE_PAGES.put("950", new String[] {"big5", "Big5"});
	    	CODE_PAGES.put("1200", new String[] {"utf-16le", "UTF-16LE"});
	    	CODE_PAGES.put("1201", new String[] {"utf-16be", "UTF-16BE"});
	    	CODE_PAGES.put("20127", new String[] {"us-ascii", "US-ASCII"});
	    	CODE_PAGES.put("28591", new String[] {"latin1", "ISO-8859-1"});
	    	CODE_PAGES.put("28592", new String[] {"latin2", "ISO-8859-2"});
	    	CODE_PAGES.put("28605", new String[] {"latin9", "ISO-8859-15"});
	    	CODE_PAGES.put("65001", new String[] {"utf-8", "UTF-8"});
	    }

	    /**
	     * The SAS name of an encoding given as a Windows code page; an unknown code page is
	     * returned as given.
	     */
	    public static String getSASEncodingName(String encoding) {
	    	// "1252" gives "wlatin1"; "utf-8" is not a key and is returned as is.
	    	String[] names = CODE_PAGES.get(encoding);
	    	return names == null ? encoding : names[0];
	    }

	    /**
	     * The display name of an encoding given as a Windows code page; an unknown code page is
	     * returned as given.
	     */
	    public static String getEncodingDisplayName(String encoding) {
	    	String[] names = CODE_PAGES.get(encoding);
	    	// Charset.forName throws for a charset this JVM does not support, so support is
	    	// checked first and the code page itself is returned instead; "65001" gives the
	    	// display name of UTF-8.
	    	if (names == null || !Charset.isSupported(names[1])) {
	    		return encoding;
	    	}
	    	return Charset.forName(names[1]).displayName();
	    }

	    /**
	     * Projects are read from the ProjectCollection of project.xml, which projects have from EG
	     * 4.3 on: "4.3", "7.100.0.2002" and "8.2" are supported, "4.1" and "" are not.
	     */
	    public static boolean versionSupported(String egVersion) {
	    	// Traces: "7.100.0.2002" has major 7 and passes; "4.3" passes on minor 3; "4.1" fails;
	    	// "" splits to one empty string, parseInt throws and the result is false. The argument
	    	// must not be null, since trim is called on it.
	    	String[] parts = egVersion.trim().split("\\.");
	    	try {
	    		int major = Integer.parseInt(parts[0]);
	    		// A version with only a major number, such as "8", counts as minor 0; a
	    		// non-numeric minor such as "4.x" lands in the catch and gives false.
	    		int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
	    		return major > 4 || (major == 4 && minor >= 3);
	    	} catch (NumberFormatException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Reads a code file that a code task links to (not embedded in the project), dropping a
	     * leading byte order mark.
	     */
	    public static String readCodeFile(String file, String encoding) throws IOException {
	    	// The whole file is read as bytes and decoded with the named charset, so line ends
	    	// stay as they are in the file; an unknown charset name fails with
	    	// UnsupportedEncodingException, which is an IOException.
	    	String code = new String(Files.readAllBytes(Paths.get(file)), encoding);
	    	// The mark is dropped only when the chosen charset decodes it to U+FEFF.
	    	if (code.startsWith("\uFEFF")) {
	    		code = code.substring(1);
	    	}
	    	return code;
	    }

	    /**
	     * Macro assign and unassign code as EG stores it: a leading byte order mark is dropped and
	     * Windows line ends become plain ones.
	     */
	    public static String cleanseMacroCode(String code) {
	    	if (code.startsWith("\uFEFF")) {
	    		code = code.substring(1);
	    	}
	    	// "a\r\nb\r\n" becomes "a\nb\n", while a lone "\r" is left as it is; the code must not
	    	// be null.
	    	return code.replace("\r\n", "\n");
	    }

	    /**
	     * The process flows of the project, in the order they were read.
	     */
	    public static Vector<PFDElement> getPFDElements(EGP egp) {
	    	// A new vector is returned, so adding to or removing from it leaves the project's
	    	// container list as it is; a null container list gives an empty result.
	    	Vector<PFDElement> pfdElements = new Vector<PFDElement>();
	    	Vector<ContainerElement> containers = egp.getContainerElements();
	    	if (containers != null) {
	    		for (int i = 0; i < containers.size(); i++) {
	    			if (containers.get(i) instanceof PFDElement) {
	    				pfdElements.add((PFDElement) containers.get(i));
	    			}
	    		}
	    	}
	    	return pfdElements;
	    }

	    /**
	     * True when the element sits directly in a process flow.
	     */
	    public static boolean parentIsProcessFlow(EGP egp, BaseElement element) {
	    	// Both null cases return false before any lookup is made.
	    	if (element == null || egp.getContainerElements() == null) {
	    		return false;
	    	}
	    	// instanceof is false for a null lookup result as well as for a container that is not
	    	// a process flow.
	    	return egp.getContainerElement(element.getContainer()) instanceof PFDElement;
	    }

	    /**
	     * An EG task made by SAS Studio: its settings name the task (CtmGuid).
	     */
	    public static boolean isSASStudioTask(BaseSubmitableElement element) {
	    	// Any element that is not an EG task gives false before the cast; for an EG task, a
	    	// missing Settings part also gives false.
	    	if (!(element instanceof EGTaskElement)) {
	    		return false;
	    	}
	    	Settings settings = ((EGTaskElement) element).getSettings();
	    	return settings != null && settings.getCtmGuid().length() > 0;
	    }

	    /**
	     * An EG task that imports a file (it has an ImportFile part).
	     */
	    public static boolean isImportTypeTask(BaseElement element) {
	    	// The && stops before the cast for any element that is not an EG task, null included,
	    	// so the result is then false.
	    	return element instanceof EGTaskElement && ((EGTaskElement) element).getImportFile() != null;
	    }

	    /**
	     * An upload or download task (it has a TransferOperation part).
	     */
	    public static boolean isTransferTask(BaseSubmitableElement element) {
	    	return element instanceof EGTaskElement && ((EGTaskElement) element).getTransferOperation() != null;
	    }

	    /**
	     * The Copy Files task: its settings name a source or a destination.
	     */
	    public static boolean isCopyFilesTask(BaseSubmitableElement element) {
	    	if (!(element instanceof EGTaskElement)) {
	    		return false;
	    	}
	    	Settings settings = ((EGTaskElement) element).getSettings();
	    	// A task counts when either its source or its destination is non-empty.
	    	return settings != null && (settings.getSource().length() > 0 || settings.getDestination().length() > 0);
	    }

	    // The forms below take the converter's message bundle; the type names stay those above.

	    public static String getElementTypeName(ResourceBundle bundle, Object element) {
	    	return getElementTypeName(element);
	    }

	    /**
	     * The name of an EG node type; for a type without a name of its own, the element's type
	     * name when it has one, else the EG type as given.
	     */
	    public static String getNodeType(ResourceBundle bundle, String egpNodeType, BaseElement element) {
	    	// Traces: "SAS.EG.ProjectElements.Log" gives "Log" whatever the element; an unmapped
	    	// "X" with a code element gives "Code"; an unmapped "X" with an element of an unlisted
	    	// class gets the class string back, which equals the fallback, so "X" is returned.
	    	String nodeType = getNodeType(egpNodeType);
	    	// The element is not null here, so getElementTypeName returns a non-null name and
	    	// equals can be called on it.
	    	if (nodeType.equals(egpNodeType) && element != null) {
	    		String typeName = getElementTypeName(element);
	    		if (!typeName.equals(element.getClass().toString())) {
	    			return typeName;
	    		}
	    	}
	    	return nodeType;
	    }

	    public static String getDataTypeName(ResourceBundle bundle, String tagName) {
	    	return getDataTypeName(tagName);
	    }

	    public static String getNodeTypeFromTaskGraphic(ResourceBundle bundle, TaskGraphic taskGraphic) {
	    	return getNodeTypeFromTaskGraphic(taskGraphic);
	    }

	    private static void checkInside(String basePath, File target, ZipInputStream zipIn) throws IOException {
	        // The separator is added so a sibling sharing the prefix fails: with base "/out",
	        // "/outside/f" is refused while "/out/f" passes; the equality test lets the base
	        // itself through.
	        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	        String targetPath = target.getCanonicalPath();
	        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
	            // The stream is closed before throwing, so the archive file is released even
	            // though unpack stops at this entry.
	            zipIn.close();
	            throw new IOException("Zip entry is outside of the target directory: " + target.getPath());
	        }
	    }
	    
	    
	    /**
	     * read returns -1 at the end of the current entry, not of the whole archive;
	     * FileOutputStream replaces any existing file at the path.
	     */
	    private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
	        byte[] bytesIn = new byte[BUFFER_SIZE];
	        int read = 0;
	        while ((read = zipIn.read(bytesIn)) != -1) {
	            bos.write(bytesIn, 0, read);
	        }
	        bos.close();
	    }

}
