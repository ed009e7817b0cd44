/*
 * Binds this view to one internal frame: setFrame fills the frame's title, icon, main panel and
 * buttons-panel visibility from subclass hooks, and dispose detaches it again.
 */
package com.ralnoro.workspace;

import javax.swing.Icon;

/**
 * Provides base implementation of much of the elements of WsView and
 * WsBaseView.
 */
public abstract class WsAbstractView implements WsView, WsBaseView {

	private Object m_userData;
	private WAStandardInternalFrame m_frm;
	
	public void setUserData(Object userData) {
		m_userData = userData;
	}

	public Object getUserData() {
		return m_userData;
	}

	public void setFrame(WAStandardInternalFrame frm) {
		// While a frame is attached, any further call throws; after dispose the view can be given
		// a new frame.
		if (m_frm != null) {
			throw new UnsupportedOperationException("Can not change a view's frame once it has been set");
		}
		m_frm = frm;
		
		m_frm.setView(this);
		m_frm.setTitle(getFrameTitle());
		m_frm.setFrameIcon(getFrameIcon());
		m_frm.setMainPanel(createMainPanel());
		m_frm.setButtonsPanelVisible(shouldFrameButtonsPanelBeVisible());
		m_frm.setDefaultsName(getClass().getName());
		m_frm.useDefaultSize(true);
	}

	public WAInternalFrame getFrame() {
		return m_frm;
	}

	/**
	 * Needs an attached frame; clearing the field lets setFrame run again.
	 */
	public void dispose() {
		m_frm.setView(null);
		m_frm = null;
	}

	public String getID() {
		return getClass().getName();
	}

	protected abstract WAPanel createMainPanel();
	protected abstract String getFrameTitle();
	protected abstract Icon getFrameIcon();
	
	protected boolean shouldFrameButtonsPanelBeVisible() {
		return true;
	}

}
