/*
 * Wraps user SAS code in generated set-up and tear-down statements, and moves results and settings
 * between a remote SAS workspace and local files or strings. wrapSASCode declares temporary
 * filerefs (_WEBOUT, _RTFOUT, _PDFOUT, _DATAOUT) and opens ODS destinations that write into them.
 * The create* methods later read a fileref by name in 32767-byte chunks into a local file, then
 * deassign it. compileSASCode and getInteractiveStart fill their settings from the session and
 * from JSON preference files read through a temporary fileref. Other helpers read macro values
 * with SQL against sashelp.vmacro and turn strings into hex-wrapped ciphertext marked by "{we}" or
 * braces; the loaded macro text and the shared cipher object are lazily built statics.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.directory.workspace.IRequest;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.FileReferenceService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.net.crypto.sas.SasCrypto;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.util.SasPasswordString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

public class SASUtils {

	private static Logger logger = Logger.getLogger(SASUtils.class);

	/**
	 * Holds the macro file text after the first successful load; it stays null until then. It is
	 * volatile so the double-checked read in submitMacros sees a fully assigned string.
	 */
	private static volatile String s_MacroCode;
	/**
	 * Lock used only around the first load of the macro text.
	 */
	private static Object s_Sync = new Object();

	/**
	 * Loads resources/sas/sasmacros/web.sas.txt under the context path once per JVM, then submits
	 * it on every call. It flushes up to 32767 log lines three times and resets the log line
	 * numbers, so the numbering for later submissions starts fresh. Any exception, including a
	 * missing file, is logged at debug level and swallowed, so callers never see one despite the
	 * throws clause.
	 */
	public static void submitMacros(ILanguageService languageService) throws Exception {
		try {
			if (s_MacroCode == null) {
				synchronized (s_Sync) {
					// A second check inside the lock stops two threads that both saw null from
					// reading the file twice.
					if (s_MacroCode == null) {
						String macros = SessionManager.getSessionManager().getContextPath()
								+ "/resources/sas/sasmacros/web.sas.txt";
						File mf = new File(macros);
						FileInputStream is = new FileInputStream(mf);
						s_MacroCode = FileUtilities.getStreamString(is, "UTF-8");
					}
				}
			}

			languageService.Submit(s_MacroCode);
			languageService.FlushLog(32767);
			languageService.FlushLog(32767);
			languageService.FlushLog(32767);
			languageService.ResetLogLineNumbers();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}
	}

	/**
	 * Copies the _PDFOUT fileref into sasPdfFile, then deassigns _PDFOUT. Errors in the copy are
	 * printed, not thrown, so the deassign step still runs.
	 */
	public static void createPdf(IWorkspace ws, String sasPdfFile) throws Exception {
		// Opening and closing at once creates or truncates the target, so a failed read leaves an
		// empty file rather than stale content.
		FileOutputStream os = new FileOutputStream(sasPdfFile);
		os.close();

		IFileService fileService = ws.FileService();
		IFileref fileRef = null;
		FileOutputStream outStream = null;
		OctetSeqHolder data = null;
		IBinaryStream sasStream = null;

		try {
			fileRef = fileService.UseFileref("_PDFOUT");

			sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);

			data = new OctetSeqHolder();
			// Each Read returns up to 32767 bytes, and an empty or null chunk ends the copy. For
			// example, 70000 bytes arrive as 32767, 32767 and 4466, followed by an empty chunk.
			sasStream.Read(32767, data);
			outStream = new FileOutputStream(sasPdfFile);

			while (data.value != null && data.value.length != 0) {
				outStream.write(data.value);
				sasStream.Read(32767, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (sasStream != null) {
					sasStream.Close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Runs in its own try after the copy, so the fileref is released whether the copy
		// succeeded or not.
		try {
			ws.FileService().DeassignFileref("_PDFOUT");
		} catch (Exception se) {
			se.printStackTrace();
		}
	}

	/**
	 * Same copy as createPdf, but for _DATAOUT, with a UTF-8 byte order mark written ahead of the
	 * data.
	 */
	public static void createData(IWorkspace ws, String sasDataFile) throws Exception {
		FileOutputStream os = new FileOutputStream(sasDataFile);
		os.close();

		IFileService fileService = ws.FileService();
		IFileref fileRef = null;
		FileOutputStream outStream = null;
		OctetSeqHolder data = null;
		IBinaryStream sasStream = null;

		try {
			fileRef = fileService.UseFileref("_DATAOUT");

			sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);

			data = new OctetSeqHolder();
			sasStream.Read(32767, data);
			outStream = new FileOutputStream(sasDataFile);

			// The mark is written only when the first chunk has data, so an empty fileref gives a
			// zero-length file rather than a 3-byte one.
			if (data.value != null && data.value.length != 0) {
				// EF BB BF is the UTF-8 byte order mark.
				byte[] UTF_BOM_BYTES = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
				outStream.write(UTF_BOM_BYTES);
			}

			while (data.value != null && data.value.length != 0) {
				outStream.write(data.value);
				sasStream.Read(32767, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				sasStream.Close();
				outStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		try {
			ws.FileService().DeassignFileref("_DATAOUT");
		} catch (Exception se) {
			se.printStackTrace();
		}
	}

	/**
	 * Same copy as createPdf, for the _RTFOUT fileref.
	 */
	public static void createRtf(IWorkspace ws, String sasRtfFile) throws Exception {
		FileOutputStream os = new FileOutputStream(sasRtfFile);
		os.close();

		IFileService fileService = ws.FileService();
		IFileref fileRef = null;
		FileOutputStream outStream = null;
		OctetSeqHolder data = null;
		IBinaryStream sasStream = null;

		try {
			fileRef = fileService.UseFileref("_RTFOUT");

			sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);

			data = new OctetSeqHolder();
			sasStream.Read(32767, data);
			outStream = new FileOutputStream(sasRtfFile);

			while (data.value != null && data.value.length != 0) {
				outStream.write(data.value);
				sasStream.Read(32767, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				sasStream.Close();
				outStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		try {
			ws.FileService().DeassignFileref("_RTFOUT");
		} catch (Exception se) {
			se.printStackTrace();
		}
	}

	/**
	 * Same copy as createPdf, for the _WEBOUT fileref into an HTML file.
	 */
	public static void createResults(IWorkspace ws, String sasHtmlFile) throws Exception {

		FileOutputStream os = new FileOutputStream(sasHtmlFile);
		os.close();

		IFileService fileService = ws.FileService();
		IFileref fileRef = null;
		FileOutputStream outStream = null;
		OctetSeqHolder data = null;
		IBinaryStream sasStream = null;

		try {
			fileRef = fileService.UseFileref("_WEBOUT");

			sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);

			data = new OctetSeqHolder();
			sasStream.Read(32767, data);
			outStream = new FileOutputStream(sasHtmlFile);

			while (data.value != null && data.value.length != 0) {
				outStream.write(data.value);
				sasStream.Read(32767, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				sasStream.Close();
				outStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		try {
			ws.FileService().DeassignFileref("_WEBOUT");
		} catch (Exception se) {
			se.printStackTrace();
		}
	}

	/**
	 * Writes startHtmlFile followed by the part of _WEBOUT that lies beyond offset bytes into
	 * sasHtmlFile. Unlike createResults, it does not deassign _WEBOUT, so the fileref stays
	 * assigned after the call.
	 */
	public static void createInteractiveResults(IWorkspace ws, String sasHtmlFile, String startHtmlFile, long offset)
			throws Exception {

		FileOutputStream os = new FileOutputStream(sasHtmlFile);
		os.close();

		IFileService fileService = ws.FileService();
		IFileref fileRef = null;
		FileOutputStream outStream = null;
		OctetSeqHolder data = null;
		IBinaryStream sasStream = null;

		try {
			fileRef = fileService.UseFileref("_WEBOUT");

			sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);

			data = new OctetSeqHolder();
			outStream = new FileOutputStream(sasHtmlFile);

			// With offset zero or less, the start file is not copied and the copy begins at the
			// first byte of _WEBOUT.
			if (offset > 0) {
				FileInputStream startStream = new FileInputStream(startHtmlFile);
				FileUtilities.copyStream(startStream, outStream);

				// A new stream in append mode writes after the copied start content instead of
				// overwriting it.
				outStream = new FileOutputStream(sasHtmlFile, true);
				// first read in the data up to the offset
				int chunks = (int) (offset / 32767);
				int remainder = (int) (offset % 32767);

				sasStream.Read(remainder, data);
				for (int i = 0; i < chunks; i++) {
					sasStream.Read(32767, data);
				}
			}
			// The first read after the skip starts the real copy; a stream with nothing past the
			// offset leaves only the start content.
			sasStream.Read(32767, data);
			while (data.value != null && data.value.length != 0) {
				outStream.write(data.value);
				sasStream.Read(32767, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				sasStream.Close();
				outStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Builds the full program text submitted for one run: options, filerefs, macro variables, ODS
	 * destinations, the user's code and the closing statements. Lines are joined with the platform
	 * line separator. The preferences map must not be null, and the locale and homePath entries
	 * are read without defaults. The string this returns decides which filerefs the create*
	 * methods can later read.
	 */
	public static String wrapSASCode(double sasVersion, String hostOS, String name, String id, String code,
			Map<String, String> preferences, boolean rtfEnabled, boolean pdfEnabled, String execEnvironment)
			throws Exception {

		// z/OS hosts get option lists without STIMER/NOSTIMER; all other hosts include it.
		boolean isMVS = hostOS.indexOf("z/OS") > -1;
		String eol = System.getProperty("line.separator");

		boolean showODSWrapper = false;
		boolean produceTOC = true;
		// Defaults come from the static fields at the end of the class; matching preference keys
		// replace them below.
		String pdfStyle = c_PDFStyle;
		String rtfStyle = c_RTFStyle;
		String htmlStyle = c_HTMLStyle; // defaults

		// Pearl style sheet is now available with 9.4. If pearl
		// is set as pdf ouput style, change to default
		if (sasVersion < 9.4 && pdfStyle.equalsIgnoreCase("Pearl")) {
			pdfStyle = "Printer"; // default
		}

		if (preferences == null) {
			throw new Exception("preferences cannot be null in wrapSASCode");
		}

		StringBuilder sb = new StringBuilder();

		// Each preference is read in its own try block, so a problem with one key leaves only that
		// setting at its default.
		try {
			if (preferences.containsKey("showODSwrapper")) {
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// text gives false.
				showODSWrapper = Boolean.parseBoolean(preferences.get("showODSwrapper"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (preferences.containsKey("pdfOutputStyle")) {
				pdfStyle = preferences.get("pdfOutputStyle");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (preferences.containsKey("htmlOutputStyle")) {
				htmlStyle = preferences.get("htmlOutputStyle");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (preferences.containsKey("rtfOutputStyle")) {
				rtfStyle = preferences.get("rtfOutputStyle");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (preferences.containsKey("produceDefaultTOC")) {
				produceTOC = Boolean.parseBoolean(preferences.get("produceDefaultTOC"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pearl style sheet is now available with 9.4. If pearl
		// is set as pdf ouput style, change to default
		if (sasVersion < 9.4 && pdfStyle.equalsIgnoreCase("Pearl")) {
			pdfStyle = "Printer"; // default
		}

		// This must be the first statement in the generated code
		// because we need the code that is on the users program
		// to be reported back in the log (if there is a possible syntax
		// error related to what the user typed).
		if (!showODSWrapper) {
			if (isMVS) {
				sb.append("OPTIONS NONOTES NOSOURCE NOSYNTAXCHECK;");
				sb.append(eol);
			} else {
				sb.append("OPTIONS NONOTES NOSTIMER NOSOURCE NOSYNTAXCHECK;");
				sb.append(eol);
			}
		} else {
			sb.append("OPTIONS NOSYNTAXCHECK;");
			sb.append(eol);

		}

		String localeStr = preferences.get("locale");
		Locale locale;
		// A locale with the "xx" pseudo-country has "_XX" removed for the SAS option, and en_US is
		// used for message lookup. For example, "en_XX" gives LOCALE=en; "fr_FR" gives
		// Locale("fr","FR"); "de" gives Locale("de").
		if (localeStr.toLowerCase().indexOf("xx") > -1) {
			localeStr = localeStr.replaceAll("_XX", "").replaceAll("_xx", "");
			locale = new Locale("en", "US");
		} else {
			String[] localeParts = localeStr.split("_");
			locale = localeParts.length > 1 ? new Locale(localeParts[0], localeParts[1]) : new Locale(localeStr);
		}

		// Any locale text containing "iw" becomes iw_IL in the LOCALE= option only; the Java
		// locale chosen above stays the same.
		if (localeStr.toLowerCase().indexOf("iw") > -1) {
			localeStr = "iw_IL";
		}

		// make sure we clear titles and footnotes
		sb.append("TITLE;");
		sb.append(eol);
		sb.append("FOOTNOTE;");
		sb.append(eol);
		// make sure the locale matches out characterset
		sb.append("OPTIONS LOCALE=" + localeStr + " DFLANG=LOCALE;");
		sb.append(eol);

		// Saves the session's VALIDVARNAME into _WEBVVN so it can be put back after the user code,
		// because the wrapper switches it to ANY.
		sb.append("DATA _NULL_;");
		sb.append(eol);
		sb.append("VALUE=GETOPTION(\"VALIDVARNAME\");");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"_WEBVVN\", VALUE); ");
		sb.append(eol);
		sb.append("RUN; ");
		sb.append(eol);

		sb.append("OPTIONS VALIDVARNAME=ANY;");
		sb.append(eol);

		// The create* methods read these temporary filerefs by name. _RTFOUT and _PDFOUT are
		// declared only when their flag is set.
		sb.append("FILENAME _WEBOUT TEMP;");
		sb.append(eol);

		if (rtfEnabled) {
			sb.append("FILENAME _RTFOUT TEMP ENCODING='UTF-8';");
			sb.append(eol);
		}

		if (pdfEnabled) {
			sb.append("FILENAME _PDFOUT TEMP;");
			sb.append(eol);

		}

		sb.append("FILENAME _GSFNAME TEMP;");
		sb.append(eol);
		sb.append("FILENAME _DATAOUT TEMP;");
		sb.append(eol);

		// Clear macro variables that may be used in the ODS Style syntax (or other
		// location)
		// We will also create our own custom variables for use with the ods style.
		sb.append("%LET SYSCC=0;");
		sb.append(eol);
		sb.append("%LET _CLIENTAPP=SAS Studio;");
		sb.append(eol);
		sb.append("%LET _CLIENTAPPVERSION=3.2;");
		sb.append(eol);

		// When running a program that was saved to a file, store the path info.
		sb.append("%LET _SASPROGRAMFILE = %BQUOTE(" + preferences.get("fileuri") + ");");
		sb.append(eol);
		// A null baseurl gives an empty %BQUOTE() instead of a value.
		sb.append("%LET _BASEURL = %BQUOTE(");
		if (preferences.get("baseurl") != null) {
			sb.append(preferences.get("baseurl"));
		}
		sb.append(");");
		sb.append(eol);
		sb.append("%LET _EXECENV=" + execEnvironment + ";");
		sb.append(eol);

		// Setup Macro variables that will be used at the end of the program to close off
		// the graphics.
		sb.append("DATA _NULL_;");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHINIT\",\"\");");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHTERM\",\"\");");
		sb.append(eol);

		sb.append("RC=TSLVL('GEOCODE');");
		sb.append(eol);
		sb.append("_ERROR_=0;");
		sb.append(eol);
		sb.append("IF (RC^=' ') THEN DO;");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHINIT\",\"GOPTIONS RESET=ALL GSFNAME=_GSFNAME;\");");

		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHTERM\",\"GOPTIONS NOACCESSIBLE;\");");
		sb.append(eol);
		sb.append("END;");
		sb.append(eol);
		sb.append("RUN;");
		sb.append(eol);

		sb.append("DATA _NULL_;");
		sb.append(eol);
		sb.append("RC=SYSPROD(\"PRODNUM002\");");
		sb.append(eol);
		sb.append("IF (RC^=1) THEN DO;");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHINIT\",\"\");");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHTERM\",\"\");");
		sb.append(eol);
		sb.append("END;");
		sb.append(eol);
		sb.append("RUN;");
		sb.append(eol);

		// Prior to running the actual program, clear macro variables
		// that the program might set or reference.

		sb.append("%LET _DATAOUT_MIME_TYPE=;");
		sb.append(eol);
		sb.append("%LET _DATAOUT_NAME=;");
		sb.append(eol);
		sb.append("%LET _DATAOUT_TABLE=;");
		sb.append(eol);
		sb.append("%LET _DATAOUT_URL=;");
		sb.append(eol);
		sb.append("%SYMDEL _DATAOUT_MIME_TYPE _DATAOUT_NAME _DATAOUT_URL _DATAOUT_TABLE;");
		sb.append(eol);

		sb.append("%LET _SASWS_ = %BQUOTE(" + preferences.get("homePath") + ");");
		sb.append(eol);

		// The graphics folder is homePath/.images/<id>, joined by FileUtil.combinePaths, and both
		// ODS statements below point GPATH at it.
		sb.append("%LET _SASWSTEMP_=%BQUOTE(" + FileUtil.combinePaths(preferences.get("homePath"), ".images", id)
				+ ");");
		sb.append(eol);

		sb.append("ODS LISTING CLOSE;");
		sb.append(eol);
		// Only releases before 9.4 also send listing graphics to that folder.
		if (sasVersion < 9.4) {
			sb.append("ODS LISTING GPATH=\"&_SASWSTEMP_\";");
			sb.append(eol);
		}
		sb.append("OPTIONS PRINTERPATH=PDF;");
		sb.append(eol);
		sb.append("ODS AUTONAVIGATE OFF;");
		sb.append(eol);
		sb.append("ODS GRAPHICS ON;");
		sb.append(eol);

		// Without a name the title is fixed. With one, the localized ResultsTitle.txt prefix is
		// added and single quotes are doubled so the text stays inside the quoted literal; for
		// example, "Bob's" becomes "...Bob''s".
		String title = "(TITLE='SAS Results')";

		if (!StringUtil.isNullOrEmpty(name)) {
			String resultsTitle = NLSUtils.getResourceBundle(null, locale).getString("ResultsTitle.txt");
			String safe = resultsTitle + name;
			safe = safe.replaceAll("'", "''");
			title = "(TITLE='" + safe + "')";
		}

		// From 9.4 on, output uses HTML5 with inline bitmaps and SVG, and a CSS prefix and body id
		// built from the submission id. Earlier releases use HTML3 with GPATH and PATH set to the
		// same folder.
		if (sasVersion >= 9.4) {
			sb.append("ODS HTML5 (ID=WEB) DEVICE=PNG GPATH=\"&_SASWSTEMP_\" ENCODING=utf8 FILE=_WEBOUT " + title
					+ " STYLE=" + htmlStyle + " OPTIONS(BITMAP_MODE='INLINE' SVG_MODE='INLINE' CSS_PREFIX='.ods_" + id
					+ "' BODY_ID='div_" + id + "' );");
			sb.append(eol);

		} else {
			sb.append("ODS HTML3 (ID=WEB) ENCODING=utf8 FILE=_WEBOUT " + title + " STYLE=" + htmlStyle);
			sb.append(eol);
			sb.append("GPATH=\"&_SASWSTEMP_\" (URL='')");
			sb.append(eol);
			sb.append("PATH=\"&_SASWSTEMP_\" (URL='');");
			sb.append(eol);
		}

		if (rtfEnabled) {
			sb.append("ODS RTF (ID=WEB) STYLE=" + rtfStyle + " FILE=_RTFOUT;");
			sb.append(eol);
		}

		if (pdfEnabled) {
			sb.append("ODS PDF (ID=WEB) STYLE=" + pdfStyle);
			// NOTOC is added only when produceDefaultTOC parses to false.
			if (!produceTOC) {
				sb.append(" NOTOC ");
			}
			sb.append(" FILE=_PDFOUT;");
			sb.append(eol);
		}

		sb.append("&GRAPHINIT;");
		sb.append(eol);

		// this clears any options that might have been set previously and references
		// prior to the submitted program.
		sb.append("OPTIONS FIRSTOBS=1;");
		sb.append(eol);
		sb.append("OPTIONS OBS=MAX;");
		sb.append(eol);
		sb.append("OPTIONS DTRESET DATE NUMBER NOTES;");
		sb.append(eol);

		// The search is a case-insensitive substring match, so any word containing ODS or GOPTIONS
		// triggers the warning. The message has any %put and semicolons removed and is wrapped in
		// %put %bquote(...), so it runs as a single statement.
		if (code.toUpperCase().indexOf("GOPTIONS") > -1) {
			String warning = NLSUtils.getResourceBundle(null, locale).getString("GOptionsWarning.txt");
			warning = warning.replaceAll("%put", "");
			warning = warning.replaceAll(";", "");
			sb.append("%put %bquote(" + warning.trim() + ");");
			sb.append(eol);
		}
		if (code.toUpperCase().indexOf("ODS") > -1) {
			String warning = NLSUtils.getResourceBundle(null, locale).getString("ODSWarning.txt");
			warning = warning.replaceAll("%put", "");
			warning = warning.replaceAll(";", "");
			sb.append("%put %bquote(" + warning.trim() + ");");
			sb.append(eol);
		}

		// Notes and source are turned back on just before the user code, so the log echoes the
		// user's own lines with their notes.
		if (!showODSWrapper) {
			if (isMVS) {
				sb.append("OPTIONS NOTES SOURCE NOSYNTAXCHECK;");
				sb.append(eol);
				sb.append(eol);
			} else {
				sb.append("OPTIONS NOTES STIMER SOURCE NOSYNTAXCHECK;");
				sb.append(eol);
				sb.append(eol);
			}
		} else {
			sb.append("OPTIONS NOSYNTAXCHECK;");
			sb.append(eol);
			sb.append(eol);

		}

		sb.append(code);
		sb.append(eol);
		sb.append(eol);

		// this hides other submitted code from the log
		if (!showODSWrapper) {
			if (isMVS) {
				sb.append("OPTIONS NONOTES NOSOURCE NOSYNTAXCHECK;");
				sb.append(eol);
			} else {
				sb.append("OPTIONS NONOTES NOSTIMER NOSOURCE NOSYNTAXCHECK;");
				sb.append(eol);
			}
		} else {
			sb.append("OPTIONS NOSYNTAXCHECK;");
			sb.append(eol);

		}

		sb.append("ODS HTML CLOSE;");
		sb.append(eol);
		// The string of quote and comment closers ends any comment or quoted string the user left
		// open. The QUIT and RUN statements then end any open step, so the closing statements that
		// follow are read as code.
		sb.append("&GRAPHTERM;" + " ;*';*\";*/;QUIT;RUN;");
		sb.append(eol);
		sb.append("QUIT;RUN;");
		sb.append(eol);

		// ensure VALIDVARNAME is reset for the user
		sb.append("OPTIONS VALIDVARNAME=&_WEBVVN;");
		sb.append(eol);
		sb.append("%SYMDEL _WEBVVN;");
		sb.append(eol);
		// Closes the ID=WEB HTML destination that matches the release used to open it.
		if (sasVersion < 9.4) {
			sb.append("ODS HTML3 (ID=WEB) CLOSE; \n");
		} else {
			sb.append("ODS HTML5 (ID=WEB) CLOSE; \n");
		}

		sb.append(eol);

		if (rtfEnabled) {
			sb.append("ODS RTF (ID=WEB) CLOSE;");
			sb.append(eol);
		}

		if (pdfEnabled) {
			sb.append("ODS PDF (ID=WEB) CLOSE;");
			sb.append(eol);

		}

		sb.append("FILENAME _GSFNAME;");
		sb.append(eol);
		sb.append("DATA _NULL_;" + "RUN;");

		// The final options turn SYNTAXCHECK back on, after it was turned off at the start.
		if (isMVS) {
			sb.append("OPTIONS NOTES SOURCE SYNTAXCHECK;");
			sb.append(eol);
		} else {
			sb.append("OPTIONS NOTES STIMER SOURCE SYNTAXCHECK;");
			sb.append(eol);
		}

		return sb.toString();

	}

	/**
	 * Convenience overload that takes the version and host from the workspace and everything else
	 * from the request.
	 */
	public static String wrapSASCode(IRequest request, ISASWorkspace iSW, String execEnvironment) throws Exception {
		return wrapSASCode(iSW.getSASVersion(), iSW.getHostOS(), request.getJobName(), request.getJobId(),
				request.getCode(), request.getPreferences(), request.isRtfEnabled().booleanValue(),
				request.isPdfEnabled().booleanValue(), execEnvironment);
	}

	/**
	 * Fills the caller's prefs map in place with locale, fileuri, baseurl and homePath from the
	 * submission's session, adds extraPrefs, and calls wrapSASCode with the class's
	 * execution-environment default.
	 */
	public static String compileSASCode(Submission submission, String code, Map<String, String> prefs,
			Map<String, Object> extraPrefs) throws Exception {

		double version = submission.findSession().getSasVersion();
		String host = submission.findSession().getSasHost();

		prefs.put("locale", submission.findSession().lookupLocale().toString());
		prefs.put("fileuri", submission.getUri());
		prefs.put("baseurl", submission.findSession().getBaseURL());
		prefs.put("homePath", submission.findSession().getUserDirectory());

		if (extraPrefs != null) {
			// extraPrefs are applied last and stored as strings, so any key there, including one
			// of the four above, replaces the earlier value.
			for (Map.Entry<String, Object> entry : extraPrefs.entrySet()) {
				prefs.put(entry.getKey(), entry.getValue().toString());
			}

		}

		return wrapSASCode(version, host, submission.getLabel(), submission.getId(), code, prefs,
				submission.isRtfEnabled(), submission.isPdfEnabled(), c_SPExecEnv);
	}

	/**
	 * Reads the general and results preference files for the session. A file that is missing or
	 * cannot be read comes back as null and is replaced by an empty map, so wrapping goes ahead
	 * with the defaults.
	 */
	public static String compileSASCode(Submission submission, String code, String uuid) throws Exception {
		SessionController.getApplicationContext();
		RestSession session = submission.findSession();

		Map<String, String> prefsGeneral = (Map<String, String>) getPreferences(uuid, session,
				"SWE.optionPreferencesGeneral.key");

		Map<String, Object> prefsResults = (Map<String, Object>) getPreferences(uuid, session,
				"SWE.optionPreferencesResults.key");
		if (prefsGeneral == null) {
			prefsGeneral = new HashMap<String, String>();
		}
		if (prefsResults == null) {
			prefsResults = new HashMap<String, Object>();
		}

		return compileSASCode(submission, code, prefsGeneral, prefsResults);
	}

	/**
	 * Builds a stand-alone program that closes what a wrapped run may have left open. It
	 * recomputes GraphTerm with the same two checks, ends any open step, and closes the HTML
	 * destination for the session's release. It also closes the RTF and PDF destinations whether
	 * or not they were opened, clears _gsfname, and turns notes, stimer, source and syntax
	 * checking back on. No z/OS branch is made, so stimer is always included.
	 */
	public static String getCancelCode(RestSession session) throws Exception {
		double version = session.getSasVersion();
		String eol = System.getProperty("line.separator");

		StringBuilder sb = new StringBuilder();

		sb.append(eol);
		sb.append(eol);

		sb.append("options nonotes nosource nosyntaxcheck;");
		sb.append(eol);
		sb.append("data _null_;");
		sb.append(eol);
		sb.append("call symput(\"GraphInit\",\"\");");
		sb.append(eol);
		sb.append("call symput(\"GraphTerm\",\"\");");
		sb.append(eol);

		sb.append("RC=TSLVL('GEOCODE');");
		sb.append(eol);
		sb.append("_ERROR_=0;");
		sb.append(eol);
		sb.append("IF (RC^=' ' ) THEN DO;");
		sb.append(eol);
		sb.append("call symput(\"GraphInit\",\"goptions reset=all device=PNG gsfname=_gsfname;\");");
		sb.append(eol);
		sb.append("call symput(\"GraphTerm\",\"GOPTIONS NOACCESSIBLE;\");");
		sb.append(eol);
		sb.append("end;");
		sb.append(eol);
		sb.append("run;");
		sb.append(eol);

		sb.append("DATA _NULL_;");
		sb.append(eol);
		sb.append("RC=SYSPROD(\"PRODNUM002\");");
		sb.append(eol);
		sb.append("IF (RC^=1) THEN DO;");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHINIT\",\"\");");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHTERM\",\"\");");
		sb.append(eol);
		sb.append("END;");
		sb.append(eol);
		sb.append("RUN;");
		sb.append(eol);

		sb.append("ods html close;");
		sb.append(eol);
		sb.append("&GraphTerm;");
		sb.append(eol);
		sb.append(" ;*';*\";*/;quit;run;");
		sb.append(eol);

		sb.append("QUIT;RUN;");
		sb.append(eol);

		if (version < 9.4) {
			sb.append("ods html3 (id=web) close;");
			sb.append(eol);
		} else {
			sb.append("ods html5 (id=web) close;");
			sb.append(eol);
		}

		sb.append("ods rtf (id=web) close;");
		sb.append(eol);
		sb.append("ods pdf (id=web) close;");
		sb.append(eol);
		sb.append("filename _gsfname;");
		sb.append(eol);
		sb.append("options notes stimer source syntaxcheck;");
		sb.append(eol);

		return sb.toString();
	}

	/**
	 * Trims and upper-cases the name, then enforces at most 8 characters, a first character that
	 * is a letter or underscore, and only letters, digits or underscores after it. For example, "
	 * my_var1 " returns "MY_VAR1", "1abc" fails the first-character rule, and "abcdefghi" fails
	 * the length rule.
	 */
	public static String validateSASName(String name) throws Exception {

		name = name.trim();
		name = name.toUpperCase();

		if (name.length() > 8) {
			throw new Exception("SAS names can not be longer than 8 characters.");
		}

		// Character.isLetter also accepts non-ASCII letters, so a name such as "ÉTAT" passes.
		if (name.charAt(0) != '_' && Character.isLetter(name.charAt(0)) == false) {
			throw new Exception("A SAS name must start with a letter or underscore.");
		}

		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c) == false && c != '_') {
				throw new Exception("A sas name can only contain letters, numbers and underscores.");
			}
		}
		return name;
	}

	/**
	 * Escapes only &, > and <; quotes are left as they are. For example, "a<b&c" becomes
	 * "a&lt;b&amp;c".
	 */
	public static String escapeHTML(String in) {
		String out = in;
		// Ampersands must be replaced first, or the ampersands in &gt; and &lt; would be escaped
		// again.
		out = out.replace("&", "&amp;");
		out = out.replace(">", "&gt;");
		out = out.replace("<", "&lt;");
		return out;
	}

	/**
	 * Returns every macro variable whose name matches the LIKE pattern '_DATAOUT%', with name and
	 * value trimmed.
	 */
	public static Properties getOutputMacros(IWorkspace sasWs) throws Exception {
		return getMacrosFromWorkspace(sasWs, "name like '_DATAOUT%' ");
	}

	/**
	 * Returns an empty string when SYSUSERID is absent or the lookup failed, because
	 * getMacrosFromWorkspace returns what it has collected instead of throwing.
	 */
	public static String getSysUserIdFromWorkspace(IWorkspace sasWs) throws Exception {
		String user = "";

		Properties p = getMacrosFromWorkspace(sasWs, "name = 'SYSUSERID' ");
		if (p.containsKey("SYSUSERID")) {
			Object valueAsObject = p.get("SYSUSERID");
			if (null != valueAsObject) {
				user = valueAsObject.toString();
			}

		}
		return user;
	}

	/**
	 * Resets the language service, opens a JDBC connection over the workspace's data service, and
	 * reads name and value from sashelp.vmacro with whereFilter appended as given. A later row
	 * with the same name replaces an earlier one. On any exception it returns the rows collected
	 * so far.
	 */
	public static Properties getMacrosFromWorkspace(IWorkspace sasWs, String whereFilter) throws Exception {
		Properties macros = new Properties();

		MVAConnection connection = null;
		try {
			Properties jdbcProps = new Properties();
			sasWs.LanguageService().Reset();
			connection = new MVAConnection(sasWs.DataService(), jdbcProps);
			String sql = "select name,value from sashelp.vmacro ";
			sql += " where " + whereFilter;

			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(sql);

			while (resultSet.next()) {
				macros.setProperty(resultSet.getString(1).trim(), resultSet.getString(2).trim());
			}

			resultSet.close();
			statement.close();
			connection.close();
			// Clearing the reference after an explicit close keeps the finally block from closing
			// the connection a second time.
			connection = null;
		} catch (Exception e) {
			return macros; // Return what we have-no exception thrown
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
		return macros;
	}

	/**
	 * Builds only the set-up part of an interactive run; it adds no user code and no closing
	 * statements. The HTML style defaults to Htmlblue, or Sasweb below 9.3, and the results
	 * preference htmlOutputStyle overrides it. LOCALE is set only when the locale has no "xx", and
	 * _WEBOUT is declared with SHARE and NOBOM.
	 */
	public static String getInteractiveStart(Submission submission, String uuid) throws Exception {
		double version = submission.findSession().getSasVersion();
		SessionController.getApplicationContext();
		submission.findSession().getSasHost();

		String eol = System.getProperty("line.separator");

		StringBuilder sb = new StringBuilder();

		String htmlStyle = "Htmlblue"; // defaults
		if (version < 9.3) {
			htmlStyle = "Sasweb";
		}

		RestSession session = submission.findSession();
		Map<String, Object> prefsResults = (Map<String, Object>) getPreferences(uuid, session,
				"SWE.optionPreferencesResults.key");
		if (prefsResults != null) {

			Object value = prefsResults.get("htmlOutputStyle");

			if (value != null) {
				htmlStyle = value.toString();
			}
		}

		String localeName = submission.findSession().lookupLocale().toString();

		if (localeName.toLowerCase().indexOf("xx") == -1) {
			sb.append("OPTIONS LOCALE=" + submission.findSession().lookupLocale().toString() + " DFLANG=LOCALE;");
			sb.append(eol);
		}

		sb.append("FILENAME _WEBOUT TEMP SHARE NOBOM;");
		sb.append(eol);

		sb.append("FILENAME _GSFNAME TEMP;");
		sb.append(eol);

		sb.append("%LET SYSCC=0;");
		sb.append(eol);
		sb.append("%LET _CLIENTAPP=SAS Studio;");
		sb.append(eol);
		sb.append("%LET _CLIENTAPPVERSION=3.2;");
		sb.append(eol);

		// When running a program that was saved to a file, store the path info.
		sb.append("%LET _SASPROGRAMFILE = %BQUOTE(" + submission.getUri() + ");");
		sb.append(eol);

		// Setup Macro variables that will be used at the end of the program to close off
		// the graphics.
		sb.append("DATA _NULL_;");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHINIT\",\"\");");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHTERM\",\"\");");
		sb.append(eol);

		sb.append("RC=TSLVL('GEOCODE');");
		sb.append(eol);
		sb.append("_ERROR_=0; ");
		sb.append(eol);

		sb.append("IF (RC^=' ' ) THEN DO;");
		sb.append(eol);

		sb.append("OPTIONS VALIDVARNAME=ANY;");
		sb.append(eol);

		// Releases before 9.4 also get DEVICE=PNG in GRAPHINIT.
		if (version < 9.4) {
			sb.append("CALL SYMPUT(\"GRAPHINIT\",\"GOPTIONS RESET=ALL DEVICE=PNG GSFNAME=_GSFNAME;\");");
			sb.append(eol);

		} else {
			sb.append("CALL SYMPUT(\"GRAPHINIT\",\"GOPTIONS RESET=ALL GSFNAME=_GSFNAME;\");");
			sb.append(eol);
		}
		sb.append("CALL SYMPUT(\"GRAPHTERM\",\"GOPTIONS NOACCESSIBLE;\");");
		sb.append(eol);
		sb.append("END;");
		sb.append(eol);
		sb.append("RUN;");
		sb.append(eol);

		sb.append("DATA _NULL_;");
		sb.append(eol);
		sb.append("RC=SYSPROD(\"PRODNUM002\");");
		sb.append(eol);
		sb.append("IF (RC^=1) THEN DO;");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHINIT\",\"\");");
		sb.append(eol);
		sb.append("CALL SYMPUT(\"GRAPHTERM\",\"\");");
		sb.append(eol);
		sb.append("END;");
		sb.append(eol);
		sb.append("RUN;");
		sb.append(eol);

		sb.append("%LET _SASWS_ = %BQUOTE(" + submission.findSession().getUserDirectory() + ");");
		sb.append(eol);
		// The folder path here is joined with a literal "/" rather than FileUtil.combinePaths.
		sb.append(
				"%LET _SASWSTEMP_=%BQUOTE(" + submission.findSession().getUserDirectory() + "/.images/" + submission.getId() + ");");
		sb.append(eol);

		sb.append("ODS LISTING CLOSE;");
		sb.append(eol);
		sb.append("ODS LISTING GPATH=\"&_SASWSTEMP_\";");
		sb.append(eol);
		sb.append("ODS AUTONAVIGATE OFF;");
		sb.append(eol);
		sb.append("ODS GRAPHICS ON;");
		sb.append(eol);
		sb.append("OPTIONS PRINTERPATH=PDF NOSYNTAXCHECK;");
		sb.append(eol);

		String title = "(TITLE='SAS Results')";
		if (submission.getLabel() != null && submission.getLabel().length() > 0) {
			String resultsTitle = NLSUtils
					.getResourceBundle(null, submission.findSession().lookupLocale())
					.getString("ResultsTitle.txt");

			String label = submission.getLabel();
			// The client encodes the label twice and the request parameter is decoded once, so the
			// label is URL-decoded once more here.
			label = URLDecoder.decode(label, "UTF-8");

			String safe = resultsTitle + label;
			safe = safe.replaceAll("'", "''");
			title = "(TITLE='" + safe + "')";
		}

		// Always opens HTML5, whatever the release, and adds WEBDMS='true' to the options used by
		// the batch wrapper.
		sb.append("ODS HTML5 (ID=WEB) DEVICE=PNG GPATH=\"&_SASWSTEMP_\" ENCODING=utf8 FILE=_WEBOUT " + title + " STYLE="
				+ htmlStyle
				+ " OPTIONS(WEBDMS='true' BITMAP_MODE='INLINE' SVG_MODE='INLINE' CSS_PREFIX='.ods_"
				+ submission.getId() + "' BODY_ID='div_" + submission.getId() + "' );");
		sb.append(eol);

		sb.append("&GRAPHINIT;");
		sb.append(eol);

		sb.append("OPTIONS FIRSTOBS=1;");
		sb.append(eol);
		sb.append("OPTIONS OBS=MAX;");
		sb.append(eol);
		sb.append("OPTIONS DTRESET DATE NUMBER;");
		sb.append(eol);

		return sb.toString();
	}

	/**
	 * Reads <user directory>/.wepreferences/<prefName> as JSON. Returns the parsed map, or null
	 * when the file cannot be read or parsed.
	 */
	public static Map getPreferences(String uuid, RestSession session, String prefName) {

		// Path of the preference file in the user's directory
		String fileName = session.getUserDirectory() + "/" + ".wepreferences" + "/" + prefName;

		return convertJsonFileToMap(uuid, fileName);
	}

	/**
	 * Connects to the session identified by uuid and assigns TMPPREF to the file as a DISK
	 * fileref. It reads the file in 4096-byte chunks into memory, decodes them as UTF-8, and
	 * parses the text with Jackson into a Map. Any failure is logged at debug level and gives
	 * null. The finally block releases the fileref object and deassigns TMPPREF even after a
	 * failure.
	 */
	public static Map<String, Object> convertJsonFileToMap(String uuid, String fileName) {

		IFileref fileRef = null;
		IWorkspace sasWs = null;
		try {

			// Generate file reference for the preference file
			FileReferenceService fileReferenceService = new FileReferenceService();
			sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
			fileReferenceService.createFileReference(uuid, sasWs, "TMPPREF", fileName, "DISK", "");

			// Read contents of file
			String content = "";
			fileRef = sasWs.FileService().UseFileref("TMPPREF");
			IBinaryStream sasStream = null;
			sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);

			OctetSeqHolder data = new OctetSeqHolder();

			sasStream.Read(4096, data);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// A null or empty chunk ends the read, in the same way as the create* copies.
			while (data.value != null && data.value.length != 0) {

				bos.write(data.value);
				sasStream.Read(4096, data);
			}
			sasStream.Close();

			content = new String(bos.toByteArray(), "UTF-8");

			// Convert prefernce file (in JSON format) to a Map.
			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> userData = null;

			userData = mapper.readValue(content, Map.class);

			return userData;
		} catch (Exception e) {
			logger.debug(e.getMessage());
			return null;

		} finally {
			if (fileRef != null) {
				fileRef._release();
			}
			try {
				if (sasWs != null) {
					sasWs.FileService().DeassignFileref("TMPPREF");
				}

			} catch (Exception e) {
				logger.debug(e.getMessage());
			}
		}
	}

	/**
	 * Returns the exception message, or the localized UnknownError.txt text when it is null,
	 * encoded with encodeURI. If building that fails, it logs both exceptions and returns the raw
	 * message, which may be null.
	 */
	public static String encodeException(Exception e) {
		try {
			String msg = e.getMessage();
			if (msg == null) {
				msg = NLSUtils
						.getResourceBundle(null, Locale.getDefault())
						.getString("UnknownError.txt");
				logger.debug("encodeException() - message is null", e);
			}

			msg = SASUtils.encodeURI(msg);

			return msg;
		} catch (Exception ie) {
			logger.error("encodeException() - error", ie);

			// this would be helpful to figure out what happened
			logger.debug("encodeException() - unable to encode", e);
			return e.getMessage();
		}
	}

	/**
	 * Encodes with URLEncoder and then undoes the encoding of a chosen set of reserved characters.
	 * For example, "a b?c" becomes "a+b%3Fc" and then "a%20b?c". Spaces come out as %20, while a
	 * literal "+" is encoded to %2B and then restored to "+".
	 */
	public static String encodeURI(String s) {
		String result = null;

		try {
			// First we replace % with %25 since that's how it's encoded.
			s = s.replaceAll("\\%", "%25");

			// The URLEncoder will escape nearly everything as
			// expected, and the space character being replaced
			// by a plus '+' needs to be a %20. So we will replace
			// those after the encode, plus any characters we
			// want to allow unencoded back into the string.
			result = URLEncoder.encode(s, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%26", "&")
					.replaceAll("\\%24", "\\$").replaceAll("\\%23", "#").replaceAll("\\%3F", "?")
					.replaceAll("\\%3B", ";").replaceAll("\\%2B", "+").replaceAll("\\%2F", "/")
					.replaceAll("\\%21", "!").replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")")
					.replaceAll("\\%29", ")").replaceAll("\\%40", "@").replaceAll("\\%2C", ",").replaceAll("\\%3A", ":")
					.replaceAll("\\%3D", "=");

		} catch (UnsupportedEncodingException e) {
			// If UTF-8 were rejected, the string after the percent replacement is returned as it
			// is.
			result = s;
		}

		return result;
	}

	/**
	 * Encodes with SasPasswordString under the fixed scheme argument; a null input or any failure
	 * gives an empty string.
	 */
	public static String encodeValue(String in) {
		try {
			if (in == null) {
				return "";
			}
			String out = SasPasswordString.encode("sas002", in);
			return out;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Input that already starts with "{WE}" in any case is returned unchanged, so encoding twice
	 * has no effect. Otherwise it converts the input to UTF-8, encrypts it with the shared cipher,
	 * and returns "{we}" plus uppercase hex. Any failure, including a null input, returns the
	 * input as it came in.
	 */
	public static String weEncode(String in) {
		String out = in;
		try {
			if (in.toUpperCase().startsWith("{WE}")) {
				return in;
			}
			byte[] utf8;
			byte[] cipher;
			String codeData = null;

			utf8 = utf8Encode(in);
			cipher = cipherEncode(utf8);
			codeData = hexEncode(cipher);

			return "{we}" + codeData;
		} catch (Exception e) {
			return out;
		}
	}

	/**
	 * Reverses weEncode: input without the marker is returned unchanged, and the four-character
	 * prefix is removed before the hex is decoded. Bad hex makes hexDecode return null, the
	 * decrypt step then fails, and the original input is returned.
	 */
	public static String weDecode(String in) {
		String out = in;

		try {
			if (!in.toUpperCase().startsWith("{WE}")) {
				return in;
			}

			String data = in.substring(4);

			byte[] cipher = hexDecode(data);
			byte[] utf8 = cipherDecode(cipher);
			String str = utf8Decode(utf8);

			return str;
		} catch (Exception e) {
			return out;
		}
	}

	/**
	 * Writes two uppercase hex digits per byte, padding values below 0x10 with a zero; for
	 * example, {0x0A, 0xFF} gives "0AFF". An empty array gives "".
	 */
	private static String hexEncode(byte[] data) {

		int dataL = data.length;

		if (dataL == 0) {
			return "";
		}

		int bufL = dataL * 2;
		StringBuffer buf = new StringBuffer(bufL);
		for (int i = 0; i < dataL; i++) {
			// The mask turns a signed byte such as -1 into 255 before formatting.
			int b = (int) data[i] & 0xFF; // isolate low byte
			if (b < 0x10) {
				buf.append("0");
			}
			String h = Integer.toHexString(b);
			buf.append(h);
		}
		String hex = buf.toString().toUpperCase();
		return hex;
	}

	private static byte[] utf8Encode(String data) throws Exception {
		// An empty string gives an empty array, which cipherEncode passes through, so weEncode("")
		// returns "{we}".
		byte[] utf8 = (data.length() != 0) ? data.getBytes("UTF8") : new byte[0];
		return utf8;
	}

	private static String utf8Decode(byte[] utf8) throws Exception {
		String rs = new String(utf8, "UTF8");
		return rs;
	}

	/**
	 * Builds one shared cipher object on first use from fixed radix-16 key and power settings. The
	 * method is synchronized on the class, so only one instance is ever built.
	 */
	private static synchronized SasCrypto getSasCrypto() {
		if (_sasCrypto == null) {
			Properties properties = new Properties();
			properties.put(SasCrypto.PROPERTYNAME_RADIX, "16");
			properties.put(SasCrypto.PROPERTYNAME_KEY, "<SAS_CRYPTO_KEY>");
			properties.put(SasCrypto.PROPERTYNAME_POWER, "<SAS_CRYPTO_POWER>");
			_sasCrypto = new SasCrypto(properties);
		}
		return _sasCrypto;
	}

	/**
	 * Allocates the largest plaintext the cipher length allows, then decrypts. It returns null
	 * when decrypt reports 0 bytes or more than the buffer, the buffer itself when it was filled
	 * exactly, and otherwise a copy trimmed to the reported length.
	 */
	private static byte[] cipherDecode(byte[] cipher) throws Exception {
		SasCrypto sasCrypto = getSasCrypto();
		int cipherL = cipher.length;
		int bufL = sasCrypto.getMaxPlainTextLength(cipherL);
		byte[] buf = new byte[bufL];
		ByteArrayInputStream cipherStream = new ByteArrayInputStream(cipher);
		int dataL = sasCrypto.decrypt(cipherStream, cipherL, buf, 0);
		if (dataL == 0 || dataL > bufL) {
			return null;
		}
		if (dataL == bufL) {
			return buf;
		}
		byte[] data = new byte[dataL];
		System.arraycopy(buf, 0, data, 0, dataL);
		return data;
	}

	/**
	 * Turns each pair of hex digits into one byte; for example, "0AFF" gives {10, -1}. An odd
	 * length or any pair that is not hex gives null.
	 */
	private static byte[] hexDecode(String hex) {
		int hexL = hex.length();

		if (hexL % 2 != 0) {
			return null;
		}

		int dataL = hexL / 2;
		byte[] data = new byte[dataL];

		for (int i = 0; i < dataL; i++) {
			int strt = i * 2;
			int stop = strt + 2;
			String h = hex.substring(strt, stop);
			try {
				data[i] = (byte) Integer.parseInt(h, 16);
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		return data;
	}

	/**
	 * An empty input is returned as it is without encryption; otherwise the output stream is sized
	 * to the cipher length the cipher object reports.
	 */
	private static byte[] cipherEncode(byte[] data) throws Exception {
		int dataL = data.length;

		if (dataL == 0) {
			return data;
		}

		SasCrypto sasCrypto = getSasCrypto();
		int bufL = sasCrypto.getCipherTextLength(dataL);
		ByteArrayOutputStream cStream = new ByteArrayOutputStream(bufL);
		sasCrypto.encrypt(data, 0, dataL, cStream);
		byte[] cipher = cStream.toByteArray();
		return cipher;
	}

	// ======================== MUTATE ========================

	public static String mutateDecode(String in, String key) {
		String out = in;
		try {
			if (!in.toUpperCase().startsWith("{") || !in.toUpperCase().endsWith("}")) {
				return in;
			}

			String data = in.replace('{', ' ');
			data = data.replace('}', ' ');
			data = data.trim();

			byte[] cipher = hexDecode(data);
			byte[] utf8 = mutateDecodeHelper(cipher, key);
			String str = utf8Decode(utf8);

			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return out;
		}
	}

	/**
	 * The key is itself weEncode output without its marker, so "{WE}" is added back and it is
	 * decoded and lower-cased. It must then hold three dot-separated base-36 fields: a timestamp,
	 * a key value and a power value. For example, "zz" in base 36 is 35*36+35 = 1295. A key with
	 * fewer than three fields throws, which makes mutateDecode return its input.
	 */
	private static byte[] mutateDecodeHelper(byte[] cipher, String key) throws Exception {
		SasCrypto sasCrypto = null;
		key = "{WE}" + key;
		key = weDecode(key);
		key = key.toLowerCase();
		String[] parts = key.split("\\.");
		long key1 = Long.parseLong(parts[1], 36);
		long key2 = Long.parseLong(parts[2], 36);
		long expDate = Long.parseLong(parts[0], 36);

		// The stored timestamp is offset by the gap between the two key values. For example,
		// fields of 1000000, 500 and 200 give 1000000 - 300 = 999700 ms, which must then be within
		// 30000 ms of the current time.
		expDate = expDate - Math.abs(key1 - key2);
		long currentDate = System.currentTimeMillis();

		// the key's timestamp must be within 30 seconds of the current time
		if (Math.abs(expDate - currentDate) > 30000) {
			throw new Exception("Key failure");
		}

		// Both values are passed to a per-call cipher object as lowercase hex with radix 16; from
		// here the decrypt and trim steps match cipherDecode.
		String key1Hex = Long.toHexString(key1);
		String key2Hex = Long.toHexString(key2);

		Properties properties = new Properties();
		properties.put(SasCrypto.PROPERTYNAME_RADIX, "16");
		properties.put(SasCrypto.PROPERTYNAME_KEY, key1Hex);
		properties.put(SasCrypto.PROPERTYNAME_POWER, key2Hex);

		sasCrypto = new SasCrypto(properties);

		int cipherL = cipher.length;
		int bufL = sasCrypto.getMaxPlainTextLength(cipherL);

		byte[] buf = new byte[bufL];

		ByteArrayInputStream cipherStream = new ByteArrayInputStream(cipher);
		int dataL = sasCrypto.decrypt(cipherStream, cipherL, buf, 0);
		if (dataL == 0 || dataL > bufL) {
			return null;
		}
		if (dataL == bufL) {
			return buf;
		}
		byte[] data = new byte[dataL];
		System.arraycopy(buf, 0, data, 0, dataL);
		return data;

	}

	/**
	 * Text already wrapped in braces is returned unchanged. Otherwise it encrypts the UTF-8 bytes
	 * with the key and returns the hex inside braces, or the input unchanged on any failure.
	 */
	public static String mutateEncode(String in, String key) {
		String out = in;
		try {

			if (in.toUpperCase().startsWith("{") && in.toUpperCase().endsWith("}")) {
				return in;
			}
			byte[] utf8;
			byte[] cipher;
			String codeData = null;

			utf8 = utf8Encode(in);
			cipher = mutateEncodeHelper(utf8, key);

			codeData = hexEncode(cipher);

			return "{" + codeData + "}";
		} catch (Exception e) {
			return out;
		}
	}

	/**
	 * Decodes the key the same way as mutateDecodeHelper but makes no time check, so encoding
	 * works with a key of any age. An empty input is returned without reading the key.
	 */
	private static byte[] mutateEncodeHelper(byte[] data, String key) throws Exception {

		int dataL = data.length;

		if (dataL == 0) {
			return data;
		}

		key = "{WE}" + key;
		key = weDecode(key);
		key = key.toLowerCase();

		SasCrypto sasCrypto = null;

		String[] parts = key.split("\\.");
		long key1 = Long.parseLong(parts[1], 36);
		long key2 = Long.parseLong(parts[2], 36);

		// The timestamp field is only parsed, so a key whose first field is not base-36 throws
		// here and mutateEncode returns its input.
		Long.parseLong(parts[0], 36);

		String key1Hex = Long.toHexString(key1);
		String key2Hex = Long.toHexString(key2);

		Properties properties = new Properties();
		properties.put(SasCrypto.PROPERTYNAME_RADIX, "16");
		properties.put(SasCrypto.PROPERTYNAME_KEY, key1Hex);
		properties.put(SasCrypto.PROPERTYNAME_POWER, key2Hex);

		sasCrypto = new SasCrypto(properties);

		int bufL = sasCrypto.getCipherTextLength(dataL);

		ByteArrayOutputStream cStream = new ByteArrayOutputStream(bufL);
		sasCrypto.encrypt(data, 0, dataL, cStream);

		byte[] cipher = cStream.toByteArray();

		return cipher;
	}

	// -------------------------------------------------------------------------------------------
	// defaults
	private static String c_PDFStyle = "Pearl";
	/**
	 * Default styles used by wrapSASCode when the preferences have no matching key. c_SPExecEnv is
	 * the _EXECENV value that compileSASCode passes in.
	 */
	private static String c_RTFStyle = "Rtf";
	private static String c_HTMLStyle = "Htmlblue";
	private static String c_SPExecEnv = "SASProgrammer";

	/**
	 * Set once by getSasCrypto and read only through that synchronized method.
	 */
	private static SasCrypto _sasCrypto;
}
