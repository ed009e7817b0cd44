// Stand-in for com.ralnoro.meta.SASOMI.IOMIHelper of the maker's library (the metadata server's IOMI
// helper): narrows an object reference got from a metadata server connection to its IOMI interface.
package com.ralnoro.meta.SASOMI;

public class IOMIHelper {
    public static IOMI narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof IOMI) {
            return (IOMI) obj;
        }
        // Unlike a generated CORBA helper, which asks other references _is_a and wraps them in a
        // stub, this stub rejects them all.
        throw new org.omg.CORBA.BAD_PARAM("Object reference is not an IOMI");
    }
}
