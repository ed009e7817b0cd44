/*
 * Maps the carriage-control codes reported by the SAS IOM language service onto Java constants by
 * matching each constant's integer value.
 */
package com.ralnoro.ep.sascoder.constants;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;

public enum SASCCType {
    CC_TYPE_NORMAL(0),
    CC_TYPE_NEW_PAGE(1),
    CC_TYPE_OVERPRINT(2),
    CC_TYPE_SKIP_LINE(3),
    CC_TYPE_SKIP_TWO_LINES(4);
    
    private final int sasValue;
    private SASCCType (int sasValue) {
        this.sasValue = sasValue;
    }
    
    public int sasValue () {
        return sasValue;
    }
    
    /**
     * Scans values() in order and returns null when no constant has cc.value(); cc must be
     * non-null.
     */
    public static SASCCType lookupCCType (CarriageControl cc) {
        SASCCType sType = null;
        for (SASCCType slt : SASCCType.values()) {
            if (cc.value() == slt.sasValue()) {
                sType = slt;
                break;
            }
        }
        return sType;   
    }
}
