package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;
import com.ralnoro.ep.sascoder.service.filereference.FileReferenceProvider;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Handles the file references web calls
 *
 */
@Controller
public class FileReferenceController implements ApplicationContextAware {

	/**
	 * Spring injects the provider, and each endpoint only delegates to it with no error handling
	 * of its own.
	 */
	@Autowired
	FileReferenceProvider fileReferenceProvider;

	ApplicationContext appContext;

	Logger logger = LogManager.getLogger(this.getClass());

	// Constants

	public static final String MEDIATYPE_JSON = "application/json";

	// REQUEST MAPPINGS
	private static final String FILE_REFERENCE_LIST_URI = "/sasexec/sessions/{session}/filerefs/{id}";
	/**
	 * The "**" suffix lets a nested file path follow filecontent; the handler does not bind that
	 * path, so the provider has to take it from the request.
	 */
	private static final String FILE_REFERENCE_CONTENT_GET_URI = "/sasexec/sessions/{session}/filerefs/{ref}/filecontent/**";
	/**
	 * The literal "new" segment keeps this POST route apart from the {ref} routes, but a reference
	 * literally named "new" cannot be deleted through a path with a different shape.
	 */
	private static final String FILE_REFERENCE_CREATE_URI = "/sasexec/sessions/{session}/filerefs/new/{ref}";
	private static final String FILE_REFERENCE_DELETE_URI = "/sasexec/sessions/{session}/filerefs/{ref}";

	// CONTROLLER METHODS


	/**
	 * Gets the file references in session
	 * @param aSessionId the id of the session to use for the current request
	 * @param id the id of the file references to list
	 * @return the file reference object
	 */
	@RequestMapping(value = FILE_REFERENCE_LIST_URI,
			method = RequestMethod.GET
    )
			@ResponseBody
	public FileReferenceObject listFileReferences(@PathVariable(value = "session") String aSessionId, @PathVariable(value = "id") String id,
								 HttpServletRequest nativeRequest, HttpServletResponse response) {
		// The {id} in the list URI has the same shape as {ref} in the delete URI; GET and DELETE
		// are what separate them.
		return fileReferenceProvider.listFileReferences(aSessionId, id, nativeRequest, response);
	}

	/**
	 * Gets the content of a file reference
	 * @param aSessionId the id of the session to use for the current request
	 * @param nativeRequest
	 * @param response
	 * @param aFileRefName
	 */
	@RequestMapping(value = FILE_REFERENCE_CONTENT_GET_URI ,
			method = RequestMethod.GET
    )
			@ResponseBody
	public void getFileContent(@PathVariable(value = "session") String aSessionId, HttpServletRequest nativeRequest,
			HttpServletResponse response, @PathVariable(value = "ref") String aFileRefName) {
		fileReferenceProvider.getFileContent(aSessionId, nativeRequest, response, aFileRefName);
	}

	/**
	 * Creates a File reference
	 *
	 * @param aSessionId the id of the session to use for the current request
	 * @param fileRefName the name of the file reference object to create
	 * @param path the path of the file reference
	 * @param method the method of the file reference
	 * @param serverName the server name of the file reference
	 * @return FileReferenceObject the file reference that was created.
	 *
	 */
	@RequestMapping(value = FILE_REFERENCE_CREATE_URI,
			method = RequestMethod.POST)
			@ResponseBody
	public FileReferenceObject createFileReference(@PathVariable(value = "session") String aSessionId,
			@PathVariable(value = "ref") String fileRefName,
			@RequestParam(value = "path") String path,
			@RequestParam(value = "method") String method,
			@RequestParam(value = "serverName") String serverName,
			HttpServletRequest aRequest, HttpServletResponse response)  {
		// path, method and serverName are required request parameters, so Spring rejects the
		// request before this call if any of them is missing.
		return fileReferenceProvider.createFileReference(aSessionId, fileRefName, path, method, serverName, aRequest, response);
	}

	/** Deletes a file reference based on his name.
	 * @param sessionId the id of the session to use for the current request
  	 * @param fileRefName the name of the file reference to delete
  	 * @param nativeRequest HttpServletRequest object
  	 * @param response HttpServletResponse object
  	 */
  	@RequestMapping(value = FILE_REFERENCE_DELETE_URI,
  			method = RequestMethod.DELETE
    )
  	@ResponseBody
  	public void deleteFileReference(@PathVariable(value = "session") String sessionId,
  			@PathVariable(value = "ref") String fileRefName,
  			HttpServletRequest nativeRequest, HttpServletResponse response) {
  		fileReferenceProvider.deleteFileReference(sessionId, fileRefName, nativeRequest, response);
  	}

	/**
	 * Spring calls this at startup; the stored context is not read anywhere in this class.
	 */
	public void setApplicationContext(ApplicationContext aApplicationContext)
			throws BeansException {
		appContext = aApplicationContext;
	}
}
