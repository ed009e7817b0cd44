package com.ralnoro.workspace;

import com.ralnoro.visuals.util.XMLMenuBar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Keeps the Window menu's per-frame items in step with the desktop: they are added each time the
 * menu opens and removed each time it closes, so only the built-in items persist between openings.
 */
public class WsWindowMenuManager
    implements MenuListener
{
    private static WAdminResource bundle = WAdminResource.getBundle(WsWindowMenuManager.class);
    
    /**
     * Name used to tag the separators this class inserts, so menuDeselected removes only those and
     * leaves any built-in separators alone.
     */
    protected static final String SEPARATOR_NAME = "RemoveMe";
    
    // Swing components.
    private JMenu m_mnuWindow;
    
    /**
     * Default constructor that looks for the Window menu in the workspace menu structure.
     */
    public WsWindowMenuManager()
    {
        XMLMenuBar menuBar = WorkspaceMenuSupport.getWorkspaceMenuSupport().getMenuBar();
        ArrayList alMenus = menuBar.getMenusById("window");
        
        // If the menu bar has no "window" menu, m_mnuWindow stays null and no listener is
        // registered, so nothing is ever added.
        if (alMenus != null && alMenus.size() > 0)
        {
            m_mnuWindow = (JMenu)alMenus.get(0);
            m_mnuWindow.addMenuListener(this);
        }
    }
    
    /**
     * Constuctor that connects to the given Window menu.
     *
     * @param mnuWindow  The Windows JMenu.
     */
    public WsWindowMenuManager(JMenu mnuWindow)
    {
        // mnuWindow must not be null; the next line dereferences it.
        m_mnuWindow = mnuWindow;
        m_mnuWindow.addMenuListener(this);
    }
    
    /**
     * Empty MenuCanceled implementation (for MenuListener implementation).
     *
     * @param e MenuEvent
     */
    public void menuCanceled(MenuEvent e)
    {
        ;
    }

    /**
     * Called when the Windows menu is about to be shown.
     * This creates a list of menu items, one for each internal frame
     * (up to a maximum number of nine), and also adds a More... item
     * to use when there's more than nine windows. Each individual menu
     * item initiates a "window activation" action for the specified
     * frame. The number of each item is displayed as a mnemonic.
     */
    public void menuSelected(MenuEvent e)
    {
        // The menu comes from the event source rather than m_mnuWindow, so this listener acts on
        // whichever menu it was attached to.
        JMenu     menu    = (JMenu)e.getSource();
        
        // Gets all internal frames within the workspace desktop pane.
        JInternalFrame[] aFrames = Workspace.getWorkspace().getDesktopWindowHandle().getAllFrames();

        // Adds a menu item for each existing window.
        if (aFrames.length > 0)
        {
            // Mark this separator so it can be removed when the menu is deselected.
            JSeparator sep = new JSeparator();
            sep.setName(SEPARATOR_NAME);
            menu.add(sep);
        }

        // At most nine frames get numbered items, so each number is a single digit usable as a
        // mnemonic, for example 1 to 9.
        int iFrame = 0;
        int nFrames = Math.min(aFrames.length, 9);
        for (; iFrame<nFrames; iFrame++)
        {
            // Item numbers start at 1: frame index 0 is shown as "1 <title>".
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(new cWindowAction(iFrame+1, aFrames[iFrame]));
            // The checkmark marks the frame that is currently selected on the desktop.
            item.setSelected(aFrames[iFrame].isSelected());
            menu.add(item);
        }
        
        // Adds a More... menu item if there's more than nine
        // windows, to open a dialog showing the entire list.
        if (aFrames.length > 9)
        {
            // Mark this separator so it can be removed when the menu is deselected.
            JSeparator sep = new JSeparator();
            sep.setName(SEPARATOR_NAME);
            menu.add(sep);
            menu.add(new JMenuItem(new cMoreWindowsAction()));
        }
        
        // Window-arrangement commands are enabled only while at least one frame exists.
        boolean bAtLeastOne = (aFrames.length > 0);
        
        WorkspaceMenuSupport wms = Workspace.getWorkspace().getMenuObject();
        if(null != wms)
        {
            wms.setItemsState("cascade", bAtLeastOne);
            wms.setItemsState("tileh", bAtLeastOne);
            wms.setItemsState("tilev", bAtLeastOne);
            wms.setItemsState("closeall", bAtLeastOne);
        }
        else
        {
            // Without a menu object, the same state is applied to the shared application actions;
            // any action key not found is skipped.
            setActionEnabled("Common:Collapse", bAtLeastOne);
            setActionEnabled("Common:Arrange", bAtLeastOne);
            setActionEnabled("Common:CloseAll", bAtLeastOne);
        }
    }

    /**
     * Called when the Windows menu is deselected.
     * This removes all existing window items and separators from
     * the menu, leaving only the built-in items in place.
     */
    public void menuDeselected(MenuEvent e)
    {
        // Removes any old window menu items left in the menu.
        JMenu menu = (JMenu)e.getSource();
        // A snapshot of the items is taken before removal starts, so removing items during the
        // loop does not shift the ones still to be visited.
        Component[] aItems = menu.getMenuComponents();
        for (int iItem = 0; iItem < aItems.length; iItem++)
        {
            // Look for menuitems that have an action of our types.
            // If found, remove them from the menu.
            if (aItems[iItem] instanceof JMenuItem)
            {
                // Get each item from the menu.
                JMenuItem item = (JMenuItem)aItems[iItem];
            
                // Check its action.
                Action action = item.getAction();
                // Items are recognised by the type of their action, not by their text, so built-in
                // items whose titles look like frame titles are kept.
                if (action instanceof cWindowAction)
                    menu.remove(item);
                else
                    if (action instanceof cMoreWindowsAction)
                        menu.remove(item);
            }
            else
                // If we have a separator, check for our separator with this name.
                if (aItems[iItem] instanceof JSeparator)
                {
                    String sName = aItems[iItem].getName();
                    // Only separators carrying SEPARATOR_NAME are removed; unnamed built-in
                    // separators stay.
                    if (null != sName && sName.equals(SEPARATOR_NAME))
                        menu.remove(aItems[iItem]);
                }
        }
    }
    
    private void setActionEnabled(String sActionKey, boolean bEnabled)
    {
        Action act = WsAbstractApplicationActionsManager.getInstance().getAction(sActionKey);
        if(null != act)
            act.setEnabled(bEnabled);
    }

    /**
     * Defines an <code>Action</code> object that sets the specified internal
     * frame to be selected. This action is used by the Windows menu.
     */
    protected class cWindowAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        protected JInternalFrame m_frm;
        
        public cWindowAction(int iFrame, JInternalFrame frm)
        {
            m_frm = frm;
            
            String    sName = Integer.toString(iFrame) + " " + m_frm.getTitle();
            // iFrame + '0' gives the character code of the digit, for example 3 gives the code for
            // '3'; this only works for iFrame 1 to 9, which menuSelected guarantees.
            Integer   mnem  = new Integer(iFrame + '0');
            Icon      icon  = m_frm.getFrameIcon();
    
            putValue(Action.NAME, sName);
            putValue(Action.MNEMONIC_KEY, mnem);
            putValue(Action.SMALL_ICON, icon);
        }

        public void actionPerformed(ActionEvent e)
        {
            // The frame is the one captured when the menu was built; it is activated even if the
            // desktop has changed since then.
            Workspace.getWorkspace().getDesktopWindowHandle().activateFrame(m_frm);
        }
    }

    /**
     * Defines an <code>Action</code> object that opens the "More Windows"
     * dialog. This action is used by the Windows menu.
     */
    protected class cMoreWindowsAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public cMoreWindowsAction()
        {
            String    sName = bundle.getString("WindowMenuManager.MoreWindows.txt");
            // The mnemonic is the first character of the resource string, which must not be empty.
            Integer   mnem  = new Integer(bundle.getString("WindowMenuManager.MoreWindows.mnem").charAt(0));
            ImageIcon icon  = bundle.getImageIcon("Common.EmptyIcon.image");
    
            putValue(Action.NAME, sName);
            putValue(Action.MNEMONIC_KEY, mnem);
            putValue(Action.SMALL_ICON, icon);
        }

        public void actionPerformed(ActionEvent e)
        {
            JDialog dlg = new WsWindowsDialog();
            dlg.setVisible(true);
        }
    }
}
