package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoManager;

/**
 * Dialog with preprogrammed Ok and Cancel buttons. (Use WAPanel for core functionality).
 */
public class WAStandardDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	//Defaults
	private static final int MIN_WIDTH  = 150;
	private static final int MIN_HEIGHT = 150;

	//Values that can be returned via getReturnValue().
	public static final int OK                  = 1;
	public static final int CANCEL              = 2;

    // A message is displayed if the user hits "Cancel" after changing data.
    // The user can indicate to not show the message again.
    // This property indicates to show a "do not show" button
    private static boolean    s_bDoNotShowMessageCheckBoxVisible = true;

    public static void setDoNotShowMessageCheckBoxVisible(boolean bVisible)
    {
     s_bDoNotShowMessageCheckBoxVisible = bVisible;
    }

    public static boolean isDoNotShowMessageCheckBoxVisible()
    {
     return s_bDoNotShowMessageCheckBoxVisible;
    }

    // Indicates whether to show the "Your changes will be lost" dialog.
    // The preference is currently not stored, so the message is always shown.
    public static void setUserPreferenceToShowTheDiscardChangesMessage(boolean bShow)
    {
    }
    public static boolean isUserPreferenceToShowTheDiscardChangesMessage()
    {
        // Always true, so the setter has no effect and the discard prompt is governed only by
        // hasDataChanged().
        return true;
    }    

	/* ------------------------------------------------------------
		instance fields
	------------------------------------------------------------ */
	//Constants
	protected static final String DATA_CHANGED_PROPERTY = "DataChanged";		//property: unsaved changes
	public    static final String EDITABLE_PROPERTY     = "Editable";			//property: read-only
	public    static final String DataChangedPromptProperty = "PromptAboutDataChanged";

        private  static final WAdminResource bundle = WAdminResource.getBundle(WAStandardDialog.class);

	//Control variables
	protected int     m_eReturnValue;			//returned based upon button pressed
	protected boolean m_bDataChanged; 			//determines if changed since last save

	protected boolean m_bEditable = true;		//determines if dialog is editable

	private boolean   m_bShownPreviously;		//flag for one time initialization

	private boolean   m_bOKButtonVisible;		//whether OK button is visible
	private boolean   m_bCancelButtonVisible;	//whether Cancel button is visible
	private boolean   m_bCloseButtonVisible;	//whether Close button is visible
	private boolean   m_bApplyButtonVisible;	//whether Apply button is visible
	private boolean   m_bHelpButtonVisible;		//whether Help button is visible

	private String    m_sRealTitle;				//Actual title w/o r/o indicator
	private String    m_sSettingsName;			//persistence key name

	private UndoManager m_mgrUndo;              //Undo manager for the dialog

	//Action objects
	private Action m_actOK;
	private Action m_actClose;
	private Action m_actCancel;
	private Action m_actApply;
	private Action m_actHelp;

	//GUI components
	protected JPanel     m_pnlButtons;		//Panel for buttons
	protected JButton    m_btnOk;
	protected JButton    m_btnCancel;
	protected JButton    m_btnClose;
	protected JButton    m_btnApply;
	protected JButton    m_btnHelp;

	protected WAPanel m_pnlMain;

	//Listeners
	protected cKeyHandler m_KeyHandler;

	protected PropertyChangeListener m_lsnrDataChanged;
	protected PropertyChangeListener m_lsnrPanelDataChanged;
	protected ChangeListener         m_lsnrUndoManager;

	//Variables for help
	protected String m_sHelpTopic;
	protected String m_sHelpProduct;

	//Input maps and action maps for accelerators
	private InputMap  m_mapInput;
	private ActionMap m_mapAction;

	/* ------------------------------------------------------------
		constructors
	------------------------------------------------------------ */
	/**
	 * Construct a non-modal standard dialog, no title.
	 */
	public WAStandardDialog(Dialog dlgOwner) {
		this(dlgOwner, "", false, null);
	}

	/**
	 * Construct a standard dialog, no title.
	 * 
	 * @param bModal whether to create modal dialog
	 */
	public WAStandardDialog(Dialog dlgOwner, boolean bModal) {
		this(dlgOwner, "", bModal, null);
	}

	/**
	 * Construct a non-modal standard dialog.
	 * 
	 * @param sTitle title of dialog
	 */
	public WAStandardDialog(Dialog dlgOwner, String sTitle) {
		this(dlgOwner, sTitle, false, null);
	}

	/**
	 * Construct a standard dialog.
	 * 
	 * @param sTitle title of dialog
	 * @param bModal whether to create modal dialog
	 */
	public WAStandardDialog(Dialog dlgOwner, String sTitle, boolean bModal) {
		this(dlgOwner, sTitle, bModal, null);
	}

	/**
	 * Construct a standard dialog with main panel.
	 * 
	 * @param sTitle   title of dialog
	 * @param bModal   whether to create modal dialog
	 * @param pnlMain  dialog main panel
	 */
	public WAStandardDialog(Dialog dlgOwner, String sTitle, boolean bModal, WAPanel pnlMain) {
		super(dlgOwner, sTitle, bModal);

		setTitle(sTitle); //sets m_sRealTitle; may add r/o indicator
		setResizable(false);

		//Initialize buttons--Close is hidden, Apply only for non-modal dialogs.
		setOKButtonVisible(true);
		setCancelButtonVisible(true);
		setCloseButtonVisible(false);
		setApplyButtonVisible(!bModal);
		setHelpButtonVisible(true);

		//Instantiate listeners
		m_KeyHandler = createKeyListener();

		m_lsnrDataChanged      = new cDataChangedListener();
		m_lsnrPanelDataChanged = new cPanelDataChangedListener();
		m_lsnrUndoManager      = new UndoManagerListener();

		//Add listeners
		addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrDataChanged);

		//Set main panel, if given
		if (pnlMain != null) {
			setMainPanel(pnlMain);
		}
		Workspace.debugFocusOnDialog(this);
	}

	/**
	 * Construct a non-modal standard dialog, no title.
	 */
	public WAStandardDialog(Frame frmOwner) {
		this(frmOwner, "", false, null);
	}

	/**
	 * Construct a standard dialog, no title.
	 * 
	 * @param bModal whether to create modal dialog
	 */
	public WAStandardDialog(Frame frmOwner, boolean bModal) {
		this(frmOwner, "", bModal, null);
	}

	/**
	 * Construct a non-modal standard dialog.
	 * 
	 * @param sTitle title of dialog
	 */
	public WAStandardDialog(Frame frmOwner, String sTitle) {
		this(frmOwner, sTitle, false, null);
	}

	/**
	 * Construct a standard dialog.
	 * 
	 * @param sTitle title of dialog
	 * @param bModal whether to create modal dialog
	 */
	public WAStandardDialog(Frame frmOwner, String sTitle, boolean bModal) {
		this(frmOwner, sTitle, bModal, null);
	}

	/**
	 * Construct a standard dialog with main panel.
	 * 
	 * @param sTitle   title of dialog
	 * @param bModal   whether to create modal dialog
	 * @param pnlMain  dialog main panel
	 */
	public WAStandardDialog(Frame frmOwner, String sTitle, boolean bModal, WAPanel pnlMain) {
		super(frmOwner, sTitle, bModal);

		setTitle(sTitle); //sets m_sRealTitle; may add r/o indicator
		setResizable(false);

		//Initialize buttons--Close is hidden, Apply only for non-modal dialogs.
		setOKButtonVisible(true);
		setCancelButtonVisible(true);
		setCloseButtonVisible(false);
		setApplyButtonVisible(!bModal);
		setHelpButtonVisible(true);

		//Instantiate listeners
		m_KeyHandler = createKeyListener();

		m_lsnrDataChanged      = new cDataChangedListener();
		m_lsnrPanelDataChanged = new cPanelDataChangedListener();
		m_lsnrUndoManager      = new UndoManagerListener();

		//Add listeners
		addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrDataChanged);

		//Set main panel, if given
		if (pnlMain != null) {
			setMainPanel(pnlMain);
		}
		Workspace.debugFocusOnDialog(this);
	}

	/**
	 * Convenience method for setting modality of dialog.
	 * 
	 * @see javax.swing.JDialog#setModal
	 */
	public void setModal(boolean bModal) {
		super.setModal(bModal);
		// Apply shows only for editable non-modal dialogs; the panel is rebuilt only after
		// initialize() has created it.
		setApplyButtonVisible(isEditable() && !bModal);

		if (m_pnlButtons != null) {
			updateButtonsPanel();
		}
	}

	/* ------------------------------------------------------------
		member methods
	------------------------------------------------------------ */
	/**
	 * Return completion status of dialog.
	 */
	public int getReturnValue() {
		return m_eReturnValue;
	}

	/**
	 * Set main panel of dialog.  If the dialog is visible, this method should
	 * be called inside a critical section.
	 */
	public void setMainPanel(WAPanel pnlMain) {
		// Detaches the old panel's listeners, default action and wrapping border before replacing
		// it, so the old panel keeps no ties to this dialog.
		if (m_pnlMain != null) {
			m_pnlMain.setDefaultAction(null);
			m_pnlMain.removePropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrPanelDataChanged);
			removeKeyListeners(m_pnlMain, m_KeyHandler);
			getContentPane().remove(m_pnlMain);

			restoreMainPanelBorder();
		}

		//Set main panel.
		m_pnlMain = pnlMain;

		if (m_pnlMain != null) {
			getContentPane().add(m_pnlMain, BorderLayout.CENTER);
			addKeyListeners(m_pnlMain, m_KeyHandler);
			m_pnlMain.addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrPanelDataChanged);
			m_pnlMain.setEditable(m_bEditable);
			// Before initialize() m_actOK is still null; initialize() sets the default action
			// again once the actions exist.
			m_pnlMain.setDefaultAction(m_actOK);

			createMainPanelBorder();
		}
	}

	/**
	 * Return the main panel.
	 */
	public WAPanel getMainPanel() {
		return m_pnlMain;
	}

	/**
	 * Set whether the dialog should be editable (default) or not.
	 */
	public void setEditable(boolean bEditable) {
		// Setting the same value again fires no event and changes no buttons.
		if (m_bEditable != bEditable) {
			boolean bOld = m_bEditable;
			m_bEditable = bEditable;

			firePropertyChange(EDITABLE_PROPERTY, new Boolean(bOld), new Boolean(bEditable));

			//Refresh to set read-only indicator in title
			refreshTitle();

			// Read-only dialogs hide OK and Apply, leaving Cancel to close the dialog.
			setOKButtonVisible(bEditable);
			setApplyButtonVisible(bEditable && !isModal());

			//Inform the panel that the dialog went into/out-of edit mode
			if (m_pnlMain != null) {
				m_pnlMain.setEditable(bEditable);
			}
			if (m_pnlButtons != null) {
				updateButtonsPanel();
			}
		}
	}

	/**
	 * Test whether the dialog is editable.
	 */
	public boolean isEditable() {
		return m_bEditable;
	}

	/**
	 * Set dialog title.
	 * This override keeps track of actual title so that the read-only
	 * indicator can be applied if necessary.
	 */
	public void setTitle(String sTitle) {
		m_sRealTitle = sTitle;
		refreshTitle();
	}

	/**
	 * Apply title based upon whether dialog is editable.
	 */
	private void refreshTitle() {
		// The indicator is appended with a space; m_sRealTitle always holds the title without it.
		String sReadOnly = !isEditable() ? (" " + bundle.getString("Common.ReadOnlyIndicator.txt")) : "";
		super.setTitle(m_sRealTitle + sReadOnly);
	}

	/**
	 * Retrieve class loader to use for loading help resources.
	 * Defaults to same as dialog's main panel's retrieve class loader.
	 */
	public ClassLoader getHelpClassLoader() {
		return m_pnlMain != null ? m_pnlMain.getHelpClassLoader() : null;
	}

	/**
	 * Set the help understanding field.
	 * This value sets the Understanding portion of the help topic associated 
	 * with the main panel displayed in the dialog. 
	 * @param sHelpTopic Understanding portion of help topic.
	 */
	public void setHelpTopic(String sHelpTopic) {
		m_sHelpTopic = sHelpTopic;
	}

	/**
	 * Retrieve understanding field to use for help system.
	 * First retrieves help understanding field of main panel.  If main panel
	 * does not have one, defaults to help understanding field set in this dialog.
	 */
	public String getHelpTopic() {
		String sHelpTopic = null;

		if (m_pnlMain != null) {
			sHelpTopic = m_pnlMain.getHelpTopic();
		}

		if (sHelpTopic == null) {
			sHelpTopic = m_sHelpTopic;
		}

		return sHelpTopic;
	}

	/**
	 * Set the help product field.
	 * This value sets the Product portion of the help topic associated 
	 * with the main panel displayed in the dialog. 
	 * @param sHelpProduct Product portion of help topic.
	 */
	public void setHelpProduct(String sHelpProduct) {
		m_sHelpProduct = sHelpProduct;
	}

	/**
	 * Retrieve product field to use for help system.
	 * First retrieves help product field of main panel.  If main panel
	 * does not have one, defaults to help product field set in this dialog.
	 */
	public String getHelpProduct() {
		String sHelpProduct = null;

		if (m_pnlMain != null) {
			sHelpProduct = m_pnlMain.getHelpProduct();
		}

		if (sHelpProduct == null) {
			sHelpProduct = m_sHelpProduct;
		}

		return sHelpProduct;
	}

	/**
	 * Set whether the dialog has unsaved changes; fires a DataChanged property change.
	 */
	public void setDataChanged(boolean bDataChanged) {
		if (m_bDataChanged != bDataChanged) {
			boolean bOld = m_bDataChanged;
			m_bDataChanged = bDataChanged;

			// Fires only on a real change; cDataChangedListener uses the new value to enable
			// Apply.
			firePropertyChange(DATA_CHANGED_PROPERTY, bOld, bDataChanged);
		}
	}

	/**
	 * Test whether the dialog has unsaved changes.
	 */
	public boolean hasDataChanged() {
		return m_bDataChanged;
	}

	/**
	 * Determine whether the OK button is visible. Defaults to visible.
	 */
	public boolean isOKButtonVisible() {
		return m_bOKButtonVisible;
	}

	/**
	 * Set whether the OK button is visible.
	 */
	public void setOKButtonVisible(boolean visible) {
		m_bOKButtonVisible = visible;
	}

	/**
	 * Determine whether the Cancel button is visible. Defaults to visible.
	 */
	public boolean isCancelButtonVisible() {
		return m_bCancelButtonVisible;
	}

	/**
	 * Set whether the Cancel button is visible.
	 */
	public void setCancelButtonVisible(boolean visible) {
		m_bCancelButtonVisible = visible;
	}

	/**
	 * Determine whether the Close button is visible. Defaults to not visible.
	 */
	public boolean isCloseButtonVisible() {
		return m_bCloseButtonVisible;
	}

	/**
	 * Set whether the Close button is visible.
	 */
	public void setCloseButtonVisible(boolean visible) {
		m_bCloseButtonVisible = visible;
	}

	/**
	 * Determine whether the Apply button is visible. Defaults to visible if the dialog is non-modal.
	 */
	public boolean isApplyButtonVisible() {
		return m_bApplyButtonVisible;
	}

	/**
	 * Set whether the Apply button is visible.
	 */
	public void setApplyButtonVisible(boolean visible) {
		m_bApplyButtonVisible = visible;
	}

	/**
	 * Determine whether the Help button is visible. Defaults to visible.
	 */
	public boolean isHelpButtonVisible() {
		return m_bHelpButtonVisible;
	}

	/**
	 * Set whether the Help button is visible.
	 */
	public void setHelpButtonVisible(boolean visible) {
		m_bHelpButtonVisible = visible;
	}

	/** Set the given undo manager to manage the dialog */
	public void setUndoManager(UndoManager mgrUndo) {
		// Only a WsUndoManager reports changes, so only it gets the listener; a plain UndoManager
		// leaves DataChanged to the panel events.
		if(m_mgrUndo instanceof WsUndoManager)
			((WsUndoManager)m_mgrUndo).removeChangeListener(m_lsnrUndoManager);
		
		m_mgrUndo = mgrUndo;
		
		if(m_mgrUndo instanceof WsUndoManager)
			((WsUndoManager)m_mgrUndo).addChangeListener(m_lsnrUndoManager);
	}
	
	/** Get the current undo manager for the dialog */
	public UndoManager getUndoManager() {
		return m_mgrUndo;
	}

	/**
     * Return the component that has the focus in this dialog by default
     * (according to custom policy) 
     */    
    public Component getDefaultFocusComponent()
    {
        // look for default component among other items
        Component cmp = null;
        if (m_pnlMain != null) {
        	cmp = CustomLayoutFocusTraversalPolicy.getDefaultFocusComponent(m_pnlMain);
        }
        // getRealDefaultButton() is only set by updateButtonsPanel(), which first runs in
        // layoutWidgets() during show().
        if (cmp == null) {
        	// Fall back to the default button (OK, Close or Cancel).
            cmp = ((WARootPane)getRootPane()).getRealDefaultButton();
        }
        if (cmp == null && m_pnlButtons != null) {
        	cmp = CustomLayoutFocusTraversalPolicy.getDefaultFocusComponent(m_pnlButtons);
        }
        // The dialog itself is the last resort, so the caller in show() never gets null.
        return cmp != null ? cmp : this;
    }
    
	/* ------------------------------------------------------------
		overridden Container methods
	------------------------------------------------------------ */
	/**
	 * Show the dialog. On the first call, initializes it and moves datamodel data to view.
	 */
	public void show() {
		//One time initialization
		if (!m_bShownPreviously) {
			//Initialize dialog's contents
			initialize();

			layoutWidgets();
			pack();

			//See if there was any saved setting that affects the default size.
			if (m_sSettingsName != null) {
				Dimension dimScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
				WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();

				// restore dialog size from app defaults file
				int cx = appDefaults.getPropertyInt(m_sSettingsName + ".cx", -1);
				int cy = appDefaults.getPropertyInt(m_sSettingsName + ".cy", -1);

				// Both keys must be present: -1 is the "not stored" default, so a file holding
				// only one dimension leaves the packed size unchanged.
				if (cx != -1 && cy != -1) {
					//Validate settings
					//A bad settings file may throw the dialog off the screen				
					//Keep the size between the minimum and the screen size less 100 pixels
					cx = Math.min(Math.max(cx, MIN_WIDTH), dimScreenSize.width - 100);
					cy = Math.min(Math.max(cy, MIN_HEIGHT), dimScreenSize.height - 100);
					
					setSize(cx, cy);
				}
			}

			// position the dialog at center and send start message
			center();
			onShow();

			m_bShownPreviously = true;
		}

		//Set initial focus
	    getDefaultFocusComponent().requestFocus();     
        
		super.show();
	}

	/**
	 * Set name to use as the key in the
	 * Workspace \ Settings registry portion under which dialog settings are saved.
	 */
	public final void setSettingsName(String name) {
		m_sSettingsName = name;
	}

	/**
	 * Return name to use as the key in the
	 * Workspace\Settings registry portion under which dialog settings are saved.
	 */
	public final String getSettingsName() {
		return m_sSettingsName;
	}

	/* ------------------------------------------------------------
		Main panel border methods
	------------------------------------------------------------ */

	/**
	 * Add the mandatory empty border around the client area of the dialog
	 */
	protected void createMainPanelBorder() {
		Border brdrOuter = BorderFactory.createEmptyBorder(7, 7, 7, 7);
		// The panel's existing border (possibly null) is kept as the inner part so
		// restoreMainPanelBorder() can put it back.
		Border brdrInner = m_pnlMain.getBorder();

		m_pnlMain.setBorder(BorderFactory.createCompoundBorder(brdrOuter, brdrInner));
	}

	/**
	 * Revert main panel border back to original inner border
	 */
	protected void restoreMainPanelBorder() {
		// Assumes createMainPanelBorder() ran for the current panel; any other border type throws
		// ClassCastException.
		CompoundBorder brdrCompound = (CompoundBorder) m_pnlMain.getBorder();

		m_pnlMain.setBorder(brdrCompound.getInsideBorder());
	}

	/* ------------------------------------------------------------
		ActionListener methods
	------------------------------------------------------------ */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		if (src == m_btnOk) {
			if (onOK()) {
				dispose();
			}
		} else if (src == m_btnCancel) {
			if (onCancel()) {
				dispose();
			}
		} else if (src == m_btnApply) {
			onApply();
		} else if (src == m_btnHelp) {
			onHelp();
		}
	}

	/* ------------------------------------------------------------
		protected methods
	------------------------------------------------------------ */

	/**
	 * Method called before the dialog is shown for the first time.
	 * This method moves saved data to view. This method assumes it is running on the UI thread.
	 */
	protected void onShow() {
		doDataExchange(false);
	}

	/**
	 * Method called when the Ok button is activated; override this method to implement
	 * OK functionality.
	 */
	protected boolean onOK() {
		//Let the panel know the dialog is being closed
		if ((m_pnlMain != null) && (m_pnlMain.canClose() == false)) {
			return false;
		}

		// Validation runs before the exchange, and the exchange is skipped if validation fails;
		// the return value stays unchanged unless both succeed.
		if (validateData() && doDataExchange(true)) {
			//Indicate the return value
			m_eReturnValue = WAStandardDialog.OK;

			//Inform panel of OK
			if (m_pnlMain != null) {
				m_pnlMain.onParentOK();
			}

			return true;
		}

		return false;
	}

	/**
	 * Method called when the Cancel button is activated; override this method to implement
	 * Cancel functionality. Note: subclasses should override to inject cancel functionality and
	 * let the parent complete functionality by calling onCancel() from at the end of their cancel 
	 * detection method.
	 */
	protected boolean onCancel() {
		//read-only properties dialog does not check for data changed or validate
		if (!isEditable()) {
			//Indicate the return value
			m_eReturnValue = WAStandardDialog.CANCEL;

			//Inform panel of cancel to allow for clean up
			if (m_pnlMain != null) {
				m_pnlMain.onParentCancel();
			}
			return true;
		}

		//Check if panel wants to close
		if (m_pnlMain != null) {
			if (!m_pnlMain.canClose()) {
				return false;
			}
		}

        if (isUserPreferenceToShowTheDiscardChangesMessage()) {
            //Ask if discard info if some was changed.
            if (hasDataChanged() && !showDiscardChangesMessage()) {
                return false;
            }
        }

        //Indicate the return value
        m_eReturnValue = WAStandardDialog.CANCEL;

		//Inform panel of cancel to allow for clean up
		if (m_pnlMain != null) {
			m_pnlMain.onParentCancel();
		}
		return true;
	}

	/**
	 * Show an message that unsaved data changes will be discarded
	 * unless the user answers "no".
	 * 
	 * @return 	true   - user wants to discard changes 
	 *          false  - user does not want to discard changes
	 */
	private boolean showDiscardChangesMessage() {
		String sTitle   = bundle.getString("WAStandardDialog.DiscardChanges.Title.txt");
		String sMessage = bundle.getString("WAStandardDialog.DiscardChanges.Message.txt");
		int eAnswer;

		if (isDoNotShowMessageCheckBoxVisible()) {
			//+ Create a "don't show this dialog again" checkbox
			JCheckBox ckbDoNotShow = WsUIUtilities.createCheckBox(bundle,
																"WAStandardDialog.DiscardChanges.DoNotShow.CheckBox",
																1);

			Object[] oaMessage = new Object[] {sMessage, " ", ckbDoNotShow};

			//Show the message.
			eAnswer = JOptionPane.showConfirmDialog(Workspace.getWorkspace(), oaMessage, sTitle,
												   JOptionPane.YES_NO_OPTION,
												   JOptionPane.WARNING_MESSAGE);

			//User may not want to get this message again.
			setUserPreferenceToShowTheDiscardChangesMessage(!ckbDoNotShow.isSelected());
		} else {
			//Show the message.
			eAnswer = JOptionPane.showConfirmDialog(Workspace.getWorkspace(), sMessage, sTitle,
												   JOptionPane.YES_NO_OPTION,
												   JOptionPane.WARNING_MESSAGE);
		}
		// Closing the message box without answering counts as No, so changes are kept.
		return (eAnswer == JOptionPane.YES_OPTION);
	}

	/**
	 * Method called when the Close button is activated.
	 * This method calls onCancel.
	 */
	private boolean onClose() {
		return onCancel();
	}


	/**
	 * Method called when the Apply button is activated; override this method to implement
	 * Apply functionality.
	 */
	protected boolean onApply() {
		// As in onOK(), the result of doDataExchange() is checked, so DataChanged stays set
		// when the save fails.
		if (validateData()) {
			//Save settings
			if (!doDataExchange(true)) {
				return false;
			}
			setDataChanged(false);

			//Inform panel of apply
			if (m_pnlMain != null) {
				m_pnlMain.onParentApply();
			}
			return true;
		}
		return false;
	}

	/**
	 * Method called when the Help button is activated; override this method to implement
	 * help functionality.
	 */
	protected void onHelp() {
		Workspace.getWorkspace().showHelp(getHelpProduct(), getHelpTopic(),
										this, getHelpClassLoader());
	}

	/**
	 * Method that validates the data in the dialog.  By default this calls
	 * the corresponding validateData method on the main panel.
	 *
	 * @return  True if the data is valid for the dialog.
	 */
	protected boolean validateData() {
		if (m_pnlMain != null) {
			return m_pnlMain.validateData();
		} else
			return true;
	}

	/**
	 * Method that moves data between the view and the datamodel.
	 * By default, this calls the appropriate data exchange methods 
	 * on the main panel.
	 * 
	 * @param bSaveToModel True if view should be saved to model,
	 *                      false if model should be saved to view.
	 */
	protected boolean doDataExchange(boolean bSaveToModel) {
		//Attempt move of view to datamodel or vice versa.
		//If catch exception, do not close, display exception to customer.
		if (m_pnlMain != null) {
			try {
				// Loading the view populates the panel's store before moving data into the view;
				// saving only moves view data to the store.
				if (!bSaveToModel) {
					m_pnlMain.populateStore();
					m_pnlMain.moveDataToView();
				} else {
					m_pnlMain.moveDataToStore();
				}
			} 
			catch (MdException e)
			{
             // A metadata exception whose message is "Undisplayable" is suppressed without a
             // message box, but the exchange still reports failure so the dialog stays open.
             if (!(e.getMessage().equalsIgnoreCase("Undisplayable"))) {
                MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
             }
             return false;
		    }
		    catch (RemoteException re) 
		    {
			  	Workspace.handleRemoteException(re);
			  	return false;
		    }
		}

		return true;
	}

	/* ------------------------------------------------------------
		initialization
	------------------------------------------------------------ */
	/**
	 * Dialog's root pane.
	 * Overridden to create a WARootPane.
	 */
	protected JRootPane createRootPane() {
		return new WARootPane();
	}

	/**
	 * Perform one time initialization of dialog; a good place to set up listeners.
	 */
	protected void initialize() {
		//Override the close behavior so that the dialog can refuse to be closed
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (onCancel()) {
					dispose();
				}
			}
		});

		//Instantiate action objects
		m_actOK     = createOKAction();
		m_actCancel = createCancelAction();
		m_actClose  = createCloseAction();
		m_actApply  = createApplyAction();
		m_actHelp   = createHelpAction();

		m_pnlButtons = new JPanel();

		//Instantiate components
		m_btnOk     = new JButton(m_actOK);
		m_btnCancel = new JButton(m_actCancel);
		m_btnClose  = new JButton(m_actClose);
		m_btnApply  = new JButton(m_actApply);
		m_btnHelp   = new JButton(m_actHelp);

		m_btnOk.setName("OK");
		m_btnCancel.setName("Cancel");
		m_btnApply.setName("Apply");
		m_btnHelp.setName("Help");

		//Assign input maps
		updateInputMap();
		updateActionMap();

		//Set some component settings that cannot be done at construction time
		if (m_pnlMain != null) {
			m_pnlMain.setDefaultAction(m_actOK);
		}

		//disable apply button
		m_actApply.setEnabled(false);
	}

	/* ------------------------------------------------------------
		Input maps
	------------------------------------------------------------ */
	/**
	 * Update the input map with the keystrokes for dialog actions.
	 */
	private void updateInputMap() {
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on the layered pane makes these keys work whichever
		// child has focus.
		m_mapInput = getLayeredPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		m_mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		m_mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_MASK), "help");
		m_mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");

		//Add undo/redo mapping
		m_mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), "undo");
		m_mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK), "redo");
	}

	/* ------------------------------------------------------------
		Action maps
	------------------------------------------------------------ */
	/**
	 * Update the action map with the actions for the dialog keystrokes.
	 */
	private void updateActionMap() {
		m_mapAction = getLayeredPane().getActionMap();

		m_mapAction.put("cancel", m_actCancel);
		m_mapAction.put("help", m_actHelp);
		m_mapAction.put("undo", new UndoAction());
		m_mapAction.put("redo", new RedoAction());
	}

	/**
	 * Remove the keystrokes from the input map.
	 */
	private void cleanupInputMap() {
		if (m_mapInput != null) {
			m_mapInput.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
			m_mapInput.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_MASK));
			m_mapInput.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

			m_mapInput.remove(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
			m_mapInput.remove(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
		}
	}

	/**
	 * Remove the actions from the map.
	 */
	private void cleanupActionMap() {
		if (m_mapAction != null) {
			m_mapAction.remove("cancel");
			m_mapAction.remove("help");
			m_mapAction.remove("undo");
			m_mapAction.remove("redo");
		}
	}

	/* ------------------------------------------------------------
		layout widgets
	------------------------------------------------------------ */
	/**
	 * Set up the layout of the main panel and the buttons panel.
	 */
	protected void layoutWidgets() {
		//Create an empty border besides buttons panel
		m_pnlButtons.setBorder(BorderFactory.createEmptyBorder(3, 7, 7, 7));

		Container paneContents = getContentPane();

		if (m_pnlMain != null) {
			paneContents.add(m_pnlMain, BorderLayout.CENTER);
		}

		//Set buttons
		updateButtonsPanel();
		paneContents.add(m_pnlButtons, BorderLayout.SOUTH);

		if (m_pnlMain != null) {
			// Tab from the panel's last field moves to the first visible button. Assumes at least
			// one button is visible, otherwise getComponent(0) throws.
			m_pnlMain.setNextFocusableComponentOnLastFocusableComponent(m_pnlButtons.getComponent(0));
		}
	}

	/* ------------------------------------------------------------
		Button panel methods
	------------------------------------------------------------ */
	/**
	 * Update the button panel with the latest buttons.
	 */
	protected void updateButtonsPanel() {
		// Listeners are removed from the old buttons before removeAll() so buttons that become
		// hidden do not keep the key handler.
		removeKeyListeners(m_pnlButtons, m_KeyHandler);

		m_pnlButtons.removeAll();

		//Add buttons to panel
		m_pnlButtons.setLayout(new WsButtonsLayout());

		if (isOKButtonVisible()) {
			m_pnlButtons.add(m_btnOk);
		}

		if (isCancelButtonVisible()) {
			m_pnlButtons.add(m_btnCancel);
		}

		if (isCloseButtonVisible()) {
			m_pnlButtons.add(m_btnClose);
		}

		if (isApplyButtonVisible()) {
			m_pnlButtons.add(m_btnApply);
		}

		if (isHelpButtonVisible()) {
			m_pnlButtons.add(m_btnHelp);
		}

		//default button resolution
		if (isOKButtonVisible()) {
			((WARootPane) getRootPane()).setRealDefaultButton(m_btnOk);
		} else if (isCloseButtonVisible()) {
			((WARootPane) getRootPane()).setRealDefaultButton(m_btnClose);
		} else {
			((WARootPane) getRootPane()).setRealDefaultButton(m_btnCancel);
		}

		addKeyListeners(m_pnlButtons, m_KeyHandler);
	}

	/* ------------------------------------------------------------
		dispose method
	------------------------------------------------------------ */
	public void dispose() {
		//Save dialog size to app defaults file
		if (m_sSettingsName != null) {
			WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();

			// The stored size is clamped only from below here; the upper bound (screen size less
			// 100 pixels) is applied when it is read back in show(), so an oversized saved value
			// is still corrected on the next open.
			appDefaults.setPropertyInt(m_sSettingsName + ".cx", Math.max(getWidth(), MIN_WIDTH));
			appDefaults.setPropertyInt(m_sSettingsName + ".cy", Math.max(getHeight(), MIN_HEIGHT));
		}

		// Detaches the change listener from a WsUndoManager so it no longer updates this dialog.
		setUndoManager( null );

		//Let the main panel save its settings and clean up,
		//then drop the reference to it.
		if (m_pnlMain != null) {
			// A failure in panel cleanup is logged and does not stop the dialog from disposing.
			try {
				m_pnlMain.saveSettingsAndCleanUp();
			} catch (Exception ex) {
				// The panel has not been entirely cleaned up.
				// Since the dialog is closing, the resources used by the panel will be freed up.
				Workspace.getDefaultLogger().error("Exception during main panel clean up", ex);
			}
			m_pnlMain = null;
		}

		super.dispose();

		//Hack: Not sure why you have to replace the UI input map to get this to work
		//consistently across platforms
		SwingUtilities.replaceUIInputMap(getRootPane(), JComponent.WHEN_IN_FOCUSED_WINDOW, null);

		//disassociate input and action maps
		cleanupInputMap();
		cleanupActionMap();
	}

	/* ------------------------------------------------------------
		protected methods
	------------------------------------------------------------ */
	/**
	 * Center dialog in parent window.
	 */
	protected void center() {
		Dimension szDialog = getSize();
		Dimension szParent = getParent().getSize();
		Point     ptParent = getParent().getLocation();

		//Calculate location
		int x = ptParent.x + ((szParent.width - szDialog.width) / 2);
		int y = ptParent.y + ((szParent.height - szDialog.height) / 2);

		//Keep the dialog within the virtual screen.
		Rectangle rVirtualScreen = WsUIUtilities.getVirtualScreenExtent();

		// Clamps against width and height of the virtual screen rather than x+width, so the
		// right/bottom limit assumes the extent starts at the origin. The max is applied last, so
		// when the dialog is wider than the screen the left edge is kept visible.
		x = Math.max(rVirtualScreen.x, Math.min(x, rVirtualScreen.width - szDialog.width));
		y = Math.max(rVirtualScreen.y, Math.min(y, rVirtualScreen.height - szDialog.height));

		setLocation(x, y);
	}
		
	/**
	 * Return the bounding rectangle for all monitors connected to the workstation.
	 */
	public static Rectangle getVirtualScreenExtent()
	{
		return WsUIUtilities.getVirtualScreenExtent();
	}	

	/**
	 * Create component key listener.
	 */
	protected cKeyHandler createKeyListener() {
		return new cKeyHandler();
	}

	/**
	 * Recurse through a container's children and add a key listener.
	 * 
	 * @param container container whose children are to be processed
	 * @param keyHandler  key listener
	 */
	protected void addKeyListeners(Container container, cKeyHandler keyHandler) {
		Component[] aComps = container.getComponents();
		int         nComps = aComps.length;

		// Recurses into every child container so nested fields get the handler too; it must mirror
		// removeKeyListeners to avoid duplicate listeners.
		for (int iComp = 0; iComp < nComps; ++iComp) {
			aComps[iComp].addKeyListener(keyHandler);

			if (aComps[iComp] instanceof Container) {
				addKeyListeners((Container) aComps[iComp], keyHandler);
			}
		}
	}

	/**
	 * Recurse through a container's children and remove a key listener.
	 * 
	 * @param container container whose children are to be processed
	 * @param keyHandler  key listener
	 */
	protected void removeKeyListeners(Container container, cKeyHandler keyHandler) {
		Component[] aComps = container.getComponents();
		int         nComps = aComps.length;

		for (int iComp = 0; iComp < nComps; ++iComp) {
			aComps[iComp].removeKeyListener(keyHandler);

			if (aComps[iComp] instanceof Container) {
				removeKeyListeners((Container) aComps[iComp], keyHandler);
			}
		}
	}

	/* ------------------------------------------------------------
		Key listener
	------------------------------------------------------------ */
	protected class cKeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			// No key handling by default; subclasses may override.
		}
	}

	/* ------------------------------------------------------------
		property change listeners
	------------------------------------------------------------ */
	/**
	 * Listener for DataChanged properties of this dialog.
	 */
	protected class cDataChangedListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// Apply is enabled exactly while the dialog has unsaved changes. Before initialize()
			// the action does not exist yet, so early DataChanged events are ignored here.
			boolean bEnable = ((Boolean) e.getNewValue()).booleanValue();

			if (m_actApply != null) {
				m_actApply.setEnabled(bEnable);
			}
		}
	}

	/**
	 * Listener for DataChanged properties in the main panel.
	 */
	protected class cPanelDataChangedListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			//Re-route to dialog, so that derived classes don't need to override
			//this method (the dialog will fire the dialog's data changed method)
			
			// If our undo manager is a WsUndoManager, we bypass panel data changes as they will be
			// tripped via the WsUndoManager change events. This is done because a change may not
			// trigger the undo manager and the WsUndoManager is needed to accurately determine that
			// data has changed, otherwise next time the dialog opens the apply button may be active
			if( m_mgrUndo instanceof WsUndoManager )
				return;
			
			setDataChanged(((Boolean) e.getNewValue()).booleanValue());
		}
	}

	/* ------------------------------------------------------------
		UndoManager listener
	------------------------------------------------------------ */
	/** Monitor an undo manager for changes. */ 
	private class UndoManagerListener implements ChangeListener {
		public void stateChanged(ChangeEvent ev) {
			// Set the data changed property with the undo manager can undo value
			setDataChanged(getUndoManager().canUndo());
		}
	}

	/* ------------------------------------------------------------
		action objects
	------------------------------------------------------------ */
	protected Action createOKAction() {
		return new OKAction();
	}

	protected Action createCancelAction() {
		return new CancelAction();
	}

	protected Action createCloseAction() {
		return new CloseAction();
	}

	protected Action createApplyAction() {
		return new ApplyAction();
	}

	protected Action createHelpAction() {
		return new HelpAction();
	}

	/*
	 * Action classes
	 */
	private class OKAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public OKAction() {
			putValue(NAME, bundle.getString("Common.OK.txt"));
		}

		public void actionPerformed(ActionEvent ev) {
			//Rely on button's listener (if applicable).
			//If button is disabled, handle accelerator.
			if (ev.getSource() != m_btnOk) {
				if (onOK()) {
					dispose();
				}
			} else {
				WAStandardDialog.this.actionPerformed(ev);
			}
		}
	}

	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CancelAction() {
			putValue(NAME, bundle.getString("Common.Cancel.txt"));
		}

		public void actionPerformed(ActionEvent ev) {
			//Rely on button's listener (if applicable).
			//If button is disabled, handle accelerator.
			if (ev.getSource() != m_btnCancel) {
				if (onCancel()) {
					dispose();
				}
			} else {
				WAStandardDialog.this.actionPerformed(ev);
			}
		}
	}

	private class CloseAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CloseAction() {
			putValue(NAME, bundle.getString("Common.Close.txt"));
		}

		public void actionPerformed(ActionEvent ev) {
			// Close shares Cancel's rules: a read-only dialog closes at once, otherwise the panel
			// and the discard-changes prompt may veto.
			if (onClose()) {
				dispose();
			}
		}
	}

	private class ApplyAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ApplyAction() {
			putValue(NAME, bundle.getString("Common.Apply.txt"));
			// The first character of the resource string is the mnemonic; an empty string throws
			// here.
			putValue(MNEMONIC_KEY, new Integer(bundle.getString("Common.Apply.mnem").charAt(0)));
		}

		public void actionPerformed(ActionEvent ev) {
			//Pass onto action performed default handler
			WAStandardDialog.this.actionPerformed(ev);
		}
	}

	private class HelpAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public HelpAction() {
			putValue(NAME, bundle.getString("Common.Help.txt"));
			putValue(MNEMONIC_KEY, new Integer(bundle.getString("Common.Help.mnem").charAt(0)));
		}

		public void actionPerformed(ActionEvent ev) {
			// F1 and Shift+F1 arrive with a non-button source and open help directly.
			if (ev.getSource() != m_btnHelp) {
				onHelp();
			} else {
				WAStandardDialog.this.actionPerformed(ev);
			}
		}
	}

	/** Undoing the last edit */
	private class UndoAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent ev)
		{
			// Undo and redo are no-ops without an undo manager or when nothing can be undone or
			// redone.
			if(m_mgrUndo == null)
				return;
			
			if(m_mgrUndo.canUndo()) {
				m_mgrUndo.undo();
			}
		}
	}

	/** Redoing the last undone edit */
	private class RedoAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent ev)
		{
			if(m_mgrUndo == null)
				return;
			
			if(m_mgrUndo.canRedo()) {
				m_mgrUndo.redo();
			}
		}
	}
}
