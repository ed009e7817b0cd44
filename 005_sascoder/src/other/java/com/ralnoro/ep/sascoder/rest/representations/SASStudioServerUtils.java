/*
 * Reads and writes one SAS system option on a workspace reached through a CORBA object.
 * GetServerOption and SetServerOption narrow the object to IWorkspace, obtain the option service
 * through the workspace's Utilities, then call the private helpers. The helpers send
 * single-element arrays to GetOptions or SetOptions and return a caught GenericError wrapped as a
 * DataServicesException instead of throwing it. The public methods rethrow that exception, and
 * they return null or false when narrowing yields no workspace.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.iom.SAS.IOptionService;
import com.ralnoro.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.ralnoro.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.ralnoro.iom.SAS.IOptionServicePackage.SetErrorSeqHolder;
import com.ralnoro.iom.SAS.IUtilities;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.iom.SASIOMDefs.BooleanSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iquery.dataservices.DataServicesException;

public final class SASStudioServerUtils {
    /**
     * The caller's values holder is filled by GetOptions. The type, portability, startup-only and
     * error holders are created only because the call requires them, and they are not read
     * afterwards.
     */
    private static DataServicesException getServerOption(IOptionService iOpts, String optionName, StringSeqHolder   values) {
        String[] optionNames = new String[] { optionName };
        DataTypeSeqHolder types = new DataTypeSeqHolder();
        BooleanSeqHolder isStartupOnly = new BooleanSeqHolder();
        BooleanSeqHolder isPortable = new BooleanSeqHolder();
        GetErrorSeqHolder errorGetCodes = new GetErrorSeqHolder();
        LongSeqHolder errorIndices = new LongSeqHolder();
        StringSeqHolder errorMsgs = new StringSeqHolder();
        try {
            iOpts.GetOptions(optionNames, types, isPortable, isStartupOnly, values, errorIndices, errorGetCodes, errorMsgs);
        } catch (GenericError e) {
            // The failure is returned as a value rather than thrown, so the caller decides whether
            // to raise it.
            return new DataServicesException(e);
        }
        return null;
    }
    
    public static String GetServerOption(org.omg.CORBA.Object iomCorbaObject, String optionName) throws DataServicesException {
        IWorkspace iWorkspace = GetIWorkspace(iomCorbaObject);
        if (iWorkspace == null) {
            return null;
        }
        IOptionService iOpts = GetIOptionService(iWorkspace);
        StringSeqHolder values = new StringSeqHolder();
        DataServicesException e = getServerOption(iOpts, optionName, values);
        if (e != null) {
            throw e;
        }
        // Both a null array and an empty array map to null; otherwise only the first value is
        // returned, which matches the single option name that was requested.
        return (values.value == null) ? null : (values.value.length == 0) ? null : values.value[0];
    }
    
    public static boolean SetServerOption(org.omg.CORBA.Object iomCorbaObject, String optionName, String optionValue) throws DataServicesException {
        IWorkspace iWorkspace = GetIWorkspace(iomCorbaObject);
        if (iWorkspace == null) {
            return false;
        }
        IOptionService iOpts = GetIOptionService(iWorkspace);
        // The last argument is passed as null, so only the option name and new value reach
        // SetOptions.
        DataServicesException e = setServerOption(iOpts, optionName, optionValue, null);
        if (e != null) {
            throw e;
        }
        return true;
    }
    
    /**
     * A caught GenericError is wrapped and returned; null means SetOptions completed without
     * throwing.
     */
    private static DataServicesException setServerOption(IOptionService iOpts, String optionName, String optionValue, String oldValue) {
        String[] optionNames = new String[] { optionName };
        String[] newValues   = new String[] { optionValue };
        SetErrorSeqHolder errorSetCodes = new SetErrorSeqHolder();
        LongSeqHolder errorIndices = new LongSeqHolder();
        StringSeqHolder errorMsgs = new StringSeqHolder();
        try {
            iOpts.SetOptions(optionNames, newValues, errorIndices, errorSetCodes, errorMsgs);
        } catch (GenericError e) {
            return new DataServicesException(e);
        }
        return null;
    }
    
    public static IWorkspace GetIWorkspace(org.omg.CORBA.Object  iomCorbaObject) {
        // The helper's narrow performs the CORBA type conversion of the object to IWorkspace; a
        // null result is what makes the public methods return early.
        return IWorkspaceHelper.narrow(iomCorbaObject);
    }
    
    public static IOptionService GetIOptionService(IWorkspace iWorkspace) {
        // Each call makes two fresh requests, first for the Utilities and then for its
        // OptionService; nothing is cached between calls.
        IUtilities iUtil = iWorkspace.Utilities();
        IOptionService iOpts = iUtil.OptionService();
        return iOpts;
    }
}
