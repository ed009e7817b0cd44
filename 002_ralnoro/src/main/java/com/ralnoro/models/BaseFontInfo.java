/*
 * Holds a font description (a family name kept per locale, a size and three style flags) and
 * converts it to and from a text form whose fields are joined by " :: ". The constructors and
 * parseString fill the fields through the setters, and toString(Locale) writes them back in the
 * same order, skipping any that were never set. Unset fields stay null, and the getters report
 * them as -1 or false. Custom writeObject and readObject carry the transient family as one locale
 * and text pair after the other fields.
 */
package com.ralnoro.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.LocalizableString;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValidateArg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SASScope
public class BaseFontInfo implements FontInfoInterface, Serializable {

	private static final long serialVersionUID = 3633592827126030212L;

	/**
	 * Boxed so that null can mean not set; toString skips null fields, and equals matches a null
	 * field only with another null one.
	 */
	private Integer fontSize;
	/**
	 * Transient, so writeObject writes it by hand and readObject rebuilds it.
	 */
	private transient LocalizableString fontFamily = new LocalizableString();
	private Boolean boldSelected;
	private Boolean italicSelected;
	private Boolean underlineSelected;

	public BaseFontInfo() {
	}

	public BaseFontInfo(String fontInfo, Locale locale) {
		parseString(fontInfo, locale);
	}

	public BaseFontInfo(String fontName, int fontSize, Locale locale) {
		this.setFontFamily(fontName, locale);
		this.setFontSize(fontSize);

	}

	public BaseFontInfo(String fontName, int fontSize, boolean boldSelected, boolean italicSelected, boolean underlineSelected, Locale locale) {
		this.setFontFamily(fontName, locale);
		this.setFontSize(fontSize);
		this.setBoldSelected(boldSelected);
		this.setItalicSelected(italicSelected);
		this.setUnderlineSelected(underlineSelected);

	}

	/**
	 * Example: "Arial :: 12 :: true :: false :: true" sets family Arial, size 12, bold, not
	 * italic, underlined. With two to four parts only family and size are set, and the flags keep
	 * their earlier values; parts after the fifth are ignored. A null argument leaves the object
	 * unchanged.
	 */
	public void parseString(String fontInfo, Locale locale) {

		if (fontInfo == null)
			return;

		String fontInfoTrim = fontInfo.trim();
		String[] parts = fontInfoTrim.split(" :: ");

		if (parts.length < 1) {
			throw new IllegalStateException("Invalid fontInfo: " + fontInfo);
		}

		setFontFamily(parts[0], locale);

		if (parts.length > 1) {
			// A size that is not an integer, such as "12pt", is reported as an
			// IllegalStateException carrying the whole input text.
			try {
				int fontSz = Integer.parseInt(parts[1]);
				setFontSize(fontSz);
			} catch (NumberFormatException ne) {
				throw new IllegalStateException("Invalid fontInfo: "
						+ fontInfo);
			}
		}

		if (parts.length >= 5) {
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// text sets the flag false rather than failing.
			setBoldSelected(Boolean.parseBoolean(parts[2]));
			setItalicSelected(Boolean.parseBoolean(parts[3]));
			setUnderlineSelected(Boolean.parseBoolean(parts[4]));
		}
	}


	/**
	 * Keeps the given object itself, so later changes made by the caller show through this
	 * instance.
	 */
	public void setFontFamily(LocalizableString fontFamily) {
		ValidateArg.notNull(fontFamily, "fontFamily");
		this.fontFamily = fontFamily;
	}

	/**
	 * Writes into the held LocalizableString for one locale, so texts set earlier for other
	 * locales stay.
	 */
	public void setFontFamily(String fontFamily, Locale locale) {
		ValidateArg.notNull(fontFamily, "fontFamily");
		ValidateArg.notNull(locale, "locale");
		this.fontFamily.setText(fontFamily, locale);
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setBoldSelected(boolean boldSelected) {
		this.boldSelected = boldSelected;
	}

	public void setItalicSelected(boolean italicSelected) {
		this.italicSelected = italicSelected;
	}

	public void setUnderlineSelected(boolean underlineSelected) {
		this.underlineSelected = underlineSelected;
	}

	public String getFontFamily(Locale locale) {
		String result = null;
		if (this.fontFamily != null)
			result = this.fontFamily.getText(locale);
		return result;
	}

	public LocalizableString getFontFamily() {
		LocalizableString result = null;
		if (this.fontFamily != null)
			try {
				// Hands out a clone rather than the held object; if cloning throws, the stack
				// trace is printed and null is returned.
				result = (LocalizableString) this.fontFamily.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		return result;
	}

	public int getFontSize() {
		if (this.fontSize != null)
			return this.fontSize.intValue();
		// -1 marks a size that was never set.
		return -1;
	}

	public boolean isBold() {
		if (this.boldSelected != null)
			return this.boldSelected.booleanValue();
		return false;
	}

	public boolean isItalic() {
		if (this.italicSelected != null)
			return this.italicSelected.booleanValue();
		return false;
	}

	public boolean isUnderline() {
		if (this.underlineSelected != null)
			return this.underlineSelected.booleanValue();
		return false;
	}

	/**
	 * Compares the family through the clones from getFontFamily and the other fields as boxed
	 * values, so an unset field equals only another unset field.
	 */
	public boolean equals(Object otherItem) {
		if (otherItem instanceof BaseFontInfo) {
			BaseFontInfo other = (BaseFontInfo) otherItem;

			// both null or neither null
			if (!Util.equal(this.getFontFamily(), other.getFontFamily()))
				return false;

			if (!Util.equal(this.fontSize, other.fontSize))
				return false;
			
			if (!Util.equal(this.boldSelected, other.boldSelected))
				return false;
			if (!Util.equal(this.italicSelected, other.italicSelected))
				return false;
			
			if (!Util.equal(this.underlineSelected, other.underlineSelected))
				return false;
			
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Leaves out the family, so instances that differ only in family hash alike; instances
		// that are equal still share a hash.
		return Objects.hash(this.fontSize, this.boldSelected, this.italicSelected, this.underlineSelected);
	}

	public String toString() {
		return toString(Locale.getDefault());
	}

	public String toString(Locale locale) {
		StringBuffer fontInfo = new StringBuffer();
		if (this.fontFamily != null) {
			fontInfo.append(this.getFontFamily(locale));
		}
		if (this.fontSize != null) {
			fontInfo.append(" :: ");
			fontInfo.append(this.getFontSize());
		}
		if (this.boldSelected != null) {
			fontInfo.append(" :: ");
			fontInfo.append(this.boldSelected);
		}
		if (this.italicSelected != null) {
			fontInfo.append(" :: ");
			fontInfo.append(this.italicSelected);
		}
		if (this.underlineSelected != null) {
			fontInfo.append(" :: ");
			fontInfo.append(this.underlineSelected);
		}
		return fontInfo.toString();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(this.boldSelected);
		out.writeObject(this.italicSelected);
		out.writeObject(this.underlineSelected);
		out.writeObject(this.fontSize);

		// fontfamily;
		String text = null;
		Locale locale = null;

		// Only the first locale returned by getLocales and its text are written, and other locales
		// are not kept; an empty family writes two nulls.
		List<Locale> list = this.fontFamily.getLocales();
		if (!list.isEmpty()) {
			locale = list.get(0);
			text = this.fontFamily.getText(locale);
		}

		out.writeObject(locale);
		out.writeObject(text);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Field initializers do not run when an object is deserialized, so the transient family
		// must be created here before setText uses it.
		this.fontFamily = new LocalizableString();
		in.defaultReadObject();
		this.boldSelected = (Boolean) in.readObject();
		this.italicSelected = (Boolean) in.readObject();
		this.underlineSelected = (Boolean) in.readObject();
		this.fontSize = (Integer) in.readObject();

		Locale locale = (Locale) in.readObject();
		String text = (String) in.readObject();

		// If either value read is null, the family stays empty.
		if (null != locale && null != text)
			this.fontFamily.setText(text, locale);
	}
}
