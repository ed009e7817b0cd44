/*
 * Routes template requests to an injected TemplateService and turns service failures into an HTTP
 * error instead of a thrown exception. Each method first checks that the service has been set; if
 * not, it returns null or false and leaves the response untouched. When the service throws, the
 * exception is encoded into an "Exception" response header, the status becomes 404, and null or
 * false is returned.
 */
package com.ralnoro.ep.sascoder.service.task;

import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;
import com.ralnoro.ep.sascoder.service.TemplateService;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;

@Controller
public class TaskProviderIntegrated implements TaskProvider {
	ApplicationContext appContext;

	TemplateService taskTemplateService;

	Logger logger = Logger.getLogger(this.getClass());

	@Override
	public TemplateObject getTemplate(String uuid, String id, HttpServletRequest nativeRequest, HttpServletResponse response, int templateType)
			throws Exception {
		try {
			TemplateObject object = null;

			if (this.taskTemplateService != null)
				object = this.taskTemplateService.getObject(id, uuid,templateType);

			return object;
		} catch (Exception e) {
			// Any failure, including ones that have nothing to do with a missing template, is
			// reported as 404. The declared throws clause is never reached for exceptions raised
			// inside the try.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	@Override
	public TemplateObject addTemplate(TemplateObject templateObject, String uuid, String id, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			TemplateObject object = null;

			if (this.taskTemplateService != null)
				object = this.taskTemplateService.addObject(templateObject, uuid);

			return object;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	@Override
	public String deleteTemplate(String uuid, String id, HttpServletRequest nativeRequest, HttpServletResponse response,int templateType)
			throws Exception {
		try {
			// The id parameter is ignored; the id is the last segment of the request URI. Java's
			// split drops trailing empty strings, so "/t/abc/" gives "abc". A bare "/" splits to
			// an empty array, and the resulting index error ends as a 404.
			String real_id = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length - 1];
			try {
				// The segment is decoded twice, so a doubly encoded id comes out plain: "a%2520b"
				// becomes "a%20b", then "a b". Each pass also turns "+" into a space.
				real_id = URLDecoder.decode(real_id, "UTF-8");
				real_id = URLDecoder.decode(real_id, "UTF-8");
			}
			catch(Exception e) {
				// The decode failure is rethrown so the outer catch reports it like any other
				// failure.
				throw new RuntimeException("ID string decode failed:" + e.getMessage());
			}

			String object = null;

			if (this.taskTemplateService != null)
				object = this.taskTemplateService.deleteObject(real_id, uuid, templateType);

			return object;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	@Override
	public TemplateObject updateTemplate(LinkedHashMap<String, String> map,
			String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			TemplateObject object = null;

			// getSession() creates a session if none exists. The filesystem path of the web
			// application root is passed to the service along with the map.
			if (this.taskTemplateService != null)
				object = this.taskTemplateService.updateObject(map, uuid,
						nativeRequest.getSession().getServletContext().getRealPath("/"));

			return object;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	@Override
	public TemplateObject getMyTemplate(String source, String uuid, HttpServletRequest nativeRequest, HttpServletResponse response, int templateType)
			throws Exception {
		try {
			TemplateObject object = null;

			// A templateType other than 0 or 1 leaves object null, so null is returned with no
			// error status.
			if (this.taskTemplateService != null) {
				// 1 = snippet, 0 = task
				if (templateType == 1)
					object = this.taskTemplateService.getMySnippet(source, uuid);
				else if (templateType == 0)
					object = this.taskTemplateService.getMyTask(source, uuid);
				}

			return object;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	@Override
	public boolean myTaskExists(String source, String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			
			// False comes back both when no service is set and when the lookup fails; only the
			// header and status tell these cases apart.
			if(this.taskTemplateService == null)
				return false;
			else
				return this.taskTemplateService.myTaskExists(source, uuid);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return false;
	}
	
	@Override
	public String getLocalizedCtm(String source, String localeDir, String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			if(this.taskTemplateService == null)
				return null;
			else
				return this.taskTemplateService.getLocalizedCtm(source, localeDir, nativeRequest.getSession().getServletContext().getRealPath("/"), uuid);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	public TemplateService getTaskTemplateService() {
		return taskTemplateService;
	}

	/**
	 * Until this is called, every method returns null or false.
	 */
	public void setTaskTemplateService(TemplateService taskService) {
		this.taskTemplateService = taskService;
	}
}
