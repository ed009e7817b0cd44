/*
 * Static helpers that read and write a single SAS server option through a workspace's option
 * service. A CORBA object is narrowed to IWorkspace, and its Utilities give the IOptionService.
 * The private helpers then call GetOptions or SetOptions for one name. They return a wrapped
 * DataServicesException instead of throwing, and the public methods rethrow it.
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
	 * Values come back through the holder as an output parameter. Returns null on success or the
	 * wrapped GenericError on failure; the other output holders are filled but not read.
	 */
	private static DataServicesException getServerOption(IOptionService iOpts, String optionName, StringSeqHolder values) {
		String[] optionNames = { optionName };
		DataTypeSeqHolder types = new DataTypeSeqHolder();
		BooleanSeqHolder isStartupOnly = new BooleanSeqHolder();
		BooleanSeqHolder isPortable = new BooleanSeqHolder();
		GetErrorSeqHolder errorGetCodes = new GetErrorSeqHolder();
		LongSeqHolder errorIndices = new LongSeqHolder();
		StringSeqHolder errorMsgs = new StringSeqHolder();
		try {
			iOpts.GetOptions(optionNames, types, isPortable, isStartupOnly, values, errorIndices, errorGetCodes, errorMsgs);
		} catch (GenericError e) {
			return new DataServicesException(e);
		}
		return null;
	}
	public static String GetServerOption(IWorkspace iWorkspace, String optionName) throws DataServicesException{
		// A null workspace yields null without contacting the server, which also keeps
		// GetIOptionService from dereferencing null.
		if (iWorkspace == null)
			return null;
		IOptionService iOpts = GetIOptionService(iWorkspace);
		StringSeqHolder value = new StringSeqHolder();
		DataServicesException e = getServerOption(iOpts, optionName, value);
		if (e != null){
			throw e;
		}
		// Returns the first value reported for the option, or null when the holder was left null
		// or empty.
		return value.value == null ? null :  (value.value.length == 0 ? null : value.value[0]);
	}
	public static boolean SetServerOption(org.omg.CORBA.Object iomCorbaObject, String optionName, String optionValue) throws DataServicesException{
		// Under the standard CORBA helper mapping, narrow returns null for a null reference, which
		// leads to false here; an object of another type makes narrow throw instead.
		IWorkspace iWorkspace = GetIWorkspace(iomCorbaObject);
		if (iWorkspace == null)
			return false;
		IOptionService iOpts = GetIOptionService(iWorkspace);
		DataServicesException e = setServerOption(iOpts, optionName, optionValue, null);
		if (e != null){
			throw e;
		}
		// True only when a workspace was found and SetOptions completed without a GenericError.
		return true;
	}
	
	private static DataServicesException setServerOption(IOptionService iOpts, String optionName, String optionValue, String oldValue) {
		String[] optionNames = { optionName };
		String[] newValues = { optionValue };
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

	public static IWorkspace GetIWorkspace(org.omg.CORBA.Object iomCorbaObject) {
		IWorkspace iWorkspace = IWorkspaceHelper.narrow(iomCorbaObject);
		return iWorkspace;
	}

	public static IOptionService GetIOptionService(IWorkspace iWorkspace) {
		// Requires a non-null workspace. Each call asks the server for the utilities and the
		// option service again rather than caching them.
		IUtilities iUtil = iWorkspace.Utilities();
		IOptionService iOpts = iUtil.OptionService();
		return iOpts;
	}
}
