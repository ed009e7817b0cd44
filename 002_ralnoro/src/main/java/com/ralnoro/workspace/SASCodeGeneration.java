package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerContext;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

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

    /** Class identifier of the grid server component (a submit type). */
    public static final String GRID_SUBMIT_TYPE = "D7E796B4-654C-4ab3-B690-657EE79309FB";

    /** Name of the grid session that grid submits run in. */
    public static final String GRID_SESSION = "grid";

    private static WAdminResource bundle = WAdminResource.getBundle(SASCodeGeneration.class);

    /** Spaces put before a line for each indent level. */
    private static final String INDENT = "   ";

    private StringBuffer m_sourceBuffer = new StringBuffer();
    private int m_iIndent;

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
        // The macro keeps the highest code seen. For example, rcSet(4) after rcSet(8) leaves both
        // at 8. It needs job_rc and trans_rc to exist, which getReturnCodeSetup declares.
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
        // The %global statement makes the values outlive macro calls. sqlrc is reset here, but
        // rcSet never raises it.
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
        // For example, getRCSetCall("&syserr", true) gives "\n%rcSet(&syserr); \n". With false it
        // starts with a space instead.
        return (bOwnLine ? "\n" : " ") + "%" + RC_SET_MACRO + "(" + sReturnCode + "); \n";
    }

    /** Copies the return codes into the remote session on the host, before its rsubmit block. */
    public String getReturnCodeRemoteSetup(String sHost)
    {
        // The remote session gets the local values current when this code runs. It has to run
        // after signon and before the rsubmit block.
        return "%syslput job_rc=&job_rc /remote=" + sHost + "; \n"
             + "%syslput trans_rc=&trans_rc /remote=" + sHost + "; \n";
    }

    /** Copies the named macro variables into the remote session on the host. */
    public String getRemoteMacroVariablesSetup(List macroVariables, String sHost)
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = macroVariables.iterator(); it.hasNext();)
        {
            // Each element is named through String.valueOf, so a null element is written as
            // "null".
            String sName = String.valueOf(it.next());
            sb.append("%syslput ").append(sName).append("=&").append(sName)
              .append(" /remote=").append(sHost).append("; \n");
        }
        return sb.toString();
    }

    /** Inside the rsubmit block: sends the return codes back to the local session. */
    public String getReturnCodeRemoteEnding()
    {
        // This goes inside the rsubmit block. With sysrputsync=yes the values reach the local
        // session before endrsubmit.
        return "%sysrput job_rc=&job_rc; \n"
             + "%sysrput trans_rc=&trans_rc; \n";
    }

    /**
     * The metadata server options (with the user and password kept in the workspace file) and the
     * macro variables naming the object, put before code that reads metadata.
     * @param bOptions also write the metadata server options
     */
    public String getMetadataMacrosAndOptions(CMetadata mdObject, ServerContext oServer, boolean bOptions)
        throws MdException, RemoteException
    {
        WorkspaceFile wsFile = Workspace.getWorkspace().getWorkspaceFile();
        // The password is kept encrypted in the workspace file and decrypted here for the metapass
        // option.
        String sPassword = Workspace.getMdFactory().getUtil().decrypt(wsFile.getPropertyString("password", ""));
        return getMetadataMacrosAndOptions(mdObject, oServer, bOptions, wsFile.getPropertyString("userid", ""), sPassword);
    }

    /**
     * The metadata server options for the user and the macro variables METAID, METANAME and
     * METASERVER (the object's ID and name, the server context's name); no object leaves the
     * first two empty.
     */
    public String getMetadataMacrosAndOptions(CMetadata mdObject, ServerContext oServer, boolean bOptions,
        String sUser, String sPassword) throws MdException, RemoteException
    {
        StringBuffer sb = new StringBuffer();
        if (bOptions)
        {
            Workspace work = Workspace.getWorkspace();
            // The server, user and password are quoted, while the port is written as it is.
            sb.append("options metaserver=").append(quote(work.getServerName()))
              .append(" metaport=").append(work.getServerPort())
              .append(" metauser=").append(quote(sUser))
              .append(" metapass=").append(quote(sPassword)).append("; \n");
        }
        sb.append("%let METAID=").append(mdObject != null ? mdObject.getId() : "").append("; \n");
        // %nrstr keeps & and % in the names from being resolved as macro references. METAID is
        // written without it.
        sb.append("%let METANAME=%nrstr(").append(mdObject != null ? mdObject.getName() : "").append("); \n");
        sb.append("%let METASERVER=%nrstr(").append(oServer != null ? oServer.getName() : "").append("); \n");
        return sb.toString();
    }

    /**
     * For the grid submit type, the code that enables grid submits for the server context and
     * opens a remote block in a grid session; for any other type null (the code runs as it is).
     */
    public StringBuffer getSubmitToGridPrefix(ServerContext oGridServer, ServerContext oAppServer, String sSubmitType)
        throws MdException, RemoteException
    {
        // This returns null, not an empty buffer, so callers must check before appending. The
        // suffix returns "" instead.
        if (!GRID_SUBMIT_TYPE.equals(sSubmitType))
            return null;
        StringBuffer sb = new StringBuffer();
        // oGridServer must not be null for the grid submit type.
        sb.append("%let rc=%sysfunc(grdsvc_enable(").append(GRID_SESSION).append(", server=")
          .append(oGridServer.getName()).append(")); \n");
        sb.append("signon ").append(GRID_SESSION).append("; \n");
        // wait=yes makes the local session wait until the remote block ends.
        sb.append("rsubmit ").append(GRID_SESSION).append(" wait=yes ").append(SYSRPUTSYNC_YES).append("; \n");
        return sb;
    }

    /**
     * Ends the remote block opened by getSubmitToGridPrefix and makes the grid session's WORK
     * library reachable as RMT_WORK; empty for any other submit type.
     */
    public String getSubmitToGridSuffix(ServerContext oGridServer, String sSubmitType)
    {
        if (!GRID_SUBMIT_TYPE.equals(sSubmitType))
            return "";
        // RMT_WORK reaches the grid session's WORK library, so the session has to stay signed on
        // while it is used.
        return "endrsubmit; \n"
             + "libname RMT_WORK slibref=work server=" + GRID_SESSION + "; \n";
    }

    /**
     * Tells the user that the line (number iLine) is longer than a line the server takes and asks
     * whether to go back to it; returns the answer (JOptionPane.NO_OPTION to go back).
     */
    public static int displayLineLengthMessage(String sLine, int iLine)
    {
        // For example, a 50-character line is shown as its first 40 characters followed by "...".
        String sStart = sLine.length() > 40 ? sLine.substring(0, 40) + "..." : sLine;
        return MessageUtil.displayMessage(bundle.formatString("SASCodeGeneration.LineTooLong.fmt", new Integer(iLine), sStart),
            JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
    }

    /** The value in double quotes, with double quotes inside it doubled. */
    private static String quote(String sValue)
    {
        // For example, a"b becomes "a""b", and null becomes "".
        return "\"" + (sValue == null ? "" : sValue.replace("\"", "\"\"")) + "\"";
    }

    /**
     * Appends code to the source buffer; each line the code starts is first indented by the
     * current indent level (empty lines are not).
     */
    public SASCodeGeneration addSourceCode(String sCode)
    {
        // Indenting depends on what the buffer ends with. Code appended in the middle of a line is
        // not indented. For example, at level 2, "a\nb" added to an empty buffer gives six spaces
        // before a and six before b.
        for (int i = 0; i < sCode.length(); i++)
        {
            int iLength = m_sourceBuffer.length();
            if (sCode.charAt(i) != '\n' && (iLength == 0 || m_sourceBuffer.charAt(iLength - 1) == '\n'))
            {
                for (int j = 0; j < m_iIndent; j++)
                    m_sourceBuffer.append(INDENT);
            }
            m_sourceBuffer.append(sCode.charAt(i));
        }
        return this;
    }

    public SASCodeGeneration indent()
    {
        m_iIndent++;
        return this;
    }

    public SASCodeGeneration unIndent()
    {
        return unIndent(1);
    }

    /** Lowers the indent level by the count, not below the left margin. */
    public SASCodeGeneration unIndent(int nLevels)
    {
        // The level never goes below 0. For example, level 1 lowered by 3 gives 0.
        m_iIndent = Math.max(0, m_iIndent - nLevels);
        return this;
    }

    public void setIndent(int iLevel)
    {
        // The level is not checked here. A negative level indents nothing, because the loop does
        // not run.
        m_iIndent = iLevel;
    }

    public String getSource()
    {
        return m_sourceBuffer.toString();
    }

    /** The source buffer itself; clearSourceBuffer starts a new one, so the one returned is kept. */
    public StringBuffer getSourceBuffer()
    {
        // The same buffer is changed by later addSourceCode calls until clearSourceBuffer replaces
        // it.
        return m_sourceBuffer;
    }

    public void clearSourceBuffer()
    {
        m_sourceBuffer = new StringBuffer();
    }

    /** The columns' names, one a line; the lines after the first start with the indent. */
    public String makeColumnList(List lColumns, String sIndent, boolean bQuote) throws MdException, RemoteException
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lColumns.size(); i++)
        {
            // The indent is used as given. For example, columns A and B with the indent "   " give
            // "A\n   B". No columns give "".
            if (i > 0)
                sb.append("\n").append(sIndent);
            sb.append(getColumnName((Column) lColumns.get(i), bQuote));
        }
        return sb.toString();
    }

    /** genAttrib with no informat. */
    public void genAttrib(Column column, boolean bLength, boolean bLabel, boolean bNoTranscode, boolean bFormat,
        boolean bQuote) throws MdException, RemoteException
    {
        genAttrib(column, bLength, bLabel, bNoTranscode, bFormat, false, bQuote);
    }

    /**
     * Adds an attrib statement for the column with the attributes asked for: its length ($ for
     * a character column), label (its description), transcode=no, format and informat. Empty
     * values are left out, and so is a statement with no attribute.
     * @param bQuote write the name as a name literal
     */
    public void genAttrib(Column column, boolean bLength, boolean bLabel, boolean bNoTranscode, boolean bFormat,
        boolean bInformat, boolean bQuote) throws MdException, RemoteException
    {
        // Any type other than "N", including null, counts as character.
        boolean bCharacter = !"N".equals(column.getSASColumnType());
        StringBuffer sb = new StringBuffer();
        if (bLength)
            sb.append(" length = ").append(bCharacter ? "$" : "").append(column.getSASColumnLength());
        if (bLabel && column.getDesc() != null && column.getDesc().length() > 0)
            sb.append(" label = '").append(column.getDesc().replace("'", "''")).append("'");
        if (bNoTranscode && bCharacter)
            sb.append(" transcode = no");
        if (bFormat && column.getSASFormat() != null && column.getSASFormat().length() > 0)
            sb.append(" format = ").append(column.getSASFormat());
        if (bInformat && column.getSASInformat() != null && column.getSASInformat().length() > 0)
            sb.append(" informat = ").append(column.getSASInformat());
        // When no attribute was added, no statement is written.
        if (sb.length() > 0)
            addSourceCode("attrib " + getColumnName(column, bQuote) + sb + "; \n");
    }

    private static String getColumnName(Column column, boolean bQuote) throws MdException, RemoteException
    {
        return bQuote ? DBMSNamesUtil.getQuotedString(column.getSASColumnName(), false) : column.getSASColumnName();
    }
}
