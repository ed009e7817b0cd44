/*
 * A word-wrapping text area that takes its font from a shared BaseComboBox and draws no background
 * when read-only. A read-only but focusable area shows its caret only while focused, and
 * createScrollPane wraps it with a border chosen by editability. Tab and Shift+Tab move focus
 * instead of inserting a tab.
 */
package com.ralnoro.workspace.imsmc.visuals;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BaseTextArea extends JTextArea {

	private static final long serialVersionUID = 714680712275925455L;
	/**
	 * Created once for all instances and only read for its font in setStyle.
	 */
	private static BaseComboBox m_baseCombo = new BaseComboBox();

	public BaseTextArea(boolean edit, boolean canSelect) {
		super();
		setStyle(edit, canSelect);
	}

	public BaseTextArea(String text, boolean edit, boolean canSelect) {
		super(text);
		setStyle(edit, canSelect);
	}

	public void setStyle(boolean edit, boolean canSelect) {
		setEditable(edit);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(edit);
		setFocusable(canSelect);
		setFont(m_baseCombo.getFont());
		setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

		// The default caret shows itself on focus only for editable text, so this makes the caret
		// visible in a read-only selectable area.
		if (!edit && canSelect) {
			addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					getCaret().setVisible(true);
				}

				public void focusLost(FocusEvent e) {
					getCaret().setVisible(false);
				}
			});
		}
	}

	public JScrollPane createScrollPane(int rows, boolean border) {
		JScrollPane retValue = new JScrollPane(this);
		setRows(rows);
		// The scroll pane and its bars are not focusable, so Tab from the text area goes to the
		// next component.
		retValue.setFocusable(false);
		retValue.getHorizontalScrollBar().setFocusable(false);
		retValue.getVerticalScrollBar().setFocusable(false);
		if (border) {
			if (isEditable()) {
				retValue.setBorder(BorderFactory.createLoweredBevelBorder());
			} else {
				retValue.setBorder(BorderFactory.createEtchedBorder());
			}
		} else {
			retValue.setBorder(BorderFactory.createEmptyBorder());
		}
		return retValue;
	}

	// The tab key moves the focus out of the text area (shift+tab moves it
	// backward) instead of inserting a \t.
	public void processComponentKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.VK_TAB)
				|| (event.getKeyChar() == '\t')) {
			// Every Tab event is consumed, but only the KEY_TYPED one moves focus, so one key
			// press moves focus once.
			if (event.getID() == KeyEvent.KEY_TYPED) {
				if ((event.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) > 0) {
					super.transferFocusBackward();
				} else {
					super.transferFocus();
				}
			}
			event.consume();
		} else {
			super.processComponentKeyEvent(event);
		}
		return;
	}
};
