// Stand-in for com.ralnoro.editor.LogListHolder of the maker's library, with only the members this project calls.
package com.ralnoro.editor;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public class LogListHolder {
    public LogListHolder(StringSeqHolder a0, CarriageControlSeqHolder a1, LineTypeSeqHolder a2) {
    }

    public LogListHolder(String[] a0, Integer[] a1) {
    }

    public String[] getLineArray() {
        throw new UnsupportedOperationException("getLineArray");
    }
}
