package com.ralnoro.workspace;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;

/**
 * A dialog that displays a text message and a check box that lets the user
 * disable any further display of the dialog. The check box is either created
 * from this class's resource bundle or, when custom check box information is
 * given, from the supplied text, mnemonic and tool tip.
 * The dialog is displayed if the ignore setting parameter is <CODE>true</CODE>
 * or if the controlling preference does not indicate that the message has been
 * disabled. Otherwise no message is displayed. Any preference changes made
 * through the message dialog box update the application defaults file.
 */
public class WsCheckToIgnoreDialog extends WAStandardDialog
{
   private static final long serialVersionUID = 1L;

   /**
    * Resource bundle for this object
    */
   private static WAdminResource m_bundle = WAdminResource.getBundle (
      WsCheckToIgnoreDialog.class);

   /**
    * Saved from other constructors or static method calls
    */
   protected String m_sMessageText;
   protected String m_sKey;
   protected String m_sCkbText;
   protected String m_sCkbMnemonic;
   protected String m_sCkbToolTip;
   protected boolean m_bSetCheckBoxInfo = false;

   /**
    * Constructor. To display the dialog, call the {@link #doShow} method.
    * @param frmOwner The Frame object that is the dialog owner
    * @param sTitle String object that is the dialog title
    * @param sMessageText String object that is the dialog message
    * @param sKey The key that matches the preference controlling message display,
    *        - intended to be executed via the <CODE>doShow</CODE> method
    */
   public WsCheckToIgnoreDialog (Frame frmOwner,
                                 String sTitle,
                                 String sMessageText,
                                 String sKey)
   {
      // The frmOwner argument is not used; the dialog is always owned by the workspace and is
      // modal, so show() blocks until the dialog is closed.
      super (Workspace.getWorkspace (), sTitle, true);
      m_sMessageText = sMessageText;
      m_sKey = sKey;

      setResizable (true); // we want to allow this dialog to support resizing
      setCancelButtonVisible (false); // no cancel for the update dialog
      setHelpButtonVisible (false); // no help for the update dialog
   }

   /**
    * Constructor. To display the dialog, call the {@link #doShow} method.
    * @param frOwner The Frame object that is the dialog owner
    * @param sTitle String object that is the dialog title
    * @param sMessage String object that is the dialog message
    * @param sKey The key that matches the preference controlling message display,
    *        - intended to be executed via the <CODE>doShow</CODE> method
    * @param sCkbText The text of the custom check box
    * @param sCkbMnemonic The mnemonic for the text of the custom check box
    * @param sCkbToolTip The Tool Tip for the custom check box
    *
    */

   public WsCheckToIgnoreDialog (Frame frOwner,
                                 String sTitle,
                                 String sMessage,
                                 String sKey,
                                 String sCkbText,
                                 String sCkbMnemonic,
                                 String sCkbToolTip)
   {
      // Chaining first stores the message and key and sets the button visibility; the custom check
      // box fields are assigned only after that.
      this(frOwner, sTitle, sMessage, sKey);

      m_sCkbText = sCkbText;
      m_sCkbMnemonic = sCkbMnemonic;
      m_sCkbToolTip = sCkbToolTip;

      // This flag makes the panel use the custom text instead of the resource bundle entry;
      // without it the three fields above are ignored.
      m_bSetCheckBoxInfo = true;
   }
   /**
    * Execute all initialization for this object. Performs the following
    * operations:
    *
    * <OL>
    * <LI>Employ superclass initialization
    * <LI>Create and set the main panel
    * </OL>
    */
   protected void initialize ()
   {
      super.initialize ();
      // The main panel reads the message, key and check box fields, so it is created here during
      // initialization rather than at field declaration.
      setMainPanel (createMainPanel ());
   }

   /**
    * Create the main panel for this dialog.
    * @return <CODE>cMainPanel</CODE> from this class
    */
   protected WAPanel createMainPanel ()
   {
      return new cMainPanel ();
   }

   /**
    * Main panel for the dialog box.
    */
   protected class cMainPanel extends WAPanel
   {
      private static final long serialVersionUID = 1L;
      /**
       * WATextArea object containing the full text of the dialog message
       */
      protected WATextArea m_fullText;

      /**
       * JScrollPane object supporting the dialog full text.
       */
      protected JScrollPane m_fullTextPane;

      /**
       * JCheckBox object that is checked if the dialog message is to be ignored
       */
      protected JCheckBox m_ckbDisable;

      /**
       * Constructor. Call initialization methods.
       */
      public cMainPanel ()
      {
         // The widgets must exist before layoutWidgets adds them to the grid.
         initialize ();
         layoutWidgets ();
      }

      /**
       * Initialize the widgets for the main panel. The full text pane and
       * the check box are created. The full text display has margin
       * space between text and pane border, but the check box has no border.
       */
      protected void initialize ()
      {
         // Rows and columns only give a starting preferred size; line wrap and the resizable
         // dialog let the text reflow as the window changes.
         m_fullText = new WATextArea (10, 40); // an arbitrary initial size
         m_fullText.setBehavior (WATextArea.LABEL_BEHAVIOR);
         m_fullText.setLineWrap (true);
         m_fullText.setWrapStyleWord (true);
         // The empty border keeps the message text 3 pixels from each edge of the area.
         m_fullText.setBorder (BorderFactory.createEmptyBorder (3, 3, 3, 3));

         // The flag is read while the superclass constructor may still be running, so it depends
         // on the seven-argument constructor having set it before the panel is created. Custom
         // text, mnemonic and tool tip are used only when that constructor was called.
         if (!m_bSetCheckBoxInfo)
         {
            m_ckbDisable = WsUIUtilities.createCheckBox (m_bundle,
                                                         "WsCheckToIgnoreDialog.Disable");
         }
         else
         {
            // The action's actionPerformed does nothing; the check box state is only read when
            // data is saved to the store.
            cCheckBoxAction actDoNotShow = new cCheckBoxAction ();
            actDoNotShow.setText (m_sCkbText);
            // Only the first character of the mnemonic string is used, so it must be non-null and
            // non-empty; an empty string throws StringIndexOutOfBoundsException while the panel is
            // being built.
            actDoNotShow.setMnemonic (m_sCkbMnemonic.charAt (0));
            actDoNotShow.setToolTipText (m_sCkbToolTip);
            m_ckbDisable = WsUIUtilities.createCheckBox (actDoNotShow);
         }
      }

      /**
       * Lay out the full text area and the check box.
       */
      protected void layoutWidgets ()
      {
         setLayout (new GridBagLayout ());

         // full text pane, expandable
         add (m_fullText, new GridBagConstraints (0,               // GridX
                                                  0,               // GridY
                                                  1,               // GridWidth
                                                  1,               // GridHeight
                                                  1.0,             // Weightx
                                                  1.0,             // Weighty
                                                  GridBagConstraints.NORTH,
                                                  GridBagConstraints.BOTH,
                                                  new Insets (0, 0, 0, 0), // Insets
                                                  0, 0));          // Padding

         // Check to ignore
         add (m_ckbDisable, new GridBagConstraints (0,             // GridX
                                                    1,             // GridY
                                                    1,             // GridWidth
                                                    1,             // GridHeight
                                                    0.0,           // Weightx
                                                    0.0,           // Weighty
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets (5, 0, 0, 0), // Insets
                                                    0, 0));        // Padding
      }

      /**
       * Apply data changes to/from the panel.
       * @param bSaveToModel <CODE>true</CODE> to save panel data to the model; <CODE>false</CODE> to apply data from the model.
       * @return always <CODE>true</CODE>
       */
      public boolean doDataExchange (boolean bSaveToModel)
      {
         // Both directions always report success, so a data exchange never blocks the dialog from
         // closing.
         if (bSaveToModel)
         {
            moveDataToStore ();
         }
         else
         {
            moveDataToView ();
         }
         return true;
      }

      /**
       * Apply data from this application's defaults file into the dialog
       * box component fields.
       */
      public void moveDataToView ()
      {
         m_fullText.setText (m_sMessageText);

         WorkspaceFile AppDefs = Workspace.getWorkspace ().getAppDefaultsFile ();
         // The preference stores "show the message", which is the inverse of the check box, so the
         // value is negated. A missing key defaults to true, which means a first-time user sees
         // the box unchecked.
         m_ckbDisable.setSelected (!AppDefs.getPropertyBoolean (m_sKey, true));
      }

      /**
       * Apply data from the dialog back to the application defaults file.
       */
      public void moveDataToStore ()
      {
         WorkspaceFile AppDefs = Workspace.getWorkspace ().getAppDefaultsFile ();
         // Writing the negation keeps the stored meaning as "show the message": checking the box
         // stores false, and the static show methods then return early for that key.
         AppDefs.setPropertyBoolean (m_sKey, !m_ckbDisable.isSelected ());
      }

      /**
       * In this case, there is never any process that prevents this dialog from
       * closing.
       */
      public boolean validateData ()
      {
         // Nothing the user can enter is invalid, so closing is always allowed.
         return true;
      }
      /**
       * This inner class represents the action object for set check box.
       */
      protected class cCheckBoxAction extends WsAbstractToggleAction
      {
         private static final long serialVersionUID = 1L;

         /**
          * Default constructor.
          */
         public cCheckBoxAction ()
         {
         }
         /**
          * Does nothing; the check box state is read when the dialog closes.
          */
         public void actionPerformed (ActionEvent e)
         {
         }
      } // cCheckBoxAction

   } // cMainPanel

   /***************************************************************************
    *
    * PUBLIC OPERATIONS
    *
    ***************************************************************************/

   /**
    * The message dialog most recently created by the static show methods.
    */
   protected static WsCheckToIgnoreDialog s_dlgCheckBoxMessage;

   /**
    * This static method displays the message dialog using the parameter values
    * specific to a message dialog.
    * @param bIgnoreSetting     0. If this parameter is <I>true</I> the dialog is shown,
    *                              regardless of the application defaults.
    *                           1. If this parameter is <I>false</I> this method uses the key
    *                              passed in the <I>sKey</I> parameter and the application
    *                              settings (user preferences) to determine if the dialog
    *                              should be displayed.
    * @param sTitle             Title for the message dialog.
    * @param sMessageText       Message to appear in the message dialog.
    * @param sKey               See 'bIgnoreSetting' description above.
    *
    * <p><B>SEE ALSO</B>
    *
    * <BR>{@link #doShow}
    */
   public static void showCheckToIgnoreDialog (boolean bIgnoreSetting,
                                               String sTitle,
                                               String sMessageText,
                                               String sKey)
   {
      // If this parameter is 'true' then show the dialog regardless of application default.
      if (bIgnoreSetting == false)
      {
         WorkspaceFile AppDefs = Workspace.getWorkspace ().getAppDefaultsFile ();
         // A missing key reads as true, so a message is shown until the user disables it. This
         // check runs before the dialog is built, which avoids creating a window that doShow would
         // then suppress.
         if (!AppDefs.getPropertyBoolean (sKey, true))
            return;
      }
      // The static field is replaced on every call and holds only the most recent dialog, so it is
      // not a single shared instance.
      s_dlgCheckBoxMessage = new WsCheckToIgnoreDialog (null,
                                                        sTitle,
                                                        sMessageText,
                                                        sKey);
      // The result is ignored here; only the cancelable variants return the dialog's return value.
      s_dlgCheckBoxMessage.doShow (bIgnoreSetting);

   }
   /**
    * This static method displays the message dialog using the parameter values
    * specific to a message dialog.
    * @param bIgnoreSetting     0. If this parameter is <I>true</I> the dialog is shown,
    *                              regardless of the application defaults.
    *                           1. If this parameter is <I>false</I> this method uses the key
    *                              passed in the <I>sKey</I> parameter and the application
    *                              settings (user preferences) to determine if the dialog
    *                              should be displayed.
    * @param sTitle             Title for the message dialog.
    * @param sMessageText       Message to appear in the message dialog.
    * @param sKey               See 'bIgnoreSetting' description above.
    * @param sCkbText           The label for the custom check box.
    * @param sCkbMnemonic       The mnemonic for the text of the custom check box.
    * @param sCkbToolTip        The tool tip for the custom check box.
    * <p><B>SEE ALSO</B>
    *
    * <BR>{@link #doShow}
    */
   public static void showCheckToIgnoreDialog (boolean bIgnoreSetting,
                                               String sTitle,
                                               String sMessageText,
                                               String sKey,
                                               String sCkbText,
                                               String sCkbMnemonic,
                                               String sCkbToolTip)
   {
      // If this parameter is 'true' then show the dialog regardless of application default.
      if (bIgnoreSetting == false)
      {
         WorkspaceFile AppDefs = Workspace.getWorkspace ().getAppDefaultsFile ();
         if (!AppDefs.getPropertyBoolean (sKey, true))
            return;
      }

      s_dlgCheckBoxMessage = new WsCheckToIgnoreDialog (null,
                                                        sTitle,
                                                        sMessageText,
                                                        sKey,
                                                        sCkbText,
                                                        sCkbMnemonic,
                                                        sCkbToolTip);
      s_dlgCheckBoxMessage.doShow (bIgnoreSetting);

   }

   /**
    * This static method displays the message dialog, with a Cancel button,
    * using the parameter values specific to a message dialog.
    * @param bIgnoreSetting     0. If this parameter is <I>true</I> the dialog is shown,
    *                              regardless of the application defaults.
    *                           1. If this parameter is <I>false</I> this method uses the key
    *                              passed in the <I>sKey</I> parameter and the application
    *                              settings (user preferences) to determine if the dialog
    *                              should be displayed.
    * @param sTitle             Title for the message dialog.
    * @param sMessageText       Message to appear in the message dialog.
    * @param sKey               See 'bIgnoreSetting' description above.
    *
    * <p><B>SEE ALSO</B>
    *
    * <BR>{@link #doShow}
    *
    * <p>
    * @return    the dialog's return value, or -1 if the message is disabled
    *            by the preference
    */
   public static int showCancelableCheckToIgnoreDialog (boolean bIgnoreSetting,
                                                        String sTitle,
                                                        String sMessageText,
                                                        String sKey)
   {
      // If this parameter is 'true' then show the dialog regardless of application default.
      if (bIgnoreSetting == false)
      {
         WorkspaceFile AppDefs = Workspace.getWorkspace ().getAppDefaultsFile ();
         // A return of -1 tells the caller that nothing was shown, so it can be told apart from
         // any button result of the dialog.
         if (!AppDefs.getPropertyBoolean (sKey, true))
            return -1; // message disabled by preference
      }
      s_dlgCheckBoxMessage = new WsCheckToIgnoreDialog (null,
                                                        sTitle,
                                                        sMessageText,
                                                        sKey);

      // The constructor hides Cancel, so the cancelable variants turn it back on after
      // construction and before the dialog is shown.
      s_dlgCheckBoxMessage.setCancelButtonVisible (true);
      s_dlgCheckBoxMessage.doShow (bIgnoreSetting);
      // This is read after the modal show returns, so it reflects the button the user pressed.
      return s_dlgCheckBoxMessage.getReturnValue ();

   }
   /**
    * This static method displays the message dialog, with a Cancel button,
    * using the parameter values specific to a message dialog.
    * @param bIgnoreSetting     0. If this parameter is <I>true</I> the dialog is shown,
    *                              regardless of the application defaults.
    *                           1. If this parameter is <I>false</I> this method uses the key
    *                              passed in the <I>sKey</I> parameter and the application
    *                              settings (user preferences) to determine if the dialog
    *                              should be displayed.
    * @param sTitle             Title for the message dialog.
    * @param sMessageText       Message to appear in the message dialog.
    * @param sKey               See 'bIgnoreSetting' description above.
    * @param sCkbText           The label for the custom check box.
    * @param sCkbMnemonic       The mnemonic for the text of the custom check box.
    * @param sCkbToolTip        The tool tip for the custom check box.
    * <p><B>SEE ALSO</B>
    *
    * <BR>{@link #doShow}
    *
    * <p>
    * @return    the dialog's return value, or -1 if the message is disabled
    *            by the preference
    *
    */
   public static int showCancelableCheckToIgnoreDialog (boolean bIgnoreSetting,
                                                        String sTitle,
                                                        String sMessageText,
                                                        String sKey,
                                                        String sCkbText,
                                                        String sCkbMnemonic,
                                                        String sCkbToolTip)
   {
      // If this parameter is 'true' then show the dialog regardless of application default.
      if (bIgnoreSetting == false)
      {
         WorkspaceFile AppDefs = Workspace.getWorkspace ().getAppDefaultsFile ();
         if (!AppDefs.getPropertyBoolean (sKey, true))
            return -1;  // message disabled by preference
      }
      s_dlgCheckBoxMessage = new WsCheckToIgnoreDialog (null,
                                                        sTitle,
                                                        sMessageText,
                                                        sKey,
                                                        sCkbText,
                                                        sCkbMnemonic,
                                                        sCkbToolTip);
      // As in the four-argument form, Cancel must be made visible after construction, since the
      // constructor hides it.
      s_dlgCheckBoxMessage.setCancelButtonVisible (true);
      s_dlgCheckBoxMessage.doShow (bIgnoreSetting);
      return s_dlgCheckBoxMessage.getReturnValue ();
   }
   /**
    * Display the dialog if preferences allow. If the setting is not ignored
    * and the preference for the key is <I>false</I>, the dialog is not
    * displayed.
    * @param bIgnoreSetting <CODE>false</CODE> to display the dialog
    *        only when the preference is set; <CODE>true</CODE> to always display the dialog.
    * @see #show
    */
   public void doShow (boolean bIgnoreSetting)
   {
      if (bIgnoreSetting == false)
      {
         WorkspaceFile AppDefs = Workspace.getWorkspace ().getAppDefaultsFile ();
         // This repeats the check done in the static methods so that callers who build the dialog
         // directly and call doShow get the same preference handling.
         if (!AppDefs.getPropertyBoolean (m_sKey, true))
            return;
      }

      show ();
   }
}
