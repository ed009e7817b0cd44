package com.ralnoro.ep.sascoder.rest.representations;

import java.util.List;

/**
 * The list of task repositories, sent to the client as one object.
 */
public class TaskRepositoryWrapper<T> {
	/**
	 * Null until set; wrapping the list gives the JSON a named top-level field.
	 */
	private List<T> taskRepositories;

	public List<T> getTaskRepositories() {
		return taskRepositories;
	}

	public void setTaskRepositories(List<T> taskRepositories) {
		this.taskRepositories = taskRepositories;
	}
}
