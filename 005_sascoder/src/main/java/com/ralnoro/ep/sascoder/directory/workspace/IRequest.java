/*
 * Describes a job submission: its name, id, code, results location, root URL and priority, PDF and
 * RTF switches, locale and preference map.
 */
package com.ralnoro.ep.sascoder.directory.workspace;

import java.util.Locale;
import java.util.Map;

public interface IRequest {
    public String getJobName();
    public String getJobId();
    public String getCode();
    public String getResultsPath();
    public String getRootURL();
    public String getPriority();

    public Boolean isPdfEnabled();
    public Boolean isRtfEnabled();
    public Locale getLocale();

    public Map<String,String> getPreferences();
}
