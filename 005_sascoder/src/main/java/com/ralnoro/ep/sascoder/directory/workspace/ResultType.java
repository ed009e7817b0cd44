/*
 * Lists the kinds of output a submitted job can produce.
 */
package com.ralnoro.ep.sascoder.directory.workspace;

public enum ResultType {
	Code,
	Log,
	Html,
	Image,
	Pdf,
	Rtf
}
