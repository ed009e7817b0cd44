package com.ralnoro.workspace.imsmc.visuals;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Panel laid out by GridBagLayout whose add helpers build a GridBagConstraints per call. Helpers
 * taking text skip a null text: they add nothing and return null, so callers must check the result
 * before use.
 */
public class GridBagPanel extends JPanel {
    private static final long serialVersionUID = -7176915897823532390L;

    /**
     * default insets for components
     */
    private Insets m_insets = null;

    /**
     * default insets for labels
     */
    private Insets m_textInsets = null;

    /**
     * Constructor
     */
    public GridBagPanel() {
        super(new GridBagLayout());

        // Gap of 6 below and right of each component, none above or left, so spacing between
        // neighbours comes from one side only and the top-left edge stays flush.
        m_insets = new Insets(0, 0, 6, 6);
        // Labels get a right gap of 3 instead of 6, which keeps a label closer to the field beside
        // it.
        m_textInsets = new Insets(0, 0, 6, 3);
    }

    /**
     * Convenience function to add label with default layout parameters
     * 
     * @param x
     *            int
     * @param y
     *            int
     * @param text
     *            String
     * @return JLabel
     */
    public JLabel addLabel(int x, int y, String text) {
        // Labels default to weightx 0.3, so they take some horizontal slack but less than fields
        // added with weightx 1.
        return addLabel(x, y, text, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
    }

    /**
     * Generate a label component
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - label text
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            double - weight for x
     * @param weighty
     *            double - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, padds cell
     * @return JLabel
     */
    public JLabel addLabel(int x, int y, String text, int gridwidth, int gridheight,
                           double weightx, double weighty,
                           int anchor, int fill) {

        // Stays null when text is null; the label is then neither created nor added.
        JLabel retValue = null;
        if (text != null) {
            // unfortunately JLabel doesn't exploit the ampersand mnemonic
            // notation, so we have to strip it out ourselves and set it
            retValue = new JLabel(Util.getLabelWithoutMnemonic(text));

            // The mnemonic is set only when the text marks one; an index of -1 means no marker,
            // and plain text is shown as given.
            if (Util.getDisplayedMnemonicIndex(text) > -1) {
                retValue.setDisplayedMnemonic(Util.getDisplayedMnemonic(text));
                retValue.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(text));
            }

            // All labels from this overload share the m_textInsets instance rather than a fresh
            // Insets.
            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                                   weightx, weighty,
                                                                   anchor,
                                                                   fill,
                                                                   m_textInsets, 0, 0);
            add(retValue, constraint);
        }

        return retValue;
    }

    /**
     * Generate a label component
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - label text
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            int - weight for x
     * @param weighty
     *            int - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, padds cell
     * @param bordertop
     *            int - top border
     * @param borderleft
     *            int - left border
     * @param borderbottom
     *            int - bottom border
     * @param borderright
     *            int - right border
     * @return JLabel - returns the label component
     */
    public JLabel addLabel(int x, int y, String text, int gridwidth, int gridheight,
                           int weightx, int weighty,
                           int anchor, int fill,
                           int bordertop, int borderleft, int borderbottom, int borderright) {

        // The int weights widen to double in the GridBagConstraints constructor, so only
        // whole-number weights can be given here.
        JLabel retValue = null;

        if (text != null) {

            retValue = new JLabel(Util.getLabelWithoutMnemonic(text));

            if (Util.getDisplayedMnemonicIndex(text) > -1) {
                retValue.setDisplayedMnemonic(Util.getDisplayedMnemonic(text));
                retValue.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(text));
            }

            // Unlike the shorter overload, this one uses the caller's border values as insets
            // instead of m_textInsets.
            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                                   weightx, weighty,
                                                                   anchor,
                                                                   fill,
                                                                   new Insets(bordertop, borderleft,
                                                                              borderbottom, borderright), 0, 0);
            add(retValue, constraint);
        }

        return retValue;
    }

    /**
     * Add an empty fill label (centered, with a fill constraint of
     * GridBagConstraints.BOTH and the given weights) to occupy unused panel
     * space. Caution: You should use this function as the LAST thing you do
     * when creating your dialog.
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param weightx
     *            int - weight for x
     * @param weighty
     *            int - weight for y
     * @return JLabel
     */
    public JLabel addFiller(int x, int y, int weightx, int weighty) {
        // An empty string is not null, so the filler label is always added. With fill BOTH and the
        // given weights it absorbs leftover space; a weight of 0 on both axes leaves it taking
        // none.
        return addLabel(x, y, "", 1, 1, weightx, weighty, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
    }

    /**
     * Generate a Button component.
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - button text
     * @return JButton
     */
    public JButton addButton(int x, int y, String text) {
        // Defaults to zero weights and fill BOTH with a 6 pixel gap below and right, the same
        // spacing as m_insets but as a new Insets.
        return addButton(x, y, text, 1, 1, 0, 0,
                         GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 6, 6);
    }

    /**
     * Generate a Button component.
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - button text
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            int - weight for x
     * @param weighty
     *            int - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, padds cell
     * @return JButton - returns the button component
     */
    public JButton addButton(int x, int y, String text, int gridwidth, int gridheight,
                             int weightx, int weighty,
                             int anchor, int fill,
                             int borderTop, int borderLeft, int borderBottom, int borderRight) {

        JButton retValue = null;

        if (text != null) {
            retValue = new JButton(Util.getLabelWithoutMnemonic(text));

            // Unlike labels, buttons use setMnemonic, which both triggers the button by keyboard
            // and underlines the key.
            int index = Util.getDisplayedMnemonicIndex(text);
            if (index > -1) {
                int mnemonic = Util.getDisplayedMnemonic(text);
                retValue.setMnemonic(mnemonic);
                retValue.setDisplayedMnemonicIndex(index);
            }

            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                                   weightx, weighty,
                                                                   anchor,
                                                                   fill,
                                                                   new Insets(borderTop, borderLeft,
                                                                              borderBottom, borderRight), 0, 0);

            add(retValue, constraint);
        }

        return retValue;

    }

    /**
     * Same defaults as the text button; a null icon adds nothing and returns null.
     */
    public JButton addButton(int x, int y, Icon icon) {
        return addButton(x, y, icon, 1, 1, 0, 0,
                         GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 6, 6);
    }

    /**
     * margin is the space inside the button around the icon, separate from the cell insets.
     */
    public JButton addButton(int x, int y, Icon icon, Insets margin) {
        return addButton(x, y, icon, 1, 1, 0, 0,
                         GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 6, 6, margin);
    }

    public JButton addButton(int x, int y, Icon icon, int gridwidth, int gridheight, int weightx, int weighty,
                             int anchor, int fill,
                             int borderTop, int borderLeft, int borderBottom, int borderRight) {
        JButton retValue = null;
        // No mnemonic handling here because an icon-only button has no text to mark.
        if (icon != null) {
            retValue = new JButton(icon);

            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight, weightx, weighty,
                                                                   anchor, fill,
                                                                   new Insets(borderTop, borderLeft,
                                                                              borderBottom, borderRight), 0, 0);
            add(retValue, constraint);
        }

        return retValue;
    }

    public JButton addButton(int x, int y, Icon icon, int gridwidth, int gridheight, int weightx, int weighty,
                             int anchor, int fill,
                             int borderTop, int borderLeft, int borderBottom, int borderRight,
                             Insets margin) {
        JButton newButton = null;
        if (icon != null) {
            newButton = new JButton(icon);
            // The margin is passed through as given; the shown code does not check it for null.
            newButton.setMargin(margin);

            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight, weightx, weighty,
                                                                   anchor, fill,
                                                                   new Insets(borderTop, borderLeft,
                                                                              borderBottom, borderRight), 0, 0);
            add(newButton, constraint);

        }
        return newButton;
    }

    /**
     * Generate a RadioButton component
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - radio button text
     * @return JRadioButton
     */
    public JRadioButton addRadioButton(int x, int y, String text) {
        // Fill NONE keeps the radio button at its preferred size, anchored left in its cell.
        return addRadioButton(x, y, text, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
    }

    /**
     * Generate a RadioButton component
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - label text
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            int - weight for x
     * @param weighty
     *            int - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, padds cell
     * @return JRadioButton - returns the radio button component
     */
    public JRadioButton addRadioButton(int x, int y, String text, int gridwidth, int gridheight,
                                       int weightx, int weighty,
                                       int anchor, int fill) {

        JRadioButton retValue = null;

        if (text != null) {
            retValue = new JRadioButton(Util.getLabelWithoutMnemonic(text));

            int index = Util.getDisplayedMnemonicIndex(text);
            if (index > -1) {
                int mnemonic = Util.getDisplayedMnemonic(text);
                retValue.setMnemonic(mnemonic);
                retValue.setDisplayedMnemonicIndex(index);
            }

            // Radio buttons share m_insets with checkboxes, combo boxes, text fields, text areas
            // and components added by addComponent.
            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                                   weightx, weighty,
                                                                   anchor, fill,
                                                                   m_insets, 0, 0);
            add(retValue, constraint);
        }

        return retValue;
    }

    /**
     * Convenience function to add Check Box component with default layout
     * parameters
     * 
     * @param x
     *            the graphic x coordinate
     * @param y
     *            the graphic y coordinate
     * @param text
     *            the text to display
     * @return JCheckBox
     */
    public JCheckBox addCheckBox(int x, int y, String text) {
        // weightx 1 with fill HORIZONTAL lets the checkbox cell take a full share of the extra
        // width.
        return addCheckBox(x, y, text, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
    }

    /**
     * Generate a CheckBox component
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - Check Box text
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            int - weight for x
     * @param weighty
     *            int - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, padds cell
     * @return JCheckBox - returns the Check Box component
     */
    public JCheckBox addCheckBox(int x, int y, String text, int gridwidth, int gridheight,
                                 int weightx, int weighty,
                                 int anchor, int fill) {

        JCheckBox retValue = null;

        if (text != null) {
            retValue = new JCheckBox(Util.getLabelWithoutMnemonic(text));
            // The border is cleared so the checkbox lines up with labels and fields; the spacing
            // then comes only from the insets.
            retValue.setBorder(BorderFactory.createEmptyBorder());

            int index = Util.getDisplayedMnemonicIndex(text);
            if (index > -1) {
                int mnemonic = Util.getDisplayedMnemonic(text);
                retValue.setMnemonic(mnemonic);
                retValue.setDisplayedMnemonicIndex(index);
            }

            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                                   weightx, weighty,
                                                                   anchor, fill,
                                                                   m_insets, 0, 0);
            add(retValue, constraint);
        }

        return retValue;

    }

    /**
     * Generate a CheckBox component
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - Check Box text
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            int - weight for x
     * @param weighty
     *            int - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, padds cell
     * @param bordertop
     *            int - top border
     * @param borderleft
     *            int - left border
     * @param borderbottom
     *            int - bottom border
     * @param borderright
     *            int - right border
     * @return JCheckBox - returns the Check Box component
     */
    public JCheckBox addCheckBox(int x, int y, String text, int gridwidth, int gridheight,
                                 int weightx, int weighty,
                                 int anchor, int fill,
                                 int bordertop, int borderleft, int borderbottom, int borderright) {

        JCheckBox retValue = null;

        if (text != null) {
            retValue = new JCheckBox(Util.getLabelWithoutMnemonic(text));
            retValue.setBorder(BorderFactory.createEmptyBorder());

            int index = Util.getDisplayedMnemonicIndex(text);
            if (index > -1) {
                int mnemonic = Util.getDisplayedMnemonic(text);
                retValue.setMnemonic(mnemonic);
                retValue.setDisplayedMnemonicIndex(index);
            }

            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                                   weightx, weighty,
                                                                   anchor,
                                                                   fill,
                                                                   new Insets(bordertop, borderleft,
                                                                              borderbottom, borderright), 0, 0);
            add(retValue, constraint);
        }

        return retValue;
    }

    /**
     * Generate a combo box component. Uses BaseComboBox
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @return BaseComboBox returns the ComboBox component
     */
    public BaseComboBox addComboBox(int x, int y) {
        // Always creates and adds a combo box; there is no null path here.
        return addComboBox(x, y, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
    }

    /**
     * Generate a combo box component
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            int - weight for x
     * @param weighty
     *            int - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, padds cell
     * @return BaseComboBox returns the ComboBox component
     */
    public BaseComboBox addComboBox(int x, int y, int gridwidth, int gridheight,
                                    int weightx, int weighty,
                                    int anchor, int fill) {

        BaseComboBox retValue = null;

        retValue = new BaseComboBox();

        GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                               weightx, weighty,
                                                               anchor,
                                                               fill,
                                                               m_insets, 0, 0);
        add(retValue, constraint);

        return retValue;

    }

    /**
     * Convenience function to add a text field with default layout parameters
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - initial text to set for component.
     * @return JTextField
     */
    public JTextField addTextField(int x, int y, String text) {
        return addTextField(x, y, text, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);

    }

    /**
     * Generate a text field component
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param text
     *            String - initial text to display
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            int - weight for x
     * @param weighty
     *            int - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, pads cell
     * @return returns the text field.
     */
    public JTextField addTextField(int x, int y, String text, int gridwidth, int gridheight,
                                   int weightx, int weighty,
                                   int anchor, int fill) {

        JTextField retValue = null;

        // The field is always created, so a null text only leaves it empty and never skips the
        // add.
        retValue = new JTextField();

        if (text != null) {
            retValue.setText(text);
        }

        GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                               weightx, weighty,
                                                               anchor,
                                                               fill,
                                                               m_insets, 0, 0);
        add(retValue, constraint);

        return retValue;

    }
    
	/**
	 * Convenience function to add multiline text field (BaseTextArea in a
	 * scroll pane). This method uses all default layout parameters for the
	 * textarea other than its position on the grid panel.
	 * 
	 * @param x
	 *            int - grid x coordinate for component
	 * @param y
	 *            int - grid y coordinate for component
	 * @param text
	 *            String - initial text to set for component.
	 * @param edit
	 *            boolean - edit flag component
	 * @param canSelect
	 *            boolean - can the component "take" focus with the tab key?
	 * @return returns the text area.
	 */
	public BaseTextArea addTextArea(int x, int y, String text, boolean edit, boolean canSelect) {

		// Weights of 1 on both axes and fill BOTH let the text area grow in both directions.
		return addTextArea(x, y, text, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, edit, canSelect);

	}

	/**
	 * Generate a TextArea component. The TextArea is wrapped by a
	 * BaseTextArea.createScrollPane call.
	 * 
	 * @param x
	 *            int - grid x coordinate for component
	 * @param y
	 *            int - grid y coordinate for component
	 * @param text
	 *            String - initial text to display
	 * @param gridwidth
	 *            int - grid layout width for component
	 * @param gridheight
	 *            int - grid layout height for component
	 * @param weightx
	 *            int - weight for x
	 * @param weighty
	 *            int - weight for y
	 * @param anchor
	 *            int - anchor for gridbag cell; position of component relative
	 *            to panel if smaller than cell
	 * @param fill
	 *            int - fill for gridbag cell; if component smaller than cell,
	 *            padds cell
	 * @return returns the text area.
	 */
	public BaseTextArea addTextArea(int x, int y, String text, int gridwidth,
			int gridheight, int weightx, int weighty, int anchor, int fill,
			boolean edit, boolean canSelect) {

	    		BaseTextArea retValue = null;

		// edit and canSelect go straight to the BaseTextArea constructor.
		retValue = new BaseTextArea(edit, canSelect);

		if (text != null) {
			retValue.setText(text);
		}

		GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth,
				gridheight, weightx, weighty, anchor, fill, m_insets, 0, 0);
		// The scroll pane returned by createScrollPane is what the panel holds; the returned area
		// is its content, so layout or removal must act on the scroll pane.
		add(retValue.createScrollPane(3, true), constraint);

		return retValue;

	}


    /**
     * Convenience function to add a component to this panel.
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param comp
     *            component - The component to add to the grid bag
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            double - weight for x
     * @param weighty
     *            double - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, padds cell
     */
    public void addComponent(int x, int y, Component comp, int gridwidth, int gridheight,
                             double weightx, double weighty,
                             int anchor, int fill) {
        // A null component is ignored silently, matching the helpers above.
        if (comp != null) {
            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                                   weightx, weighty,
                                                                   anchor,
                                                                   fill,
                                                                   m_insets, 0, 0);
            add(comp, constraint);
        }

    }

    /**
     * Convenience function to add a component to this panel.
     * 
     * @param x
     *            int - grid x coordinate for component
     * @param y
     *            int - grid y coordinate for component
     * @param comp
     *            component - The component to add to the grid bag
     * @param gridwidth
     *            int - grid layout width for component
     * @param gridheight
     *            int - grid layout height for component
     * @param weightx
     *            double - weight for x
     * @param weighty
     *            double - weight for y
     * @param anchor
     *            int - anchor for gridbag cell; position of component relative to panel if smaller than cell
     * @param fill
     *            int - fill for gridbag cell; if component smaller than cell, padds cell
     * @param bordertop
     *            int - top border
     * @param borderleft
     *            int - left border
     * @param borderbottom
     *            int - bottom border
     * @param borderright
     *            int - right border
     */
    public void addComponent(int x, int y, Component comp, int gridwidth, int gridheight,
                             double weightx, double weighty,
                             int anchor, int fill,
                             int bordertop, int borderleft, int borderbottom, int borderright) {
        if (comp != null) {
            // A fresh Insets is built per call from the four border values.
            GridBagConstraints constraint = new GridBagConstraints(x, y, gridwidth, gridheight,
                                                                   weightx, weighty,
                                                                   anchor,
                                                                   fill,
                                                                   new Insets(bordertop, borderleft,
                                                                              borderbottom, borderright), 0, 0);
            add(comp, constraint);
        }
    }

    /**
     * Wraps the passed in component in a scroll pane whose scrollbars appear
     * as needed and do not take focus.
     * 
     * @param comp
     *            Component - the component to make scrollable
     * @return JScrollPane
     */
    public static JScrollPane makeScrollableComponent(Component comp) {

        // Returns null for a null component.
        JScrollPane retValue = null;

        if (comp != null) {
            int hscrollbarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
            int vscrollbarPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;

            // JScrollPane takes the vertical policy first and the horizontal second, which is why
            // the arguments are in this order.
            retValue = new JScrollPane(comp, vscrollbarPolicy, hscrollbarPolicy);

            // Making both scrollbars unfocusable keeps tab traversal from stopping on them.
            retValue.getVerticalScrollBar().setFocusable(false);
            retValue.getHorizontalScrollBar().setFocusable(false);

        }

        return retValue;
    }
}
