package com.ralnoro.workspace;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Maintains common WsAction instances and provides methods to create GUI
 * components from the actions.  Multiple frames can use the same action
 * instances to keep the state of the UI consistent.
 *<p>
 * Default action keys are provided to allow frames to locate specific actions.
 * Objects can also maintain references to specific actions to reduce the
 * need for locating the actions every time.
 */
public abstract class WsAbstractApplicationActionsManager
{
	/**
	 * Holds the most recently constructed manager unless replaced through setInstance; it is null
	 * until one exists.
	 */
	private static WsAbstractApplicationActionsManager s_instance;

	public static void setInstance( WsAbstractApplicationActionsManager instance )
	{
		s_instance = instance;
	}
	public static WsAbstractApplicationActionsManager getInstance()
	{
		return s_instance;
	}

	public final static String NEWFOLDER_ACTION = "Common:NewFolder";

	public final static String SAVE_ACTION = "Common:Save";
	public final static String PRINT_ACTION = "Common:Print";
	public final static String EXPAND_ACTION = "Common:Expand";
	public final static String COLLAPSE_ACTION = "Common:Collapse";

	public final static String UNDO_ACTION = "Common:Undo";
	public final static String REDO_ACTION = "Common:Redo";
	public final static String CUT_ACTION = "Common:Cut";
	public final static String COPY_ACTION = "Common:Copy";
	public final static String PASTE_ACTION = "Common:Paste";
	public final static String PASTESPECIAL_ACTION = "Common:PasteSpecial";
	public final static String RENAME_ACTION = "Common:Rename";
	public final static String DELETE_ACTION = "Common:Delete";
	public final static String FIND_ACTION = "Common:Find";

	public final static String PROPERTIES_ACTION = "Common:Properties";

	public final static String REFRESH_ACTION = "Common:Refresh";

	public final static String RUN_ACTION = "Common:Run";
	public final static String STOP_ACTION = "Common:Stop";

	public final static String CASCADE_ACTION = "Common:Cascade";
	public final static String ARRANGE_ACTION = "Common:Arrange";
	public final static String CLOSEALL_ACTION = "Common:CloseAll";
	public final static String IMPORT_ACTION = "Common:Import";
	public final static String EXPORT_ACTION = "Common:Export";

	public final static String HELP_ACTION = "Common:Help";
	
	
	public final static String SAVE_CURRENT_IMAGE_ACTION = "Common:SaveCurrentImage";

	//	application specific actions
	public final static String APPLICATION_PROPERTIES_ACTION = "Application:Properties";
	public final static String  APPLICATION_RUN_ACTION = "Application:Run";

	/**
	 * Display flags passed to the action constructors as fFlags; the values are distinct bits and
	 * can be combined, for example BLANK_ICON | NO_TIP gives 257.
	 */
	protected final static int NO_TEXT = 16; 

	protected final static int NO_ICON = 0;
	protected final static int HAS_ICON = 2;
	protected final static int BLANK_ICON = 1;

	protected final static int NO_TIP = 256;
	protected final static int HAS_TIP = 0;

	// maps action key to a WsAbstractAction
	private Map m_mapActions = new HashMap();
	// contains the list of all actions that require the selection provider
	private List m_lSelectionActions = new ArrayList();

	private javax.swing.JToolBar m_tools;
	private javax.swing.JMenuBar m_menu;

	private WsSelectionProvider m_provider;

	/**
	 * This abstract class sets a static variable to maintain a reference for future references.
	 * An instance of the currently running application is used as the static reference.
	 */
	protected WsAbstractApplicationActionsManager()
	{
		// Actions are created before the instance is published, so getInstance never returns a
		// manager with an empty action map from this constructor; subclass fields are not yet
		// initialized when createActions runs.
		createActions();
		s_instance = this;
	}

	/**
	 * Returns a newly created or previously created toolbar for
	 * the running application.  Overriding this method should be
	 * done <i>ONLY</i> if the <code>createToolBar</code> method
	 * needs to be overriden to create an application specific UI.
	 * 
	 * @return JToolBar for the running application
	 */
	public javax.swing.JToolBar getToolBar()
	{
		// Built lazily once and cached, so every caller shares the same toolbar instance.
		if( m_tools == null ) m_tools = createToolBar();
		return m_tools;
	}
	/**
	 * Returns a newly created or previously created menubar for
	 * the running application.  Overriding this method should be
	 * done <i>ONLY</i> if the <code>createMenuBar</code> method
	 * needs to be overriden to create an application specific UI.
	 * 
	 * @return JMenuBar for the running application
	 */
	public javax.swing.JMenuBar getMenuBar()
	{
		// Built lazily once and cached, so every caller shares the same menubar instance.
		if( m_menu == null ) m_menu = createMenuBar();
		return m_menu;
	}

	/**
	 * Method responsible for creating actions. This would usually call the
	 * <code>registerAction</code> method to register the action.
	 * <p/>
	 * Several helper methods are provided such as
	 * {@link WsAbstractApplicationActionsManager#createEmptyAction(String, WAdminResource, String, int)}
	 * to create an action with no related behavior, or
	 * {@link #createAttachAction(String, WAdminResource, String, int)}
	 * to create an action that relays to an attached action.
	 */
	protected abstract void createActions();
	protected abstract javax.swing.JMenuBar createMenuBar();
	protected abstract javax.swing.JToolBar createToolBar();
	public abstract javax.swing.JPopupMenu createPopupMenuFor( WsActionContextInterface context );

	public abstract void performDefaultActionFor( Object ds, Object target, WsActionContextInterface context );

	/**
	 * Alters the action's selection provider
	 * @param input the new selection provider
	 */
	public void setSelectionProvider( WsSelectionProvider input )
	{
		// if already set then we don't need to update the actions that
		// require selection
		if( m_provider == input ) return;

		// Returns early when the same provider is passed again; a null provider is stored and
		// pushed to every selection action like any other value.
		m_provider = input;
		for( int iAction=0; iAction < m_lSelectionActions.size(); iAction++ )
		{
			SelectionAction action = (SelectionAction) m_lSelectionActions.get( iAction );
			action.setSelectionProvider( input );
		}
	}

	public WsSelectionProvider getSelectionProvider()
	{
		return m_provider;
	}

	/**
	 * A repeated key replaces the earlier action in the map, but a selection action stays in the
	 * selection list, so the replaced action still receives provider updates.
	 */
	protected void registerAction( String sActionKey,
			WsAbstractAction action )
	{
		m_mapActions.put( sActionKey, action );
		if( action instanceof SelectionAction ) m_lSelectionActions.add( action );

	}
	/**
	 * Adds to the list without checking for duplicates; an action also registered through
	 * registerAction would be notified twice.
	 */
	protected void addToSelectionActionsList( SelectionAction action )
	{
		m_lSelectionActions.add( action );
	}
	/**
	 * Returns null for an unknown key, and the create* helpers below pass that null on to
	 * WsUIUtilities.
	 */
	public WsAbstractAction getAction( String sActionKey )
	{
		return (WsAbstractAction) m_mapActions.get( sActionKey );
	}

	/**
	 * Throws ClassCastException if the key maps to an action that is not a toggle action.
	 */
	protected WsAbstractToggleAction getToggleAction( String sActionKey )
	{
		return (WsAbstractToggleAction) getAction( sActionKey );
	}
	public javax.swing.Icon getActionIcon( String sActionKey )
	{
		WsAbstractAction act = getAction( sActionKey );
		return (act != null) ? act.getIcon() : null;
	}

	/**
	 * Used to attach additional behavior to the original action.
	 * To remove the behavior again, call attachAction with the bAttach parameter
	 * set to <i>false</i>.
	 * 
	 * @param sActionKey The key for the destination action
	 * @param action The action to attach to the destination action
	 * @param bAttach true if action is to be attached, false otherwise
	 */
	public void attachAction( String sActionKey,
			WsAbstractAction action,
			boolean bAttach )
	{
		// Unknown keys and actions that are not attachable are silently ignored, so a wrong key
		// makes attach and detach do nothing.
		Object obj = m_mapActions.get( sActionKey );
		if( obj != null && obj instanceof AttachableAction )
		{
			AttachableAction act = (AttachableAction)obj;
			if( bAttach )
			{
				act.attach( action );
			}
			else
				act.detach( action );
		}
	}
	//	helper methods
	protected WsAbstractAction createEmptyAction( String sActionKey,
			WAdminResource bundle,
			String sResourceKey,
			int fFlags )
	{
		WsAbstractAction act = new EmptyAction( bundle, sResourceKey, fFlags );
		registerAction( sActionKey, act );
		return act;
	}
	protected WsAbstractAction createAttachAction( String sActionKey,
			WAdminResource bundle,
			String sResourceKey,
			int fFlags )
	{
		WsAbstractAction act = new AttachAction( bundle, sResourceKey, fFlags );
		registerAction( sActionKey, act );
		return act;
	}
	protected WsAbstractToggleAction createAttachToggleAction( String sActionKey,
			WAdminResource bundle,
			String sResourceKey,
			int fFlags )
	{
		WsAbstractToggleAction act = new AttachToggleAction( bundle, sResourceKey, fFlags );
		registerAction( sActionKey, act );
		return act;
	}
	protected javax.swing.JMenu createMenu( String sActionKey )
	{
		return WsUIUtilities.createMenu( getAction( sActionKey ) );
	}
	protected javax.swing.JMenuItem createMenuItem( String sActionKey )
	{
		return WsUIUtilities.createMenuItem( getAction( sActionKey ) );
	}
	protected javax.swing.JCheckBoxMenuItem createCheckBoxMenuItem( String sActionKey )
	{
		return WsUIUtilities.createCheckBoxMenuItem( (WsAbstractToggleAction) getAction( sActionKey ) );
	}
	protected javax.swing.JRadioButtonMenuItem createRadioButtonMenuItem( String sActionKey )
	{
		return WsUIUtilities.createRadioButtonMenuItem( (WsAbstractToggleAction)getAction( sActionKey ) );
	}
	protected javax.swing.JButton createToolButton( String sActionKey )
	{
		return WsUIUtilities.createFlatToolButton( getAction( sActionKey ) );
	}
	protected javax.swing.JButton createToggleToolButton( String sActionKey )
	{
		return WsUIUtilities.createFlatToggleToolButton( (WsAbstractToggleAction) getAction( sActionKey ) );
	}
	protected javax.swing.JButton createTextIconButton( String sActionKey )
	{
		return WsUIUtilities.createFlatTextIconButton( getAction( sActionKey ) );
	}
	protected javax.swing.JButton createToggleTextIconButton( String sActionKey )
	{
		return WsUIUtilities.createFlatToggleTextIconButton( (WsAbstractToggleAction) getAction( sActionKey ) );
	}

	/**
	 * Walks the menu recursively and logs, at debug level, every group of sibling items sharing a
	 * mnemonic; items without a mnemonic share the value 0 and are grouped too.
	 */
	protected void verifyMnemonics( JComponent mnu, String sPath )
	{
		List lMnemonics = new ArrayList();
		for( int iComponent = 0; iComponent < mnu.getComponentCount(); iComponent++ )
		{
			Component cmp = mnu.getComponent( iComponent );
			if( cmp instanceof javax.swing.JMenuItem )
			{
				javax.swing.JMenuItem mi = (javax.swing.JMenuItem)cmp;
				boolean bFound = false;
				// Items are compared only with their siblings at the same level, not across
				// submenus.
				char mnem = (char) mi.getMnemonic();
				for( int iMnemonic=0; iMnemonic < lMnemonics.size(); iMnemonic++ )
				{
					MnemonicTracker mnemonic = (MnemonicTracker) lMnemonics.get( iMnemonic );
					if( mnemonic.getMnemonic() == mnem )
					{
						mnemonic.add( mi );
						bFound = true;
						break;
					}
				}
				if( !bFound )
				{
					lMnemonics.add( new MnemonicTracker( (javax.swing.JMenuItem) cmp ) );
				}
				//	verify whether any sub components have the same mnemonic
				if( cmp instanceof javax.swing.JMenu )
				{
					javax.swing.JPopupMenu popup = ((javax.swing.JMenu)mi).getPopupMenu();
					// The path grows per level, for example "File" becomes "File.Open" for a
					// submenu titled Open.
					verifyMnemonics( popup, sPath + "." + mi.getText() );
				}
			}
		}
		//	log duplicates if any were found
		for( int iMnemonic=0; iMnemonic < lMnemonics.size(); iMnemonic++ )
		{
			MnemonicTracker mnemonic = (MnemonicTracker) lMnemonics.get( iMnemonic );
			javax.swing.JMenuItem[] aItems = mnemonic.getMenuItems();
			ILogger logger = Workspace.getDefaultLogger();
			if( aItems.length > 1 )
			{
				StringBuilder out = new StringBuilder( "Duplicate Mnemonics found in " );
				out.append( sPath );
				out.append( " :" );
				out.append( mnemonic.getMnemonic() );
				out.append( ": List contains[" );
				for( int iItem=0; iItem < aItems.length; iItem++ )
				{
					out.append( aItems[iItem].getText() );
					if( iItem < aItems.length - 1 ) out.append( "," );
				}
				out.append( "]" );
				// Nothing is logged when no default logger is available.
				if( logger != null ) logger.debug(out.toString() );
			}
		}
	}

	/**
	 * Class used for attaching the old action to the new action
	 */
	public static interface AttachableAction extends Action
	{
		void attach( WsAbstractAction act );
		void detach( WsAbstractAction act );
	}
	/**
	 * This interface is used to make a distinction between an abstract action and
	 * an action that can be used to create new actions.  When instancing an
	 * action, use this interface to exclude certain actions.
	 */
	public static interface ContextualAction extends Action
	{
		public abstract boolean isValidForContext( WsActionContextInterface context );
	}


	/**
	 * This interface was created to provide an action the ability to receive
	 * a selection provider.
	 */
	public static interface SelectionAction
	{
		public abstract void setSelectionProvider( WsSelectionProvider input );
	}

	

	/**
	 * When multiple control buttons are used for the same action, this class
	 * facilitates this task by attaching itself to a real action (instance of
	 * WsAbstractAction) and relaying all events that take place on the attached
	 * action to all control buttons (instances of AbstractButton).
	 */
	private static class AttachAction extends WsAbstractAction
	implements AttachableAction, ContextualAction
	{
		private static final long serialVersionUID = 1L;

		private WsAbstractAction m_actAttached;
		private PropertyChangeListener m_lsnrProperties;

		public AttachAction( WAdminResource bundle,
				String sResourceKey,
				int fFlags )
		{
			super( bundle, sResourceKey, fFlags );
			setEnabled( false );
		}

		public void attach( WsAbstractAction act )
		{
			if( m_actAttached != null )
			{
				throw new UnsupportedOperationException( "Only one action can be attached to " + getText() + " at a time: " + act.getText() );
			}
			// The listener is created once and reused across attach and detach cycles.
			if( m_lsnrProperties == null ) m_lsnrProperties = new ActionPropertyChangeListener( this );

			m_actAttached = act;

			// Copies the current enabled state first, because the listener only reports later
			// changes.
			setEnabled( m_actAttached.isEnabled() );
			
			m_actAttached.addPropertyChangeListener( m_lsnrProperties );
		}
		public void detach( WsAbstractAction act )
		{
			// Detaching any action other than the attached one, including while nothing is
			// attached, throws.
			if( m_actAttached != act )
			{
				throw new UnsupportedOperationException( "Only current action can be detached from + " + getText() + ": " + act.getText() );
			}
			m_actAttached.removePropertyChangeListener( m_lsnrProperties );

			m_actAttached = null;
			
			setEnabled( false );
		}

		public void actionPerformed( java.awt.event.ActionEvent ev )
		{
			if( m_actAttached == null )
			{
				// Invoking the relay while detached throws instead of doing nothing; it is
				// disabled then, so normal buttons cannot reach this.
				throw new UnsupportedOperationException( "Action performed occurred when no action is attached" );
			}
			m_actAttached.actionPerformed( ev );
		}
		public boolean isValidForContext( WsActionContextInterface context )
		{
			if( m_actAttached instanceof ContextualAction )
			{
				return ((ContextualAction)m_actAttached).isValidForContext( context );
			}
			// Without an attached contextual action, the relay is never valid for a context.
			return false;
		}
	}

	/**
	 * Toggle version of the relay; it also mirrors the selected state in both directions.
	 */
	private static class AttachToggleAction extends WsAbstractToggleAction
	implements AttachableAction, ContextualAction
	{
		private static final long serialVersionUID = 1L;
		private WsAbstractToggleAction m_actAttached;
		private PropertyChangeListener m_lsnrProperties;

		public AttachToggleAction( WAdminResource bundle,
				String sResourceKey,
				int fFlags )
		{
			super( bundle, sResourceKey, fFlags );

			setEnabled( false );
		}

		public void attach( WsAbstractAction act )
		{
			if( m_actAttached != null )
			{
				throw new UnsupportedOperationException( "Only one action can be attached to " + getText() + " at a time: " + act.getText() );
			}
			// Only toggle actions are accepted, so the selected state has a source to mirror.
			if( !(act instanceof WsAbstractToggleAction) )
			{
				throw new UnsupportedOperationException( "Only a WsAbstractToggleAction can be attached to " + getText() + ": " + act.getText() );
			}

			if( m_lsnrProperties == null ) m_lsnrProperties = new ActionPropertyChangeListener( this );

			m_actAttached = (WsAbstractToggleAction)act;

			setEnabled( m_actAttached.isEnabled() );
			// The attached action is set before this call, so the overridden setSelected writes
			// the same value back to it.
			setSelected( m_actAttached.isSelected() );
			m_actAttached.addPropertyChangeListener( m_lsnrProperties );
		}
		public void detach( WsAbstractAction act )
		{
			if( m_actAttached != act )
			{
				throw new UnsupportedOperationException( "Only current action can be detached from + " + getText() + ": " + act.getText() );
			}
			m_actAttached.removePropertyChangeListener( m_lsnrProperties );

			m_actAttached = null;
			setEnabled( false );
			// Runs after m_actAttached is cleared, so deselecting here does not change the
			// detached action.
			setSelected( false );
		}

		public void actionPerformed( java.awt.event.ActionEvent ev )
		{
			if( m_actAttached == null )
			{
				throw new UnsupportedOperationException( "Action performed occurred when no action is attached" );
			}
			// Pushes this relay's selected state to the attached action before running it, so it
			// acts on the state the button shows.
			m_actAttached.setSelected( isSelected() );
			m_actAttached.actionPerformed( ev );
		}

		public boolean isValidForContext( WsActionContextInterface context )
		{
			if( m_actAttached instanceof ContextualAction )
			{
				return ((ContextualAction) m_actAttached).isValidForContext( context );
			}
			return false;
		}

		@Override
		public void setSelected( boolean bSelected )
		{
			super.setSelected( bSelected );
			// Forwarding is safe from loops only as long as the attached action does not refire
			// for an unchanged value.
			if( m_actAttached != null )
				m_actAttached.setSelected( bSelected );
		}
	}

	/**
	 * Copies enabled and, for toggles, "Selected" changes from an attached action onto the relay;
	 * other properties are ignored.
	 */
	private static class ActionPropertyChangeListener
	implements PropertyChangeListener
	{
		private WsAbstractAction m_actNormal;
		private WsAbstractToggleAction m_actToggle;

		public ActionPropertyChangeListener( WsAbstractAction act )
		{
			m_actNormal = act;
		}
		public ActionPropertyChangeListener( WsAbstractToggleAction act )
		{
			m_actNormal = act;
			m_actToggle = act;
		}

		public void propertyChange( PropertyChangeEvent ev )
		{
			String sProperty = ev.getPropertyName();
			if( "enabled".equals( sProperty ) )
			{
				// Assumes the new value is a Boolean; a null value would fail when unboxed.
				m_actNormal.setEnabled( (Boolean) ev.getNewValue()  );
			}
			else if( "Selected".equals( sProperty ) )
			{
				if( m_actToggle != null )
					m_actToggle.setSelected( (Boolean) ev.getNewValue()  );
			}
		}
	}

	/**
	 * Simple class for tracking duplicate Mnemonics
	 */
	private static class MnemonicTracker
	{
		private List m_lItems = new ArrayList( 1 );
		private int m_mnem;

		public MnemonicTracker( javax.swing.JMenuItem mi )
		{
			m_lItems.add( mi );
			m_mnem = mi.getMnemonic();
		}

		public char getMnemonic()
		{
			return (char) m_mnem;
		}

		public void add( javax.swing.JMenuItem mi )
		{
			m_lItems.add( mi );
		}

		/**
		 * Items are returned in the order they were added, the first being the item that created
		 * the tracker.
		 */
		public javax.swing.JMenuItem[] getMenuItems()
		{
			return (javax.swing.JMenuItem[]) m_lItems.toArray( new javax.swing.JMenuItem[ m_lItems.size() ] );
		}
	}

	/**
	 * EmptyAction is used when an action performs no real action.
	 */
	private static class EmptyAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public EmptyAction( WAdminResource bundle, String sResourceKey, int fFlags )
		{
			super( bundle, sResourceKey, fFlags );
		}
		/**
		 * Intentionally does nothing when invoked.
		 */
		public void actionPerformed( java.awt.event.ActionEvent ev ) { }
	}

}
