/*
 * Holds one log-line type constant, the same value as LogLine.LINE_TYPE_NORMAL.
 */
package com.ralnoro.ep.sascoder.domain;

public final class LogLineTypes { 
	public static final String LINE_TYPE_NORMAL      = "LineTypeNormal";
}
