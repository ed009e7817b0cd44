/*
 * Wraps a list of library level entries in one bean with a getter and setter.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

import java.util.List;

public class LibraryLevels {

	private List<LibraryLevel> levels;

	public List<LibraryLevel> getLevels() {
		return levels;
	}

	public void setLevels(List<LibraryLevel> levels) {
		this.levels = levels;
	}
}
