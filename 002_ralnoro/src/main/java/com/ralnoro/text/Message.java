package com.ralnoro.text;

import java.text.MessageFormat;

/**
 * Fills the numbered place holders ({0}, {1}, ...) of a localized message pattern, as
 * java.text.MessageFormat does.
 */
public class Message
{
    private Message()
    {
    }

    /**
     * Formats the pattern with the given arguments. A null pattern gives null.
     */
    public static String format(String pattern, Object... args)
    {
        if (pattern == null)
            return null;
        // MessageFormat treats a single quote as the start of quoted text, so a literal apostrophe
        // must be written as two.
        return MessageFormat.format(pattern, args);
    }
}
