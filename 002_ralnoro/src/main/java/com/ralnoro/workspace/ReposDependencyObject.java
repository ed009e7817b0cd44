/*
 * Pairs a Repository with an int relationship code in two mutable fields with getters and setters;
 * the no-argument constructor leaves the repository null and the code zero.
 */
package com.ralnoro.workspace;

public class ReposDependencyObject{	
	protected Repository m_repos;	
	protected int	m_relationship;
	
	public ReposDependencyObject(Repository repos, int relationship) {
		m_repos 		= repos;
		m_relationship = relationship;		
	}	
	public ReposDependencyObject(){}
	public Repository getRepository(){
		return m_repos;
	}
	public void setRepository(Repository repos){
		m_repos = repos;
	}
	
	public int getRelationship(){
		return m_relationship;
	}
	
	public void setRelationship(int relationship){
		m_relationship = relationship;
	}	
}
