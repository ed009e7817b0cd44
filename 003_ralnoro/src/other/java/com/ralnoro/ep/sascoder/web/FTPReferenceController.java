/*
 * Maps a session-scoped FTP reference REST API, under /sasexec/sessions/{session}/ftprefs and
 * /ftpfilerefs, onto the injected FTPReferenceProvider. Each handler passes the session id, any
 * path variables and the raw servlet request and response. Test, list, get, content, create and
 * delete return or run the provider call directly and let exceptions propagate. Download, upload,
 * save, open, folder listing and cancel catch exceptions and report them in an Exception response
 * header plus an error status: 500 for upload, 404 for the rest. Paths ending in ** capture a tail
 * that is bound to no parameter, so it stays in the request URI handed to the provider.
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

@Controller
public class FTPReferenceController implements ApplicationContextAware{
	
	@Autowired
	FTPReferenceProvider ftpReferenceProvider;
	
	/**
	 * Set by setApplicationContext when Spring initializes this bean.
	 */
	ApplicationContext appContext;
	Logger logger = Logger.getLogger(getClass());
	public static final String MEDIATYPE_JSON = "application/json";

	/**
	 * Three segments after ftprefs, so it never competes with the two-segment create pattern even
	 * though both are POST.
	 */
	private static final String FTP_REFERENCE_TEST_URI = "/sasexec/sessions/{session}/ftprefs/test/{ref}/{type}";

	private static final String FTP_REFERENCE_LIST_URI = "/sasexec/sessions/{session}/ftprefs";

	/**
	 * Identical pattern to the delete URI below. The two are told apart only by HTTP method, GET
	 * here and DELETE there.
	 */
	private static final String FTP_REFERENCE_GET_URI = "/sasexec/sessions/{session}/ftprefs/{ref}";
	
	private static final String FTP_REFERENCE_CONTENT_GET_URI = "/sasexec/sessions/{session}/ftprefs/filecontent/**";
	
	/**
	 * The negative lookahead stops ref from being exactly upload or save. A POST to
	 * /ftprefs/upload/data therefore goes to the upload handler, not here, while a ref such as
	 * uploads still matches.
	 */
	private static final String FTP_REFERENCE_CREATE_URI = "/sasexec/sessions/{session}/ftprefs/{ref:(?!upload$|save$).*}/{type}";

	private static final String FTP_REFERENCE_DELETE_URI = "/sasexec/sessions/{session}/ftprefs/{ref}";

	private static final String FTP_REFERENCE_DOWNLOAD_URI = "/sasexec/sessions/{session}/ftprefs/download/**";
	
	/**
	 * Download requests on ftpfilerefs reach the same provider method as those on ftprefs.
	 */
	private static final String FTP_FILE_REFERENCE_DOWNLOAD_URI = "/sasexec/sessions/{session}/ftpfilerefs/download/**";
	
	private static final String FTP_REFERENCE_UPLOAD_URI = "/sasexec/sessions/{session}/ftprefs/upload/**";
	
	private static final String FTP_REFERENCE_SAVE_URI = "/sasexec/sessions/{session}/ftprefs/save/**";
	
	private static final String FTP_FILE_REFERENCE_SAVE_URI = "/sasexec/sessions/{session}/ftpfilerefs/save/**";
	
	private static final String FTP_REFERENCE_OPEN_URI = "/sasexec/sessions/{session}/ftprefs/open/**";

	private static final String FTP_FILE_REFERENCE_OPEN_URI = "/sasexec/sessions/{session}/ftpfilerefs/open/**";
	
	/**
	 * DELETE with a two-segment tail ending in cancel, distinct from the single-segment delete
	 * pattern. For example, /ftprefs/upload/cancel binds oper to upload.
	 */
	private static final String FTP_OPERATION_CANCEL = "/sasexec/sessions/{session}/ftprefs/{oper}/cancel";

	// TEST SPECIFIC FTP
	@RequestMapping(value = FTP_REFERENCE_TEST_URI, method = RequestMethod.POST)
	public @ResponseBody FTPReference testFTPConnection(
			@PathVariable("session") String uuid,
			@PathVariable("ref") String ftpRefName,
			@PathVariable("type") String ftpRefType, HttpServletRequest nativeRequest,
			HttpServletResponse response ) {
		return ftpReferenceProvider.testFTPConnection(uuid, ftpRefName, ftpRefType, nativeRequest, response);
	}
	
	// LIST FTPs
	@RequestMapping(value = FTP_REFERENCE_LIST_URI, method = RequestMethod.GET)
	public @ResponseBody ArrayList<FTPReference> listFTPReferences(
			@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		return ftpReferenceProvider.listFTPReferences(uuid, nativeRequest, response);
	}
	
	// GET FTP
	@RequestMapping(value = FTP_REFERENCE_GET_URI, method = RequestMethod.GET)
	public @ResponseBody FTPReference getFtpReference(
			@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response,
			@PathVariable("ref") String aFileRefName) {

		return ftpReferenceProvider.getFtpReference(uuid, nativeRequest, response, aFileRefName);
	}

	// GET FILE CONTENT
	@RequestMapping(value = FTP_REFERENCE_CONTENT_GET_URI, method = RequestMethod.GET)
	public @ResponseBody void getFileContent(
			@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		
		// Returns nothing and does not catch exceptions. The provider writes the content straight
		// to the response.
		ftpReferenceProvider.getFileContent(uuid, nativeRequest, response);
	}
		
	
	// CREATE FTP
	@RequestMapping(value = FTP_REFERENCE_CREATE_URI, method = RequestMethod.POST)
	public @ResponseBody FTPReference createFTPReference(
			@PathVariable("session") String uuid,
			@PathVariable("ref") String ftpRefName,
			@PathVariable("type") String ftpRefType, 
			HttpServletRequest aRequest, HttpServletResponse response ) {
		// The ref and type values come from the path, and any other inputs stay in the raw
		// request.
		return ftpReferenceProvider.createFTPReference(uuid, ftpRefName, ftpRefType, aRequest, response);
	}
	
	// DELETE FTP
	@RequestMapping(value = FTP_REFERENCE_DELETE_URI, method = RequestMethod.DELETE)
	public @ResponseBody void deleteFTPReference(
			@PathVariable("session") String uuid,
			@PathVariable("ref") String fileRefName,
			HttpServletRequest aRequest, HttpServletResponse response ) {
		// Exceptions here are not caught, unlike the transfer handlers below.
		ftpReferenceProvider.deleteFTPReference(uuid, fileRefName, aRequest, response);
	}
	
	// DOWNLOAD
	@RequestMapping(value = FTP_REFERENCE_DOWNLOAD_URI, method = RequestMethod.GET)
	public @ResponseBody void downloadFTPReference(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			try {
				ftpReferenceProvider.downloadFtpReference(uuid, nativeRequest, response);
			} catch (Exception e) {
				// The inner catch replaces the provider's exception with a new RuntimeException
				// that has only a fixed message. The outer catch therefore encodes this generic
				// wrapper into the header, not the original error.
				throw new RuntimeException("Error getting workspace object(s)");
			}
		} catch (Exception e) {
  		response.setHeader("Exception", SASUtils.encodeException(
  				e));
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	// DOWNLOAD FTP FILE REFERENCE
	@RequestMapping(value = FTP_FILE_REFERENCE_DOWNLOAD_URI, method = RequestMethod.GET)
	public @ResponseBody void downloadFTPFileReference(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			try {
				// Same provider method as the ftprefs download, so both URL forms behave alike
				// apart from the prefix.
				ftpReferenceProvider.downloadFtpReference(uuid, nativeRequest, response);
			} catch (Exception e) {
				throw new RuntimeException("Error getting workspace object(s)");
			}
		} catch (Exception e) {
  		response.setHeader("Exception", SASUtils.encodeException(e));
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	// UPLOAD
	@RequestMapping(value = FTP_REFERENCE_UPLOAD_URI, method = RequestMethod.POST)
	public @ResponseBody void uploadFtpReference(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			try {
				ftpReferenceProvider.uploadFtpReference(uuid, nativeRequest, response);
			} catch (Exception e) {
				// Same wrapping as download, so the original error detail is lost before encoding.
				throw new RuntimeException("Error uploading to FTP server");
			}
		} catch (Exception e) {
  		response.setHeader("Exception", SASUtils.encodeException(
  				e));
  		// Upload is the only handler here that reports failure as 500 rather than 404.
  		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	// SAVE
	@RequestMapping(value = FTP_REFERENCE_SAVE_URI, method = RequestMethod.POST)
	public @ResponseBody void saveFileToFTP(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			// Single try block, so the provider's own exception, not a wrapper, is encoded into
			// the header.
			ftpReferenceProvider.saveFileToFTP(uuid, nativeRequest, response);
		} catch (Exception e) {
  		response.setHeader("Exception", SASUtils.encodeException(
  				e));
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	// SAVE FILE REF
	@RequestMapping(value = FTP_FILE_REFERENCE_SAVE_URI, method = RequestMethod.POST)
	public @ResponseBody void saveFileRefToFTP(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			// Separate provider method from saveFileToFTP, chosen by the ftpfilerefs prefix.
			ftpReferenceProvider.saveFileRefToFTP(uuid, nativeRequest, response);
		} catch (Exception e) {
  		response.setHeader("Exception", SASUtils.encodeException(
  				e));
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	// GET FOLDER CONTENTS
	@RequestMapping(value = "/sasexec/sessions/{session}/ftprefs/folder/**", method = RequestMethod.GET)
	public @ResponseBody Object getFolder(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			Vector<WorkspaceObject> contentObjs = 
					ftpReferenceProvider.getFolderContent(nativeRequest, response, uuid);
			// Declared as Object so the error path can return null. On success the Vector is
			// serialized as the body.
			return contentObjs;
		} catch (Exception e) {
  		response.setHeader("Exception", SASUtils.encodeException(
  				e));
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
  		// After a failure the body is empty and only the header and 404 carry the error.
  		return null;
		}
	}

	// OPEN FILE
	@RequestMapping(value = FTP_REFERENCE_OPEN_URI, method = RequestMethod.GET)
	public @ResponseBody void openFTPReference(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			try {
				ftpReferenceProvider.openFtpReference(uuid, nativeRequest, response);
			} catch (Exception e) {
				throw new RuntimeException("Error getting FTP object(s)");
			}
		} catch (Exception e) {
  		response.setHeader("Exception", SASUtils.encodeException(
  				e));
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	// OPEN FILE REF
	@RequestMapping(value = FTP_FILE_REFERENCE_OPEN_URI, method = RequestMethod.GET)
	public @ResponseBody void openFTPFileReference(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			try {
				// Unlike download, the ftpfilerefs form calls its own provider method rather than
				// sharing the ftprefs one.
				ftpReferenceProvider.openFtpFileReference(uuid, nativeRequest, response);
			} catch (Exception e) {
				throw new RuntimeException("Error getting FTP object(s)");
			}
		} catch (Exception e) {
  		response.setHeader("Exception", SASUtils.encodeException(
  				e));
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	// CANCEL FILE OPERATION
	@RequestMapping(value = FTP_OPERATION_CANCEL, method = RequestMethod.DELETE)
	public @ResponseBody void setCancelRequested(
			@PathVariable("session") String uuid,
			@PathVariable("oper") String ftpOper,
			HttpServletRequest nativeRequest, HttpServletResponse response ) {
		try {
			// oper names the operation to cancel, and the provider decides how the request is
			// flagged.
			ftpReferenceProvider.setCancelRequested(uuid, ftpOper, nativeRequest, response);
		} catch (Exception e) {
  		response.setHeader("Exception", SASUtils.encodeException(
  				e));
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	public void setApplicationContext(ApplicationContext aApplicationContext)
			throws BeansException {
		// Spring calls this during bean setup and passes in the container's context.
		appContext = aApplicationContext;
	}
}
