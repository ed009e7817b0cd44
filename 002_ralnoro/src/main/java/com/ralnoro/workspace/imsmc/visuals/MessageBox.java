package com.ralnoro.workspace.imsmc.visuals;

import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.imsmc.ApplicationProperty;
import com.ralnoro.workspace.imsmc.ApplicationResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is used both to use the SAS standard for MessageBoxes (static
 * methods with limited variations can be used) and for extension by any
 * message dialogs which require a slightly more complicated dialog than
 * is supported by a call which pops up a simple warning dialog with an OK
 * button and some text.
 */
public class MessageBox
    extends BaseDialog {

    private static final long serialVersionUID = 277393395757644792L;
    
    protected String m_message;
    protected int m_icon;
    /**
     * _init reads this flag, so the showCheckBox constructors must assign it before they call
     * _init.
     */
    protected boolean m_addCheckboxForHidingThisMessageForever = false;

    /**
     * This stays null unless a checkbox was requested, and in that case checkboxSelected returns
     * false.
     */
    protected JCheckBox m_hideThisForever = null;

    /**
     * Indicates that this method was called to see if the message
     * was ultimately canceled.
     */
    public final static int NONE_SELECTED = -1;

    /**
     * Used as a button when determine action (prompt: Yes/No) or
     * just for the icon imageType.
     */
    public final static int YES = 1;

    /**
     * Used as a button as a way to say "Yes to all".
     */
    public final static int YESALL = 2;

    /**
     * Used as a button for the icon imageType.
     */
    public final static int NO = 3;

    /**
     * Resource bundle.
     */
    protected static ApplicationResource bundle = new ApplicationResource(MessageBox.class);

    /**
     * Most basic of constructors will be followed up with all the important
     * settings required of this class to display a message.
     */
    public MessageBox() {
        // Unlike the other constructors, this one passes no owner or modality to the superclass.
        _init();
    }

    /**
     * 
     * @param parentFrame
     */
    public MessageBox(Frame parentFrame) {
        super(parentFrame, true);
        _init();
    }

    /**
     * 
     * @param parentFrame
     * @param title
     */
    public MessageBox(Frame parentFrame, String title) {
        super(parentFrame, title, true);
        _init();
    }

    /**
     * 
     * @param parentFrame
     * @param title
     * @param showCheckBox   
     *        Add a checkbox so the user can indicate they do not wish to see this
     *        message anymore. (The checkBox includes appropriate text).
     */
    public MessageBox(Frame parentFrame, String title, boolean showCheckBox) {
        super(parentFrame, title, true);
        // This assignment must precede _init, which decides from it whether to create the
        // checkbox.
        m_addCheckboxForHidingThisMessageForever = showCheckBox;
        _init();
    }

    /**
     * 
     * @param parentDialog
     */
    public MessageBox(Dialog parentDialog) {
        super(parentDialog, true);
        _init();
    }

    /**
     * 
     * @param parentDialog
     * @param title
     */
    public MessageBox(Dialog parentDialog,
                      String title) {
        super(parentDialog, title, true);
        _init();
    }

    /**
     * 
     * @param parentDialog
     * @param title
     * @param showCheckBox
     *        Add a checkbox so the user can indicate they do not wish to see this
     *        message anymore. (The checkBox includes appropriate text).
     */
    public MessageBox(Dialog parentDialog, String title, boolean showCheckBox) {
        super(parentDialog, title, true);
        m_addCheckboxForHidingThisMessageForever = showCheckBox;
        _init();
    }


    /**
     * @return   true if the checkbox exists and is selected at the time this
     *           method is called. Otherwise, false.
     */
    public boolean checkboxSelected() {
        boolean ret = false;

        if (m_hideThisForever != null) {
            ret = m_hideThisForever.isSelected();
        }
        return ret;
    }

    private void _init() {
        setButtonAlignment(2);

        m_message = "";
        // NONE_SELECTED (-1) matches no case in buildDialog, so no icon is shown until setIcon is
        // called.
        m_icon    = NONE_SELECTED;

        if (m_addCheckboxForHidingThisMessageForever) {
            String resource = bundle.getString("MessageBox.DontShowMeThisAgain.txt");

            m_hideThisForever = new JCheckBox(Util.getLabelWithoutMnemonic(resource));

            // The mnemonic is set only when the resource text marks one. An index of -1 leaves the
            // checkbox without a mnemonic.
            int index = Util.getDisplayedMnemonicIndex(resource);
            if(index > -1) { 
                int mnemonic = Util.getDisplayedMnemonic(resource);
                m_hideThisForever.setMnemonic(mnemonic);
                m_hideThisForever.setDisplayedMnemonicIndex(index);
            }
        }
    }

    /**
     * Sets the message to be displayed by this dialog
     * @param message one line string to be displayed on the dialog.
     */
    public void setMessage(String message) {
        // A null or empty message is ignored and the previous text is kept, starting from "". That
        // keeps m_message non-null.
        if (message != null && message.length() > 0) {
            m_message = message;
        }
    }

    /**
     * sets the icon to be displayed:
     * 0 error, 1 information, 2 warning, 3 question; any other value shows no icon.
     * @param iconType
     */
    public void setIcon(int iconType) {
        m_icon = iconType;
    }

    @Override
    public void buildDialog() {
        // The dialog is built only once. Later calls do nothing, so setMessage or setIcon after
        // the first build has no visible effect.
        if (!isDialogBuilt()) {

            // dialog panel contains icon, message, default button border
            JPanel dialogPanel = new JPanel(new BorderLayout(11, 11));

            setDialogPanel(dialogPanel);

            ImageIcon icon = null;
            switch (m_icon) {
                case 0:
                    icon = ImageHandler.getImageIcon(bundle, "Error.gif");
                    break;
                case 1:
                    icon = ImageHandler.getImageIcon(bundle, "Inform.gif");
                    break;
                case 2:
                    icon = ImageHandler.getImageIcon(bundle, "Warn.gif");
                    break;
                case 3:
                    icon = ImageHandler.getImageIcon(bundle, "Question.gif");
                    break;
                default:
                    break;
            }
            
            if (icon != null) {
                dialogPanel.add(new JLabel(icon), BorderLayout.WEST);
            }

            if (m_message != null && m_message.length() != 0) {
                dialogPanel.add(new JLabel(m_message), BorderLayout.CENTER);
            }

            if (m_hideThisForever != null) {
                // Indent the checkBox past the icon.
                int leftOffset = 0;
                if(icon != null) {
                    // The checkbox is indented past the icon plus a 10-pixel gap. For example, a
                    // 32-pixel icon gives a left border of 42.
                    leftOffset = icon.getIconWidth() + 10;
                }
                
                m_hideThisForever.setBorder(BorderFactory.createEmptyBorder(10, leftOffset, 0, 0));
                dialogPanel.add(m_hideThisForever, BorderLayout.SOUTH);
            }

            // Set the default button
            if (0 < m_buttonDefault && m_buttonDefault <= 6) {
                setFirstFocus(m_buttons[m_buttonDefault]);
            }

            super.buildDialog();
        }
    }

    /**
     * simple static method for showing a simple message box with OK button and a warning icon
     * @param parent
     * @param title
     * @param message
     */
    public static void showMessageBox(Component parent, String title, String message) {
        // Icon type 2 is the warning icon, as listed in setIcon.
        showMessageBox(parent, title, message, 2, null);
    }

    /**
     * simple static method for showing a simple message box with OK button
     * @param parent
     * @param title
     * @param message
     * @param iconType
     */
    public static void showMessageBox(Component parent, String title, String message, int iconType) {
        showMessageBox(parent, title, message, iconType, null);
    }

    /**
     * This is the basic method (called by others) for showing a simple message box with an optional checkBox.
     * The checkbox option allows the user to indicate they do not wish to see this message anymore. (IE., show
     * it only once, hence the 'appDefaultKeyName' parameter).
     *
     * NOTE: If you have enabled the checkbox via the appDefaultKeyName parameter, 
     * messages you request to be shown after the user hits the checkbox are discarded and never shown.
     * A boolean app property will be stored with the key set to false.
     *
     * @param parent
     * @param title
     * @param message
     * @param iconType
     * @param appDefaultKeyName  If null no checkbox is shown and no app property will be stored.
     *                           Otherwise, this string represents the key of an applicationProperty
     *                           that stores if this message box should be shown or not.
     */
    public static void showMessageBox(Component parent, 
                                      String    title, 
                                      String    message, 
                                      int       iconType, 
                                      String    appDefaultKeyName) {
        MessageBox dialog = null;

        boolean shouldShowThisMessage = true;
        if (appDefaultKeyName != null) {
            // The property defaults to true, so a key that was never stored still shows the
            // message.
            shouldShowThisMessage = ApplicationProperty.getBooleanProperty(appDefaultKeyName, shouldShowThisMessage);
        }

        if (shouldShowThisMessage) {
            Dialog parentDlg = WindowUtil.getParentDialog(parent);
            if (parentDlg != null) {
                // An enclosing dialog is preferred as the owner, so the modal box stacks above it.
                // Otherwise the enclosing frame is used.
                dialog = new MessageBox(parentDlg, title, appDefaultKeyName != null);
            } else {
                dialog = new MessageBox(WindowUtil.getParentFrame(parent), title, appDefaultKeyName != null);
            }

            dialog.setMessage(message);
            dialog.setIcon(iconType);
            // Button 2 (Cancel) is hidden, leaving only the OK button.
            dialog.setButtonShown(2, false);
            // All constructors here are modal, so show() blocks until the box closes. Only after
            // that is the checkbox state read.
            dialog.show();

            if(dialog.checkboxSelected()) {
                // Storing false makes every later call with the same key skip the box entirely.
                ApplicationProperty.setBooleanValue(appDefaultKeyName, false);
            }
        }
    }

    /**
     * Displays a message box with a Yes and No button and return an boolean based
     * on which choice was made.
     * @param parent
     * @param title
     * @param message
     * @param iconType
     * @param yesIsDefault true if yes is the default button
     * @param appDefaultKeyName The key of the app property that stores whether this MessageBox is shown.
     *                           If not null, a Checkbox allows the user to prevent this MessageBox
     *                           from reappearing; if the property is false the MessageBox is not shown.
     * @return boolean based on whether yes or no was selected.
     */
    public static boolean showYesNoMessageBoxWithCheckbox(  Component parent, 
                                                            String title, 
                                                            String message, 
                                                            int iconType, 
                                                            boolean yesIsDefault, 
                                                            String appDefaultKeyName ) {
        MultipleButtonDialog dialog = null;
        boolean shouldShowThisMessage = true;

        if (appDefaultKeyName != null) {
            shouldShowThisMessage = ApplicationProperty.getBooleanProperty(appDefaultKeyName, shouldShowThisMessage);
        }

        if (shouldShowThisMessage) {

            Dialog parentDlg = WindowUtil.getParentDialog(parent);

            if (parentDlg != null) {
                dialog = new MultipleButtonDialog(parentDlg, title, appDefaultKeyName != null);
            } else {
                dialog = new MultipleButtonDialog(WindowUtil.getParentFrame(parent), title, appDefaultKeyName != null);
            }

            dialog.setMessage(message);
            dialog.setIcon(iconType);
            // Button 1 is relabelled Yes and button 3 No, with Cancel hidden. MultipleButtonDialog
            // then reports 1 for Yes and 3 for No.
            dialog.setButtonText(1, bundle.getString("MessageBox.Button.Yes.txt"));
            dialog.setButtonShown(2, false);
            dialog.setButtonText(3, bundle.getString("MessageBox.Button.No.txt"));
            dialog.setButtonShown(3, true);
            dialog.setButtonDefault(yesIsDefault?1:3);
            dialog.addShortKeyAccelerators();
            dialog.show();

            if(dialog.checkboxSelected()) {
                ApplicationProperty.setBooleanValue(appDefaultKeyName, false);
            }

            // No, a close without a button (-1), and a suppressed message (below) all yield false.
            return dialog.getButtonHit() == 1;
        }

        return false;
    }

    /**
     * Displays a message box with a Yes and No button and a warning icon.
     * @param parent
     * @param title
     * @param message
     * @return int based on Yes, No or NONE_SELECTED if either an escape key
     *         or window close selection was made.
     */
    public static int showYesNoMessageBox(Component parent, String title, String message) {
        return showYesNoMessageBox(parent, title, message, 2, true);
    }

    /**
     * 
     * @param parent
     * @param title
     * @param message
     * @param iconType
     * @param yesIsDefault true if yes is the default button
     * @return int based on which button was hit.
     */
    public static int showYesNoMessageBox(Component parent, String title, String message, int iconType, boolean yesIsDefault) {
        MultipleButtonDialog dialog = null;

        Dialog parentDlg = WindowUtil.getParentDialog(parent);
        if (parentDlg != null) {
            dialog = new MultipleButtonDialog(parentDlg, title);
        } else {
            dialog = new MultipleButtonDialog(WindowUtil.getParentFrame(parent), title);
        }

        dialog.setMessage(message);
        dialog.setIcon(iconType);
        dialog.setButtonText(1, bundle.getString("MessageBox.Button.Yes.txt"));
        dialog.setButtonShown(2, false);
        dialog.setButtonText(3, bundle.getString("MessageBox.Button.No.txt"));
        dialog.setButtonShown(3, true);
        dialog.setButtonDefault(yesIsDefault?1:3);
        dialog.addShortKeyAccelerators();
        dialog.show();

        // The result matches the constants: YES (1), NO (3), or NONE_SELECTED (-1) when the box
        // was closed without a button.
        return dialog.getButtonHit();
    }

    /**
     * 
     * @param parent
     * @param title
     * @param message
     * @return int based on Yes, Yes to All, No or NONE_SELECTED if either an escape key
     *         or window close selection was made. 
     */
    public static int showYesYesallNoMessageBox(Component parent, String title, String message) {
        return showYesYesallNoMessageBox(parent, title, message, 2, YES);
    }

    /**
     * 
     * @param parent
     * @param title
     * @param message
     * @param iconType
     * @param defaultButton the index of the default button: 
     *                      one of YES, YESALL or NO.
     * @return int based on Yes, Yes to All, No or NONE_SELECTED if either an escape key
     *         or window close selection was made. 
     */
    public static int showYesYesallNoMessageBox(Component parent, String title, String message, int iconType, int defaultButton) {
        MultipleButtonDialog dialog = null;

        Dialog parentDlg = WindowUtil.getParentDialog(parent);
        if (parentDlg != null) {
            dialog = new MultipleButtonDialog(parentDlg, title);
        } else {
            dialog = new MultipleButtonDialog(WindowUtil.getParentFrame(parent), title);
        }

        dialog.setMessage(message);
        dialog.setIcon(iconType);
        dialog.setButtonText(1, bundle.getString("MessageBox.Button.Yes.txt"));
        // The Cancel slot is reused as "Yes to all". Its hit code 2 equals YESALL.
        dialog.setButtonText(2, bundle.getString("MessageBox.Button.YesToAll.txt"));
        dialog.setButtonText(3, bundle.getString("MessageBox.Button.No.txt"));
        dialog.setButtonShown(3, true);
        dialog.setButtonDefault(defaultButton);
        dialog.addShortKeyAccelerators();
        dialog.show();

        return dialog.getButtonHit();
    }
}
