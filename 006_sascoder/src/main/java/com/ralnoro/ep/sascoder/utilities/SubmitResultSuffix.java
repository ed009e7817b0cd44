package com.ralnoro.ep.sascoder.utilities;

/**
 * Helper class to manage the list of valid file type for codesharing submit
 * results.
 */
public final class SubmitResultSuffix {
	public static final String Html = ".html";
	public static final String StartHtml = ".start_html";
	public static final String Pdf = ".pdf";
	public static final String Rtf = ".rtf";
	public static final String Log = ".log";
	public static final String Dat = ".dat";
	public static final String Sas = ".sas";
}
