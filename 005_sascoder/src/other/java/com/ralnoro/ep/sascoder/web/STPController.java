package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.ctm.CTM;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.stp.StoredProcessToCTMConverter;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.user.UserContextInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Spring Controller that implements the STP Services  The services provide access to listing 
 * metadata for stored processes and access to convert a stored process
 * into a CTM object compatable with vJChart.
 * 
 * * GET STPs /sasexc/stpconvert/{session}
 * * Returns a data file populated with metadata about the stored processes
 * 
 * <table>
 *     <tr><td>session</td>      <td>the session uuid</td></tr>
 * </table>
 * 
 * * GET STPs /sasexec/stpconvert/{session}/{id}.{end}
 * * Converts the stored process with the given metadata id into CTM and returns it to the client
 * 
 * <table>
 *     <tr><td>session</td>      <td>the session uuid</td></tr>
 *     <tr><td>id</td>           <td>If used without ".{end}", end will be filled into id</td></tr>
 * 	   <tr><td>end</td>          <td>file extension</td></tr>
 * </table>
 * 
 *
 */

@Controller
public class STPController implements ApplicationContextAware {
	ApplicationContext appContext;
	Logger logger = Logger.getLogger(getClass());

	public static final String MEDIATYPE_JSON = "application/json";
	private static final String STP_LIST="/sasexc/stpconvert/{session}";
	/**
	 * Spring splits the last segment at the dot; convertSTP joins id and end again so a metadata
	 * id containing a dot arrives whole.
	 */
	private static final String STP_SERVICE="/sasexec/stpconvert/{session}/{id}.{end}";
	

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
	}
	

	/**
	 * Runs the stored process listing code in the session and streams the resulting data file back
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @throws Exception
	 */
	
	
	@RequestMapping(value=STP_LIST, method=RequestMethod.GET)
	public @ResponseBody void getSTPList(@PathVariable("session") String uuid,				
				HttpServletRequest nativeRequest, 
				HttpServletResponse response) throws Exception {
			
			// The listing program is read as UTF-8 from the web resources and submitted unchanged
			// to the session's workspace.
			String codeFile =  nativeRequest.getSession().getServletContext().getRealPath("./resources/sas/getStoredProcs.sas.txt");
			String code = FileUtilities.getStreamString(new FileInputStream(codeFile),"UTF-8");
			// Lets any origin fetch the data file; like every header here it must be set before
			// the body is copied.
			response.setHeader("Access-Control-Allow-Origin","*");
			
			//get session
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			
			//connect to IOM Server
			IWorkspace ws =  session.connect();

			ILanguageService langService = ws.LanguageService();
			langService.Submit(code);
			langService.FlushLog(32767);
			langService.FlushLog(32767);
		
			
			//write the data next to a temp file location
			File temp = File.createTempFile("dummy", ".sas");
			// The temp file exists only to find the temp directory and is deleted right away.
			File parent = temp.getParentFile();
			temp.delete();
			// The uuid becomes part of the file name, so the canonical parent must be the temp
			// directory itself; ids with separators or ".." are rejected before anything is
			// written.
			String metapath = parent.getAbsolutePath() + File.separator + uuid + ".meta";
			File metaParent = new File(metapath).getCanonicalFile().getParentFile();
			if (metaParent == null || !metaParent.equals(parent.getCanonicalFile())) {
				throw new IllegalArgumentException("Invalid session id: " + uuid);
			}
			SASUtils.createData(ws, metapath);
					
			
			//stream result 
			File metaFile = new File(metapath);
			response.setHeader("DataFileSize",metaFile.length()+"");

			//check if something was generated
			if (metaFile.length() < 1024){
				// Below 1024 bytes the result counts as empty; the client is told the size but the
				// file is still streamed.
				response.setHeader("NoOutputGenerated",metaFile.length()+"");
			}
		
			//stream back the data file
			response.setHeader("Content-Disposition", "attachment; filename="
					+ StringUtil.getSafeDownloadFile(metapath, "Data"));
		    		    
			// The data file is left in the temp directory after streaming.
			FileUtilities.copyStream(new FileInputStream(metaFile),response.getOutputStream());

	}
	
	/**
	 * Converts an external stored process into a CTM object that can be rendered by vJchart
	 * @param session
	 * @param id
	 * @param end
	 * @param nativeRequest
	 * @param response
	 * @return
	 * @throws Exception
	 */
	
	@RequestMapping(value=STP_SERVICE, method=RequestMethod.GET)
	public @ResponseBody Map convertSTP(@PathVariable("session") String session,
	@PathVariable("id") String id, 
	@PathVariable(value="end") String end,
	HttpServletRequest nativeRequest, 
	HttpServletResponse response) throws Exception {
		
		// Success returns stpPath (always empty) and ctmPayload; any failure returns null with
		// status 404 and the encoded exception in the "Exception" header.
		HashMap<String,String> ctmInfo = new HashMap<>();
		
		try{
		//rebuild ID
		String metaId = id + "." + end;
		
		//Get current session
		RemoteSession rs = Util.getCurrentSession();

		//Get the proper objects in order to do the conversion
		UserContextInterface user = rs.DirectoryService.getUserContext();
		// The locale comes from the directory service of the current session, not from the
		// request.
		Locale locale = rs.DirectoryService.getLocale();
		
		//The CTM that will hold the file
		CTM ctm = null;
		
		//get ctm from converter with metadataID
		ctm = StoredProcessToCTMConverter.getCTMbyMetadataID(user,metaId, locale);
		//stpPath
		ctmInfo.put("stpPath", "");

		// A null CTM from the converter throws here and ends as a 404.
		ctmInfo.put("ctmPayload", ctm.renderCTM());

		return ctmInfo;
		}catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
		    response.setStatus(404);
		}
		
		return null;
	}
}
