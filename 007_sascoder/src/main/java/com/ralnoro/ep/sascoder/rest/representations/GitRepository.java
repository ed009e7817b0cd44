package com.ralnoro.ep.sascoder.rest.representations;

/**
 * Git repository settings and merge state.
 */
public class GitRepository
{
	// the name given to the repository
	private String _repositoryName;
	
	// url (https or ssh) to repository
	private String _url;
	
	// path where the repository is.  Actually the folder where the .git folder lives.
	private String _fileSystemPath;

	// name of the profile used by this repository
	private String _profileName;
	
	/**
	 * Name of the current branch.
	 */
	private String _branch;
	
	// number of commits waiting to be pushed
	private short _commitsToPushCount;
	
	/**
	 * The merge fields are only meaningful while _isMerging is true.
	 */
	private boolean _isMerging;
	private String _mergeBranch;
	private String _mergeCommitId;

	public String getRepositoryName()
	{
		return _repositoryName;
	}
	
	public void setRepositoryName(String name)
	{
		_repositoryName = name;
	}
	
	/**
	 * Returns the https or ssh URL held in _url.
	 */
	public String getRepositoryUri()
	{
		return _url;
	}
	
	public void setRepositoryUri(String theUrl)
	{
		_url = theUrl;
	}
	
	/**
	 * The folder that holds the .git directory, not the .git directory itself.
	 */
	public String getWorkingFolder()
	{
		return _fileSystemPath;
	}
	
	public void setWorkingFolder(String thePath)
	{
		_fileSystemPath = thePath;
	}
	
	public String getProfileName()
	{
		return _profileName;
	}
	
	public void setProfileName(String theName)
	{
		_profileName = theName;
	}

	public String getBranch()
	{
		return _branch;
	}
	
	public void setBranch(String branch)
	{
		_branch = branch;
	}
	
	public short getCommitsToPushCount()
	{
		return _commitsToPushCount;
	}
	
	public void setCommitsToPushCount(short count)
	{
		_commitsToPushCount = count;
	}
		
	public boolean getIsMerging()
	{
		return _isMerging;
	}
	
	public void setIsMerging(boolean isMerging)
	{
		_isMerging = isMerging;
	}
	
	public String getMergeBranch()
	{
		return _mergeBranch;
	}
	
	public void setMergeBranch(String mergeBranch)
	{
		_mergeBranch = mergeBranch;
	}

	public String getMergeCommitId()
	{
		return _mergeCommitId;
	}
	
	public void setMergeCommitId(String mergeCommitId)
	{
		_mergeCommitId = mergeCommitId;
	}

}
