/*
 * Provides stream and path helpers. copyStream pumps an input stream into an output stream in 20
 * KiB chunks and then closes both. getStreamString uses it to decode a whole stream with a given
 * encoding. getCanonicalPath resolves a path through File.
 */
package com.ralnoro.ep.sascoder.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtilities {
	private static final Logger _logger = LogManager.getLogger(FileUtilities.class);

	/**
	 * Any failure, including an unknown encoding name, is logged and returned as null. copyStream
	 * closes the input stream.
	 */
	public static String getStreamString(InputStream in, String encoding) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out);
			return new String(out.toByteArray(), encoding);
		}
		catch (Exception e) {
			_logger.error("Unable to read string from stream.", e);
			return null;
		}
	}
	
	/**
	 * Closes both streams when done; a write or read failure inside the loop is logged and
	 * rethrown.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws Exception
	{
		int size = 20 * 1024;
		byte[] buffer = new byte[size];
		int i = 0;

		i = in.read(buffer);
		
		try {
			// The loop ends only when read returns -1, so a read of zero bytes writes nothing and
			// reads again.
			while ((i) != -1) { 
				out.write(buffer, 0, i);
				i = in.read(buffer);
			}
		}
		catch (Exception e) {
			_logger.warn("Unable to copy stream.", e);
			throw e;
		}
		finally {
			in.close();
			out.close();
		}
	}
	
	public static String getCanonicalPath(String path) throws IOException {
		File f = new File(path);
		return f.getCanonicalPath();
	}
}
