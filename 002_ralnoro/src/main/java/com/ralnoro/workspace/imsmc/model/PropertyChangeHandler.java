/*
 * Queues structure and data changes reported by model code and later delivers them to registered
 * listeners in one batch, filtered by each listener's area and type masks. Callers queue any
 * number of changes, then call firePropertyChanges. That method detaches both queues under the
 * lock and builds a separate ModelChangeEvent per listener through callModelCallback. A listener
 * that matches nothing in a batch gets no callback. Queueing and registration are synchronized on
 * the handler, while delivery runs outside the lock.
 */
package com.ralnoro.workspace.imsmc.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PropertyChangeHandler implements PropertyChangeConstants
{
	/**
	 * Keyed by the listener itself, so each listener has at most one ListenerInfo entry.
	 */
	private transient Hashtable m_listenerList;

	private transient Vector m_structureChangeList;
	private transient Vector m_dataChangeList;

	public PropertyChangeHandler()
	{
		m_listenerList = new Hashtable();
	
		m_structureChangeList = new Vector();
		m_dataChangeList = new Vector();
	}
	
	public synchronized void addPropertyListener(ModelChangeListener changeListener, int changeAreas, int changeTypes)
	{
		// A null listener only prints the current stack trace; the method does not return here.
		if (changeListener == null)
			printStackTrace();
		ListenerInfo listenerInfo = (ListenerInfo)m_listenerList.get(changeListener);
		if (listenerInfo != null)
		{
			// Registering again widens the masks by OR and never narrows them: adding PCA_TABLES
			// (0x8) then PCA_JOINS (0x10) leaves area 0x18, and removing the listener is the only
			// way to drop bits.
			listenerInfo.area |= changeAreas;
			listenerInfo.type |= changeTypes;
		}
		else
		{
			listenerInfo = new ListenerInfo(changeListener, changeAreas, changeTypes);
			m_listenerList.put(changeListener, listenerInfo);
		}
	}
	
	public synchronized void addPropertyListener(ModelChangeListener changeListener)
	{
		addPropertyListener(changeListener, PCA_ALL, PCT_ALL);
	}

	public synchronized void addPropertyListener(ModelChangeListener changeListener, int changeAreas)
	{
		addPropertyListener(changeListener, changeAreas, PCT_ALL);
	}

	public static void printStackTrace()
	{
		try
		{
			// Throws and catches at once so the printed trace shows the caller's stack without
			// ending execution.
			throw new Throwable();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return;
		}
	}
	
	public synchronized void removePropertyListener(ModelChangeListener changeListener)
	{
		m_listenerList.remove(changeListener);
	}

	public synchronized void queueDataChange(int changeArea, Object source, String changedAttribute, int oldValue)
	{
		DataChangeInfo dataChangeInfo = new DataChangeInfo(changeArea, source, changedAttribute, oldValue);
		m_dataChangeList.addElement(dataChangeInfo);
	}

	public synchronized void queueDataChange(int changeArea, Object source, String changedAttribute, String oldValue)
	{
		DataChangeInfo dataChangeInfo = new DataChangeInfo(changeArea, source, changedAttribute, oldValue);
		m_dataChangeList.addElement(dataChangeInfo);
	}

	public synchronized void queueDataChange(int changeArea, Object source, String changedAttribute, Object oldValue)
	{
		DataChangeInfo dataChangeInfo = new DataChangeInfo(changeArea, source, changedAttribute, oldValue);
		m_dataChangeList.addElement(dataChangeInfo);
	}

	public synchronized void queueStructureChange(int changeArea, int changeType, Object source, Object newValue)
	{
		StructureChangeInfo changeInfo = new StructureChangeInfo(changeArea, changeType, source, newValue);
		m_structureChangeList.addElement(changeInfo);
	}

	public synchronized void queueStructureChange(int changeArea)
	{
		// Uses type PCT_OTHER and the handler as source, so a listener whose type mask lacks
		// PCT_OTHER never sees this change.
		queueStructureChange(changeArea, PCT_OTHER, this, null);
	}


	public void firePropertyChanges()
	{
		Hashtable listeners = null;
		Enumeration e = null;
		Vector structureChangeList = null;
		Vector dataChangeList = null;

		synchronized (this)
		{ 
			// Clones the listener table and swaps in new queues under the lock. Callbacks then run
			// unlocked and may add or remove listeners without disturbing this pass, and any
			// changes they queue wait for the next fire.
			listeners = (Hashtable)m_listenerList.clone();
			e = listeners.elements();
			structureChangeList = m_structureChangeList;
			m_structureChangeList = new Vector();
			dataChangeList = m_dataChangeList;
			m_dataChangeList = new Vector();
		}

		// An empty batch returns before any event is built.
		if ((structureChangeList.size() == 0) && (dataChangeList.size() == 0))
			return;

		// for each listener, fill the change event and then call the callback
		while (e.hasMoreElements())
		{
			// Hashtable enumeration gives no particular listener order.
			ListenerInfo listenerInfo = (ListenerInfo)e.nextElement();

			callModelCallback(listenerInfo, structureChangeList, dataChangeList);
		}
	}

	public void callModelCallback(ListenerInfo listenerInfo, Vector structureChangeList, Vector dataChangeList)
	{
		// Each listener gets its own event, so one listener's view never includes changes filtered
		// out for another.
		ModelChangeEvent modelChangeEvent = new ModelChangeEvent();
		boolean sendCallback = false;

		// collect the changes in the areas the listener is registered for
		for (int i=0; i<structureChangeList.size(); i++)
		{
			StructureChangeInfo changeInfo = (StructureChangeInfo)structureChangeList.elementAt(i);
			// Both the listener's area mask and its type mask must match.
			if (((changeInfo.area & listenerInfo.area) != 0) && ((changeInfo.type & listenerInfo.type) != 0))
				modelChangeEvent.addStructureChanges(changeInfo);
		}
		// Data changes carry no type, so only the area mask filters them.
		for (int i=0; i<dataChangeList.size(); i++)
		{
			DataChangeInfo dataChangeInfo = (DataChangeInfo)dataChangeList.elementAt(i);
			if ((dataChangeInfo.area & listenerInfo.area) != 0)
				modelChangeEvent.addDataChanges(dataChangeInfo);
		}
		// True once any change passed a filter above, since each added change shares a bit with
		// the listener's area mask.
		sendCallback = (modelChangeEvent.didThisStructureAreaChange(listenerInfo.area) ||
				modelChangeEvent.didThisDataAreaChange(listenerInfo.area));

		if (sendCallback)
		{
			if (listenerInfo.listener instanceof ModelChangeListener)
			{
				ModelChangeListener listener = (ModelChangeListener)listenerInfo.listener;
				listener.modelChangeCallback(modelChangeEvent);
			}
		}
	}

	/**
	 * Per-listener registration holding the listener and its OR-accumulated area and type masks.
	 */
	class ListenerInfo
	{
		public Object listener;
		public int area;
		public int type;

		public ListenerInfo(Object listenerParm, int areaParm, int typeParm)
		{
			listener = listenerParm;
			area = areaParm;
			type = typeParm;
		}
	}

	class StructureChangeInfo
	{
		public int area;
		public int type;
		public Object source;
		public Object newValue;

		public StructureChangeInfo(int areaParm, int typeParm, Object sourceParm, Object newValueParm)
		{
			area = areaParm;
			type = typeParm;
			source = sourceParm;
			newValue = newValueParm;
		}
	}

	/**
	 * The old-value field named by valueType is filled, and oldValue always carries the old
	 * value as well, since ModelChangeEvent reads oldValue alone.
	 */
	class DataChangeInfo
	{
		public int area;
		public Object source;
		public String changedAttribute;
		/**
		 * Records which constructor ran, using the RDC constants; with RDC_OBJECT_VALUE,
		 * oldIntValue stays 0 and oldStringValue stays null.
		 */
		public	int valueType;
		public int oldIntValue;
		public String oldStringValue;
		public Object oldValue;

		public DataChangeInfo(int areaParm, Object sourceParm, String changedAttributeParm, int oldIntValueParm)
		{
			area = areaParm;
			source = sourceParm;
			changedAttribute = changedAttributeParm;
			oldIntValue = oldIntValueParm;
			// Boxes the int so readers that use only oldValue still receive it.
			oldValue = new Integer(oldIntValueParm);
			valueType = RDC_INT_VALUE;
		}

		public DataChangeInfo(int areaParm, Object sourceParm, String changedAttributeParm, String oldStringValueParm)
		{
			area = areaParm;
			source = sourceParm;
			changedAttribute = changedAttributeParm;
			oldStringValue = oldStringValueParm;
			oldValue = oldStringValueParm;
			valueType = RDC_STRING_VALUE;
		}

		public DataChangeInfo(int areaParm, Object sourceParm, String changedAttributeParm, Object oldValueParm)
		{
			area = areaParm;
			source = sourceParm;
			changedAttribute = changedAttributeParm;
			oldValue = oldValueParm;
			valueType = RDC_OBJECT_VALUE;
		}
	}
}
