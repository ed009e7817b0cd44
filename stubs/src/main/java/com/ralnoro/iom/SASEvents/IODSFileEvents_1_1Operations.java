// Stand-in for the compute server client library's event interface IODSFileEvents_1_1 (operations the server calls back).
package com.ralnoro.iom.SASEvents;


public interface IODSFileEvents_1_1Operations {
	void FileOpen(String dest, String destSubType, short streamType, String pathName);

	void FileClose(String dest, String destSubType, short streamType, String pathName);

	void DirectoryBegin(int dirID, int parentID, String name, String label);

	void DirectoryEnd(int dirID);

	void OutputElement(int dirID, String name, String label, short elementType, String outputTemplate);

	void AnchorElement(String dest, String destSubType, int dirID, String ref, String label);

	void ODSComplete();
}
