package com.ralnoro.ep.sascoder.rest.representations;

/**
 * One stored task or snippet entry of a TemplateWrapper; a tree node that is read from and
 * written to the JSON stores.
 */
public class TemplateItem extends TemplateObject {
	/**
	 * Adds no state; its fields, children and ordering all come from TemplateObject.
	 */
	public TemplateItem() {
	}
}
