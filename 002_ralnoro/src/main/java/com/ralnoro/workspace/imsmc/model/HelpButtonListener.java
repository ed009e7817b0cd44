/*
 * Opens context help on each action event, showing the help id stored at construction within the
 * document product reported by the stored help object.
 */
package com.ralnoro.workspace.imsmc.model;

final class HelpButtonListener implements java.awt.event.ActionListener
{

	public HelpButtonListener(String helpid, com.ralnoro.swing.util.SASJavaHelp javahelp)
	{
		m_javahelp = javahelp;
		m_helpid = helpid;
	}

	public void actionPerformed (java.awt.event.ActionEvent e)
	{
		m_javahelp.showContext(m_javahelp.getDocProduct(),m_helpid);
	}

	private com.ralnoro.swing.util.SASJavaHelp m_javahelp;
	private String m_helpid;
}
