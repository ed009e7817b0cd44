/*
 * Names a file by name, path and access method, with an optional type and list of links, and
 * offers two ways to sort such references by upper-cased name.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileReference {
	private String name;
	private String path;
	private String accessMethod;
	private String type;
	private List<Link> links;

	public FileReference () {
		
	}
	
	/**
	 * Type and links are left null here; only their setters fill them.
	 */
	public FileReference (String aName, String aPath, String aAccessMethod) {
		this.name = aName;
		this.path = aPath;
		this.accessMethod = aAccessMethod;
	}

	public String getName() {
		return name;
	}
	
	public String toString() {
		return this.name;
	}

	public void setName(String aName) {
		this.name = aName;
	}

	public String getPath() {
		return path;
	}
	
	public void setPath(String aPath) {
		this.path = aPath;
	}

	public String getAccessMethod() {
		return accessMethod;
	}
	
	public void setAccessMethod(String aAccessMethod) {
		this.accessMethod = aAccessMethod;
	}

	/**
	 * Returns a raw Comparator typed only inside; it collates upper-cased names with the locale's
	 * collator and throws NullPointerException if a name is null.
	 */
	public static Comparator getComparator(Locale locale) {
		final SASStringComparator sc = SASCollatorFactory.createCollator(locale);
		return new Comparator<FileReference>() {
			public int compare(FileReference fref1, FileReference fref2) {
				final String name1 = fref1.getName().toUpperCase();
				final String name2 = fref2.getName().toUpperCase();
				return sc.compare(name1, name2);
			}
		};
	}

	/**
	 * Plain String.compareTo on upper-cased names, so order follows code points and ignores
	 * locale, as in FTPReference.
	 */
	public static Comparator<FileReference> nameComparator = new Comparator<FileReference>() {
		public int compare(FileReference fref1, FileReference fref2) {
			String name1 = fref1.getName().toUpperCase();
			String name2 = fref2.getName().toUpperCase();
			return name1.compareTo(name2);
		}
	};
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}
}
