/*
 * Static helpers shared by the logon code that fill a RestSession and the HTTP session with
 * client, workspace and licence details. initializeWorkSpace connects the workspace and reads
 * host-system info. It then resolves the user's home directory by OS, publishes a set of HTTP
 * session attributes and computes a version number adjusted by release level. It finishes by
 * submitting SAS code that creates preference directories. processException turns an exception
 * chain into a URI-encoded message. The class keeps no state; all results go into the RestSession
 * or HttpSession passed in.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SetInit;
import com.ralnoro.ep.sascoder.session.LicenseManager;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IHostSystem;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.util.SasPasswordEncodingException;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;

public class AuthenticationProviderCommon {

    /**
     * Puts the session id, the user and the encoded password into the HTTP session, and copies the
     * client address, host and User-Agent into the RestSession. The time zone is set whenever the
     * zone parameter is present, even if it is empty.
     */
    public static void cleanupCookiesForSession(HttpServletRequest nativeRequest, RestSession session,
            HttpServletResponse response, String username, String password) throws SasPasswordEncodingException {
        nativeRequest.getSession().setAttribute("SASSession", session.getId());
        nativeRequest.getSession().setAttribute("SASUser", username);
        String encoded = SASUtils.weEncode(password);
        nativeRequest.getSession().setAttribute("SASReconnectToken", encoded);
        session.setRemoteAddr(nativeRequest.getRemoteAddr());
        session.setRemoteHost(nativeRequest.getRemoteHost());
        session.setUserAgent(Util.getSafeString(nativeRequest.getHeader("User-Agent")));

        String zone = nativeRequest.getParameter("zone");
        if (zone != null)
            session.setTimeZone(zone);
    }

    /*
     * This sets up a iom workspace
     */
    public static void initializeWorkSpace(HttpServletRequest nativeRequest, RestSession session) throws Exception {
        // The workspace service is fetched from the Spring context by bean name, because this
        // static method has no injected instance.
        ApplicationContext ctxt = SessionController.getApplicationContext();
        SasWorkspaceService wsService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
        String host = session.getSasHost();
        String mode = wsService.getSasMode();
        String locale = nativeRequest.getParameter("locale");
        // The locale is applied before connect() is called; a missing or empty parameter leaves
        // the session's locale unchanged.
        if (locale != null && locale.length() > 0)
            session.configureLocale(NLSUtils.getLocale(locale));

        IWorkspace ws = session.connect();

        IHostSystem hs = ws.Utilities().HostSystem();
        StringSeqHolder software = new StringSeqHolder();
        VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
        // Entries 0 to 4 of software are used: 0 is parsed as the version number, 1 is the long
        // version, and 2 to 4 are joined with spaces into the OS string. With fewer entries an
        // index exception reaches the caller.
        hs.GetInfo(software, hardware);
        String sysvlong = software.value[1];
        String os = software.value[2] + " " + software.value[3] + " " + software.value[4];

        nativeRequest.getSession().setAttribute("SASVersion", sysvlong.trim());
        nativeRequest.getSession().setAttribute("SASOS", os.trim());

        session.setSasOS(os);
        // A parse failure is only printed and leaves the version as it was; it is parsed again
        // further down.
        try {
            session.setSasVersion(Double.parseDouble(software.value[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The home path is resolved by assigning a temporary DISK fileref to a path chosen from
        // the OS string, reading its physical name with backslashes turned into slashes, then
        // deassigning it. The WIN check runs first, then DNT, then neither. On error the stored
        // fallback is "." for the first two branches and "~" for the last.
        if (os.indexOf("WIN") != -1) {
            try {
                String home = "!USERPROFILE";
                StringHolder assignedNameHldr = new StringHolder();
                IFileService fileService = ws.FileService();
                IFileref fileRef = fileService.AssignFileref("        ", "DISK", home, "", assignedNameHldr);
                IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
                session.setUserDirectory(fileInfo.PhysicalName().replace('\\', '/'));

                fileService.DeassignFileref(fileRef.FilerefName());
            } catch (Exception e) {
                session.setUserDirectory(".");
            }
        } else if (os.indexOf("DNT") != -1) {
            try {
                StringHolder assignedNameHldr = new StringHolder();
                IFileService fileService = ws.FileService();
                IFileref fileRef = fileService.AssignFileref("        ", "DISK", ".", "", assignedNameHldr);
                IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
                session.setUserDirectory(fileInfo.PhysicalName().replace('\\', '/'));

                fileService.DeassignFileref(fileRef.FilerefName());
            } catch (Exception e) {
                session.setUserDirectory(".");
            }
        } else {
            try {
                StringHolder assignedNameHldr = new StringHolder();
                IFileService fileService = ws.FileService();
                IFileref fileRef = fileService.AssignFileref("        ", "DISK", "~", "", assignedNameHldr);
                IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
                session.setUserDirectory(fileInfo.PhysicalName().replace('\\', '/'));

                fileService.DeassignFileref(fileRef.FilerefName());
            } catch (Exception e) {
                session.setUserDirectory("~");
            }
        }

        nativeRequest.getSession().setAttribute("workspaceServerList", session.getWorkspaceServerList());
        nativeRequest.getSession().setAttribute("SASUserHome", session.getUserDirectory());
        nativeRequest.getSession().setAttribute("showLocalDrives", wsService.getShowLocalDrives());
        nativeRequest.getSession().setAttribute("allowUpload", wsService.getAllowUpload());

        InetAddress ip = InetAddress.getLocalHost();
        nativeRequest.getSession().setAttribute("SASWebHost", ip.getCanonicalHostName().toUpperCase());

        try {
            // The client address is resolved to an uppercase canonical name. If that fails,
            // SASWebClient becomes "unknown" and the session's client host is left unchanged.
            InetAddress ip2 = InetAddress.getByName(GeneralUtilities.getClientIpAddr(nativeRequest));
            nativeRequest.getSession().setAttribute("SASWebClient", ip2.getCanonicalHostName().toUpperCase());
            session.setClientHost(ip2.getCanonicalHostName().toUpperCase());
        } catch (Exception e) {
            nativeRequest.getSession().setAttribute("SASWebClient", "unknown");
        }

        // A host of "localhost" becomes this web server's canonical name, and a null or empty host
        // becomes the workspace host's DNS name.
        if ("localhost".equalsIgnoreCase(host)) {
            host = ip.getCanonicalHostName();
        }

        if (host == null || host.length() == 0) {
            host = hs.DNSName().trim();
        }

        nativeRequest.getSession().setAttribute("SASHost", host.toUpperCase());
        nativeRequest.getSession().setAttribute("SASMode", mode.toLowerCase());
        nativeRequest.getSession().setAttribute("SASJarImplVersion",
                Package.getPackage("com.ralnoro.ep.sascoder.webdms.service.sas").getImplementationVersion());

        session.setSasVersionLong(sysvlong);
        session.setSasHost(os);

        // A release marker M1 to M9 in the long version adds that digit divided by 100, and the
        // first match wins. For example, "9.4" with "M3" becomes about 9.43, while M0 or no marker
        // keeps 9.4.
        try {
            session.setSasVersion(Double.parseDouble(software.value[0]));
            double v = session.getSasVersion();
            if (sysvlong.indexOf("M0") > -1)
                ;
            else if (sysvlong.indexOf("M1") > -1)
                v = v + .01;
            else if (sysvlong.indexOf("M2") > -1)
                v = v + .02;
            else if (sysvlong.indexOf("M3") > -1)
                v = v + .03;
            else if (sysvlong.indexOf("M4") > -1)
                v = v + .04;
            else if (sysvlong.indexOf("M5") > -1)
                v = v + .05;
            else if (sysvlong.indexOf("M6") > -1)
                v = v + .06;
            else if (sysvlong.indexOf("M7") > -1)
                v = v + .07;
            else if (sysvlong.indexOf("M8") > -1)
                v = v + .08;
            else if (sysvlong.indexOf("M9") > -1)
                v = v + .09;
            session.setSasVersion(v);
            nativeRequest.getSession().setAttribute("SASVersionShort", v + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        session.setSasSysUserId(SASUtils.getSysUserIdFromWorkspace(ws));

        // This runs last, because it needs the user directory set above.
        createPreferencesDirectories(ws, session);

    }

    /**
     * Three DATA steps call dcreate for dot-named folders under the user directory, with the path
     * inserted between single quotes exactly as stored. The language service is reset before
     * submitting, and afterwards the log is flushed and its line numbering reset. Errors are only
     * printed, so logon continues.
     */
    public static void createPreferencesDirectories(IWorkspace ws, RestSession session) {
        try {
            String sasCode = "data _null_;" + "rc=dcreate('.wepreferences','" + session.getUserDirectory() + "');"
                    + "run;" + "data _null_;" + "rc=dcreate('.mysnippets','" + session.getUserDirectory() + "');"
                    + "run;" + "data _null_;" + "rc=dcreate('.mytasks','" + session.getUserDirectory() + "');"
                    + "run;";

            ws.LanguageService().Reset();
            ws.LanguageService().Submit(sasCode);
            ws.LanguageService().FlushLog(32767);
            ws.LanguageService().ResetLogLineNumbers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the licence fields from LicenseManager's SetInit into the session; any exception here
     * goes back to the caller.
     */
    public static void loadSetInits(HttpServletRequest nativeRequest, RestSession session) {

        SetInit setInit = null;
        setInit = LicenseManager.getLicenseManager().getSetInit(nativeRequest, session);

        session.setGrace(setInit.getGrace());
        session.setWarn(setInit.getWarn());
        session.setFinalExpiration(setInit.getFinalExpiration());
        session.setSiteName(setInit.getSiteName());
        session.setSiteNum(setInit.getSiteNum());
        session.setExpiration(setInit.getExpiration());
        session.setWarningPeriod(setInit.getWarningPeriod());
    }

    /**
     * When both a cause and that cause's own cause exist, their messages are joined with a
     * newline. Otherwise the cause's message is used, or this exception's localized message when
     * there is no cause. For example, causes "bad login" and then "timeout" give "bad
     * login\ntimeout" before URI encoding.
     */
    public static String processException(Exception ex) {
        String msg = "";
        if (ex.getCause() != null && ex.getCause().getCause() != null) {
            msg = ex.getCause().getMessage() + "\n" + ex.getCause().getCause().getMessage();
        } else if (ex.getCause() != null) {
            msg = ex.getCause().getMessage();
        } else {
            msg = ex.getLocalizedMessage();
        }
        return SASUtils.encodeURI(msg);
    }

}
