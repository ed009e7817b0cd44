package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.prompts.DefaultValue;

/**
 * The macro variable forms of one date prompt value: the value and its tag, the first and last
 * date of the period it names, the relative token (for relative values) and the label shown.
 */
public class DateMacroVariableRepresentations {

	/**
	 * value starts null while the strings start as ""; check it before use.
	 */
	private DefaultValue value = null;
	private String tag = "";
	private String begin = "";
	private String end = "";
	/**
	 * Stays "" for values that are not relative.
	 */
	private String rel = "";
	private String label = "";

	public DefaultValue getValue() {
		return value;
	}

	public void setValue(DefaultValue value) {
		this.value = value;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
