package com.ralnoro.workspace;

import java.util.Iterator;
import java.util.List;

/**
 * Generates the SAS code pieces shared by generated jobs: comments, and the return-code
 * handling (the macro variables job_rc and trans_rc, raised through the rcSet macro), also
 * across a remote submit to another host.
 */
public class SASCodeGeneration
{
    /** rsubmit option that makes %sysrput values arrive before the block ends. */
    public static final String SYSRPUTSYNC_YES = "sysrputsync=yes";

    /** Name of the macro that raises the return codes. */
    public static final String RC_SET_MACRO = "rcSet";

    public SASCodeGeneration()
    {
    }

    /** A SAS block comment holding the text; a comment end inside the text is broken up. */
    public String makeComment(String sText)
    {
        return "/* " + sText.replace("*/", "* /") + " */\n";
    }

    /** Definition of the rcSet macro, which keeps the highest return code seen. */
    public String getRCSetMacro()
    {
        return "%macro " + RC_SET_MACRO + "(error); \n"
             + "   %if (&error gt &trans_rc) %then \n"
             + "      %let trans_rc = &error; \n"
             + "   %if (&error gt &job_rc) %then \n"
             + "      %let job_rc = &error; \n"
             + "%mend " + RC_SET_MACRO + "; \n";
    }

    /** Declares and resets the return codes and defines the rcSet macro. */
    public String getReturnCodeSetup()
    {
        return "%global job_rc trans_rc sqlrc; \n"
             + "%let job_rc = 0; \n"
             + "%let trans_rc = 0; \n"
             + "%let sqlrc = 0; \n\n"
             + getRCSetMacro();
    }

    /**
     * A call of rcSet with the given return code (a value or macro reference).
     * @param bOwnLine start the call on a new line
     */
    public String getRCSetCall(String sReturnCode, boolean bOwnLine)
    {
        return (bOwnLine ? "\n" : " ") + "%" + RC_SET_MACRO + "(" + sReturnCode + "); \n";
    }

    /** Copies the return codes into the remote session on the host, before its rsubmit block. */
    public String getReturnCodeRemoteSetup(String sHost)
    {
        return "%syslput job_rc=&job_rc /remote=" + sHost + "; \n"
             + "%syslput trans_rc=&trans_rc /remote=" + sHost + "; \n";
    }

    /** Copies the named macro variables into the remote session on the host. */
    public String getRemoteMacroVariablesSetup(List macroVariables, String sHost)
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = macroVariables.iterator(); it.hasNext();)
        {
            String sName = String.valueOf(it.next());
            sb.append("%syslput ").append(sName).append("=&").append(sName)
              .append(" /remote=").append(sHost).append("; \n");
        }
        return sb.toString();
    }

    /** Inside the rsubmit block: sends the return codes back to the local session. */
    public String getReturnCodeRemoteEnding()
    {
        return "%sysrput job_rc=&job_rc; \n"
             + "%sysrput trans_rc=&trans_rc; \n";
    }
}
