/*
 * Keeps an ordered, duplicate-allowing list of objects and tells registered listeners about each
 * addition or removal. Every mutator changes the list first and fires afterwards, so a listener
 * that queries the model sees the new contents.
 */
package com.ralnoro.workspace;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

public class WsDefaultObjectListModel implements WsObjectListModel
{
	protected EventListenerList m_listListeners;
	protected ArrayList m_alObjects;

	public WsDefaultObjectListModel()
	{
		super();
		m_listListeners = new EventListenerList();
		m_alObjects = new ArrayList();
	}

	/**
	 * @see com.ralnoro.workspace.WsObjectListModel#contains(java.lang.Object)
	 */
	public boolean contains(Object obj)
	{
		return m_alObjects.contains(obj);
	}

	/**
	 * @see com.ralnoro.workspace.WsObjectListModel#add(java.lang.Object)
	 */
	public void add(Object obj)
	{
		m_alObjects.add(obj);
		fireObjectAddedEvent(obj);
	}

	/**
	 * @see com.ralnoro.workspace.WsObjectListModel#remove(java.lang.Object)
	 */
	public void remove(Object obj)
	{
		// Removes only the first equal occurrence; the removed event is fired even when nothing
		// matched.
		m_alObjects.remove(obj);
		fireObjectRemovedEvent(obj);
	}
	
	/**
	 * @see com.ralnoro.workspace.WsObjectListModel#remove(int)
	 */
	public void remove(int iObj)
	{
		// Fetched before removal so the event can carry the removed object; a bad index throws
		// here, before any change or event.
		Object obj = m_alObjects.get(iObj);
		m_alObjects.remove(iObj);
		fireObjectRemovedEvent(obj);
	}

	/**
	 * @see com.ralnoro.workspace.WsObjectListModel#removeAll()
	 */
	public void removeAll()
	{
		// The new empty list is swapped in before any event fires, so listeners see an empty
		// model; each former element then gets its own removed event, in index order.
		ArrayList alObjects = m_alObjects;
		m_alObjects = new ArrayList();
		int nObjects = alObjects.size();
		for (int iObject=0;iObject < nObjects;iObject++)
		{
			fireObjectRemovedEvent(alObjects.get(iObject));
		}
	}

	/**
	 * @see com.ralnoro.workspace.WsObjectListModel#size()
	 */
	public int size()
	{
		return m_alObjects.size();
	}

	/**
	 * @see com.ralnoro.workspace.WsObjectListModel#get(int)
	 */
	public Object get(int iObj)
	{
		return m_alObjects.get(iObj);
	}

	/**
	 * @see com.ralnoro.workspace.WsObjectListModel#indexOf(java.lang.Object)
	 */
	public int indexOf(Object obj)
	{
		return m_alObjects.indexOf(obj);
	}
	
	public void addObjectListModelListener(WsObjectListModelListener l)
	{
		m_listListeners.add(WsObjectListModelListener.class, l);
	}

	public void removeObjectListModelListener(WsObjectListModelListener l)
	{
		m_listListeners.remove(WsObjectListModelListener.class, l);
	}

	protected void fireObjectAddedEvent(Object obj)
	{
		Object[] alListeners = m_listListeners.getListenerList();
		WsObjectListModelEvent e = null;
		// The listener array holds class/listener pairs, so stepping back by two from length-2
		// visits the most recently added listener first; one event object is built lazily and
		// shared by all of them.
		for (int iListener=alListeners.length-2; iListener>=0; iListener-=2)
		{
			if (alListeners[iListener]==WsObjectListModelListener.class)
			{
				if (e==null)
				{
					e = new WsObjectListModelEvent(this, obj);
				}
				((WsObjectListModelListener)alListeners[iListener+1]).objectAdded(e);
			}
		}
	}

	protected void fireObjectRemovedEvent(Object obj)
	{
		Object[] alListeners = m_listListeners.getListenerList();
		WsObjectListModelEvent e = null;
		for (int iListener=alListeners.length-2; iListener>=0; iListener-=2)
		{
			if (alListeners[iListener]==WsObjectListModelListener.class)
			{
				if (e==null)
				{
					e = new WsObjectListModelEvent(this,obj);
				}
				((WsObjectListModelListener)alListeners[iListener+1]).objectRemoved(e);
			}
		}
	}

}
