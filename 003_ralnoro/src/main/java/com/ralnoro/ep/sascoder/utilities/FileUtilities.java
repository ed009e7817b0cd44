package com.ralnoro.ep.sascoder.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class FileUtilities 
{
	private static final Logger _logger = Logger.getLogger(FileUtilities.class );

	public static String getStreamString(InputStream in, String encoding)
	{
		try{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in,out);
			
			// The encoding name must be valid; on any failure this method logs the error and
			// returns null instead of throwing.
			return new String(out.toByteArray(), encoding);
		}
		catch(Exception e){
			_logger.error("Unable to read string from stream.", e);
		}
		
		return null;
	}
	
	public static void copyStream(InputStream in, OutputStream out) throws Exception
	{
		// A 20 KB buffer (20 * 1024 = 20480 bytes).
		int size = 20 * 1024; // 20K
		byte buffer[] = new byte[size];
		int i=0;
		
		// The size we request will fill a huge buffer that we won't necessarily use all of, so we pass offset and length to limit our write to the already-loaded bytes 
		i = in.read(buffer);
		
		// A read or write error here is logged and rethrown; both streams are
		// still closed afterwards.
		try{
			while(i != -1){
				out.write(buffer, 0, i);
				i = in.read(buffer);
			}
		}
		catch(Exception e){
			_logger.warn("Unable to copy stream.", e);
			throw e;
		}
		finally{
			in.close();
			out.close();
		}
	}
	
	public static String getCanonicalPath(String path) throws IOException
	{
		final File f = new File(path);
	    return f.getCanonicalPath();
	}
}
