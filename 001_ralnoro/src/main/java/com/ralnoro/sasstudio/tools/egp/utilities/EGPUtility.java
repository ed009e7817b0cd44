package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.ODSResult;
import com.ralnoro.sasstudio.tools.egp.components.TaskGraphic;
import com.ralnoro.sasstudio.tools.egp.components.elements.BIRDReportElement;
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

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class contains various static utility methods supporting the EGP converter.
 * 
 */
public class EGPUtility {
	
	
	
	public EGPUtility() {
		
		
	}
	
	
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
	        File destDir = new File(destDirectory);
	        if (!destDir.exists()) {
	            destDir.mkdir();
	        }
	        String basePath = new File(destDirectory + File.separator).getCanonicalPath();
	        ZipInputStream zipIn = new ZipInputStream(
	        		new FileInputStream(zipFilePath));
	        ZipEntry entry = zipIn.getNextEntry();
	        // iterates over entries in the zip file
	        while (entry != null) {
	  
	        			if (entry.isDirectory()) {
	        		 			String dpath = entry.getName();
	        		 			String[] parts = dpath.split("/");
		        				String runningDir = destDirectory;
		        				for (int i = 0; i<parts.length; i++) {
		        					runningDir += File.separator + parts[i];
		            				File dir = new File(runningDir); 
		            				checkInside(basePath, dir, zipIn);
		            				dir.mkdir();
		        				}
		        	    } else {
			
	        				String dpath = entry.getName();
	           				String[] parts = dpath.split("/");
	        				String runningDir = destDirectory;
	        				for (int i = 0; i<parts.length-1; i++) {
	        					runningDir += File.separator + parts[i];
	            				File dir = new File(runningDir); 
	            				checkInside(basePath, dir, zipIn);
	            				dir.mkdir();
	        				}
	                        String filePath = destDirectory + File.separator + entry.getName();
	                        checkInside(basePath, new File(filePath), zipIn);
	                        extractFile(zipIn, filePath);
	        	    }
	                zipIn.closeEntry();
	                entry = zipIn.getNextEntry();
	              
	        }
	        zipIn.close();
	    }
	    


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
				//Chomp the first character
				code = code.substring(1);
				return code;
			} finally {
				  reader.close();
			}
		}
		

		public static boolean dataAvailable(ShortCutToDataElement shortcut){
			
			//The data provided is assumed to be valid and no errors are reported.
			return true;
			
			
		}

		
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
	                //Chomp the first character
	                code = code.substring(1);
	                return code;
	            } finally {
	                  reader.close();
	            }
	    }
	    
	    
	    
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
	                //Chomp the first character
	                code = code.substring(1);
	                return code;
	            } finally {
	                  reader.close();
	            }
	    }
	    
	    
	    
		public static String getNodeTypeFromTaskGraphic(TaskGraphic taskGraphic) {
			
			String nodeType = "";
			
			String id = taskGraphic.getId();
			
			String[] idParts = id.split("-");
			
			String idPrefix = "";
			
			if (idParts.length > 0) {
				
				idPrefix = idParts[0];
			}
			
			if (idPrefix.equalsIgnoreCase("ODSResult")) {
				
				return "ODS Result";
			} 
			
			System.out.println("Node type from task graphic not available.");
					
			return nodeType;
		}
		
	    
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
			
			if (element == null) {
				
				return null;
			}
			
			if (element instanceof CodeTaskElement) {
				
				return "Code Task";
			}
			
			
			if (element instanceof CodeElement) {
				
				return "Code";
			}
			
			if (element instanceof EGTaskElement) {
				
				EGTaskElement egte = (EGTaskElement)element;
				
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
			
			return element.getClass().toString();
		}
	    
	    
	    public static String getDataTypeName(String tagName) {
			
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
	    
	    
	    private static void checkInside(String basePath, File target, ZipInputStream zipIn) throws IOException {
	        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	        String targetPath = target.getCanonicalPath();
	        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
	            zipIn.close();
	            throw new IOException("Zip entry is outside of the target directory: " + target.getPath());
	        }
	    }
	    
	    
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
