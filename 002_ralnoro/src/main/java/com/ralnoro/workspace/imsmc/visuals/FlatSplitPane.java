package com.ralnoro.workspace.imsmc.visuals;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The FlatSplitPane is a non-bordered, convenient way of attaching a JSplitPane
 * to BorderLayout.CENTER
 */
public class FlatSplitPane extends JPanel {

	private static final long serialVersionUID = -5549862408017480817L;
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;

	private JSplitPane splitter;

	/**
	 * Constructor for the splitter. If the orient parameter is left blank, it
	 * defaults to VERTICAL
	 */
	public FlatSplitPane() {

		// The -1 arguments are ignored by the three-argument constructor.
		this(VERTICAL, -1, -1);

	}

	/**
	 * Constructor for the splitter with the given orientation (HORIZONTAL or
	 * VERTICAL).
	 */
	public FlatSplitPane(int orient) {
		this(orient, -1, -1);
	}

	/**
	 * Constructor for the splitter with the given orientation (HORIZONTAL or
	 * VERTICAL). The tl and br values are not used.
	 */
	public FlatSplitPane(int orientation, int tl, int br) {
		super();
		setLayout(new BorderLayout(0, 0));
		// Any value other than VERTICAL, including HORIZONTAL, gives a horizontal split.
		if (orientation == VERTICAL) {
			splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT) {
				private static final long serialVersionUID = -5754240173736608471L;

				public void paintChildren(Graphics g) {
					super.paintChildren(g);
				}
			};
		} else {
			splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT) {
				private static final long serialVersionUID = 2799611484204232320L;

				public void paintChildren(Graphics g) {
					super.paintChildren(g);
				}
			};
		}
		splitter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		add("Center", splitter);
	}

	public JSplitPane getSplitter() {
		return splitter;
	}

	// ********************************************************************//
	// **************************** ADAPTOR section ****************************//
	// ********************************************************************//
	// No listeners are added
	public void addAllListeners() {

	};

	// Removes the children of the splitter and this panel, and releases the
	// splitter
	public void removeAllListeners() {
		splitter.removeAll();
		removeAll();
		splitter = null;
	}
}; // the end of the splitter class
