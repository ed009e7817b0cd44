/*
 * Holds the result of a property query as a table and looks up values by name. getProperty finds
 * the columns titled "key" and "val" (ignoring case) and caches their positions in keyIndex and
 * valIndex. It then scans the rows for the first key equal to the requested name. Query results
 * must be set before any lookup.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Vector;

public class ZOSProperties {
	private QueryResults results;
	private String searchSubmissionUuid;
	private String exceptionMessage;
	private String ftpSearchBasePath = "";
	private String ftpSearchRefName = "";
	/**
	 * -1 means the column has not been found yet, so a table without the column is searched again
	 * on every call.
	 */
	private int keyIndex = -1;
	private int valIndex = -1;
	
	public String getSubmissionUuid() {
		return this.searchSubmissionUuid;
	}
	
	public void setSubmissionUuid(String uuid) {
		this.searchSubmissionUuid = uuid;
	}
	
	public QueryResults getQueryResults() {
		return results;
		
	}
	
	public void setQueryResults(QueryResults qr) {
		this.results = qr;
	}
	
	public String getExceptionMessage() {
		return exceptionMessage;
	}
	
	public void setExceptionMessage(String msg) {
		this.exceptionMessage = msg;
	}
	
	public String getFtpSearchBasePath() {
		return ftpSearchBasePath;
	}
	
	public void setFtpSearchBasePath(String path) {
		this.ftpSearchBasePath = path;
	}
	
	public String getFtpSearchRefName() {
		return ftpSearchRefName;
	}
	
	public void setFtpSearchRefName(String name) {
		this.ftpSearchRefName = name;
	}
	
	private int getKeyIndex() {
		if (keyIndex == -1) {
			Vector colNames = results.getColNames();
			for (int i=0; i < colNames.size(); i++) {
				if (colNames.get(i).toString().equalsIgnoreCase("key")) {
					keyIndex = i;
					break;
				}
			}
		}
		return keyIndex;
	}
	
	private int getValIndex() {
		if (valIndex == -1) {
			Vector colNames = results.getColNames();
			for (int i=0; i < colNames.size(); i++) {
				if (colNames.get(i).toString().equalsIgnoreCase("val")) {
					valIndex = i;
					break;
				}
			}
		}
		return valIndex;
	}
	
	public String getProperty(String propertyName) {
		int keyIdx = this.getKeyIndex();
		if (keyIdx == -1) return null;
		
		int valIdx = this.getValIndex();
		if (valIdx == -1) return null;
		
		Vector<Vector<String>> rows = this.results.getRows();
		// This empty string is returned when no row matches. It differs from the null returned
		// above when either column is missing.
		String val = "";
		for (int i=0; i < rows.size(); i++) {
			Vector<String> row = rows.get(i);
			
			// Keys are compared ignoring case, and the first matching row wins.
			if (row.get(keyIdx).equalsIgnoreCase(propertyName)) {
				return row.get(valIdx);
			}
		}
		return val;
	}
}
