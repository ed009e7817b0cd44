package com.ralnoro.workspace;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

/**
 * A ClipboardOwner implementation that does nothing. 
 */
public class WsDefaultClipboardOwner implements ClipboardOwner
{
	
	/**
	 * Suits clipboard calls that need an owner but do not care when ownership is lost.
	 */
	public WsDefaultClipboardOwner()
	{
		super();
	}
	
	/**
	 * Empty implementation. Does nothing.
	 * @see ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard,java.awt.datatransfer.Transferable)
	 */
	public void lostOwnership(Clipboard clipboard,Transferable contents)
	{
	}

}
