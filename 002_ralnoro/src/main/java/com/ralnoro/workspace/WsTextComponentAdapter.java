/*
 * Attaches to a text component that must also implement WATextComponent, and adds clipboard and
 * print actions, a context menu and behaviour modes. The constructor registers focus, caret, mouse
 * and property-change listeners, builds the six actions and binds Shift+F10 and Ctrl+P. Caret
 * moves and changes to "editable" or "enabled" call updateActions, which sets each action's
 * enabled state from the selection, editability and the printable and popup flags. Popup requests
 * from a mouse trigger or Shift+F10 go to a replaceable listener; the default one shows
 * createDefaultPopupMenu. Printing puts the component's font and document into a new instance of
 * its class and sends it to a printer job.
 */
package com.ralnoro.workspace;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The constructor registers this object as the component's focus listener; only focus loss does
 * anything.
 */
public class WsTextComponentAdapter implements FocusListener {
	private static final WAdminResource bundle = 
		WAdminResource.getBundle(WsTextComponentAdapter.class);
	/**
	 * m_eBehavior starts as NORMAL_BEHAVIOR, so calling setBehavior(NORMAL_BEHAVIOR) on a new
	 * adapter returns early without touching the component.
	 */
	public static final int NORMAL_BEHAVIOR = 0;
	public static final int LABEL_BEHAVIOR = 1;
	public static final int NEVEREDITABLE_BEHAVIOR = 2;
	protected int m_eBehavior = NORMAL_BEHAVIOR;
	protected JTextComponent m_cmpText;
	/**
	 * The same object as m_cmpText, seen through WATextComponent; the constructor's cast throws
	 * ClassCastException for a component that does not implement it.
	 */
	protected WATextComponent m_cmpWAText;
	private WsPopupMenuRequestListener m_lsnrPopup;
	private boolean m_bPopupMenuEnabled;
	private boolean m_bPrintable;
	private String m_sPrintTitle;

	private WsAbstractAction m_actCut;
	private WsAbstractAction m_actCopy;
	private WsAbstractAction m_actPaste;
	private WsAbstractAction m_actSelectAll;
	private WsAbstractAction m_actPrint;
	private WsAbstractAction m_actPopupMenu;

	/**
	 * The print action must exist before setPrintable, which sets its enabled state. Until the
	 * first caret or property event triggers updateActions, the other actions keep the state their
	 * constructors give them.
	 */
	public WsTextComponentAdapter(JTextComponent cmpText) {
		m_cmpText = cmpText;
		m_cmpWAText = (WATextComponent)cmpText;
		m_cmpText.addFocusListener(this);
		m_cmpText.addCaretListener(new TextComponentSelectionListener());
		m_cmpText.addMouseListener(new PopupTriggerMouseListener());
		m_cmpText.addPropertyChangeListener(new TextComponentPropertyChangeListener());
		m_actCut = new cCutAction();
		m_actCopy = new cCopyAction();
		m_actPaste = new cPasteAction();
		m_actSelectAll = new cSelectAllAction();
		m_actPrint = new cPrintAction();
		m_actPopupMenu = new cPopupMenuAction();		
		m_cmpText.getActionMap().put("contextmenu", m_actPopupMenu);
		m_cmpText.getActionMap().put("print", m_actPrint);
		// Both keys go into the WHEN_FOCUSED input map; cPrintAction also shows Ctrl+P as its menu
		// accelerator.
		m_cmpText.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_MASK), "contextmenu");
		m_cmpText.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), "print");
		setPopupMenuRequestListener(new DefaultPopupMenuRequestListener());
		setPopupMenuEnabled(true);
		setPrintable(false);
	}

	/**
	 * Leaving the field hides any message shown by a WsLimitedPlainDocument; other document types
	 * are left alone.
	 */
	public void focusLost(FocusEvent e) {
		Document doc = m_cmpText.getDocument();
		if (doc instanceof WsLimitedPlainDocument) {
			((WsLimitedPlainDocument)doc).hideMessage();
		}
	}
	public void focusGained(FocusEvent e) {
	}

	/**
	 * The argument is accepted and ignored.
	 */
	public void setFocusViaKeyboard(boolean bFocusViaKeyboard) {
	}

	/**
	 * An unchanged mode returns at once, so editability changed directly on the component is not
	 * restored by setting the current mode again. NORMAL reads the look-and-feel key prefix +
	 * ".background". LABEL is not editable and not focusable, so triggerPopup will not show a
	 * menu. NEVEREDITABLE stays focusable, so its text can still be selected and copied. Other
	 * values are stored but change nothing.
	 */
	public void setBehavior(int eBehavior) {
		if (m_eBehavior == eBehavior) {
			return;
		}
		m_eBehavior = eBehavior;
		switch (eBehavior) {
			case NORMAL_BEHAVIOR:
				m_cmpText.setEditable(true);
				m_cmpWAText.setFocusable(true);
				m_cmpText.setBackground(UIManager.getColor(m_cmpWAText.getPropertyPrefix() + ".background"));
				break;
			case LABEL_BEHAVIOR:
				m_cmpText.setEditable(false);
				m_cmpWAText.setFocusable(false);
				m_cmpText.setBackground(null);
				break;
			case NEVEREDITABLE_BEHAVIOR:
				m_cmpText.setEditable(false);
				m_cmpWAText.setFocusable(true);
				m_cmpText.setBackground(null);
				break;
		}
	}
	public int getBehavior() {
		return m_eBehavior;
	}
	/**
	 * Only a WsBasicCaret holds this setting; with any other caret the getter returns false and
	 * the setter does nothing.
	 */
	public boolean isSelectionVisibleWhenUnfocused() {
		Caret caret = m_cmpText.getCaret();
		if (caret instanceof WsBasicCaret) {
			return ((WsBasicCaret)caret).isSelectionVisibleWhenUnfocused();
		}
		return false;
	}
	public void setSelectionVisibleWhenUnfocused(boolean bVisible) {
		Caret caret = m_cmpText.getCaret();
		if (caret instanceof WsBasicCaret) {
			((WsBasicCaret)caret).setSelectionVisibleWhenUnfocused(bVisible);
		}
	}
	/**
	 * m_actPopupMenu's enabled state is updated only at the next updateActions call, but
	 * triggerPopup and cPopupMenuAction read this flag directly.
	 */
	public void setPopupMenuEnabled(boolean bEnabled) {
		m_bPopupMenuEnabled = bEnabled;
	}
	public boolean isPopupMenuEnabled() {
		return m_bPopupMenuEnabled;
	}
	/**
	 * Unlike the popup flag, this updates the print action at once; the action is enabled only
	 * when the component is also enabled.
	 */
	public void setPrintable(boolean bPrintable) {
		m_bPrintable = bPrintable;
		m_actPrint.setEnabled(m_cmpText.isEnabled() && bPrintable);
	}
	public boolean isPrintable() {
		return m_bPrintable;
	}
	public void setPrintTitle(String sTitle) {
		m_sPrintTitle = sTitle;
	}
	public String getPrintTitle() {
		return m_sPrintTitle;
	}
	/**
	 * Passing null turns off popups, because both request paths check for a null listener.
	 */
	public void setPopupMenuRequestListener(WsPopupMenuRequestListener lsnrPopup) {
		m_lsnrPopup = lsnrPopup;
	}
	public WsPopupMenuRequestListener getPopupMenuListener() {
		return m_lsnrPopup;
	}
	/**
	 * A new menu is built on each call, but it shares the adapter's action objects, so items show
	 * their current enabled state.
	 */
	public JPopupMenu createDefaultPopupMenu() {
		JPopupMenu menuPopup = new JPopupMenu();
		menuPopup.add(m_actCut);
		menuPopup.add(m_actCopy);
		menuPopup.add(m_actPaste);
		menuPopup.addSeparator();
		menuPopup.add(m_actSelectAll);
		if (m_bPrintable) {
			menuPopup.addSeparator();
			menuPopup.add(m_actPrint);
		}
		return menuPopup;
	}
	public void print() {
		print(null);
	}
	/**
	 * The title falls back to a bundle string, and a titled page format with that title is built
	 * only when no page is passed. The new instance of the component's class shares its document
	 * and font. If the class cannot be instantiated reflectively, the exception message is shown
	 * in an error dialog.
	 */
	public void print(PageFormat page) {
		try {
			String sTitle = getPrintTitle();
			if (sTitle == null) {
				sTitle = bundle.getString("WsTextComponentAdapter.DefaultPrintTitle.txt");
			}
			if (page == null) {
				page = new WsTitledPageFormat(sTitle);
			}
			JTextComponent txtPrint = (JTextComponent)m_cmpText.getClass().newInstance();
			txtPrint.setFont(m_cmpText.getFont());
			txtPrint.setDocument(m_cmpText.getDocument());
			WsComponentPrinter printer = WsComponentPrinterFactory.createComponentPrinter(txtPrint, page);
			try {
				PrinterJob pjob = PrinterJob.getPrinterJob();
				// With no printer connected this returns quietly; the finally block still disposes
				// the printer.
				if (!Workspace.getWorkspace().isPrinterConnected(pjob)) {
					return;
				}
				pjob.setJobName(sTitle); 
				pjob.setPageable(printer);
				// Printing happens only if the user confirms the print dialog; a PrinterException
				// is shown in an error dialog.
				if (pjob.printDialog()) {
					pjob.print();
				}
			}
			catch (PrinterException ex) {
				MessageUtil.displayMessage(ex.getLocalizedMessage(), bundle.getString("WsTextComponentAdapter.PrintErrorTitle.txt"), JOptionPane.ERROR_MESSAGE);
			}
			finally {
				printer.dispose();
			}
		}
		catch (IllegalAccessException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), bundle.getString("WsTextComponentAdapter.PrintErrorTitle.txt"), JOptionPane.ERROR_MESSAGE);
		}
		catch (InstantiationException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), bundle.getString("WsTextComponentAdapter.PrintErrorTitle.txt"), JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Copy needs a selection, cut needs a selection and editability, and paste needs editability.
	 * For a read-only field with a selection, copy is on while cut and paste are off. A disabled
	 * component turns all six actions off.
	 */
	private void updateActions() {
		boolean bSelectedText = (m_cmpText.getSelectedText() != null);
		boolean bEditable = m_cmpText.isEditable(); 
		boolean bEnabled = m_cmpText.isEnabled();
		m_actCopy.setEnabled(bEnabled && bSelectedText);
		m_actCut.setEnabled(bEnabled && bEditable && bSelectedText);
		m_actPaste.setEnabled(bEnabled && bEditable);
		m_actSelectAll.setEnabled(bEnabled);
		m_actPrint.setEnabled(bEnabled && m_bPrintable);
		m_actPopupMenu.setEnabled(bEnabled && m_bPopupMenuEnabled);
	}
	
	private class TextComponentSelectionListener implements CaretListener {
		public void caretUpdate(CaretEvent ev) {
			updateActions();
		}
	}
	private class TextComponentPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent ev) {
			// Only "editable" and "enabled" changes affect the actions; other property changes are
			// ignored.
			if (ev.getPropertyName().equals("editable") || ev.getPropertyName().equals("enabled")) {
				updateActions();
			}
		}
	}
	private class PopupTriggerMouseListener extends MouseAdapter {
		/**
		 * Both press and release are checked because platforms differ in which of them is the
		 * popup trigger.
		 */
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				triggerPopup(ev);
			}
		}
		public void mouseReleased(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				triggerPopup(ev);
			}
		}
		private void triggerPopup(MouseEvent ev) {
			// A disabled or non-focusable component, for example in label mode, gets no popup.
			if (!m_cmpText.isEnabled() || !m_cmpText.isFocusable()) {
				return;
			}
			if (m_bPopupMenuEnabled && m_lsnrPopup != null) {
				m_lsnrPopup.popupMenuRequested(ev);
			}
		}
	}
	private class DefaultPopupMenuRequestListener implements WsPopupMenuRequestListener {
		public void popupMenuRequested(MouseEvent ev) {
			createDefaultPopupMenu().show(m_cmpText, ev.getX(), ev.getY());
		}
	}
	protected class cCutAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;
		public cCutAction() {
			super(bundle, "WsTextComponentAdapter.Action.Cut", 2);
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
			setEnabled(false); // updateActions() may not be invoked at initialization
		}
		public void actionPerformed(ActionEvent ev) {
			m_cmpText.cut();
		}
	}
	protected class cCopyAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;
		public cCopyAction() {
			super(bundle, "WsTextComponentAdapter.Action.Copy", 2);
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C , InputEvent.CTRL_MASK));
			setEnabled(false); // updateActions() may not be invoked at initialization
		}
		public void actionPerformed(ActionEvent ev) {
			m_cmpText.copy();
		}
	}
	protected class cPasteAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;
		public cPasteAction() {
			super(bundle, "WsTextComponentAdapter.Action.Paste", 2);
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		}
		public void actionPerformed(ActionEvent ev) {
			m_cmpText.paste();
		}
	}
	protected class cSelectAllAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;
		public cSelectAllAction() {
			super(bundle, "WsTextComponentAdapter.Action.SelectAll", 1);
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		}
		public void actionPerformed(ActionEvent ev) {
			m_cmpText.selectAll();
		}
	}
	private class cPopupMenuAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;
		@SuppressWarnings("deprecation")
		public void actionPerformed(ActionEvent ev) {
			// The keyboard path builds a mouse event at the caret's view location so the listener
			// can treat it like a click. It uses (0,0) if the position cannot be mapped, with id
			// 0, no modifiers, click count 0 and popup trigger true. The deprecated modelToView
			// call is why the warning is suppressed.
			if (m_lsnrPopup != null && m_bPopupMenuEnabled) {
				int xCaret;
				int yCaret;
				try {
					Point ptCaret = m_cmpText.modelToView(m_cmpText.getCaretPosition()).getLocation();
					xCaret = ptCaret.x;
					yCaret = ptCaret.y;
				}
				catch (BadLocationException ex) {
					xCaret = 0;
					yCaret = 0;
				}
				// show the popup menu at the caret position
				m_lsnrPopup.popupMenuRequested(new MouseEvent(m_cmpText,
					0,
					ev.getWhen(),
					0,
					xCaret,
					yCaret,
					0,
					true));
			}
		}
	}
	protected class cPrintAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;
		public cPrintAction() {
			super(bundle, "WsTextComponentAdapter.Action.Print", 2);
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
			setMenuSupportId("print");
		}
		/**
		 * Prints with the default titled page format by calling print().
		 */
		public void actionPerformed(ActionEvent ev) {
			print();
		}
	}
}
