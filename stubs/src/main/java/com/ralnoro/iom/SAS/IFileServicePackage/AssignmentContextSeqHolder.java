// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SAS.IFileServicePackage;

/**
 * Unlike IDL-mapped holders, this stub does not implement org.omg.CORBA.portable.Streamable.
 */
public final class AssignmentContextSeqHolder {
	public AssignmentContext[] value;

	public AssignmentContextSeqHolder() {
	}

	public AssignmentContextSeqHolder(AssignmentContext[] value) {
		this.value = value;
	}
}
