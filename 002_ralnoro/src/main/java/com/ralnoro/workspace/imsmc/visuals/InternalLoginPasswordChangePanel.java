/*
 * Builds a property tab for setting or changing an internal login's password. It shows a read-only
 * user ID, an optional old-password field and a new/confirm pair. The constructor stores its
 * flags, then creates the fields and only then lays them out, because the layout adds and labels
 * the field objects that _initialize creates. validateData rejects a blank new password only when
 * an account is being created, and it rejects new and confirm entries that differ after trimming.
 * doDataExchange moves no data, so callers read the values through the getters and apply them.
 */
package com.ralnoro.workspace.imsmc.visuals;

import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPasswordField;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Used for changing and setting passwords.
 *
 */
public class InternalLoginPasswordChangePanel
    extends WAPropertyTab {

    private static final long serialVersionUID = 1L; // For serialization

    /**
     * One static bundle keyed by this class supplies every help topic, label, mnemonic, tooltip
     * and error message used in the panel.
     */
    private static final WAdminResource bundle = new WAdminResource(InternalLoginPasswordChangePanel.class);

    /**
     * Used as the title of the error dialogs raised by validateData. It stays empty until the
     * constructor replaces it.
     */
    private String m_parentTitleString = "";

    // The UserID
    private WATextField     m_userIDField;

    // Old password (for change)
    private WAPasswordField m_oldPasswordField;

    // The password to type.
    private WAPasswordField m_passwordField;

    // The password to confirm.
    private WAPasswordField m_confirmPasswordField;

    // The userID of the internal user whose password is being changed.
    private String m_internalUserID;

    // Is the user creating a new account. if TRUE, a password is required
    private boolean m_isCreatingNewAccount;

    // Is the user changing their own password. if TRUE, only then will we show the old password.
    private boolean m_isUserChangingOwnPassword;

    /**
     * Constructor for the panel.
     */
    public InternalLoginPasswordChangePanel(  String internalUserID, 
                                              boolean isCreatingNewAccount, 
                                              boolean isUserChangingOwnPassword, 
                                              String parentTitleString ) {
        // All four fields must be assigned before the two calls below, since _layoutWidgets reads
        // m_isUserChangingOwnPassword to decide whether the old-password row appears.
        m_parentTitleString         = parentTitleString;
        m_internalUserID            = internalUserID;
        m_isCreatingNewAccount      = isCreatingNewAccount;
        m_isUserChangingOwnPassword = isUserChangingOwnPassword;

        // Order matters: if layout ran first, it would add and label null fields.
        _initialize();
        _layoutWidgets();
    }

    /**
     * Create and edit controls.
     */
    protected void _initialize() {
        setHelpTopic( bundle.getString("InternalLoginPasswordChangePanel.HelpTopic.txt.notrans")); // No translation

        // The user ID field is not editable.
        m_userIDField = new WATextField(m_internalUserID);
        m_userIDField.setMaxCharacters(128);
        m_userIDField.setEditable(false);
        m_userIDField.setEditable(false);
        m_userIDField.setToolTipText(bundle.getString("LoginPropertyView.m_userIDField.Tooltip.txt"));

        m_oldPasswordField = new WAPasswordField(22);
        m_oldPasswordField.setToolTipText(bundle.getString("InternalLoginPasswordChangePanel.m_oldPasswordField.Tooltip.txt"));

        m_passwordField = new WAPasswordField(22);
        m_passwordField.setToolTipText(bundle.getString("LoginPropertyView.m_passwordField.Tooltip.txt"));

        m_confirmPasswordField = new WAPasswordField(22);
        m_confirmPasswordField.setToolTipText(bundle.getString("LoginPropertyView.m_confirmPasswordField.Tooltip.txt"));

        // All four fields are registered through the inherited listenForDataChangesTo, including
        // the read-only user ID. The old-password field is registered even when layout never adds
        // it.
        listenForDataChangesTo(m_userIDField);
        listenForDataChangesTo(m_passwordField);
        listenForDataChangesTo(m_oldPasswordField);
        listenForDataChangesTo(m_confirmPasswordField);
    }

    /**
     * Layout the controls within the panel.
     */
    protected void _layoutWidgets() {
        GridBagLayout gbl = new GridBagLayout();

        this.setLayout(gbl);
        // Labels get more space above them than fields (8 against 3). Fields are indented 12
        // pixels on the left against 7 for labels.
        Insets labelInsets = new Insets(8, 7, 4, 7);
        Insets fieldInsets = new Insets(3, 12, 4, 7);
        // Each label is added at the current row, and its field's add uses row++ to advance. With
        // the old password shown, rows run: text 0, user ID 1, old 2, new 3, confirm 4. Without
        // it, new is 2 and confirm is 3.
        int    row         = 0;

        // The read-only, non-focusable text area is given the control background and a label's
        // font, so it reads like a wrapped label and keyboard focus skips it.
        JTextArea text = new JTextArea(bundle.getString("InternalLoginPasswordChangeExplanation.txt"));
        text.setEditable(false);
        text.setFocusable(false);
        text.setWrapStyleWord(true);
        text.setAutoscrolls(true);
        text.setBackground(SystemColor.control);
        text.setRows(2);
        // This throwaway label exists only to supply the current look-and-feel label font.
        JLabel tempLabel = new JLabel("");
        text.setFont(tempLabel.getFont());

        // The text spans both columns and is the only component with weighty 1.0, so it absorbs
        // any extra vertical space.
        add(text, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0,
                                         GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.HORIZONTAL,
                                         labelInsets, 0, 0));

        // UserID Field
        JLabel userIDLabel = new JLabel(bundle.getString( "InternalLoginPropertyView.Label.m_userIDField.txt"));
        // The mnemonic resource must be non-empty, because charAt(0) throws
        // StringIndexOutOfBoundsException on an empty string.
        userIDLabel.setDisplayedMnemonic(bundle.getString("InternalLoginPropertyView.LoginPropertyView.Label.m_userIDField.mnem").charAt(0));
        userIDLabel.setLabelFor(m_userIDField);

        // Labels use weightx 0.0 and fill NONE, so they keep their natural width while fields in
        // column 1 stretch with weightx 1.0.
        add(userIDLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.NONE,
                                                labelInsets, 0, 0));

        add(m_userIDField, new GridBagConstraints(1, row++, 2, 1, 1.0, 0.0,
                                                  GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL,
                                                  fieldInsets, 0, 0));

        // Old Password (shown only when the user is changing their own password)
        if(m_isUserChangingOwnPassword) {
            // This row exists only when the user is changing their own password. Otherwise the
            // field is created but never added.
            JLabel pwdLabel = new JLabel(bundle.getString("InternalLoginPasswordChangePanel.Label.m_oldPasswordField.txt"));
            pwdLabel.setDisplayedMnemonic(bundle.getString("InternalLoginPasswordChangePanel.Label.m_oldPasswordField.txt").charAt(0));
            pwdLabel.setLabelFor(m_oldPasswordField);

            add(pwdLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.NONE,
                                                 labelInsets, 0, 0));

            add(m_oldPasswordField, new GridBagConstraints(1, row++, 2, 1, 1.0, 0.0,
                                                           GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.HORIZONTAL,
                                                           fieldInsets, 0, 0));
        }

        // Password Field
        JLabel pwdLabel = new JLabel(bundle.getString("InternalLoginPropertyView.Label.m_passwordField.txt"));
        // The mnemonic is the first character of its resource string, so the same non-empty rule
        // applies.
        pwdLabel.setDisplayedMnemonic(bundle.getString("LoginPropertyView.Label.m_passwordField.mnem").charAt(0));
        pwdLabel.setLabelFor(m_passwordField);

        add(pwdLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE,
                                             labelInsets, 0, 0));

        add(m_passwordField, new GridBagConstraints(1, row++, 2, 1, 1.0, 0.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    fieldInsets, 0, 0));

        // Confirm Password Field
        JLabel cpwdLabel = new JLabel(bundle.getString("LoginPropertyView.Label.m_confirmPasswordField.txt"));
        cpwdLabel.setDisplayedMnemonic(bundle.getString("LoginPropertyView.Label.m_confirmPasswordField.mnem").charAt(0));
        cpwdLabel.setLabelFor(m_confirmPasswordField);

        add(cpwdLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              labelInsets, 0, 0));

        add(m_confirmPasswordField, new GridBagConstraints(1, row, 2, 1, 1.0, 0.0,
                                                           GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.HORIZONTAL,
                                                           fieldInsets, 0, 0));

        add(m_confirmPasswordField, new GridBagConstraints(1, row++, 2, 1, 1.0, 0.0,
                                                           GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.HORIZONTAL,
                                                           fieldInsets, 0, 0));
    }

    /**
     * The new password.
     *
     * @return the new password.
     */
    public String getNewPassword() {
        // Returns the raw text without trimming, even though validateData compares trimmed values.
        // A caller that needs the validated form must trim it itself.
        return m_passwordField.getText();
    }
    
    /**
     * The new password.
     *
     * @return the new password.
     */
    public char[] getPasswordChars() {
        // Gives the new password as a char array taken from the same field as getNewPassword.
        return m_passwordField.getPassword();
    }

    /**
     * The text of the old password field.
     *
     * @return the old password.
     */
    public String getOldPassword() {
        // Only meaningful when the old-password row was laid out, that is, when the user is
        // changing their own password.
        return m_oldPasswordField.getText();
    }

    /**
     * Validate the fields, if the passwords do not match then notify
     * them that the passwords must match.
     */
    @Override
    public boolean validateData() {

        // When someone is creating a new account
        // do NOT allow empty passwords
        if (m_isCreatingNewAccount && (m_passwordField.getText().trim().length() == 0)) {
            // Reached for a new account whose password trims to nothing, for example "   ". For an
            // existing account a blank password passes this check and moves on to the match test.
            String errMsg = bundle.getString("InternalLoginPropertyView.Password.Error.txt");

            MessageUtil.displayMessage(errMsg, m_parentTitleString, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
            // Focus returns to the new-password field so the user can retype it, and false tells
            // the caller to keep the tab open.
            m_passwordField.requestFocus();
            return false;
        }

        // Make sure the passwords entered are identical.
        if (!m_passwordField.getText().trim().equals(m_confirmPasswordField.getText().trim())) {
            // Both sides are trimmed before comparison, so "abc " and "abc" count as matching. On
            // a mismatch, focus still goes to the new-password field rather than the confirm
            // field.
            String errMsg = bundle.getString("LoginPropertyView.confirmPassword.Error.txt");

            MessageUtil.displayMessage(errMsg, m_parentTitleString, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
            m_passwordField.requestFocus();
            return false;
        }

        // Both checks passed. For an existing account, leaving new and confirm both empty also
        // reaches this point.
        return true;
    }

    /**
     * We do nothing with the do data exchange.
     * @see com.ralnoro.workspace.WAPropertyTab#doDataExchange(boolean)
     */
    @Override
    public boolean doDataExchange(boolean saveToModel) {
        // Returns true in both directions without reading or writing any field, so saving never
        // fails here.
        return true;
    }
}
