/*
 * Wraps one connected IOM workspace so a pool can hold it and run jobs on it. The constructor
 * reads the workspace services and subscribes to ODS file and data events. It then reads the host
 * OS and version, resolves a home folder, submits setup code and prunes an old work folder. submit
 * runs a request asynchronously and blocks on the ODS listener until output completes or kill
 * cancels it. It then gathers the log, code, HTML, optional PDF and RTF files, and the output
 * macros into a SubmitOutput. kill and close end the session, and close also detaches the event
 * subscriptions.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.workspace.FileResult;
import com.ralnoro.ep.sascoder.directory.workspace.IRequest;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.ResultType;
import com.ralnoro.ep.sascoder.directory.workspace.SubmitOutput;
import com.ralnoro.ep.sascoder.directory.workspace.log.LogProcessor;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IHostSystem;
import com.ralnoro.iom.SAS.ILanguageService_1_1;
import com.ralnoro.iom.SAS.ILanguageService_1_1Helper;
import com.ralnoro.iom.SAS.IODS;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsHelper;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Helper;
import com.ralnoro.iom.SASIOMCommon.ISessionControl;
import com.ralnoro.iom.SASIOMCommon.ISessionControlHelper;
import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainerHelper;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.net.util.DateConverter;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

public class IOMWorkspace implements ISASWorkspace {

    /**
     * Constructor to write session code and attach to the workspace events.
     *
     * @param ws initialized IWorkspace_1_1
     * @param name the name of the workspace pool
     * @param port the port of the workspace pool
     */
    public IOMWorkspace (IWorkspace ws, String name, String port) throws Exception {
        m_WS = ws;
        m_Name = name;
        m_Port = port;
        m_ID = ws.UniqueIdentifier();

        m_LanguageService = ILanguageService_1_1Helper.narrow(ws.LanguageService());
        m_ODS = ws.ODS();
        m_DataService = ws.DataService();
        m_FileService = ws.FileService();

        // The order matters: init sets m_HostOS, which setHomeFolder reads. setHomeFolder sets
        // m_HomePath and m_UserWorkPath, which submitSetupCode and cleanWebWork then use.
        init();
        setHomeFolder();
        submitSetupCode();
        cleanWebWork();
    }

    public IWorkspace getIWorkspace() {
        return m_WS;
    }

    @Override
    public SubmitOutput submit(IRequest request) throws Exception {
        String jobID = request.getJobId();

        SubmitOutput output = new SubmitOutput();

        // these are macros a user could have loaded but has not been submitted yet;
        // so they could try to submit a VP body before submitting it explicity
        SASUtils.submitMacros(m_LanguageService);

        // The environment label handed to the wrapper is the constant c_VPExecEnv followed by the
        // request's priority.
        String wrappedCode = SASUtils.wrapSASCode(request, this, c_VPExecEnv + request.getPriority());

        // submit the code for execution and wait until we hear from ODS events
        m_ODSEventListener.reset();
        // The listener reset just above clears a completion signal left by an earlier job, which
        // would otherwise let the wait below return at once; these calls reset the language
        // service and restart log line numbering for this job.
        m_LanguageService.Reset();
        m_LanguageService.ResetLogLineNumbers();

        // Async is on only around Submit, so Submit returns without waiting and completion is
        // detected through the ODS event; switching it back keeps the later log and result calls
        // synchronous.
        m_LanguageService.Async(true);
        m_LanguageService.Submit(wrappedCode);
        m_LanguageService.Async(false);

        // Blocks until ODSComplete fires or kill() calls cancel; the boolean result is ignored.
        m_ODSEventListener.waitForResults();

        // was this workspace cancelled out from under us.
        if (m_ODSEventListener.Cancelled) {
            // kill() sets Cancelled, so the caller gets an output with no files, no macros and
            // default flags.
            return output;
        }

        String resultsPath = request.getResultsPath();

        // get the log and determine type of messagers
        String logPath = FileUtil.combinePaths(resultsPath, jobID, ".log");
        // LogProcessor is given the language service, the log path, job name and locale; its
        // warning and error flags become the output's flags.
        LogProcessor logProcessor = new LogProcessor(m_LanguageService, logPath, request.getJobName(), request.getLocale(), "chrome");
        logProcessor.process();
        output.hasWarning = logProcessor.hasWarning;
        output.hasError = logProcessor.hasError;
        output.FileResults.add(new FileResult(ResultType.Log, logPath));

        // get the sanitized code used to execute
        String pathcode = FileUtil.combinePaths(resultsPath, jobID, ".code");
        // The exact wrapped text that was submitted is saved beside the log so the run can be
        // inspected.
        FileUtil.writeAllText(pathcode, wrappedCode);
        output.FileResults.add(new FileResult(ResultType.Code, pathcode));

        // get the html output
        String pathhtml = FileUtil.combinePaths(resultsPath, jobID + ".html");
        // Each result entry is added only after its creation call returns, so an exception here
        // ends submit before any later files are produced.
        SASUtils.createResults(m_WS, pathhtml);
        output.FileResults.add(new FileResult(ResultType.Html, pathhtml));

        // get PDF results if enabled
        if (request.isPdfEnabled()) {
            String pathpdf = FileUtil.combinePaths(resultsPath, jobID + ".pdf");
            SASUtils.createPdf(m_WS, pathpdf);
            output.FileResults.add(new FileResult(ResultType.Pdf, pathpdf));
        }

        // get RTF results (Word format) if enabled
        if (request.isRtfEnabled()) {
            String pathrtf = FileUtil.combinePaths(resultsPath, jobID + ".rtf");
            SASUtils.createRtf(m_WS, pathrtf);
            output.FileResults.add(new FileResult(ResultType.Rtf, pathrtf));
        }

        // get all the set macros
        Properties macros = SASUtils.getOutputMacros(m_WS);

        // Every output macro is copied into output.Macros; only _DATAOUT_NAME also triggers a data
        // file export.
        for (Enumeration<?> e = macros.propertyNames(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();

            if (key.equals("_DATAOUT_NAME"))
            {
                // The macro's value plus ".dat" forms the data file name, which is then placed
                // under resultsPath.
                String fileName = FileUtil.combinePaths(macros.getProperty(key), ".dat");
                String path = FileUtil.combinePaths(resultsPath, fileName);
                SASUtils.createData(m_WS, path);
            }

            System.out.println("macro:\t\t" + key + " = " + macros.getProperty(key));
            output.Macros.add(key, macros.getProperty(key));
        }

        return output;
    }

    public void kill() {
        ISessionControl ISC = ISessionControlHelper.narrow(m_WS);

        try {
            System.out.println(String.format("workspace (x):\tServer [%s] ID [%s]", m_Name, m_ID));
            // The status is marked Expired before Kill, so the pool sees it as expired even if
            // Kill throws.
            m_Status = IPoolable.Status.Expired;
            ISC.Kill(1);
        }
        catch (GenericError e) {
            s_Logger.error(e);
        }
        finally {
            // Cancelling in finally releases a thread blocked in submit whether or not Kill
            // succeeded; that thread then sees Cancelled and returns an empty output.
            m_ODSEventListener.cancel();
        }
    }

    public String getPort() {
        return m_Port;
    }

    public double getSASVersion() {
        return m_SASVersion;
    }

    public String getHostOS() {
        return m_HostOS;
    }

    public String getName() {
        return m_Name;
    }

    public String getAutoexecPath() {
        // This is the same path that submitSetupCode runs with %include.
        return FileUtil.combinePaths(m_HomePath, "autoexec.sas");
    }

    @Override
    public String getID() {
        return m_ID;
    }

    public void setID(String id) {
        // Replaces the id that the constructor took from UniqueIdentifier.
        m_ID = id;
    }

    @Override
    public IPoolable.Status getStatus() {
        return m_Status;
    }

    @Override
    public void setStatus(IPoolable.Status status) {
        m_Status = status;
    }

    @Override
    public IPoolable.Priority getPriority() {
        return m_Priority;
    }

    @Override
    public void setPriority(IPoolable.Priority priority) {
        m_Priority = priority;
    }

    @Override
    public void close() {
        System.out.println(String.format("workspace (-):\tServer [%s] ID [%s]", m_Name, m_ID));

        // Each subscription is removed with the handle that Advise filled in; the null checks skip
        // connection points that were never found.
        if (null != m_CP) {
            m_CP.Unadvise(m_Handle.value);
        }
        if (null != m_CP2) {
            m_CP2.Unadvise(m_Handle2.value);
        }
        if (null != m_CP3) {
            m_CP3.Unadvise(m_Handle3.value);
        }

        try {
            if (m_WS != null) {
                m_WS.Close();
                // Clearing m_WS makes a repeated close skip the Close call; a GenericError is
                // logged, not thrown.
                m_WS = null;
            }
        }
        catch (GenericError e) {
            s_Logger.error(e);
        }
    }

    private void init() throws Exception {
        // connect to the ODS file event listener
        ConnectionPointContainer cpContainer = ConnectionPointContainerHelper.narrow(m_ODS);
        ConnectionPointHolder cpHolder = new ConnectionPointHolder();
        // FindConnectionPoint needs a CP_ID struct, so the helper's interface id string is
        // converted first; the result comes back through the holder.
        CP_ID cpId = getConnectionPointId(IODSFileEvents_1_1Helper.id());
        cpContainer.FindConnectionPoint(cpId, cpHolder);

        m_CP = cpHolder.value;
        // The listener and handle are created only when a connection point is returned, and close
        // checks the same condition.
        if (null != m_CP) {
            m_ODSEventListener = new ODSEventListener();
            m_Handle = new IntHolder();
            m_CP.Advise(m_ODSEventListener, m_Handle);
        }

        // connect to the Data event listener
        ConnectionPointContainer cpContainer2 = ConnectionPointContainerHelper.narrow(m_DataService);
        ConnectionPointHolder cpHolder2 = new ConnectionPointHolder();
        CP_ID cpId2 = getConnectionPointId(IDataServiceMemEventsHelper.id());
        cpContainer2.FindConnectionPoint(cpId2, cpHolder2);

        m_CP2 = cpHolder2.value;
        if (null != m_CP2) {
            m_DataEventListener = new DataEventListener();
            m_Handle2 = new IntHolder();
            m_CP2.Advise(m_DataEventListener, m_Handle2);
        }

        // determine the OS and SASVersion
        IHostSystem hs = m_WS.Utilities().HostSystem();
        StringSeqHolder software = new StringSeqHolder();
        VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
        // GetInfo fills the software strings. Element 3 is taken as the host OS, and element 0 is
        // parsed as the version. A non-numeric version throws NumberFormatException and fails the
        // constructor.
        hs.GetInfo(software, hardware);

        m_HostOS = software.value[3];
        m_SASVersion = Double.parseDouble(software.value[0]);
    }

    /**
     * Parse an event interface id to get the Connection Point id which will uniquely Identify the source.
     *
     * @return cpID which contains the event id to attach to
     */
    private CP_ID getConnectionPointId(String cpidString) {

        // Characters 4 to 11 are eight hex digits; parsing as long and casting lets values above
        // 7fffffff wrap to a negative int instead of overflowing Integer.parseInt.
        int d1 = (int) Long.parseLong(cpidString.substring(4, 12), 0x10);
        // The next two groups are read the same way, skipping the separator before each; for
        // example "ffff" parses to 65535 and casts to (short) -1.
        short d2 = (short) Integer.parseInt(cpidString.substring(13, 17), 0x10);
        short d3 = (short) Integer.parseInt(cpidString.substring(18, 22), 0x10);
        byte[] d4 = new byte[8];

        // The first two bytes of d4 come from characters 23 to 26, two hex digits each.
        for (int i = 0; i < 2 ; i++)
        {
            d4[i] = (byte) Short.parseShort(cpidString.substring(23 + (i * 2), 25 + (i * 2)), 0x10);
        }

        // The remaining six bytes come from characters 28 to 39, so the string must be at least 40
        // characters long or substring throws; for example "a0" gives 160, which casts to (byte)
        // -96.
        for (int i = 0; i < 6 ; i++)
        {
            d4[i + 2] = (byte)Short.parseShort(cpidString.substring(28 + (i * 2), 30 + (i * 2)), 0x10);
        }

        return new CP_ID(d1, d2, d3, d4);
    }

    private void setHomeFolder() {
        String userFolder;

        // running on windows?
        if (m_HostOS.indexOf("WIN") != -1) {
            // A host OS containing "WIN" maps to "!USERPROFILE", one containing "DNT" maps to ".",
            // and anything else maps to "~"; the WIN check wins if both appear.
            userFolder = "!USERPROFILE";
        }
        else {
            // this should be non-windows
            if (m_HostOS.indexOf("DNT") != -1) {
                userFolder = ".";
            }
            else {
                // everything else
                userFolder = "~";
            }
        }

        // The chosen folder is assigned as a temporary DISK fileref so the server resolves it to a
        // physical path, which is read and then the fileref is released.
        try {
            StringHolder assignName = new StringHolder();
            IFileref fileRef = m_FileService.AssignFileref("        ","DISK", userFolder, "" ,assignName);
            IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);

            m_HomePath = fileInfo.PhysicalName();

            m_FileService.DeassignFileref(fileRef.FilerefName());
        }
        catch (Exception e) {
            // fall back to the home or local folder
            s_Logger.error(String.format("Fileref to determine home folder failed [%s]", e.getMessage()));

            // On failure only "~" is kept, while "!USERPROFILE" and "." both become "."; with "."
            // the work path set below is "./.WebWork".
            if (userFolder.equalsIgnoreCase("~")) {
                m_HomePath = "~";
            } else {
                m_HomePath = ".";
            }
        }

        // WebWork folder
        m_UserWorkPath = String.format("%s/.%s", m_HomePath, c_UserWorkName);
    }

    private void submitSetupCode() {
        String autoexecPath = FileUtil.combinePaths(m_HomePath, "autoexec.sas");
        // With home "/home/u" this yields "libname WebWork '/home/u/.WebWork';" followed by CRLF,
        // appended after any classpath init code.
        String libSASCode = String.format("libname %s '%s';\r\n", c_UserWorkName, m_UserWorkPath);
        InputStream inputStream = null;

        try
        {
            String initSASCode = "";
            // When the resource is missing, initSASCode stays empty and only the libname line is
            // submitted.
            inputStream = this.getClass().getClassLoader().getResourceAsStream(c_SASInitPath);

            if (inputStream != null)
                initSASCode = FileUtil.readAllText(inputStream);

            initSASCode = initSASCode + libSASCode;

            // create the .WebWork directory if it doesn't already exist.
            m_FileService.MakeDirectory(m_HomePath, "." + c_UserWorkName);
            // The work directory is made first so the libname points at an existing folder; the
            // doubled percent in the format produces a literal "%include", which runs before the
            // init code.
            m_LanguageService.Submit(String.format("%%include '%s';\n", autoexecPath));
            m_LanguageService.Submit(initSASCode);
            // Reads up to Short.MAX_VALUE (32767) log lines and discards the returned text.
            m_LanguageService.FlushLog(Short.MAX_VALUE);

            // make sure any defined bootstrap macros get submitted
            SASUtils.submitMacros(m_LanguageService);
        }
        catch (Exception e)
        {
            // Any failure is logged and the constructor carries on; the steps after the failing
            // call in this block do not run.
            s_Logger.error(String.format("Error submitting workspace setup code [%s]", e.getMessage()));
        }
        finally
        {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void cleanWebWork() {
        ListFilesMode mode = ListFilesMode.ListFilesModePath;
        boolean fieldMask[] = new boolean[0];
        StringHolder listedPath = new StringHolder();
        StringSeqHolder names = new StringSeqHolder();
        StringSeqHolder typeNames = new StringSeqHolder();
        TypeCategorySeqHolder typeCats = new TypeCategorySeqHolder();
        LongSeqHolder sizes = new LongSeqHolder();
        DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
        StringSeqHolder engines = new StringSeqHolder();

        // Calendar  objects
        Calendar local = Calendar.getInstance();
        // now is captured once, so every file's age is measured against the same instant.
        Date now = new Date();

        try
        {
            m_FileService.ListFiles(m_UserWorkPath, mode, fieldMask, listedPath, names, typeNames, typeCats, sizes, modtimes, engines);

            for (int i = 0; i < names.value.length; i++)
            {
                // The same Calendar is reused and overwritten for each listed entry.
                DateConverter.corbaToJava(modtimes.value[i], local);

                // 86400000 ms is 24 hours, so a file modified 25 hours ago is deleted and one
                // modified 23 hours ago is kept.
                if (now.getTime() - local.getTimeInMillis() > c_WebWorkExpiration)
                {
                    System.out.println(String.format("webwork (-):\tName [%s] Date [%s]", names.value[i], DateFormat.getDateTimeInstance().format(local.getTime())));

                    String path = FileUtil.combinePaths(m_UserWorkPath, names.value[i]);
                    m_FileService.DeleteFile(path);
                }
            }
        }
        catch (Exception ex)
        {
            // An exception on any entry ends the loop, and the remaining old files stay until a
            // later workspace is created.
            s_Logger.error(ex);
        }
    }

    private static final Logger s_Logger = Logger.getLogger(IOMWorkspace.class.getName());

    /**
     * Age limit in milliseconds for files in the work folder (24 hours).
     */
    private static int c_WebWorkExpiration = 86400000;
    private static String c_UserWorkName = "WebWork";
    /**
     * Classpath resource whose text is submitted during setup, ahead of the libname line.
     */
    private static String c_SASInitPath = "com/ralnoro/ep/sascoder/directory/workspace/WSInit.sas";
    private static String c_VPExecEnv = "VisualProgrammer";

    private String m_Name;
    private String m_Port;
    private String m_ID;
    private String m_HostOS;
    private String m_HomePath;
    private String m_UserWorkPath;
    private Double m_SASVersion;
    private IPoolable.Status m_Status;
    private IPoolable.Priority m_Priority;

    private IWorkspace m_WS;
    private IDataService m_DataService;
    private IFileService m_FileService;
    private ILanguageService_1_1 m_LanguageService;
    private IODS m_ODS;
    private ConnectionPoint m_CP;
    private ConnectionPoint m_CP2;
    private ConnectionPoint m_CP3;
    private IntHolder m_Handle;
    private IntHolder m_Handle2;
    private IntHolder m_Handle3;
    private ODSEventListener m_ODSEventListener;
    private DataEventListener m_DataEventListener;
}
