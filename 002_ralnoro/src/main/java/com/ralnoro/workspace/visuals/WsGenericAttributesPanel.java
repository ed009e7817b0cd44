/*
 * Shows the attributes of one metadata object in an editable table and carries edits back to that
 * object. Each changed value is written by reflection through a public setter named set plus the
 * attribute name, and validateData then fires one modification event on the object. Table edits
 * are passed on to registered ChangeListeners and mark the panel as changed, while outside changes
 * to the same object rebuild the table. The inDDE flag is raised around rebuilds and exchanges so
 * that the table events they cause are not reported as user edits.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATable;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class WsGenericAttributesPanel extends WAPanel implements  TableModelListener
{

	private static final long serialVersionUID = 1L;
	private static WAdminResource bundle =
	    WAdminResource.getBundle(WsGenericAttributesPanel.class);

	private JScrollPane spane = new JScrollPane();
	private JPanel panel = new JPanel();

	private WsGenericAttributesModel data_model;
	private WATable data_table;

	private CMetadata m_metadata = null;
	private boolean titleViewable = true;
	private boolean borderViewable = false;
	private boolean titleInBorder = false;

	/**
	 * True while the panel itself is loading or saving data; tableChanged, stateChanged and
	 * MdObjectModified do nothing while it is set.
	 */
	private boolean inDDE = false;

	protected EventListenerList listenerList = new EventListenerList();

	public WsGenericAttributesPanel(CMetadata metaObject)
	{
		// The defaults show the title as a separate label and draw no border.
		this(metaObject, true, false, false);
	}

	public WsGenericAttributesPanel(CMetadata metaObject,
		boolean showTitle, boolean titleAsBorder, boolean showBorder)
	{
		try {
			m_metadata = metaObject;

			titleViewable = showTitle;
			borderViewable = showBorder;
			titleInBorder = titleAsBorder;

			// Any exception from building the table or the layout is printed and swallowed, so
			// construction still completes.
			initialize();
			layoutWidgets();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initialize()
	{
		setHelpTopic("advanced_tab");
		setHelpProduct("shared");
		// The model is built with no hidden attributes, so every attribute of the object is
		// listed.
		data_model = new WsGenericAttributesModel(m_metadata);
		data_table = new WATable(data_model);
		data_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data_table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		data_table.setCellSelectionEnabled(true);
		data_table.getTableHeader().setReorderingAllowed(true);

		// Listening to the model sends every cell edit to tableChanged, which marks the panel as
		// changed.
		data_model.addTableModelListener(this);
	}

	protected void layoutWidgets()
	{
		setLayout(new GridBagLayout());

		// With titleViewable off, no title and no border are shown even when a border was
		// requested. With a border, the title goes inside it only when titleInBorder is set,
		// otherwise the border is plain etched. Without a border, the title becomes a label above
		// the table.
		if (titleViewable) {
			if (borderViewable) {
				if (titleInBorder)
					setBorder(new TitledBorder(
						BorderFactory.createEtchedBorder(Color.white,
						                                 new Color(134, 134, 134)),
						                         bundle.getString(
							"WsGenericGeneralPropertyTab.attrname.txt")));
				else
					setBorder(new EtchedBorder(Color.white, new Color(134, 134, 134)));
					}
			else {
				JLabel nameLabel = new JLabel(bundle.getString("WsGenericGeneralPropertyTab.attrname.txt"));
					nameLabel.setToolTipText(bundle.getString("WsGenericGeneralPropertyTab.attr.ToolTip.txt"));
					nameLabel.setDisplayedMnemonic(bundle.getString("WsGenericGeneralPropertyTab.attr.mnem").charAt(0));
				nameLabel.setLabelFor(data_table);
				add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST,
				    GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
			}
		}

		data_table.setPreferredScrollableViewportSize(new Dimension(350, 125));
		spane.getViewport().add(data_table);
		spane.setPreferredSize(new Dimension(350, 125));
		panel.setLayout(new GridBagLayout());
		panel.setToolTipText(bundle.getString("WsGenericGeneralPropertyTab.attr.ToolTip.txt"));
		panel.add(spane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			new Insets(0,0,0,0), 0, 0));

		setLayout(new GridBagLayout());
		add(panel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			new Insets(0,0,0,0), 0, 0));

		data_table.setVisible(true);
		spane.setVisible(true);
		panel.setVisible(true);

		data_table.repaint();
	}

	public boolean validateData()
	{
		try {
			// Only rows whose value differs from the object's stored value are written, and rows
			// with a null value or a name the object has no attribute for are skipped. For
			// example, a row (Description, new) against a stored value of old calls
			// setDescription("new").
			int rows = data_model.getRowCount();
			Map attrs = m_metadata.getAttrs();
			boolean updated_attr = false;

			for (int i = 0; i < rows; i++) {
				String value = (String)data_model.getValueAt(i, WsGenericAttributesModel.VALUE_COL);
				String name = (String)data_model.getValueAt(i, WsGenericAttributesModel.NAME_COL);
				String oldvalue = (String)attrs.get(name);
				if (value != null && oldvalue != null && value.compareTo(oldvalue) != 0) {
					setValue(name, value);
					updated_attr = true;
				}
			}

			// One modification event is fired for the whole batch, and only when at least one
			// value was written.
			if (updated_attr) {
				MdEvent mod = new MdEvent(this);
				m_metadata.fireMdObjectModified(mod);
				mod = null;
			}
		}
		catch (RemoteException re) {
			Workspace.handleRemoteException(re);
			// A remote failure is handled by the workspace and reported as invalid data.
			return false;
		}

		return true;
	}

	public boolean doDataExchange(boolean bSaveToModel)
		throws MdException, RemoteException
	{
		// inDDE is reset even if the exchange throws, so later rebuilds and change
		// notifications are not blocked.
		inDDE = true;
		try {

		// Saving writes each differing value through setValue, as validateData does, but fires no
		// modification event and then clears the changed flag. Loading rebuilds the table from the
		// object.
		if (bSaveToModel) {
			int rows = data_model.getRowCount();
			Map attrs = m_metadata.getAttrs();
			String oldvalue;

			for (int i = 0; i < rows; i++) {
				String value = (String)data_model.getValueAt(i, WsGenericAttributesModel.VALUE_COL);
				String name = (String)data_model.getValueAt(i, WsGenericAttributesModel.NAME_COL);
				oldvalue = (String)attrs.get(name);
				if (value != null && oldvalue != null && value.compareTo(oldvalue) != 0)
					setValue(name, value);
			}
			setDataChanged(false);
		}
		else {
			data_model.setupModel();
		}

		return true;
		}
		finally {
			inDDE = false;
		}
	}

	public void updateWorkspaceUIComponents(boolean bActive) {
	}

	public void setEditable(boolean bEditable)
	{
		data_model.setModelEditable(bEditable);
	}

	private void setValue(String name, String value)
			throws RemoteException
	{
		if (m_metadata != null) {
			// The setter name is built from the attribute name, so attribute Description needs a
			// public setDescription(String) on the object's class, because getMethod finds only
			// public methods.
			String methodname = "set" + name;
			try {
				Object args[] = new Object[1];
				Class classes[] = new Class[1];
				args[0] = value;
				classes[0] = String.class;
				Method method = m_metadata.getClass().getMethod(methodname, classes);
				try {
					method.invoke(m_metadata, args);
				}
				catch (InvocationTargetException e) {
					// Setter failures are logged and not rethrown, so callers still count the
					// value as written.
					Workspace.getDefaultLogger().error(
						"WsGenericAttributesPanel::setValue - Error calling method on object: " +
						m_metadata.getFQID(), e);
				}
				catch (IllegalAccessException e) {
					Workspace.getDefaultLogger().error(
						"WsGenericAttributesPanel::setValue - Access error on method: " +
						methodname + "on object: " +
						m_metadata.getFQID(), e);
				}
			}
			catch (NoSuchMethodException e) {
				// When no matching setter exists, the attribute is only logged and stays unchanged
				// on the object.
				Workspace.getDefaultLogger().error("WsGenericAttributesPanel::setValue: Can't set attribute " + name + " on object");
			}
		}
	}

	public boolean hasDataChanged()
	{
		// Besides reporting whether any row differs from the object, this writes each differing
		// value through setValue, with the same null rules as validateData, and fires no event.
		try {
			int rows = data_model.getRowCount();
			Map attrs = m_metadata.getAttrs();
			boolean updated_attr = false;

			for (int i = 0; i < rows; i++) {
				String value = (String)data_model.getValueAt(i, WsGenericAttributesModel.VALUE_COL);
				int col = WsGenericAttributesModel.NAME_COL;
				String name = (String)data_model.getValueAt(i, col);
				String oldvalue = (String)attrs.get(name);
				if (value != null && oldvalue != null) {
					if (value.compareTo(oldvalue) != 0) {
						setValue(name, value);
						updated_attr = true;
					}
				}
			}

			if (!updated_attr)
				return false;
		}
		catch (RemoteException re) {
			Workspace.handleRemoteException(re);
			// A remote failure is handled by the workspace and counted as no change.
			return false;
		}
		return true;
	}

	public void MdObjectModified(MdEvent e) {
		Object source = e.getSource();
		if (source instanceof CMetadata) {
			try {
				String FQID = ((CMetadata)source).getFQID();
				// Only events for the same object, matched by FQID, rebuild the table, and inDDE
				// is held during the rebuild so the resulting table events are not taken as edits.
				if (FQID.equals(m_metadata.getFQID())) {
					if (!inDDE) {
						inDDE = true;
						data_model.setupModel();
						inDDE = false;
					}
				}
			}
			catch (RemoteException re) {
				Workspace.handleRemoteException(re);
			}
		}
	}

	public void stateChanged(ChangeEvent e) {
		// Changes coming from this panel's own model are ignored; other changes rebuild the table
		// unless an exchange is running.
		if (!e.getSource().equals(data_model) && !inDDE) {
			data_model.setupModel();
		}
	}

	public void tableChanged(TableModelEvent e) {
		if (!inDDE) {
			// inDDE stays set while listeners are told, so any rebuild or table event they cause
			// on this panel is not reported a second time.
			inDDE = true;
			fireStateChanged(new ChangeEvent(this));
			setDataChanged(true);
			inDDE = false;
		}
	}

	/**
	 * Notifies all listeners that have registered interest for
	 * notification on this event type.
	 * @param e  the <CODE>ChangeEvent</CODE> to fire
	 * @see EventListenerList
	 */
	public void fireStateChanged(ChangeEvent e)
	{
		Object[] listeners = listenerList.getListenerList();

		// The listener list stores class and listener in pairs, so the loop steps by two from the
		// last pair and the most recently added listener is told first.
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i] == ChangeListener.class) {
				((ChangeListener)listeners[i+1]).stateChanged(e);
			}
		}
	}

	/**
	 * Adds a <CODE>ChangeListener</CODE>. The listener receives a notification
	 * when the panel changes state (when the data model is changed).
	 *
	 * @param l  the listener to add
	 */
	public void addChangeListener(ChangeListener l)
	{
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Removes a registered ChangeListener.
	 *
	 * @param l the <CODE>ChangeListener</CODE> to remove
	 */
	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(ChangeListener.class, l);
	}
}
