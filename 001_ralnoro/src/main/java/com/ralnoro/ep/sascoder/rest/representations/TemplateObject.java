/*
 * Holds one tree node as a mutable bean, nests nodes through its children list and orders them for
 * sorting. compareTo and the comparator from getComparator both put nodes whose isDirectory is
 * true before the others. Ties are then broken on the text toString gives, the name upper-cased.
 * compareTo compares that text by character code, while the comparator uses a collator built for
 * the given locale.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A node of the task and snippet trees: a folder, a category or a task/snippet item.
 * Natural order puts directories first, then names compared upper-cased; getComparator gives a
 * locale-aware version.
 */
public class TemplateObject implements Comparable<TemplateObject> {
	private String id;
	private String name;
	private String key;
	/**
	 * Starts as an empty string rather than null, so getType returns text even when never set.
	 */
	private String type = "";
	private String description;
	private String uri;
	private String uriParent;
	private String parent;
	private String procs;
	private String category;
	private String version;
	/**
	 * Defaults to an empty string for the same reason as type.
	 */
	private String icon = "";
	/**
	 * Stays null until setLicenses is called; unlike children it has no empty default.
	 */
	private List<Licenses> licenses;
	/**
	 * Starts as an empty list; setChildren may replace it with any list, including null, which
	 * addChild then swaps for a new list before adding.
	 */
	private List<TemplateObject> children = new ArrayList<TemplateObject>();
	/**
	 * Kept apart from children: neither addChild nor setChildren updates it, so it can disagree
	 * with whether the list is empty.
	 */
	private boolean haveChildren = false;
	/**
	 * Drives the first step of both orderings; true sorts ahead of false.
	 */
	private boolean isDirectory = false;
	private boolean isReadOnly = false;
	private boolean isRoot = false;
	private boolean isSelected = false;
	private boolean isFavorite = false;
	private boolean isMyTask = false;
	private boolean isMySnippet = false;
	private boolean isUtility = false;

	public TemplateObject() {
	}

	public TemplateObject(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUriParent() {
		return uriParent;
	}

	public void setUriParent(String uriParent) {
		this.uriParent = uriParent;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getProcs() {
		return procs;
	}

	public void setProcs(String procs) {
		this.procs = procs;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Licenses> getLicenses() {
		return licenses;
	}

	public void setLicenses(List<Licenses> licenses) {
		this.licenses = licenses;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change this node.
	 */
	public List<TemplateObject> getChildren() {
		return children;
	}

	public void setChildren(List<TemplateObject> children) {
		this.children = children;
	}

	/**
	 * Appends, keeping insertion order; it neither sorts the children nor sets haveChildren or the
	 * child's parent fields.
	 */
	public void addChild(TemplateObject child) {
		if (children == null)
			children = new ArrayList<TemplateObject>();
		children.add(child);
	}

	public boolean getHaveChildren() {
		return haveChildren;
	}

	public void setHaveChildren(boolean haveChildren) {
		this.haveChildren = haveChildren;
	}

	public boolean getIsDirectory() {
		return isDirectory;
	}

	public void setIsDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public boolean getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public boolean getIsRoot() {
		return isRoot;
	}

	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean getIsMyTask() {
		return isMyTask;
	}

	public void setIsMyTask(boolean isMyTask) {
		this.isMyTask = isMyTask;
	}

	public boolean getIsMySnippet() {
		return isMySnippet;
	}

	public void setIsMySnippet(boolean isMySnippet) {
		this.isMySnippet = isMySnippet;
	}

	public boolean getIsUtility() {
		return isUtility;
	}

	public void setIsUtility(boolean isUtility) {
		this.isUtility = isUtility;
	}

	@Override
	public String toString() {
		// Upper-cases in the default locale, and this text is the name key of both orderings, so
		// "abc" and "ABC" compare equal by name.
		return name == null ? null : name.toUpperCase();
	}

	public static Comparator<TemplateObject> getComparator(Locale locale) {
		// The collator is made once per getComparator call and shared by every compare of the
		// returned comparator.
		final SASStringComparator sc = SASCollatorFactory.createCollator(locale);
		return new Comparator<TemplateObject>() {
			public int compare(TemplateObject o1, TemplateObject o2) {
				// The arguments are swapped so true comes first: o1 a directory and o2 not gives
				// Boolean.compare(false, true) = -1, putting o1 first.
				int value = Boolean.compare(o2.isDirectory, o1.isDirectory);
				if (value == 0)
					return sc.compare(String.valueOf(o1), String.valueOf(o2));
				return value;
			}
		};
	}

	// directories first, then by upper-cased name
	public int compareTo(TemplateObject o) {
		// Same swapped comparison as the comparator, so a directory against a non-directory gives
		// -1.
		int value = Boolean.compare(o.isDirectory, isDirectory);
		if (value == 0)
			return String.valueOf(this).compareTo(String.valueOf(o));
		return value;
	}
}
