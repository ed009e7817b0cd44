/*
 * Holds a job request as public fields that the IRequest getters return directly, so callers fill
 * the fields before passing the request on.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.workspace.IRequest;

import java.util.Locale;
import java.util.Map;

public class IOMRequest implements IRequest {
    public String name;
    public String id;
    public String code;
    public String resultsPath;
    public String rootURL;
    public String priority;
    public Locale locale;

    public Locale getLocale() {
		return locale;
	}
	public String getJobName() {
		return name;
	}
	public String getJobId() {
		return id;
	}
	public String getCode() {
		return code;
	}
	public String getResultsPath() {
		return resultsPath;
	}

	public String getRootURL() {
		return rootURL;
	}

	public Map<String,String> getPreferences() {
		return preferences;
	}

	public Boolean isPdfEnabled() { return pdfEnabled; }
	public Boolean isRtfEnabled() { return rtfEnabled; }
	public String getPriority() { return priority; }

	/**
	 * PDF and RTF output default to enabled unless a caller clears these flags.
	 */
	public Boolean pdfEnabled = true;
    public Boolean rtfEnabled = true;

	/**
	 * Stays null unless assigned, and getPreferences returns it as is.
	 */
	public Map<String,String> preferences;
}
