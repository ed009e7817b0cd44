package com.ralnoro.ep.sascoder.domain;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The id by which a code submission is tracked.
 */
@XmlRootElement
public class Identifier {

	/**
	 * Null until set; JAXB reads and writes it through the getter and setter.
	 */
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
