package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.service.ftpreference.FTPReferenceProvider;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Handles the ftp references web calls
 *
 */
@Controller
public class FTPReferenceController implements ApplicationContextAware {

	/**
	 * Spring injects the provider; every endpoint in this controller only delegates to it, so the
	 * controller has no FTP logic of its own.
	 */
	@Autowired
	FTPReferenceProvider ftpReferenceProvider;

	ApplicationContext appContext;

	Logger logger = LogManager.getLogger(this.getClass());

	// Constants

	public static final String MEDIATYPE_JSON = "application/json";

	// REQUEST MAPPINGS
	private static final String FTP_REFERENCE_TEST_URI = "/sasexec/sessions/{session}/ftprefs/test/{ref}/{type}";
	/**
	 * The ftprefs paths with a trailing "**" match any deeper path, and their handlers take no
	 * path variable for it, so the provider has to read the rest of the path from the request.
	 */
	private static final String FTP_REFERENCE_LIST_URI = "/sasexec/sessions/{session}/ftprefs";
	private static final String FTP_REFERENCE_GET_URI = "/sasexec/sessions/{session}/ftprefs/{ref}";
	private static final String FTP_REFERENCE_CONTENT_GET_URI = "/sasexec/sessions/{session}/ftprefs/filecontent/**";
	/**
	 * This path has the same pattern shape as the test URI's tail, but the literal "test" segment
	 * keeps the two apart; both are mapped to POST. A ref of "upload" or "save" is left to the
	 * upload and save URIs.
	 */
	private static final String FTP_REFERENCE_CREATE_URI = "/sasexec/sessions/{session}/ftprefs/{ref:(?!upload$|save$).*}/{type}";
	/**
	 * This is the same pattern as the GET URI, and the HTTP method alone picks delete or get.
	 */
	private static final String FTP_REFERENCE_DELETE_URI = "/sasexec/sessions/{session}/ftprefs/{ref}";
    private static final String FTP_REFERENCE_DOWNLOAD_URI = "/sasexec/sessions/{session}/ftprefs/download/**";
    private static final String FTP_FILE_REFERENCE_DOWNLOAD_URI = "/sasexec/sessions/{session}/ftpfilerefs/download/**";
    private static final String FTP_REFERENCE_UPLOAD_URI = "/sasexec/sessions/{session}/ftprefs/upload/**";
    private static final String FTP_REFERENCE_SAVE_URI = "/sasexec/sessions/{session}/ftprefs/save/**";
    private static final String FTP_FILE_REFERENCE_SAVE_URI = "/sasexec/sessions/{session}/ftpfilerefs/save/**";
    private static final String FTP_REFERENCE_OPEN_URI = "/sasexec/sessions/{session}/ftprefs/open/**";
    private static final String FTP_FILE_REFERENCE_OPEN_URI = "/sasexec/sessions/{session}/ftpfilerefs/open/**";
    /**
     * The cancel handler is mapped to DELETE, so it does not clash with the POST create mapping
     * even though both have three segments after ftprefs.
     */
    private static final String FTP_OPERATION_CANCEL = "/sasexec/sessions/{session}/ftprefs/{oper}/cancel";

	// CONTROLLER METHODS
    /** Tests a ftp server connection. Calling method should handle any exception.
  	 * @param aSessionId the id of the session to use for the current request
  	 * @param aFTPRefPath the ftp reference to test
  	 * @param aFTPRefSubType the sub-type of the ftp reference to test
  	 * @return FTPReference the ftp reference that was tested.
  	 *
  	 */
  	@RequestMapping(value = FTP_REFERENCE_TEST_URI,
  			method = RequestMethod.POST)
  			@ResponseBody
  	public FTPReference testFTPConnection(@PathVariable(value = "session") String aSessionId,
  			@PathVariable(value = "ref") String aFTPRefPath,
  			@PathVariable(value = "type") String aFTPRefSubType,
  			HttpServletRequest nativeRequest, HttpServletResponse response)  {
  		// This handler and the ones below with no try block let provider exceptions reach Spring's
  		// own error handling, with no "Exception" header.
  		return ftpReferenceProvider.testFTPConnection(aSessionId, aFTPRefPath, aFTPRefSubType, nativeRequest, response);
  	}

	/**
	 * Gets the list of ftp references in session
	 * @param aSessionId the id of the session to use for the current request
	 * @return a list of ftp references
	 */
	@RequestMapping(value = FTP_REFERENCE_LIST_URI,
			method = RequestMethod.GET
    )
			@ResponseBody
	public ArrayList<FTPReference> listFTPReferences(@PathVariable(value = "session") String aSessionId, HttpServletRequest nativeRequest, HttpServletResponse response) {
		return ftpReferenceProvider.listFTPReferences(aSessionId, nativeRequest, response);
	}

	/** Gets a single ftp reference based on its name
	 * @param aSessionId the id of the session to use for the current request
	 * @param aFileRefName the name of the ftp reference to retrieve information for
	 * @return a ftp reference object JSON string
	 * */
	@RequestMapping(value = FTP_REFERENCE_GET_URI ,
			method = RequestMethod.GET
    )
			@ResponseBody
	public FTPReference getFtpReference(@PathVariable(value = "session") String aSessionId,
			HttpServletRequest nativeRequest, HttpServletResponse response,
			@PathVariable(value = "ref") String aFileRefName) {
		return ftpReferenceProvider.getFtpReference(aSessionId, nativeRequest, response, aFileRefName);
	}

	/**
	 * Gets the content of a FTP file
	 * @param aSessionId the id of the session to use for the current request
	 * @param nativeRequest
	 * @param response
	 */
	@RequestMapping(value = FTP_REFERENCE_CONTENT_GET_URI ,
			method = RequestMethod.GET
    )
			@ResponseBody
	public void getFileContent(@PathVariable(value = "session") String aSessionId, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		ftpReferenceProvider.getFileContent(aSessionId, nativeRequest, response);
	}

	/**
	 * Creates a FTP reference
	 *
	 * @param aSessionId the id of the session to use for the current request
	 * @param aFTPRefPath the full path of the ftp reference object to create
	 * @param aFTPRefSubType the sub-type of the ftp reference object to create
	 * @return FTPReference the ftp reference that was created.
	 *
	 */
	@RequestMapping(value = FTP_REFERENCE_CREATE_URI,
			method = RequestMethod.POST)
			@ResponseBody
	public FTPReference createFTPReference(@PathVariable(value = "session") String aSessionId,
			@PathVariable(value = "ref") String aFTPRefPath,
			@PathVariable(value = "type") String aFTPRefSubType,
			HttpServletRequest aRequest, HttpServletResponse response)  {
		return ftpReferenceProvider.createFTPReference(aSessionId, aFTPRefPath, aFTPRefSubType, aRequest, response);
	}

	/** Deletes an ftp reference based on his name.
	 * @param aSessionId the id of the session to use for the current request
  	 * @param fileRefName the name of the ftp reference to delete
  	 */
  	@RequestMapping(value = FTP_REFERENCE_DELETE_URI,
  			method = RequestMethod.DELETE
    )
  	@ResponseBody
  	public void deleteFTPReference(@PathVariable(value = "session") String aSessionId,
  			@PathVariable(value = "ref") String fileRefName, HttpServletRequest aRequest, HttpServletResponse response)  {
  		ftpReferenceProvider.deleteFTPReference(aSessionId, fileRefName, aRequest, response);
  	}

    /** Downloads an FTP Reference to the client
     * @param aSessionId the id of the session to use for the current request
     * @param nativeRequest HttpServletRequest representing original request
     * @param response HttpServletResponse representing the response
     */
    @RequestMapping(value=FTP_REFERENCE_DOWNLOAD_URI,
            method=RequestMethod.GET
    )
           @ResponseBody
    public void downloadFTPReference(@PathVariable(value="session") String aSessionId, HttpServletRequest nativeRequest, HttpServletResponse response) {
        // The inner catch swaps any provider failure for a RuntimeException with a fixed message,
        // and the outer catch encodes that wrapper, so the client sees this message and not the
        // provider's own one.
        try {
            try {
                ftpReferenceProvider.downloadFtpReference(aSessionId, nativeRequest, response);
            } catch (Exception e) {
                // The original exception is not passed as the cause, so its message and stack are
                // dropped from what the outer catch encodes.
                throw new RuntimeException("Error getting workspace object(s)");
            }
        } catch (Exception e) {
            // Errors reach the client through an "Exception" header with status 404 rather than
            // through the body, because the provider may already have started writing the body.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /** Downloads an FTP file reference to the client
     * @param aSessionId the id of the session to use for the current request
     * @param nativeRequest HttpServletRequest representing original request
     * @param response HttpServletResponse representing the response
     */
    @RequestMapping(value=FTP_FILE_REFERENCE_DOWNLOAD_URI,
            method=RequestMethod.GET
    )
           @ResponseBody
    public void downloadFTPFileReference(@PathVariable(value="session") String aSessionId, HttpServletRequest nativeRequest, HttpServletResponse response) {
        // This repeats downloadFTPReference exactly and calls the same provider method; only the
        // URI differs, ftpfilerefs against ftprefs.
        try {
            try {
                ftpReferenceProvider.downloadFtpReference(aSessionId, nativeRequest, response);
            } catch (Exception e) {
                throw new RuntimeException("Error getting workspace object(s)");
            }
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

	/** Uploads a file to an FTP reference
	  * @param aSessionId the id of the session to use for the current request
	  * @param aRequest HttpServletRequest representing original request
	  * @param aResponse HttpServletResponse representing the response
	  */
	 @RequestMapping(value=FTP_REFERENCE_UPLOAD_URI,
	         method=RequestMethod.POST
	         )
         @ResponseBody
	 public void uploadFtpReference(@PathVariable(value="session") String aSessionId, HttpServletRequest aRequest, HttpServletResponse aResponse) {
		 // Upload failures set status 500, while the other wrapped endpoints in this controller
		 // set 404, so clients can tell a failed upload apart from a missing object.
		 try {
			try {
				ftpReferenceProvider.uploadFtpReference(aSessionId,aRequest,aResponse);
			} catch (Exception e) {
				// As in the download handlers, the fixed message replaces the provider's
				// exception, which is not kept as the cause.
				throw new RuntimeException("Error uploading to FTP server");
			}
		 } catch (Exception e) {
			aResponse.setHeader("Exception", SASUtils.encodeException(e));
			aResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		 }
	 }

	 /** Saves a file to an FTP reference
	  * @param aSessionId the id of the session to use for the current request
	  * @param aRequest HttpServletRequest representing original request
	  * @param aResponse HttpServletResponse representing the response
	  */
	 @RequestMapping(value=FTP_REFERENCE_SAVE_URI,
	         method=RequestMethod.POST
	         )
     @ResponseBody
	 public void saveFileToFTP(@PathVariable(value="session") String aSessionId, HttpServletRequest aRequest, HttpServletResponse aResponse) {
		 // Unlike the download and open handlers, the save handlers catch the provider's exception
		 // directly, so its own message is encoded into the header.
		 try {
			ftpReferenceProvider.saveFileToFTP(aSessionId,aRequest,aResponse);
		} catch (Exception e) {
			aResponse.setHeader("Exception", SASUtils.encodeException(e));
			aResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	 }

	 /** Saves a file reference to an FTP reference
	  * @param aSessionId the id of the session to use for the current request
	  * @param aRequest HttpServletRequest representing original request
	  * @param aResponse HttpServletResponse representing the response
	  */
	 @RequestMapping(value=FTP_FILE_REFERENCE_SAVE_URI,
	         method=RequestMethod.POST
	         )
     @ResponseBody
	 public void saveFileRefToFTP(@PathVariable(value="session") String aSessionId, HttpServletRequest aRequest, HttpServletResponse aResponse) {
		 // This handler has the same error handling as saveFileToFTP, but it delegates to
		 // saveFileRefToFTP.
		 try {
			ftpReferenceProvider.saveFileRefToFTP(aSessionId,aRequest,aResponse);
		} catch (Exception e) {
			aResponse.setHeader("Exception", SASUtils.encodeException(e));
			aResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	 }

	 /**
	  * Gets the contents of a folder within an FTP reference
	  * @param aSessionId the id of the session to use for the current request
	  * @param req request object
	  * @param resp response object
	  * @return a Vector of workspace objects from the returned folder, or null on error.
	  */
	 @RequestMapping(value="/sasexec/sessions/{session}/ftprefs/folder/**",
             method=RequestMethod.GET
     )
     @ResponseBody
	 public Object getFolder(@PathVariable(value="session") String aSessionId, HttpServletRequest req,
			                 HttpServletResponse resp) {
	    	// The declared return type is Object, so a Vector on success and null on failure both
	    	// pass through @ResponseBody.
	    	Vector<WorkspaceObject> contentObjs;
			try {
				contentObjs = ftpReferenceProvider.getFolderContent(req, resp, aSessionId);
				return contentObjs;
			} catch (Exception e) {
				resp.setHeader("Exception", SASUtils.encodeException(e));
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
				// On failure the header and the 404 status carry the error, and the null return
				// leaves the body empty.
				return null;
			}
	 }

	 /** Opens an FTP Reference
	  * @param aSessionId the id of the session to use for the current request
	  * @param nativeRequest HttpServletRequest representing original request
	  * @param response HttpServletResponse representing the response
	  */
	 @RequestMapping(value=FTP_REFERENCE_OPEN_URI,
	         method=RequestMethod.GET
	         )
     @ResponseBody
	 public void openFTPReference(@PathVariable(value="session") String aSessionId, HttpServletRequest nativeRequest, HttpServletResponse response) {
		 // Any exception from the provider is replaced by a fixed "Error getting FTP object(s)"
		 // message before it is encoded into the header with status 404.
		 try {
			 try {
				 ftpReferenceProvider.openFtpReference(aSessionId, nativeRequest, response);
			 } catch (Exception e) {
				 throw new RuntimeException("Error getting FTP object(s)");
			 }
		 } catch (Exception e) {
			 response.setHeader("Exception", SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		 }
	 }

	 /** Opens an FTP file reference
	  * @param aSessionId the id of the session to use for the current request
	  * @param nativeRequest HttpServletRequest representing original request
	  * @param response HttpServletResponse representing the response
	  */
	 @RequestMapping(value=FTP_FILE_REFERENCE_OPEN_URI,
	         method=RequestMethod.GET
	         )
     @ResponseBody
	 public void openFTPFileReference(@PathVariable(value="session") String aSessionId, HttpServletRequest nativeRequest, HttpServletResponse response) {
		 // This follows openFTPReference, but it calls openFtpFileReference for the ftpfilerefs
		 // path.
		 try {
			 try {
				 ftpReferenceProvider.openFtpFileReference(aSessionId, nativeRequest, response);
			 } catch (Exception e) {
				 throw new RuntimeException("Error getting FTP object(s)");
			 }
		 } catch (Exception e) {
			 response.setHeader("Exception", SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		 }
	 }

     /**  Indicates that a long running FTP operation is being cancelled
	  * @param session String session ID
	  * @param ftpOper String ftp operation type
	  * @param nativeRequest HttpServletRequest
	  * @param response HttpServletResponse
	  */
	 @RequestMapping(value=FTP_OPERATION_CANCEL,
             method=RequestMethod.DELETE
     )
     @ResponseBody
     public void setCancelRequested(
			 @PathVariable(value="session") String session,
			 @PathVariable(value="oper") String ftpOper,
			 HttpServletRequest nativeRequest,
			 HttpServletResponse response) {
		 // This handler catches the provider's exception directly, with no wrapping, so the
		 // provider's own message is reported with status 404.
		 try {
				ftpReferenceProvider.setCancelRequested(session, ftpOper, nativeRequest, response);
		 } catch (Exception e) {
			 response.setHeader("Exception", SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		 }
	 }

	/**
	 * Spring calls this at startup; the stored context is not read anywhere in this class.
	 */
	public void setApplicationContext(ApplicationContext aApplicationContext)
			throws BeansException {
		appContext = aApplicationContext;
	}

}
