/*
 * Swing panel that collects a username, a password and a data source name for an engine
 * connection, along with a labelled scroll pane for options. The constructor builds every
 * component in initialize before layoutWidgets places them. setupPanel fills the fields, the
 * getter methods read them back, and the enable and disable methods switch only the data source
 * label and field. standoptlabel and titledBorder2 are not declared in this class and are only
 * assigned and used here.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 *  Panel for Aster engine-specific connection info.
 */
public class WsAsterPanel extends WsEngineSpecificPanel
{
    private static final long serialVersionUID = 1L;
    protected JLabel datasourceLabel;
    protected JTextField m_datasource;

    /**
     * Labels for appropriate fields
     */
    protected JLabel dataSourceLabel;
    protected JLabel userLabel;
    protected JLabel passLabel;
    protected JLabel pathLabel;

    /**
     * text fields for user, password
     */
    protected JTextField m_userField;
    protected JPasswordField m_passwordField;

    /**
     * The scroll pane is created with no view component and carries only a tooltip.
     */
    protected JScrollPane m_standoptions;

    /**
     * Resource bundle
     */
    private static WAdminResource bundle = WAdminResource.getBundle(WsAsterPanel.class);


    /**
     * Constructs WsAsterPanel
     */
    public WsAsterPanel()
    {
        // Order matters: layoutWidgets adds the components that initialize creates, and
        // Container.add throws when given a null component.
        initialize();
        layoutWidgets();
    }

    /**
     * Initializes components.
     */
    protected void initialize()
    {
        //labels
        dataSourceLabel = new JLabel(bundle.getString("WsAsterPanel.datasource.txt"));
        m_datasource = new JTextField();

        userLabel = new JLabel(bundle.getString("Label.Username.txt"));
        passLabel = new JLabel(bundle.getString("Label.Password.txt"));

        standoptlabel = new JLabel(bundle.getString("Label.standoption.txt"));

        //text fields
        m_userField = new JTextField();
        m_passwordField = new JPasswordField();

        m_standoptions = new JScrollPane();


        //set mnemonics
        userLabel.setDisplayedMnemonic(bundle.getString("Label.Username.mnem").charAt(0));
        passLabel.setDisplayedMnemonic(bundle.getString("Label.Password.mnem").charAt(0));
        dataSourceLabel.setDisplayedMnemonic(bundle.getString("WsAsterPanel.Label.datasource.mnem").charAt(0));
        standoptlabel.setDisplayedMnemonic(bundle.getString("Label.standoptions.mnem").charAt(0));

        //Set Tooltips:
        m_standoptions.setToolTipText(bundle.getString("standoptionsToolTip.txt"));
        m_userField.setToolTipText(bundle.getString("UsernameToolTip.txt"));
        m_passwordField.setToolTipText(bundle.getString("PasswordToolTip.txt"));
        m_datasource.setToolTipText(bundle.getString("WsAsterPanel.datasourceToolTip.txt"));
    }

    /**
     * Arrange components
     */
    protected void layoutWidgets()
    {
        setLayout(new GridBagLayout());
        titledBorder2 = BorderFactory.createTitledBorder(bundle.getString("ConnectionBorder.txt"));
        setBorder(titledBorder2);

        // Rows 0 to 2 pair a label in column 0 with a field from column 1. The options label takes
        // row 3, and the options pane starts in column 0 of row 4, spanning four columns and three
        // rows. The password and data source fields have weight 1.0, so they take the extra space
        // and the username field does not.
        add(userLabel,
                new GridBagConstraints(0, 0, 1 , 1, 0.0, 0.0,
                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(5, 10, 5, 5), 0, 0));
        add(m_userField,
                new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                       new Insets(5, 5, 5, 10), 2, 0));
        add(passLabel,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(5, 10, 5, 5), 0, 0));
        add(m_passwordField,
                new GridBagConstraints(1, 1, 6, 1, 1.0, 1.0,
                                       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                       new Insets(5, 5, 5, 10), 2, 0));

        add(dataSourceLabel,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(5, 10, 5, 5), 0, 0));
        add(m_datasource,
                new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0,
                                       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                       new Insets(5, 5, 5, 10), 0, 0));

        add(standoptlabel,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(5, 10, 5, 5), 0, 0));
        // The internal padding of 20 by 20 gives the empty pane a visible minimum size.
        add(m_standoptions,
                new GridBagConstraints(0, 4, 4, 3, 0.0, 0.0,
                                       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                       new Insets(5, 5, 5, 5), 20, 20));
    }


    /**
     * Disables the data source label and field.
     */
    public void disableAsterPanel()
    {
        dataSourceLabel.setEnabled(false);
        m_datasource.setEnabled(false);
    }


    protected void enableAsterPanel()
    {
        dataSourceLabel.setEnabled(true);
        m_datasource.setEnabled(true);
        // Enabling also resets the border title, which the disable method leaves unchanged.
        titledBorder2.setTitle(bundle.getString("ConnectionBorder.txt"));
    }



    /**
     * sets up the Aster login panel with its default values
     */
    public void setupPanel(String userName, String password, String path, String dsn)
    {
        // setText with null clears a Swing text field, so null arguments leave the fields empty.
        m_userField.setText(userName);
        m_passwordField.setText(password);
        m_datasource.setText(dsn);
    }

    /**
     * returns the "username"
     */
    public String getUsernameParams()
    {
        return(m_userField.getText());
    }

    /**
     * returns the password as a String
     */
    public String getPassParams()
    {
        // getPassword returns a char array, and this copies it into a String.
        return (new String(m_passwordField.getPassword()));
    }

    /*
     * returns Data Source Name
     */
    public String getdatasourceparam()
    {
        return (m_datasource.getText());
    }


}
