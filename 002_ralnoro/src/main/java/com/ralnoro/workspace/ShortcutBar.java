/*
 * Shows a vertical, scrollable column of shortcut items, kept in the m_items vector and rebuilt
 * into a grid-bag panel by refresh after each addition. The items are icon-and-caption bars,
 * separator rules and full-width title buttons. Clicking a bar's icon or caption records its index
 * as the selection, then notifies every registered ItemListener on the event thread. When drag is
 * enabled, a bar can be moved within the column: the inner panel is the drop target and dragEnter
 * paints a divider where the bar would land. On drop, the dragged caption is matched to a bar, a
 * copy is inserted at the pointer position and the original is removed.
 */
package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Acts as the drop-target listener for its inner panel and as a mouse listener on itself and on
 * the bars, buttons and captions placed by _layoutPanel; its only mouse reaction is taking focus
 * on a click.
 */
public class ShortcutBar extends JPanel implements DropTargetListener, MouseListener
{
	private static final long serialVersionUID = 1L;
	protected JScrollPane m_scrollPane;
	protected JPanel m_panel;
	/**
	 * Index last stored by a clicked bar; starts at 0 and is not checked against m_items.
	 */
	protected int m_selectedIndex;
	protected boolean m_bSelectFirstItem = true;
	static WAdminResource bundle = WAdminResource.getBundle(ShortcutBar.class);
	
	class BarButton extends JButton {
		private static final long serialVersionUID = 1L;
		protected int m_index;
		
		private DragSource m_dragSource;
		
		public BarButton(ImageIcon icon) {
			super(icon);
		}
		
		public void setIndex(int index) {
			m_index = index;
		}
		
		public int getIndex() {
			return m_index;
		}	
		
	    /**
	     * Call only after the button has been added to its Bar: the gesture listener is the
	     * button's parent cast to DragGestureListener, and that parent is the Bar only once added.
	     */
	    public void initDragSource() {
	        m_dragSource = new DragSource();
	        
	        // drag gestures on this button are handled by the enclosing Bar
	        m_dragSource.createDefaultDragGestureRecognizer(this,
	                                                        DnDConstants.ACTION_MOVE,
	                                                        (DragGestureListener) getParent());
	    }
	}
	
	/**
	 * Bar is a single bar element contained in a ShortcutBar.
	 * A ShortcutBar holds Bar elements along with separators and title buttons.
	 * 
	 */
	class Bar extends JPanel implements DragSourceListener, DragGestureListener, MouseListener
	{
		private static final long serialVersionUID = 1L;
		protected BarButton m_button;
		protected ImageIcon m_icon;
		protected WATextArea m_textArea;
		protected String m_text;
		protected int m_buttonIndex;
		protected DragSource m_dragSource;
		/**
		 * True while the pointer is over this bar's button or caption, both of which report to
		 * this Bar; mouseReleased acts only while it is set.
		 */
		protected boolean m_bInButton;
		
		/**
		 * Creates a Bar with the specified icon, text, and index
		 * @param icon the icon to display
		 * @param text the text to display as the caption
		 * @param buttonIndex the index of the button (from the Vector of JComponent objects in ShortcutBar.m_items
		 */
		public Bar(ImageIcon icon, String text, int buttonIndex) {
			m_text = text;
			m_icon = icon;
			m_buttonIndex = buttonIndex;
			m_bInButton = false;
			// Reads the enclosing ShortcutBar's drag flag, which its constructor sets before any
			// bar can be added.
			if (m_bEnableDrag) {
		        m_dragSource = new DragSource();
		        
		        // drag gestures on this Bar are reported to this Bar itself
		        m_dragSource.createDefaultDragGestureRecognizer(this,
		                                                        DnDConstants.ACTION_MOVE,
		                                                        this);
			}
			// The text area and button must exist before _layoutWidgets places them.
			_initialize();
			_layoutWidgets();
		}
		
		/**
		 * Returns the index of this Bar
		 * @return the index of this Bar button
		 */
		public int getIndex() {
			return m_buttonIndex;
		}
		
		/**
		 * Set the index of this Bar
		 * @param i the new index for this Bar button
		 */
		public void setIndex(int i) {
			m_buttonIndex = i;
		}
		/**
		 * Returns the text in the Bar's caption
		 * @return caption text string
		 */
		public String getCaption() {
			return m_text;
		}
		/**
		 * Gets the icon from this Bar. 
		 * NOTE: The icon to display by this Bar is passed in the constructor,
		 * so setIcon method not required.
		 * @return the icon associated with this Bar button.
		 */
		public ImageIcon getIcon() {
			return m_icon;
		}
		
		protected WATextArea getTextArea() {
			return m_textArea;
		}
		
		/**
		 * The selection is stored at once, but listeners are notified later on the event-dispatch
		 * thread, so by then getSelectedIndex already returns index. The event has the button as
		 * source and a null item.
		 */
		protected void onButtonClick(int index) {
			setSelectedIndex(index);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireItemChange(new ItemEvent(m_button, ItemEvent.ITEM_STATE_CHANGED, null, ItemEvent.SELECTED));				
				}
			});
		}
		
		protected void _initialize()
		{
			m_textArea = new WATextArea(m_text);
			m_textArea.setBehavior(WATextArea.LABEL_BEHAVIOR);
			m_textArea.setAutosize(false);
			// Centering here uses the text area's width at construction; paintComponent recenters
			// once that width follows the ShortcutBar's.
			String centeredText = getCenteredText(m_textArea);
			m_textArea.setText(centeredText);
			m_textArea.setCaret(new cShortcutCaret());
			m_textArea.setWrapStyleWord(true);
			m_textArea.setLineWrap(true);
			m_textArea.setForeground(SystemColor.controlText);
			m_textArea.setBackground(SystemColor.control);
			m_bSelectFirstItem = false;
			m_textArea.addMouseListener(this);
			m_button = new BarButton(m_icon);
			m_button.setIndex(m_buttonIndex);
			m_button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			m_button.setBackground(SystemColor.control);
			m_button.setRequestFocusEnabled(true);
			// Gives hover and press feedback on the button; the clicks themselves arrive through
			// the action listener below.
			m_button.addMouseListener(this);
			m_button.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					onButtonClick(m_button.getIndex());
				}});
			
		}
		
		protected void _layoutWidgets()
		{
			int gridy = 0;
			setBackground(SystemColor.control);
			GridBagLayout gridBagLayout = new GridBagLayout();
			setLayout(gridBagLayout);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridy = gridy; 
			gbc.weighty = 1.0D;
			gbc.insets = new Insets(0, 0, 2, 0);
			gridBagLayout.setConstraints(m_button, gbc);
			add(m_button); 
			// Each drag source is set up only after its component is added, since the button's
			// recognizer looks up this Bar as its parent.
			m_button.initDragSource();
			gridy++;
			gbc = new GridBagConstraints();
			gbc.gridy = gridy; 
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weighty = 1.0D;
			gbc.insets = new Insets(0, 0, 0, 0);
			gridBagLayout.setConstraints(m_textArea, gbc); 
			add(m_textArea);
			m_textArea.initDragSource();
			gridy++;
		}
		
		/**
		 * Word-wraps and then centers a caption for the text area's current width, using its font
		 * metrics. In the first loop, retText holds the finished lines plus the open line, and
		 * newLineText mirrors that open line. When a token makes the open line too wide, the
		 * line's last space becomes a newline and the overflowing word starts the next line. The
		 * second loop cuts retText at each newline (or, for the final line, at its last space) and
		 * pads each line with one space per side while it plus three spaces still fits.
		 */
		protected String getCenteredText(WATextArea textArea) {
			String origText = textArea.getText();
			String retText = "";
			String newLineText = "";
			int width = textArea.getWidth();
			FontMetrics fontMetrics = getFontMetrics(textArea.getFont());
			// StringTokenizer splits on any whitespace, so padding and newlines from an earlier
			// centering are discarded when paintComponent recenters already centered text.
			StringTokenizer tokenizer = new StringTokenizer(origText);
			while(tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				newLineText += (token + " ");
				// Example with width 50 and caption "Mail Inbox": "Mail " fits, so retText is
				// "Mail ". "Mail Inbox " is too wide, so it becomes "Mail\nInbox" and replaces the
				// open line in retText; newLineText continues as "Inbox ".
				if (fontMetrics.stringWidth(newLineText) > width) {
					newLineText = newLineText.trim();
					int spaceIndex = newLineText.lastIndexOf(" ");
					// A single word wider than the area gets its own line, closed by the newline,
					// and is not broken.
					if (spaceIndex == -1) {
						spaceIndex = newLineText.length();
						newLineText = newLineText.substring(0, spaceIndex) + "\n";						
					}
					else {
						newLineText = newLineText.substring(0, spaceIndex) + "\n" + newLineText.substring(spaceIndex+1);
					}
					int newLineCharIndex = newLineText.indexOf("\n");
					// Drops the previous copy of the open line, keeping only finished lines,
					// before appending the wrapped text.
					if (retText.indexOf("\n") != -1) {
						retText = retText.substring(0, retText.lastIndexOf("\n") + 1);
						retText = retText + newLineText;
					}
					else {
						retText = newLineText;
					}
					// carry the wrapped word over to the next line, with a trailing separator
					newLineText = newLineText.substring(newLineCharIndex + 1) + " ";
				}
				else {
					// Replaces the open line (everything after the last newline, or all of retText
					// if there is none) with its longer version.
					int newLineCharIndex = retText.lastIndexOf("\n");
					retText = retText.substring(0, newLineCharIndex + 1);
					retText = retText + newLineText;
				}
			}
			String centeredText = "";
			// Gives the final line a closing separator so the split loop can find its end; in the
			// example retText becomes "Mail\nInbox ".
			if (!retText.endsWith(" ") && !retText.endsWith("\n")) {
				retText += " ";
			}
			// Example continued: the first pass takes "Mail" up to the newline and keeps "Inbox ".
			// The second finds no newline, cuts at the last space, marks it last and leaves an
			// empty string, which ends the loop.
			while (retText.indexOf("\n") != -1 || retText.indexOf(" ") != -1) {
				int index = retText.indexOf("\n");
				boolean bLastWord = false;
				if (index == (retText.length() - 1)) { //last word in caption
					bLastWord = true;
				}
				if (index == -1) {
					index = retText.lastIndexOf(" ");
					bLastWord = true;
				}
				String textWithin = retText.substring(0, index);
				retText = retText.substring(index + 1);
				// pad the line on both sides until it fills the text area width
				while (fontMetrics.stringWidth(textWithin) + fontMetrics.stringWidth("   ") <= textArea.getWidth()) {
					textWithin = " " + textWithin + " ";
				}
				// Only the last line lacks a trailing newline, so the centered caption never ends
				// with an empty line.
				if (!bLastWord) {
					centeredText = centeredText + textWithin + "\n";										
				}
				else {
					centeredText = centeredText + textWithin;
				}						
			}
			return centeredText;		
		}
		
		// DragSourceListener methods, intentionally left empty
		
	    public void dragDropEnd(DragSourceDropEvent dsde) {}
	    public void dragEnter(DragSourceDragEvent dsde) {}
	    public void dragExit(DragSourceEvent dse) {}
	    public void dragOver(DragSourceDragEvent dsde) {}
	    public void dropActionChanged(DragSourceDragEvent dsde){}
		
	    // DragGestureListener
	    /**
	     * A Drag gesture has been recognized
	     */
	    public void dragGestureRecognized(DragGestureEvent dge)
	    {
	    	// The button's recognizer reports here even when drag is disabled, and m_dragSource is
	    	// only created when drag is enabled, so this check keeps such gestures from starting a
	    	// drag.
	    	if (m_bEnableDrag) {
	    		// the dragged data carries the caption of this Bar
	    		DNDShortcut shortcutValue = new DNDShortcut(this.getCaption());
	    		// This Bar is also the drag-source listener, whose callbacks do nothing; the move
	    		// itself is done entirely by the ShortcutBar's drop.
	    		m_dragSource.startDrag(dge,
	    				DragSource.DefaultMoveDrop, 
	    				shortcutValue,
	    				this);
	    	}
	    }
		
	    /**
	     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	     */
		public void mouseClicked(MouseEvent e) {
			
		}
		
	    /**
	     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	     */
		public void mouseEntered(MouseEvent e) {
			m_bInButton = true;
			m_button.setBorder(BorderFactory.createRaisedBevelBorder());
		}
		
	    /**
	     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	     */
		public void mouseExited(MouseEvent e) {
			m_bInButton = false;
			m_button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
		
	    /**
	     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	     */
		public void mousePressed(MouseEvent e) {
			m_button.setBorder(BorderFactory.createLoweredBevelBorder());
		}
		
	    /**
	     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	     */
		public void mouseReleased(MouseEvent e) {
			// Button clicks go through the action listener. Here only a single left-button release
			// on the caption text area counts as a click, and only while the pointer is still over
			// the bar's components.
			if (m_bInButton) {
				m_button.setBorder(BorderFactory.createRaisedBevelBorder());
				if (e.getSource() instanceof WATextArea && e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1) {
					// Focus goes to the button, as it would on a direct button click.
					m_button.requestFocus();
					onButtonClick(m_button.getIndex());
				}
			}
		}
		
	    /**
	     * 
	     * @param g
	     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	     */
		public void paintComponent(java.awt.Graphics g) {
			// The caption is kept 20 pixels narrower than the ShortcutBar; when the widths drift
			// apart, the text area is resized and recentered before painting. Example: widening
			// the ShortcutBar to 120 gives a 100-pixel caption.
			if ((m_textArea.getWidth() + 20) != ShortcutBar.this.getWidth()) { //Shortcutbar expanded or contracted
				m_textArea.setSize(ShortcutBar.this.getWidth() - 20, m_textArea.getHeight());
				m_textArea.setText(getCenteredText(m_textArea));
			}
			super.paintComponent(g);
		}
	}
	
	/**
	 * Horizontal rule item: a disabled gray button 3 pixels high, inset 12 pixels on each side.
	 */
	class Separator extends JPanel
	{
		private static final long serialVersionUID = 1L;
		protected JButton m_button;

		public Separator() {
			setBackground(SystemColor.control);
			_initialize();
			_layoutWidgets();
		}
		
		protected void _initialize() {
			m_button = new JButton();
			m_button.setBackground(Color.gray);
			m_button.setMargin(new Insets(0,0,0,0));
			m_button.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			m_button.setRequestFocusEnabled(true);
			m_button.setEnabled(false);
			m_button.setPreferredSize(new Dimension(73, 3));
		}
		
		protected void _layoutWidgets() {
			GridBagLayout gridBagLayout = new GridBagLayout();
			setLayout(gridBagLayout);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 12, 0, 12);
			gridBagLayout.setConstraints(m_button, gbc);
			add(m_button);
		}
	}
		
	public ShortcutBar()
	{
		// Drag and drop is enabled by default.
		this(true);
	}
	
	public ShortcutBar(boolean enableDrag)
	{
		 m_bEnableDrag = enableDrag;
    	_initialize();
		_layoutWidgets();
	}

	/**
	 * Pointer y from the last dragEnter, in panel coordinates.
	 */
	private int m_y;
	/**
	 * Viewport y of the divider currently painted, or -1 when none is shown; dragExit uses it to
	 * erase.
	 */
	private int m_divider_y;
	private final int DROP_TARGET_ICON_HEIGHT = 11;
	private final int DROP_TARGET_SIDE_MARGIN = 10;
	private boolean m_bEnableDrag;
	
	/**
	 * Each Bar's index is the list size at insertion, which counts separators and title buttons,
	 * so item-event indexes are positions in m_items. Example: after a title and a separator, the
	 * first bar gets index 2.
	 */
	public void addItem(ImageIcon icon, Object obj)
	{
		m_items.add(new Bar(icon, obj.toString(), m_items.size()));
		refresh();
	}
	
	public void addItem(ImageIcon icon, String caption)
	{
		m_items.add(new Bar(icon, caption, m_items.size()));
		refresh();
	}
	
	/**
	 * A null argument adds a new Separator, and a Separator instance is added as is. Any other
	 * object is ignored without a refresh.
	 */
	public void addItem(Object obj)
	{
		Separator sep = null;
		if (obj == null) {
			sep = new Separator();
		}
		if (obj instanceof Separator) {
			sep = (Separator)obj;
		}
		if (sep != null) {
			m_items.add(sep);
			refresh();
		}
	}
	
	/**
	 * Adds a full-width group title; it is a plain JButton and fires no item events.
	 */
	public void addItem(String caption){
		m_items.add(new JButton(caption));
		refresh();
	}
	
	/**
	 * Returns the live vector; changes made through it are laid out only when refresh next runs.
	 */
	public Vector getItems() { return m_items; }
	
	public int getSelectedIndex(){ return m_selectedIndex; }
	
	public void setSelectedIndex(int index) {m_selectedIndex = index; }
	
	/**
	 * The vector is created lazily. A listener added twice is called twice, and each
	 * removeItemListener call drops one occurrence.
	 */
	public synchronized void addItemListener(ItemListener listener) {
		if (m_listeners == null) {
			m_listeners = new Vector();
		}
		m_listeners.addElement(listener);		
	}
	
	public synchronized void removeItemListener(ItemListener listener) {
		if (m_listeners == null) {
			return;
		}
		m_listeners.removeElement(listener);		
	}
	
	/**
	 * Calls listeners in the order added, on the caller's thread; bars call this from an
	 * invokeLater task.
	 */
	public void fireItemChange(ItemEvent evt) {
		ItemListener listener = null;
		if (m_listeners != null) {
			for(int i=0; i < m_listeners.size(); i++) {
				listener = (ItemListener)m_listeners.elementAt(i);
				listener.itemStateChanged(evt);
			}
		}
	}
	
	/**
	 * Rebuilds the whole layout from m_items. Both this component and the inner panel are emptied
	 * first so nothing is added twice; revalidate and repaint then apply the new grid.
	 */
	protected void refresh()
	{
		removeAll();
		m_panel.removeAll();
		_layoutWidgets();
		revalidate();
		repaint();
	}
	
	protected void _initialize() {	
		m_items = new Vector();
		m_drawPoints = new Vector();
		m_panel = new JPanel();
		m_panel.setBackground(SystemColor.control);
		// Scrolls vertically only; bars are stretched to the viewport width instead.
		m_scrollPane = new JScrollPane(m_panel,
											  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
											  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		m_scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		// the panel accepts dropped shortcuts; this ShortcutBar is the listener
		m_dropTarget = new DropTarget (m_panel, this);
		m_dropTarget.setActive(true);
		m_dropTarget.setDefaultActions(DnDConstants.ACTION_MOVE);
		m_y = 0;
		m_divider_y = -1;
		addMouseListener(this);
		setRequestFocusEnabled(true);
	}
	
	protected void _layoutWidgets() { 

		_layoutPanel();  // add labels, buttons and separators contained in m_items to it
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		gbc.anchor = GridBagConstraints.NORTH;
		// The scroll pane fills the column.
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gridBagLayout.setConstraints(m_scrollPane, gbc);
		add(m_scrollPane);
	}
	
	/**
	 * Places one row per item in list order, by type. Title JButtons span the row, Bars stretch
	 * horizontally and Separators keep their own width; items of any other type are not placed.
	 */
	protected void _layoutPanel() {
		int i, gridy = 0;
		GridBagConstraints gbc;
		GridBagLayout gridBagLayout = new GridBagLayout();
		m_panel.setLayout(gridBagLayout);
		
		for (i=0; i < m_items.size(); i++) {
			if (m_items.elementAt(i) instanceof JButton) {
				JButton groupTitleButton = (JButton)m_items.elementAt(i);
				groupTitleButton.setMargin(new Insets(0,0,0,0));
				groupTitleButton.setRequestFocusEnabled(true);
				gbc = new GridBagConstraints();
				gbc.gridy = gridy; 
				gbc.weightx = 1.0D;
				// The title takes the whole row.
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.NORTH;
				gridBagLayout.setConstraints(groupTitleButton, gbc); 
				m_panel.add(groupTitleButton);
				gridy++;
			}
			if (m_items.elementAt(i) instanceof Bar) {
		    	Bar bar = (Bar)m_items.elementAt(i);
				bar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				gbc = new GridBagConstraints();
				gbc.gridy = gridy; 
				gbc.anchor = GridBagConstraints.NORTH;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1.0D;
				Insets insets;
				// Extra top space is given only when a bar is the very first item in the list, not
				// the first bar after a title.
				if (i == 0) {
					insets = new Insets(13, 0, 6, 0);
				} else {
					insets = new Insets(5, 0, 6, 0);
				}
				gbc.insets = insets;
				gridBagLayout.setConstraints(bar, gbc); 
				m_panel.add(bar);
				// These listeners route a click on any part of a bar to mouseClicked, which
				// requests focus for the ShortcutBar.
				bar.addMouseListener(this);
				bar.m_button.addMouseListener(this);
				bar.m_textArea.addMouseListener(this);
				gridy++;
			}
			if (m_items.elementAt(i) instanceof Separator) {
				Separator separator = (Separator)m_items.elementAt(i);
				gbc = new GridBagConstraints();
				gbc.gridy = gridy; 
				gbc.anchor = GridBagConstraints.NORTH;
				gbc.insets = new Insets(4, 0, 6, 0);
				gridBagLayout.setConstraints(separator, gbc); 
				m_panel.add(separator);
				gridy++;
			}
		}

		// fills the remaining vertical space below the items
		JPanel eaterpanel = new JPanel();
		eaterpanel.setPreferredSize(new Dimension(0, 0));
		gbc = new GridBagConstraints();
		gbc.gridy = gridy; 
		gbc.insets = new Insets(0, 0, 0, 0);
		// Taking all spare height keeps the items packed at the top when the column is taller than
		// its content.
		gbc.weighty = 1.0D;
		gbc.fill = GridBagConstraints.VERTICAL;
		gridBagLayout.setConstraints(eaterpanel, gbc); 
		m_panel.add(eaterpanel);
	}
	
    /**
     * Computes the divider only on entry; dragOver is empty, so the divider stays where the drag
     * entered until dragExit erases it.
     */
    public void dragEnter(DropTargetDragEvent dtde) {
		JComponent b = null, next_bar = null;
		Point p = null;
		m_y = (int) dtde.getLocation().getY();
        // The divider goes 5 pixels above the first item (bar, separator or title) whose top is
        // below the pointer, or 5 pixels below the last item. An empty bar shows no divider.
        for (int i=0; i < m_items.size(); i++) {
			b = (JComponent) (m_items.get(i));
			p = b.getLocation();
			if (m_y < p.getY()) {
				next_bar = b;
				break;
			}
		}
		if (b == null) {
			return;
		}
		if (next_bar == null) {
			// Example: with the last item at y 13 and 50 pixels high, a pointer at y 80 gives a
			// divider at 68.
			m_divider_y = (int) (p.getY() + b.getSize().height + 5.0);  
		} else {
			// Example: with items at y 13 and 70 and the pointer at y 40, the divider goes at 65.
			m_divider_y = next_bar.getY() - 5; 
		}
		// Converts from panel to viewport coordinates, since drawDivider paints on the viewport;
		// scrolled down by 30, the 65 becomes 35.
		m_divider_y -= m_scrollPane.getVerticalScrollBar().getValue();
		if(m_bEnableDrag) {
			drawDivider(m_divider_y, true);
		} else {
			// With drag disabled, the divider is painted in the background color, so nothing
			// shows, but m_divider_y is still recorded.
			drawDivider(m_divider_y, false);	
		}
    }
	
    public void dragExit(DropTargetEvent dte) {
		if (m_divider_y != -1) {
			// Erases by overdrawing in the background color.
			drawDivider(m_divider_y, false);
			m_divider_y = -1;
		}
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

    public void drop(DropTargetDropEvent dtde) {
		// Accepts only the shortcut data flavor, and only when its name equals the caption of a
		// bar here; the first bar with that caption is the one moved.
		try {
			// Get the object that is being dragged
			Transferable transfer = dtde.getTransferable();
			
			// Check flavor
			if (transfer.isDataFlavorSupported(DNDShortcut.dndShortcutDataFlavor)) {
				
				DNDShortcut dndShortcut = (DNDShortcut) transfer.getTransferData(DNDShortcut.dndShortcutDataFlavor);
				
				// Move the shortcut to its new position inside the ShortcutBar
				
				int i = 0; 
				
				String strName = dndShortcut.getName();
				
				Bar tempbar = null;
				for (i=0; i < m_items.size(); i++) {
					// find the bar whose caption matches the dragged shortcut
					if( m_items.elementAt(i) instanceof Bar && ((Bar)m_items.elementAt(i)).getCaption().equals(strName) ) {
						tempbar = (Bar)m_items.elementAt(i);
						break;
					}
				}
				
				// The dragged shortcut is not a bar of this ShortcutBar
				if (tempbar == null) {
					dtde.rejectDrop();
					return;
				}
				
				dtde.acceptDrop(DnDConstants.ACTION_MOVE);
				// Find where the drop took place
				Point loc = dtde.getLocation();
				// The loop leaves i at the first item whose top lies below the drop point, or at
				// the list size to append.
				for (i=0; i < m_items.size(); i++) {
					JComponent b = (JComponent)m_items.elementAt(i);
					if (loc.getY() < b.getY()) {
						break;
					}
				}
			
				// i is now the new bar position to insert
				m_items.add(i, new Bar(tempbar.getIcon(), tempbar.getCaption(), tempbar.getIndex()));
				
				// delete previous position
				m_items.remove(tempbar);
				
				refresh();
				
				dtde.dropComplete(true);
			} else {
				dtde.rejectDrop();
			}
		} catch (IOException io) {
		} catch (UnsupportedFlavorException ufe) {
		}
    }
    
    public void dropActionChanged(DropTargetDragEvent dtde) {}
	
    public void mouseClicked(MouseEvent e) {
    	requestFocus();
    }
	
	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}
	
    public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Paints straight onto the viewport's graphics rather than through paintComponent, so a later
	 * repaint of the viewport wipes the divider. Erasing draws the same shape in the background
	 * color. The shape is a line from x 9 to width - 11, with a 10-pixel-high triangle at each end
	 * pointing inward.
	 */
	public void drawDivider(int y, boolean draw) {
		Graphics g = m_scrollPane.getViewport().getGraphics();
		int width = (int)m_scrollPane.getViewportBorderBounds().getWidth();
		int left_x[] = {9, 9, 20};
		int left_y[] = {y-5, y+5, y};
		int right_x[] = {width-10, width-10, width-21};
		int right_y[] = {y-5, y+5, y};
		if (draw) {
			g.setColor(Color.black);
		} else {
			g.setColor(SystemColor.control);
		}
		g.drawLine(9, y, width-11, y); 
		g.fillPolygon(left_x, left_y, 3);
		g.fillPolygon(right_x, right_y, 3);
	}
	
	/**
	 * The empty adjustVisibility makes calls to it have no effect for captions using this caret.
	 */
	public class cShortcutCaret extends WsBasicCaret {
		private static final long serialVersionUID = 1L;
		public void adjustVisibility(Rectangle r) {
		}
	}

	/**
	 * Items in display order: Bar, Separator or title JButton. Bar indexes and drop positions
	 * refer to this order.
	 */
	protected Vector m_items;
	/**
	 * ItemListeners; null until the first addItemListener.
	 */
	protected Vector m_listeners;
	protected Vector m_drawPoints;
	protected DropTarget m_dropTarget;
}
