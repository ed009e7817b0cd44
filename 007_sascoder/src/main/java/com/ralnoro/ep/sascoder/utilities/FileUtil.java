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

/**
 * Static text and file helpers; the private constructor prevents instances.
 */
public class FileUtil {
    
    /// <summary>
    /// File encoding character set. Obviously this could be changed to something else,
    /// but we use this a lot, so it makes it easy.
    /// </summary>
    public static final String UTF8_CHARSET = "UTF-8";
    
    /// <summary>
    /// Constructor.
    /// </summary>
    private FileUtil() {
        super();
    }
    
    /// <summary>
    /// Write the string to the file
    /// </summary>
    public static void writeAllText(String filePath, String contents) 
        throws IOException {
        writeAllText(filePath, contents, UTF8_CHARSET);
    }
    
    /// <summary>
    /// Write the string to the file
    /// </summary>
    public static void writeAllText(String filePath, String contents, String charSet) 
        throws IOException {
        FileOutputStream fileOutputStream = null;
        try {

            fileOutputStream = new FileOutputStream(filePath);
            writeAllText(fileOutputStream, contents, charSet);
            
        } finally {
            
            if (null != fileOutputStream) {
                fileOutputStream.close();
            }

        }

    }
    
    /// <summary>
    /// Write the stream to the file with UTF-8 encoding.
    /// </summary>
    public static void writeAllText(OutputStream outputStream, String contents)
        throws IOException {
        writeAllText(outputStream, contents, UTF8_CHARSET);
    }
    
    /// <summary>
    /// Write the stream to the file.
    /// </summary>
    public static void writeAllText(OutputStream outputStream, String contents, String charSet)
        throws IOException {
        OutputStreamWriter outputStreamWriter = null;
        try {
            
            // Closing the writer also closes the caller's stream, so that stream cannot be used
            // after this call.
            outputStreamWriter = new OutputStreamWriter(outputStream, charSet);
            outputStreamWriter.write(contents);
            
        } finally {
            
            if (null != outputStreamWriter) {
                outputStreamWriter.close();
            }
        }
    }
    
    /// <summary>
    /// Appends strings to a file.
    /// </summary>
    /// <param name="path">Path to the file.</param>
    /// <param name="content">Content to append.</param>
    /// <param name="encoding">Encoding character set.</param>
    public static void appendText(String path, String content, String encoding)
        throws IOException {
        
        OutputStreamWriter outputStreamWriter = null;
        try {
            
            // The true flag opens the file in append mode and creates it when it is missing.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(path, true), encoding);
            outputStreamWriter.append(content);
            
        } finally {
            
            if (null != outputStreamWriter) {
                outputStreamWriter.close();
            }
            
        }
        
    }
    
    /// <summary>
    /// Reads all text from the file. Assumed UTF-8 encoding.
    /// </summary>
    public static String readAllText(String path)
        throws IOException {
        File file = new File(path);
        FileInputStream stream = null;
        try {
            
            stream = new FileInputStream(file);
            return readAllText(stream);
            
        } finally {
            if (null != stream) {
                stream.close();
            }
            
        }
    }
    
    /// <summary>
    /// Reads all text from the input stream.
    /// </summary>
    public static String readAllText(InputStream stream)
        throws IOException {
        
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            
            int ch = 0;
            reader = new InputStreamReader(stream, UTF8_CHARSET);
            // Reads one char at a time until -1; the result is the whole decoded stream as UTF-8.
            while ((ch = reader.read()) != - 1){
                sb.append((char) ch);
            }
            
        } finally {
            
            if (null != reader) {
                reader.close();
            }

        }
        
        return sb.toString();
        
    }
        
    /**
     * Joins parts using the first part's slash style, or a backslash once any later part has one;
     * no arguments gives "".
     */
    public static String combinePaths(String... paths) {
    	if (paths.length == 0) {
    		return "";
    	}
    	
		String delimiter = "/";
		if (paths[0].indexOf("\\") != -1) {
			delimiter = "\\";
		}
    	
    	File combined = new File(paths[0]);
    	
    	for (int i = 1; i < paths.length; i++) {
    		// if we have .stp, add on EXACTLY with no delimiter
    		if (i == paths.length - 1 && paths[i].startsWith(".")) {
    			return fixPath(combined.getPath() + paths[i], delimiter);
    		}
    		else {
    			if (paths[i].indexOf("\\") != -1) {
    				delimiter = "\\";
    			}
    			combined = new File(combined, paths[i]);
    		}
    	}
    	
    	return fixPath(combined.getPath(), delimiter);
    }

	public static String fixPath(String path, String delimiter) {
		// Slashes are swapped only when the path holds no delimiter at all, so a path that mixes
		// styles is returned as it is.
		if (path.indexOf(delimiter) < 0) {
			String target = delimiter.equals("\\") ? "/" : "\\";
			path = path.replace(target, delimiter);
		}
		
		return path;
	}


	/// <summary>
    /// Create the directory with retry.
    /// </summary>
    /// <param name="directory">The directory to be created.</param>
    /// <returns>An indicator of whether the directory was created.</returns>
    public static boolean createDirectoryWithRetry(File directory)
    {
        boolean success = false;
        int retryCount = 3;
        for (int i = 0; i < retryCount && !success; i++)
        {
            success = directory.mkdirs();
            if (!success)
            {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Swallow
                }
            }
        }
        return success;
    }

    /// <summary>
    /// Entry point to delete a particular path.
    /// </summary>
    public static boolean deleteRecursive(File path) throws FileNotFoundException {
        if (!path.exists()) throw new FileNotFoundException(path.getAbsolutePath());

        boolean ret = true;
        if (path.isDirectory()){
            for (File f : path.listFiles()){
                ret = ret && deleteRecursive(f);
            }
        }

        return ret && path.delete();
    }

	/// <summary>
	/// Get the extension from the file path.
	/// </summary>
	/// <param name="filePath">The file path.</param>
	/// <returns>The extension including the '.'. Return empty string is the extension not found.</returns>
	public static String getExtension(String filePath)
	{
		// Uses the last '.' anywhere in the path, so "dir.v1/file" gives ".v1/file".
		int index = filePath.lastIndexOf('.');
		String extension = "";
		if (index >= 0)
		{
			extension = filePath.substring(index);
		}
		return extension;
	}

	/// <summary>
	/// Copy a file from the source to the destination.
	/// </summary>
	/// <param name="srcPath">The source file path.</param>
	/// <param name="destPath">Ths destination file path.</param>
	public static void FileCopy(String srcPath, String destPath) throws IOException {
		InputStream inStream = null;
		OutputStream outStream = null;

		try {

			File afile = new File(srcPath);
			File bfile = new File(destPath);

			inStream = new FileInputStream(afile);
			outStream = new FileOutputStream(bfile);

			byte[] buffer = new byte[4096];

			int length;
			//copy the file content in bytes 
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
		} finally {
			if (inStream != null) {
				inStream.close();
			}

			if (outStream != null) {
				outStream.close();
			}
		}
	}

	public static String getJavaTempFolder() throws IOException {
		File f = new File(System.getProperty("java.io.tmpdir"));
		return f.getCanonicalPath();
	}

    public static boolean directoryExists(String directoryPath) {
        if (null == directoryPath) {
            throw new IllegalArgumentException();
        }
        File dir = new File(directoryPath);
        // isDirectory already implies the directory exists, so the exists check adds nothing.
        return dir.isDirectory() && dir.exists();
    }

}
