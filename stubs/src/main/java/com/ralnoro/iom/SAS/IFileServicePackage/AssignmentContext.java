// Stand-in for the compute server client library's IDL enum AssignmentContext (how a fileref was assigned);
// the stand-in assigns filerefs only on the client's request.
package com.ralnoro.iom.SAS.IFileServicePackage;

public enum AssignmentContext {
	AssignmentContextUser;

	public int value() {
		return ordinal();
	}
}
