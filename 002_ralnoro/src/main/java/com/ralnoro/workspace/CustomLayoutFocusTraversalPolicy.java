/*
 * Provides one shared focus traversal policy that never gives focus to labels, panels, scroll bars
 * or scroll panes. setNextFocusableComponent records explicit forward and backward links, and
 * these take precedence over the layout order in getComponentAfter and getComponentBefore. For a
 * WAStandardInternalFrame or a WAStandardDialog, the default component is whatever that container
 * names. The static getDefaultFocusComponent searches a component tree depth-first for the first
 * component this policy accepts.
 */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Container;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutFocusTraversalPolicy;

public class CustomLayoutFocusTraversalPolicy extends LayoutFocusTraversalPolicy
{
	private static final long serialVersionUID = 1L;

	// ---------------
	// | fields      |
	// ---------------

	protected static CustomLayoutFocusTraversalPolicy m_policy = new CustomLayoutFocusTraversalPolicy();
	/**
	 * Weak keys plus WeakReference values mean that neither side of a link keeps a component
	 * alive.
	 */
	protected WeakHashMap m_forwardMap = new WeakHashMap();
	protected WeakHashMap m_backwardMap = new WeakHashMap();

	// ---------------
	// | constructor |
	// ---------------

	private CustomLayoutFocusTraversalPolicy()
	{
		super();
	}

	// -------------
	// | public    |
	// -------------

	public static CustomLayoutFocusTraversalPolicy getInstance()
	{
		return m_policy;
	}

	/**
	 * Checks the super.accept, but also does not allow focus on any JLabel,
	 * JPanel, JScrollBar or JScrollPane.
	 *
	 * @see java.awt.DefaultFocusTraversalPolicy#accept(java.awt.Component)
	 */
	protected boolean accept( Component component )
	{
		// Excluded types are rejected before the superclass checks are run.
		if( !isComponentTrulyFocusable(component) )
			return false;

		return super.accept(component);
	}

	public Component getComponentAfter( Container focusCycleRoot, Component aComponent )
	{
		// A recorded link wins even after its target is collected: get() then returns null, and
		// the layout order is not used as a fallback.
		WeakReference nextReference = (WeakReference)m_forwardMap.get( aComponent );
		Component nextComponent = null;
		if( nextReference != null )
			nextComponent = (Component)nextReference.get();
		else
			nextComponent = super.getComponentAfter( focusCycleRoot, aComponent );

		return nextComponent;
	}

	public Component getComponentBefore( Container focusCycleRoot, Component aComponent )
	{
		WeakReference previousComponent = (WeakReference)m_backwardMap.get(aComponent);
		if( previousComponent != null )
			return (Component)previousComponent.get();
		else
			return super.getComponentBefore( focusCycleRoot, aComponent );
	}

	public Component getDefaultComponent( Container focusCycleRoot )
	{
		Component defaultComponent = null;

		if( focusCycleRoot instanceof WAStandardInternalFrame )
			defaultComponent = ((WAStandardInternalFrame)focusCycleRoot).getDefaultFocusComponent();
		else
			if( focusCycleRoot instanceof WAStandardDialog )
				defaultComponent = ((WAStandardDialog)focusCycleRoot).getDefaultFocusComponent();
			else
				defaultComponent = super.getDefaultComponent( focusCycleRoot );

		return defaultComponent;
	}

	// --------------
	// | static     |
	// --------------

	public static void setNextFocusableComponent( Component component, Component nextComponent )
	{
		// Both maps are written, so a backward step from nextComponent returns to component.
		m_policy.m_forwardMap.put(  component,     new WeakReference( nextComponent ) );
		m_policy.m_backwardMap.put( nextComponent, new WeakReference( component ) );
	}

	public static boolean isComponentTrulyFocusable( Component cmp )
	{
		// JPanel subclasses are rejected as well, because instanceof matches them too.
		return cmp.isFocusable() && !(cmp instanceof JLabel) && !(cmp instanceof JPanel) &&
		       !(cmp instanceof JScrollBar) && !(cmp instanceof JScrollPane);
	}

	/**
	 * Returns null for a null or invisible component. A scroll pane is replaced by its view, and a
	 * split pane tries its left side, then its right side, then itself. A WAPanel's declared
	 * default is used when it has one. Panel children are tried in order, and anything else is
	 * returned only if the policy accepts it.
	 */
	public static Component getDefaultFocusComponent( Component cmp )
	{
		// Check if the component is null

		if( cmp == null )
			return null;

		// Check if the component is not visible

		if( !cmp.isVisible() )
			return null;

		// Dive into the scrollpane, if the component is a scroll pane

		if( cmp instanceof JScrollPane )
			return getDefaultFocusComponent( ((JScrollPane)cmp).getViewport().getView() );

		// Check left and right component, if the component is a splitpane

		if( cmp instanceof JSplitPane )
		{
			JSplitPane splt = (JSplitPane)cmp;

			Component cmpFocus = getDefaultFocusComponent( splt.getLeftComponent() );
			if( cmpFocus != null )
				return cmpFocus;

			cmpFocus = getDefaultFocusComponent( splt.getRightComponent() );
			if( cmpFocus != null )
				return cmpFocus;

			// The split pane itself is returned without being run through accept.
			return cmp;
		}

		// Check if this panel has a default component specified

		if( cmp instanceof WAPanel )
		{
			Component cmpFocus = ((WAPanel)cmp).getDefaultFocusComponent();
			if( cmpFocus != null )
				return cmpFocus;
		}

		// If this is a panel, then do not check this one, but check all childs

		if( cmp instanceof JPanel )
		{
			Component[] aComponents = ((JPanel)cmp).getComponents();

			for( int iComponent = 0; iComponent < aComponents.length; iComponent++)
			{
				Component cmpFocus = getDefaultFocusComponent( aComponents[iComponent] );
				if( cmpFocus != null )
					return cmpFocus;
			}
		}

		// Check this one

		if( CustomLayoutFocusTraversalPolicy.getInstance().accept( cmp ) )
			return cmp;

		// Reached, for example, by a panel with no acceptable descendant, since accept rejects the
		// panel itself.
		return null;
	}
}
