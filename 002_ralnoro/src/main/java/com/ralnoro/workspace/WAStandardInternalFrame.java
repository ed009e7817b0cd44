package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class WAStandardInternalFrame extends WAInternalFrame
		implements ActionListener {

	private static final long serialVersionUID = 1L;

	//
	// Types
	//
	/**
	 * Used as the return value of getReturnValue().
	 */
	public static final int OK = 1;
	public static final int CANCEL = 2;

	/**
	 * Property that reports whether data has changed inside the dialog.
	 * 
	 * @see  #isDataChanged()
	 */
	protected static final String DATA_CHANGED_PROPERTY = "DataChanged";
	/**
	 * The name of the property that denotes whether the frame should 
	 * prompt the user about changes in data when the cancel/close action
	 * is invoked.
	 */
	public static final String DataChangedPromptProperty = "PromptAboutDataChanged";

	private static final WAdminResource bundle =
			WAdminResource.getBundle(WAStandardInternalFrame.class);

	/**
	 * This flag is static and is shared by every frame of this class and its subclasses.
	 */
	private static boolean s_bDoNotShowMessageCheckBoxVisible = true;
	public static void setDoNotShowMessageCheckBoxVisible(boolean bVisible) {
		s_bDoNotShowMessageCheckBoxVisible = bVisible;
	}
	public static boolean isDoNotShowMessageCheckBoxVisible() {
		return s_bDoNotShowMessageCheckBoxVisible;
	}

	// This value is maintained as a preference, so it is shared across
	// instances of this class and its subclasses.
	private static void setUserPreferenceToShowTheDiscardChangesMessage(
			boolean bShow) {
		WAStandardDialog.setUserPreferenceToShowTheDiscardChangesMessage(
				bShow);
	}

	// This value is maintained as a preference, so it is shared across
	// instances of this class and its subclasses.
	private static boolean isUserPreferenceToShowTheDiscardChangesMessage() {
		return WAStandardDialog.isUserPreferenceToShowTheDiscardChangesMessage();
	}

	/**
	 * Denotes whether the initialize method has been called.
	 */
	protected boolean m_bInitialized;
	/**
	 * Denotes whether the change happened in the dialog
	 */
	protected boolean m_bDataChanged;

	protected int m_eReturnValue;
	/**
	 * The non-decorated title.
	 */
	protected String m_sRealTitle;
	/**
	 * The help topic ID for this dialog.
	 */
	protected String m_sHelpTopic;
	/**
	 * The help product for this dialog.
	 */
	protected String m_sHelpProduct;

	private boolean m_bButtonsPanelVisible;
	private boolean m_bOKButtonVisible;
	private boolean m_bCancelButtonVisible;
	private boolean m_bCloseButtonVisible;
	private boolean m_bApplyButtonVisible;
	private boolean m_bHelpButtonVisible;

	private Action m_actOK;
	private Action m_actCancel;
	private WsAbstractAction m_actApply;
	private Action m_actHelp;
	protected JPanel m_pnlButtons;
	protected JButton m_btnOk;
	protected JButton m_btnCancel;
	protected JButton m_btnClose;
	protected JButton m_btnApply;
	protected JButton m_btnHelp;
	protected WAPanel m_pnlMain;
	protected cKeyHandler m_KeyHandler;
	/**
	 * Used to detect when something in the dialog has changed during editing.
	 */
	protected PropertyChangeListener m_lsnrDataChanged;
	/**
	 * Used to receive changes in a panel used inside a modal dialog and set
	 * the dataChanged property of the modal dialog accordingly.
	 */
	protected PropertyChangeListener m_lsnrPanelDataChanged;
	/**
	 * The input map that is used by this frame.
	 */
	protected InputMap m_mapInput;
	/**
	 * The action map that is used by this frame.
	 */
	private ActionMap m_mapAction;

	public WAStandardInternalFrame(String sTitle) {

		this(sTitle, null);
	}

	public WAStandardInternalFrame(String sTitle, WAPanel pnlMain) {

		super(sTitle, true, true, true, true);
		setButtonsPanelVisible(true);
		setOKButtonVisible(true);
		setCancelButtonVisible(true);
		setCloseButtonVisible(false);
		setApplyButtonVisible(true);
		setHelpButtonVisible(true);

		m_KeyHandler = createKeyListener();
		m_lsnrDataChanged = new cDataChangedListener();
		m_lsnrPanelDataChanged = new cPanelDataChangedListener();
		addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrDataChanged);

		setBackground(SystemColor.control);
		setTitle(sTitle);

		if (pnlMain != null) {
			setMainPanel(pnlMain);
		}
	}

    public WAUndoManager getWAUndoManager()
    {
        return m_pnlMain.getWAUndoManager();
    }

	public int getReturnValue() {
		return m_eReturnValue;
	}

	public void setMainPanel(WAPanel pnlMain) {
		// The old panel is detached in the reverse order of attaching: the listener, then the key
		// handlers, then the component, then the border. This keeps a panel that has been replaced
		// from driving this frame's DataChanged state or its keys.
		if (m_pnlMain != null) {
			m_pnlMain.removePropertyChangeListener(DATA_CHANGED_PROPERTY,
					m_lsnrPanelDataChanged);
			removeKeyListeners(m_pnlMain, m_KeyHandler);
			getContentPane().remove(m_pnlMain);
			restoreMainPanelBorder();
		}

		m_pnlMain = pnlMain;

		if (m_pnlMain != null) {
			getContentPane().add(m_pnlMain, BorderLayout.CENTER);
			addKeyListeners(m_pnlMain, m_KeyHandler);
			m_pnlMain.addPropertyChangeListener(DATA_CHANGED_PROPERTY,
					m_lsnrPanelDataChanged);
			// A new panel takes on the frame's current editable state, so swapping panels cannot
			// bring back editing on a read-only frame.
			m_pnlMain.setEditable(m_bEditable);
			createMainPanelBorder();
		}
	}

	public WAPanel getMainPanel() {
		return m_pnlMain;
	}

	/**
	 * Sets this frame's title.
	 * 
	 * @param sTitle  the title
	 */
	public void setTitle(String sTitle) {
		m_sRealTitle = sTitle;
		refreshTitle();
	}

	/**
	 * Sets the frame's title, updating it with edit mode symbols if needed.
	 */
	protected void refreshTitle() {
		// The change and read-only markers are appended to m_sRealTitle, so getTitle never returns
		// the undecorated title.
		String sChange = isDataChanged() ? " "
			+ bundle.getString("Common.DataChangedIndicator.txt") : "";
		String sBrowse = !isEditable() ? " "
			+ bundle.getString("Common.ReadOnlyIndicator.txt") : "";
		super.setTitle(m_sRealTitle + sChange + sBrowse);
	}

	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);
		// A read-only frame hides OK and Apply. The buttons panel is rebuilt only once initialize
		// has created it.
		setOKButtonVisible(bEditable);
		setApplyButtonVisible(bEditable);

		if (m_pnlMain != null) {
			m_pnlMain.setEditable(bEditable);
		}

		if (m_pnlButtons != null) {
			updateButtonsPanel();
		}
		
		if (m_actApply != null) {
			// Apply stays disabled while the frame is read-only, even if there are pending
			// changes.
			m_actApply.setEnabled(bEditable && isDataChanged());
		}
		refreshTitle();
	}

    public ClassLoader getHelpClassLoader()
    {
        return m_pnlMain != null ? m_pnlMain.getHelpClassLoader() : null;
    }

    public void setHelpTopic(String sHelpTopic)
	{
		m_sHelpTopic = sHelpTopic;
	}

	public String getHelpTopic()
	{
		String sHelpTopic = null;
		if (m_pnlMain != null)
		{
			sHelpTopic = m_pnlMain.getHelpTopic();
		}
		// The panel's help topic takes precedence. The frame's own topic is used only when there
		// is no panel or the panel returns null.
		if (sHelpTopic == null)
		{
			sHelpTopic = m_sHelpTopic;
		}
		return sHelpTopic;
	}

	public void setHelpProduct(String sHelpProduct)
	{
		m_sHelpProduct = sHelpProduct;
	}

	public String getHelpProduct()
	{
		String sHelpProduct = null;
		if (m_pnlMain != null)
		{
			sHelpProduct = m_pnlMain.getHelpProduct();
		}
		if (sHelpProduct == null)
		{
			sHelpProduct = m_sHelpProduct;
		}
		return sHelpProduct;
	}

    public void setDataChanged(boolean bDataChanged) {
     
        // The property fires only on an actual change. That event refreshes the title and the
        // Apply state through cDataChangedListener.
        if (m_bDataChanged != bDataChanged) {
        
            boolean bOld = m_bDataChanged;
            m_bDataChanged = bDataChanged;

            firePropertyChange(DATA_CHANGED_PROPERTY, bOld, bDataChanged);
        }
    }
    
	public boolean isDataChanged() {
		return m_bDataChanged;
	}
	
	public void setButtonsPanelVisible(boolean bVisible) {
		m_bButtonsPanelVisible = bVisible;
	}

	public boolean isButtonsPanelVisible() {
		return m_bButtonsPanelVisible;
	}

	public boolean isOKButtonVisible() {
		return m_bOKButtonVisible;
	}

	public void setOKButtonVisible(boolean visible) {
		m_bOKButtonVisible = visible;
	}

	public boolean isCancelButtonVisible() {
		return m_bCancelButtonVisible;
	}

	public void setCancelButtonVisible(boolean visible) {
		m_bCancelButtonVisible = visible;
	}

	public boolean isCloseButtonVisible() {
		return m_bCloseButtonVisible;
	}

	public void setCloseButtonVisible(boolean visible) {
		m_bCloseButtonVisible = visible;
	}

	public boolean isApplyButtonVisible() {
		return m_bApplyButtonVisible;
	}

	public void setApplyButtonVisible(boolean visible) {
		m_bApplyButtonVisible = visible;
	}

	public boolean isHelpButtonVisible() {
		return m_bHelpButtonVisible;
	}

	public void setHelpButtonVisible(boolean visible) {
		m_bHelpButtonVisible = visible;
	}

	// Determines the default input focus component for this frame, or the
	// frame itself if no component can take the focus.
	public Component getDefaultFocusComponent() {
		Component cmp = null;
		if (m_pnlMain != null) {
			cmp = CustomLayoutFocusTraversalPolicy
					.getDefaultFocusComponent(m_pnlMain);
		}
		if (cmp == null && m_pnlButtons != null) {
			cmp = CustomLayoutFocusTraversalPolicy
					.getDefaultFocusComponent(m_pnlButtons);
		}
		return (cmp != null) ? cmp : this;
	}

	/**
	 * creates the UI on first use.
	 */
	public void pack() {
		// initialize and layoutWidgets run only once, on the first pack. Buttons, actions and key
		// bindings do not exist before then, so setEditable and updateWorkspaceUIComponents guard
		// against or depend on this having happened.
		if (!m_bInitialized) {
			initialize();
			layoutWidgets();
			m_bInitialized = true;
		}

		super.pack();
	}

	/**
	 * calls pack if necessary.
	 */
	public void show() {
		pack();
		onShow();
		super.show();
		
		// Now that the frame is visible, restore the real default button.
        WARootPane rootPane = (WARootPane) getRootPane();
		rootPane.setDefaultButton(rootPane.getRealDefaultButton());
		
		Component comp = getDefaultFocusComponent();
		// getDefaultFocusComponent never returns null, because it falls back to the frame itself.
		comp.requestFocus();
	}

	public void moveToFront() {
		super.moveToFront();
		// Restore the real default button after moving to front.
        WARootPane rootPane = (WARootPane) getRootPane();
		rootPane.setDefaultButton(rootPane.getRealDefaultButton());
	}

	/**
	 * Add a little margin around the main panel so the border of its panel appears 'inside' the dialog.
	 */
	protected void createMainPanelBorder() {
		// The margin is 4 pixels when the buttons panel is shown and 3 when it is not. It is
		// chosen when the panel is attached, so toggling the buttons panel afterwards leaves the
		// old margin in place.
		int width = isButtonsPanelVisible() ? 4 : 3;
		Border brdrOuter = BorderFactory.createEmptyBorder(width, width, width,
				width);
		Border brdrInner = m_pnlMain.getBorder();
		m_pnlMain.setBorder(BorderFactory.createCompoundBorder(brdrOuter,
				brdrInner));
	}

	protected void restoreMainPanelBorder() {
		// This assumes the border was wrapped by createMainPanelBorder when the panel was
		// attached. Unwrapping it hands back the panel's own border, so a panel that is detached
		// and attached again does not collect nested margins.
		CompoundBorder brdrCompound = (CompoundBorder) m_pnlMain.getBorder();
		m_pnlMain.setBorder(brdrCompound.getInsideBorder());
	}

	// Called when one of the buttons is clicked.
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		if (src == m_btnOk) {
			if (onOK()) {
				close();
			}
		} else if (src == m_btnCancel) {
			close();
		} else if (src == m_btnApply) {
			onApply();
		} else if (src == m_btnHelp) {
			onHelp();
		}
	}

	// Called just before the dialog is shown.
	protected void onShow() {
		doDataExchange(false); // Move data from the view to the UI.
	}

	// Called when the OK button is pressed. A successful update or insert of the
	// datastore
	// item should result in 'true', or failure should result in 'false'.
	protected boolean onOK() {

		// Give the panel a chance to prevent the dialog from closing.
		if (m_pnlMain == null || m_pnlMain.canClose()) {
			// Validation runs before the exchange, so invalid input never reaches the model and
			// the return value stays unchanged.
			if (validateData() && doDataExchange(true)) {
				m_eReturnValue = OK;
				if (m_pnlMain != null) {
					m_pnlMain.onParentOK();
				}
				return true;
			}
		}

		return false;
	}

	protected boolean onCancel() {
		// A read-only frame closes at once without consulting canClose or prompting about changes.
		if (!isEditable()) {
			m_eReturnValue = CANCEL;
			if (m_pnlMain != null) {
				m_pnlMain.onParentCancel();
			}
			return true;
		}

		// Give the panel a chance to prevent the dialog from closing.
		if (m_pnlMain == null || m_pnlMain.canClose()) {
			// User Preference to show message before discarding/saving changes
			if (isUserPreferenceToShowTheDiscardChangesMessage()
					&& isDataChanged()) {
				int eAnswer = showDiscardChangesMessage();

				// YES saves through onOK, so a failed validation or save keeps the frame open.
				// CANCEL or closing the prompt aborts the close. NO falls through and discards the
				// changes.
				if (eAnswer == JOptionPane.YES_OPTION) {
					return onOK();
				} else if (eAnswer == JOptionPane.CANCEL_OPTION ||
						eAnswer == JOptionPane.CLOSED_OPTION) {
					return false;
				}
			}

			m_eReturnValue = CANCEL;
			if (m_pnlMain != null) {
				m_pnlMain.onParentCancel();
			}
			return true;
		}

		return false;
	}

	private int showDiscardChangesMessage() {
		String sMessage =bundle.formatString(
				"WAStandardInternalFrame.SaveChanges.Message.fmt",
				m_sRealTitle);
		return JOptionPane.showConfirmDialog(Workspace.getWorkspace(),
				sMessage, m_sRealTitle, JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
	}

	protected boolean onApply() {
		// If required fields empty or invalid input make you stay in dialog.
		if (validateData() && doDataExchange(true)) {
			// DataChanged is cleared and onParentApply runs only when the exchange succeeds.
			setDataChanged(false);

			if (m_pnlMain != null) {
				m_pnlMain.onParentApply();
			}

			return true;
		} else {
			return false;
		}
	}

	// Called when the help button is pressed.
	protected void onHelp() {
		Workspace.getWorkspace().showHelp(getHelpProduct(), getHelpTopic(), Workspace.getWorkspace(), getHelpClassLoader());
	}

	public void refresh() {
		if (m_pnlMain != null) {
			try {
				m_pnlMain.refresh();
				setDataChanged(false);
			} catch (MdException e) {
				MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
			} catch (RemoteException re) {
				Workspace.handleRemoteException(re);
			}
		}
	}

	// Validates the user's input; by default the main panel decides.
	protected boolean validateData() {
		if (m_pnlMain != null) {
			return m_pnlMain.validateData();
		} else {
			return true;
		}
	}

	// Moves data between the main panel and the model.
	protected boolean doDataExchange(boolean bSaveToModel) {
		// When saving from a WsNewView, the view's own save stands in for validation of the
		// panel's store transfer and always reports success. Loading still goes through the panel.
		if (bSaveToModel && getView() instanceof WsNewView) {
			 ((WsNewView) getView()).save();
			return true;
		}
		
		if (m_pnlMain != null) {
			try {
				// On load the store is populated before the data moves into the view, so the view
				// always shows freshly loaded store data.
				if (!bSaveToModel) {
					m_pnlMain.populateStore();
					m_pnlMain.moveDataToView();
				} else {
					m_pnlMain.moveDataToStore();
				}
				return true;
			} catch (MdException e) {
				// An MdException whose message is "Undisplayable", compared without regard to
				// case, still fails the exchange but shows no message.
				if (!"Undisplayable".equalsIgnoreCase(e.getMessage())) {
					MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
				}
			} catch (RemoteException re) {
				Workspace.handleRemoteException(re);
			}

			// Both exception paths end here, so a failed exchange makes onOK return false and the
			// frame stays open.
			return false;
		} else {
			return true;
		}
	}

	protected JRootPane createRootPane()
	{
		return new WARootPane();
	}

	protected void initialize() {
		// Veto closing the frame when onCancel refuses it.
		addVetoableChangeListener(new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent e)
					throws PropertyVetoException {
				String sProperty = e.getPropertyName();
				if (sProperty.equals(IS_CLOSED_PROPERTY)) {
					boolean bOld = ((Boolean) e.getOldValue()).booleanValue();
					boolean bNew = ((Boolean) e.getNewValue()).booleanValue();

					// A veto is raised only on a false-to-true change of the closed property.
					// onCancel returning false, for example when the user answers Cancel in the
					// discard prompt, throws the veto and the frame stays open.
					if ((!bOld && bNew) && !onCancel()) {
						throw new PropertyVetoException("close cancelled", e);
					}
				}
			}
		});

		m_actOK = createOKAction();
		m_actCancel = createCancelAction();
		m_actApply = createApplyAction();
		m_actHelp = createHelpAction();

		m_pnlButtons = new JPanel();
		m_btnOk = new JButton(m_actOK);
		m_btnCancel = new JButton(m_actCancel);
		// m_actClose is not created in this class. The Close button relies on it being set
		// elsewhere before initialize runs.
		m_btnClose = new JButton(m_actClose);
		m_btnApply = new JButton(m_actApply);
		m_btnHelp = new JButton(m_actHelp);

		m_btnOk.setName("OK");
		m_btnCancel.setName("Cancel");
		m_btnApply.setName("Apply");
		m_btnHelp.setName("Help");

		// Set up the input map and action map for this frame. 
		updateInputMap();
		updateActionMap();

		// Apply starts disabled and is enabled only by a DataChanged change to true while the
		// frame is editable.
		m_actApply.setEnabled(false);
	}

	protected void layoutWidgets() {
		// Add a margin around the buttons panel so buttons don't touch edges.
		m_pnlButtons.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		Container paneContents = getContentPane();

		if (m_pnlMain != null) {
			paneContents.add(m_pnlMain, BorderLayout.CENTER);
		}

		if (isButtonsPanelVisible()) {
			updateButtonsPanel();
			// Ensure buttons panel is hard right
			JPanel pnlRightAligned = new JPanel(new FlowLayout(
					FlowLayout.RIGHT, 0, 0));
			pnlRightAligned.add(m_pnlButtons);
			paneContents.add(pnlRightAligned, BorderLayout.SOUTH);
		}

		// Set up the main panel to tab to a button.
		if (m_pnlMain != null) {
			m_pnlMain.setNextFocusableComponentOnLastFocusableComponent(CustomLayoutFocusTraversalPolicy
					.getDefaultFocusComponent(m_pnlButtons));
		}
	}

	/**
	 * Rebuilds the buttons panel and chooses the real default button:
	 * OK if visible, else Close if visible, else Cancel.
	 */
	protected void updateButtonsPanel() {
		// Key handlers are removed before removeAll and added again after the rebuild, so each
		// button carries exactly one handler.
		removeKeyListeners(m_pnlButtons, m_KeyHandler);
		m_pnlButtons.removeAll();
		// The grid has one row with a 5-pixel gap between buttons. With five visible buttons
		// GridLayout adds columns as needed.
		m_pnlButtons.setLayout(new GridLayout(1, 4, 5, 0));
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
		
		// The default button follows the order OK, then Close, then Cancel. Cancel is chosen even
		// when it is hidden.
		if (isOKButtonVisible())
        {
            ((WARootPane) getRootPane()).setRealDefaultButton(m_btnOk);
		}
		else if (isCloseButtonVisible()) 
        {    		
            ((WARootPane) getRootPane()).setRealDefaultButton(m_btnClose);
        }
		else
		{
            ((WARootPane) getRootPane()).setRealDefaultButton(m_btnCancel);			
		}

		addKeyListeners(m_pnlButtons, m_KeyHandler);
	}

	public void dispose() {
		if (m_pnlMain != null) {
			try {
				// Failures during the panel's cleanup are logged and swallowed, so super.dispose
				// and the key map cleanup still run.
				m_pnlMain.saveSettingsAndCleanUp();
			} catch (Exception ex) {
				Workspace.getDefaultLogger().error("Exception during main panel clean up", ex);
			}
		}
		
		// Perform any clean up that the superclass or subclasses need.
		super.dispose();

		m_KeyHandler = null;
		m_pnlMain = null;

		cleanupInputMap();
		cleanupActionMap();
	}
    
	protected void updateInputMap()
	{
        // Keys work while any component inside the frame has the focus.
        m_mapInput = getLayeredPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		m_mapInput.put( KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel" );
        m_mapInput.put( KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help" );
    }

	/**
	 * Creates and initializes the ActionMap object for this frame.
	 */
	private void updateActionMap()
	{
		m_mapAction = getLayeredPane().getActionMap();
		m_mapAction.put("cancel", m_actCancel);
        m_mapAction.put("help", m_actHelp);
	}
    
	/**
	 * Cleans up the input map for this frame.
	 */
	protected void cleanupInputMap() 
	{    
		if (m_mapInput != null) 
		{
			m_mapInput.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
            m_mapInput.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		}
	}
    
	/**
	 * Cleans up the action map for this frame.
	 */
	private void cleanupActionMap() 
	{    
		if (m_mapAction != null) 
		{
			m_mapAction.remove("cancel");
            m_mapAction.remove("help");
		}
	}

	public void updateWorkspaceUIComponents(boolean bActive) {
		super.updateWorkspaceUIComponents(bActive);

		if (m_pnlMain != null) {
			m_pnlMain.updateWorkspaceUIComponents(bActive);
		}

		// This assumes initialize has run, because m_actApply is null until the first pack.
		m_actApply.setActive(bActive);
	}

	protected cKeyHandler createKeyListener() {
		return new cKeyHandler();
	}

	// Adds the key handler to every component in the container, recursively.
	protected void addKeyListeners(Container container, cKeyHandler keyHandler) {
		Component[] aComps = container.getComponents();
		int nComps = aComps.length;
		// The handler is added at every level of nesting, so components added later to the panel
		// do not get it.
		for (int iComp = 0; iComp < nComps; iComp++) {
			aComps[iComp].addKeyListener(keyHandler);
			if (aComps[iComp] instanceof Container) {
				addKeyListeners((Container) aComps[iComp], keyHandler);
			}
		}
	}

	// Removes the key handler from every component in the container, recursively.
	protected void removeKeyListeners(Container container, cKeyHandler keyHandler) {
		Component[] aComps = container.getComponents();
		int nComps = aComps.length;
		for (int iComp = 0; iComp < nComps; iComp++) {
			aComps[iComp].removeKeyListener(keyHandler);
			if (aComps[iComp] instanceof Container) {
				removeKeyListeners((Container) aComps[iComp], keyHandler);
			}
		}
	}

	/**
	 * Does nothing - may be overridden by subclasses to introduce additional key commands.
	 */
	protected class cKeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
		}
	}

	// The frame listens for the DATA_CHANGED_PROPERTY to tell it when
	// content has changed, which should cause the Apply button to be enabled.
	protected class cDataChangedListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// Apply is enabled only while the frame is editable and the new value is true.
			boolean bEnable = ((Boolean) e.getNewValue()).booleanValue() && isEditable();

			if (m_actApply != null) {
				m_actApply.setEnabled(bEnable);
			}

			refreshTitle();
		}
	}

	protected class cPanelDataChangedListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// Pass data changed events from the panel to the dialog itself.
			setDataChanged(((Boolean) e.getNewValue()).booleanValue());
		}
	}

	//
	// Create the actions
	//
	private Action createOKAction() {
		return new OKAction();
	}

	private Action createCancelAction() {
		return new CancelAction();
	}

	protected WsAbstractAction createCloseAction() {
		return new CloseAction();
	}

	private WsAbstractAction createApplyAction() {
		return new ApplyAction();
	}

	private Action createHelpAction() {
		return new cHelpAction();
	}

	private class OKAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public OKAction() {
			putValue(NAME, bundle.getString("Common.OK.txt"));
		}


		/**
		 * OK button event handler.
		 */
		public void actionPerformed(ActionEvent ev) {
			if (WAStandardInternalFrame.this.onOK()) {
				WAStandardInternalFrame.this.close();
			}
		}
	}

	private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public CancelAction() {
			putValue(NAME, bundle.getString("Common.Cancel.txt"));
		}

		/**
		 * Cancel button event handler.
		 */
		public void actionPerformed(ActionEvent ev) {
			close();
		}
	}

	private class CloseAction extends WsAbstractAction {

		private static final long serialVersionUID = 1L;

		public CloseAction() {
			setText(bundle.getString("Common.Close.txt"));
			setMenuSupportId("close");
		}

		/**
		 * Close button event handler.
		 */
		public void actionPerformed(ActionEvent ev) {
			close();
		}
	}

	private class ApplyAction extends WsAbstractAction {

		private static final long serialVersionUID = 1L;

		public ApplyAction() {
			putValue(NAME, bundle.getString("Common.Apply.txt"));
			// The mnemonic is the first character of the bundle string. An empty string throws
			// StringIndexOutOfBoundsException.
			putValue(MNEMONIC_KEY, new Integer(bundle.getString(
					"Common.Apply.mnem").charAt(0)));
		}

		/**
		 * Apply button event handler.
		 */
		public void actionPerformed(ActionEvent e) {

			// Events from the Apply button and the Apply action are handled alike.
			onApply();
		}
	}

	/**
	 * Help button event handler
	 */
	protected class cHelpAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public cHelpAction() {
            putValue(Action.NAME, bundle.getString("Common.Help.txt"));
            putValue(Action.MNEMONIC_KEY, new Integer(bundle.getString("Common.Help.mnem").charAt(0)));
        }
        
        public void actionPerformed(ActionEvent e)
        {
			onHelp();
        }
    }
}
