/*
 * Serves stored XML settings for a session over GET. The path gives the session id and a setting
 * name, and SettingsService streams the matching settings straight into the HTTP response. The
 * workspace service supplies the global preferences path that both streaming calls receive. Any
 * failure gives status 404 with the encoded exception in an "Exception" response header.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.SettingsService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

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

@Controller
public class SettingsController implements ApplicationContextAware {
	@Autowired
	ApplicationContext appContext;

	Logger logger = LogManager.getLogger(this.getClass());

	private SasWorkspaceService sasWorkspaceService;
	private SettingsService settingsService;
	/**
	 * The {setting} segment may leave out the ".xml" extension, because it is added before
	 * matching.
	 */
	private static final String GET_SETTINGS = "/sasexec/{session}/settings/{setting}";

	@RequestMapping(value = GET_SETTINGS, method = RequestMethod.GET)
	public @ResponseBody void getSettings(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response, @PathVariable("setting") String setting) throws Exception {
		try {
			// see if we can find the session.
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			
			ApplicationContext ctxt = 
				    SessionController.getApplicationContext();
			
			// On the first request both services are looked up by bean name from the context held
			// by SessionController. They are then kept in fields for later calls.
			if(sasWorkspaceService == null){
				sasWorkspaceService =  (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");		
			}
			if(settingsService == null){
				settingsService = (SettingsService)ctxt.getBean("settingsService");	
			}	
			String globalPrefsPath = sasWorkspaceService.getGlobalSettings();
			// For example "Shortcuts" becomes "Shortcuts.xml", which the case-insensitive checks
			// below still match. Any name other than the two handled ones writes no body and
			// leaves the default status.
			if(!setting.endsWith(".xml")){
				setting += ".xml";
			}
			if("repositories.xml".equalsIgnoreCase(setting)){
				settingsService.streamBackRepositoriesSettings(response, session, globalPrefsPath);
			}else if("shortcuts.xml".equalsIgnoreCase(setting)){
				settingsService.streamBackShortcutsSettings(response, session, globalPrefsPath);
			}
		} catch (Exception e) { 
			// Any exception from the session lookup, the bean lookup or the streaming ends here,
			// so the client sees 404 whatever the cause.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

	}
}
