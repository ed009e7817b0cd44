package com.ralnoro.sasstudio.tools.egp.components.elements.egtask;

/**
 * The file an EG task imports, as named by the task's ImportFile tag.
 */
public class ImportFile {

	/**
	 * All three fields start as ""; the version is kept as the text read from the tag.
	 */
	private String version = "";
	private String name = "";
	private String table = "";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}
}
