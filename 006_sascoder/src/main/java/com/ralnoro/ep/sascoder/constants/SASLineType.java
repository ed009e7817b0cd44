/*
 * Translates SAS IOM line types into enum constants keyed by the integer each constant holds, for
 * example 6 for LINE_TYPE_ERROR and 8 for LINE_TYPE_NOTE.
 */
package com.ralnoro.ep.sascoder.constants;

import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;

/**
 * the SAS values for a line type, this is a mapping from the SAS IOM enum
 * 
 *
 */
public enum SASLineType {
    LINE_TYPE_NORMAL(0),
    LINE_TYPE_HILIGHTED(1),
    LINE_TYPE_SOURCE(2),
    LINE_TYPE_TITLE(3),
    LINE_TYPE_BYLINE(4),
    LINE_TYPE_FOOTNOTE(5),
    LINE_TYPE_ERROR(6),
    LINE_TYPE_WARNING(7),
    LINE_TYPE_NOTE(8),
    LINE_TYPE_MESSAGE(9);
    
    private final int sasValue;
    private SASLineType (int sasValue) {
        this.sasValue = sasValue;
    }
    
    public int sasValue () {
        return sasValue;
    }
    
    /**
     * Returns the first constant whose sasValue equals lType.value(), so 7 gives
     * LINE_TYPE_WARNING. An unmatched value yields null, and a null lType throws
     * NullPointerException.
     */
    public static SASLineType lookupLineType (LineType lType) {
        SASLineType sType = null;
        for (SASLineType slt : SASLineType.values()) {
            if (lType.value() == slt.sasValue()) {
                sType = slt;
                break;
            }
        }
        return sType;
    }
}
