/*
 * Single-line text field built on JTextField, with the same caret, behavior adapter, local focus
 * flag and character limit as the text area; its default document is a WsLimitedPlainDocument set
 * to single-line. Its text can also be loaded from and saved to the workspace's application
 * defaults file under a key.
 */
package com.ralnoro.workspace;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.FocusManager;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Caret;
import javax.swing.text.Document;

public class WATextField
extends JTextField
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
	public WATextField() {
		super();
		initialize();
	}
	public WATextField(Document doc, String sText, int iColumns) {
		super(doc, sText, iColumns);
		initialize();
	}
	public WATextField(int iColumns) {
		super(iColumns);
		initialize();
	}
	public WATextField(String sText) {
		super(sText);
		initialize();
	}
	public WATextField(String sText, int iColumns) {
		super(sText, iColumns);
		initialize();
	}
	
	/**
	 * Installed by initialize; it supplies the WsBasicCaret that auto-select depends on and
	 * exposes the prefix for getPropertyPrefix.
	 */
	static protected class cBasicTextFieldUI
	extends BasicTextFieldUI
	{
		protected Caret createCaret() { return new WsBasicCaret(); }
		public String getPropertyPrefix() { return super.getPropertyPrefix(); }
	}
	
	
	
	// helpers
	protected void initialize() {
		m_adapter = new WsTextComponentAdapter(this) ;
		setUI(new cBasicTextFieldUI());
	}
	public WsTextComponentAdapter getAdapter() { return m_adapter; }
	/**
	 * Focus requests are allowed only when both the local focus flag and the superclass allow
	 * them.
	 */
	public boolean isRequestFocusEnabled() {
		return isFocusable() && super.isRequestFocusEnabled();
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
	
	public void setBehavior(int eBehavior) {
		m_adapter.setBehavior(eBehavior);
	}
	
	public int getBehavior() {
		return m_adapter.getBehavior();
	}
	public void setFocusable(boolean bFocusable) {
		m_bFocusable = bFocusable;
		if (!bFocusable && hasFocus()) {
			FocusManager.getCurrentManager().focusNextComponent(this);
		}
	}
	public boolean isFocusable() {
		return m_bFocusable;
	}
	public String getPropertyPrefix() {
		return ((cBasicTextFieldUI) getUI()).getPropertyPrefix();
	}
	/**
	 * With a nonzero column count, the width grows by both horizontal insets plus one pixel.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if (getColumns() != 0) {
			Insets ins = getInsets();
			dim.width += ins.left + ins.right + 1;
		}
		return dim;
	}
	
	public void setMaxCharacters(int maxCharacters) {
		Document doc = this.getDocument();
		if (doc instanceof WsLimitedPlainDocument) {
			((WsLimitedPlainDocument) doc).setMaxCharacters(maxCharacters);
		}
	}
	
	public int getMaxCharacters() {
		Document doc = this.getDocument();
		if (doc instanceof WsLimitedPlainDocument) {
			return ((WsLimitedPlainDocument) doc).getMaxCharacters();
		}
		return Integer.MAX_VALUE;
	}
	/**
	 * Turns on single-line mode on the limited document; the limit itself is set through
	 * setMaxCharacters.
	 */
	protected Document createDefaultModel() {
		
		WsLimitedPlainDocument doc = new WsLimitedPlainDocument();
		doc.setSingleLine(true);
		return doc;
		
	}
	
	/**
	 * Same as loadDefaultValue with an empty string as the fallback.
	 */
	public void loadItem(String sKey) {
		loadDefaultValue(sKey, "");
	}

	/**
	 * Reads the key from the workspace app defaults file, using sDefault when the file has no
	 * value for it, and shows the result as the text.
	 */
	public void loadDefaultValue(String sKey, String sDefault) {
		WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
		String sText = appDefaults.getPropertyString(sKey, sDefault);
		setText(sText);
	}
	
	public void saveItem(String sKey) {
		saveDefaultValue(sKey);
	}
	
	/**
	 * Writes the current text under the given key in the workspace app defaults file.
	 */
	public void saveDefaultValue(String sKey) {
		WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
		String sText = getText();
		appDefaults.setPropertyString(sKey, sText);
	}
	
	
}
