/*
 * Declares a link whose target is plain text and whose label is a LocalizableString, read or set
 * whole or for one locale; parseString fills both from text.
 */
package com.ralnoro.models;

import com.ralnoro.util.LocalizableString;
import java.util.Locale;

/**
 * A hyperlink: its text and target.
 */
public interface HyperlinkInterface
{
    public String getLinkLocation();

    public void setLinkLocation(String location);

    public String getLinkLabel(Locale locale);

    public LocalizableString getLinkLabel();

    public void setLinkLabel(LocalizableString label);

    public void setLinkLabel(String label, Locale locale);

    public void parseString(String text, Locale locale);
}
