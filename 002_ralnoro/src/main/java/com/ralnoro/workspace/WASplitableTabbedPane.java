package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/**
* A tabbed pane that allows tabs to be split out
* to the right or below such that you can view multiple panels at
* the same time. 
*/
public class WASplitableTabbedPane extends JPanel
{
	private static final long serialVersionUID = 1L;
	private static WAdminResource bundle = WAdminResource.getBundle( WASplitableTabbedPane.class );

	/**
	 * Flag to indicate no splits
	 */  
	public final static int SPLIT_NONE = 0;

	/**
	 * Flag to indicate we are splitting horizontally
	 */
	public final static int SPLIT_HORIZONTAL = 1;

	/**
	 * Flag to indicate we are splitting vertically
	 */
	public final static int SPLIT_VERTICAL = 2;

	/**
	 * Flag to indicate we are allowing both splits
	 */
	public final static int SPLIT_BOTH = 3;

	/**
	 * The component in the CENTER of this panel's BorderLayout.
	 * This will either be the cTabbedPane
	 * or an instance of JSplitPane. The actual run time object
	 * will depend on whether there are any split tabs showing. 
	 * Each split will contain another JSplitPane so this
	 * component could end up being complex.
	 */  
	protected Component m_cmpMain 		= null;

	protected JTabbedPane m_pnlTabs			= new JTabbedPane( JTabbedPane.BOTTOM );
	protected cTabbedPane m_frmTabs;

	/**
	 * A vector of cSplitOutPanes - one for each split out tab
	 * So the 1st JSplitPane contains the cSplitOutPane for the 
	 * 1st split out tab, the 2nd JSplitPane contains the
	 * cSplitOutPane for the 2nd split out tab.
	 */ 
	protected Vector m_vFrames = new Vector();
	
	/**
	 * A vector of JSplitPanes - one for each split out tab.
	 * The right hand side of the final JSplitPane has the
	 * cSplitOutPane added to it. Thus the right-most
	 * split pane contains the most recently split out tab
	 */  
	protected Vector m_vSplits = new Vector();
	
	protected boolean m_bClosable;
	
	/**
	 * Constructs a new WASplitableTabbedPane where tabs
	 * can be split both horizontally and vertically with
	 * tabs being able to be closed
	 */
	public WASplitableTabbedPane()
	{
		this( WASplitableTabbedPane.SPLIT_BOTH, true );
	}
	
	public WASplitableTabbedPane( int fStyle )
	{
		this( fStyle, true );
	}
	
	/**
	 * Constructs a new WASplitableTabbedPane.
	 * @param fStyle  Determines in which direction(s) tabs can be
	 *        split out.
	 * @param bClosable  <code>true</code> if tabs can be closed
	 *        <code>false</code> otherwise.
	 */
	public WASplitableTabbedPane( int fStyle, boolean bClosable )
	{
		m_bClosable = bClosable;
		// The style is a bit mask, so SPLIT_BOTH (3) turns on both directions.
		boolean bVertical = (( fStyle & SPLIT_VERTICAL ) == SPLIT_VERTICAL );
		boolean bHorizontal = (( fStyle & SPLIT_HORIZONTAL ) == SPLIT_HORIZONTAL );
		m_frmTabs = new cTabbedPane( bVertical, bHorizontal, bClosable );
		m_frmTabs.setContents( m_pnlTabs );
		updateSplitButtons();
		m_cmpMain = m_frmTabs;

		setLayout( new BorderLayout() );
		add( m_frmTabs, BorderLayout.CENTER );
	}

	/**
	 * Sets the title that can appear on the tabbed pane
	 * @param sTitle
	 */
	public void setTitle( String sTitle )
	{
		m_frmTabs.setTitle( sTitle );
	}


	/**
	 * Adds a tab. All tabs must be added before any splits are made
	 * @param sTitle  The title for the newly added tab
	 * @param cmp  The component contained in the tab
	 */
	public void addTab( String sTitle, Component cmp )
	{
		m_pnlTabs.addTab( sTitle, cmp );
		updateSplitButtons();
	}


	/**
	 * Queries the number of tabs that have not been split out.
	 */
	public int getTabCount()
	{
		return m_pnlTabs.getTabCount();
	}

	/**
	 * Returns the number of split out tabs.
	 * @return  The number of split out tabs
	 */
	public int getSplitTabCount()
	{
		return m_vFrames.size();
	}

	/**
	 * Returns the total number of tabs (both split and unsplit)
	 * @return  The total number of tabs
	 */
	public int getTotalTabCount()
	{
		return m_pnlTabs.getTabCount() + m_vFrames.size();
	}

	public Component getSelectedTab()
	{
		return m_pnlTabs.getSelectedComponent();
	}

	public void setSelectedTab( int iTab )
	{
		m_pnlTabs.setSelectedIndex( iTab );
	}
	public int getTabState( Component cmpTab )
	{
		int nFrames = m_vFrames.size();
		for( int iFrame = 0; iFrame < nFrames; iFrame++ )
		{
			cSplitOutPane cmpFrame = (cSplitOutPane)m_vFrames.get( iFrame );
			if( cmpFrame.getContents() == cmpTab )
			{
				JSplitPane split = (JSplitPane)m_vSplits.get( iFrame );
				if( split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT )
				{
					// These return values match SPLIT_HORIZONTAL and SPLIT_VERTICAL. SPLIT_NONE
					// means the tab is not split out.
					return 1;
				}
				else
				{
					return 2;
				}
			}
		}
		return SPLIT_NONE;
	}

	public void addChangeListener( ChangeListener l )
	{
		m_pnlTabs.addChangeListener( l );
	}

	public void removeChangeListener( ChangeListener l )
	{
		m_pnlTabs.removeChangeListener( l );
	}

	public void addSplittableTabbedPaneListener( SplittableTabbedPaneListener l )
	{
		listenerList.add( SplittableTabbedPaneListener.class, l );
	}

	public void removeSplittableTabbedPaneListener( SplittableTabbedPaneListener l )
	{
		listenerList.remove( SplittableTabbedPaneListener.class, l );
	}

	protected void fireSplittableTabbedPaneEvent( SplittableTabbedPaneEvent e )
	{
        Object[] oaListeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for( int iListener = oaListeners.length-2; iListener>=0; iListener -=2 )
		{
	        if( oaListeners[ iListener ] == SplittableTabbedPaneListener.class )
	        {
			    SplittableTabbedPaneListener listener = (SplittableTabbedPaneListener)oaListeners[ iListener + 1 ];
				switch( e.getID() )
				{
					// The event IDs 300 to 303 must match those passed by closeSelectedTab, split,
					// rejoin and closeSplitOutTab.
					case 300: // tab split
						listener.tabSplit( e ); break;
					case 301: // tab closed
						listener.tabClosed( e ); break;
					case 302: // split tab rejoined
						listener.tabRejoined( e ); break;
					case 303: // split tab closed
						listener.splitTabClosed( e ); break;
				}
			}
		}

	}


	/**
	 * Closes the currently selected tab. This method can be used
	 * to implement a menu command to close the current tab. The
	 * state of the split buttons on the titled panel is updated
	 * through this method.
	 */
	public void closeSelectedTab()
	{
		if( m_pnlTabs.getSelectedIndex() < 0 )
		{
			return;
		}
		Component cmpTab = m_pnlTabs.getSelectedComponent();
		m_pnlTabs.removeTabAt( m_pnlTabs.getSelectedIndex() );
		fireSplittableTabbedPaneEvent( new SplittableTabbedPaneEvent( this, 301, cmpTab ));
		updateSplitButtons();
	}


	/**
	 * Initiates a tab split. The currently selected tab will
	 * be split off to the side in the given direction
	 * in a new JSplitPane with its own enclosing pane
	 * @param SplitDir   One of {@link JSplitPane#HORIZONTAL_SPLIT} or 
	 *        {@link JSplitPane#VERTICAL_SPLIT}.
	 */
	public void split( int SplitDir )
	{
		cSplitOutPane pnlSplitTab = new cSplitOutPane( SplitDir, m_bClosable );
		// Title and component are taken from the selected index, so a tab must be selected;
		// nothing here removes it from m_pnlTabs.
		pnlSplitTab.setTitle( m_pnlTabs.getTitleAt( m_pnlTabs.getSelectedIndex() ));

		Component cmpTab = m_pnlTabs.getSelectedComponent();
		pnlSplitTab.setContents( cmpTab );

		JSplitPane pnlSplit = new JSplitPane( SplitDir );
		// The current main component, which is the tab frame or the previous split, becomes the
		// left side, so splits nest as a chain and the newest tab is at the far right.
		pnlSplit.setLeftComponent( m_cmpMain );
		pnlSplit.setRightComponent( pnlSplitTab );

		// Adding to CENTER of a BorderLayout replaces the previous center component, which is now
		// held inside pnlSplit.
		add( pnlSplit, BorderLayout.CENTER );

		m_cmpMain = pnlSplit;
		m_vSplits.add( pnlSplit );
		m_vFrames.add( pnlSplitTab );
		// The split must be laid out before the divider is placed as a proportion, because a
		// proportional location depends on the pane's real size.
		validate();
		
		cmpTab.setVisible( true );
		cmpTab.requestFocus();
		
		int nSplits = m_vSplits.size();
		// Each new split gives the older content n/(n+1) of the space, so the first split puts the
		// divider at 0.5, the second at 0.667 and the third at 0.75.
		double loc = ((double)nSplits) / (((double)nSplits) + 1.0 ); 
		pnlSplit.setDividerLocation( loc );
		pnlSplit.setResizeWeight( 0.5 );
		
		fireSplittableTabbedPaneEvent( new SplittableTabbedPaneEvent( this, 300, cmpTab ));
		updateSplitButtons();
	}

	/**
	 * Rejoins a split tab with the other tabs contained on the tab pane.
	 * @param pnlSplitTab  The {@link cSplitOutPane} containing the
	 *        tab to be joined.
	 */
	public void rejoin( cSplitOutPane pnlSplitTab )
	{
		Component cmpTab = pnlSplitTab.getContents();
		// The rejoined tab is added back at the end of the tab list, not at its old position.
		m_pnlTabs.addTab( pnlSplitTab.getTitle(), cmpTab );
		removeSplitOutPanel( pnlSplitTab );
		m_pnlTabs.requestFocus();
		updateSplitButtons();
		fireSplittableTabbedPaneEvent( new SplittableTabbedPaneEvent( this, 302, cmpTab ));
	}

	public void closeSplitOutTab( cSplitOutPane pnlSplitTab )
	{
		Component cmpTab = pnlSplitTab.getContents();
		removeSplitOutPanel( pnlSplitTab );
		fireSplittableTabbedPaneEvent( new SplittableTabbedPaneEvent( this, 303, cmpTab ));
	}
	
	protected void removeSplitOutPanel( cSplitOutPane pnlSplitTab )
	{
		// m_vFrames and m_vSplits are parallel: index i of each belongs to the same split-out tab,
		// so both are removed at the same index.
		int iFrame = m_vFrames.indexOf( pnlSplitTab );
		JSplitPane pnlSplit = (JSplitPane)m_vSplits.get( iFrame );
		// When the newest split is removed, its left side becomes the main component again. An
		// inner split is unlinked instead by giving its left side to the next split in the chain.
		if( iFrame == m_vFrames.size() - 1 )
		{
			remove( pnlSplit );
			m_cmpMain = pnlSplit.getLeftComponent();
			add( m_cmpMain, BorderLayout.CENTER );
		}
		else
		{
			JSplitPane pnlSplitNext = (JSplitPane)m_vSplits.get( iFrame + 1 );
			pnlSplitNext.setLeftComponent( pnlSplit.getLeftComponent() );
		}
		m_vFrames.remove( iFrame );
		m_vSplits.remove( iFrame );
		validate();
	}
	
	
	
	/**
	 * Update the state of the split buttons. This method should
	 * be called after any change to the number of tabs in order to
	 * update the state of the split buttons
	 */
	protected void updateSplitButtons()
	{
		// Splitting is allowed only while at least two tabs remain unsplit, so the tab pane never
		// runs out of tabs.
		boolean bEnabled = m_pnlTabs.getTabCount() > 1;
		JButton btnMin = m_frmTabs.getMinButton();
		if( btnMin != null )
		{
			btnMin.setEnabled( bEnabled );
		}
		JButton btnMax = m_frmTabs.getMaxButton();
		if( btnMax != null )
		{
			btnMax.setEnabled( bEnabled );
		}
	}
	
	protected class cTabbedPane extends WATitledPane
	{
		private static final long serialVersionUID = 1L;

		public cTabbedPane( boolean bVertical, boolean bHorizontal, boolean bClosable )
		{
			super( "", false, bVertical, bHorizontal, bClosable );
			if( bVertical )
			{
				JButton btnMin = getMinButton();
				btnMin.setIcon( WASplitableTabbedPane.bundle.getImageIcon( "WASplittableTabbedPane.SplitDown.image" ));
				btnMin.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						split( JSplitPane.VERTICAL_SPLIT );
					}
				}
				);
			}
			if( bHorizontal )
			{
				JButton btnMax = getMaxButton();
				btnMax.setIcon( WASplitableTabbedPane.bundle.getImageIcon( "WASplittableTabbedPane.SplitRight.image" ));
				btnMax.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						split( JSplitPane.HORIZONTAL_SPLIT );
					}
				}
				);
			}
			if( bClosable )
			{
				JButton btnClose = getCloseButton();
				btnClose.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						closeSelectedTab();
					}
				}
				);
			}
		}
	}

	protected class cSplitOutPane extends WATitledPane implements ActionListener
	{
		private static final long serialVersionUID = 1L;

		public cSplitOutPane( int iDir, boolean bClosable )
		{
			super( "", false, false, true, bClosable  );
			JButton btnMax = getMaxButton();
			// The rejoin icon points back toward the tab pane, left for a horizontal split and up
			// for a vertical one.
			String sDir = (iDir == JSplitPane.HORIZONTAL_SPLIT)? "Left" : "Up";
			
			btnMax.setIcon( WASplitableTabbedPane.bundle.getImageIcon( "WASplittableTabbedPane.Rejoin" + sDir + ".image" ));
			btnMax.addActionListener( this );
			if( bClosable )
			{
				JButton btnClose = getCloseButton();
				btnClose.addActionListener( this );
			}
		}
			
		public void actionPerformed( ActionEvent e )
		{
			Object objSource = e.getSource();
			if( objSource == getMaxButton() )
			{
				rejoin( this );
			}
			else if( objSource == getCloseButton() )
			{
				closeSplitOutTab( this );
			}
			
		}
		
	}

}
