/*
 * Serves the results of SAS execution over HTTP. One POST endpoint reads a JSON-encoded request
 * string, hands it to Invoker.callMethod and writes the reply back as XML. Two GET endpoints
 * stream files from the temp folder of the current RemoteSession's StorageManager. The GET
 * handlers first resolve the RemoteSession, then build a path under TempPath, set the download
 * headers and content type, and check with isWithinFolder that the file lies inside TempPath
 * before copying it to the response. Every handler catches all exceptions, puts
 * SASUtils.encodeException's text in an "Exception" header and answers 404.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.rmp.Invoker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ExecutionController {
	public ExecutionController() {
	}

	/**
	 * Jackson reads the body as a single JSON string value, so the client must send a quoted JSON
	 * string, not an object. Whatever Invoker.callMethod returns is printed as it is, under the
	 * XML content type.
	 */
	@RequestMapping(value = c_Execution, method = RequestMethod.POST)
	public @ResponseBody
	void execution(@PathVariable(value = "session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			ObjectMapper mapper = new ObjectMapper();
			String request = mapper.readValue(nativeRequest.getInputStream(), String.class);		
			String ret=Invoker.callMethod(request);
			PrintWriter w = response.getWriter();
			response.setContentType(c_XML);
			w.println(ret);
		}
		catch (Exception e) {
			// Errors go in the header rather than the body, and always with 404, so a failed call
			// is told apart from a missing resource only by the Exception header.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}	

	/**
	 * The type segment matters only when it equals "dat"; then it adds the content type and an
	 * optional attachment header.
	 */
	@RequestMapping(value = GET_DATA_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getTempData(@PathVariable(value = "uuid") String uuid, @PathVariable(value = "folder") String folder, @PathVariable(value = "file") String file, @PathVariable(value = "ext") String ext, @PathVariable(value = "type") String type, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			RemoteSession rs = Util.getCurrentSession();	
			// A session already bound through Util is used without checking it against the uuid.
			// Only when none is bound is the HTTP session searched under the uuid key, and a hit
			// is then bound with Util.setCurrentSession.
			if(rs == null) {
				rs = (RemoteSession) nativeRequest.getSession().getAttribute(uuid);
				if (null != rs) {
					Util.setCurrentSession(rs);
				}
			}
            if(null != rs) {
	   			StorageManager sm = rs.StorageManager;
				String name = file;
				// An empty ext leaves the name bare. For example, file "out" with ext "csv" gives
				// "out.csv", which is then combined with TempPath, folder and the ".dat" argument.
				if (!ext.isEmpty()) {
					name += "." + ext;
				}
				String path = FileUtil.combinePaths(sm.TempPath, folder, name, ".dat");
				if (type.equals("dat")) {
					String download = nativeRequest.getParameter("download");
					if (download == null) {
						download = "false";
					}
					String filename = nativeRequest.getParameter("filename");			
					if (download.equalsIgnoreCase("true")) {
						// A blank or absent filename falls back to "SAS.output." plus ext, for
						// example "SAS.output.csv". StringUtil.getSafeDownloadFile then derives
						// the header value from it.
						if (filename == null || filename.trim().length() == 0) {
							filename = "SAS.output." + ext;
						}
						String downloadfile = StringUtil.getSafeDownloadFile(filename,"Results");
						response.setHeader("Content-Disposition", "attachment; filename=" + downloadfile);
					}
					response.setContentType("application/" + ext);
				}
				File f = new File(path);			
				// The check runs on canonical paths, so a folder or file segment whose ".."
				// resolves outside TempPath is rejected before any file is opened.
				if (!isWithinFolder(String.valueOf(sm.TempPath), f)) {
					throw new Exception(String.format("Invalid file requested for uuid [%s]", uuid));
				}
				FileInputStream inputStream = new FileInputStream(f);
				FileUtilities.copyStream(inputStream, response.getOutputStream());
            } else {
                throw new Exception(String.format("RemoteSession not found for uuid [%s]", uuid));
            }
		}
		catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}	
	
	@RequestMapping(value = GET_RESULT_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getTempResult(@PathVariable(value = "uuid") String uuid, @PathVariable(value = "folder") String folder, @PathVariable(value = "file") String file, @PathVariable(value = "ext") String ext, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {

			// Unlike getTempData, a failed lookup throws right here. If a session is already
			// bound, the uuid is not consulted at all.
			RemoteSession rs = Util.getCurrentSession();	
			if(rs == null) {
				rs = (RemoteSession) nativeRequest.getSession().getAttribute(uuid);
				if(null != rs) {
					Util.setCurrentSession(rs);
				} else {
					throw new Exception(String.format("RemoteSession not found for uuid [%s]", uuid));
				}
			} 

			StorageManager sm = rs.StorageManager;
			// type keeps the extension as received, for the branch choice below, while ext gains a
			// leading dot for the path: "pdf" gives type "pdf" and ext ".pdf".
			String type = ext;
			if (!ext.startsWith(".")) {
				ext = "." + ext;
			}	
			String path = FileUtil.combinePaths(sm.TempPath, folder, file, ext);
			String download = nativeRequest.getParameter("download");
			if (download == null) {
				download = "false";
			}
			String filename = nativeRequest.getParameter("filename");	
			// Each known type picks its own default download name and content type. Any other
			// extension still streams, but with no content type or attachment header set here.
			if (type.equalsIgnoreCase("pdf")) {
				if (download.equalsIgnoreCase("true")) {
					if (filename == null || filename.trim().length() == 0) {
						filename = "SAS.output.pdf";
					}
					String downloadfile = StringUtil.getSafeDownloadFile(filename,"Results");
					response.setHeader("Content-Disposition", "attachment; filename=" + downloadfile);
				}
				response.setContentType("application/pdf");
			}
			else if (type.equalsIgnoreCase("rtf")) {
				if (download.equalsIgnoreCase("true")) {
					if (filename == null || filename.trim().length() == 0) {
						filename = "SAS.output.rtf";
					}
					String downloadfile = StringUtil.getSafeDownloadFile(filename,"Results");
					response.setHeader("Content-Disposition", "attachment; filename=" + downloadfile);
				}
				response.setContentType("application/rtf");
			}
			else if (type.equalsIgnoreCase("html")) {
				if (download.equalsIgnoreCase("true")) {
					if (filename == null || filename.trim().length() == 0) {
						filename = "SAS.output.html";
					}
					String downloadfile = StringUtil.getSafeDownloadFile(filename,"Results");
					response.setHeader("Content-Disposition", "attachment; filename=" + downloadfile);
				}
				response.setContentType("text/html;charset=utf-8");				
			}
			else if (type.equalsIgnoreCase("log")) {
				if (download.equalsIgnoreCase("true")) {
					if (filename == null || filename.trim().length() == 0) {
						// The log type is served as HTML, so its default download name also ends
						// in ".html".
						filename = "SAS.log.html";
					}
					String downloadfile = StringUtil.getSafeDownloadFile(filename,"Results");
					response.setHeader("Content-Disposition", "attachment; filename=" + downloadfile);
				}
				response.setContentType("text/html");						
			}
			File f = new File(path);			
			if (!isWithinFolder(String.valueOf(sm.TempPath), f)) {
				throw new Exception(String.format("Invalid file requested for uuid [%s]", uuid));
			}
			FileInputStream inputStream = new FileInputStream(f);
			FileUtilities.copyStream(inputStream, response.getOutputStream());
		}
		catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Compares canonical paths, with ".", ".." and links resolved, and adds a separator to the
	 * base. That way, for base /tmp/work, a sibling such as /tmp/work2/x fails, and so does the
	 * base folder itself. Canonicalisation can throw IOException, which the callers' catch turns
	 * into a 404.
	 */
	private static boolean isWithinFolder(String base, File f) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String target = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.startsWith(prefix);
	}

	///////////////////////////////////////////////////////////////////////////////
	// Private fields
	///////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unused")
	private static final Logger s_Logger = Logger.getLogger(ExecutionController.class.getName());
	private static final String c_XML="application/xml";
	private static final String c_Execution="/sasexec/{session}/execution";
	 /**
	  * GET_DATA_URI has one more segment than GET_RESULT_URI, so a URL that ends with a type
	  * segment reaches getTempData and one without it reaches getTempResult.
	  */
	 private static final String GET_DATA_URI = "/sasexec/{uuid}/execution/{folder}/{file}/{ext}/{type}";
	 private static final String GET_RESULT_URI = "/sasexec/{uuid}/execution/{folder}/{file}/{ext}";
	 ApplicationContext appContext;
}
