package com.ralnoro.ep.sascoder.rest.representations;

/**
 * A workspace file: a WorkspaceObject with its size and content type.
 */
public class File extends WorkspaceObject {
	/**
	 * Size is kept as text as received, not parsed to a number.
	 */
	private String size;
	private String contentType;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
