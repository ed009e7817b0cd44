/*
 * Holds one line of a log as a line number, its text and a type string that classes it. The
 * LINE_TYPE_ constants list the type values used, but the setters accept any string, including
 * null. The no-argument constructor lets JAXB create an instance, with the number at 0 and both
 * strings null until they are set.
 */
package com.ralnoro.ep.sascoder.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LogLine {
	
	public static final String LINE_TYPE_NORMAL      = "LineTypeNormal";
	public static final String LINE_TYPE_HIGHLIGHTED = "LineTypeHilighted";
	public static final String LINE_TYPE_SOURCE      = "LineTypeSource";

	public static final String LINE_TYPE_TITLE = "LineTypeTitle";
	public static final String LINE_TYPE_BYLINE = "LineTypeByline";
	public static final String LINE_TYPE_FOOTNOTE = "LineTypeFootnote";

	public static final String LINE_TYPE_ERROR = "LineTypeError";
	public static final String LINE_TYPE_WARNING = "LineTypeWarning";
	public static final String LINE_TYPE_NOTE = "LineTypeNote";
	public static final String LINE_TYPE_MESSAGE = "LineTypeMessage";

	int lineNum;
	private String logLineText;
	private String logLineType;
	

	
	public LogLine() {
		super();
	}

	/**
	 * The type comes before the text, which is the reverse of the field order. Swapping the two
	 * String arguments still compiles but stores each value in the wrong field.
	 */
	public LogLine(int lineNum, String logLineType, String logLineText) {
		super();
		this.lineNum = lineNum;
		this.logLineText = logLineText;
		this.logLineType = logLineType;
	}
	
	public int getLineNum() {
		return lineNum;
	}

	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}
	
	public String getLogLineText() {
		return logLineText;
	}
	public void setLogLineText(String logLineText) {
		this.logLineText = logLineText;
	}
	public String getLogLineType() {
		return logLineType;
	}
	public void setLogLineType(String logLineType) {
		this.logLineType = logLineType;
	}

}
