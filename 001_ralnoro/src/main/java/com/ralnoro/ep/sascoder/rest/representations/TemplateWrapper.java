package com.ralnoro.ep.sascoder.rest.representations;

import java.util.List;

/**
 * The stored list of tasks or snippets (templatesData) with the category names the user made;
 * written to and read from the JSON stores by TemplateManager.
 */
public class TemplateWrapper<T> {
	/**
	 * The class is generic so one store layout serves both tasks and snippets. Categories are kept
	 * alongside the data.
	 */
	private List<T> templatesData;
	private List<String> categories;

	public List<T> getTemplatesData() {
		return templatesData;
	}

	public void setTemplatesData(List<T> templatesData) {
		this.templatesData = templatesData;
	}

	public List<String> getCategories() {
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}
}
