// Stand-in for com.ralnoro.meta.SASOMI.ISecurity_1_1 of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

public interface ISecurity_1_1 {
    void GetInfo(String a0, String a1, String[][] a2, VariableArray2dOfStringHolder a3)
        throws com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle, com.ralnoro.meta.SASOMI.ISecurity_1_1Package.InvalidInfoType,
        com.ralnoro.meta.SASOMI.ISecurity_1_1Package.InvalidOptionName, com.ralnoro.meta.SASOMI.ISecurity_1_1Package.InvalidOptionValue;
}
