/*
 * Finds a SAS executable on Windows by reading the DefaultRoot value under four registry keys in
 * HKEY_LOCAL_MACHINE, trying 9.4 before 9.3. For each key, checkForSAS reads the value through
 * WinRegistry and returns a path only when sas.exe exists in that folder. findSAS returns the
 * first path found, or the text "SAS Not Found".
 */
package com.ralnoro.ep.sascoder.utilities;

import java.io.File;

import org.apache.log4j.Logger;

public class SASLocator
{

	private static final Logger _logger = Logger.getLogger(SASLocator.class);

	/*
	 * Registry path for 32-bit: HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\SAS Institute
	 * Inc.\The SAS System\<version>\DefaultRoot. For 64-bit:
	 * HKEY_LOCAL_MACHINE\SOFTWARE\SAS Institute Inc.\The SAS System\<version>\DefaultRoot
	 */

	// read 64 bit first, then read 32 bit
	private static String SAS93_32 = "SOFTWARE\\Wow6432Node\\SAS Institute Inc.\\The SAS System\\9.3";
	private static String SAS93_64 = "SOFTWARE\\SAS Institute Inc.\\The SAS System\\9.3";
	private static String SAS94_32 = "SOFTWARE\\Wow6432Node\\SAS Institute Inc.\\The SAS System\\9.4";
	private static String SAS94_64 = "SOFTWARE\\SAS Institute Inc.\\The SAS System\\9.4";
	private static String KEY = "DefaultRoot";
	private static String SAS_EXE = "sas.exe";
	private static String NOT_FOUND = "SAS Not Found";

	public static String findSAS()
	{
		try
		{
			String s;
			// The || chain short-circuits. Each checkForSAS runs only if the one before it
			// returned null, and s ends up holding the first non-null path.
			if(((s = checkForSAS(SAS94_64))!=null) ||
			   ((s = checkForSAS(SAS94_32))!=null) ||
			   ((s = checkForSAS(SAS93_64))!=null) ||
			   ((s = checkForSAS(SAS93_32))!=null))
			{
				return s; 
			}
			else 
			{
				return NOT_FOUND;
			}
		}
		catch(Exception e)
		{
			// An exception from any registry read ends the search at once, so the remaining keys
			// are not tried and NOT_FOUND is returned.
			e.printStackTrace();
			return NOT_FOUND;
		}
	}

	private static String checkForSAS(String registry) throws Exception
	{
		String verifiedSasPath = null;
		String pathToSas = WinRegistry.readString(
				WinRegistry.HKEY_LOCAL_MACHINE, registry, KEY);
		if (null != pathToSas)
		{
			// The executable is resolved inside the DefaultRoot folder, so a DefaultRoot of C:\SAS
			// yields C:\SAS\sas.exe.
			File sasExe = new File(pathToSas, SAS_EXE);
			if (sasExe.exists())
			{
				verifiedSasPath = sasExe.getPath();
			}
		}
		// Stays null when the registry value is missing or sas.exe is absent from that folder,
		// which tells findSAS to try the next key.
		return verifiedSasPath;
	}

	public static void main(String[] args)
	{
		String sas = findSAS();
		// findSAS returns NOT_FOUND instead of null, so this logs either the path or that text.
		if (null != sas)
		{
			_logger.info("SAS Location: " + sas);
		}
	}
}
