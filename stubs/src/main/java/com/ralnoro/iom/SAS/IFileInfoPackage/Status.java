// Stand-in for the compute server client library's file status enum (IFileInfo.StatusValue); only the
// values the callers test are named.
package com.ralnoro.iom.SAS.IFileInfoPackage;

public enum Status {
	StatusFileExists(0), StatusFileNotFound(1), StatusPathNotValid(6);

	private final int value;

	Status(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
