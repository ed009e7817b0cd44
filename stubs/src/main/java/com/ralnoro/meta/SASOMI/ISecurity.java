// Stand-in for com.ralnoro.meta.SASOMI.ISecurity of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

public interface ISecurity {
    void IsAuthorized(String a0, String a1, String a2, StringHolder a3, BooleanHolder a4)
        throws com.ralnoro.meta.SASOMI.ISecurityPackage.NotTrustedUser, com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle,
        com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidResourceSpec, com.ralnoro.iom.SASIOMDefs.GenericError;

    void GetIdentity(String a0, StringHolder a1);
}
