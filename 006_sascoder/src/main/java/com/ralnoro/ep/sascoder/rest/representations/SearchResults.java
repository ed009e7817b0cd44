/*
 * Plain holder for a search reply: the query results, the submission UUID, an exception message,
 * and the FTP search base path and reference name. It has only getters and setters and no logic.
 */
package com.ralnoro.ep.sascoder.rest.representations;

public class SearchResults {
	
	private QueryResults results;
    private String searchSubmissionUuid;
    private String exceptionMessage;	
    /**
     * The two FTP fields start as empty strings, so readers get a non-null value until a setter
     * stores null; the other three fields start as null.
     */
    private String ftpSearchBasePath = "";
    private String ftpSearchRefName = "";

	public String getSubmissionUuid() {
		return searchSubmissionUuid;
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
}
