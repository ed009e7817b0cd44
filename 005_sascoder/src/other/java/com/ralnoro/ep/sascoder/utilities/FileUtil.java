package com.ralnoro.ep.sascoder.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

public class FileUtil {
  
  public static final String UTF8_CHARSET = "UTF-8";
  
  private FileUtil() { }

  /**
   * Writes the specified UTF-8 encoded characters 'contents' to a file.
   * @param filePath The destination file in which to store the 'contents'.
   * @param contents Characters to be written to file.
   * @throws FileNotFoundException Unable to create/open the file.
   * @throws IOException An IO error has occurred.
   */
  public static void writeAllText(String filePath, String contents) throws IOException {
    
    writeAllText(filePath, contents, UTF8_CHARSET);
    
  }

  /**
   * Writes the specified characters encoded text to a file.
   * @param filePath The destination file in which to store the 'contents'.
   * @param contents Characters to be written to file.
   * @param charsetName The character set encoding to use (e.g. UTF-8)
   * @throws FileNotFoundException Unable to create/open the file.
   * @throws IOException An IO error has occurred.
   */
  public static void writeAllText(String filePath, String contents, String charsetName) throws IOException {
    
    FileOutputStream fileOutputStream = null;
    
    try {
      
      // The stream is closed in finally even if writing fails; an existing file is overwritten.
      fileOutputStream = new FileOutputStream(filePath);
      
      writeAllText(fileOutputStream, contents, charsetName);
     
    }
    finally {
      
      if(null != fileOutputStream) {
        
        fileOutputStream.close();
        
      }
      
    }
    
  }
  
  /**
   * Writes the specified UTF-8 encoded characters 'contents' to an output stream.
   * @param outputStream The output stream to receive the 'contents'.
   * @param contents Characters to be written to the output stream.
   * @throws IOException An IO error has occurred.
   */
  public static void writeAllText(OutputStream outputStream, String contents) throws IOException {
    
    writeAllText(outputStream, contents, UTF8_CHARSET);
    
  }
  
  /**
   * Writes the specified characters encoded text to an output stream.
   * @param outputStream The output stream to receive the 'contents'.
   * @param contents Characters to be written to the output stream.
   * @param charsetName The character set encoding to use (e.g. UTF-8)
   * @throws IOException An IO error has occurred.
   */
  public static void writeAllText(OutputStream outputStream, String contents, String charsetName) throws IOException {
    
    OutputStreamWriter outputStreamWriter = null;
    
    try {
      
      outputStreamWriter = new OutputStreamWriter(outputStream, charsetName);
      
      outputStreamWriter.write(contents);
      
    }
    finally {
      
      if(null != outputStreamWriter) {
        
        // Closing the writer flushes it and also closes the caller's stream.
        outputStreamWriter.close();
        
      }
      
    }

  }
  
  
  /**
   * Opens the file and reads its whole contents as UTF-8 encoded text.
   * @param path the path to the file to read.
   * @throws FileNotFoundException If unable to open the file specified by the 'path'.
   * @throws IOException An IO error has occurred.
   * @return File contents.
   */
  public static String readAllText(String path) throws IOException {
    
    File file = new File(path);
    
    FileInputStream stream = null;
    
    try {
      
      stream = new FileInputStream(file);
      
      return readAllText(stream);
      
    }
    finally {
      
      if(null != stream) {
        
        stream.close();
        
      }
      
    }
    
  }
  
  /**
   * Reads the whole contents of the input stream as UTF-8 encoded text and closes it.
   * @param stream The input stream to use.
   * @throws IOException An IO error has occurred.
   * @return Stream contents.
   */
  public static String readAllText(InputStream stream) throws IOException {
    
    StringBuilder sb = new StringBuilder();
    
    Reader reader = null;

    try {     

      int ch = 0;
      
      reader = new InputStreamReader(stream, "UTF-8");
      
      // Reads one char at a time; the caller's stream is closed when the reader is closed.
      while ((ch = reader.read()) != -1) {
        
        sb.append((char) ch);
        
      }
      
    }
    finally {
      
      if(null != reader) {
        
        reader.close();
        
      }
      
    }
    
    return sb.toString();
    
  }
  
  public static String combinePaths(String ... paths) {
      
      if (paths.length == 0) {
          // No arguments give an empty string.
          return "";
      }
      String delimiter = "/";
      
      // A backslash in any part switches the delimiter used for the final result to backslash.
      if (paths[0].indexOf("\\") != -1) {
        delimiter = "\\";
      }
      
      File combined = new File(paths[0]);
 
      int i = 1;
      while (i < paths.length) {
          if (i == paths.length -1) {
              // Only the last part is checked for a leading dot; it is appended as plain text with
              // no separator added, e.g. "a" and "./b" give "a./b".
              if (paths[i].startsWith(".")) {
                  // if the relative path starts with a period or periods reassemble it without the File class, File class handles .. or 
                  // . notations in different ways based on platform (Unix vs Windows)
                  return  fixPath(combined.getPath() + paths[i], delimiter);
              }
          }
          if (paths[i].indexOf("\\") != -1) {
            delimiter = "\\";
          }
          combined = new File(combined, paths[i]);
          ++i;
      }
      
      return fixPath(combined.getPath(), delimiter);
      
  }
  
  public static String fixPath (String path, String delimiter) {
    // Separators are swapped only when the chosen delimiter is absent, e.g. "a\b" with "/" becomes
    // "a/b", while mixed paths stay unchanged.
    if (path.indexOf(delimiter) < 0) {
      String target = (delimiter.equals("\\")) ? "/" : "\\";
      path = path.replace(target, delimiter);
    }
    return path;
  }

  
  /**
   * Retries creating a file directory several times.
   * @param directory The file directory to be created.
   * @return Returns true if the directory is sucessfully created; false otherwise.
   */
  public static boolean createDirectoryWithRetry(File directory) {
    
    final int retryCount = 3;
    final int sleepInterval = 500;
    boolean success = false;
    
    // Attempt to create the directory
    for (int i = 0; (i < retryCount) && (false == success); ++i) {
      
      success = directory.mkdirs();
      
      // If not successful, wait before trying again
      if (false == success) {
        
        try {
          
          // An interrupt ends the pause early and the retry continues; the interrupt flag is not
          // restored.
          Thread.sleep(sleepInterval);
          
        } catch (InterruptedException ex) {
          
        }
        
      }
      
    }
    
    return success;
  }
  
  /**
   * Deletes a folder (or individual file) and all of its subfolders and files
   * @param path The file path to start deleting from.
   * @return Returns true if the folder is sucessfully deleted; false otherwise.
   * @throws FileNotFoundException if a file is encountered that cannot be found.
   */
  public static boolean deleteRecursive(File path) throws FileNotFoundException{
      if (!path.exists()) throw new FileNotFoundException(path.getAbsolutePath());
      boolean ret = true;
      if (path.isDirectory()){
          // Short-circuit evaluation stops deleting remaining children after the first failure,
          // and a failed child also leaves the parent in place.
          for (File f : path.listFiles()){
              ret = ret && deleteRecursive(f);
          }
      }
      return ret && path.delete();
  }
  
  /**
   * Returns a files extension, including the dot.
   * @param filePath
   * @return
   */
  public static String getExtension(String filePath) {
	  String extension = "";
	  // The last dot anywhere in the path counts, so "dir.v1/file" gives ".v1/file" and a name
	  // with no dot gives "".
	  int index = filePath.lastIndexOf('.');
	  if (index >= 0) {
		  extension = filePath.substring(index);
	  }
	  return extension;
  }
  
  /**
  * Copies a file from one location to another.
  * @param srcPath is the source file path
  * @param destPath is the destination file path
  * @throws IOException
  */
  public static void FileCopy(String srcPath, String destPath) throws IOException{
    InputStream inStream = null;
  	OutputStream outStream = null;
    try{
    	
    	File afile =new File(srcPath);
    	File bfile =new File(destPath);
    	
    	inStream = new FileInputStream(afile);
    	outStream = new FileOutputStream(bfile);
    	
    	byte[] buffer = new byte[4096];
    	
    	int length;
    	//copy the file content in bytes 
    	while ((length = inStream.read(buffer)) > 0){
    	
    	   outStream.write(buffer, 0, length);
    	
    	}
    }finally {
      if(inStream != null)
        inStream.close();
      
      if(outStream != null)
        outStream.close();
    }
  }
  
  /**
   * Gets the path to the Java temporary folder.
   * @return The Java temp folder.
   */
  public static String getJavaTempFolder() {
    return System.getProperty("java.io.tmpdir");
  }

  /**
   * see if directory exists
   * @param directoryPath
   * @return
   */
  public static boolean directoryExists(String directoryPath)
  {
    if(null == directoryPath)
    {
      throw new IllegalArgumentException();
    }
    
    File dir = new File(directoryPath);
    // isDirectory() is already false for a missing path, so the exists() check adds nothing.
    return dir.isDirectory() && dir.exists();
  }
  
}
