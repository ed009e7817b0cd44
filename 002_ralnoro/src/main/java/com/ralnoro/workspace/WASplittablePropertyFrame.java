package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
* A splittable property frame is one that contains a 
* splittable tabbed pane and thus the tabs can be detached from 
* the main frame.
*/
public class WASplittablePropertyFrame extends WAPropertyFrame
{
	private static final long serialVersionUID = 1L;

	private static WAdminResource bundle = WAdminResource.getBundle( WASplittablePropertyFrame.class );

	protected boolean m_bSaveTabsIndividually = true;
	
	/**
	* Generates a new property frame based on the metadata object
	* passed in
	* @param oData  The metadata object whose properties are to be
	*        viewed and possibly changed
	* @param sTitle  The name to appear in the title bar of the
	*        dialog.
	*/
	public WASplittablePropertyFrame( CMetadata oData, String sTitle )
	{
		super( oData, sTitle );
	}

	/**
	* Internal use constructor. This may be used instead of
	* <code>WASplittablePropertyFrame( CMetadata, String )</code> if
	* the metadata object is unknown at object construction time.
	*/
	public WASplittablePropertyFrame()
	{
		this( null, "" );
	}

	/**
	* @return  An instance of a cSplittableTabbedPanel
	*/
	protected WATabbedPanel createMainPanel()
	{
		return new cSplittableTabbedPanel();
	}

	protected void createMainPanelBorder()
	{
		Border brdrOuter = BorderFactory.createEmptyBorder( 3, 3, 3, 3 );
		Border brdrInner = m_pnlMain.getBorder();
		m_pnlMain.setBorder(BorderFactory.createCompoundBorder(brdrOuter, brdrInner));
	}

	/**
	* @return  An instance of cKeyHandlerExt which extends the
	*          Standard internal frame version of a key listener
	* @see com.ralnoro.workspace.WAStandardInternalFrame#createKeyListener()
	*/
	protected cKeyHandler createKeyListener()
	{
		return new cKeyHandlerExt();
	}
	
	protected void layoutWidgets()
	{
		Container paneContents = getContentPane();
		if( m_pnlMain != null )
		{
			paneContents.add( m_pnlMain, BorderLayout.CENTER );
		}
	}

	/**
	* Extended version of standard internal frame updateInputMap()
	* which calls its parent and then adds F1 help entry to the
	* map.
	* @see com.ralnoro.workspace.WAStandardInternalFrame#updateInputMap()
	*/
	protected void updateInputMap()
	{
		super.updateInputMap();
		m_mapInput.put(KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ), "help" );
	}

	/**
	* Override cleanupInputMap to ensure F1 help is removed.
	*/
	protected void cleanupInputMap()
	{
		super.cleanupInputMap();
		if( m_mapInput != null )
		{
		 	m_mapInput.remove(KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ));
		 }
	}

	protected boolean onCancel()
	{
                boolean fDontWrite = false;

		if(( m_pnlMain != null ) && !m_pnlMain.canClose() )
		{
			return false;
		}
		if( !m_bSaveTabsIndividually )
		{
			// When tabs are not saved one by one, the base class handles all closing.
			return super.onCancel();
		}
		if( isDataChanged() )
		{
			ArrayList alCheckBoxes = new ArrayList();
			ArrayList alPropertyTabs = new ArrayList();
			int nTabs = m_pnlTabs.getTabCount();
			int iTab = 0;
			int iCheckBox = 0;
			int nCheckBoxes = 0;
			int iNumChanges = 0;
			for( iTab = 0; iTab < nTabs; iTab++ )
			{
				WAPropertyTab tab = m_pnlTabs.getTabAt( iTab );
				if( tab.hasDataChanged() )
				{
					iNumChanges++;
					alPropertyTabs.add( tab );
				}
			}
			if( iNumChanges == 0 )
			{
				// No tab reports a change, so the base class handles the frame's changes.
				return super.onCancel();
			}
			int eAnswer = JOptionPane.YES_OPTION;
			// With several changed tabs the user picks which to save through checkboxes; with
			// exactly one, a single confirm names that tab.
			if( iNumChanges > 1 )
			{
				for( iTab = 0; iTab < nTabs; iTab++ )
				{
					WAPropertyTab tab = m_pnlTabs.getTabAt( iTab );
					if( tab.hasDataChanged() )
					{
						WsExternalDataPropertyTabInterface tabExternal = (WsExternalDataPropertyTabInterface)tab;
						JCheckBox ckb = new JCheckBox( tabExternal.getContentsName() );
						ckb.setSelected( tabExternal.getSaveContentsDefault() );
						// The tab is added again here, so alPropertyTabs holds the changed tabs
						// twice, first from the counting loop and then from this one.
						alPropertyTabs.add( tab );
						alCheckBoxes.add( ckb );
					}
				}
				Object[] oaMessage = new Object[alCheckBoxes.size() + 1];
				oaMessage[0] = bundle.getString( "WASplittablePropertyFrame.SaveChanges.txt" );
				nCheckBoxes = alCheckBoxes.size();
				for( iCheckBox = 0; iCheckBox < nCheckBoxes; iCheckBox++ )
				{
					oaMessage[iCheckBox+1] = alCheckBoxes.get( iCheckBox );
				}
				eAnswer = JOptionPane.showConfirmDialog( Workspace.getWorkspace(), oaMessage, getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
			}
			else
			{
				// This branch runs when exactly one tab reports a change.
				WAPropertyTab tab = (WAPropertyTab)alPropertyTabs.get( 0 );
				Object[] oaMessage = new Object[1];
				oaMessage[0] = bundle.formatString( "WASplittablePropertyFrame.SaveChanges.fmt.txt", tab.getTabTypeName() );
				eAnswer = JOptionPane.showConfirmDialog( Workspace.getWorkspace(), oaMessage, tab.getTabTypeName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
			}
			switch( eAnswer )
			{
				case JOptionPane.CLOSED_OPTION: return false;
				case JOptionPane.YES_OPTION:
				case JOptionPane.NO_OPTION:
					// NO skips the metadata write; YES saves the external data of the chosen tabs
					// before the metadata is written.
					if( eAnswer == JOptionPane.NO_OPTION )
					{
						fDontWrite = true;
					}
					else if( nCheckBoxes > 1 )
					{
						for( iCheckBox = 0; iCheckBox < nCheckBoxes; iCheckBox++ )
						{
							JCheckBox ckb = (JCheckBox)alCheckBoxes.get( iCheckBox );
							// The checkbox index is used to index alPropertyTabs.
							WsExternalDataPropertyTabInterface tabExternal = (WsExternalDataPropertyTabInterface)alPropertyTabs.get( iCheckBox );
							if( ckb.isSelected() )
							{
								if( !tabExternal.saveExternalData() )
								{
									// If the save fails for an external tab,
									// we will return here and not save the 
									// metadata. 
									return false;
								}
							}
							else
							{
								// The tab may ask that the metadata
								// not be written when it is not saved
								if( tabExternal.noSaveSaysDontWrite() )
								{
									fDontWrite = true;
								}
							}
						}
					}
					else
					{
						WsExternalDataPropertyTabInterface tabExternal = (WsExternalDataPropertyTabInterface)alPropertyTabs.get( 0 );
						if( !tabExternal.saveExternalData() )
						{
							// If the save fails for an external tab,
							// we will return here and not save the 
							// metadata. 
							return false;
						}
					}
					// Only YES and NO reach this point; closing the dialog or cancelling keeps the
					// frame open.
					break;
				case JOptionPane.CANCEL_OPTION: return false;
				default: return true;
			}
		}
		else
                {
                        fDontWrite = true;
                }
		// The return value is set to CANCEL before any write, even when the metadata is then
		// saved.
		m_eReturnValue = JOptionPane.CANCEL_OPTION;
		if(( m_oMetadata == null ) || !isEditable() || fDontWrite )
		{
			return true;
		}
		else
		{
			// Before attempting to save the metadata, be sure that
			// we've got a valid connection to the metadata server
			if( Workspace.getWorkspace().isServerStatusCheckEnabled() )
			{
				// A server error or pause returns false so unsaved changes are kept rather than
				// lost.
				int iRC = Workspace.getWorkspace().checkMetadataServerStatus( true );
				if(( iRC == Workspace.SERVERSTATUS_ERROR ) || ( iRC == Workspace.SERVERSTATUS_PAUSED ))
				{
					// return false to avoid losing changes
					return false;
				}
			}
			writeMetadata( true );
		}
		return true;
	}

	/**
	* Specifies how to handle closing of property frames which
	* contain property tabs that implement
	* {@link WsExternalDataPropertyTabInterface}
	* 
	* @param bSaveTabsIndividually  Set this to <code>true</code> to
	*        save the changed tabs individually. <code>false</code>
	*        otherwise.
	*/
	public void setSaveTabsIndividually( boolean bSaveTabsIndividually )
	{ 
		m_bSaveTabsIndividually = bSaveTabsIndividually; 
	}
	
	/**
	* Queries whether this frame handles closing of
	* property frames which contain property tabs
	* that implement {@link WsExternalDataPropertyTabInterface}
	* individually; or as a whole frame
	* 
	* @return  <code>true</code> if property tabs are saved
	*          individually. <code>false</code> if all are saved at once
	*/
	public boolean isSaveTabsIndividually()
	{
		return m_bSaveTabsIndividually;
	}
	

	/**
	* Tabbed panel hosting the property tabs in a
	* {@link WsSplittableTabbedPane2}. The split state of the tabs
	* is restored when the data is first moved to the view and
	* saved when the panel is cleaned up.
	*/
	protected class cSplittableTabbedPanel extends WATabbedPanel
	{
		private static final long serialVersionUID = 1L;
		
		protected PropertyChangeListener m_lsnrPanelDataChanged1 	= createDataChangedListener();

		/**
		 * Switch to indicate if we have called restore state or not.
		 * The state is restored in the moveDataToView() method if
		 * m_bRestored is not <code>true</code>
		 */
		private boolean m_bRestored;
		
		
		public cSplittableTabbedPanel()
		{
		}
		
	    public void moveDataToView() throws MdException, RemoteException
	    {
	    	// See comment on m_bRestored
	    	if( !m_bRestored )
	    	{
				((WsSplittableTabbedPane2)m_Tabs).restoreState( WASplittablePropertyFrame.this.getDefaultsName() + "SplittableTabs", false );
	    		m_bRestored = true;
	    	}
	    	super.moveDataToView();
	    }
	    
	    public void saveSettingsAndCleanUp()
	    {
	    	((WsSplittableTabbedPane2)m_Tabs).saveState( WASplittablePropertyFrame.this.getDefaultsName() + "SplittableTabs" );
	    	super.saveSettingsAndCleanUp();
	    }
		/**
		* Do not add a border to the tabs.
		*/
		protected void addBorderToTab( WAPropertyTab tab )
		{
		}

		/**
		* See {@link #addBorderToTab(WAPropertyTab)}
		* @param tab
		* @see #addBorderToTab(WAPropertyTab)
		*/
		protected void removeBorderFromTab( WAPropertyTab tab )
		{
		}

	
		/**
		* Override to be sure that the right data changed
		* listener is added
		* @see com.ralnoro.workspace.WATabbedPanel#listenForDataChangesTo(com.ralnoro.workspace.WAPanel)
		*/
		protected void listenForDataChangesTo( WAPanel pnl )
		{
			// Adding and removing must both use the same listener instance, or removal does
			// nothing.
			pnl.addPropertyChangeListener( "DataChanged", m_lsnrPanelDataChanged1 );
		}
	
		/**
		* See listenForDataChangesTo
		* @param pnl
		* @see #listenForDataChangesTo(WAPanel)
		*/
		protected void stopListeningForDataChangesTo( WAPanel pnl )
		{
			pnl.removePropertyChangeListener( "DataChanged", m_lsnrPanelDataChanged1 );
		}

		/**
		* Override to create a WsSplittableTabbedPane2 since this
		* is what we want to use in a splittable property frame.
		* @see com.ralnoro.workspace.WATabbedPanel#createTabbedPane()
		* @see com.ralnoro.workspace.WsSplittableTabbedPane2
		*/
	    protected WsTabbedInterface createTabbedPane()
	    {
		    return new WsSplittableTabbedPane2();
	    }

	    protected PropertyChangeListener createDataChangedListener()
	    {
		    return new cDataChangedListenerExt();
	    }
	    
	    protected class cDataChangedListenerExt implements PropertyChangeListener
	    {
	        public void propertyChange( PropertyChangeEvent e )
	        {
				// A true value marks the panel changed at once; a false value clears the flag only
				// if no tab still reports a change.
				if(((Boolean)e.getNewValue()).booleanValue() )
				{
					setDataChanged( true );
				}
				else
				{
					int nTabs = m_Tabs.getTabCount();
					for( int iTab = 0; iTab < nTabs; iTab++ )
					{
						WAPropertyTab tab = (WAPropertyTab)m_Tabs.getTabAt( iTab );
						if( tab.hasDataChanged() == true )
						{
							// If any tab changes then we have some data changes.
							return;
						}
					}
					setDataChanged( false );
				}
	        }
	    }
		
	}


	/**
	* Performs the key listening functions of the base class
	* @see com.ralnoro.workspace.WAStandardInternalFrame.cKeyHandler
	*/
	protected class cKeyHandlerExt extends cKeyHandler
	{
		protected cKeyHandlerExt()
		{
			super();
		}

	}
}
