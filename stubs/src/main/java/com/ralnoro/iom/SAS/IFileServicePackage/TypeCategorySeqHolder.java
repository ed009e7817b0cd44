// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SAS.IFileServicePackage;

/**
 * Unlike IDL-mapped holders, this stub does not implement org.omg.CORBA.portable.Streamable.
 */
public final class TypeCategorySeqHolder {
	public TypeCategory[] value;

	public TypeCategorySeqHolder() {
	}

	public TypeCategorySeqHolder(TypeCategory[] value) {
		this.value = value;
	}
}
