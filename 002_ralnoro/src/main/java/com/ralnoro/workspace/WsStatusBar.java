package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.JTextComponent;

/**
 * 	<p>
 *  	WsStatusBar extends WAPanel to provide a simple status bar application interface.
 * 		The status bar supports multiple text panels, and status & progress indicator icons.
 * </p>
 * 
 * <p>
 * 		The status bar provides concepts as follows:
 * 		<ul>
 * 			<li>Panel - Panels along the bottom of the application's UI.
 * 					A text panel is a WATextField.  A panel is identified by a name,
 * 					and has a length value if it does not fill the full width</li>
 * 			<li>Status Panel - A special far-right panel to house status icons</li>
 * 			<li>Main Panel - The main message panel for the status bar, usually to the far-left.</li>
 * 		</ul>
 * </p>
 * 
 */
public class WsStatusBar extends WAPanel implements WsMessageDisplayer
{
	private static final long serialVersionUID = 1L;
	
	public static final String MAIN = "Main";
	public static final String PROGRESS = "Progress";
	public static final String STATUS = "Status";
	
	private Map m_mapPanels;
	/**
	 * Created by addStatusPanel and null until then, so the status icon lookups need that call
	 * first.
	 */
	private Map m_mapStatusIcons;
	/**
	 * Starts true, so the constructor adds the progress bar right after MAIN.
	 */
	private boolean m_bProgressShown = true;
	
	/**
	 * Constructs a new status bar without initial text.
	 */
	public WsStatusBar()
	{
		m_mapPanels = new HashMap();
		
		setLayout(new GridBagLayout());
		
		addPanel(MAIN);
		
		if (isProgressShown()) 
		{
			addProgressBar();
		}
	}
	
	/**
	 * Constructs a new status bar with the specified text.
	 * 
	 * @param strMessage - Text to be displayed in the status bar.
	 */
	public WsStatusBar(String strMessage)
	{
		// this() runs first so that the MAIN panel exists before setText looks it up.
		this();
		
		setText(strMessage);
	}

	// public methods {{
	
	/**
	 * Adds a text panel to the status bar with a zero (0) fixed width (full-width).
	 * 
	 * @param strName - Name of the added panel.
	 */
	public void addPanel(String strName)
	{
		addPanel(strName, 0);
	}
	
	
	/**
	 * Adds a text panel to the status bar with a specified fixed width.
	 * 
	 * @param strName - Name of the added panel.
	 * @param cxWidth - Fixed width for the panel.
	 * 					Use 0 (zero) for full width.
	 */
	public void addPanel(String strName, int cxWidth)
	{
		WATextField tfPanel = new WATextField();
		tfPanel.setBehavior(WATextField.LABEL_BEHAVIOR);
		tfPanel.setMargin(new Insets(0, 2, 0, 2));
		
		// A nonzero width replaces only the preferred width and keeps the panel there with weight
		// 0. Zero gives weight 1, so the panel takes the spare width.
		if (cxWidth != 0)
		{
			Dimension dim = tfPanel.getPreferredSize();
			dim.width = cxWidth;
			tfPanel.setPreferredSize(dim);
		}
		
		addPanel(strName, tfPanel, cxWidth == 0 ? 1 : 0);
	}
	
	
	/**
	 * Adds a panel width a specified component.
	 * 
	 * @param strName - Name of the added panel.
	 * @param cmp - Component to be used.
	 */
	public void addPanel(String strName, JComponent cmp)
	{
		addPanel(strName, cmp, 1);
	}
	
	
	/**
	 * Adds a panel width a specified component and weight.
	 * 
	 * @param strName - Name of the added panel.
	 * @param cmp - Component to be used.
	 * @param xWeight - Weight with which to layout the panel.
	 * 					Use 0 for preferred width.
	 * 					Use 1 for full width.
	 * 					Use other float values for proportional width.
	 */
	public void addPanel(String strName, JComponent cmp, double xWeight)
	{
		cmp.setBorder(new cPanelBorder(new Insets(0, 2, 0, 2)));
		int nColumn = nextPanelColumn();
		m_mapPanels.put(strName, cmp);
		
		// The column follows the highest column in use: MAIN lands in column 0, the progress bar
		// in 1 and the next panel in 2. Only the
		// first panel has no left gap, and ipadx 10 widens every cell.
		int nPanels = m_mapPanels.size();
		int cxLeftInset = (nPanels == 1) ? 0 : 2;
		add(cmp, new GridBagConstraints(nColumn, 0, 1, 1, xWeight, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, cxLeftInset, 0, 0), 10, 0));
	}
	
	
	private int nextPanelColumn()
	{
		GridBagLayout layout = (GridBagLayout)getLayout();
		Object cmpStatus = m_mapPanels.get(STATUS);
		Component[] acmp = getComponents();
		int nColumn = 0;
		for (int i = 0; i < acmp.length; i++)
		{
			if (acmp[i] != cmpStatus)
			{
				nColumn = Math.max(nColumn, layout.getConstraints(acmp[i]).gridx + 1);
			}
		}
		return nColumn;
	}
	
	
	/**
	 * Removes a panel.
	 * 
	 * @param sName - Name of the panel to be removed.
	 */
	public void removePanel(String sName)
	{
		// getPanel throws IllegalArgumentException for an unknown name before anything is removed.
		JComponent cmp = getPanel(sName);
		m_mapPanels.remove(sName);
		remove(cmp);
	}
	
	
	/**
	 * Determine if the panel is visible.
	 * 
	 * @param strName - Name of the panel to be checked.
	 * 
	 * @return True if the panel is visible; false otherwise.
	 */
	public boolean isPanelShown(String strName)
	{
		return m_mapPanels.containsKey(strName);
	}
	
	
	/**
	 * Gets the specified panel component.
	 * 
	 * @param sName - Name of the panel to retrieve.
	 * @return - The requested panel component.
	 */
	public JComponent getPanel(String sName)
	{
		JComponent cmp = (JComponent)m_mapPanels.get(sName);
		if (cmp == null)
		{
			throw new IllegalArgumentException("Panel not found.");
		}
		return cmp;
	}
	
	
	/**
	 * Sets the text of the specified panel.
	 * 
	 * @param sName - Name of the panel.
	 * @param sText - Text to set.
	 */
	public void setPanelText(String sName, String sText)
	{
		// invokeAndWait must not be called from the event dispatch thread, so only the other
		// branch uses it.
		if (SwingUtilities.isEventDispatchThread())
		{
			JComponent cmp = getPanel(sName);
			
			cmp.setToolTipText(sText);
			
			if (cmp instanceof JTextComponent)
			{
				JTextComponent txt = (JTextComponent)cmp;
				// Unchanged text is skipped so the caret stays put. Otherwise the caret goes to 0
				// so the start of a long message is in view.
				if (!txt.getText().equals(sText))
				{
					txt.setText(sText);	
					txt.setCaretPosition(0);
				}
			}
			else if (cmp instanceof JLabel)
			{
				JLabel lbl = (JLabel)cmp;
				if (!lbl.getText().equals(sText))
				{
					lbl.setText(sText);
				}
			}
			else
			{
				throw new UnsupportedOperationException("Cannot set text on a panel that is not a text component.");
			}
		}
		else // assure in dispatch thread
		{
			try
			{
				// The caller blocks until the text is set. Exceptions thrown on the event thread,
				// such as an unknown panel name, arrive wrapped in InvocationTargetException and
				// are only logged.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						setPanelText(sName, sText);
					}
				});
			}
			catch (InterruptedException ex)
			{
				Workspace.getDefaultLogger().error("", ex);
			}
			catch (InvocationTargetException ex)
			{
				Workspace.getDefaultLogger().error("", ex);
			}
		}	
	}	
	
	
	/**
	 * Sets the text for the main panel.
	 * 
	 * <p>
	 * Allows access to the status bar as though it is a simple text area.
	 * </p>
	 * 
	 * @param sMessage
	 * 			- Text to display.
	 */
	public void displayMessage(String sMessage)
	{
		setText(sMessage);
	}
	
	
	/**
	 * Sets the text for the main panel.
	 *
	 * @param sText - Text to display.
	 */
	public void setText(String sText)
	{
		setPanelText(MAIN, sText);
	}
	

	/**
	 * Clears the main text and resets the progress indicator.
	 */
	public void clear()
	{
		setPanelText(MAIN, "");
		
		if (isProgressShown())
		{
			JProgressBar barProgress = (JProgressBar)getPanel(PROGRESS);
			barProgress.setValue(0);
		}
	}
		
		
	/**
	 * Sets whether the progress indicator is shown in the status bar.
	 * 
	 * @param bProgressShown 
	 * 				- True to show the progress indicator.
	 * 				- False to hide the progress indicator.
	 */
	public void setProgressShown(boolean bProgressShown)
	{
		// Acts only on a change. Re-adding puts the bar in the column after the panels in use,
		// which need not be its earlier position.
		if (m_bProgressShown != bProgressShown)
		{
			m_bProgressShown = bProgressShown;
			if (bProgressShown)
			{
				addProgressBar();
			}
			else
			{
				removeProgressBar();
			}
		}
	}
	
	
	/**
	 * Determines whether the progress indicator is shown.
	 * 
	 * @return True if the progress indicator is shown; false otherwise.
	 */
	public boolean isProgressShown()
	{
		return m_bProgressShown;
	}
	
	
	/**
	 * Adds a progress bar panel.
	 * 
	 * <p>
	 * A new panel is created and added to the status bar in order to display the progress bar.
	 * </p>
	 */
	protected void addProgressBar()
	{
		addPanel(PROGRESS, new JProgressBar(), 0);
	}
	
	
	/**
	 * Removes the progress bar from the status bar.
	 */
	protected void removeProgressBar()
	{
		removePanel(PROGRESS);
	}
	
	
	/**
	 * Increments the value of the progress bar.
	 */
	public void incrementProgress()
	{
		if (!isProgressShown())
			return;

		JProgressBar barProgress = (JProgressBar)getPanel(PROGRESS);
		
		// Steps by 5 and wraps to 0 once 100 has been shown, within the bar's default 0 to 100
		// range: 95, 100, 0, 5. A value off the 5 grid, such as 98, is clamped to 100 by the model
		// before it wraps.
		int value = barProgress.getValue();
		if (value == 100)
		{
			value = 0;
		}
		else
		{
			value += 5;
		}
		
		barProgress.setValue(value);
	}
	
	
	/**
	 * Adds the status panel to the right of all others.
	 */
	public void addStatusPanel()
	{
		if (isStatusPanelShown()) { return; }
		
		// A fresh icon map each time, so icons from an earlier status panel are dropped.
		m_mapStatusIcons = new HashMap();
		
		JPanel pnlStatus = new JPanel();
		
		// STATUS also counts in m_mapPanels.
		m_mapPanels.put(STATUS, pnlStatus);
		
		pnlStatus.setLayout(new GridBagLayout());
		pnlStatus.setBorder(new cPanelBorder(new Insets(0, 2, 0, 2)));
		
		// Column 99 keeps the status panel to the right of panels placed by addPanel while their
		// columns stay below 99.
		add(pnlStatus, new GridBagConstraints(99, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 2, 0, 0), 0, 0));
	}
	
	
	/**
	 * Determines if the status panel is shown.
	 * 
	 * @return True if the status panel is shown; false otherwise.
	 */
	public boolean isStatusPanelShown()
	{
		return m_mapPanels.containsKey(STATUS);
	}
	
	
	/**
	 * Removes the status panel from the status bar.
	 */
	public void removeStatusPanel()
	{
		// The icon map is kept here; addStatusPanel replaces it.
		removePanel(STATUS);	
	}
	
	
	/**
	 * Adds a status icon to the status panel.
	 * 
	 * <p>
	 * A status panel must be added before attempting to add a status icon; otherwise, the icon will not be added.
	 * </p>
	 * 
	 * @param strName - Name of the status icon to be added.
	 * @param cmpIcon - Component to be added as the icon.
	 */
	public void addStatusIcon(String strName, JComponent cmpIcon)
	{
		if (isStatusPanelShown())
		{
			m_mapStatusIcons.put(strName, cmpIcon);
			
			JPanel pnlStatus = (JPanel)getPanel(STATUS);
			
			// The icon column follows the icon count, as panel columns follow the panel count.
			int nIcons = m_mapStatusIcons.size();
			int cxLeftInset = (nIcons == 1) ? 0 : 2;
			pnlStatus.add(cmpIcon, new GridBagConstraints(nIcons - 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, cxLeftInset, 0, 0), 0, 0));
		}
	}
	
	
	/**
	 * Retrieves the component for the specified status icon.
	 * 
	 * @param strName - Name of the icon component to retrieve.
	 * @return The specified status icon component.
	 */
	public JComponent getStatusIcon(String strName)
	{
		JComponent cmp = (JComponent)m_mapStatusIcons.get(strName);
		if (cmp == null)
		{
			throw new IllegalArgumentException("Status icon not found.");
		}
		return cmp;
	}
	
	
	/**
	 * Determines if the specified status icon is shown.
	 * 
	 * @param strName - Name of the status icon that is to be checked.
	 * 
	 * @return True if the status icon is shown; false otherwise.
	 */
	public boolean isStatusIconShown(String strName)
	{
		return m_mapStatusIcons.containsKey(strName);
	}
	
	
	/**
	 * Removes the status icon from the status panel.
	 * 
	 * @param strName - Name of the status icon to remove.
	 */
	public void removeStatusIcon(String strName)
	{
		// Throws IllegalArgumentException for an unknown name before anything is removed.
		JComponent cmpIcon = getStatusIcon(strName);
		m_mapStatusIcons.remove(strName);
		JPanel pnlStatus = (JPanel)getPanel(STATUS);
		pnlStatus.remove(cmpIcon);
	}
	
	
	/**
	 * Panel border for the status bar.
	 * 
	 * <p>
	 * A text field border that adds the given margin inside its edge.
	 * </p>
	 */
	public static class cPanelBorder extends BasicBorders.FieldBorder
	{
		private static final long serialVersionUID = 1L;
		
		protected Insets m_insMargin;
		
		/**
		 * Constructs a panel border with the specified margin.
		 * 
		 * @param insMargin - The insets object to set as the margin.
		 */
		public cPanelBorder(Insets insMargin)
		{
			super(UIManager.getColor("TextField.shadow"), UIManager.getColor("TextField.darkShadow"),
					UIManager.getColor("TextField.light"), UIManager.getColor("TextField.highlight"));

			m_insMargin = insMargin;
		}
		
		public Insets getBorderInsets(Component c, Insets insets)
		{
			// 2 px for the field edge plus the margin: the (0, 2, 0, 2) margin used in this class
			// gives 2, 4, 2, 4. Fills and returns the Insets passed in.
			insets.top = 2 + m_insMargin.top;
			insets.left= 2 + m_insMargin.left;
			insets.bottom	= 2 + m_insMargin.bottom;
			insets.right = 2 + m_insMargin.right;
	    	return insets;
		}

	} // cPanelBorder
	
}
