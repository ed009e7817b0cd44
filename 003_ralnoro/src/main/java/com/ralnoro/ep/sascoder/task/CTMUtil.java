/*
 * Wraps a SETINIT license record and a server string so that task code can ask whether a SAS
 * product is licensed within a release range. It also offers static helpers that quote values or
 * turn them into SAS names through StringUtil.
 */
package com.ralnoro.ep.sascoder.task;

import com.ralnoro.ep.sascoder.rest.representations.SetInit;
import com.ralnoro.ep.sascoder.rest.representations.SetInitSlot;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

public class CTMUtil {
	public CTMUtil(SetInit setinit, String SASServer) {
		m_setInit = setinit;
		m_SASServer = SASServer;
	}

	public void setFetchProductLicenses(boolean fetchProductLicenses) {
		m_fetchProductLicenses = fetchProductLicenses;
	}

	/**
	 * Calls toString on val, so a null argument throws NullPointerException; the two helpers below
	 * behave the same way.
	 */
	public static String quoteString(Object val) {
		return StringUtil.quoteString(val.toString(), '\'');
	}

	public static String doubleQuoteString(Object val) {
		return StringUtil.quoteString(val.toString(), '"');
	}

	public static String toSASName(Object val) {
		return StringUtil.sasValidLiteral(val.toString(), false, false);
	}

	//	Returns true if the SETINIT contains the indicated product and its version
	//  lies within the given bounds (a bound of -1 is not checked).
	public boolean isProductLicensed(int sasProductNumber, double minimumProductRelease, double maximumProductRelease) {
		// A server string with the EG_POST_71: prefix answers true before the flag or the SETINIT
		// is read. Otherwise setFetchProductLicenses(true) must be called first, or every product
		// reads as unlicensed.
		if (m_SASServer.startsWith("EG_POST_71:")) {
			return true;
		} else if (!m_fetchProductLicenses)
			return false;
		else {
			SetInitSlot slot = m_setInit.getSlot(Integer.toString(sasProductNumber));
			if (slot != null) {
				// Example: bounds 9.2 and -1 with a slot version of 9.4 pass both checks and
				// return true, while a slot version of 9.1 fails here.
				if (minimumProductRelease != -1.0 && minimumProductRelease > slot.getProductVersion()) {
					return false;

				}
				if (maximumProductRelease != -1.0 && maximumProductRelease < slot.getProductVersion()) {
					return false;
				}
			} else {
				return false; // not found
			}

			return true;
		}
	}

	String m_SASServer;
	SetInit m_setInit;
	boolean m_fetchProductLicenses = false;
}
