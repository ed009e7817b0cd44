/*
 * Pairs a link location with a label that can hold text per locale, and converts the pair to and
 * from a text form joined by " :: ". init resets both fields and runs before any constructor or
 * parse fills them. writeObject writes the transient label as one locale and text pair after the
 * location, and readObject rebuilds it from that pair.
 */
package com.ralnoro.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.LocalizableString;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValidateArg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

@SASScope
public class Hyperlink implements HyperlinkInterface, Serializable {

	private static final String SEPARATOR = " :: ";

	private static final long serialVersionUID = 7145264839777715784L;
	private String location;
	private transient LocalizableString label = new LocalizableString();

	public Hyperlink() {
		init();
	}

	public Hyperlink(String text, Locale locale) {
		init();
		parseString(text, locale);
	}

	public Hyperlink(String location, String label, Locale locale) {
		init();
		this.setLinkLocation(location);
		this.setLinkLabel(label, locale);
	}

	/**
	 * Creating a fresh LocalizableString drops any label texts held before, which parseString
	 * relies on to start clean.
	 */
	private void init() {
		this.label = new LocalizableString();
		this.location = null;
	}

	public String getLinkLocation() {
		return location;
	}

	public void setLinkLocation(String location) {
		this.location = location;
	}

	public String getLinkLabel(Locale locale) {
		return label.getText(locale) ;
	}

	public LocalizableString getLinkLabel() {
		LocalizableString result = null;
	
		try {
			// Returns a clone rather than the held label; if cloning throws, the stack trace is
			// printed and null is returned.
			result = (LocalizableString) this.label.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public void setLinkLabel(LocalizableString label) {
		ValidateArg.notNull(label, "label");
		this.label = label;
	}

	public void setLinkLabel(String label, Locale locale) {
		// Adds or replaces the text for one locale in the held label, and other locales are kept.
		this.label.setText(label, locale);
	}

	public boolean equals(Object otherItem) {
		if (otherItem instanceof HyperlinkInterface) {
			HyperlinkInterface other = (HyperlinkInterface) otherItem;
			if (!Strings.equal(this.getLinkLocation(),other.getLinkLocation(), true, false))
				return false;
			// both null or neither null
			if (!Util.equal(this.getLinkLabel(),other.getLinkLabel()))
				return false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Based on the location only, folded so that locations accepted as equal by equals hash alike.
	 */
	public int hashCode() {
		String loc = this.getLinkLocation();
		if (loc == null)
			return 0;
		int hash = 0;
		String trimmed = loc.trim();
		for (int i = 0; i < trimmed.length(); i++) {
			// Each character of the trimmed location is folded to upper case and then to lower
			// case, and is combined as 31 * hash + char. Example: " Ab " trims to "Ab" and folds
			// to 'a' (97) and 'b' (98), giving 31 * 97 + 98 = 3105.
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(trimmed.charAt(i)));
		}
		return hash;
	}

	public String toString() {
		StringBuffer text = new StringBuffer();
		text.append(this.getLinkLocation());
		text.append(SEPARATOR);
		text.append(this.getLinkLabel());
		return text.toString();
	}

	/**
	 * Example: "docs/index.html :: Home" sets that location and the label Home for the given
	 * locale. A text with no separator sets only the location, and parts after the second are
	 * ignored; a null text leaves the object unchanged.
	 */
	public void parseString(String text, Locale locale) {
		if (text == null)
			return;

		String textTrimmed = text.trim();
		String[] parts = textTrimmed.split(SEPARATOR);

		if (parts.length < 1) {
			throw new IllegalStateException("Invalid hyperlink: " + text);
		}

		init();
		setLinkLocation(parts[0]);
		if (parts.length > 1) {
			setLinkLabel(parts[1], locale);
		}

	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(this.location);
		
		// label
		String text = null;
		Locale locale = null;

		// Only the first locale returned by getLocales and its text are written; an empty label
		// writes two nulls.
		List<Locale> list = this.label.getLocales();
		if (!list.isEmpty()) {
			locale = list.get(0);
			text = this.label.getText(locale);
		}

		out.writeObject(locale);
		out.writeObject(text);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Field initializers do not run on deserialization, so init creates the label that setText
		// below writes into.
		this.init();
		in.defaultReadObject();
		this.location = (String) in.readObject();

		Locale locale = (Locale) in.readObject();
		String text = (String) in.readObject();

		if (null != locale && null != text)
			this.label.setText(text, locale);
	}
}
