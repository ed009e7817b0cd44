package com.ralnoro.workspace;

/**
 * Base class for New Views.
 */
public abstract class WsAbstractNewView implements WsNewView {
	// The id for the object being viewed
	private String m_sID;

	// The name of the object being viewed
	private String m_sName;

	// The main panel for the view
	private WAPanel m_pnlMain;

	// The internal frame that holds the view
	private WAStandardInternalFrame m_frm;

	/**
	 * Constructor that takes the id of the object being viewed as well as its
	 * type and name.
	 * 
	 * @param sID
	 *            String representing the object's id.
	 * @param sType
	 *            String representing the object's type.
	 * @param sName
	 *            String representing the object's name.
	 */
	protected WsAbstractNewView(String sID, String sType, String sName) {
		// Store the id
		m_sID = sID;

		// Store the name
		m_sName = sName;

		// Create the main panel and frame for this view
		m_pnlMain = createMainPanel();
		// The panel is created before the frame and must not be null, because its isEditable, load
		// and save results are used directly by this view. getFrameTitle and the other hooks run
		// here, before any subclass constructor body.
		m_frm = createFrame();

		// Set whether the frame is editable or not.
		m_frm.setEditable(m_pnlMain.isEditable());
		// setEditable is taken from the panel first, so the frame knows its editable state before
		// the panel is installed.
		m_frm.setMainPanel(m_pnlMain);
		m_frm.setTitle(getFrameTitle());
		m_frm.setFrameIcon(getFrameIcon());
		m_frm.setDefaultsName(getDefaultsName());
		m_frm.useDefaultSize(true);

		// Set the frame's view:
		m_frm.setView(this);
	}

	/**
	 * @return The string describing the defaults name of the new view (example
	 *         "LogonDefaults"); or null if the view will not contain one.
	 */
	protected abstract String getDefaultsName();

	/**
	 * @return The string describing the title of the new view (example
	 *         "Logon"); or null if the view will not contain one.
	 */
	protected abstract String getFrameTitle();

	/**
	 * @return The Icon to be used in the frame, example is
	 *         "Resources.Administration_frame_icon" or null if the view will
	 *         not contain a frame.
	 */
	protected abstract javax.swing.Icon getFrameIcon();

	/**
	 * @return The WAStandardInternalFrame to be used example is
	 *         "new WAStandardInternalFrame()"
	 */
	protected abstract WAStandardInternalFrame createFrame();

	/**
	 * @return The WAPanel to be used in the new view, or null if the view will
	 *         not contain one.
	 */
	protected abstract WAPanel createMainPanel();

	/**
	 * The Internal Frame that will be saved in the workspace.
	 * 
	 * @return the Internal Frame associated with this NewView
	 */
	@Override
	public WAInternalFrame getFrame() {
		// Returns null after dispose.
		return m_frm;
	}

	/**
	 * The id of the object being viewed in this internal frame.
	 * 
	 * @return the id of this internal frame
	 */
	@Override
	public String getID() {
		// return the id
		return m_sID;
	}

	/**
	 * The name of the object being viewed in this internal frame. Can be used
	 * by subclasses.
	 * 
	 * @return the name of this internal frame
	 */
	protected String getName() {
		// return the name
		return m_sName;
	}

	/**
	 * Brings the view to the top and displays it on the workspace.
	 */
	@Override
	public void show() {
		// First, lock the id in the workspace:
		WsLockManager.getInstance().addLock(m_sID);

		// Now show the workspace frame:
		m_frm.show();

		// Lastly load the data in the main panel
		if (!m_pnlMain.load()) {
			// The load has failed so close the frame
			m_frm.close();
		}
	}

	/**
	 * Saves the view.
	 * 
	 * @return A boolean indicating whether the view has been saved or not.
	 */
	@Override
	public boolean save() {
		// Return the value of the panel
		return m_pnlMain.save();
	}

	/**
	 * Causes this new view to release all of its resources. After this method
	 * has been called, the view should not be used.
	 */
	@Override
	public void dispose() {
		// Remove the lock for the id
		WsLockManager.getInstance().removeLock(m_sID);

		// Release the frame
		if (m_frm != null) {
			// Remove the view from the frame
			m_frm.setView(null);

			// Clear the frame reference
			m_frm = null;
		}
	}
}
