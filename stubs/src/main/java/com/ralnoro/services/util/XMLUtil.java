// Stand-in for com.ralnoro.services.util.XMLUtil of the maker's library, with only the members this project calls.
package com.ralnoro.services.util;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class XMLUtil {
    /** The text with the characters that are special in XML replaced by entities. */
    public static String normalize(String a0) {
        StringBuilder sb = new StringBuilder(a0.length());
        for (char c : a0.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
