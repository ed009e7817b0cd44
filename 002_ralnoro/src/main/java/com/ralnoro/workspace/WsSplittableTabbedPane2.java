package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * <code>WsSplittableTabbedPane2</code> displays a tab bar (using a JTabbedPane) together with the
 * selected component. Tabs can be split out into individual panels vertically or horizontally,
 * and rejoined into the tab bar later.
 */
public class WsSplittableTabbedPane2
extends JPanel
implements WsTabbedInterface
{
   private static WAdminResource bundle = WAdminResource.getBundle(WsSplittableTabbedPane2.class);

   public static final int SPLIT_NONE       = 0;      
   public static final int SPLIT_HORIZONTAL = 1;
   public static final int SPLIT_VERTICAL   = 2;
   public static final int SPLIT_BOTH       = 3;
   
   protected Component m_cmpMain                = null;
   protected JTabbedPane m_pnlTabs;
   protected cTabbedPane m_pnlTabsParent;
   protected Vector m_vPages                    = new Vector();
   protected Vector m_vSplitPanes               = new Vector();
   protected boolean m_bClosable;
   protected boolean m_bSplitDown;
   protected boolean m_bSplitRight;
   protected Component m_cmpSelectedTab         = null;

   public WsSplittableTabbedPane2()
   {
      this(SPLIT_BOTH,true);
   }

   public WsSplittableTabbedPane2(int fStyle) 
   {
      this(fStyle,true);
   }

   public WsSplittableTabbedPane2(int fStyle,boolean bCloseable)
   {
      this(fStyle,bCloseable,JTabbedPane.BOTTOM);
   }

   public WsSplittableTabbedPane2(int fStyle,boolean bClosable,int tabLocation)
   {
      m_pnlTabsParent = new cMainTabbedPane(tabLocation);
      m_bClosable = bClosable;
      m_pnlTabs = m_pnlTabsParent.getTabbedPane();
      // The listener keeps m_cmpSelectedTab in line with the top-level tab selection; split pages
      // are selected through focus and mouse handling instead.
      m_pnlTabs.addChangeListener(
         new ChangeListener() 
         {  public void stateChanged(ChangeEvent e) 
            {
               Component cmpPage = m_pnlTabs.getSelectedComponent();
               setSelectedTabInternal(cmpPage);
            }
         });
      // The style is a bit mask: SPLIT_VERTICAL allows split-down and SPLIT_HORIZONTAL allows
      // split-right; SPLIT_BOTH, value 3, sets both bits.
      m_bSplitDown = ((fStyle & SPLIT_VERTICAL) == SPLIT_VERTICAL);
      m_bSplitRight = ((fStyle & SPLIT_HORIZONTAL) == SPLIT_HORIZONTAL);
      m_cmpMain = m_pnlTabsParent;
      setLayout(new BorderLayout());
      add(m_pnlTabsParent,BorderLayout.CENTER);
   }

   public JComponent getComponent()
   {
      return this;
   }
   
   public void setTitle(String sTitle)
   {
      // A splittable tabbed pane has no title of its own.
   }

   public void addTab(String sTitle,Component cmp)
   {
      addTab(sTitle,cmp,null,null);
   }

   /**
    * addTab required for WsTabbedInterface
    */
   public void addTab(String sTitle,Icon icon,Component cmpTab,String sToolTip)
   {
      addTab(sTitle,cmpTab,icon,sToolTip);
   }

   public void addTab(String sTitle, Component cmp, Icon icon, String sToolTip)
   {
      cTabLabel cmpLabel = new cTabLabel(cmp,sTitle,m_bSplitDown,m_bSplitRight,m_bClosable);
      cPageObject page = new cPageObject(sTitle,cmp,cmpLabel,m_pnlTabs,SPLIT_NONE,sToolTip);
      page.getLabel().setIcon(icon);
      m_vPages.add(page);
      m_pnlTabsParent.addTab(page);
   }
   
   public void insertTab(String sTitle,Component cmp,int iTab)
   {
      insertTab(sTitle,cmp,iTab,true);
   }
   
   public void insertTab(String sTitle,Component cmp,int iTab,boolean bAllowSplit)
   {
      insertTab(sTitle,cmp,null,null,iTab,bAllowSplit);
   }

   public void insertTab(String sTitle,Component cmp,Icon icon,String sToolTip,int iTab)
   {
      insertTab(sTitle,cmp,icon,sToolTip,iTab,true);
   }
   
   public void insertTab(String sTitle,Component cmp,Icon icon,String sToolTip,int iTab,boolean bAllowSplit)
   {
      cTabLabel cmpLabel = new cTabLabel(cmp,icon,sTitle,bAllowSplit&&m_bSplitDown,bAllowSplit&&m_bSplitRight,m_bClosable);
      cPageObject page = new cPageObject(sTitle,cmp,cmpLabel, m_pnlTabs, SPLIT_NONE, sToolTip);
      // iTab is a position in m_vPages, which also counts split pages, so the position in the tab
      // pane is worked out again with findInsertIndex; an iTab past the end of m_vPages throws.
      m_vPages.insertElementAt(page,iTab);
      m_pnlTabsParent.insertTab(page,findInsertIndex(page));
   }
   
   /**
    * removeTabAt required for WsTabbedInterface
    */
   public void removeTabAt(int iTab)
   {
      close(getTabAt(iTab));
   }
    
   /**
    * removeTab required for WsTabbedInterface
    */
   public void removeTab(Component cmp)
   {
      close(cmp);
   }
   
   /**
    * getTabCount required for WsTabbedInterface
    */
   public int getTabCount()
   {
      // Every page is counted once, either in the top-level tabs or in a split pane, since each
      // split pane holds exactly one page.
      return getTabbedTabCount()+getSplitTabCount();
   }
   
   public int getTabbedTabCount()
   {
      return m_pnlTabs.getTabCount();
   }
   
   public int getSplitTabCount()
   {
      return m_vSplitPanes.size();
   }

   public int getTotalTabCount()
   {
      return m_pnlTabs.getTabCount()+getSplitTabCount();
   }

   public Component getSelectedTab()
   {
      return m_cmpSelectedTab;
   }
   
   /**
    * getTabAt required for WsTabbedInterface
    */
   public Component getTabAt(int iTab)
   {
      return ((cPageObject)m_vPages.get(iTab)).getPage();
   }
   
   public void setSelectedTab(Component cmpTab)
   {
      cPageObject page = findPage(cmpTab);
      // A tabbed page is selected through the JTabbedPane, whose change listener then updates the
      // selection; a split page has no tab pane to do that, so the selection is set directly. An
      // unknown component throws NullPointerException here.
      if (page.getState() == SPLIT_NONE)
      {
         m_pnlTabs.setSelectedComponent(cmpTab);
         setSelectedTabInternal(cmpTab);
      }
      else
      {
         setSelectedTabInternal(cmpTab);
      }
   }
   
   protected void setSelectedTabInternal(Component cmpTab)
   {
      // Setting the same component again does nothing and fires no event.
      if (m_cmpSelectedTab != cmpTab)
      {
         // Clear out old selection
         if (m_cmpSelectedTab != null)
         {
            cPageObject page = findPage(m_cmpSelectedTab);
            // The old page may already be gone from m_vPages when it is closed, so a missing page
            // is skipped.
            if (page != null) page.getLabel().setActive(false);
         }
            
         m_cmpSelectedTab = cmpTab;
            
         if (m_cmpSelectedTab != null)
         {
            cPageObject page = findPage(m_cmpSelectedTab);
            if (page != null) page.getLabel().setActive(true);
         }

         fireChangeEvent(new ChangeEvent(this));
      }
   }
   
   public void setTitle(Component cmpTab,String sTitle)
   {
      cPageObject page = findPage(cmpTab);
      page.getLabel().setLabel(sTitle);
   }
   
   public String getTitle(Component cmpTab)
   {
      cPageObject page = findPage(cmpTab);
      return page.getLabel().getLabel();
   }
      
   public int getTabState(Component cmpTab)
   {
      cPageObject page = findPage(cmpTab);
      
      if (page == null)
         throw new UnsupportedOperationException();
      
      return page.getState();
   }
   
   public void addChangeListener(ChangeListener l)
   {
      listenerList.add(ChangeListener.class,l);
   }
   
   public void removeChangeListener(ChangeListener l)
   {
      listenerList.remove(ChangeListener.class,l);
   }
   
   protected WsAbstractAction createSplitDownAction(Component cmpTab)
   {
      return new cSplitDownAction(cmpTab);
   }
   protected WsAbstractAction createSplitRightAction(Component cmpTab)
   {
      return new cSplitRightAction(cmpTab);
   }
   protected WsAbstractAction createRejoinUpAction(Component cmpTab)
   {
      return new cRejoinUpAction(cmpTab);
   }
   protected WsAbstractAction createRejoinLeftAction(Component cmpTab)
   {
      return new cRejoinLeftAction(cmpTab);
   }
   
   /**
    *  Notify all listeners that have registered interest for
    * notification on this event type.  
    *
    */
   protected void fireChangeEvent(ChangeEvent e)
   {
      Object[] oaListeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int iListener = oaListeners.length-2; iListener >= 0; iListener-=2) 
      {
         if (oaListeners[iListener]==ChangeListener.class) 
         {
            ((ChangeListener)oaListeners[iListener+1]).stateChanged(e);
         }
      }
   }

   public void addSplittableTabbedPaneListener(SplittableTabbedPaneListener l)
   {
      listenerList.add(SplittableTabbedPaneListener.class,l);
   }
   
   public void removeSplittableTabbedPaneListener(SplittableTabbedPaneListener l)
   {
      listenerList.remove(SplittableTabbedPaneListener.class,l);
   }
   
   protected void fireSplittableTabbedPaneEvent(SplittableTabbedPaneEvent e)
   {
      Object[] oaListeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int iListener = oaListeners.length-2; iListener >= 0; iListener-=2) 
      {
         if (oaListeners[iListener]==SplittableTabbedPaneListener.class) 
         {
            SplittableTabbedPaneListener listener = (SplittableTabbedPaneListener)oaListeners[iListener+1];
            // The IDs match what this class fires: 300 from split, 301 from close and 302 from
            // rejoin; 303 is never fired here, and any other ID is ignored.
            switch (e.getID())
            {
               case 300: // tab split
                  listener.tabSplit(e);
                  break;
               case 301: // tab closed
                  listener.tabClosed(e);
                  break;
               case 302: // tab rejoined
                  listener.tabRejoined(e);
                  break;
               case 303: // split tab closed
                  listener.splitTabClosed(e);
                  break;
            }
         }
      }
   }
      
   /**
    * Close specified tab:
    * - If tab is split out from tabs, then remove its split pane
    * - Otherwise remove it from the tabs
    * @param cmpTab Page associated with tab
    */
   public void close(Component cmpTab)
   {
      cPageObject page = findPage(cmpTab);
      if (page == null)
         throw new UnsupportedOperationException();
      // The selection is cleared first so listeners are told while the page can still be found.
      if (m_cmpSelectedTab == cmpTab)
         setSelectedTabInternal(null);
      // A split page owns a whole split pane, so closing it removes that pane; a tabbed page only
      // leaves the top-level tabs.
      if (page.getState() != SPLIT_NONE)
      {
         // Remove split pane holding the page
         removeSplitPane(page.getSplitPane());
      }
      else
      {
         m_pnlTabsParent.removeTab(page);
      }
      // The page is dropped from m_vPages only after it leaves the UI, because the removal code
      // above looks pages up through findPage.
      m_vPages.remove(page);
      fireSplittableTabbedPaneEvent(new SplittableTabbedPaneEvent(this,301,cmpTab));
   }
   
   /**
    * Split a tab out into its own pane in the window, eSplitDir can be:
    * SPLIT_VERTICAL: split the page below the existing panes
    * SPLIT_HORIZONTAL: split the page to the right of the existing panes
    * @param cmpTab Page in tab
    */
   public void split(Component cmpTab,int eSplitDir)
   {
      cPageObject page = findPage(cmpTab);
      // Only a page that is open and still in the top-level tabs can be split; anything else
      // throws.
      if (page == null || page.getState() != SPLIT_NONE)
         throw new UnsupportedOperationException();

      // Remove tab being split from parent
      m_pnlTabsParent.removeTab(page);
      
      // New panel containing tab being split
      cTabbedPane pnlTabs = new cTabbedPane(m_pnlTabsParent.getTabbedPane().getTabPlacement());
      // Mark tab as split
      page.getLabel().setSplit(eSplitDir);
      pnlTabs.addTab(page);
      
      // split existing main panel and add new panel
      int eSplitPaneType = (eSplitDir == SPLIT_HORIZONTAL) ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
      JSplitPane pnlSplit = new JSplitPane(eSplitPaneType);
      pnlSplit.setLeftComponent(m_cmpMain);
      pnlSplit.setRightComponent(pnlTabs);
      // BorderLayout keeps one component per region, so adding the new split pane at CENTER
      // replaces the old main component, which now lives inside it as the left child.
      add(pnlSplit, BorderLayout.CENTER);
      m_cmpMain = pnlSplit;
      // From here on the page reports the split direction as its state and points at its own inner
      // tab pane and split pane; rejoin and close depend on these three values.
      page.setSplit(eSplitDir,pnlTabs.getTabbedPane(),pnlSplit);
      m_vSplitPanes.add(pnlSplit);
      // The new split pane must be laid out before the page is made visible and asked for focus.
      validate();
      cmpTab.setVisible(true);
      // Focus can only move to a component that is showing, so this has to come after setVisible
      // and validate.
      cmpTab.requestFocus(); // Must happen AFTER cmpTab becomes visible
      repaint();
      
      // Set divider position evenly
      int nSplits = m_vSplitPanes.size();
      // Each new split takes nSplits/(nSplits+1) of the old area for everything already shown, so
      // panes come out roughly equal: the first split puts the divider at 0.5, the second at 2/3,
      // the third at 3/4.
      double loc = ((double)nSplits/(double)(nSplits+1));
      pnlSplit.setDividerLocation(loc);
      pnlSplit.setResizeWeight(0.5);
      
      fireSplittableTabbedPaneEvent(new SplittableTabbedPaneEvent(this,300,cmpTab));
   }
   
   /**
    * Rejoin a tab:
    * - If tab window is split out, then bring item into this pane
    * @param cmpTab Page in tab
    */
   public void rejoin(Component cmpTab)
   {
      cPageObject page = findPage(cmpTab);
      // Only a page that is currently split out can be rejoined; anything else throws.
      if (page == null || page.getState() == SPLIT_NONE)
         throw new UnsupportedOperationException();

      cTabLabel cmpLabel = page.getLabel();

      JSplitPane cmpSplitPane = page.getSplitPane();

      // Tab panel inside the split pane
      cTabbedPane pnlTabs = (cTabbedPane)cmpSplitPane.getRightComponent();
      
      // Reset mark on label as split
      cmpLabel.setSplit(SPLIT_BOTH);
      
      // Remove page from split pane
      pnlTabs.removeTab(page);
      
      // Add page to top-level tab pane
      m_pnlTabsParent.insertTab(page, findInsertIndex(page));
      
      // Update pane reference and clear the split pane
      page.setSplit(SPLIT_NONE,m_pnlTabs,null);
      
      // Remove now-empty split pane
      removeSplitPane(cmpSplitPane);
      
      // Finish by requesting focus for the tabs
      m_pnlTabs.requestFocus();
      
      fireSplittableTabbedPaneEvent(new SplittableTabbedPaneEvent(this,302,cmpTab));
   }
   
   /**
    * Save state covering tabs split into windows
    */
   public void saveState(String sStatePrefix)
   {
      WorkspaceFile fileAppDefaults = Workspace.getWorkspace().getAppDefaultsFile();
      // Save state of each window's pane state
      int nSplitPanes = m_vSplitPanes.size();
      for (int iSplitPane=0;iSplitPane<nSplitPanes;iSplitPane++)
      {
         JSplitPane pnlSplit = (JSplitPane)m_vSplitPanes.get(iSplitPane);
         cTabbedPane pnlTabs = (cTabbedPane)pnlSplit.getRightComponent();
         // Each split pane's right side is a cTabbedPane holding exactly one page, at tab index 0.
         Component cmpPage = pnlTabs.getTabbedPane().getComponentAt(0); 
         int iPage = findPageAt(cmpPage);
         // If the page cannot be found, saving stops early and SplitCount is left as it was, so
         // earlier entries under the same prefix may no longer match.
         if (iPage == -1)
            return;
         cPageObject page = (cPageObject)m_vPages.get(iPage);
         String sPrefix = sStatePrefix+".Split"+iSplitPane+".";
         // The saved index is the page's position in m_vPages, so it is only valid if the same
         // tabs are opened again in the same order.
         fileAppDefaults.setPropertyInt(sPrefix+"TabIndex",iPage);
         fileAppDefaults.setPropertyInt(sPrefix+"SplitDirection",page.getState());
         fileAppDefaults.setPropertyInt(sPrefix+"DividerLocation",pnlSplit.getDividerLocation());
      }
      fileAppDefaults.setPropertyInt(sStatePrefix+".SplitCount",nSplitPanes);
      // -1 is saved when no top-level tab is selected; restoreState then falls back to the first
      // page.
      fileAppDefaults.setPropertyInt(sStatePrefix+".SelectedTab",findPageAt(m_pnlTabs.getSelectedComponent()));
   }
      
   public void restoreState(String sStatePrefix)
   {
      restoreState(sStatePrefix,true);
   }
      
   public void restoreState(String sStatePrefix,boolean bSelectTab)
   {
      WorkspaceFile fileAppDefaults = Workspace.getWorkspace().getAppDefaultsFile();
      int nSplitPanes = fileAppDefaults.getPropertyInt(sStatePrefix+".SplitCount",0);
      // Restore state of each window's pane state
      for (int iSplitPane=0;iSplitPane<nSplitPanes;iSplitPane++)
      {
         String sPrefix = sStatePrefix+".Split"+iSplitPane+".";
         int iPage = fileAppDefaults.getPropertyInt(sPrefix+"TabIndex",-1);
         int eDir = fileAppDefaults.getPropertyInt(sPrefix+"SplitDirection",-1);
         int loc = fileAppDefaults.getPropertyInt(sPrefix+"DividerLocation",-1);
         // Restoring stops at the first missing or out-of-range entry, so splits already made are
         // kept and later ones are skipped.
         if (iPage == -1 || iPage >= m_vPages.size() || eDir == -1 || loc == -1)
            return;
         cPageObject page = (cPageObject)m_vPages.get(iPage);
         // split throws if this page has already been split, for example when the same index is
         // saved twice.
         split(page.getPage(),eDir);
         page.getSplitPane().setDividerLocation(loc);
      }
      
      int iPage = fileAppDefaults.getPropertyInt(sStatePrefix+".SelectedTab",0); 
      // An out-of-range saved index, or bSelectTab being false, selects the first page.
      if ((iPage < 0) || (iPage >= m_vPages.size()) || !bSelectTab)
         iPage = 0;
      // With no pages open there is nothing to select.
      if (m_vPages.size() != 0)
         setSelectedTab(((cPageObject)m_vPages.get(iPage)).getPage());
   }
    
   /**
    * Index of the page for a component, or -1 if it is not open.
    */
   protected int findPageAt(Component cmpPage)
   {
      int nPages = m_vPages.size();
      for (int iPage=0;iPage<nPages;iPage++)
      {
         cPageObject page = (cPageObject)m_vPages.get(iPage);
         if (page.getPage() == cmpPage)
            return iPage;
      }
      return -1;
   }
   
   /**
    * Find appropriate insertion position for tab
    */
   protected int findInsertIndex(cPageObject page)
   {
      int nPrevPages = 0;
      int nPages = m_vPages.size();
      for (int iPage=0;iPage<nPages;iPage++)
      {
         cPageObject pageLoop = (cPageObject)m_vPages.get(iPage);
         // Only pages that come before the given page in m_vPages are counted; if the page is not
         // in m_vPages, all tabbed pages are counted and it goes at the end.
         if (page == pageLoop)
         {
            break;
         }
         else if (pageLoop.getState() == SPLIT_NONE)
         {
            nPrevPages++;
         }
      }

      return nPrevPages;
   }
      
   /**
    * Remove a split panel, replace split panel with its left component
    * @param cmpSplitPane Split panel pane to remove 
    */
   protected void removeSplitPane(JSplitPane cmpSplitPane)
   {
      int iSplitPane = m_vSplitPanes.indexOf(cmpSplitPane);
      // Split panes are nested in creation order: each new one takes the previous main component
      // as its left child, so the last entry in m_vSplitPanes is the outermost and the one added
      // to this panel.
      if (iSplitPane == m_vSplitPanes.size()-1)
      {
         // Outermost split pane, so its left component becomes the main component
         remove(cmpSplitPane);
         m_cmpMain = cmpSplitPane.getLeftComponent();
         add(m_cmpMain,BorderLayout.CENTER);
      }
      else
      {
         // Put the lefthand component of this pane into the lefthand component of the next pane
         JSplitPane cmpSplitPaneNext = (JSplitPane)m_vSplitPanes.get(iSplitPane+1);
         // For an inner pane, the next pane out holds this pane as its left child, so handing it
         // this pane's left child unlinks this pane and keeps the rest of the chain intact.
         cmpSplitPaneNext.setLeftComponent(cmpSplitPane.getLeftComponent());      
      }
      // For the outermost pane this repeats the removal above, which Container ignores once the
      // pane is gone; for an inner pane it is not a direct child, so this call does nothing
      // either.
      remove(cmpSplitPane);
      m_vSplitPanes.remove(cmpSplitPane);
      validate();
      repaint();
   }
   
   /** 
    * Find the page object for a component, or null if it is not open.
    */
   protected cPageObject findPage(Component cmpPage)
   {
      int nPages = m_vPages.size();
      for (int iPage=0;iPage<nPages;iPage++)
      {
         cPageObject page = (cPageObject)m_vPages.get(iPage);
         if (page.getPage() == cmpPage)
            return page;
      }
      return null;
   }

   /**
    * Top-level tab pane. Keeps the split menus of its tabs in sync with the number
    * of tabs it holds: a lone tab cannot be split.
    */
   protected class cMainTabbedPane
   extends cTabbedPane
   {
      public cMainTabbedPane()
      {
         this(SwingConstants.BOTTOM);
      }

      public cMainTabbedPane(int tabLocation)
      {
         super(tabLocation);
      }

      public void addTab(cPageObject page)
      {
         // A lone top-level tab has its split menu cleared so it cannot be split out and leave the
         // tab bar empty; when a second tab arrives, the first one's split menu comes back.
         int nPages = m_pnlTabsInner.getTabCount();
         if (nPages == 0)
         {
            // First page, should not be split
            page.getLabel().setSplit(SPLIT_NONE);
         }
         else if (nPages == 1)
         {
            // Second page, the first page may now be split
            Component cmpPage = m_pnlTabsInner.getComponentAt(0);
            cPageObject page0 = findPage(cmpPage);
            page0.getLabel().setSplit(SPLIT_BOTH);
         }
         super.addTab(page);
      }

      public void insertTab(cPageObject page,int iTab)
      {
         int nPages = m_pnlTabsInner.getTabCount();
         if (nPages == 0)
         {
            // First page, should not be split
            page.getLabel().setSplit(SPLIT_NONE);
         }
         else if (nPages == 1)
         {
            // Second page, the first page may now be split
            Component cmpPage = m_pnlTabsInner.getComponentAt(0);
            cPageObject page0 = findPage(cmpPage);
            page0.getLabel().setSplit(SPLIT_BOTH);
         }
         super.insertTab(page,iTab);
      }

      public void removeTab(cPageObject page)
      {
         super.removeTab(page);

         int nPages = m_pnlTabsInner.getTabCount();
         // When one top-level tab is left, its split menu is cleared; at zero tabs there is no
         // label to update.
         if (nPages == 1)
         {
            // Once we reach the last page, it cannot be split
            Component cmpPage = m_pnlTabsInner.getComponentAt(0);
            cPageObject page0 = findPage(cmpPage);
            page0.getLabel().setSplit(SPLIT_NONE);
         }
      }
   }

   /**
    * Generic tab wrapper that overlays a component's label over the region reserved
    * for a tab.
    */
   protected class cTabbedPane
   extends JPanel
   implements FocusListener
   {
      protected JTabbedPane m_pnlTabsInner;

      public cTabbedPane()
      {
         this(SwingConstants.BOTTOM);
      }

      public cTabbedPane(int tabLocation)
      {
         // Create inner tab panel
         m_pnlTabsInner = new WsOverlayableTabbedPane(tabLocation);
         // Use overlay layout for tab panels
         setLayout(new WsTabbedPaneOverlayLayout(m_pnlTabsInner));
         add(m_pnlTabsInner);

         // Setup cross-hierarchy focus listening
         WsFocusListenerPropagator flp = new WsFocusListenerPropagator(this);
         flp.startListeningTo(this);
      }

      public JTabbedPane getTabbedPane()
      {
         return m_pnlTabsInner;
      }

      public void addTab(cPageObject page)
      {
         // We allow the "page's" tab to be juxtaposed with another object implementing a tab,
         // so add the page (an empty tab) into the inner tab panel.
         Component cmpPage = page.getPage();
         // The tab itself has an empty title; the cTabLabel added next is drawn over the tab area
         // by WsTabbedPaneOverlayLayout and stands in for the title.
         m_pnlTabsInner.addTab("", null, cmpPage, page.getToolTip());
         // TODO: If page is NOT added at end of tab panel, update selection
         Object cons = new WsTabbedPaneOverlayLayout.Constraints(SwingConstants.CENTER, SwingConstants.BOTTOM, cmpPage);
         // The label is added at index 0 so it sits on top of the inner tab pane in z-order.
         add(page.getLabel(), cons, 0);
      }

      public void insertTab(cPageObject page,int iTab)
      {
         Component cmpPage = page.getPage();
         m_pnlTabsInner.insertTab("", null, cmpPage, page.getToolTip(), iTab);
         // An inserted tab that lands on the already selected index fires no ChangeEvent, so the
         // overall selection is set here directly.
         if (iTab != m_pnlTabsInner.getSelectedIndex())
         {
            // Explicitly select the inserted page
            m_pnlTabsInner.setSelectedIndex(iTab);
         }
         else
         {
            // Already selected, so no change event - update the selection directly
            setSelectedTabInternal(cmpPage);
         }
         Object cons = new WsTabbedPaneOverlayLayout.Constraints(SwingConstants.CENTER, SwingConstants.CENTER, cmpPage);
         add(page.getLabel(), cons, 0);
      }

      public void removeTab(cPageObject page)
      {
         Component cmpPage = page.getPage();
         int iComponent = m_pnlTabsInner.indexOfComponent(cmpPage);
         int iSelected = m_pnlTabsInner.getSelectedIndex();
         m_pnlTabsInner.remove(cmpPage);
         // If we're removing a tab that's to the "left" of the selected tab, we
         // want to explicitly stay on the same "component".
         if (iComponent < iSelected)
         {
            iSelected--;
            m_pnlTabsInner.setSelectedIndex(iSelected);
         }
         // Keep the overall selection in sync with this pane's selected tab
         Component cmpSelected = m_pnlTabsInner.getSelectedComponent();
         // The selection is left alone when the pane is now empty; a split pane always ends up
         // empty here, and the caller removes it.
         if (cmpSelected != null)
         {
            if (cmpSelected != getSelectedTab())
            {
               setSelectedTabInternal(cmpSelected);
            }
         }
         remove(page.getLabel());
      }

      public void focusGained(FocusEvent e)
      {
         // The pane gaining focus makes its selected tab the overall selected tab.
         if (SwingUtilities.getWindowAncestor(WsSplittableTabbedPane2.this) == null)
         {
            // Ignore these events while not in a window
            return;
         }
         Component tabSelected = m_pnlTabsInner.getSelectedComponent();
         if (getSelectedTab() != tabSelected)
         {
            setSelectedTabInternal(tabSelected);
         }
      }

      public void focusLost(FocusEvent e)
      {
         // Ignore
      }
   }

   protected class cTabLabel
   extends JPanel
   {
      protected Component m_cmpPage;
      protected JLabel m_lblLabel;
      protected Font m_fntNormal;
      protected Font m_fntActive;
      // Current split direction
      protected int m_eSplitDir;
      // Whether currently active or not
      protected boolean m_bActive;
      protected boolean m_bAllowSplitDown;
      protected boolean m_bAllowSplitRight;
      // Part of the label: tool bar holding the split button and its drop menu
      protected JToolBar m_tbrSplit;
      protected JPopupMenu m_mnuSplit;
      protected JMenuItem m_itemSplitDown;
      protected JMenuItem m_itemSplitRight;
      protected JMenuItem m_itemRejoinUp;
      protected JMenuItem m_itemRejoinLeft;

      public cTabLabel(Component cmpPage, String sLabel, boolean bDown, boolean bRight, boolean bClose)
      {
         this(cmpPage,null,sLabel,bDown,bRight,bClose);
      }

      public cTabLabel(Component cmpPage, Icon icon, String sLabel, boolean bDown, boolean bRight, boolean bClose)
      {
         initialize(cmpPage,icon,sLabel,bDown,bRight,bClose);
         layoutWidgets();
      }

      public void setSplit(int eSplitDir)
      {
         m_mnuSplit.removeAll();
         switch (eSplitDir)
         {
            case SPLIT_HORIZONTAL:
               m_mnuSplit.add(m_itemRejoinLeft);
               break;
            case SPLIT_VERTICAL:
               m_mnuSplit.add(m_itemRejoinUp);
               break;
            case SPLIT_BOTH:
               if (m_bAllowSplitDown) m_mnuSplit.add(m_itemSplitDown);
               if (m_bAllowSplitRight) m_mnuSplit.add(m_itemSplitRight);
         }
         m_eSplitDir = eSplitDir;
      }

      public void setLabel(String sLabel)
      {
         m_lblLabel.setText(sLabel);
         // Size the label using the bold font, since the active label is drawn in bold
         Font font = m_lblLabel.getFont().deriveFont(Font.BOLD);
         Rectangle2D rect = m_lblLabel.getFontMetrics(font).getStringBounds(sLabel,m_lblLabel.getGraphics());
         Dimension dim = new Dimension();
         // Fractional sizes are cut off, not rounded, when converted to int.
         dim.width = new Double(rect.getWidth()).intValue();
         dim.height = new Double(rect.getHeight()).intValue();
         m_lblLabel.setPreferredSize(dim);
         WsSplittableTabbedPane2.this.revalidate();
         WsSplittableTabbedPane2.this.repaint();
      }

      public String getLabel()
      {
         return m_lblLabel.getText();
      }

      public void setIcon(Icon icon)
      {
         m_lblLabel.setIcon(icon);
         WsSplittableTabbedPane2.this.revalidate();
         WsSplittableTabbedPane2.this.repaint();
      }
      
      public Icon getIcon()
      {
         return m_lblLabel.getIcon();
      }

      public void setActive(boolean bActive)
      {
         if (m_bActive != bActive)
         {
            m_bActive = bActive;
            m_lblLabel.setFont((bActive) ? m_fntActive : m_fntNormal);

            Container cntParent = getParent();
            // Only a label that is currently laid over a cTabbedPane needs that pane invalidated.
            if ((cntParent != null) && (cntParent instanceof cTabbedPane))
            {
               // Force a revalidate for the tab panel that contains this tab,
               // since the label is not really added as a tab via the
               // underlying tab panel.
               cTabbedPane tabParent = (cTabbedPane)cntParent;
               // The label is not the real tab, so the tab pane does not see its size change
               // unless it is invalidated here.
               tabParent.getTabbedPane().invalidate();
            }
            WsSplittableTabbedPane2.this.revalidate();
            WsSplittableTabbedPane2.this.repaint();
         }
      }

      public boolean isActive()
      {
         return m_bActive;
      }

      protected void initialize(Component cmpPage, Icon icon, String sLabel,
                                boolean bDown, boolean bRight, boolean bClose)
      {
         m_cmpPage = cmpPage;
         m_bAllowSplitDown = bDown;
         m_bAllowSplitRight = bRight;

         setOpaque(false);
         m_lblLabel = new JLabel(sLabel, icon, SwingConstants.CENTER);
         // setLabel needs m_lblLabel, so this call must come after the JLabel is created.
         setLabel(sLabel);

         m_mnuSplit = new JPopupMenu();
         m_itemSplitDown = WsUIUtilities.createMenuItem(createSplitDownAction(m_cmpPage));
         m_itemSplitRight = WsUIUtilities.createMenuItem(createSplitRightAction(m_cmpPage));
         m_itemRejoinUp = WsUIUtilities.createMenuItem(createRejoinUpAction(m_cmpPage));
         m_itemRejoinLeft = WsUIUtilities.createMenuItem(createRejoinLeftAction(m_cmpPage));

         // Create split button to the right of the label containing a drop menu
         WsDropMenuAction actDropMenu = new WsDropMenuAction();
         actDropMenu.setDropMenu(m_mnuSplit);
         JButton btnSplit = WsUIUtilities.createFlatToolButton(actDropMenu);
         m_tbrSplit = WsUIUtilities.createToolBar();
         m_tbrSplit.add(btnSplit);
         m_tbrSplit.setOpaque(false);
         btnSplit.setOpaque(false);
         Icon icnSplit = btnSplit.getIcon();
         // The split button is sized to its icon plus 4 pixels each way, so the icon always needs
         // to be present.
         btnSplit.setPreferredSize(new Dimension(icnSplit.getIconWidth() + 4, icnSplit.getIconHeight() + 4));

         m_fntNormal = m_lblLabel.getFont();
         if ((m_fntNormal.getStyle() & Font.BOLD) != 0)
         {
            Workspace.getDefaultLogger().debug("Label font is already bold!");
         }
         // The active font is the normal font made bold; if the normal font is already bold, the
         // two look the same and only a debug message is logged.
         m_fntActive = m_fntNormal.deriveFont(Font.BOLD);
         MouseInputListener lsnrMouse = new cTabLabelMouseListener();
         m_lblLabel.addMouseListener(lsnrMouse);
         m_lblLabel.addMouseMotionListener(lsnrMouse);
         // New labels start with both split items; the tab pane they join may then change the
         // menu.
         setSplit(SPLIT_BOTH);
      }

      /**
       * Layout the label using an GridBag layout.  There, we have the label itself,
       * an optional separator, and the optional Split button.
       */
      protected void layoutWidgets()
      {
         setLayout(new GridBagLayout());
         add(m_lblLabel,new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,new Insets(0,10,0,10),0,0));
         // When neither split direction is allowed, the separator and split button are left out;
         // the menu is still built but cannot be reached.
         if (m_bAllowSplitDown || m_bAllowSplitRight)
         {
            JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
            add(separator,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.EAST,
                                                 GridBagConstraints.VERTICAL,new Insets(0,0,0,0),0,0));
                                                                      
            add(m_tbrSplit, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.EAST,
                                                 GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
         }
      }

      protected class cTabLabelMouseListener
      extends MouseInputAdapter
      {
         // If split, always set focus to the tab panel holding the page
         public void mousePressed(MouseEvent e)
         {
            if (e.isConsumed())
               return;
            // A split page's label sends focus to its own inner tab pane; a label in the top-level
            // tabs selects its page and focuses the top-level tabs.
            if ((m_eSplitDir == SPLIT_HORIZONTAL) || (m_eSplitDir == SPLIT_VERTICAL))
            {
               cPageObject pageDeepest = findPage(m_cmpPage);
               JTabbedPane pnlTabs = pageDeepest.getTabbedPanel();
               pnlTabs.requestFocus();
               pnlTabs.repaint();
            }
            else
            {
               if (getSelectedTab() == m_cmpPage)
               {
                  // Already selected - force focus back to tabs
                  m_pnlTabs.requestFocus();
                  m_pnlTabs.repaint();
               }
               else
               {
                  // Select this tab
                  setSelectedTab(m_cmpPage);
                  m_pnlTabs.requestFocus();
                  m_pnlTabs.repaint();
               }
            }
         }

         public void mouseEntered(MouseEvent ev)
         {
            forwardMouseEventToTabsPanel(ev);
         }

         public void mouseExited(MouseEvent ev)
         {
            forwardMouseEventToTabsPanel(ev);
         }

         public void mouseMoved(MouseEvent ev)
         {
            forwardMouseEventToTabsPanel(ev);
         }

         public void mouseDragged(MouseEvent ev)
         {
            forwardMouseEventToTabsPanel(ev);
         }

         /**
          * The label lies on top of the tab area and would otherwise take these mouse events, so
          * they are passed on in the tab pane's coordinates to keep hover and drag working on the
          * tab underneath.
          */
         private void forwardMouseEventToTabsPanel(MouseEvent ev)
         {
            cPageObject pageOwner = findPage(m_cmpPage);
            JTabbedPane pnlTabs = pageOwner.getTabbedPanel();
            MouseEvent evForward = SwingUtilities.convertMouseEvent(ev.getComponent(), ev, pnlTabs);
            pnlTabs.dispatchEvent(evForward);
         }
      }
   }
   
   protected class cPageObject
   {
      protected String m_sTitle;
      protected Component m_cmpPage;
      protected cTabLabel m_cmpLabel;
      // The JTabbedPane that currently holds this page
      protected JTabbedPane m_pnlTabsOfPage;
      /**
       * One of SPLIT_NONE, SPLIT_HORIZONTAL or SPLIT_VERTICAL, matching where the page currently
       * sits.
       */
      protected int m_eState;
      protected String m_sToolTip;
      
      // The split pane holding this page while it is split, otherwise null
      protected JSplitPane m_cmpSplitPane;
         
      public cPageObject(String sTitle, Component cmpPage,cTabLabel cmpLabel,JTabbedPane pnlTabs,int eState, String sToolTip)
      {
         m_sTitle = sTitle;
         m_cmpPage = cmpPage;
         m_cmpLabel = cmpLabel;
         m_pnlTabsOfPage = pnlTabs;
         m_eState = eState;
         m_sToolTip = sToolTip;
         m_cmpSplitPane = null;
      }
      
      public String getTitle()
      {
         return m_sTitle;
      }
         
      public Component getPage()
      {
         return m_cmpPage;
      }
         
      public cTabLabel getLabel()
      {
         return m_cmpLabel;
      }
         
      public JTabbedPane getTabbedPanel()
      {
         return m_pnlTabsOfPage;
      }
         
      public int getState()
      {
         return m_eState;
      }
         
      public String getToolTip()
      {
         return m_sToolTip;
      }
         
      public JSplitPane getSplitPane()
      {  
         return m_cmpSplitPane;
      }
         
      public void setSplit(int eState,JTabbedPane pnlTabs,JSplitPane cmpSplitPane)
      {
         m_eState = eState;
         m_pnlTabsOfPage = pnlTabs;
         m_cmpSplitPane = cmpSplitPane;
      }
   }
      
   protected class cSplitDownAction
   extends WsAbstractAction
   {
      private Component m_cmpPage;
      
      public cSplitDownAction(Component cmpPage)
      {
         super(bundle, "SplitTab.DownArrow", KeyEvent.VK_UNDEFINED);
         setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:MoveTabDown"));
         m_cmpPage = cmpPage;
      }
      
      public void actionPerformed(ActionEvent e)
      {
         // Split-down uses SPLIT_VERTICAL, which places the page in a new pane below the existing
         // panes.
         split(m_cmpPage,SPLIT_VERTICAL);
     }
   }
      
   protected class cSplitRightAction
   extends WsAbstractAction
   {
      private Component m_cmpPage;
         
      public cSplitRightAction(Component cmpPage)
      {
         super(bundle, "SplitTab.RightArrow", KeyEvent.VK_UNDEFINED);
         setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:MoveTabRight"));
         m_cmpPage = cmpPage;
      }
      
      public void actionPerformed(ActionEvent e)
      {
         // Split-right uses SPLIT_HORIZONTAL, which places the page in a new pane to the right of
         // the existing panes.
         split(m_cmpPage,SPLIT_HORIZONTAL);
     }
   }

   protected class cRejoinUpAction
   extends WsAbstractAction
   {
      private Component m_cmpPage;
         
      public cRejoinUpAction(Component cmpPage)
      {
         super(bundle, "SplitTab.UpArrow", KeyEvent.VK_UNDEFINED);
         setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:MoveTabUp"));
         m_cmpPage = cmpPage;
      }
      
      public void actionPerformed(ActionEvent e)
      {
         rejoin(m_cmpPage);
     }
   }

   protected class cRejoinLeftAction
   extends WsAbstractAction
   {
      private Component m_cmpPage;
         
      public cRejoinLeftAction(Component cmpPage)
      {
         super(bundle, "SplitTab.LeftArrow", KeyEvent.VK_UNDEFINED);
         setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:MoveTabLeft"));
         m_cmpPage = cmpPage;
      }
      
      public void actionPerformed(ActionEvent e)
      {
         rejoin(m_cmpPage);
     }
   }
}
