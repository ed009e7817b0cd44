/*
 * Holds a list of file reference objects behind a plain getter and setter, so the whole list is
 * read or replaced at once.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;

import java.util.ArrayList;

public class FileReferences {
	private ArrayList<FileReferenceObject> fileReferences;

	public ArrayList<FileReferenceObject> getFileReferences() {
		return fileReferences;
	}

	public void setFileReferences(ArrayList<FileReferenceObject> fileReferences) {
		this.fileReferences = fileReferences;
	}
}
