/*
 * Builds the SAS programs that wrap interactive, background and cancel submissions, and copies the
 * ODS output those programs leave in workspace filerefs into local files. The wrapping methods
 * read user preferences from JSON files under the studio data directory (getPreferences,
 * convertJsonFileToMap). They then emit FILENAME, OPTIONS, %LET and ODS statements around the
 * user's code. The create* copy methods read the _HTMLOUT, _RTFOUT, _PDFOUT and _DATAOUT filerefs
 * that wrapSASCode assigns, so they are only useful after such a wrapped program has run. Other
 * helpers read macro variables through a JDBC connection on the workspace, validate SAS names,
 * URI-encode messages and encrypt strings with SasCrypto. Shared static state is limited to the
 * cached macro text, a lazily built cipher and the cached jar version.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.BatchSession;
import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SASStudioServerUtils;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.FileReferenceService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IFileInfo;
import com.ralnoro.iom.SAS.IFileInfoHelper;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileService_1_4;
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
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;

public class SASUtils {
    private static Logger logger = LogManager.getLogger(SASUtils.class);

    /**
     * Cached text of the macro file. It is volatile so that the double-checked load in
     * submitMacros hands the fully built string to other threads.
     */
    private static volatile String s_MacroCode = null;

    /**
     * Lock used only while the macro file is loaded for the first time.
     */
    private static Object s_Sync = new Object();
    
    /**
     * Module name that every generated program passes to TSLVL; a non-blank result turns on the
     * GOPTIONS text stored in GRAPHINIT and GRAPHTERM.
     */
    static private final String GRAPH_DETECTION_MODULE = "SASXGOPT";

	/**
	 * Submits the shared macro definitions to a workspace, then clears the log they produced.
	 * Every exception, including a missing macro file, is logged as a warning and swallowed, so
	 * callers never see a failure despite the throws clause.
	 */
	public static void submitMacros( ILanguageService languageService ) throws Exception {
		try {
			// the macro code is read once and cached
			if ( s_MacroCode == null ) {
				synchronized( s_Sync ) {
					// Second null check inside the lock: a thread that waited here finds the text
					// already loaded and skips reading the file again.
					if ( s_MacroCode == null ) {
				  		// The path is resolved against the web application context, so the file
				  		// must ship with the application resources.
				  		String macros = SessionManager.getSessionManager().buildPathFromContext( "/resources/sas/sasmacros/web.sas.txt" );
				    	File mf = new File(macros);
				    	FileInputStream is = new FileInputStream(mf);
				    	s_MacroCode = FileUtilities.getStreamString(is, "UTF-8");
					}
				}
			}
			// The cached text is submitted whole; the workspace compiles the macros before any
			// user code is sent.
			languageService.Submit( s_MacroCode );

		    // Three flushes of up to 32767 lines each drain the log written while the macros
		    // compiled. Resetting line numbers afterwards makes the user's own log start counting
		    // fresh.
		    languageService.FlushLog( 32767 );
		    languageService.FlushLog( 32767 );
		    languageService.FlushLog( 32767 );
		    languageService.ResetLogLineNumbers();
		}
		catch(Exception e) {
			logger.warn("Unable to submit macros.", e);
		}
	}
		
	/**
	 * Joins the session temp folder with the submission id and suffix using the platform
	 * separator; for example, folder "/tmp/s1", id "abc" and suffix ".html" give
	 * "/tmp/s1/abc.html".
	 */
	public static String generateResultPath(RestSession restSession, String submissionId, String typeSuffix)
    { 	
	    // session temporary folder
	    File sessionTemp = new File(restSession.getSessionTempPath());
	
	    // new results file
	    File resultFile = new File(sessionTemp, submissionId + typeSuffix);
	   	    
	    return resultFile.toString();
    }
	
	/**
	 * Both image folders live directly under the studio data directory, so changing this moves
	 * interactive and batch images together.
	 */
	public static String generateImagesParentPath(RestSession session) {
		return session.getStudioDataDirectory();
	}
	
	/**
	 * Gives "<data dir>/.images"; per-submission folders are created beneath it by
	 * generateSubmitImagesPath.
	 */
	public static String generateImagesPath(RestSession session) {
        return generateImagesParentPath(session) + "/" + ImagesDirectoryName;
        }
	
	/**
	 * Gives "<data dir>/.batch_images", kept apart from interactive images.
	 */
	public static String generateBatchImagesPath(RestSession session){
        return generateImagesParentPath(session) + "/" + BatchImagesDirectoryName;
        }
	
	/**
	 * Per-submission folder, for example "<data dir>/.images/abc". wrapSASCode and
	 * getInteractiveStart put it in _SASWSTEMP_, which ODS uses as GPATH, so graph files for a run
	 * land here.
	 */
	public static String generateSubmitImagesPath(RestSession session, String submissioId){
        return generateImagesPath(session) + "/" + submissioId;
	}
	
	/**
	 * Batch counterpart of generateSubmitImagesPath, rooted in the batch images folder.
	 */
	public static String generateBatchSubmitImagesPath(RestSession session, String submissionId){
 		return generateBatchImagesPath(session) + "/" + submissionId;
	}
	 
	
		
	/**
	 * Copies the contents of the _PDFOUT fileref into a local file in chunks of up to 32767 bytes.
	 * Unlike the other copy methods, it first asks the file service whether the fileref's physical
	 * file exists. When that file is missing, the local file stays empty and _PDFOUT stays
	 * assigned. Copy errors are logged, not thrown; only creating the local file can throw.
	 */
	public static void createPdf(IFileService_1_4 fileService, String sasPdfFile)
			throws Exception 
	{
		// simple file creation ensures that the target file exists
	    FileOutputStream os = new FileOutputStream( sasPdfFile );
	    os.close();
		    
	    // open PDF stream
	    IFileref fileRef = null;
	     
	    FileOutputStream outStream = null;
	    OctetSeqHolder  data = null;
	    IBinaryStream sasStream = null;
	
	    try
	    {
	    	fileRef = fileService.UseFileref("_PDFOUT");
	    	
	        // Narrowing to the 1.1 interface gives access to PhysicalName, which the plain fileref
	        // does not expose.
	        IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(null);
	        fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
	        String filename = fileInfo.PhysicalName();
	        boolean existent = true;
	        // An empty physical name skips the existence check, so the copy is attempted anyway.
	        if(filename.length() > 0)
	        {
	        	existent = fileService.DoesFileExist(filename);
	        }
	        if(existent)
	        {
	        	
	        	sasStream = fileRef.OpenBinaryStream( StreamOpenMode.StreamOpenModeForReading );
		        data = new OctetSeqHolder();
		        // The first read primes the holder; the loop stops on a null or zero-length chunk,
		        // which marks the end of the stream.
		        sasStream.Read(32767, data);
		            
		        // Opening the file again truncates the empty placeholder, and the chunks are
		        // written from the start.
		        outStream = new FileOutputStream( sasPdfFile );
		          
		        while ( data.value != null && data.value.length != 0 )
		        {
		            outStream.write( data.value );	
		            sasStream.Read( 32767, data );
		        }
	        }
	    }
	    catch(Exception e) {
	        logger.error("Unable to copy PDF stream.", e);
	    }
	    finally {
	          // close stream
	      try{
	    	  if(sasStream != null)
	    	  {
	    		  sasStream.Close();
	    	  }
	    	  if(outStream != null)
	    	  { 
	    		  outStream.close();
	    	  }
	    	  // no stream was opened, so the fileref is left as it is
	    	  if(sasStream == null)
	    	  {
	    		  return;
	    	  }
	        }
	        catch(Exception e) {
	            logger.error("Unable to close PDF stream.", e);
	        }
	    }
	    try {
	    	// Releases _PDFOUT after the copy; a failure here is only logged.
	    	fileService.DeassignFileref("_PDFOUT");
	    }
	    catch(Exception se) {
	    	logger.error("Unable to unassign PDF fileref.", se);
	    }
	}
	
	/**
	 * Copies the _DATAOUT fileref into a local file, using the same chunked read, close and
	 * deassign order as createPdf, but with no existence check. The target name only decides
	 * whether a byte order mark goes first.
	 */
	public static void createData(IFileService fileService, String sasDataFile, String target)
    throws Exception 
	{
	    // simple file creation ensures that the target file exists
	    FileOutputStream os = new FileOutputStream( sasDataFile );
	    os.close();
	    
	    // open data stream
	    IFileref fileRef = null;
	    FileOutputStream outStream = null;
	    OctetSeqHolder  data = null;
	    IBinaryStream sasStream = null;
	
	    try
	    {
	        fileRef = fileService.UseFileref("_DATAOUT");
	        
	        sasStream = fileRef.OpenBinaryStream( StreamOpenMode.StreamOpenModeForReading );
	        data = new OctetSeqHolder();
	        sasStream.Read(32767, data);
	            
	        outStream = new FileOutputStream( sasDataFile );
	        
	        // non-empty CSV output starts with a UTF-8 byte order mark
	        try {
	        	// The mark is written only when target ends with ".csv" (the match is
	        	// case-sensitive) and the first chunk has data, so an empty export stays at zero
	        	// bytes. For example, a 10-byte CSV chunk yields a 13-byte file.
	        	if ( target.endsWith( ".csv" )  &&  data.value != null  &&  data.value.length != 0 ) {
	        		final byte[] UTF_BOM_BYTES = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
	        		outStream.write( UTF_BOM_BYTES );
	        	}
		    } catch( Exception e ) {
		    	logger.error( "Unable to write data stream", e );
			}

	          
	        // The first chunk, already read above, is written after the mark, so no data is
	        // skipped.
	        while ( data.value != null && data.value.length != 0 )
	        {
	            outStream.write( data.value );	
	            sasStream.Read( 32767, data );
	        }
	    }
	    catch(Exception e) {
	        logger.error("Unable to copy data stream", e);
	    }
	    finally {
	          // close stream
	        try {
	        	if(sasStream != null)
	        	{
	        		sasStream.Close();
	        	}
	        	if(outStream != null)
	        	{
	        		outStream.close();
	        	}
	        	// no stream was opened, so the fileref is left as it is
	        	if(sasStream == null)
	        	{
	        		return;
	        	}
	
	        }
	        catch(Exception e) {
	            logger.error("Unable to close data stream", e);
	        }
	    }
	    try {
	    	// Releases _DATAOUT only after a successful open; a failure here is only logged.
	    	fileService.DeassignFileref("_DATAOUT");
	    }
	    catch(Exception se) {
	    	logger.error("Unable to unassign data fileref", se);
	    }
    }

	/**
	 * Copies the _RTFOUT fileref into a local file. The reads come in chunks of up to 32767 bytes,
	 * and the close and deassign steps follow the same order as createData.
	 */
	public static void createRtf(IFileService fileService, String sasRtfFile)
		throws Exception 
	{
		// simple file creation ensures that the target file exists
	    FileOutputStream os = new FileOutputStream( sasRtfFile );
	    os.close();
	    
	    // open RTF stream
	    IFileref fileRef = null;
	    FileOutputStream outStream = null;
	    OctetSeqHolder  data = null;
	    IBinaryStream sasStream = null;
	
	    try
	    {
	        // Works only when the wrapped program assigned _RTFOUT, which wrapSASCode does only
	        // for submissions with RTF turned on.
	        fileRef = fileService.UseFileref("_RTFOUT");
	        
	        sasStream = fileRef.OpenBinaryStream( StreamOpenMode.StreamOpenModeForReading );
	        data = new OctetSeqHolder();
	        sasStream.Read(32767, data);
	            
	        outStream = new FileOutputStream( sasRtfFile );
	          
	        // An empty RTF stream leaves the local file truncated to zero bytes.
	        while ( data.value != null && data.value.length != 0 )
	        {
	            outStream.write( data.value );	
	            sasStream.Read( 32767, data );
	        }
	    }
	    catch(Exception e) {
	        logger.error("Unable to copy RTF stream.", e);
	    }
	    finally {
	          // close stream
	        try {
	        	if(sasStream != null)
	        	{
	        		sasStream.Close();
	        	}
	        	if(outStream != null)
	        	{
	        		outStream.close();
	        	}
	        	// no stream was opened, so the fileref is left as it is
	        	if(sasStream == null)
	        	{
	        		return;
	        	}
	        }
	        catch(Exception e) {
	            logger.error("Unable to close RTF stream.", e);
	        }
	    }
	    try {
	    	// Deassign is reached only after the stream opened; failures are logged.
	    	fileService.DeassignFileref("_RTFOUT");
	    }
	    catch(Exception se) {
	    	logger.error("Unable to unassign RTF fileref.", se);
	    }
	}

	/**
	 * Copies the _HTMLOUT fileref into a local file in chunks of up to 32767 bytes, then deassigns
	 * _HTMLOUT. The steps are the same as in createRtf.
	 */
	public static void createResults(IFileService fileService, String sasHtmlFile)
			throws Exception 
	{
		// simple file creation ensures that the target file exists
		FileOutputStream os = new FileOutputStream( sasHtmlFile );
		os.close();
		
		// open HTML stream
		IFileref fileRef = null;
		FileOutputStream outStream = null;
		OctetSeqHolder  data = null;
		IBinaryStream sasStream = null;
	
		try
		{
			fileRef = fileService.UseFileref("_HTMLOUT");
				
			sasStream = fileRef.OpenBinaryStream( StreamOpenMode.StreamOpenModeForReading );
			data = new OctetSeqHolder();
			sasStream.Read(32767, data);
				
			// The output file is reopened without append, so the full HTML replaces the
			// placeholder.
			outStream = new FileOutputStream( sasHtmlFile );
			
			while ( data.value != null && data.value.length != 0 )
			{
				outStream.write( data.value );	
				sasStream.Read( 32767, data );
			}		
		}
		catch(Exception e) {
			logger.error("Unable to copy HTML stream.", e);
		}
		finally {
			// close stream
			try {
				if(sasStream != null)
				{
					sasStream.Close();
				}
				if(outStream != null)
				{
					outStream.close();
				}
				// no stream was opened, so the fileref is left as it is
				if(sasStream == null)
				{
					return;
				}
			}
			catch(Exception e) {
				logger.error("Unable to close HTML stream.", e);
			}
		}
		try {
			// After this the name _HTMLOUT is free; a later copy needs a program that assigns it
			// again.
			fileService.DeassignFileref("_HTMLOUT");
		}
		catch(Exception se) {
			logger.error("Unable to unassign HTML fileref.", se);
		}
	}
	
	/**
	 * Rebuilds the HTML of an interactive session from a saved beginning plus the part of _HTMLOUT
	 * past offset. Unlike createResults, it never deassigns _HTMLOUT and has no early return, so
	 * the fileref stays open for later calls with larger offsets. With offset 0 the whole stream
	 * is copied and startHtmlFile is ignored.
	 */
	public static void createInteractiveResults(final IFileService fileService, String sasHtmlFile, String startHtmlFile, long offset) throws Exception
	{
		// simple file creation ensures that the target file exists
		FileOutputStream os = new FileOutputStream( sasHtmlFile );
		os.close();
		
		// open HTML stream
		IFileref fileRef = null;		
		FileOutputStream outStream = null;
		OctetSeqHolder  data = null;
		IBinaryStream sasStream = null;
		
		try
		{
				fileRef = fileService.UseFileref("_HTMLOUT");
				sasStream = fileRef.OpenBinaryStream( StreamOpenMode.StreamOpenModeForReading );
				data = new OctetSeqHolder();
				
				// Opening without append empties the file first, so the saved beginning and new
				// data are never appended to an older copy.
				outStream = new FileOutputStream( sasHtmlFile );		
				if (offset > 0){
					//copy the previously saved beginning of the results
					FileInputStream is = new FileInputStream(startHtmlFile);
					// The saved beginning is copied first so it precedes the new data in the
					// result.
					FileUtilities.copyStream(is, outStream);
					// A new stream in append mode is opened so that later writes follow the copied
					// beginning instead of overwriting it.
					outStream = new FileOutputStream( sasHtmlFile, true );
					//move to the offset within the file where we want to read data from
					int chunks = (int)(offset/32767);
					int remainder = (int)(offset % 32767);
					sasStream.Read(remainder, data);
					int i=0;
					while (i < chunks){
						sasStream.Read(32767, data);
						i++;
					}
				}
			
				//read out data
				sasStream.Read(32767, data);
				while ( data.value != null && data.value.length != 0 ){
						outStream.write( data.value );	
						sasStream.Read( 32767, data );
				}		
		}
		catch(Exception e) {
			logger.error("Unable to copy interactive results stream.", e);
		}
		finally {
			// close stream
			try {
				if(sasStream != null)
				{
					sasStream.Close();
				}	
				if(outStream != null)
				{
					outStream.close();
				}
			}	
			catch(Exception e) {
				logger.error("Unable to close interactive results stream.", e);
			}
				
		}
	}
	
	/**
	 * Fills a batch job's file type, URI, name root, file name and, when needed, its log and HTML
	 * paths from the program URI. Example: "/home/u/progs/report.sas" gives type "file", root
	 * "report", name "report.sas", and a default output location of "/home/u/progs". The method is
	 * synchronized on the class, so concurrent jobs update their BatchJob one at a time.
	 */
	public static synchronized String setBatchOutputFileNames(BatchJob bj, String fileURI, String uuid){
		// The "FTP:" prefix is case-sensitive; it is removed (4 characters) before the stored URI
		// and every later step, so slash and dot positions are taken from the bare path.
		if (fileURI.startsWith("FTP:")){
			bj.setFileType("ftp");
			fileURI = fileURI.substring(4);
			bj.setFileURI(fileURI);
		}
		else{ //file
			bj.setFileType("file");
			bj.setFileURI(fileURI);
		}
		// Get root for output filenames.
		int lastSlash = fileURI.lastIndexOf('/');
		String programNameRoot = "";
		// With no slash, the whole URI is the name, for example "report.sas".
		if (lastSlash > -1){
			 programNameRoot = fileURI.substring(lastSlash+1);
		}
		else{
			programNameRoot = fileURI;
		}
		// chop off extension
		int lastDot = programNameRoot.lastIndexOf('.');
		// Only the last dot is removed, so "a.b.sas" gives root "a.b"; a name with no dot keeps
		// its full text.
		if (lastDot > -1){
			programNameRoot = programNameRoot.substring(0, lastDot);
		}
		bj.setFileNameRoot(programNameRoot);
		
		// Output names are generated only when both log and HTML URIs are empty; if either one was
		// set earlier, both are left unchanged. Both getters must return non-null strings.
		if (bj.getHtmlFileURI().length() == 0 && bj.getLogFileURI().length() == 0){
			// check for a location
			String outputLocation = bj.getOutputLocation();
			// When the program URI has no slash and no location was given, the location stays null
			// or empty and is stored that way.
			if (outputLocation == null || outputLocation.length() == 0){
				// default the output location to the location of the code
				if (lastSlash > -1){
					outputLocation = fileURI.substring(0, lastSlash);
				}
				bj.setOutputLocation(outputLocation);
			}
			// Must come after setFileNameRoot and setOutputLocation, because the names are built
			// from both.
			setLogAndOutputNames(bj, uuid);
		}
		
		// Get the program file name 
		String programName = ""; 
		if (lastSlash > -1){
			programName = fileURI.substring(lastSlash+1);
		}
		else{
			programName = fileURI;
		}
		bj.setFileName(programName);
		return programName;
	}
	
	/**
	 * Builds the log and HTML paths from the output location and the name root. With choice
	 * "number", a "(userid-yyyy-MM-dd HHmmss)" tag is added so each run gets new files. Otherwise
	 * the names are "<location>/<root>.log" and ".html", which later runs reuse.
	 */
	private static void setLogAndOutputNames(BatchJob bj, String uuid){
		String logFileName = "";
		String outputFileName = "";
		
		// The comparison ignores case; getOutputChoice must not be null.
		if (bj.getOutputChoice().equalsIgnoreCase("number")){
			// use a timestamp as unique identifier
			long ct = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
			Date resultdate = new Date(ct);
			String identifier = sdf.format(resultdate);
			SessionManager sessionManager = SessionManager.getSessionManager();
			// If the session or user id cannot be read, the failure is logged at debug level and
			// the tag holds only the timestamp.
			try{
				RestSession session = sessionManager.getSession(uuid);
				String userid = session.getSasSysUserId();
				identifier = userid + "-" + identifier;
			}
			catch(Exception e){
				logger.debug("Unable to get userid for batch job", e);
			}
			// For location "/out", root "report" and user "u1" this gives
			// "/out/report(u1-<timestamp>).log" and the matching ".html".
			logFileName = bj.getOutputLocation() + "/" + bj.getFileNameRoot() + "(" + identifier + ").log";
			outputFileName = bj.getOutputLocation() + "/" + bj.getFileNameRoot() + "(" + identifier + ").html";
		}
		else{
			logFileName = bj.getOutputLocation() + "/" + bj.getFileNameRoot() + ".log";
			outputFileName = bj.getOutputLocation() + "/" + bj.getFileNameRoot() + ".html";
		}
		bj.setLogFileURI(logFileName);
		bj.setHtmlFileURI(outputFileName);
	}
	 

	/**
	 * Builds the full program for a background job. The program sends the log to _BTCHLOG and sets
	 * locale and naming options. From 9.44 on, it also moves into the program's folder. It assigns
	 * _HTMLOUT at the job's HTML path, sets client macro variables and opens ODS HTML5 with the
	 * job's images folder as GPATH. The user code follows, and the status-record code is added at
	 * the end. setBatchOutputFileNames must have filled the job's file name, type and paths first.
	 */
	public static String wrapBatchSASCode(RestSession session, String uuid, BatchSession batchSession, String batchJobsKey,String batchJobsStatusKey) throws Exception{
		BatchJob bj = batchSession.getBatchJob();
		String eol = System.getProperty("line.separator");
		double sasVersion = session.getSasVersion();
		String batchSubmissionId = batchSession.getBatchSubmissionUUID();
		String code = batchSession.getCode();
		boolean generateSVG = false;
		String fileLocksValue = null;
		
		boolean enableAccessibleGraph = false;
		try {
			// The server's FILELOCKS option is read once. An empty value or any failure leaves it
			// null, and then neither FILELOCKS=NONE nor the later restore is emitted.
			fileLocksValue = SASStudioServerUtils.GetServerOption(session.connect(),"FILELOCKS");
			if(fileLocksValue.length()==0)
	    	{
				fileLocksValue = null;
	    	}
		} catch (Exception e) {
			fileLocksValue = null;
		}
		String programName = bj.getFileName();
		String logFileName = bj.getLogFileURI(); 
		String outputFileName = bj.getHtmlFileURI();
		
		// SAS code
		StringBuilder sb = new StringBuilder();
        //set timezone if it is SAS 9.4 and above
        if ((session.getSasVersion() >= 9.4) && (session.getTimeZone() != null && session.getTimeZone().length() > 0)) {
            sb.append("options timezone='" + session.getTimeZone() + "';\n");
        }
        // The text encoding for the log fileref comes from the general preferences and falls back
        // to UTF-8 when the preference or the file is missing.
        Map prefsGeneral = getPreferences(session, "SWE.optionPreferencesGeneral.key"); 
		Object encoding = null;
		if (prefsGeneral != null) {
			encoding = prefsGeneral.get("defaultTextEncoding");
		}
		String encodingStr = "UTF-8";
		if (encoding != null) {
			encodingStr = encoding.toString();
		}
		
		// An FTP job gets its log fileref from FTPReferenceService. A file job gets a FILENAME
		// with %nrstr and SHARE, so the log path is not macro-resolved.
		if (bj.getFileType().equalsIgnoreCase("ftp")){
			 sb.append(FTPReferenceService.sasCodeToCreateFtpFileref(uuid, "_BTCHLOG", logFileName, null));
						  
		}
		else{
			sb.append("FILENAME _BTCHLOG %nrstr(\"" + logFileName + "\") ENCODING='" + encodingStr + "' SHARE; ");
		}
		// File locking is turned off before PROC PRINTTO opens the log file. The server's own
		// values are emitted again just before the user code.
		if(fileLocksValue!=null)
		{
			sb.append(eol);
			sb.append("OPTIONS FILELOCKS=NONE;");
		}
		
		sb.append(eol);
		sb.append("PROC PRINTTO LOG=_BTCHLOG; RUN;");
		sb.append(eol);
		sb.toString();
		
		//check for locale - similar to wrap code for interactive job
		SasWorkspaceService sasWorkspaceService = JspUtilities.safeGetBean( "sasWorkspaceService", SasWorkspaceService.class );
		String vvn = sasWorkspaceService.getDefaultVVN();
		String vmn = sasWorkspaceService.getDefaultVMN();
		
		// The locale string passes through massageLocaleString, so "en_XX" becomes "en".
		String localeStr = massageLocaleString(session.lookupLocale().toString());
		
		//set the locale of the session
		sb.append("OPTIONS LOCALE=" + localeStr + " DFLANG=LOCALE ");
		
		//append valid var name and valid mem name
		sb.append("VALIDVARNAME=");
		sb.append(vvn);
		sb.append(" ");
		sb.append("VALIDMEMNAME=");
		sb.append(vmn);
		sb.append(";");
		sb.append(eol);
		
        // From SAS 9.44, non-FTP jobs switch the working directory to the program's folder with
        // DLGCDIR. Backslashes become slashes and single quotes are doubled for the quoted
        // literal, so "C:\a\b's\p.sas" gives "C:/a/b''s". The job URI must have a parent folder.
        if (session.getSasVersion() >= 9.44 && !bj.getFileType().equalsIgnoreCase("ftp")) {
	        sb.append(eol);
	        sb.append("OPTIONS NOSYNTAXCHECK;");
	        sb.append(eol);
	        sb.append("DATA _NULL_;");
	        sb.append(eol);
	        sb.append("RC=DLGCDIR('");
			// SAS code uses forward slashes instead of backward slashes
	        File f = new File(bj.getFileURI());
	        String p = f.getParentFile().toString();
	        p = p.replace('\\', '/');
	        p = p.replaceAll("'", "''");
	        sb.append(p);
	        sb.append("');");
	        sb.append(eol);
	        sb.append("RUN;");
	        sb.append(eol);
	        sb.append("OPTIONS NOSYNTAXCHECK;"); 
	        sb.append(eol);
        }
        
        sb.append(eol);
        
        if (batchSession.getBatchJob().getFileType().equalsIgnoreCase("ftp")) {
			sb.append(FTPReferenceService.sasCodeToCreateFtpFileref(uuid, "_HTMLOUT", outputFileName, null));
		}
		else{
	        // Double quotes in the path are doubled to fit inside the quoted literal, and %NRSTR
	        // stops macro resolution of & or % in the path.
	        sb.append("FILENAME _HTMLOUT %NRSTR(\"");
			sb.append(outputFileName.replaceAll("\"", "\"\""));
			sb.append("\");");
			sb.append(eol);
		}
        
        sb.append(eol);
        // The graph block starts with GRAPHINIT and GRAPHTERM empty and fills them with GOPTIONS
        // text only when TSLVL returns a non-blank level. The SYSPROD check then clears both again
        // unless it returns 1. The program later expands &GRAPHINIT; before the user code and
        // &GRAPHTERM; after it.
        sb.append("FILENAME _GSFNAME TEMP;");
        sb.append(eol);
        sb.append("DATA _NULL_;");
        sb.append(eol);
        sb.append("CALL SYMPUT(\"GRAPHINIT\",\"\");");
        sb.append(eol);
        sb.append("CALL SYMPUT(\"GRAPHTERM\",\"\");");
        sb.append(eol);
        sb.append("RC=TSLVL('").append(GRAPH_DETECTION_MODULE).append("','N');");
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
        
        // SYSCC is reset so the job's final condition code reflects only statements run after this
        // point.
        sb.append("%LET SYSCC=0;");
        sb.append(eol);
        sb.append("%LET _CLIENTAPP='SAS Studio';");
		sb.append(eol);
		sb.append("%LET _CLIENTAPPABREV=Studio;");
        sb.append(eol);
        sb.append("%LET _CLIENTAPPVERSION=3.82;");
		sb.append(eol);
        sb.append("%LET _CLIENTVERSION=3.82;");
		sb.append(eol);
        
        sb.append("%LET _CLIENTMODE=background;");
		sb.append(eol);
        
        // %BQUOTE keeps special characters in server, host and user names from breaking the %LET
        // statements.
        sb.append("%LET _SASSERVERNAME=%BQUOTE(" + session.getServerName() + ");");
		sb.append(eol);
        sb.append("%LET _SASHOSTNAME=%BQUOTE(" + session.getSasSysHostName() + ");");
		sb.append(eol);
        sb.append("%LET _SASPROGRAMFILEHOST=%BQUOTE(" + session.getSasSysHostName() + ");");
		sb.append(eol);
        
        sb.append("%LET _CLIENTUSERID=%BQUOTE(" + session.getSasSysUserId() + ");");
		sb.append(eol);
		// A non-blank user name from the directory service wins; otherwise the SAS system user
		// name is used.
		if (session.getRemoteSession().DirectoryService.getUserName() != null  && session.getRemoteSession().DirectoryService.getUserName().trim().length() > 0){
			sb.append("%LET _CLIENTUSERNAME=%BQUOTE(" + session.getRemoteSession().DirectoryService.getUserName() + ");");
		}
		else{
			sb.append("%LET _CLIENTUSERNAME=%BQUOTE(" + session.getSasSysUserName() + ");");
		}
		sb.append(eol);
		sb.append("%LET CLIENTMACHINE=%BQUOTE(" + session.getClientHost() + ");");
		sb.append(eol);
		sb.append("%LET _CLIENTMACHINE=%BQUOTE(" + session.getClientHost() + ");");
		sb.append(eol);
		// SASWORKLOCATION holds the WORK path with a trailing slash, wrapped in double quotes.
		sb.append("%let SASWORKLOCATION=\"%sysfunc(getoption(work))/\";");
        sb.append(eol);
        // A temporary fileref on "." lets PATHNAME report the current working directory into
        // _SASWORKINGDIR; the fileref is cleared straight after.
        sb.append("FILENAME _CWD '.';");
        sb.append(eol);
        sb.append("DATA _NULL_;");
        sb.append(eol);
        sb.append("CALL SYMPUT('_SASWORKINGDIR',PATHNAME('_CWD'));");
        sb.append(eol);
        sb.append("RUN;");
        sb.append(eol);
        sb.append("FILENAME _CWD;");
        sb.append(eol);
        sb.append(eol);
        sb.append("%LET _SASPROGRAMFILE = ");
		// The URI goes through escapeSASMacroString, so quotes, parentheses and % in the path
		// cannot end or change the %LET.
		sb.append(escapeSASMacroString(bj.getFileURI()));
        sb.append(";");
        sb.append(eol);
        
        sb.append("%LET _EXECENV=SASStudio Background;");
        sb.append(eol);
    		
        //set the _SASWS_ to the home directory of user
		sb.append("%LET _SASWS_ = %BQUOTE(");
		sb.append(session.getUserDirectory());
		sb.append(");");
		sb.append(eol);
		
		// Set the temporary folder to the batch images folder
		sb.append("%LET _SASWSTEMP_=%BQUOTE(");
		// _SASWSTEMP_ points at the job's image folder and is later used as the ODS GPATH, so
		// graphs land beside the job's other images.
		sb.append(bj.getImageDirectory());
		sb.append(");");
		sb.append(eol);
        
        //turn the listing off
		sb.append("ODS LISTING CLOSE;");
		sb.append(eol);
		
		// This turns autonavigation off so we don't get quote characters inserted back into HTML - '"dmswi.uid"'
		sb.append("ODS AUTONAVIGATE OFF;");
		sb.append(eol);
		
		//enable graphs
		sb.append("ODS GRAPHICS ON;");
		sb.append(eol);
		
		// Default style is Htmlblue, or Sasweb before SAS 9.3; a htmlOutputStyle preference
		// replaces it in either case.
		String htmlStyle = "Htmlblue";
		if (sasVersion < 9.3){
			htmlStyle = "Sasweb";
		}
		
		// get the HTML Style override from preferences
		Map<String, Object> prefsResults = getPreferences(session, "SWE.optionPreferencesResults.key");
		String uri = "";
		if (prefsResults != null) {
			Object o = prefsResults.get("htmlOutputStyle");
			if (o != null) {
				htmlStyle = o.toString();
			}
		}
		// A failure reading the SVG or accessibility flags is logged at debug and leaves both
		// false.
		try{
			if (prefsResults != null && prefsResults.containsKey("generateSVG")) {
				generateSVG = Boolean.parseBoolean(prefsResults.get("generateSVG").toString());
			}
			if (prefsResults != null && prefsResults.containsKey("enableAccessibleGraph")) {
				enableAccessibleGraph = Boolean.parseBoolean(prefsResults.get("enableAccessibleGraph").toString());
			}
		}
		catch(Exception e){
			logger.debug("Unable to get preferences", e);
		}
		// The CSS prefix and body id carry the batch submission id, so each job's HTML gets its
		// own class names and container id.
		String css_prefix = ".ods_" + batchSubmissionId;
		String body_id = "div_" + batchSubmissionId;
		if (generateSVG == false){
			sb.append("ODS HTML5 (ID=WEB) DEVICE=PNG GPATH=\"&_SASWSTEMP_\" ENCODING=utf8");
		}
		else{
			sb.append("ODS HTML5 (ID=WEB) DEVICE=SVG GPATH=\"&_SASWSTEMP_\" ENCODING=utf8");
		}
		Locale locale = getJobLocale(session);
		// The title is the localized results prefix plus the program name, with single quotes
		// doubled for the TITLE='...' option.
		String title = formatResultsTitle(programName, locale);
		// ACCESSIBLE_GRAPH is added only when the preference is on and the server is SAS 9.44 or
		// later.
		if (enableAccessibleGraph && session.getSasVersion() >= 9.44){
			sb.append(" ACCESSIBLE_GRAPH ");
		}
		sb.append(" FILE=_HTMLOUT (TITLE='" + title + "')");
		sb.append(" STYLE=" + htmlStyle);
		sb.append(" OPTIONS(BITMAP_MODE='INLINE' OUTLINE='ON' SVG_MODE='INLINE'");
		sb.append(" CSS_PREFIX='" + css_prefix + "'");
		sb.append(" BODY_ID='" + body_id + "' );");
        sb.append(eol);
		sb.append("&GRAPHINIT;");
		sb.append(eol);
		// Restores each ;-separated FILELOCKS value in parentheses. "(a b)" is kept, "a b)" and
		// "(a b" both become "(a b)", and "a" becomes "(a)". This undoes the FILELOCKS=NONE set
		// for the log file.
		if(fileLocksValue!=null)
		{
			String[] fileLocksValues = fileLocksValue.split(";");
			for(int i=0;i<fileLocksValues.length;i++)
			{
				sb.append("OPTIONS FILELOCKS=");
				if(fileLocksValues[i].startsWith("(") && fileLocksValues[i].endsWith(")"))
				{
					sb.append(fileLocksValues[i]);
				}
				else
				{
					if(fileLocksValues[i].startsWith("("))
					{
						fileLocksValues[i] = fileLocksValues[i].substring(1);
					}
					else if(fileLocksValues[i].endsWith(")"))
					{
						fileLocksValues[i] = fileLocksValues[i].substring(0,fileLocksValues[i].length()-1);
					}
					sb.append("("+fileLocksValues[i]+")");
				}
				sb.append(";");
				sb.append(eol);
			}
		}
		
		// The user code is appended as is; everything before it is setup, everything after it is
		// teardown.
		sb.append(code);
		sb.append(eol);
		sb.append("OPTIONS NOSYNTAXCHECK;"); 
		sb.append(eol);
		sb.append("&GRAPHTERM; ;*';*\";*/;RUN;QUIT;");
		sb.append(eol);
		sb.append("ODS HTML5 (ID=WEB) CLOSE;");
		sb.append(eol);
        // The status code goes last so it runs after the output is closed and records completion.
        sb.append(wrapBatchSASCodeToUpdateStatus(session,batchSession,batchJobsStatusKey));
        sb.append(eol);				
		return sb.toString();
	}


	/**
	 * Builds code that appends one CSV row to "<data dir>/state/<startMillis>_<key>" when the job
	 * ends. The row holds the start time, file name, elapsed milliseconds and the status
	 * "BatchJobComplete". The log goes to a temporary fileref while the row is written, and a bare
	 * PROC PRINTTO afterwards restores the default log.
	 */
	private static String wrapBatchSASCodeToUpdateStatus(RestSession session,BatchSession batchSession, String batchJobsStatusKey) {
        String eol = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();

        // The start time is epoch milliseconds, which is also the first part of the state file
        // name.
        String startTime = String.valueOf(batchSession.getBatchJob().getStartTime().getTime());
        String fileName = batchSession.getBatchJob().getFileName();
        String outputPath = session.getStudioDataDirectory() + "/state/" + startTime + "_" +  batchJobsStatusKey;
        String status = "BatchJobComplete";
        
        sb.append("filename ____log temp;").append(eol);
        sb.append(eol);
        sb.append("proc printto log=____log;").append(eol);
        sb.append("run;").append(eol);
        
        sb.append("%macro writeBatchJobStatus(filePath=, startTime=, fileName=, status=);").append(eol).append(eol);
        
        sb.append("data _null_;").append(eol);
        sb.append("    length filePath $200 row $500").append(eol);
        sb.append("           startTime_str timeTaken_str fileName_str status_str $100;").append(eol).append(eol);
        
        sb.append("    filePath = \"&filePath\";").append(eol).append(eol);
        
        sb.append("    /* Macro values as strings */").append(eol);
        // Each value is wrapped in double quotes, and tranwrd doubles any double quote inside the
        // file name or status, so each field stays one CSV field.
        sb.append("    startTime_str = cats('\"', \"&startTime\", '\"');").append(eol);
        sb.append("    fileName_str  = cats('\"', tranwrd(\"&fileName\", '\"', '\"\"'), '\"');").append(eol);
        sb.append("    status_str    = cats('\"', tranwrd(\"&status\", '\"', '\"\"'), '\"');").append(eol).append(eol);
        
        sb.append("    /* Time calculation */").append(eol);
        sb.append("    start_ms = input(\"&startTime\", 15.);").append(eol);
        // Elapsed time: datetime() minus tzoneoff() gives UTC seconds, minus the 1970 epoch
        // datetime, times 1000 gives milliseconds. For a start of 1000 and a current value of
        // 4000, the row stores "3000".
        sb.append("    current_sas_dt = datetime() - tzoneoff();").append(eol);
        sb.append("    epoch_offset = '01JAN1970:00:00:00'dt;").append(eol);
        sb.append("    current_ms = (current_sas_dt - epoch_offset) * 1000;").append(eol);
        sb.append("    time_taken_ms = current_ms - start_ms;").append(eol);
        sb.append("    timeTaken_str = cats('\"', strip(put(time_taken_ms, 15.)), '\"');").append(eol).append(eol);
        
        sb.append("    /* Build the row with double-quoted values */").append(eol);
        sb.append("    row = catx(',', startTime_str, fileName_str, timeTaken_str, status_str);").append(eol).append(eol);
        
        sb.append("    /* Append row to file (no header) */").append(eol);
        sb.append("    if not missing(row) then do;").append(eol);
        // FILEVAR with MOD appends to the named file, so several jobs sharing the key add rows
        // without a header.
        sb.append("        file out filevar=filePath mod;").append(eol);
        sb.append("        put row;").append(eol);
        sb.append("    end;").append(eol).append(eol);
        sb.append("run;").append(eol).append(eol);
        
        sb.append("%mend writeBatchJobStatus;").append(eol).append(eol);
        
        // Macro arguments are inserted without quoting, so the output path and file name are
        // passed as raw text.
        sb.append("%writeBatchJobStatus(").append(eol);
        sb.append("    filePath=").append(outputPath).append(",").append(eol);
        sb.append("    startTime=").append(startTime).append(",").append(eol);
        sb.append("    fileName=").append(fileName).append(",").append(eol);
        sb.append("    status=").append(status).append(eol);
        sb.append(");");

        sb.append(eol);
        sb.append("proc printto;").append(eol);
        sb.append("run;").append(eol);
        
        return sb.toString();
    }


    /**
     * Drops the "_XX" or "_xx" country filler, so "en_XX" gives "en". Any locale whose text
     * contains "iw" in any case becomes "iw_IL". Strings without "_" pass through except for that
     * check.
     */
    public static String massageLocaleString(String localeStr){
		// strip the _XX placeholder country from the locale
		if (localeStr.indexOf("_") > -1){
			localeStr = localeStr.replaceAll("_XX", "").replaceAll("_xx", "");
		}
		if (localeStr.toLowerCase().indexOf("iw") > -1){
			localeStr = "iw_IL";
		}
		return localeStr;

	}
	
    /**
     * Prefixes target with the localized ResultsTitle.txt text and doubles single quotes so the
     * result fits inside TITLE='...'. For example, prefix P and "O'Neil.sas" give "PO''Neil.sas".
     */
    public static String formatResultsTitle (String target, Locale locale) throws Exception{
		String resultsTitle = NLSUtils.getResourceBundle(null, locale).getString("ResultsTitle.txt");
		String safe = resultsTitle;
		safe = safe + target;
		// Escape single quote if necessary
		safe = safe.replaceAll("'", "''");
		return safe;
	}
	
	/**
	 * Turns the session locale text into a Locale by splitting on "_". "en_US" gives
	 * Locale("en","US"), "de" gives Locale("de") and "en_" gives Locale("en"). Four or more parts
	 * leave the result null.
	 */
	public static Locale getJobLocale(RestSession session){
		// get the locale of the session
		String localeStr = session.lookupLocale().toString();
		
		Locale locale = null;
		// split into language, country and variant when there is an underscore
		if (localeStr.indexOf("_") > -1){
			String[] localeSplit = localeStr.split("_");
            switch(localeSplit.length) {
            case 1: locale = new Locale(localeSplit[0]); break;
            case 2: locale = new Locale(localeSplit[0],localeSplit[1]); break;
            case 3: locale = new Locale(localeSplit[0],localeSplit[1],localeSplit[2]); break;
            default: break;
            }
		}
		else{
			locale = new Locale(localeStr);
		}
		return locale;
	}


	/**
	 * Builds the program for a normal submission. Preferences are read into a flat map; the header
	 * sets options and locale and assigns temporary filerefs for HTML, RTF, PDF, graphs and data.
	 * It sets client macros and opens the ODS destinations. The user code is surrounded by option
	 * toggles, and all destinations are closed at the end. createResults, createRtf, createPdf and
	 * createData read the filerefs this program fills.
	 */
	public static String wrapSASCode(Submission submission, String code) throws Exception {
		RestSession session = submission.findSession();
		double sasVersion = session.getSasVersion();
		String hostOS = session.getSasHost();
		Map<String, String> preferences = getCodeWrappingPreferenceMap(session, submission.getUri());
		// A host string containing "z/OS" switches on MVS handling: STIMER is left out and
		// FILESYSTEM=HFS is set.
		boolean isMVS = (hostOS.indexOf("z/OS") > -1);
		String eol = System.getProperty("line.separator");
		SasWorkspaceService sasWorkspaceService = JspUtilities.safeGetBean( "sasWorkspaceService", SasWorkspaceService.class );
		
		// SAS code
		boolean showODSWrapper = false;
		boolean enableAccessibleGraph = false;
		boolean enableAccessiblePDF = false;
		boolean generateSVG = false;
		boolean produceTOC = true;
		// Styles start from the class defaults and may be replaced by preferences below.
		String pdfStyle = c_PDFStyle;
		String rtfStyle = c_RTFStyle;
		String htmlStyle = c_HTMLStyle;
		String vvn = sasWorkspaceService.getDefaultVVN();
		String vmn = sasWorkspaceService.getDefaultVMN();
		
		if(sasVersion < 9.4 && pdfStyle.equalsIgnoreCase("Pearl")){
			pdfStyle = "Printer";
		}
		
		// The helper shown builds a new map on every call, so this check only fires if that
		// changes.
		if (preferences == null)
			throw new Exception("preferences cannot be null in wrapSASCode");
		
		StringBuilder sb = new StringBuilder();
		try{
			// Each preference is read in its own try block, so a bad entry keeps that one default
			// without affecting the others.
			if (preferences.containsKey("showODSwrapper")) {
				showODSWrapper = Boolean.parseBoolean(preferences.get("showODSwrapper"));
			}
		} catch (Exception e) {
			logger.debug("Unable to retrieve preference to show ODS wrapper.", e);
		}
		try{
			if (preferences.containsKey("enableAccessibleGraph")) {
				enableAccessibleGraph = Boolean.parseBoolean(preferences.get("enableAccessibleGraph"));
			}
		} catch (Exception e) {
			logger.debug("Unable to retrieve accessible graph preference.", e);
		}
		try{
			if (preferences.containsKey("enableAccessiblePDF")) {
				enableAccessiblePDF = Boolean.parseBoolean(preferences.get("enableAccessiblePDF"));
			}
		} catch (Exception e) {
			logger.debug("Unable to retrieve accessible PDF preference.", e);
		}
		
		try{
			if (preferences.containsKey("validVarNameValue")) {
				vvn = preferences.get("validVarNameValue");
			}
		} catch (Exception e) {
			logger.debug("Unable to retrieve VVN preference.", e);
		}
		
		try{
			if (preferences.containsKey("validMemNameValue")) {
				vmn = preferences.get("validMemNameValue");
			}
		} catch (Exception e) {
			logger.debug("Unable to retrieve VMN preference.", e);
		}
		
		try{
			if (preferences.containsKey("pdfOutputStyle")) {
				pdfStyle = preferences.get("pdfOutputStyle");
			}
		} catch (Exception e) {
			logger.debug("Unable to retrieve PDF style preference.", e);
		}
		
		try{
			if (preferences.containsKey("htmlOutputStyle")) {
				htmlStyle = preferences.get("htmlOutputStyle");
			}
		} catch (Exception e) {
			logger.debug("Unable to retrieve HTML style preference.", e);
		}
		
		try{
			if (preferences.containsKey("rtfOutputStyle")) {
				rtfStyle = preferences.get("rtfOutputStyle");
			}
		} catch (Exception e) {
			logger.debug("Unable to retrieve RTF style preference.", e);
		}
		
		try{
			if (preferences.containsKey("generateSVG")) {
				generateSVG = Boolean.parseBoolean(preferences.get("generateSVG").toString());
			}
		} catch (Exception e) {
			logger.debug("Unable to read SVG preference.", e);
		}
		
		try{
			if (preferences.containsKey("produceDefaultTOC")) {
				produceTOC = Boolean.parseBoolean(preferences.get("produceDefaultTOC"));
			}
		} catch (Exception e) {
			logger.debug("Unable to read TOC preference.", e);
		}
		//if sas version is 9.3 and pdfStyle is Pearl, then use Printer instead
		if(sasVersion < 9.4 && pdfStyle.equalsIgnoreCase("Pearl")){
			pdfStyle = "Printer";
		}
		
		// Unless the user asked to see the wrapper, notes and source are turned off so the
		// wrapper's statements stay out of the log. They are turned back on just before the user
		// code.
		if (!showODSWrapper){  
			if (isMVS) {
				// STIMER is left out on MVS
				sb.append("OPTIONS NONOTES NOSOURCE NOSYNTAXCHECK;");
				sb.append(eol);
			} else {
				sb.append("OPTIONS NONOTES NOSTIMER NOSOURCE NOSYNTAXCHECK;");
				sb.append(eol);
			}
		}
		else{
			sb.append("OPTIONS NOSYNTAXCHECK;");
			sb.append(eol);
		}
		
		if (isMVS) {
			sb.append("OPTIONS FILESYSTEM=HFS;");
			sb.append(eol);
		}

		// get the locale from the preferences
		String localeStr = preferences.get("locale");
		
		// strip the _XX placeholder country from the locale
		localeStr = massageLocaleString(localeStr);
		
		// clear title and footnote from previous run if any
		sb.append("TITLE;");
		sb.append(eol);
		
		// clear title and footnote from previous run if any
		sb.append("FOOTNOTE;");
		sb.append(eol);
				
		//append to sb
		sb.append("OPTIONS LOCALE="); 
		sb.append(localeStr);
		sb.append(" DFLANG=LOCALE;");
		sb.append(eol);
		sb.append("DATA _NULL_;");
		sb.append(eol);
		sb.append("RUN; ");
		sb.append(eol);
		
		//append valid var name and mem name
		sb.append("OPTIONS VALIDVARNAME=");
		sb.append(vvn);
		sb.append(";");
		sb.append(eol);
		sb.append("OPTIONS VALIDMEMNAME=");
		sb.append(vmn); // EXTEND or COMPAT 
		sb.append(";"); 
		sb.append(eol); 
		//append ods results filename:
		sb.append("FILENAME _HTMLOUT TEMP;");
		sb.append(eol);
		
		// RTF and PDF filerefs exist only when the submission enables them, which matches the
		// later ODS RTF and ODS PDF statements.
		if (submission.isRtfEnabled()) {
			sb.append("FILENAME _RTFOUT TEMP ENCODING='UTF-8';");
			sb.append(eol);
		}
		
		if (submission.isPdfEnabled()) {
			sb.append("FILENAME _PDFOUT TEMP;");
			sb.append(eol);
		}
		sb.append("FILENAME _GSFNAME TEMP;");
		sb.append(eol);
		// _DATAOUT is always assigned, so createData can read it whether or not the user code
		// wrote to it.
		sb.append("FILENAME _DATAOUT TEMP;");
		sb.append(eol);
		
        sb.append("%LET SYSCC=0;");
        sb.append(eol);
        sb.append("%LET _CLIENTAPP='SAS Studio';");
		sb.append(eol);
		sb.append("%LET _CLIENTAPPABREV=Studio;");
        sb.append(eol);
        sb.append("%LET _CLIENTAPPVERSION=3.82;");
		sb.append(eol);
        sb.append("%LET _CLIENTVERSION=3.82;");
		sb.append(eol);
        
        // Unlike the batch wrapper, which always writes "background", the client mode comes from
        // the session.
        sb.append("%LET _CLIENTMODE=" + session.getClientMode() + ";");
		sb.append(eol);
        
        sb.append("%LET _SASSERVERNAME=%BQUOTE(" + session.getServerName() + ");");
		sb.append(eol);
        sb.append("%LET _SASHOSTNAME=%BQUOTE(" + session.getSasSysHostName() + ");");
		sb.append(eol);
        sb.append("%LET _SASPROGRAMFILEHOST=%BQUOTE(" + session.getSasSysHostName() + ");");
		sb.append(eol);
        
        sb.append("%LET _CLIENTUSERID=%BQUOTE(" + session.getSasSysUserId() + ");");
		sb.append(eol);
		if (session.getRemoteSession().DirectoryService.getUserName() != null  && session.getRemoteSession().DirectoryService.getUserName().trim().length() > 0){
			sb.append("%LET _CLIENTUSERNAME=%BQUOTE(" + session.getRemoteSession().DirectoryService.getUserName() + ");");
		}
		else{
			sb.append("%LET _CLIENTUSERNAME=%BQUOTE(" + session.getSasSysUserName() + ");");
		}
		sb.append(eol);
		sb.append("%LET CLIENTMACHINE=%BQUOTE(" + session.getClientHost() + ");");
		sb.append(eol);
		sb.append("%LET _CLIENTMACHINE=%BQUOTE(" + session.getClientHost() + ");");
		sb.append(eol);
		sb.append("%let SASWORKLOCATION=\"%sysfunc(getoption(work))/\";");
        sb.append(eol);
        sb.append("FILENAME _CWD '.';");
        sb.append(eol);
        sb.append("DATA _NULL_;");
        sb.append(eol);
        sb.append("CALL SYMPUT('_SASWORKINGDIR',PATHNAME('_CWD'));");
        sb.append(eol);
        sb.append("RUN;");
        sb.append(eol);
        sb.append("FILENAME _CWD;");
        sb.append(eol);
        sb.append(eol);
        sb.append("%LET _SASPROGRAMFILE = ");
        // The file URI comes from the preference map, which getCodeWrappingPreferenceMap fills
        // from the submission's URI.
        sb.append(escapeSASMacroString(preferences.get("fileuri")));
        sb.append(";");
        sb.append(eol);
        sb.append("%LET _BASEURL = %BQUOTE(");
        // When no base URL is known, _BASEURL is set to an empty %BQUOTE().
        if (preferences.get("baseurl") != null){
        	sb.append(preferences.get("baseurl"));
        }
        sb.append(");");
        sb.append(eol);
        
        sb.append("%LET _EXECENV=SASStudio;");
        sb.append(eol);
        
        sb.append("DATA _NULL_;");
        sb.append(eol);
        sb.append("CALL SYMPUT(\"GRAPHINIT\",\"\");");
        sb.append(eol);
        sb.append("CALL SYMPUT(\"GRAPHTERM\",\"\");");
        sb.append(eol);
        sb.append("RC=TSLVL('").append(GRAPH_DETECTION_MODULE).append("','N');");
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
		// The _DATAOUT_* macro variables are set empty and then deleted, so after the run
		// getOutputMacros only finds names set by this submission's code.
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
        
        //set the _SASWS_ to the home directory of user
		sb.append("%LET _SASWS_ = %BQUOTE(");
		// _SASWS_ is the user's home directory taken from the preference map.
		sb.append(preferences.get("homePath"));
		sb.append(");");
		sb.append(eol);
		
		// Set the temporary folder to the submission folder
		sb.append("%LET _SASWSTEMP_=%BQUOTE(");
		sb.append(generateSubmitImagesPath(session,submission.getId()));
		sb.append(");");
		sb.append(eol);
        
        //turn the listing off
		sb.append("ODS LISTING CLOSE;");
		sb.append(eol);
		
		// Before SAS 9.4 the LISTING destination also gets the submission folder as its GPATH.
		if (sasVersion < 9.4) // only needed before SAS 9.4
		{
			sb.append("ODS LISTING GPATH=\"&_SASWSTEMP_\";");
			sb.append(eol);
		}
		
		// This turns autonavigation off so we don't get quote characters inserted back into HTML - '"dmswi.uid"'
		sb.append("ODS AUTONAVIGATE OFF;");
		sb.append(eol);
		
		//enable graphs
		sb.append("ODS GRAPHICS ON;");
		sb.append(eol);
		
		// Default title is "SAS Results"; a submission label replaces it with the localized prefix
		// plus the label, quotes doubled.
		String title = "(TITLE='SAS Results')";
		Locale locale = getJobLocale(session);

		if (!StringUtil.isNullOrEmpty( submission.getLabel() )) {
			String safe = formatResultsTitle(submission.getLabel(), locale);
			title = "(TITLE='" + safe + "')"; 
		}
		
        // SAS 9.4 and later use HTML5 with inline bitmaps and SVG. Earlier versions use HTML3,
        // with PATH and GPATH set to the submission folder and empty URL prefixes.
        if (sasVersion >= 9.4) 
		{
			if (isMVS) {
				sb.append("OPTIONS FILESYSTEM=HFS;");
				sb.append(eol);
			}
            
            String ODSStatement = "";
            if (generateSVG == false){
				ODSStatement = "ODS HTML5 (ID=WEB) DEVICE=PNG GPATH=\"&_SASWSTEMP_\" ENCODING=utf8 ";
			}
			else{
				// SVG output adds an anchor built from the first 15 characters of the submission
				// id; a shorter id makes substring throw.
				ODSStatement = "ODS HTML5 (ID=WEB) DEVICE=SVG GPATH=\"&_SASWSTEMP_\" ENCODING=utf8 ANCHOR='web-" + submission.getId().substring(0, 15) + "'";		
			}
			if (enableAccessibleGraph && sasVersion >= 9.44){
				// ACCESSIBLE_GRAPH is added only when the preference is on and the server is SAS
				// 9.44 or later.
				ODSStatement = ODSStatement + " ACCESSIBLE_GRAPH FILE=_HTMLOUT ";
			}
			else{
				ODSStatement = ODSStatement + " FILE=_HTMLOUT ";
			}
			
            sb.append(ODSStatement);
            sb.append(title);
            sb.append(" STYLE="); sb.append(htmlStyle); 
            sb.append(" OPTIONS(BITMAP_MODE='INLINE' OUTLINE='ON' SVG_MODE='INLINE' CSS_PREFIX='.ods_");
            sb.append(submission.getId());
            sb.append("' BODY_ID='div_");
            sb.append(submission.getId());
            sb.append("' );");
            sb.append(eol);
        } else {
			sb.append("ODS HTML3 (ID=WEB) ENCODING=utf8 FILE=_HTMLOUT ");
			sb.append(title);
			sb.append(" STYLE="); sb.append(htmlStyle);
			sb.append(eol);
			sb.append("GPATH=\"&_SASWSTEMP_\" (URL='')");
			sb.append(eol);
			sb.append("PATH=\"&_SASWSTEMP_\" (URL='');");
			sb.append(eol);
        }
        
        if ( submission.isRtfEnabled() ) {
	        // Writes RTF with the chosen style to _RTFOUT; sasdate is passed as an ODS RTF option.
	        sb.append("ODS RTF (ID=WEB) STYLE="); sb.append(rtfStyle); sb.append(" FILE=_RTFOUT sasdate;");
			sb.append(eol);
        }
        
        if ( submission.isPdfEnabled() ) {
        	// PDF uses the chosen style, adds NOTOC when the TOC preference is false, and asks for
        	// ACCESSIBLE output only on SAS 9.44 or later with the preference on.
        	sb.append("ODS PDF (ID=WEB) STYLE="); sb.append(pdfStyle);
        	if (!produceTOC)
        	{
        		sb.append(" NOTOC ");
        	}
        	if (enableAccessiblePDF && sasVersion >= 9.44){
        		sb.append(" FILE=_PDFOUT ACCESSIBLE;");
        	}
        	else{
        		sb.append(" FILE=_PDFOUT;");
        	}
        	sb.append(eol);
        }
		sb.append("&GRAPHINIT;");
		sb.append(eol);
		// FIRSTOBS and OBS are reset so limits left by earlier code in the same workspace do not
		// cut the user's reads.
		sb.append("OPTIONS FIRSTOBS=1;");
		sb.append(eol);
		sb.append("OPTIONS OBS=MAX;");
		sb.append(eol);
		sb.append("OPTIONS DTRESET DATE NUMBER NOTES;");
		sb.append(eol);
		
		// The test runs on the upper-cased code, so the word matches in any case and anywhere,
		// including comments and string literals.
		if (code.toUpperCase().indexOf("GOPTIONS") > -1){
			String warning = NLSUtils.getResourceBundle(null, locale).getString("GOptionsWarning.txt");
			// remove any "%put" parameter if it's there
			warning = warning.replaceAll("%put", "");
			warning = warning.replaceAll(";", "");
	        sb.append("%put %bquote(");
	        sb.append(warning.trim());
	        sb.append(");");
	        sb.append(eol);
		}
		
		// Same warning step for code that mentions ODS, using ODSWarning.txt.
		if (code.toUpperCase().indexOf("ODS") > -1){
			String warning = NLSUtils.getResourceBundle(null, locale).getString("ODSWarning.txt");
			// remove any "%put" parameter if it's there
			warning = warning.replaceAll("%put", "");
			warning = warning.replaceAll(";", "");
	        sb.append("%put %bquote(");
	        sb.append(warning.trim());
	        sb.append(");");
	        sb.append(eol);
		}
		// turn notes and source back on for the user code
		if (!showODSWrapper){
			if (isMVS) {
				sb.append("OPTIONS NOTES SOURCE NOSYNTAXCHECK;"); 
				sb.append(eol);
			} else {					
				sb.append("OPTIONS NOTES STIMER SOURCE NOSYNTAXCHECK;");
				sb.append(eol);
			}
		}   
		else{
			sb.append("OPTIONS NOSYNTAXCHECK;");
			sb.append(eol);
		}
		
		sb.append(eol);
		sb.append(code);
		sb.append(eol);
		sb.append(eol);
		
		// After the user code the wrapper hides its own teardown from the log again, as at the
		// start.
		if (!showODSWrapper){
			if (isMVS) {
				// STIMER is left out on MVS
				sb.append("OPTIONS NONOTES NOSOURCE NOSYNTAXCHECK;");
				sb.append(eol);
			} else {
				sb.append("OPTIONS NONOTES NOSTIMER NOSOURCE NOSYNTAXCHECK;");
				sb.append(eol);
			}
		}   
		else{
			sb.append("OPTIONS NOSYNTAXCHECK;");
			sb.append(eol);
		}
		
        sb.append("ODS HTML CLOSE;");
		sb.append(eol);
        sb.append("&GRAPHTERM;");
		sb.append(" ;*';*\";*/;RUN;QUIT;");
        sb.append(eol);
		sb.append("QUIT;RUN;");
		sb.append(eol);
		// The close matches the destination opened earlier: HTML3 before SAS 9.4, HTML5 from SAS
		// 9.4 on.
		if (sasVersion < 9.4)
		{
			sb.append("ODS HTML3 (ID=WEB) CLOSE; \n");
        }
		else
		{
			sb.append("ODS HTML5 (ID=WEB) CLOSE; \n");
        }
        sb.append(eol);    	
		if ( submission.isRtfEnabled() ) {
			sb.append("ODS RTF (ID=WEB) CLOSE;");
			sb.append(eol);
		}
		
		if ( submission.isPdfEnabled() ) {
		    sb.append("ODS PDF (ID=WEB) CLOSE;");
			sb.append(eol);
		}
		sb.append("FILENAME _GSFNAME;");
		sb.append(eol);
        sb.append("DATA _NULL_;");
        sb.append(eol);
        sb.append("RUN;");
        sb.append(eol);
		// Final options restore notes and source and turn SYNTAXCHECK back on for whatever runs
		// next in the workspace.
		if (isMVS) {
			// STIMER is left out on MVS
			sb.append("OPTIONS NOTES SOURCE SYNTAXCHECK;"); 
			sb.append(eol);
		} else {					
			sb.append("OPTIONS NOTES STIMER SOURCE SYNTAXCHECK;");
			sb.append(eol);
		}

		return sb.toString();
	}
	
	/**
	 * Merges the general, editor, results and tables preferences into one string map, in that
	 * order, so a key present in several files takes the value from the later file. The four fixed
	 * keys added last override any preference with the same name.
	 */
	private static Map<String, String> getCodeWrappingPreferenceMap(RestSession session, String fileUri){
		Map<String, String> prefsReturn = new HashMap<String, String>();
		
		Map prefsGeneral = getPreferences(session, "SWE.optionPreferencesGeneral.key");
		copyMap(prefsGeneral, prefsReturn);
		
		Map prefsEditor = getPreferences(session, "SWE.optionPreferencesEditor.key");
		copyMap(prefsEditor, prefsReturn);
		
		Map prefsResults = getPreferences(session, "SWE.optionPreferencesResults.key");
		copyMap(prefsResults, prefsReturn);
		
		Map prefsTables = getPreferences(session, "SWE.optionPreferencesTables.key");
		copyMap(prefsTables, prefsReturn);
		
		// Add the following plus KV pairs
		prefsReturn.put("locale", session.lookupLocale().toString());
		prefsReturn.put("fileuri", fileUri);
		prefsReturn.put("baseurl", session.getBaseURL());
		prefsReturn.put("homePath", session.getUserDirectory()); 
		
		return prefsReturn;
		
		 
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void copyMap(Map source, Map<String, String> destination){
		if ( null != source ) {
			for( Object keyObj: source.keySet() ) {
				String key = keyObj.toString();
				String val = "";
				Object valObj = source.get( key );
				if ( null != valObj )
					val = valObj.toString();
				destination.put( key, val );
			}
		}
	}
	
	
    /**
     * Picks the cancel code for the session's SAS version.
     */
    public static String getCancelCode(RestSession session)
            throws Exception
    {
        double version = session.getSasVersion();
        return getCancelCode(version);
    }

    public static String getCancelCode(double version)
            throws Exception
    {
		String eol = System.getProperty("line.separator");

		// SAS code
		StringBuilder sb = new StringBuilder();
		sb.append( eol );
		sb.append( eol );
		sb.append("options nonotes nosource nosyntaxcheck;");
		sb.append(eol);
        sb.append("data _null_;");
        sb.append(eol);
        sb.append("call symput(\"GraphInit\",\"\");");
        sb.append(eol);
        sb.append("call symput(\"GraphTerm\",\"\");");
        sb.append(eol);
        sb.append("RC=TSLVL('").append(GRAPH_DETECTION_MODULE).append("','N');");
		sb.append(eol);
        sb.append("_ERROR_=0;");
        sb.append(eol);
        sb.append("IF (RC^=' ' ) THEN DO;");
        sb.append(eol);
        // Unlike the submission wrappers, the cancel code sets DEVICE=PNG in GRAPHINIT for every
        // version.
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
		sb.append(" ;*';*\";*/;RUN;QUIT;");
		sb.append(eol);
		sb.append("QUIT;RUN;");
		sb.append(eol); 
    	if ( version < 9.4 )
    	{
    		sb.append( "ods html3 (id=web) close;" ); sb.append( eol );
    	}
    	else
    	{
    		sb.append( "ods html5 (id=web) close;" ); sb.append( eol );
    	}
    	sb.append( "ods rtf (id=web) close;" ); sb.append( eol );
    	sb.append( "ods pdf (id=web) close;" ); sb.append( eol );
		sb.append( "filename _gsfname;" ); sb.append( eol );
        sb.append( "options notes stimer source syntaxcheck;" ); sb.append( eol );

		return sb.toString();
    }

	/**
	 * Member names may have up to 32 characters and may be written as n-literals such as 'my
	 * data'n. With isExtend, spaces and most punctuation are allowed.
	 */
	public static String validMemberName(String member, boolean isExtend, RestSession session) throws Exception {
		Locale locale = getJobLocale(session);
		return validateSASName(member, 32, true, isExtend, locale);
	}

	/**
	 * Plain SAS names: at most 8 characters, no n-literal form, letters, digits and underscore
	 * only.
	 */
	public static String validateSASName(String name, RestSession session) throws Exception {
		Locale locale = getJobLocale(session);
		return validateSASName(name, 8, false, false, locale);
	}

	/**
	 * Returns true unless the tables preference names a VALIDMEMNAME other than EXTEND. A missing
	 * preferences file makes prefsTables null; the exception is caught, so the result is then
	 * true.
	 */
	public static boolean isExtendMode(RestSession session){
		boolean rc = true;
		Map prefsTables = getPreferences(session, "SWE.optionPreferencesTables.key");
		
		try{
			if (prefsTables.containsKey("validMemNameValue")){
				String vmn = prefsTables.get("validMemNameValue").toString();
				rc = vmn.equalsIgnoreCase("EXTEND");
			}
		} catch (Exception e) {
			logger.debug("Unable to read VMN preference.", e);
			
		}
		return rc;
	}
	/**
	 * Validates and upper-cases a SAS name and throws a localized exception on the first rule it
	 * breaks. With checkNlit, "'my data'n" becomes "MY DATA" (7 characters). That passes in extend
	 * mode but fails the letters-digits-underscore rule otherwise. Without checkNlit, surrounding
	 * spaces are trimmed first; "_abc1" passes, while "1abc" fails on its first character.
	 */
	public static String validateSASName(String name, int length, boolean checkNlit, boolean isExtend, Locale locale) throws Exception {
		String originalName = name;
		if (checkNlit) {
			// Quotes are removed only when the name both starts with a quote and ends with 'n;
			// otherwise the quotes count as characters of the name.
			if (name.startsWith("'") &&  name.endsWith("'n")) {
				name = name.substring(1);
				name = name.substring(0, name.length() - 2);
			}
		} else {
			name = name.trim();
		}
		name = name.toUpperCase();
		// Length is checked after the n-literal quotes are removed, so "'abc'n" counts as 3
		// characters.
		if (name.length() > length) 
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class, locale, "InvalidSASName.fmt", originalName));
		if (name.trim().length() == 0) 
			throw new Exception(NLSUtils.getResourceBundle(null, locale).getString("SASNameMusthaveOneChar.txt"));
		if (name.contains("\0"))
			throw new Exception(NLSUtils.getResourceBundle(null, locale).getString("NoNullSASName.txt"));
		if (isExtend){
			// invalid characters are / * ? " < > | : -
			if (name.startsWith(" ") || name.startsWith(".")){
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, locale).getString("InvlidSASNameStart.txt"));
			}
			// The class holds / * ? " < > | : - (the dash sits last, so it is literal); any one of
			// them rejects the name.
			Pattern pattern = Pattern.compile("[/\\*?\"<>|:-]");
			Matcher m = pattern.matcher(name);
			if(m.find()) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, locale).getString("NoSASReservedChar.txt"));
			}
		}
		else{
			// Non-extend names must start with a letter or underscore and contain only letters,
			// digits and underscores; Character.isLetter accepts non-ASCII letters too.
			if (!((name.charAt(0) == '_') || Character.isLetter(name.charAt(0)))) 
				throw new Exception(NLSUtils.formatMessage(NLSUtils.class, locale, "InvalidSASName.fmt", originalName));
			for (int i = 0; i < name.length(); ++i) {
				char c = name.charAt(i);
				if (!(Character.isLetterOrDigit(c) || (c == '_'))) 
					throw new Exception(NLSUtils.formatMessage(NLSUtils.class, locale, "InvalidSASName.fmt", originalName));
			}
		}
		return name;
	}	
	
	/**
	 * Escapes only &, > and <; & goes first so the entities made afterwards are not escaped again.
	 * For example, "a<b&c" gives "a&lt;b&amp;c". Quotes are left as they are.
	 */
	public static String escapeHTML(String in){
		String out = in;
		out = out.replace("&", "&amp;");
		out = out.replace(">", "&gt;");
		out = out.replace("<", "&lt;");
		return out;
	}
	
	/**
	 * Reads all macro variables whose names match the LIKE pattern '_DATAOUT%', the ones a
	 * submission's code may set.
	 */
	public static Properties getOutputMacros(IDataService dataService) throws Exception{
		return getMacrosFromWorkspace(dataService, "name like '_DATAOUT%' ");
	}
	
	/**
	 * Returns SYSUSERID from the workspace, or "" when it is missing or cannot be read.
	 */
	public static String  getSysUserIdFromWorkspace(IDataService dataService) throws Exception{
		String user = "";
		
		Properties p = getMacrosFromWorkspace(dataService,"name = 'SYSUSERID' ");
		if (p.containsKey("SYSUSERID")) {
			Object valueAsObject = p.get("SYSUSERID");
			if (null != valueAsObject)
				user = valueAsObject.toString();
		}
		return user;
	}
	
	/**
	 * Returns SYSSTREAMINGLOG, or "" when absent.
	 */
	public static String getSysStreamingLog(IDataService dataService) throws Exception{
		String user = "";
		
		Properties p = getMacrosFromWorkspace(dataService,"name = 'SYSSTREAMINGLOG' ");
		if (p.containsKey("SYSSTREAMINGLOG")) {
			Object valueAsObject = p.get("SYSSTREAMINGLOG");
			if (null != valueAsObject)
				user = valueAsObject.toString();
		}
		return user;
	}
	
	/**
	 * Returns SYSUSERNAME, or "" when absent.
	 */
	public static String  getSysUserNameFromWorkspace(IDataService dataService) throws Exception{
		String user = "";
		
		Properties p = getMacrosFromWorkspace(dataService,"name = 'SYSUSERNAME' ");
		if (p.containsKey("SYSUSERNAME")) {
			Object valueAsObject = p.get("SYSUSERNAME");
			if (null != valueAsObject)
				user = valueAsObject.toString();
		}
		return user;
	} 
	
	/**
	 * Returns SYSHOSTNAME trimmed, or "" when absent.
	 */
	public static String getSysHostNameFromWorkspace(IDataService dataService) throws Exception{
		String host = "";
		
		Properties p = getMacrosFromWorkspace(dataService,"name = 'SYSHOSTNAME' ");
		if (p.containsKey("SYSHOSTNAME")) {
			Object valueAsObject = p.get("SYSHOSTNAME");
			if (null != valueAsObject)
				host = valueAsObject.toString();
		}
		return host.trim();
	}
	/**
	 * Returns SYSCASINIT trimmed, or "" when absent.
	 */
	public static String getSysCasInitFromWorkspace(IDataService dataService) throws Exception{
		String casinit = "";
		
		Properties p = getMacrosFromWorkspace(dataService,"name = 'SYSCASINIT' ");
		if (p.containsKey("SYSCASINIT")) {
			Object valueAsObject = p.get("SYSCASINIT");
			if (null != valueAsObject)
				casinit = valueAsObject.toString();
		}
		return casinit.trim();
	}
	
	/**
	 * Returns SYSJOBID, or "" when absent.
	 */
	public static String  getSysJobIdFromWorkspace(IDataService dataService) throws Exception{
		String user = "";
		
		Properties p = getMacrosFromWorkspace(dataService,"name = 'SYSJOBID' ");
		if (p.containsKey("SYSJOBID")) {
			Object valueAsObject = p.get("SYSJOBID");
			if (null != valueAsObject)
				user = valueAsObject.toString();
		}
		return user;
	}
	
	/**
	 * Runs "select name,value from sashelp.vmacro where <whereFilter>" over a JDBC connection on
	 * the workspace and returns trimmed name/value pairs. whereFilter is appended verbatim, so it
	 * must be a complete SQL condition. On any failure the error is logged and the pairs read so
	 * far are returned, possibly none.
	 */
	public static Properties getMacrosFromWorkspace(IDataService dataService,String whereFilter) throws Exception {
		
		Properties p = new Properties();

        MVAConnection connection = null;
        try {
        	Properties jdbcProps = new Properties();
        	connection = new MVAConnection(dataService, jdbcProps);
            String sql = "select name,value from sashelp.vmacro ";
        	sql += " where " + whereFilter;        	
                            
            Statement s = connection.createStatement();
            ResultSet rs = s.executeQuery(sql);
            while(rs.next())
            {    				
				// A later row with the same trimmed name replaces an earlier one.
				p.setProperty(rs.getString(1).trim(), rs.getString(2).trim());
            }
            rs.close();
            s.close();

	        connection.close();
	        // Setting the connection to null after closing it keeps the finally block from closing
	        // it a second time.
	        connection = null;
        }		
        catch (Exception e) {
            logger.error("Unable to retrieve macros from workspace.", e);
            return p;
        }
        finally {
            if (connection != null) {
                connection.close();
            }
        }

		return p;
	}
	
	/**
	 * Reads work.pid_status, the table built by the macro from getSASMacroToGetProcessStatus, into
	 * pid-to-status pairs. A missing table or any other failure is logged and gives the pairs read
	 * so far.
	 */
	public static Properties getProcessStatusFromWorkspace(IDataService dataService)throws Exception {
		Properties p = new Properties();

        MVAConnection connection = null;
        try {
        	Properties jdbcProps = new Properties();
        	connection = new MVAConnection(dataService, jdbcProps);
        	
        	String sql = "select processid,status from work.pid_status; ";
        	
        	Statement s = connection.createStatement();
            ResultSet rs = s.executeQuery(sql);
            while(rs.next())
            {    				
				p.setProperty(rs.getString(1).trim(), rs.getString(2).trim());
            }
            rs.close();
            s.close();

	        connection.close();
	        connection = null;
        }		
        catch (Exception e) {
            logger.error("Unable to retrieve macros from workspace.", e);
            return p;
        }
        finally {
            if (connection != null) {
                connection.close();
            }
        }

		return p;
	}
	
	// Builds the SAS code that starts an interactive submission.
	public static String getInteractiveStart(Submission submission, String uuid) throws Exception {
		// Builds the setup part of an interactive session. It sets the locale and naming options
		// and points one-level names at WEBWORK. It assigns a shared _HTMLOUT, sets the client
		// macros and graph macros, then opens ODS HTML5. No user code is added and nothing here
		// closes the destination.
		double version = submission.findSession().getSasVersion();
		SessionController.getApplicationContext();
		String host = submission.findSession().getSasHost();
		boolean enableAccessibleGraph = false;
		boolean mvs = (host.indexOf("z/OS") > -1);
		String eol = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		// Defaults V7 and COMPAT apply when the tables preferences do not set these names.
		String vvn = "V7";
		String vmn = "COMPAT";
		boolean generateSVG = false;
		String htmlStyle = "Htmlblue";
		// Default style is Htmlblue, or Sasweb before SAS 9.3; a htmlOutputStyle preference
		// replaces it.
		if (version < 9.3){
			htmlStyle = "Sasweb";
		} 
		
		RestSession session = submission.findSession();
		Map<String, Object> prefsResults = getPreferences(session, "SWE.optionPreferencesResults.key"); // get HTML option
		getPreferences(session, "SWE.optionPreferencesGeneral.key");
		Map<String, Object> prefsTables = getPreferences(session, "SWE.optionPreferencesTables.key");
		if (prefsResults != null) {
			Object o = prefsResults.get("htmlOutputStyle");
			if (o != null) {
				htmlStyle = o.toString();
			}
			if (prefsResults != null && prefsResults.containsKey("generateSVG")){
				generateSVG = Boolean.parseBoolean(prefsResults.get("generateSVG").toString());
			}
		}
		
		
		try{
			if (prefsResults != null && prefsResults.containsKey("enableAccessibleGraph")){
				enableAccessibleGraph = Boolean.parseBoolean(prefsResults.get("enableAccessibleGraph").toString());
			}
		}catch (Exception e){
			logger.debug("Unable to read accessible graph preference.", e);
		}
		
		try{
			// If the tables preferences file is missing, prefsTables is null; the exception is
			// caught and the default stays.
			if (prefsTables.containsKey("validVarNameValue")) {
				vvn = prefsTables.get("validVarNameValue").toString();
			}
		} catch (Exception e) {
			logger.debug("Unable to read VVN preference.", e);
		}
		
		try{
			if (prefsTables.containsKey("validMemNameValue")) {
				vmn = prefsTables.get("validMemNameValue").toString();
			}
		} catch (Exception e) {
			logger.debug("Unable to read VMN preference.", e);
		}
		

		sb.append("OPTIONS NOSYNTAXCHECK;");
		sb.append(eol);
		
		// We only set the locale if the result is NOT xx (language only).  otherwise, use default.
		String l = submission.findSession().lookupLocale().toString();
		// The locale is set only when its text contains no "xx" in any case; "en_US" is applied,
		// while "en_XX" leaves the server default.
		if (l.toLowerCase().indexOf("xx") == -1){
			sb.append("OPTIONS LOCALE="); sb.append(submission.findSession().lookupLocale().toString()); 
			sb.append(" DFLANG=LOCALE;");
			sb.append(eol);
		}
		
		sb.append("OPTIONS VALIDMEMNAME=COMPAT;");
		sb.append(eol);
		
		// WEBWORK points at the session's webwork folder, and USER=WEBWORK sends one-level table
		// names there instead of WORK.
		sb.append("LIBNAME WEBWORK \"" + submission.findSession().getWebwork() + "\";");
		sb.append(eol);
		sb.append("OPTIONS USER=WEBWORK;");
		sb.append(eol);
		
		// On other hosts _HTMLOUT is a shared temporary file without a byte order mark. On z/OS a
		// named file is made in the WEBWORK folder instead, with shared internal locking. Its name
		// uses the current millis in base 36; 1000 ms would give "html_rs.html".
		if(!mvs) {
			sb.append("FILENAME _HTMLOUT TEMP SHARE NOBOM;");
		} else {
			sb.append("DATA _NULL_;");
			sb.append(eol);
			sb.append("PATH=PATHNAME('WEBWORK');");
			sb.append(eol);
			sb.append("HTML=CAT(STRIP(PATH),'/','html_");
			sb.append(Long.toString(System.currentTimeMillis(), 36));
			sb.append(".html');");
			sb.append(eol);
			sb.append("RC=FILENAME('_HTMLOUT',HTML,'DISK','LOCKINTERNAL=SHARED');");
			sb.append(eol);
			sb.append("RUN;");
			sb.append(eol);
		}
		sb.append(eol);
		
		sb.append("FILENAME _GSFNAME TEMP;");
		sb.append(eol);
		sb.append("%LET SYSCC=0;");
		sb.append(eol);
		sb.append("%LET _CLIENTAPP='SAS Studio';");
		sb.append(eol);
		sb.append("%LET _CLIENTAPPABREV=Studio;");
        sb.append(eol);
        sb.append("%LET _CLIENTAPPVERSION=3.82;");
		sb.append(eol);
        sb.append("%LET _CLIENTVERSION=3.82;");
		sb.append(eol);
		sb.append("%LET _CLIENTMODE=interactive;");
		sb.append(eol);
        sb.append("%LET _SASSERVERNAME=%BQUOTE(" + session.getServerName() + ");");
		sb.append(eol);
        sb.append("%LET _SASHOSTNAME=%BQUOTE(" + session.getSasSysHostName() + ");");
		sb.append(eol);
        sb.append("%LET _SASPROGRAMFILEHOST=%BQUOTE(" + session.getSasSysHostName() + ");");
		sb.append(eol);
        
        sb.append("%LET _CLIENTUSERID=%BQUOTE(" + session.getSasSysUserId() + ");");
		sb.append(eol);
		if (session.getRemoteSession().DirectoryService.getUserName() != null  && session.getRemoteSession().DirectoryService.getUserName().trim().length() > 0){
			sb.append("%LET _CLIENTUSERNAME=%BQUOTE(" + session.getRemoteSession().DirectoryService.getUserName() + ");");
		}
		else{
			sb.append("%LET _CLIENTUSERNAME=%BQUOTE(" + session.getSasSysUserName() + ");");
		}
		sb.append(eol);
		sb.append("%LET CLIENTMACHINE=%BQUOTE(" + session.getClientHost() + ");");
		sb.append(eol);
		sb.append("%LET _CLIENTMACHINE=%BQUOTE(" + session.getClientHost() + ");");
		sb.append(eol);
		sb.append("%let SASWORKLOCATION=\"%sysfunc(getoption(work))/\";");
        sb.append(eol);
        sb.append("FILENAME _CWD '.';");
        sb.append(eol);
        sb.append("DATA _NULL_;");
        sb.append(eol);
        sb.append("CALL SYMPUT('_SASWORKINGDIR',PATHNAME('_CWD'));");
        sb.append(eol);
        sb.append("RUN;");
        sb.append(eol);
        sb.append("FILENAME _CWD;");
        sb.append(eol);
        
        sb.append("%LET _EXECENV=SASStudio Interactive;");
        sb.append(eol);
        
        sb.append("%LET _SASPROGRAMFILE = ");
		sb.append(escapeSASMacroString(submission.getUri()));
        sb.append(";");
        sb.append(eol);
        
        sb.append("DATA _NULL_;");
        sb.append(eol);
        sb.append("CALL SYMPUT(\"GRAPHINIT\",\"\");");
        sb.append(eol);
        sb.append("CALL SYMPUT(\"GRAPHTERM\",\"\");");
        sb.append(eol);
        sb.append("RC=TSLVL('").append(GRAPH_DETECTION_MODULE).append("','N');");
        sb.append(eol);
        sb.append("_ERROR_=0; ");
        sb.append(eol);
        sb.append("IF (RC^=' ' ) THEN DO;");
        sb.append(eol);
        
        // OPTIONS is a global statement, so VALIDVARNAME and VALIDMEMNAME take effect even though
        // they sit inside the DATA step's IF block, whatever TSLVL returns.
        sb.append("OPTIONS VALIDVARNAME=");
		sb.append(vvn);
		sb.append(";");
		sb.append(eol);
		
		sb.append("OPTIONS VALIDMEMNAME=");
		sb.append(vmn);
		sb.append(";");
		sb.append(eol);
       
        // Before SAS 9.4 the graph setup also forces DEVICE=PNG; from SAS 9.4 the device comes
        // from the ODS statement.
        if (version < 9.4){
			sb.append("CALL SYMPUT(\"GRAPHINIT\",\"GOPTIONS RESET=ALL DEVICE=PNG GSFNAME=_GSFNAME;\");");
	        sb.append(eol);
		}
		else{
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
		
		
        //set the _SASWS_ to the home directory of user
		sb.append("%LET _SASWS_ = %BQUOTE(");
		sb.append(submission.findSession().getUserDirectory());
		sb.append(");");
		sb.append(eol);
		
		// Set the temporary folder to the submission images folder
		sb.append("%LET _SASWSTEMP_=%BQUOTE(");
		sb.append(generateSubmitImagesPath(session,submission.getId()));
		sb.append(");");
		sb.append(eol);
		
		
        //turn the listing off
		sb.append("ODS LISTING CLOSE;");
		sb.append(eol);
		// Unlike wrapSASCode, LISTING gets the submission folder as GPATH for every version.
		sb.append("ODS LISTING GPATH=\"&_SASWSTEMP_\";");
		sb.append(eol);
		sb.append("ODS AUTONAVIGATE OFF;");
		sb.append(eol);
		sb.append("ODS GRAPHICS ON;");
		sb.append(eol);
		
		
		// The title prefix uses the session locale directly rather than getJobLocale, and the
		// quotes are doubled in the same way as in formatResultsTitle.
		String title = "(TITLE='SAS Results')";
		if (submission.getLabel() != null && submission.getLabel().length() > 0){
			String resultsTitle = NLSUtils.getResourceBundle(null, submission.findSession().lookupLocale()).getString("ResultsTitle.txt");
			String label = submission.getLabel();
			// The label was decoded when the submission was created.
			String safe = resultsTitle;
			safe = safe + label;
			// Escape single quote if necessary
			safe = safe.replaceAll("'", "''");
			title = "(TITLE='" + safe + "')";
		}
        
        if (mvs) {
			sb.append("OPTIONS FILESYSTEM=HFS;");
			sb.append(eol);
		}
        
		if ( generateSVG == false )
		{
			sb.append("ODS HTML5 (ID=WEB) DEVICE=PNG GPATH=\"&_SASWSTEMP_\" ENCODING=utf8 "); 
		}
		else
		{
			sb.append("ODS HTML5 (ID=WEB) DEVICE=SVG GPATH=\"&_SASWSTEMP_\" ENCODING=utf8 "); 
			// The SVG anchor uses the first 15 characters of the submission id; a shorter id makes
			// substring throw.
			sb.append( "ANCHOR='web-" + submission.getId().substring( 0, 15 ) + "' " );  
		}
        if ( enableAccessibleGraph && version >= 9.44) {
        	sb.append("ACCESSIBLE_GRAPH ");
        }
		sb.append("FILE=_HTMLOUT ");
        sb.append(title);
        sb.append(" STYLE="); sb.append(htmlStyle); 
            // WEBDMS='true' is passed only in the interactive ODS options; the CSS prefix and body
            // id carry the submission id as in wrapSASCode.
            sb.append(" OPTIONS(OUTLINE='ON' WEBDMS='true' BITMAP_MODE='INLINE' SVG_MODE='INLINE' CSS_PREFIX='.ods_");
            sb.append(submission.getId());
            sb.append("' BODY_ID='div_");
            sb.append(submission.getId());
            sb.append("' );");
        sb.append(eol);
		sb.append("&GRAPHINIT;");
		sb.append(eol);
		sb.append("OPTIONS FIRSTOBS=1;");
		sb.append(eol);
		sb.append("OPTIONS OBS=MAX;");
		sb.append(eol);
		// NOTES is not set here, unlike wrapSASCode, so the log options stay as the session has
		// them.
		sb.append("OPTIONS DTRESET DATE NUMBER;");
		sb.append(eol);
		return sb.toString();
	}
	
	/**
	 * Reads "<data dir>/preferences/<prefName>" as JSON; returns null when the file is missing or
	 * cannot be parsed, so callers must check for null.
	 */
	public static Map getPreferences(RestSession session, String prefName) {
		String fileName = session.getStudioDataDirectory() + "/preferences/" +  prefName;
		return convertJsonFileToMap(session.getId(), fileName);
	}
	
	/**
	 * Collects the extensions listed in the sasExtensions and txtExtensions preferences, in that
	 * order. Spaces and commas both separate entries, and only entries starting with "." are kept,
	 * lower-cased. For example, ".sas .SAS7,txt" gives ".sas" and ".sas7"; "txt" is dropped.
	 * Duplicates are kept. Any failure, such as a non-string value, returns what was collected so
	 * far.
	 */
	public static Vector getMVSTextExtensions(String uuid){
		Vector extensions = new Vector();
		try{
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			String file = session.getStudioDataDirectory() + "/preferences/SWE.optionPreferencesExtensions.key";
			Map<String, Object> map = convertJsonFileToMap(uuid,file);
			if (map == null)
				return extensions;
			String v = (String)map.get("sasExtensions");
			if(v != null && v.trim().length() > 0){
				v = v.replaceAll(" ", ",");
				String[] exts = v.split(",");
				if(exts !=null&&exts.length >0){
					for(int i=0;i<exts.length;i++){
						String ext = exts[i].trim();
						if(ext.startsWith(".")){
							extensions.add(ext.toLowerCase().trim());
						}
					}
				}
			}
			v = (String)map.get("txtExtensions");
			if (v != null && v.trim().length() > 0) {
				v = v.replaceAll(" ", ",");
				String[] exts = v.split(",");
				if (exts != null && exts.length > 0) {
					for (int i = 0; i < exts.length; i++) {
						String ext = exts[i].trim();
						if (ext.startsWith(".")) {
							extensions.add(ext.toLowerCase().trim());
						}
					}
				}
			}
		}
		catch(Exception e){
			// keep the extensions collected so far
		}
		return extensions;
	}
	
	/*
	 * read the file into a string then convert the JSON string to a map
	 */
	public static Map<String, Object> convertJsonFileToMap(String uuid, String fileName)
	{
		// Reads the file through a temporary workspace fileref in 4096-byte chunks, decodes it as
		// UTF-8 and parses it with Jackson into a map. Any failure is logged at debug level and
		// returns null. The finally block always releases the fileref and deassigns the name when
		// both were obtained.
		IFileref fileRef = null;   
        String assignedName = null;
        IWorkspace sasWs = null;
		try
		{
			//Get OctetSeq for the fileUri
	        FileReferenceService fileReferenceService = new FileReferenceService();
			sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
	        FileReferenceObject fileRefObject = fileReferenceService.createFileReference(uuid, sasWs, "", fileName, "DISK", "");
	        assignedName = fileRefObject.getName();
			String content = "";
			fileRef = sasWs.FileService().UseFileref(assignedName);
			IBinaryStream  sasStream = null;  
					
			sasStream = fileRef.OpenBinaryStream( StreamOpenMode.StreamOpenModeForReading );  
			OctetSeqHolder data  = new OctetSeqHolder(); 
			sasStream.Read(4096,  data);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
			while ( data.value != null && data.value.length != 0 )  
			{
				bos.write(data.value);
				sasStream.Read(4096, data);
			}   
			sasStream.Close();  
			// The whole file is held in memory before parsing, so it must be complete JSON text in
			// UTF-8.
			content = new String(bos.toByteArray(),"UTF-8");
			ObjectMapper mapper = new ObjectMapper();
		    Map<String,Object> userData = null;
			userData = mapper.readValue(content, Map.class);
			return userData;
		}
		catch( Exception e )
		{
			logger.debug("Unable to convert JSON to map.", e);
		}
		finally
		{
			if ( null != fileRef )
				fileRef._release();
		    try
		    {
		    	if ( null != sasWs && null != assignedName )
		    		sasWs.FileService().DeassignFileref(assignedName);
		    }
		    catch ( Exception e )
		    {
		    	logger.debug(e.getMessage());
		    }
		}
		return null;
		
	}
	
	/**
	 * Same as encodeExceptionWithLocale, using the JVM default locale for the fallback message.
	 */
	public static String encodeException(Exception e) {
		Locale defaultLocale = Locale.getDefault();
		return encodeExceptionWithLocale( e, defaultLocale );
	}
	
	/**
	 * validates the exception message and encodes the message before it is returned to the user
	 * if any error occurs then will attempt to return the unencoded message
	 * @param e the exception which contains the message that requires encoding
	 * @param locale the locale used for the fallback message
	 * @return String containing the encoded message
	 */
	public static String encodeExceptionWithLocale(Exception e, Locale locale) {
		try{
			String msg = e.getMessage();
			
			// A null message is replaced by the localized UnknownError.txt text before encoding.
			if (msg == null){
				msg = NLSUtils.getResourceBundle(null, locale).getString("UnknownError.txt");
				logger.debug("encodeException() - message is null", e);
			}
			
			msg = encodeURI(msg);
			
			return msg;
		} catch (Exception ie) {
			logger.error("encodeException() - error", ie);
			logger.debug("encodeException() - unable to encode", e);
			// If encoding or the lookup fails, the raw message is returned, which may be null.
			return e.getMessage();
		}
	}
	
	
	/**
	 * Encodes the string for use in a URI; % becomes %25 and the
	 * remaining text is encoded by encodeUriNoPercents.
	 * @param s - string
	 * @return the encoded string
	 */
	public static String encodeURI(String s) {
		// Splits the text at each "%", encodes each piece with encodeUriNoPercents and puts "%25"
		// in place of each percent sign. For example, "50% off" gives "50" + "%25" + "%20off" =
		// "50%25%20off". A trailing "%" gives a trailing "%25", and an empty string gives "".
		int beg = 0;
		int end = -1;
		String substring = "";
		String encoded = "";
		while(beg < s.length()) {
			end = s.indexOf("%", beg);
			if(end== - 1) {
				substring = s.substring(beg);
				encoded += encodeUriNoPercents(substring);
				break;
			}
			substring = s.substring(beg, end);
			encoded += (encodeUriNoPercents(substring)+"%25");

			//If there is more text.
			beg = end + 1;
		}
		return encoded;
	}

	/**
	 * URL-encodes the value, then turns the following codes back:
	 * + --> %20
	 * & --> &
	 * $ --> $
	 * # --> #
	 * ? --> ?
	 * ; --> ;
	 * / --> /
	 * !  --> !
	 * ' --> '
	 * ( --> (
	 * ) --> )
	 * ) --> )
	 * @ --> @
	 * , --> ,
	 * : --> :
	 * = --> =
	 * @param s - String containing the unencoded value
	 * @return String containing the encoded value
	 */
	private static String encodeUriNoPercents(String s){
		// URLEncoder turns spaces into "+", so "+" is changed to "%20" first. Only after that is
		// "%2B" turned back into "+", so a literal plus in the input stays a plus. For example, "a
		// b&c" encodes to "a+b%26c" and ends as "a%20b&c". The input never holds "%", since
		// encodeURI splits on it.
		String result = null;
		try {
			result = URLEncoder.encode(s, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%26", "&").replaceAll("\\%24", "\\$").replaceAll("\\%23", "#")
					.replaceAll("\\%3F", "?").replaceAll("\\%3B", ";").replaceAll("\\%2B", "+").replaceAll("\\%2F", "/").replaceAll("\\%21", "!").replaceAll("\\%27", "'")
					.replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%29", ")").replaceAll("\\%40", "@").replaceAll("\\%2C", ",").replaceAll("\\%3A", ":").replaceAll("\\%3D", "=");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this fallback only returns the input unchanged.
			result = s;
		}
		return result;
	}
	
	/**
	 * encodes the input value with SasPasswordString using the "sas002" method
	 * return an empty string if an error occurs
	 * @param in - String containg a unencoded value
	 * @return String containing the encoded value or an empty string if an error occurs
	 */
	public static String encodeValue(String in){
		// Null input and any encoding failure both give "", so callers cannot tell a failure from
		// empty input.
		try{			
			if (in == null){
				return "";
			}
			
			return SasPasswordString.encode("sas002", in);
		} catch (Exception e){
			return "";
		}
		
	}
	
	/**
	* converts plain text into an encoded String that looks like {we}HEXABCDEF...
	*/
	public static String weEncode(String in){
		// Text that already starts with "{we}" in any case is returned unchanged, so encoding
		// twice has no effect. An empty string encodes to empty bytes, giving "{we}". Any failure,
		// including null input, returns the input.
		String out = in;
		try{
			if (in.toUpperCase().startsWith("{WE}")) out = in;
			else {
				String codeData = null;
				byte[] utf8 = utf8Encode(in); //get utf8 bytes
				byte[] sasXXX = sasXXXEncode(utf8); //encrypt those bytes into an array	
				codeData = hexEncode(sasXXX); //convert the array to hex
				out = "{we}" + codeData;						
			}
		} catch (Exception e){
			out = in;
		}
		return out;
	}
	
	/**
	* converts an encoded text String, looking like {we}HEXABCDEF...
	* into plain text
	*/
	public static String weDecode(String in){	
		// Text without the "{we}" prefix is returned unchanged. After the 4-character prefix the
		// hex is decoded, decrypted and read as UTF-8. Odd-length or non-hex data makes hexDecode
		// return null, the next step then fails, and the input comes back unchanged.
		String out = in;
		try{
			if (!in.toUpperCase().startsWith("{WE}")) out = in;
			else{
				String data = in.substring(4);
				byte[] sasXXX = hexDecode(data);
				byte[] utf8 = sasXXXDecode(sasXXX);
				String str = utf8Decode(utf8);
				out = str;
			}
		} catch (Exception e){
			out = in;
		}
		return out;
	}
	
	/**
	* converts bytes into an upper case hex string
	*/
	private static String hexEncode(byte[] data){
		// Each byte becomes two upper-case hex digits; -1 becomes "FF" and 10 becomes "0A". An
		// empty array gives "".
		int dataL = data.length;
		if (dataL == 0) return "";				
		
		int bufL = dataL * 2;
		StringBuffer buf = new StringBuffer(bufL);
		for(int i=0; i<dataL; i++){						
			int b = data[i];	// signed byte			
			b = b & 0xFF; 	// unsigned byte value
			if (b < 16) buf.append("0");
			String h = Integer.toHexString(b);
			buf.append(h);								
		}					
		
		String hex = buf.toString();
		hex = hex.toUpperCase();
		return hex;					
	}

	/**
	* converts a String into UTF-8 bytes
	*/
	private static byte[] utf8Encode(String data) throws Exception{
		// Empty text maps to an empty array without calling getBytes.
		byte[] utf8;
		int dataL = data.length();
		if (dataL != 0) {
			utf8 = data.getBytes("UTF8");
		} else {
			utf8 = new byte[0];
		}
		
		return utf8;
	}
	
	/*
	 * converts UTF-8 bytes into a String
	 */
	private static String utf8Decode(byte[] utf8) throws Exception {	
		return new String(utf8, "UTF8");
	}
	
	/**
	* shared cipher used by weEncode() and weDecode()
	*/
	private static synchronized SasCrypto getSasCrypto(){
		// Builds the cipher once and reuses it for weEncode and weDecode; synchronization ensures
		// only one instance is made. Radix 16 tells SasCrypto how to read the key and power
		// values.
		if (_sasCrypto == null){			
			Properties properties = new Properties();		
			properties.put(SasCrypto.PROPERTYNAME_RADIX, "16");	
			properties.put(SasCrypto.PROPERTYNAME_KEY, "CRYPTO_KEY_PLACEHOLDER");
			properties.put(SasCrypto.PROPERTYNAME_POWER, "CRYPTO_POWER_PLACEHOLDER");					
			
			_sasCrypto = new SasCrypto( properties );									
		}		
		
		return _sasCrypto;
	}
	
	/**
	* decrypts bytes with the shared cipher
	*/
	private static byte[] sasXXXDecode(byte[] sasXXX) throws Exception{
		// The buffer is sized to the largest plain text the cipher text can hold. The method
		// returns null when nothing was decrypted or the count is impossibly large. It returns the
		// buffer itself when it is exactly full, and a trimmed copy when shorter.
		SasCrypto sasCrypto = getSasCrypto();
		int sasXXXL = sasXXX.length;
		int bufL = sasCrypto.getMaxPlainTextLength(sasXXXL);
		byte[] buf = new byte[bufL];
		
		ByteArrayInputStream sasXXXStream = new ByteArrayInputStream( sasXXX );
		int dataL = sasCrypto.decrypt(sasXXXStream, sasXXXL, buf, 0 );
		if ((dataL == 0) || (dataL > bufL)) 
			return null;
		else if (dataL == bufL) 
			return buf;
		else {
			byte[] data = new byte[dataL];
			System.arraycopy(buf, 0, data, 0, dataL);

			return data;			
		}
	}
	
	/**
	* converts a hex string into bytes; null if the string is not valid hex
	*/
	private static byte[] hexDecode(String hex){
		// Odd length or any pair that is not hex gives null. "0aff" gives the bytes 10 and -1.
		int hexL = hex.length();					
		if (hexL % 2 != 0) 
			return null;
		
		int dataL = hexL / 2;
		byte[] data = new byte[dataL];
		int strt, stop;
		for(int i=0; i<dataL; i++){
			strt = i*2;
			stop = strt + 2;
			String h = hex.substring(strt, stop);
			try	{ 
				data[i] = (byte)Integer.parseInt(h, 16); 
			} catch (NumberFormatException nfe) { 
				return null;
			}
		}
		
		return data;			
	}
		
	/**
	* encrypts bytes with the shared cipher
	*/
	private static byte[] sasXXXEncode(byte[] data) throws Exception{
		// Empty input is returned as is, without building the cipher.
		int dataL = data.length;
		if (dataL == 0) 
			return data;
				
		SasCrypto sasCrypto = getSasCrypto();		

		int bufL = sasCrypto.getCipherTextLength( dataL );
		ByteArrayOutputStream cStream = new ByteArrayOutputStream(bufL);
		sasCrypto.encrypt( data, 0, dataL, cStream );
		return cStream.toByteArray();
	}

	/**
	 * Decrypts text of the form "{HEX}" with a key from mutateDecodeHelper. Text not wrapped in
	 * braces is returned unchanged. Every brace is replaced by a space and the result trimmed, so
	 * "{ 0A }" yields "0A". Any failure, such as an expired key, is logged at debug level and
	 * returns the input.
	 */
	public static String mutateDecode(String in, String key){
		String out = in;
		try{
			if (!in.toUpperCase().startsWith("{") || !in.toUpperCase().endsWith("}")) out = in;
			else{
				String data = in.replace('{', ' ');
				data = data.replace('}', ' ');
				data = data.trim();
				
				byte[] sasXXX = SASUtils.hexDecode(data);
				byte[] utf8 = SASUtils.mutateDecodeHelper(sasXXX, key);
				String str = SASUtils.utf8Decode(utf8);
				out = str;
			}
		} catch (Exception e){
			logger.debug( "decode failed.", e );
		}
		return out;
	}
		
	/**
	 * The key is a weEncode payload without its prefix. Decoded and lower-cased, it must read
	 * "t.p.sp" in base 36. diff = t - |p - sp| must lie within 30000 ms of the current time. For
	 * example, p = 100, sp = 40 and t = now + 60 give diff = now, which passes. p and sp, written
	 * in hex, become the cipher's key and power.
	 */
	private static byte[] mutateDecodeHelper(byte[] sasXXX, String key) throws Exception {
		SasCrypto sasCrypto = null;
		
		key="{WE}"+key;
		key=weDecode(key).toLowerCase();
		
		String[] parts=key.split("\\.");
		long p=Long.parseLong(parts[1], 36);
		long sp=Long.parseLong(parts[2], 36);
		long t=Long.parseLong(parts[0], 36);
		long diff=t-Math.abs(p-sp);
		
		long ct=System.currentTimeMillis();
		
		//You have 30 seconds to do your operation
		if (Math.abs(diff-ct)>30000){
			throw new Exception("Key failure");
		}
		
		String keyHex = Long.toHexString(p);
		String powerHex = Long.toHexString(sp);
		
		Properties properties = new Properties();		
		properties.put(SasCrypto.PROPERTYNAME_RADIX, "16");
		properties.put(SasCrypto.PROPERTYNAME_KEY, keyHex);
		properties.put(SasCrypto.PROPERTYNAME_POWER, powerHex);					
		
		sasCrypto = new SasCrypto( properties );									
		int sasXXXL = sasXXX.length;
		int bufL = sasCrypto.getMaxPlainTextLength(sasXXXL);
		byte[] buf = new byte[bufL];
		
		ByteArrayInputStream sasXXXStream = new ByteArrayInputStream( sasXXX );
		int dataL = sasCrypto.decrypt(sasXXXStream, sasXXXL, buf, 0 );
		
		// Result sizing follows sasXXXDecode: null for zero or too many bytes, the buffer when
		// exactly full, a trimmed copy otherwise.
		if ((dataL == 0) || (dataL > bufL)) 
			return null;
		else if (dataL == bufL) 
			return buf;
		else {
			byte[] data = new byte[dataL];
			System.arraycopy(buf, 0, data, 0, dataL);

			return data;			
		}
	}
	
	/**
	 * Encrypts text into "{HEX}" with the key from mutateEncodeHelper. Text that already starts
	 * with "{" and ends with "}" is returned unchanged. Any failure returns the input.
	 */
	public static String mutateEncode(String in, String key){
		String out = in;
		try{
			if ( in.toUpperCase().startsWith("{") && in.toUpperCase().endsWith("}")) out = in;
			else{
				String codeData = null;
				byte[] utf8 = SASUtils.utf8Encode(in); //get utf8 bytes
				byte[] sasXXX = SASUtils.mutateEncodeHelper(utf8,key); //encrypt those bytes into an array	
				codeData = SASUtils.hexEncode(sasXXX); //convert the array to hex
				out = "{" + codeData + "}";
			}
		} catch (Exception e){
			out = in;
		}
		return out;		
	}
	
	/**
	 * Uses the same "t.p.sp" key layout as mutateDecodeHelper but skips the 30-second check. The
	 * first part is parsed with its value unused, so a malformed part still throws, and
	 * mutateEncode then returns its input. Empty data is returned unchanged without decoding the
	 * key.
	 */
	private static byte[] mutateEncodeHelper(byte[] data, String key) throws Exception {
		
		int dataL = data.length;
		if (dataL == 0) 
			return data;
		
		key="{WE}"+key;
		key=weDecode(key).toLowerCase();
		
		SasCrypto sasCrypto = null;
				
		String[] parts=key.split("\\.");
		long p=Long.parseLong(parts[1], 36);
		long sp=Long.parseLong(parts[2], 36);
		Long.parseLong(parts[0], 36);		
		
		String keyHex = Long.toHexString(p);
		String powerHex = Long.toHexString(sp);
		
		Properties properties = new Properties();		
		properties.put(SasCrypto.PROPERTYNAME_RADIX, "16");	
		properties.put(SasCrypto.PROPERTYNAME_KEY, keyHex);
		properties.put(SasCrypto.PROPERTYNAME_POWER, powerHex);					
		
		sasCrypto = new SasCrypto( properties );									

		int bufL = sasCrypto.getCipherTextLength( dataL );
		
		ByteArrayOutputStream cStream = new ByteArrayOutputStream(bufL);
		sasCrypto.encrypt( data, 0, dataL, cStream );
		return cStream.toByteArray();
	}
		
	/**
	 * Same as the four-argument form, treating the name as a file rather than a folder.
	 */
	public static String generateUniqueName(String sessionId, String newParentPath, String newName) throws Exception{
		return generateUniqueName(sessionId, newParentPath, newName, false);
	}
	
	/**
	 * Adds " - <copy>", then " - <copy>1", " - <copy>2" and so on before the extension until no
	 * item of that name exists in the parent. <copy> is the localized UniqueNameCopy.txt text. For
	 * example, "a.sas" may become "a - <copy>.sas", then "a - <copy>1.sas". ".bashrc" has an empty
	 * base, giving " - <copy>.bashrc". The session's StorageManager keeps the storage type set
	 * here.
	 */
	public static String generateUniqueName(String sessionId, String newParentPath, String newName, Boolean bDir) throws Exception{
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		StorageManager sm = session.getRemoteSession().StorageManager;
		
		int n = 0;
		String baseName;
		String ext;
		int index = newName.lastIndexOf('.');
		if (index == -1) {
			baseName = newName;
			ext = "";
		}
		else {
			baseName = newName.substring(0, index);
			ext = newName.substring(index);
		}
		
		String tmpPath = newParentPath;
		// A trailing "/" is added unless the parent already ends with a slash or backslash.
		if(tmpPath.endsWith("/")==false && tmpPath.endsWith("\\")==false)
			tmpPath = tmpPath +"/";
		// Paths under "ftpShortcuts" drop that prefix and are checked as FTP references; all
		// others are checked in the workspace.
		if(tmpPath.startsWith("ftpShortcuts")){
			tmpPath = tmpPath.replaceFirst("ftpShortcuts/", "");
			sm.setSaveStorageType("ftprefs");
		}
		else{
			sm.setSaveStorageType("workspace");
		}
		while(sm.fileExists(sessionId, tmpPath+ newName,Boolean.valueOf(true),bDir)){
			// The first rename has no number; the counter starts showing from the second rename,
			// as 1.
			if (n == 0) {
				newName = baseName + " - " + NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("UniqueNameCopy.txt") + ext;
			}
			else {
				newName = baseName + " - " + NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("UniqueNameCopy.txt") + n + ext;
			}
			n++;
		}
		
		return newName;
	}
	
	
	/**
	 * Assigns a temporary DISK fileref on the path and reports whether its status value is 0. The
	 * name the service assigns comes back in assignName and is deassigned in finally. Errors from
	 * the assign itself propagate to the caller.
	 */
	public static boolean fileExists(IFileService fileService, String path) throws Exception
	{
		boolean exists = false;
		IFileref fileRef = null;
		StringHolder assignName = new StringHolder();
		try
		{
			fileRef = fileService.AssignFileref("", "DISK", path, "", assignName);
			IFileInfo fileInfo = IFileInfoHelper.narrow( fileRef );
			
			if( 0 == fileInfo.StatusValue() )
			{
				exists = true;
			}
		}
		finally
		{
			if( ( null != fileRef ) )
			{
				fileService.DeassignFileref(assignName.value);
			}
			
		}
			
	   return exists;
	}
	
	/**
	 * Cached manifest Implementation-Version of the package holding this class; once the fallback
	 * name is stored, the manifest is not read again.
	 */
	static String jarVersion = null;
    public static String getJarVersion(){
    	if(jarVersion == null){
    		jarVersion = SASUtils.class.getPackage().getImplementationVersion();
    	}
		if(jarVersion==null){
			logger.error("Implementation version not found");
			 jarVersion = "Playpen_Build";
		}				
		return jarVersion;
    }
    
    /**
     * Makes a value safe for a %LET. % is doubled first, so the % added before quotes and
     * parentheses is not doubled too; the result is wrapped in %NRQUOTE(%NRSTR(...)). For example,
     * "it's (a) 5%" gives "%NRQUOTE(%NRSTR(it%'s %(a%) 5%%))". Null is treated as "".
     */
    public static String escapeSASMacroString(String value){
		if(value==null)
			value ="";
		value = value.replaceAll("%", "%%");
		value = value.replaceAll("'", "%'");
		value = value.replaceAll("\\(", "%(");
		value = value.replaceAll("\\)", "%)");
		
		value = "%NRQUOTE(%NRSTR(" + value + "))";
		return value;
    }
	
	/**
	 * Built on first use by getSasCrypto and shared from then on.
	 */
	private static SasCrypto _sasCrypto;

	/**
	 * Folder name under the studio data directory for interactive images.
	 */
	public static final String ImagesDirectoryName = ".images";

	/**
	 * Folder name under the studio data directory for batch job images.
	 */
	public static final String BatchImagesDirectoryName = ".batch_images";

    /**
     * Default ODS styles for wrapSASCode; before SAS 9.4 the PDF style Pearl is replaced with
     * Printer.
     */
    private static String c_PDFStyle = "Pearl";
    private static String c_RTFStyle = "Rtf";
    private static String c_HTMLStyle = "Htmlblue";

    /**
     * Builds a macro that records a status for each process id in work.pid_status, then calls it
     * with the ids joined by spaces, for example "pid_list=101 202". On Unix an id whose /proc
     * entry opens as a directory is BatchJobQueued, otherwise BatchJobFailed; on Windows every id
     * is Unknown. With an empty list the loop does not run, so the old table is deleted and no new
     * one is created.
     */
    public static String getSASMacroToGetProcessStatus(List<String> pidList) {
        String eol = System.lineSeparator();
        StringBuilder sb = new StringBuilder();

        sb.append("%macro check_process_status(pid_list, out_table=work.pid_status);").append(eol);
        sb.append("/* Auto-detect OS */").append(eol);
        sb.append("%let sysscp_up = %upcase(&sysscp);").append(eol);
        sb.append("%if %substr(&sysscp_up,1,3)=WIN %then %let ostype=windows;").append(eol);
        sb.append("%else %let ostype=unix;").append(eol).append(eol);

        sb.append("/* Delete existing output table if it exists */").append(eol);
        // Any old pid_status table is deleted first so each call reports only the ids passed this
        // time.
        sb.append("proc datasets library=work nolist;").append(eol);
        sb.append("    delete pid_status;").append(eol);
        sb.append("quit;").append(eol).append(eol);

        sb.append("/* Loop through each PID in the list (assuming space-separated) */").append(eol);
        sb.append("%let i=1;").append(eol);
        sb.append("%let pid=%scan(&pid_list, &i);").append(eol);
        sb.append("%do %while (&pid ne );").append(eol);

        sb.append("    /* Check if process is running */").append(eol);
        sb.append("    %let found=0;").append(eol);
        sb.append("    %if &ostype=unix %then %do;").append(eol);
        sb.append("        %let procpath=/proc/&pid;").append(eol);
        sb.append("        filename check \"&procpath\";").append(eol);
        sb.append("        data _null_;").append(eol);
        sb.append("            dirid = dopen('check');").append(eol);
        sb.append("            if dirid > 0 then do;").append(eol);
        sb.append("                call symputx('found','1');").append(eol);
        sb.append("                rc = dclose(dirid);").append(eol);
        sb.append("            end;").append(eol);
        sb.append("        run;").append(eol);
        sb.append("        filename check clear;").append(eol);
        sb.append("        /* Set status for Unix */").append(eol);
        sb.append("        %let status=BatchJobFailed;").append(eol);
        sb.append("        %if &found=1 %then %let status=BatchJobQueued;").append(eol);
        sb.append("    %end;").append(eol);
        sb.append("    %else %do; /* windows */").append(eol);
        sb.append("        %put WARNING: Cannot check process status for PID &pid on Windows due to NOXCMD. Status set to Unknown.;").append(eol);
        sb.append("        %let found=0; /* Set to 0 to avoid processing */").append(eol);
        sb.append("        %let status=Unknown; /* Set status to Unknown for Windows */").append(eol);
        sb.append("    %end;").append(eol);

        sb.append("    /* Create one-row dataset */").append(eol);
        sb.append("    data one_row;").append(eol);
        sb.append("        length processId $32 status $20;").append(eol);
        sb.append("        processId = \"&pid\";").append(eol);
        sb.append("        status = \"&status\";").append(eol);
        sb.append("    run;").append(eol);

        sb.append("    /* Append to output table */").append(eol);
        // FORCE lets PROC APPEND create the table from the first row and add later rows even if
        // column attributes differ.
        sb.append("    proc append base=&out_table data=one_row force;").append(eol);
        sb.append("    run;").append(eol);

        sb.append("    /* Next PID */").append(eol);
        sb.append("    %let i=%eval(&i+1);").append(eol);
        sb.append("    %let pid=%scan(&pid_list, &i);").append(eol);
        sb.append("%end;").append(eol).append(eol);

        sb.append("/* Clean up temporary dataset */").append(eol);
        sb.append("proc datasets library=work nolist;").append(eol);
        sb.append("    delete one_row;").append(eol);
        sb.append("quit;").append(eol).append(eol);

        sb.append("%mend check_process_status;").append(eol).append(eol);
        sb.append("/* Example macro call */").append(eol);
        sb.append("%check_process_status(pid_list=");
        // The ids are joined by single spaces to match the %scan loop, which takes one word at a
        // time until an empty word ends it.
        sb.append(String.join(" ", pidList));
        sb.append(");").append(eol);
        return sb.toString();
    }
}
