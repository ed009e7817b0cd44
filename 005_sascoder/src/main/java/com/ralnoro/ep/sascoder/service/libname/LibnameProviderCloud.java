/*
 * Implements the LibnameProvider operations for listing, describing, creating and clearing SAS
 * librefs, but every method here ends by throwing a RuntimeException, so no Vector or Libref is
 * ever returned and no response header or status is set.
 */
package com.ralnoro.ep.sascoder.service.libname;

import com.ralnoro.ep.sascoder.rest.representations.Libref;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;

@Controller
public class LibnameProviderCloud implements LibnameProvider {
	ApplicationContext appContext;
	Logger logger=Logger.getLogger(this.getClass());

	public static final String MEDIATYPE_JSON = "application/json";

	/**
	 * The thrown exception is unchecked and not caught here, so it propagates to whatever
	 * dispatches the request instead of being encoded into an Exception header as
	 * LibnameProviderIntegrated does.
	 */
	@Override
	public Vector<Libref> getLibraries(String sasSessionId,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		throw new RuntimeException("method not implemented");
	}

	@Override
	public Vector<Libref> getTreeLibraries(String sasSessionId,
			String requestLib, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		throw new RuntimeException("method not implemented");
	}

	@Override
	public Libref getLibrefInfo(String sasSessionId, String libname,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		throw new RuntimeException("method not implemented");
	}

	@Override
	public Libref newLibref(String sasSessionId, String refName,
			String path, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		throw new RuntimeException("method not implemented");
	}

	@Override
	public void clearLibref(String sasSessionId, String refName,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		throw new RuntimeException("method not implemented");
	}

}
