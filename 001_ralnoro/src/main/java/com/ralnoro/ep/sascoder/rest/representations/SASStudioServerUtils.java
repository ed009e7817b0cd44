/*
 * Reads and writes single SAS server options through a workspace's option service. Each public
 * method gets an IOptionService from the workspace's Utilities and passes it to a private helper.
 * That helper wraps the one option name in a one-element array and makes a single GetOptions or
 * SetOptions call. A GenericError from that call comes back as a returned DataServicesException
 * rather than a throw, and the public method then rethrows it. A null workspace returns null or
 * false without contacting the server.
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

	public final class SASStudioServerUtils
	{

	/**
	 * Fills values for the one requested name and returns the wrapped error, or null on success;
	 * types, flags, error indices, codes and messages are requested from the server but then
	 * dropped.
	 */
	private static DataServicesException getServerOption(IOptionService iOpts, String optionName,  StringSeqHolder values )
	{
		String names[] = { optionName };
		DataTypeSeqHolder types = new DataTypeSeqHolder();	
		BooleanSeqHolder isStartupOnly = new BooleanSeqHolder();
		BooleanSeqHolder isPortable = new BooleanSeqHolder();

		GetErrorSeqHolder errorGetCodes = new GetErrorSeqHolder();
		LongSeqHolder errorIndices = new LongSeqHolder();
		StringSeqHolder errorMsgs = new StringSeqHolder();
		
		try
		{
			iOpts.GetOptions(names, types, isPortable, isStartupOnly, values, errorIndices, errorGetCodes, errorMsgs);
			
		} catch (GenericError e)
		{
			return new DataServicesException(e);	
		}
		return null;
	}
	/**
	 * Returns the first value the server sends, e.g. {"X","Y"} gives "X"; a null workspace, a null
	 * sequence or an empty sequence each give null.
	 */
	public static String GetServerOption(IWorkspace iWorkspace, String optionName ) throws DataServicesException
	{
		if (iWorkspace == null) return null;
		IOptionService iOpts = GetIOptionService(iWorkspace);
		StringSeqHolder values = new StringSeqHolder();
		DataServicesException e = getServerOption(iOpts, optionName, values);
		// The helper returns rather than throws, so the failure reaches the caller only through
		// this rethrow.
		if (e != null) throw e;  
		return ((values.value != null)? ((values.value.length == 0) ? null :  values.value[0]) : null);
	}

	/**
	 * Returns true once SetOptions finishes without a GenericError; a null workspace gives false
	 * and makes no server call.
	 */
	public static boolean SetServerOption(IWorkspace iWorkspace, String optionName, String optionValue ) throws DataServicesException
	{
		if (iWorkspace == null) return false;
		IOptionService iOpts = GetIOptionService(iWorkspace);
		DataServicesException e = setServerOption(iOpts, optionName, optionValue, null);
		if (e != null) throw e;  
		return true;
	}
	/**
	 * Narrows the CORBA object to a workspace first, then proceeds exactly like the IWorkspace
	 * overload.
	 */
	public static boolean SetServerOption(org.omg.CORBA.Object iomCorbaObject, String optionName, String optionValue ) throws DataServicesException
	{
		IWorkspace iWorkspace = SASStudioServerUtils.GetIWorkspace(iomCorbaObject);
		if (iWorkspace == null) return false;
		IOptionService iOpts = GetIOptionService(iWorkspace);
		DataServicesException e = setServerOption(iOpts, optionName, optionValue, null);
		if (e != null) throw e;  
		return true;
	}

	/**
	 * Only newValue is sent to the server; success means SetOptions returned without throwing, and
	 * the per-option error sequences are left unread.
	 */
	private static DataServicesException setServerOption(IOptionService iOpts, String optionName, String newValue, String oldValue)
	{
		String names[] = { optionName };
		String values[] = { newValue };
		SetErrorSeqHolder errorSetCodes = new SetErrorSeqHolder();
		LongSeqHolder errorIndices = new LongSeqHolder();
		StringSeqHolder errorMsgs = new StringSeqHolder();

		try
		{
			iOpts.SetOptions(names, values, errorIndices, errorSetCodes, errorMsgs);

		} catch (GenericError e)
		{
			return new DataServicesException(e);
		}
		return null;
	}
 
	public static IWorkspace GetIWorkspace(org.omg.CORBA.Object iomCorbaObject) 
	{
		return IWorkspaceHelper.narrow(iomCorbaObject);
	}
	
	/**
	 * Makes two remote calls, Utilities then OptionService, on every use, since nothing here
	 * caches the service.
	 */
	public static IOptionService GetIOptionService(IWorkspace iWorkspace)
	{
		
		IUtilities iUtil = iWorkspace.Utilities();
		return iUtil.OptionService();
	}

}
