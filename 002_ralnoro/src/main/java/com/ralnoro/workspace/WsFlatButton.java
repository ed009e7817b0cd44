package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A flat toolbar-style button.<p/>
 * 
 * This provides rollover behavior, so you do not need to use setRollover to get it.<p/>
 *  
 * There is a special property to make this <dfn>toggle style</dfn>.  In toggle style mode,
 * when you click, pressed state stays enabled when the mouse is released, and then is
 * removed when you click again.  This gives you something like multi-state checkbox behavior.<p/>
 */
public class WsFlatButton extends JButton {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance; a caller that mutates the Insets returned by getMargin changes the
	 * margin of all flat buttons.
	 */
	private static Insets NO_MARGIN = new Insets(0, 0, 0, 0);
	
	private boolean m_bToggle;
	
	
	public WsFlatButton() {
		
		super();
		this.initialize();
	}
	
	public WsFlatButton(Action act) {
		
		super(act);
		this.initialize();
	}
	
	public WsFlatButton(String sText) {
		
		super(sText);
		this.initialize();
	}
	
	public WsFlatButton(Icon icon) {
		
		super(icon);
		this.initialize();
	}
	
	public WsFlatButton(String sText, Icon icon) {
		
		super(sText, icon);
		this.initialize();
	}
	
	/**
	 * Called from every constructor after super(), so the border, rollover and change listener are
	 * in place before the button is shown.
	 */
	protected void initialize() {
		
		// Make this a tiny button in order to minimize toolbar height
		this.setMargin(NO_MARGIN);
		
		// Make this flat against the caption bar or toolbar it is in
		this.setFocusPainted(false);
		// Starts flat so an idle button blends with its container until the change listener picks
		// a bevel.
		this.setBorder(new cBevelBorder(cBevelBorder.FLAT));
		this.setRolloverEnabled(true);
		
		// Listener for change events (to adjust appearance)
		this.addChangeListener(new cChangeListener());
	}
	
	/**
	 * Clears rollover on removal so a button re-added later does not come back with a stale raised
	 * border from a mouse exit it never saw.
	 */
	public void removeNotify() {
		
		super.removeNotify();
		
		final ButtonModel model = this.getModel();
		model.setRollover(false);
	}

	/**
	 * Always opaque so the background chosen by the change listener, including the blended
	 * selected color, is painted.
	 */
	public boolean isOpaque() {
		
		return (true);
	}
	
	/**
	 * Swapping the model replaces the pressed, armed and selected state, so a selected button
	 * comes back unselected; only mnemonic and enabled state carry over. Nothing happens if the
	 * style is unchanged.
	 */
	public void setToggleStyle(final boolean bToggle) {
		
		// Toggle style gives us "appearance" state a la a multistate checkbox 
		// by deferring pressed state removal to mouse click
		if (m_bToggle != bToggle) {
			
			// Save the new state
			m_bToggle = bToggle;
			
			// Change the button model to be either the toggle standard
			final ButtonModel mdlNew = 
				(bToggle ? (ButtonModel) new JToggleButton.ToggleButtonModel() 
					: (ButtonModel) new DefaultButtonModel());
			
			// Initialize and place the new model
			mdlNew.setMnemonic(this.getMnemonic());
			// Without this the new model would start enabled even if the button was disabled.
			mdlNew.setEnabled(this.isEnabled());
			this.setModel(mdlNew);
		}
	}
	
	public boolean isToggleStyle() {
		
		return (m_bToggle);
	}
	
	/**
	 * Looks simpler and more flattened than {@link javax.swing.border.BevelBorder BevelBorder}.
	 */
	protected static class cBevelBorder extends AbstractBorder {
		
		private static final long serialVersionUID = 1L;

		public static final int RAISED = 0;
		public static final int LOWERED = 1;
		public static final int FLAT = 2;
		
		protected int m_eBevelType;
		protected Color m_clrHighlight;
		protected Color m_clrShadow;

		/**
		 * Any type other than RAISED or LOWERED leaves the colors null until the first FLAT paint
		 * fills them from the background.
		 */
		public cBevelBorder(final int eBevelType) {

			m_eBevelType = eBevelType;
			
			switch (m_eBevelType) {
				
				case RAISED: {
					m_clrHighlight = SystemColor.controlLtHighlight;
					m_clrShadow = SystemColor.controlShadow;
					break;
				}
				
				case LOWERED: {
					m_clrHighlight = SystemColor.controlShadow;
					m_clrShadow = SystemColor.controlLtHighlight;
					break;
				}
				
				default: break;
			}
		}

		public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {

			final Color clrOld = g.getColor();
			final Color clrBack = c.getBackground();

			// Colors are taken from the component on every paint, so a FLAT border follows
			// background changes made after construction.
			if (m_eBevelType == FLAT) {
				
				// For Flat, set each highlight or shadow color to the background color
				m_clrHighlight = clrBack;
				m_clrShadow = clrBack;
			}

			final int h = height;
			final int w = width;

			// Draw the border
			g.translate(x, y);
			g.setColor(m_clrHighlight);
			// Highlight on left and top, shadow on bottom and right; LOWERED swaps the two colors
			// to look sunken.
			g.drawLine(0, 0, 0, h - 1);
			g.drawLine(1, 0, w - 1, 0);

			g.setColor(m_clrShadow);
			g.drawLine(1, h - 1, w - 1, h - 1);
			g.drawLine(w - 1, 1, w - 1, h - 2);

			// Inner rectangle in the background color gives a small extra margin within the button
			g.setColor(clrBack);
			// For a 20x10 button this draws a rectangle from (1,1) to (18,8), just inside the
			// outer one-pixel frame.
			g.drawRect(1, 1, w - 3, h - 3);

			g.translate(-x, -y);
			g.setColor(clrOld);
		}

		public Insets getBorderInsets(final Component c) {
			
			// Fixed insets of 2 top and 3 elsewhere cover the two painted pixel rings plus
			// spacing, independent of bevel type.
			return new Insets(2, 3, 3, 3);
		}

		public int getBevelType() {
			
			return m_eBevelType;
		}

		public boolean isBorderOpaque() {
			
			return true;
		}
	}
	
	protected class cChangeListener implements ChangeListener {
		
		/**
		 * Runs on every model change, including rollover and press, and always replaces the border
		 * and background.
		 */
		public void stateChanged(final ChangeEvent e) {
						
			Border border;
			Color clrBackground = SystemColor.control;
			
			final ButtonModel mdl = WsFlatButton.this.getModel();
			
			if (mdl.isSelected()) {
				
				// Let 3D bevels represent select versus deselect
				border = new cBevelBorder(cBevelBorder.LOWERED);
				
				/* We prefer softer look to pressed/rollover, so do not paint toggled button if neither pressed nor rollover */
				if (!mdl.isPressed() && !mdl.isRollover()) {
					
					float[] rgbDark = new float[3];
					float[] rgbLight = new float[3];
					
					// Construct a color that is halfway between system button color ...
					SystemColor.control.getColorComponents(rgbDark);
					// ... and system button rollover color
					SystemColor.controlLtHighlight.getColorComponents(rgbLight);
					// Averages each RGB component; for example components 0.8 and 1.0 give 0.9.
					clrBackground = new Color(
						(rgbDark[0] + rgbLight[0]) / 2, 
						(rgbDark[1] + rgbLight[1]) / 2, 
						(rgbDark[2] + rgbLight[2]) / 2); 
				}
			}
			else if (mdl.isPressed() && mdl.isRollover()) {
				
				// Sunken style, for quick feedback on button click
				border = new cBevelBorder(cBevelBorder.LOWERED);
			}
			else if (!mdl.isPressed() && !mdl.isRollover()) {
				
				// Idle: flat against its container
				border = new cBevelBorder(cBevelBorder.FLAT);
			}
			else {
				
				// Rollover is active: drop out button so it is accessible.
				border = new cBevelBorder(cBevelBorder.RAISED);
			}
						
			WsFlatButton.this.setBorder(border);
			WsFlatButton.this.setBackground(clrBackground);
		}
	}
}
