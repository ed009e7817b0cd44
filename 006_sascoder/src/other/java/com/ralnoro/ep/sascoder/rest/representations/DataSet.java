/*
 * Names a data set by library and member, normalising both and deriving a library.member key; the
 * key and index are kept out of JSON by JsonIgnore.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.utilities.StringUtil;

import org.codehaus.jackson.annotate.JsonIgnore;

public class DataSet {
    private static final String DataExtension = ".DATA";
    private static final String ViewExtension = ".VIEW";
    
	private String _libary;
	private String _member;
	private String _key;
	private int _index;
	
	/**
	 * Null arguments raise IllegalArgumentException naming the parameter; both values are trimmed
	 * and passed through StringUtil.toUpperInvariant, and the key joins them as library.member.
	 */
	public DataSet(String library, String member) {
		if (null == library) { throw new IllegalArgumentException("library"); }
		if (null == member) { throw new IllegalArgumentException("member"); }
		
		_libary = StringUtil.toUpperInvariant(library.trim());
		_member = removeDataSuffix(StringUtil.toUpperInvariant(member.trim()));
		_key = String.format("%s.%s", _libary, _member);		
	}
	
	public String getLibrary() {
		return _libary;
	}
	
	public String getMember() {
		return _member;
	}
	
	@JsonIgnore
	public String getKey() {
		return _key;
	}
	
	@JsonIgnore
	public int getIndex() {
		return _index;
	}

	public void setIndex(int index) {
		_index = index;
	}
	
	private String removeDataSuffix(String memberDotType) {
		String member = memberDotType;
		
		if (memberDotType.endsWith(DataExtension) || memberDotType.endsWith(ViewExtension)) {
			// Both suffixes are five characters, so MYTAB.VIEW becomes MYTAB, giving key
			// WORK.MYTAB for library WORK.
			member = memberDotType.substring(0, member.length() - 5);
		}
		
		return member;
	}
	
	/**
	 * Null gives false; otherwise the trimmed, normalised name must end in .DATA or .VIEW.
	 */
	public static boolean isDataSetOrView(String member) {
		boolean isDataOrView = false;
		
		if (null != member) {
			String test = StringUtil.toUpperInvariant(member.trim());
			
			if (test.endsWith(DataExtension) || test.endsWith(ViewExtension)) {
				isDataOrView = true;
			}
		}
		
		return isDataOrView;
	}
}
