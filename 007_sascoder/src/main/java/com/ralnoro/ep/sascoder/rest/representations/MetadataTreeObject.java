/*
 * Serves both as a node of a tree, nesting MetadataTreeObject children to any depth, and as an
 * entry of a folder listing through the extra detail fields below. Every field stays null until it
 * is set, so the same object can carry either set or both.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.List;

/**
 * A node of the metadata folder tree: id, metadata id, name, path (with "/" munged to "~ps~"),
 * type and children.
 */
public class MetadataTreeObject {
	private String id;
	private String metdataId;
	private String name;
	/**
	 * The setter stores the path exactly as given, so the "/" replacement described above must be
	 * done by whoever sets it.
	 */
	private String path;
	private String type;
	/**
	 * Null until set rather than an empty list, so code that walks the tree has to allow for a
	 * node without children.
	 */
	private List<MetadataTreeObject> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMetdataId() {
		return metdataId;
	}

	public void setMetdataId(String metdataId) {
		this.metdataId = metdataId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<MetadataTreeObject> getChildren() {
		return children;
	}

	public void setChildren(List<MetadataTreeObject> children) {
		this.children = children;
	}

	// Details of a folder listing entry.
	private String description;
	private String location;
	/**
	 * Created and modified are kept as text, in whatever form the caller passes.
	 */
	private String created;
	private String modified;
	/**
	 * A raw List with no fixed element type, so callers have to cast what they read from it.
	 */
	private List keywords;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public List getKeywords() {
		return keywords;
	}

	public void setKeywords(List keywords) {
		this.keywords = keywords;
	}
}
