// Stand-in for the compute server client library's interface IUtilities (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

public interface IUtilities extends org.omg.CORBA.Object {
	IHostSystem HostSystem();

	IOptionService OptionService();

	IFormatService FormatService();
}
