/*
 * Static helpers for text and file I/O on local paths: writing, appending and reading whole text
 * files, joining path parts with one separator style, and copying, deleting, creating and probing
 * files and directories. The write methods that take a path open a FileOutputStream and pass it to
 * the stream versions, and each method closes whatever stream it opened in a finally block.
 * Reading is always decoded as UTF-8, while writing and appending take a charset name, with UTF-8
 * as the default.
 */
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

    /**
     * Default charset for the write overloads and the only charset readAllText uses.
     */
    public final static String UTF8_CHARSET = "UTF-8";  //$NON-NLS-1$

    /**
     * Private constructor: the class holds only static methods and is not meant to be
     * instantiated.
     */
    private FileUtil() {
    }

    public static void writeAllText(String filePath, String contents) throws IOException{
        writeAllText(filePath, contents, UTF8_CHARSET);
    }

    /**
     * Creates the file or truncates an existing one; the outer close still runs if the writer
     * cannot be built, for example for an unknown charset name.
     */
    public static void writeAllText(String filePath, String contents, String charsetName) throws IOException{
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            writeAllText(fileOutputStream, contents, charsetName);
        } finally {
            if (null != fileOutputStream) {
                fileOutputStream.close();
            }
        }
    }

    public static void writeAllText(OutputStream outputStream, String contents) throws IOException  {
        writeAllText(outputStream, contents, UTF8_CHARSET);
    }

    /**
     * Closing the writer flushes the encoded characters and also closes the caller's stream, so
     * the stream cannot be written again afterwards.
     */
    public static void writeAllText(OutputStream outputStream, String contents, String charsetName) throws IOException{
        OutputStreamWriter outputStreamWriter = null;
        try {
            outputStreamWriter = new OutputStreamWriter(outputStream, charsetName);
            outputStreamWriter.write(contents);
        } finally {
            if (null != outputStreamWriter) {
                outputStreamWriter.close();
            }
        }
    }

    public static void appendText(String path, String content, String encoding) throws IOException{
        OutputStreamWriter outputStreamWriter = null;
        try {
            // The true flag opens the file in append mode, adding content after the existing bytes
            // and creating the file if it is absent.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(path, true), encoding);
            outputStreamWriter.append(content);
        } finally {
            if (null != outputStreamWriter) {
                outputStreamWriter.close();
            }
        }
    }

    public static String readAllText(String path) throws IOException{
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

    /**
     * Decodes one character at a time until read returns -1; closing the reader also closes the
     * supplied stream.
     */
    public static String readAllText(InputStream stream) throws IOException{
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            int ch = 0;
            // Wrap reader around InputStream, decoding as UTF-8
            reader = new InputStreamReader(stream, UTF8_CHARSET);
            while ((ch = reader.read()) != -1) {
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
     * Joins the parts with File, then fixPath switches separators to backslash if any part except
     * an extension part has one, and to slash otherwise. Example: ("/tmp", "out", ".sas") gives
     * "/tmp/out" and then "/tmp/out.sas".
     */
    public static String combinePaths(String... paths) {
        if (paths.length == 0) {
            return "";
        }

        String delimiter = "/";
        if(paths[0].indexOf("\\") != -1)
          delimiter = "\\";
        File combined = new File(paths[0]);

        for (int i = 1; i < paths.length; i++) {
          // A final part starting with "." is glued on with no separator; a dot part in the middle
          // is joined as a normal path part.
          if(i==paths.length-1 && paths[i].startsWith(".")){
            // Last part is an extension, so append it directly
            return fixPath(combined.getPath()+paths[i],delimiter);
          }
          if(paths[i].indexOf("\\") != -1)
            delimiter = "\\";
          combined = new File(combined, paths[i]);
        }

        return fixPath( combined.getPath() ,delimiter);
    }

    // Ensures that the correct folder delimiter is being used
    // might be the case on a windows machine where we are pulling
    // data from a unix source.
    public static String fixPath(String path, String delimiter){
      // The path is rewritten only when it contains no occurrence of the wanted delimiter: "a\b"
      // with "/" becomes "a/b", but "a/b\c" is left unchanged.
      if( path.indexOf(delimiter) < 0)
      {
        String target = delimiter.equals("\\")?"/":"\\";
        path = path.replace(target, delimiter);
      }

      return path;
    }

    /**
     * Makes up to three mkdirs attempts and sleeps 500 ms after each failed one; mkdirs returns
     * false for a directory that already exists, so that case also ends with false.
     */
    public static boolean createDirectoryWithRetry(File directory) {
        int retryCount = 3;
        boolean success = false;
        for(int i = 0;i < retryCount && false == success;i++) {
            success = directory.mkdirs();
            if(false == success) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) { /* ignore */ }
            }
        }
        return success;
    }

    public static boolean deleteRecursive(File path) throws FileNotFoundException{
        // A missing path is an error and not a silent success.
        if (!path.exists()) throw new FileNotFoundException(path.getAbsolutePath());
        boolean ret = true;
        if (path.isDirectory()) {
            for (File f : path.listFiles()) {
                // Children are deleted first; once one delete fails, the && short-circuit skips
                // the rest, and the directory itself is then not deleted.
                ret = ret && deleteRecursive(f);
            }
        }

        return ret && path.delete();
    }

    public static String getExtension(String filePath) {
        // The result keeps the dot and uses the last one, so "a/b.tar.gz" gives ".gz"; with no dot
        // it is "".
        int index = filePath.lastIndexOf('.');

        String extension = "";
        if ( index >= 0 ) {
            extension = filePath.substring(index);
        }

        return extension;
    }

    public static void FileCopy(String srcPath, String destPath) throws IOException{
        InputStream inStream = null;
        OutputStream outStream = null;

          try{
            File afile =new File(srcPath);
            File bfile =new File(destPath);
            
            inStream = new FileInputStream(afile);
            // The destination is created or overwritten; the copy ends when read returns a count
            // that is not positive.
            outStream = new FileOutputStream(bfile);

            byte[] buffer = new byte[4096];
            
            int length;
            //copy the file content in bytes 
            while ((length = inStream.read(buffer)) > 0){
              outStream.write(buffer, 0, length);
            }
          } finally {
            if (inStream != null){
              inStream.close();
            }
            if (outStream != null){
              outStream.close();
            }
          }
    }

    public static String getJavaTempFolder() throws IOException {
      // Returns the canonical form of the JVM's java.io.tmpdir property.
      final File f = new File(System.getProperty("java.io.tmpdir"));
      return f.getCanonicalPath();
    }

    public static boolean directoryExists(String directoryPath) {
      // A null path throws IllegalArgumentException and does not return false.
      if (null == directoryPath) {
          throw new IllegalArgumentException();
      }
      
      File dir = new File(directoryPath);
      return dir.isDirectory() && dir.exists();
      }
}
