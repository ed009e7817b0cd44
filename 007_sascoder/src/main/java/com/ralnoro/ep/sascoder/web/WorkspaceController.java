package com.ralnoro.ep.sascoder.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.service.TruncationException;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProvider;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.sasstudio.tools.egp.utilities.EGPConversionResult;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;
import org.springframework.web.util.UriUtils;

@Controller
public class WorkspaceController {
	
	@Autowired
	ContentWorkspaceProvider contentWorkspace;

	private static final Logger _logger = LogManager.getLogger(WorkspaceController.class.getName());
	public static final String MEDIATYPE_JSON = "application/json";

	/**
	 * Creates a workspace content object at the given path: a folder, a
	 * single file, or the files of a multipart upload.
	 *
	 * @param uuid
	 *            The session identification.
	 * @param workspaceDir
	 *            The name of the content object.
	 * @param nativeRequest
	 *            The request.
	 * @param response
	 *            The response.
	 * @return The newly created workspace object.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**/{name:.*}", method = RequestMethod.POST)
	public @ResponseBody WorkspaceObject create(@PathVariable("session") String uuid,
			@PathVariable("name") String workspaceDir, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			String objectType = "";

			// A name such as "report~type~sas" carries the object type after the tag; only the
			// first piece after the tag is kept, so "x~type~a~type~b" yields type "a".
			if (workspaceDir.indexOf("~type~") > -1) {
				if (workspaceDir.split("~type~").length > 1) {
					objectType = workspaceDir.split("~type~")[1];
					workspaceDir = workspaceDir.split("~type~")[0];
				} else {
					// No type after the tag, just drop the tag
					workspaceDir = workspaceDir.replace("~type~", "");
				}
			}

			WorkspaceObject createdObject = null;

			// check content type
			String contentType = nativeRequest.getContentType();
			// A request without a Content-Type header is treated as a plain file, which sends it
			// to createFile below.
			if (contentType == null) {
				contentType = "text/plain";
			}

			// The request URI still holds the context path, so it is cut off first; what remains
			// begins at the servlet mapping, e.g. "/sasexec/sessions/abc/workspace/dir/a.sas".
			String path = nativeRequest.getRequestURI().substring(nativeRequest.getContextPath().length());
			path = UriUtils.decode(path, "UTF-8");

			// path arrives double encoded
			path = UriUtils.decode(path, "UTF-8");

			// lastIndexOf finds the last occurrence of the session id, so a folder or file name
			// that contains the id text moves the split point and shortens folderWithSub.
			int sessionIdPos = path.lastIndexOf(uuid);
			String prefix = uuid + "/workspace/";
			// With session "abc" and path ".../abc/workspace/dir/sub/a.sas", prefix is 15
			// characters long and folderWithSub becomes "dir/sub/a.sas".
			String folderWithSub = path.substring(sessionIdPos + prefix.length());

			// get the last part of the name, after splitting by "/"
			try {
				String[] parts = folderWithSub.split("/");
				// The last path segment replaces the name taken from the path variable; its
				// "~type~" suffix is cut off again, so the type only survives in objectType.
				// A trailing "/" is dropped by split, so "dir/sub/" yields "sub".
				workspaceDir = parts[parts.length - 1];
				int typeTagPos = workspaceDir.indexOf("~type~");
				if (typeTagPos > -1) {
					workspaceDir = workspaceDir.substring(0, typeTagPos);
				}
			} catch (Exception e) {
				_logger.error("Unable to extract folder name.", e);
				throw new RuntimeException("create failed:" + e.getMessage());
			}

			// lastIndexOf picks the final occurrence, so for "a/a" the parent becomes "a/" rather
			// than the empty string.
			int folderPos = folderWithSub.lastIndexOf(workspaceDir);

			// everything before the name
			String parentPath = folderWithSub.substring(0, folderPos);
			// A leading slash is stripped so the provider always receives a relative parent path,
			// e.g. "/dir/" becomes "dir/".
			if (parentPath.startsWith("/")) {
				parentPath = parentPath.substring(1);
			}

			// create the object
			if (nativeRequest instanceof DefaultMultipartHttpServletRequest) {
				// Check if it is multiple file upload
				try {
					createdObject = contentWorkspace.createMultipleFiles(nativeRequest, response, uuid, parentPath,
							workspaceDir);
				} catch (Exception e) {
					_logger.error(e.getMessage());
					throw new RuntimeException("createMultipleFiles failed:" + e.getMessage());
				}
			} else if (contentType.indexOf("text/folder") > -1) {
				try {
					createdObject = contentWorkspace.createFolder(nativeRequest, response, uuid, parentPath,
							workspaceDir);
				} catch (Exception e) {
					_logger.error(e.getMessage());
					throw new RuntimeException("Exception:" + e.getMessage());
				}
			} else {
				try {
					createdObject = contentWorkspace.createFile(nativeRequest, response, uuid, parentPath, workspaceDir);
				} catch(TruncationException e) {
					response.setHeader("Exception", SASUtils.encodeException(e));
					response.setStatus(499);
				} catch (Exception e) {
					_logger.error(e.getMessage());
					throw new RuntimeException("Exception:" + e.getMessage());
				}
			}
			return createdObject;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	/**
	 * Checks the content objects matching the path in the query.
	 *
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/check/**", method = RequestMethod.GET)
	public @ResponseBody Object check(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			// If the provider call fails, the string "false" is still returned as the body
			// alongside the 404 status.
			String contentObjs = Boolean.FALSE.toString();

			try {
				contentObjs = contentWorkspace.checkContentObjects(nativeRequest, response, uuid, null, null);
			} catch (UnsupportedEncodingException e) {
				_logger.debug("Unable to check file", e);
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			} catch (Exception e) {
				_logger.debug("Unable to check file", e);
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}

			return contentObjs;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	/**
	 * Get the value of the modified attribute for an object
	 *
	 * @param uuid
	 *            The session
	 * @param nativeRequest
	 * @param response
	 *
	 * @return the current value of the modified attribute
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/modified/**", method = RequestMethod.GET)
	public @ResponseBody long modified(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			long modified;

			try {
				modified = contentWorkspace.getModified(nativeRequest, response, uuid);

			} catch (UnsupportedEncodingException e) {
				_logger.error("Unable to get modified attribute.", e);
				String errMsg = "Error getting path for workspace object(s)";
				throw new RuntimeException(errMsg);
			} catch (Exception e) {
				_logger.error("Unable to get modified attribute.", e);
				String errMsg = "Error getting workspace object(s)";
				throw new RuntimeException(errMsg);
			}

			return modified;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		// Clients receive -1 as the body whenever the modified value could not be read.
		return -1;
	}

	/**
	 * Gets content objects matching the path in the query.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**", method = RequestMethod.GET)
	public @ResponseBody Object get(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			Vector<WorkspaceObject> contentObjs;

			try {
				contentObjs = contentWorkspace.getContentObjects(nativeRequest, response, uuid, null, null);
			} catch (UnsupportedEncodingException e) {
				_logger.error("Unable to get content object.", e);
				String errMsg = "Error getting path for workspace object(s)";
				throw new RuntimeException(errMsg);
			} catch (Exception e) {
				_logger.error(e.getMessage());
				String errMsg = "Error getting workspace object(s)";
				throw new RuntimeException(errMsg);
			}

			return contentObjs;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	/**
	 * Gets folder content objects matching the path in the query.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/folder/**", method = RequestMethod.GET)
	public @ResponseBody Object getFolder(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			return contentWorkspace.getFolder(nativeRequest, response, uuid);
		} catch (UnsupportedEncodingException e) {
			_logger.error("Unable to get folder.", e);
			String errMsg = "Error getting path for workspace object(s)";
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} catch (Exception e) {
			_logger.error(e.getMessage());
			String errMsg = "Error getting workspace object(s)";
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}
	/**
	 * Checks whether a file exists in the workspace.
	 *
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @param filePath
	 * @return
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/fileExits", method = RequestMethod.GET)
	public @ResponseBody Boolean isFileExists(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response, @RequestParam (required=true, value="filePath") String filePath) {
		
		// Paths holding any Unicode control character are rejected before the provider sees them;
		// this exception is thrown outside the try, so it does not produce the 404 header.
		Matcher m = noCtrlCharsPattern.matcher(filePath);
		if(!m.matches()) {
			throw new IllegalArgumentException("Invalid path");
		}
		try {
			return contentWorkspace.isFileExists(uuid, filePath);
			
		} catch (Exception e) {
			_logger.error("Unable to check if file exists.", e);
			String errMsg = "Error getting workspace object(s)";
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	/**
	 * Matches strings made only of characters outside the Unicode "Other" category, which covers
	 * control, format, surrogate, private-use and unassigned code points. The empty string
	 * matches.
	 */
	private final static Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");

    private final static String EXTRACT_CPF_URI = "/sasexec/sessions/{session}/workspace/extractCpf";

    /**
     * @param uuid      The session identification.
     * @param myRequest The request.
     * @param response  The response.
     * @return The data set properties
     */
    @RequestMapping(value = "/sasexec/sessions/{session}/workspace/PDSProp", method = RequestMethod.GET)
    public @ResponseBody Object getMVSDSProperties(@PathVariable("session") String uuid, HttpServletRequest myRequest,
						   HttpServletResponse response) {
        try {

            // When the PDSName parameter is absent this is null and decoding fails, which ends in
            // the 400 response below.
            String pdsName = myRequest.getParameter("PDSName");

            pdsName = UriUtils.decode(pdsName, "UTF-8");
            pdsName = UriUtils.decode(pdsName, "UTF-8");

            // Escape quotes so the name stays inside the SAS string literal
            pdsName = pdsName.replace("'", "''");

            String sasCode = "";

            sasCode = sasCode + "%let dsn = '" + pdsName + "'; \n" + "%sasstudio_get_zos_ds_info(&dsn);";
            // Non-breaking spaces are turned into ordinary spaces before the code is submitted.
            sasCode = sasCode.replace('\u00A0', ' '); //Handle &nbsp; character

            // The session id is checked only here, after the SAS code has been built, and before
            // it is used to run that code.
            Matcher m = noCtrlCharsPattern.matcher(uuid);
            if(!m.matches()) {
                throw new Exception("Invalid session id");
            }

            return ContentWorkspaceProviderIntegrated.getzOSProperties(uuid, sasCode);
        } catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			// Data set property failures report 400, unlike the 404 used by the other endpoints.
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
        return null;
    }

	/**
	 * Moves or renames the content object addressed by the request path.
	 *
	 * @param uuid The session identification.
	 * @param name
	 * @param myRequest The HttpServletRequest.
	 * @param response  The HttpServletResponse.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**/{name}", method = RequestMethod.PUT)
	public @ResponseBody void moveOrRename(@PathVariable("session") String uuid, @PathVariable("name") String name,HttpServletRequest myRequest,HttpServletResponse response) {
		try {
			// The provider reads source and target from the request itself; the name path variable
			// is not used here.
			contentWorkspace.moveOrRenameContentObject(myRequest,response,uuid);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Deletes the content object addressed by the request path.
	 *
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**", method = RequestMethod.DELETE)
	public void delete(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			contentWorkspace.deleteContentObject(nativeRequest, response, uuid);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
     * Extracts a CPF file as described by the JSON payload.
     *
     * @param uuid         The session identification.
     * @param requestBody  The JSON payload.
     * @param nativeRequest The HttpServletRequest.
     * @param response     The response.
     * @return The conversion result
     */
    @RequestMapping(value = EXTRACT_CPF_URI, method = RequestMethod.POST, consumes = MEDIATYPE_JSON)
    public @ResponseBody
    EGPConversionResult extractCpf(@PathVariable("session") String uuid, @RequestBody String requestBody,
                                    HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			// The payload is read as a generic map with a new mapper per call; malformed JSON
			// reaches the catch below and yields 404.
			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload =
					mapper.readValue(requestBody, Map.class);
			return contentWorkspace.extractCpf(uuid, payload, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
    }

}
