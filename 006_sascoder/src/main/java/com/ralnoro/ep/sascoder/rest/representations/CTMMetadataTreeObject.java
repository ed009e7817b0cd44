/*
 * MetadataTreeObject that also carries a CTM payload string, null until setCtmPayload is called.
 */
package com.ralnoro.ep.sascoder.rest.representations;

public class CTMMetadataTreeObject extends MetadataTreeObject {
	private String ctmPayload;

	public String getCtmPayload() {
		return ctmPayload;
	}

	public void setCtmPayload(String ctmPayload) {
		this.ctmPayload = ctmPayload;
	}
}
