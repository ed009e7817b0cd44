package com.ralnoro.workspace;

import javax.swing.JPanel;

/**
 * Base view whose main panel is built by the subclass once a standard internal frame is attached;
 * the panel can be assigned only once.
 */
public abstract class WsAbstractOMAView extends WsOMAView
{
	// Instance members.
	private WAPanel				m_pnlMain;
	private Object				m_userData;
	
	// Class constructor(s)
	public WsAbstractOMAView()
	{
	} // WsAbstractOMAView

	// Class abstract methods
	public abstract WAPanel	createMainPanel();

	// Class methods
	public void setMainPanel(WAPanel pnlMain)
	{
		//lazy sets only
		if(m_pnlMain==null) {
			m_pnlMain=pnlMain;
		}
		else {
			// A second assignment, even with the same panel or null, is rejected so the view and
			// its frame keep sharing one panel.
			throw new UnsupportedOperationException("Can not reset main panel.");
		}
	}
	public JPanel getMainPanel()
	{
		return m_pnlMain;
	} // getMainPanel
	
	public void setUserData(Object userData)
	{
		m_userData = userData;
	} // setUserData
	
	public Object getUserData()
	{
		return m_userData;
	} // getUserData
	
	// Class overrides
	/**
	 * Tells whether the buttons panel of the frame should be visible.
	 * Subclasses may override; the default is true.
	 * @return <b>true</b> if the buttons panel should be visible
	 */
	protected boolean shouldFrameButtonsPanelBeVisible() { return true; }
	
	/**
	 * For a standard frame the panel is created and stored before the superclass sees the frame,
	 * so super.setFrame can already find it; other frame types get no panel. Attaching a second
	 * standard frame throws from setMainPanel.
	 */
	public void setFrame(WAInternalFrame frame)
	{
		if(frame instanceof WAStandardInternalFrame)
		{
			WAStandardInternalFrame frm = (WAStandardInternalFrame)frame;
			frm.setButtonsPanelVisible(shouldFrameButtonsPanelBeVisible());
			
			WAPanel pnlMain = createMainPanel();
			setMainPanel(pnlMain);
			frm.setMainPanel(pnlMain);
		}
		
		super.setFrame(frame);

	} // setFrame
	
} // WsAbstractOMAView
