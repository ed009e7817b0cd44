package com.ralnoro.workspace;

/**
 * Base class for all new views that use OMA objects.
 */
public abstract class WsAbstractNewOMAView implements WsNewView {

	// The id for the object being viewed
	private String m_sID;

	// The name of the object being viewed
	private String m_sName;

	// Object store for the metadata object
	private com.ralnoro.metadata.remote.MdObjectStore m_store;

	// The metadata object
	private com.ralnoro.metadata.remote.Root m_mdoObject;

	// The internal frame that holds the view
	private WAStandardInternalFrame m_frm;

	// Used to keep track of when metadata objects are updated
	private com.ralnoro.metadata.remote.MdObjectListener m_lsnrMetadata;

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
	protected WsAbstractNewOMAView(String sID, String sType, String sName) {
		// Store the id
		m_sID = sID;

		// Store the name
		m_sName = sName;

		// Create the metadata listener for the object being viewed
		m_lsnrMetadata = new MetadataListener();

		// Call createMetadataObject to create the object store and object
		// that will be used in this view:
		createMetadataObject(sID, sType, sName);

		// Create the frame and main panel for this view
		m_frm = createFrame();
		// createMetadataObject has already run, so createMainPanel and the other abstract hooks
		// can use getObject() and getName(). If that step hit a RemoteException, getObject() is
		// null here. The hooks also run before any subclass constructor body, so subclass fields
		// are still unset.
		m_frm.setMainPanel(createMainPanel());
		m_frm.setTitle(getFrameTitle());
		m_frm.setFrameIcon(getFrameIcon());
		m_frm.setDefaultsName(getDefaultsName());
		m_frm.useDefaultSize(true);

		// Set the frame's view:
		m_frm.setView(this);
	}

	/**
	 * Creates the metadata object needed by this view.
	 * 
	 * @param sID
	 *            String representing the object's id.
	 * @param sType
	 *            String representing the object's type.
	 * @param sName
	 *            String representing the object's name.
	 */
	protected void createMetadataObject(String sID, String sType, String sName) {
		// createMetadataObject is overridable and is called from the constructor after the
		// listener is created, so m_lsnrMetadata is non-null when it is attached below. m_frm does
		// not exist yet at this point.
		try {
			// Create the metadata object store that will be used in this view
			m_store = Workspace.getMdFactory().createObjectStore(null, m_sName + ":" + this.getClass().getName());

			// Create the metadata object
			m_mdoObject = (com.ralnoro.metadata.remote.Root) Workspace.getMdFactory().createComplexMetadataObject(m_store,
					sName, sType, sID);

			// Add the listener so that we can be told when the object is
			// updated:
			m_mdoObject.addMdObjectListener(m_lsnrMetadata);
		} catch (java.rmi.RemoteException e) {
			// Handle the remote exception
			Workspace.handleRemoteException(e);
		}
	}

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
	 * The Internal Frame that will be saved in the workspace.
	 * 
	 * @return the Internal Frame associated with this NewView
	 */
	@Override
	public WAInternalFrame getFrame() {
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
	 * @return the Root object that was created to be used in this view.
	 */
	protected com.ralnoro.metadata.remote.Root getObject() {
		// Return the metadata object
		return m_mdoObject;
	}

	/**
	 * Brings the view to the top and displays it on the workspace.
	 */
	@Override
	public void show() {
		// First, lock the id in the workspace
		WsLockManager.getInstance().addLock(m_sID);

		// Now show the workspace frame
		m_frm.show();
	}

	/**
	 * Saves the view.
	 * 
	 * @return A boolean indicating whether the view has been saved or not.
	 */
	@Override
	public boolean save() {
		// This base view never saves and always reports false; subclasses override it to save.
		return false;
	}

	/**
	 * This is called from the metadata listener any time the metadata object is
	 * changed. This method should be overridden to handle any updates that need
	 * to be done when the object is changed.
	 */
	protected void refreshData() {
		try {
			// Updating m_sName first lets getFrameTitle, which the listener calls right after
			// this, reflect the new name.
			m_sName = m_mdoObject.getName();
		} catch (java.rmi.RemoteException e) {
			Workspace.handleRemoteException(e);
		}
	}

	/**
	 * Causes this new view to release all of its resources. After this method
	 * has been called, the view should not be used.
	 */
	@Override
	public void dispose() {
		// Remove the lock for the id
		WsLockManager.getInstance().removeLock(m_sID);

		// If we have an object store, call dispose on it
		if (m_store != null) {
			// The store reference is cleared even when dispose throws, so a second dispose does
			// not retry it.
			try {
				// Dispose the object store and clear the variable
				m_store.dispose();
			} catch (java.rmi.RemoteException e) {
				// Just log a message
				Workspace.getDefaultLogger().error("WsAbstractNewOMAView dispose", e);
			}
			m_store = null;
		}

		// Remove the metadata object reference
		if (m_mdoObject != null) {
			// The listener is not removed from the object; only this view's reference to it is
			// dropped.
			m_mdoObject = null;
		}

		// Release the frame
		if (m_frm != null) {
			// Remove the view from the frame:
			m_frm.setView(null);

			// Clear the frame reference
			m_frm = null;
		}
	}

	/**
	 * Listener for metadata changes.
	 */
	private class MetadataListener implements com.ralnoro.metadata.remote.MdObjectListener {

		public void MdObjectModified(com.ralnoro.metadata.remote.MdEvent e) {
			// refreshData runs first so the icon and title hooks see the refreshed state. This
			// uses m_frm, which is null after dispose, so a change event that arrives after
			// dispose would fail here.
			refreshData();

			// Set the new icon and title
			m_frm.setFrameIcon(getFrameIcon());
			m_frm.setTitle(getFrameTitle());
		}
	}
}
