package com.ralnoro.workspace;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import org.omg.CORBA.StringHolder;

/**
 * Reads and writes text files on a workspace server through its file service. The file is reached
 * through a temporary fileref, which is always deassigned again.
 */
public class IOMWorkspaceUtil
{
    /**
     * The name is fixed, so one file service can run only one of these reads or writes at a time.
     */
    private static final String TEMP_FILE_REF = "TempRef";
    /**
     * This is the number of lines asked for in each ReadLines call.
     */
    private static final int LINE_CHUNK_SIZE = 100;

    /**
     * Returns the lines of the file (a name relative to the directory), each ended by a line feed.
     */
    public static StringBuffer readFromRemoteFile(IFileService svcFile, String sFileName, String sDirectoryName, String sHostname)
    {
        String sFullName = svcFile.FullName(sFileName, sDirectoryName);
        Workspace.getDefaultLogger().debug("Reading remote file " + sHostname + ":" + sFullName);
        IFileref svcFileRef = svcFile.AssignFileref(TEMP_FILE_REF, "DISK", sFullName, "", new StringHolder());
        try
        {
            ITextStream svcStream = svcFileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 0);
            try
            {
                StringBuffer buffer = new StringBuffer();
                StringSeqHolder pLines = new StringSeqHolder();
                do
                {
                    svcStream.ReadLines(LINE_CHUNK_SIZE, new LongSeqHolder(), pLines);
                    for (int i = 0; i < pLines.value.length; i++)
                        buffer.append(pLines.value[i]).append("\n");
                }
                while (pLines.value.length == LINE_CHUNK_SIZE);
                return buffer;
            }
            finally
            {
                // The stream is closed even when a read fails. Its fileref is deassigned after
                // that.
                svcStream.Close();
            }
        }
        finally
        {
            // The fileref is deassigned even when opening or reading fails, so the fixed name is
            // free for the next call.
            svcFile.DeassignFileref(TEMP_FILE_REF);
        }
    }

    /**
     * Writes the data to the file (a name relative to the directory), replacing its contents.
     * Returns true once written.
     */
    public static boolean saveToRemoteFile(IFileService svcFile, String sFileName, String sDirectoryName, String sData, String sHostname)
    {
        String sFullName = svcFile.FullName(sFileName, sDirectoryName);
        Workspace.getDefaultLogger().debug("Saving remote file " + sHostname + ":" + sFullName);
        IFileref svcFileRef = svcFile.AssignFileref(TEMP_FILE_REF, "DISK", sFullName, "", new StringHolder());
        try
        {
            ITextStream svcStream = svcFileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, 0);
            try
            {
                svcStream.Write(sData);
            }
            finally
            {
                svcStream.Close();
            }
            // This never returns false. Every failure comes out as an exception instead.
            return true;
        }
        finally
        {
            svcFile.DeassignFileref(TEMP_FILE_REF);
        }
    }
}
