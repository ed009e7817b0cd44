/*
 * Exposes REST endpoints for FTP references within a SAS session, each identified by the {session}
 * path segment. Every request goes straight to the injected FTPReferenceProvider, together with
 * the raw servlet request and response. The provider therefore does the request parsing, response
 * writing and status setting for most calls. The controller adds only error handling on the
 * download, upload, save, folder and open endpoints, where a caught exception becomes an encoded
 * "Exception" header plus a status code. For endpoints ending in **, the rest of the path is not
 * bound to a parameter, so the provider has to read it from the request.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.service.ftpreference.FTPReferenceProvider;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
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
 * 
 * Controller class providing the REST api for handling requests around SAS
 * 
 * ftp references.
 * 
 * 
 */
@Controller
public class FTPReferenceController implements ApplicationContextAware {
        /**
         * This is the only collaborator: every handler below delegates to it, so it must be
         * injected before any request arrives.
         */
        @Autowired
        FTPReferenceProvider ftpReferenceProvider;

	public FTPReferenceController() {
	}

        Logger logger = Logger.getLogger(getClass());
	public static final String MEDIATYPE_JSON = "application/json";

        /**
         * Several patterns share prefixes and are told apart by HTTP method or by segment count.
         * GET and DELETE use the same ftprefs/{ref} path, while the test path puts a literal
         * segment ahead of {ref}/{type}, unlike the create path.
         */
        private static final String FTP_REFERENCE_TEST_URI			= "/sasexec/sessions/{session}/ftprefs/test/{ref}/{type}";
        private static final String FTP_REFERENCE_LIST_URI          	= "/sasexec/sessions/{session}/ftprefs";
        private static final String FTP_REFERENCE_GET_URI          	= "/sasexec/sessions/{session}/ftprefs/{ref}";
        /**
         * The ** suffix matches a path of any depth after filecontent, and the handler receives
         * that part only through the request.
         */
        private static final String FTP_REFERENCE_CONTENT_GET_URI      = "/sasexec/sessions/{session}/ftprefs/{ref}/filecontent/**";
	private static final String FTP_REFERENCE_CREATE_URI 	= "/sasexec/sessions/{session}/ftprefs/{ref}/{type}";
        private static final String FTP_REFERENCE_DELETE_URI 	= "/sasexec/sessions/{session}/ftprefs/{ref}";
        private static final String FTP_REFERENCE_DOWNLOAD_URI 	= "/sasexec/sessions/{session}/ftprefs/download/**";
        private static final String FTP_FILE_REFERENCE_DOWNLOAD_URI 	= "/sasexec/sessions/{session}/ftpfilerefs/download/**";
        private static final String FTP_REFERENCE_UPLOAD_URI 	= "/sasexec/sessions/{session}/ftprefs/upload/**";
        private static final String FTP_REFERENCE_SAVE_URI 	= "/sasexec/sessions/{session}/ftprefs/save/**";
	private static final String FTP_REFERENCE_OPEN_URI 	= "/sasexec/sessions/{session}/ftprefs/open/**";
	private static final String FTP_FILE_REFERENCE_OPEN_URI 	= "/sasexec/sessions/{session}/ftpfilerefs/open/**";

	@RequestMapping(value = FTP_REFERENCE_TEST_URI, method = RequestMethod.POST)
        public @ResponseBody
        FTPReference testFTPConnection(@PathVariable(value = "session") String uuid, @PathVariable(value = "ref") String ftpRefName, @PathVariable(value="type") String ftpRefType, HttpServletRequest nativeRequest, HttpServletResponse response) {
                // The reference name and type come from the path. Since nothing is caught here,
                // reporting the connection result or an error is left to the provider.
                return ftpReferenceProvider.testFTPConnection(uuid, ftpRefName, ftpRefType, nativeRequest, response);
        }


	/**
	 * 
	 * Retrieves a list of the ftp references on the server
	 * 
	 * 
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 */

	@RequestMapping(value = FTP_REFERENCE_LIST_URI, method = RequestMethod.GET)
	public @ResponseBody
	ArrayList<FTPReference> listFTPReferences(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
                // Like getFtpReference, getFileContent, createFTPReference and deleteFTPReference,
                // this handler has no catch. An unchecked exception from the provider therefore
                // leaves the handler and reaches Spring's own exception handling instead of the
                // Exception header.
                return ftpReferenceProvider.listFTPReferences(uuid, nativeRequest, response);
	}

	/**
	 * 
	 * Retrieves a FTP reference from the server
	 * 
	 * 
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @param aFileRefName
	 */
	@RequestMapping(value = FTP_REFERENCE_GET_URI, method = RequestMethod.GET)
	public @ResponseBody
	FTPReference getFtpReference(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response, @PathVariable(value = "ref") String aFileRefName) {
                return ftpReferenceProvider.getFtpReference(uuid, nativeRequest, response, aFileRefName);
	}

	/**
	 * 
	 * Retrieves the content of a file within a FTP reference
	 * 
	 * 
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @param aFileRefName
	 */
	@RequestMapping(value = FTP_REFERENCE_CONTENT_GET_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getFileContent(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response, @PathVariable(value = "ref") String aFileRefName) {
                // The handler returns void, so any file content reaches the client only through
                // what the provider writes to the response.
                ftpReferenceProvider.getFileContent(uuid, nativeRequest, response, aFileRefName);
	}

	/**
	 * 
	 * Creates a FTP Reference on the server
	 * 
	 * @param uuid
	 * @param ftpRefName
	 * @param ftpRefType
	 * @param aRequest
	 * @param response
	 */
	@RequestMapping(value = FTP_REFERENCE_CREATE_URI, method = RequestMethod.POST)
        public @ResponseBody
        FTPReference createFTPReference(@PathVariable(value = "session") String uuid, @PathVariable(value = "ref") String ftpRefName, @PathVariable(value = "type") String ftpRefType, HttpServletRequest aRequest, HttpServletResponse response) {
                return ftpReferenceProvider.createFTPReference(uuid, ftpRefName, ftpRefType, aRequest, response);
        }

	/**
	 * 
	 * 
	 * Deletes a FTP reference
	 * 
	 * @param uuid
	 * @param fileRefName
	 * @param aRequest
	 * @param response
	 */
	@RequestMapping(value = FTP_REFERENCE_DELETE_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void deleteFTPReference(@PathVariable(value = "session") String uuid, @PathVariable(value = "ref") String fileRefName, HttpServletRequest aRequest, HttpServletResponse response) {
		// The reference name comes from the same path shape as getFtpReference; the HTTP method
		// alone selects deletion.
		ftpReferenceProvider.deleteFTPReference(uuid, fileRefName, aRequest, response);
	}
	
	@RequestMapping(value = FTP_REFERENCE_DOWNLOAD_URI, method = RequestMethod.GET)
	public @ResponseBody
	void downloadFTPReference(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
	                try {
	                        // The inner catch replaces any provider failure with a
	                        // RuntimeException carrying a fixed message. The encoded header thus
	                        // holds that message rather than the original cause, and the outer
	                        // catch reports it with 404.
	                        ftpReferenceProvider.downloadFtpReference(uuid, nativeRequest, response);
                        } catch (Exception e) {
                                throw new RuntimeException("Error getting workspace object(s)");
                        }
		}
		catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	@RequestMapping(value = FTP_FILE_REFERENCE_DOWNLOAD_URI, method = RequestMethod.GET)
	public @ResponseBody
	void downloadFTPFileReference(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
	                try {
	                        // This calls the same provider method as downloadFTPReference, so the
	                        // ftpfilerefs and ftprefs download paths differ only in the URL they
	                        // match.
	                        ftpReferenceProvider.downloadFtpReference(uuid, nativeRequest, response);
                        } catch (Exception e) {
                                throw new RuntimeException("Error getting workspace object(s)");
                        }
		}
		catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	@RequestMapping(value = FTP_REFERENCE_UPLOAD_URI, method = RequestMethod.POST)
        public @ResponseBody
        void uploadFtpReference(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
                try {
                        try {
                                ftpReferenceProvider.uploadFtpReference(uuid, nativeRequest, response);
                        } catch (Exception e) {
                                // Any provider failure becomes this fixed message, so the header
                                // does not reveal the underlying upload error.
                                throw new RuntimeException("Error uploading to FTP server");
                        }
                }
                catch (Exception e) {
                        response.setHeader("Exception", SASUtils.encodeException(e));
                        // Upload failures are reported with 500, unlike the 404 that the other
                        // wrapped endpoints use.
                        response.setStatus(500);
                }
        }

	@RequestMapping(value = FTP_REFERENCE_SAVE_URI, method = RequestMethod.POST)
        public @ResponseBody
        void saveFileToFTP(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
                try {
                        // With only one try, the provider's own exception is encoded in the
                        // header, so save errors keep their original message.
                        ftpReferenceProvider.saveFileToFTP(uuid, nativeRequest, response);
                }
                catch (Exception e) {
                        response.setHeader("Exception", SASUtils.encodeException(e));
                        response.setStatus(404);
                }
        }
	
	/**
	 * 
	 * Gets the contents of a directory within a file reference
	 * 
	 * @return a Vector<WorkspaceObject> corresponding to the contents of the
	 *         given directory within the file reference.
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/ftprefs/folder/**", method = RequestMethod.GET)
        public @ResponseBody
        Object getFolder(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
                try {
                        // The folder path after ftprefs/folder/ is matched by ** and read by the
                        // provider from the request. The returned Vector becomes the response
                        // body.
                        Vector<WorkspaceObject> contentObjs = ftpReferenceProvider.getFolderContent(nativeRequest, response, uuid);
                        return contentObjs;
                }
                catch (Exception e) {
                        response.setHeader("Exception", SASUtils.encodeException(e));
                        response.setStatus(404);
                }
		// Reached only after a failure. The null body leaves the 404 status and the Exception
		// header as the whole reply.
		return null;
        }
	
	@RequestMapping(value = FTP_REFERENCE_OPEN_URI, method = RequestMethod.GET)
	public @ResponseBody
	void openFTPReference(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
	                try {
	                        ftpReferenceProvider.openFtpReference(uuid, nativeRequest, response);
                        } catch (Exception e) {
                                throw new RuntimeException("Error getting FTP object(s)");
                        }
		}
		catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	@RequestMapping(value = FTP_FILE_REFERENCE_OPEN_URI, method = RequestMethod.GET)
	public @ResponseBody
	void openFTPFileReference(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
	                try {
	                        // Opening a single file goes to a separate provider method from
	                        // openFTPReference, although both wrap failures in the same fixed
	                        // message.
	                        ftpReferenceProvider.openFtpFileReference(uuid, nativeRequest, response);
                        } catch (Exception e) {
                                throw new RuntimeException("Error getting FTP object(s)");
                        }
		}
		catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

      /**
       * Spring calls this at startup because the class implements ApplicationContextAware; the
       * context is only stored.
       */
      public void setApplicationContext(ApplicationContext aApplicationContext) throws BeansException {
                appContext = aApplicationContext;
	}

	ApplicationContext appContext;
}
