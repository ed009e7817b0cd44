/*
 * Declares a mutable font description: family, size, bold, italic and underline, set one by one or
 * parsed from text. The family is a LocalizableString, so it can be set and read whole or as its
 * text for one locale.
 */
package com.ralnoro.models;

import com.ralnoro.util.LocalizableString;
import java.util.Locale;

/**
 * A description of a font.
 */
public interface FontInfoInterface
{
    public void parseString(String fontInfo, Locale locale);

    public void setFontFamily(LocalizableString fontFamily);

    public void setFontFamily(String fontFamily, Locale locale);

    public void setFontSize(int fontSize);

    public void setBoldSelected(boolean boldSelected);

    public void setItalicSelected(boolean italicSelected);

    public void setUnderlineSelected(boolean underlineSelected);

    public String getFontFamily(Locale locale);

    public LocalizableString getFontFamily();

    public int getFontSize();

    public boolean isBold();

    public boolean isItalic();

    public boolean isUnderline();
}
