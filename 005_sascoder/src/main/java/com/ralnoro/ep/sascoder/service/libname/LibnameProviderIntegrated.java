/*
 * Serves SAS libref requests for a session by delegating to an injected LibnameService after the
 * same preamble in every method: CORS and cache-suppression headers are set, the incoming id is
 * passed through GeneralUtilities.getDevelopmentUUID, the trimmed id is looked up in the
 * SessionManager singleton and the request cookie is validated against that session. Any exception
 * from the preamble or the service is caught, encoded into an Exception response header and turned
 * into a 404 status, with null returned where a value is expected. newLibref also probes its own
 * request URL to refuse names that already resolve.
 */
package com.ralnoro.ep.sascoder.service.libname;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.LibnameService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;

@Controller
public class LibnameProviderIntegrated implements LibnameProvider {
	ApplicationContext appContext;
	Logger logger=Logger.getLogger(this.getClass());
	/**
	 * Set through setLibnameService; if it is null, every request method fails with a
	 * NullPointerException inside its try block and so answers 404 with the encoded exception.
	 */
	LibnameService libnameService;

	public static final String MEDIATYPE_JSON = "application/json";

	@Override
	public Vector<Libref> getLibraries(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response)  {
		response.setHeader("Access-Control-Allow-Origin", "*");
		Vector<Libref> libnames = new Vector<Libref>();
		try {
			//Set Headers for requests
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			// The id looked up below is the value returned here, which replaces the caller's uuid
			// for the rest of the method.
			uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			// Validation runs before any library data is fetched; an exception here skips the
			// service call and ends in the 404 branch.
			session.validateCookie(nativeRequest);

			libnames = this.libnameService.getLibnames(uuid);

			return libnames;
		} catch (Exception e) {
			//Convert the exception into an encoded string and place in header with a NOT FOUND status
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

	@Override
	public Vector<Libref> getTreeLibraries(String uuid, String nodeId, HttpServletRequest nativeRequest,
			HttpServletResponse response)  {
		response.setHeader("Access-Control-Allow-Origin", "*");
		Vector<Libref> libnames = new Vector<Libref>();
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			session.validateCookie(nativeRequest);

			libnames = this.libnameService.getLibnames(uuid);

			return libnames;
		} catch (Exception e){
			//Convert the exception into an encoded string and place in header with a NOT FOUND status
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

	@Override
	public Libref getLibrefInfo(String uuid, String libname, HttpServletRequest nativeRequest, HttpServletResponse response)  {
		response.setHeader("Access-Control-Allow-Origin", "*");
		Libref libname2 = null;
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			session.validateCookie(nativeRequest);

			// This asks the service for one libref including its concatenations; a null result is
			// returned as is, with no status change.
			libname2 = this.libnameService.getLibnameWithConcats(uuid, libname);

			return libname2;
		} catch (Exception e){
			//Convert the exception into an encoded string and place in header with a NOT FOUND status
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

	@Override
	public Libref newLibref(String uuid, String refName, String reflibref, HttpServletRequest nativeRequest,
			HttpServletResponse response)  {
		response.setHeader("Access-Control-Allow-Origin", "*");
		// engine and options come from request parameters, not from the method arguments; an
		// absent parameter becomes an empty string before reaching newLibname.
		String engine = nativeRequest.getParameter("engine");
		if (engine == null) { engine = ""; }
		String options = nativeRequest.getParameter("options");
		if (options == null) { options = ""; }
		Libref libname = null;
		try {
			//Set Headers for requests
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			session.validateCookie(nativeRequest);

			//Determine if library exists.
			URL existing = new URL(nativeRequest.getRequestURL().toString());

			boolean exists = false;
			HttpURLConnection httpConnection = null;
			// refName is replaced by the result of validateSASName before the probe, so the
			// duplicate-name message and newLibname both use that value.
			refName = SASUtils.validateSASName(refName, session);
			try {
				// Re-requests this endpoint's own URL; a 200 answer means a library at that
				// address already resolves. Any failure, including an error status that makes
				// getInputStream throw, leaves exists false and creation continues.
				httpConnection= (HttpURLConnection)existing.openConnection();
				FileUtilities.getStreamString(httpConnection.getInputStream(), "UTF-8");
				if (httpConnection.getResponseCode() == HttpServletResponse.SC_OK) { exists = true; }
			} catch (Exception ignore){
			} finally {
				// httpConnection stays null if openConnection threw, so disconnect is wrapped to
				// swallow the resulting NullPointerException.
				try {httpConnection.disconnect();} catch(Exception ignore){}
			}

			if (exists) {
				throw new Exception("A library named \"" + refName + "\" already exists.");
			}

			libname = this.libnameService.newLibname(uuid, refName, engine, reflibref, options);

			// When creation returns a Libref the service's list is fetched and each name printed
			// to standard output; the value returned is still the new Libref.
			if(libname != null) {
				Vector<Libref> libnames = this.libnameService.getLibnames(uuid);

				for(int i = 0; i < libnames.size(); i++) {
					System.out.println(libnames.get(i).getName());
				}
			}
		}
		catch (Exception e)
		{
			//Convert the exception into an encoded string and place in header with a NOT FOUND status
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		// Reached only when no exception occurred; a null from newLibname is returned without a
		// 404.
		return libname;
	}

	@Override
	public void clearLibref(String uuid, String name, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			//Set Headers for requests
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			response.setHeader("Access-Control-Allow-Origin", "*");

			uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			session.validateCookie(nativeRequest);

			// No value is returned, so a failure reaches the client only through the 404 status
			// and the Exception header.
			libnameService.deassignLibname(uuid, name);
		} catch (Exception e) {
			//Convert the exception into an encoded string and place in header with a NOT FOUND status
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	public LibnameService getLibnameService() {
		return libnameService;
	}

	/**
	 * No other code here assigns libnameService, so this must be called before the controller
	 * handles requests.
	 */
	public void setLibnameService(LibnameService libnameService) {
		this.libnameService = libnameService;
	}
}
