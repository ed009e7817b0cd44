/*
 * Styled text pane built on JTextPane with the same focus flag, behavior adapter and
 * WsBasicCaret-based auto-select as the other text components, but with no character limit.
 */
package com.ralnoro.workspace;

import javax.swing.FocusManager;
import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.Caret;
import javax.swing.text.StyledDocument;

public class WATextPane
extends JTextPane
implements WATextComponent
{
	private static final long serialVersionUID = 1L;
	public static final int NORMAL_BEHAVIOR = 0;
	public static final int LABEL_BEHAVIOR = 1;
	public static final int NEVEREDITABLE_BEHAVIOR = 2;
	// fields
	protected boolean m_bFocusable = true;
	protected WsTextComponentAdapter m_adapter;

	// constructors
	public WATextPane() {
		super();
		initialize();
	}
	public WATextPane(StyledDocument doc) {
		super(doc);
		initialize();
	}
	// helpers
	protected void initialize() {
		m_adapter = new WsTextComponentAdapter(this);
		setUI(new cBasicTextPaneUI());
	}
	
	public WsTextComponentAdapter getAdapter() { return m_adapter; }
	/**
	 * Focus requests need both the local flag and the superclass to allow them.
	 */
	public boolean isRequestFocusEnabled() {
		return isFocusable() && super.isRequestFocusEnabled();
	}
	public void setBehavior(int eBehavior) {
		m_adapter.setBehavior(eBehavior);
	}
	public int getBehavior() {
		return m_adapter.getBehavior();
	}
	/**
	 * If the pane has focus when it becomes non-focusable, focus passes to the next component.
	 */
	public void setFocusable(boolean bFocusable) {
		m_bFocusable = bFocusable;
		if (!bFocusable && hasFocus()) {
			FocusManager.getCurrentManager().focusNextComponent(this);
		}
	}
	public boolean isFocusable() {
		return m_bFocusable;
	}
	
	public boolean isAutoSelect() {
		Caret caret = getCaret();
		if (caret instanceof WsBasicCaret) {
			return ((WsBasicCaret) caret).isAutoSelect();
		}
		return false; 
	}

	public void setAutoSelect(boolean bAutoSelect) {
		Caret caret = getCaret();
		if (caret instanceof WsBasicCaret) {
			((WsBasicCaret) caret).setAutoSelect(bAutoSelect);
		}
	}
	
	/**
	 * Works only while the UI installed by initialize is in place, since it casts to
	 * cBasicTextPaneUI.
	 */
	public String getPropertyPrefix() {
		return ((cBasicTextPaneUI) getUI()).getPropertyPrefix();
	}

	/**
	 * Provides the WsBasicCaret that isAutoSelect and setAutoSelect look for.
	 */
	static protected class cBasicTextPaneUI
	extends BasicTextPaneUI
	{
		protected Caret createCaret() { return new WsBasicCaret(); }
		public String getPropertyPrefix() { return super.getPropertyPrefix(); }
	}
}
