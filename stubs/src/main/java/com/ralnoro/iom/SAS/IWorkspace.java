// Stand-in for the compute server client library's interface IWorkspace (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

public interface IWorkspace extends org.omg.CORBA.Object {
	String UniqueIdentifier();

	String Name();

	ILanguageService LanguageService();

	IDataService DataService();

	IFileService FileService();

	IUtilities Utilities();

	IODS ODS();

	void Close();

	IWorkspace GetNewWorkspace();
}
