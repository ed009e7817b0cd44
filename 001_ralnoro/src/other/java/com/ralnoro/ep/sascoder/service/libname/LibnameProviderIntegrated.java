/*
 * Lists, looks up, assigns and clears SAS library references for a REST session. Every method
 * follows the same path: set no-cache response headers, find the RestSession by the trimmed uuid,
 * validate the servlet request against it, then delegate to LibnameService. Any exception is
 * caught, encoded into an "Exception" response header with status 404, and the caller gets null or
 * nothing. libnameService must be injected through its setter before any method runs.
 */
package com.ralnoro.ep.sascoder.service.libname;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.LibnameService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;

@Controller
public class LibnameProviderIntegrated implements LibnameProvider {

	ApplicationContext appContext;

	/**
	 * Logger object used for log4j logging.
	 */
	Logger logger = Logger.getLogger(this.getClass());

	LibnameService libnameService;

	public static final String MEDIATYPE_JSON = "application/json";

	@Override
	public Vector<Libref> getLibraries(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		// The empty vector is only a placeholder; the method returns either the service's vector
		// or null on failure.
		Vector<Libref> libnames = new Vector<Libref>();
		try {
			// setHeader replaces an earlier value of the same header, so Cache-control ends as
			// no-store.
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			// A null uuid throws NullPointerException here, which the catch below reports as a
			// 404.
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			// Validation runs before the service call; if it throws, the catch turns it into a 404
			// and the service is never reached.
			session.validateSomething(nativeRequest);

			libnames = libnameService.getLibnames(uuid);

			return libnames;
		} catch (Exception e) {
			// Every failure maps to 404, whatever the cause, so clients must read the Exception
			// header to tell the causes apart.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}

	}

	@Override
	public Vector<Libref> getTreeLibraries(String uuid, String pathId, HttpServletRequest nativeRequest, HttpServletResponse response) {
		Vector<Libref> libnames = new Vector<Libref>();
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			session.validateSomething(nativeRequest);

			libnames = libnameService.getLibnames(uuid);

			return libnames;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}

	@Override
	public Libref getLibrefInfo(String uuid, String name, HttpServletRequest nativeRequest, HttpServletResponse response) {
		Libref libname = null;
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			session.validateSomething(nativeRequest);

			// The returned Libref comes from getLibnameWithConcats, not from the plain listing.
			libname = libnameService.getLibnameWithConcats(uuid, name);

			return libname;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}

	}

	@Override
	public Libref newLibref(String uuid, String name, String path, HttpServletRequest nativeRequest, HttpServletResponse response) {
		// Missing engine or options parameters become empty strings, so newLibname never receives
		// null for them.
		String engine = nativeRequest.getParameter("engine");
		if (engine == null) {
			engine = "";
		}
		String options = nativeRequest.getParameter("options");
		if (options == null) {
			options = "";
		}
		Libref libname = null;
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			session.validateSomething(nativeRequest);

			boolean exists = false;

			// The name is normalized before the existence check, so the check and the creation
			// both use the same name.
			name = SASUtils.validateSASName(name);

			// Look up the library through the service; a successful lookup means the library is already there
			try {
				// Exceptions from the lookup are swallowed, so a lookup that fails counts as "does
				// not exist" and creation goes ahead.
				if (libnameService.getLibnameWithConcats(uuid, name) != null) {
					exists = true;
				}
			} catch (Exception ignore) {
			}

			if (exists) {
				// Thrown inside the outer try, so the client receives a 404 with this message in
				// the Exception header.
				throw new Exception("A library named " + '"' + name + '"' + " already exists.");
			}

			libname = libnameService.newLibname(uuid, name, engine, path, options);

			// debug

			if (libname != null) {
				Vector<Libref> libnames = libnameService.getLibnames(uuid);
				for (int i = 0; i < libnames.size(); i++) {
					System.out.println(libnames.get(i).getName());
				}
			}

			return libname;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}

	}

	@Override
	public void clearLibref(String uuid, String name, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			session.validateSomething(nativeRequest);

			// Deassign errors are reported only through the header and the 404 status, since the
			// method returns nothing.
			libnameService.deassignLibname(uuid, name);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * @return the libnameService
	 */
	public LibnameService getLibnameService() {
		return libnameService;
	}

	/**
	 * @param libnameService
	 *            the libnameService to set
	 */
	public void setLibnameService(LibnameService libnameService) {
		// Setter injection; until it is called, every operation fails in the catch with a 404.
		this.libnameService = libnameService;
	}

}
