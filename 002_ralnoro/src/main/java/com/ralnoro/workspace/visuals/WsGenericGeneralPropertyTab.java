/*
 * A property sheet tab that wraps one attributes panel for a metadata object and passes
 * validation, editability and data exchange through to it. The tab listens for the panel's change
 * events, marks itself changed on each one, and clears that flag after a save.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The general tab of the property sheet.
 */
public class WsGenericGeneralPropertyTab extends WAPropertyTab implements ChangeListener
{

	private static final long serialVersionUID = 1L;
	private static WAdminResource bundle = WAdminResource.getBundle(WsGenericGeneralPropertyTab.class);

	WsGenericAttributesPanel attrPanel = null;
	CMetadata m_metadata = null;
	boolean modelPopulated = false;

	/**
	 * Constructor
	 * @param metaObject Metadata object represented by this tab
	 */
	public WsGenericGeneralPropertyTab(CMetadata metaObject)
	{
		// Exceptions from building the tab are printed and swallowed, as in the panel.
		try {
			m_metadata = metaObject;
			initialize();
			layoutWidgets();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void initialize()
	{
		attrPanel = new WsGenericAttributesPanel(m_metadata);
		// Registering as a change listener lets table edits in the panel mark this tab as changed
		// through stateChanged.
		attrPanel.addChangeListener(this);
		// The help topic and product are copied from the panel so that both point to the same help
		// entry.
		setHelpTopic(attrPanel.getHelpTopic());
		setHelpProduct(attrPanel.getHelpProduct());
		setName(bundle.getString("WsGenericGeneralPropertyTab.Title.txt"));
	}

	protected void layoutWidgets()
	{
		setLayout(new GridBagLayout());
		add(attrPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			new Insets(0,0,0,0), 0, 0));
	}

	public boolean validateData()
	{
		// The result from the panel is returned, so this tab reports invalid data when the panel does,
		// including after a remote failure.
		return attrPanel.validateData();
	}

	public void setEditable(boolean bEditable)
	{
		super.setEditable(bEditable);
		attrPanel.setEditable(bEditable);
	}

	public boolean doDataExchange(boolean bSaveToModel)
		throws MdException, RemoteException
	{
		// The panel's result is not used, so this returns true unless the panel throws; an
		// MdException or RemoteException from the panel is passed on to the caller.
		attrPanel.doDataExchange(bSaveToModel);
		if (bSaveToModel) {
			setDataChanged(false);
		}
		return true;
	}

	public void stateChanged(ChangeEvent e)
	{
		setDataChanged(true);
	}
}
