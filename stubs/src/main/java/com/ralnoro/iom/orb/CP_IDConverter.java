// Stand-in for the compute server client library's converter between interface id strings and CP_ID.
package com.ralnoro.iom.orb;

import java.util.UUID;

import com.ralnoro.iom.SASIOMDefs.CP_ID;

public final class CP_IDConverter {
	private CP_IDConverter() {
	}

	/** Accepts a GUID, bare or as "IDL:&lt;guid&gt;:1.0". */
	public static CP_ID stringToCP_ID(String id) {
		String guid = id.startsWith("IDL:") ? id.substring(4, 40) : id;
		UUID uuid = UUID.fromString(guid);
		long hi = uuid.getMostSignificantBits();
		long lo = uuid.getLeastSignificantBits();
		byte[] data4 = new byte[8];
		for (int i = 0; i < 8; i++) {
			data4[i] = (byte) (lo >>> (56 - 8 * i));
		}
		return new CP_ID((int) (hi >>> 32), (short) (hi >>> 16), (short) hi, data4);
	}

	public static String cpIdToString(CP_ID id) {
		long hi = ((long) id.Data1 << 32) | ((id.Data2 & 0xffffL) << 16) | (id.Data3 & 0xffffL);
		long lo = 0;
		for (int i = 0; i < 8; i++) {
			lo = (lo << 8) | (id.Data4[i] & 0xff);
		}
		return new UUID(hi, lo).toString();
	}
}
