/*
 * Multi-line text component built on JTextArea that installs a UI whose caret is a WsBasicCaret
 * and a default WsLimitedPlainDocument, which give it auto-select and a character limit. Behavior
 * and focusability are held locally: setBehavior delegates to a WsTextComponentAdapter and
 * isFocusable returns the area's own flag. In autosize mode, which is allowed only while the area
 * is not editable, the row count is recomputed from the wrapped text whenever the text, columns,
 * font or bounds change, and the height set through setBounds follows those rows.
 */
package com.ralnoro.workspace;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import javax.swing.FocusManager;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

public class WATextArea
extends JTextArea
implements WATextComponent
{
	private static final long serialVersionUID = 1L;
	/**
	 * Behavior codes passed to setBehavior and handled by the adapter.
	 */
	public static final int NORMAL_BEHAVIOR = 0;
	public static final int LABEL_BEHAVIOR = 1;
	public static final int NEVEREDITABLE_BEHAVIOR = 2;
	// fields
	protected boolean m_bAutosize = false;
	protected boolean m_bFocusable = true;
	protected WsTextComponentAdapter m_adapter;
	protected DragSource m_dragSource;

	// constructors
	public WATextArea() {
		super();
		initialize();
	}
	public WATextArea(String sText) {
		super(sText);
		initialize();
	}
	public WATextArea(int iRows, int iColumns) {
		super(iRows, iColumns);
		initialize();
	}
	public WATextArea(String sText, int iRows, int iColumns) {
		super(sText, iRows, iColumns);
		initialize();
	}
	

	static protected class cBasicTextAreaUI
	extends BasicTextAreaUI
	{
		protected Caret createCaret() { return new WsBasicCaret(); }
		public String getPropertyPrefix() { return super.getPropertyPrefix(); }
	}
	// helpers
	protected void initialize() {
		// Keeps the current style and size but switches the font family to Dialog; this runs
		// before the adapter and UI are installed.
		setFont(new Font("Dialog", getFont().getStyle(), getFont().getSize()));
		m_adapter = new WsTextComponentAdapter(this) ;
		// Replacing this UI later breaks getPropertyPrefix, which casts to cBasicTextAreaUI, and
		// disables auto-select, which needs a WsBasicCaret.
		setUI(new cBasicTextAreaUI());
	}
	
	public WsTextComponentAdapter getAdapter() { return m_adapter; }
	
	/**
	 * Has an effect only when the document is a WsLimitedPlainDocument, as the default model is;
	 * with any other document the limit is ignored and getMaxCharacters reports Integer.MAX_VALUE.
	 */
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
	 * Autosize and editability exclude each other, so enabling autosize on an editable area throws
	 * UnsupportedOperationException. Turning it on enables word wrap, uses 40 columns when none
	 * are set, and sizes the rows to the text.
	 */
	public void setAutosize(boolean bAutosize) {
		if (bAutosize && isEditable()) {
			throw new UnsupportedOperationException();
		}
		if (m_bAutosize == bAutosize) {
			return;
		}
		m_bAutosize = bAutosize;
		if (m_bAutosize) {
			setLineWrap(true);
			setWrapStyleWord(true);
			if (getColumns() <= 0) {
				super.setColumns(40);
			}
			calculateRows();
		}
	}

	public boolean isAutosize() { return m_bAutosize; }
	
	public void setBehavior(int eBehavior) {
		m_adapter.setBehavior(eBehavior);
	}
	
	public int getBehavior() {
		return m_adapter.getBehavior();
	}
	/**
	 * The flag is kept here rather than in the superclass; if the component has focus when it is
	 * made non-focusable, focus moves to the next component.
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
	public String getPropertyPrefix() {
		return ((cBasicTextAreaUI) getUI()).getPropertyPrefix();
	}
	/**
	 * A non-editable area with no border is made non-focusable so that it acts like a label.
	 */
	public void setBorder(Border border) {
		if (!isEditable() && border == null) {
			setFocusable(false);
		}
		super.setBorder(border);
	}
	public void setEditable(boolean bEditable) {
		if (isAutosize() && bEditable) {
			throw new UnsupportedOperationException();
		}
		super.setEditable(bEditable);
	}
	public void setText(String sText) {
		super.setText(sText);
		if (isAutosize()) {
			calculateRows();
		}
	}
	public void setColumns(int nColumns) {
		super.setColumns(nColumns);
		if (isAutosize()) {
			calculateRows();
		}
	}
	public void setFont(Font font) {
		super.setFont(font);
		if (isAutosize()) {
			calculateRows();
		}
	}

	public void setRows(int nRows) {
		if (isAutosize()) {
			throw new UnsupportedOperationException();
		}
		super.setRows(nRows);
	}
	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}
	/**
	 * In autosize mode the size change goes through setBounds so the height is recomputed from the
	 * text.
	 */
	public void setSize(int iWidth, int iHeight) {
		if (isAutosize()) {
			setBounds(getX(), getY(), iWidth, iHeight);
		} else {
			super.setSize(iWidth, iHeight);
		}
	}
	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}
	public void setBounds(int iX, int iY, int iWidth, int iHeight) {
		// The width sets the columns by integer division, so 400 pixels at a column width of 8
		// gives 50 columns. Rows come from the width inside the insets, and the height is rows
		// times row height plus the top and bottom insets. A non-positive width falls back to the
		// plain call.
		if (isAutosize() && iWidth > 0) {
			super.setColumns(iWidth / getColumnWidth());
			Insets insets = getInsets();
			calculateRows(iWidth - (insets.left + insets.right));
			super.setBounds(iX, iY, iWidth, getRows() * getRowHeight() + insets.top + insets.bottom);
		} else {
			super.setBounds(iX, iY, iWidth, iHeight);
		}
	}
	/**
	 * Insets are added only for a dimension that is fixed by a nonzero column or row count.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if (getColumns() != 0) {
			Insets ins = getInsets();
			dim.width += ins.left + ins.right;
		}
		if (getRows() != 0) {
			Insets ins = getInsets();
			dim.height += ins.top + ins.bottom;
		}
		return dim;
	}
	protected void calculateRows() {
		Insets insets = getInsets();
		calculateRows(getColumns() * getColumnWidth() - insets.left - insets.right);
	}
	/**
	 * Counts display lines by walking the document. Each step counts one row and takes the break
	 * point that fits within cxText pixels. It forces at least one character so the loop always
	 * advances, and it stops earlier at a newline so each hard line break starts a new row.
	 */
	protected void calculateRows(int cxText) {
		FontMetrics metrics = getFontMetrics(getFont());
		Document doc = getDocument();
		int nRows = 0;
		final int iStart = doc.getStartPosition().getOffset();
		final int iEnd = doc.getEndPosition().getOffset();
		for (int i = iStart; i < iEnd;) {
			nRows++;
			Segment segText = new Segment();
			try {
				doc.getText(i, iEnd - i, segText);
			} catch (BadLocationException e) {
			}
			int iBreak = Utilities.getBreakLocation(segText, metrics, 0, cxText, null, i);
			iBreak = Math.max(iBreak, 1);
			int iReturn = segText.toString().substring(0, iBreak).indexOf('\n');
			if (iReturn >= 0) {
				iBreak = iReturn + 1;
			}
			i += iBreak;
		}
		super.setRows(nRows);
	}
	public boolean isRequestFocusEnabled() {
		return isFocusable() && super.isRequestFocusEnabled();
	}
	  protected Document createDefaultModel() {
			
			return new WsLimitedPlainDocument();
			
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
	   * The parent must implement DragGestureListener, so this must be called after the area is
	   * added to such a container.
	   */
	  public void initDragSource() {
			
			m_dragSource = new DragSource();
			m_dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, (DragGestureListener) getParent());
			
		}
	  /**
	   * Collapses the selection to its end point rather than removing any text.
	   */
	  public void clearSelection() {
			setSelectionStart(getSelectionEnd());
		}
}
