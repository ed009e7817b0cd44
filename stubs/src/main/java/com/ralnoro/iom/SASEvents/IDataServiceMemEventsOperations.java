// Stand-in for the compute server client library's event interface IDataServiceMemEvents (operations the server calls back).
package com.ralnoro.iom.SASEvents;


public interface IDataServiceMemEventsOperations {
	void MemberCreate(String libref, String member);

	void MemberDelete(String libref, String member);

	void MemberReplace(String libref, String member);

	void MemberRename(String libref, String member);
}
