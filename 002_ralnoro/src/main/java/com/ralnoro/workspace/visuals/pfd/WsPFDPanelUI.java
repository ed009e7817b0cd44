/*
 * Swing UI delegate for WsPFDPanel that turns user input into the panel's actions. installUI keeps
 * the panel and adds mouse handling, a drop target, a property listener, a selection listener and
 * key bindings; uninstallUI removes them and drops the panel reference. Mouse and key events end
 * in the trigger methods. These run a primitive's own default or delete action or fall back to the
 * panel's, or ask the panel's listener for a popup. Drops are routed to the primitive under the
 * pointer or to the model, and selection changes set the panel's active primitive.
 */
package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class WsPFDPanelUI extends BasicPanelUI 
{

    private WsPFDPanel                m_pfd;
    private DropTarget               m_target;

    private MouseInputListener       m_lsnrMouse;
    private DropTargetListener       m_lsnrDropTarget;
    private PropertyChangeListener   m_lsnrPropertyChange;
    private WsPFDSelectionListener m_lsnrSelection;

    /**
     * UIManager calls this reflectively for each panel; each call returns a new delegate because
     * the delegate keeps per-panel state.
     */
    public static ComponentUI createUI(JComponent pfd)
    {
        return(new WsPFDPanelUI());
    }

    public void installUI(JComponent cmp) 
    {
    	// The cast fails for any component other than a WsPFDPanel; every handler and trigger
    	// method reads the panel stored here.
    	m_pfd = (WsPFDPanel)cmp;
    	
    	installDefaults();
    	installListeners();
    	installKeyboardActions();
    }

    protected void installDefaults() 
    {
    }

    protected void installListeners() 
    {
    	m_lsnrMouse = createMouseInputListener();
    	m_pfd.addMouseListener(m_lsnrMouse);
    	m_pfd.addMouseMotionListener(m_lsnrMouse);
    	
    	m_lsnrDropTarget = createDropTargetListener();
    	// Creating the DropTarget with the panel registers it as the panel's drop target, so drag
    	// events reach DropTargetHandler.
    	m_target = new DropTarget(m_pfd, m_lsnrDropTarget);

    	m_lsnrPropertyChange = createPropertyChangeListener();
    	m_pfd.addPropertyChangeListener(m_lsnrPropertyChange);
    	
    	m_lsnrSelection = createDefaultSelectionListener();
    	
    	// The selection model may still be null here; PropertyChangeHandler attaches the listener
    	// once setSelectionModel fires.
    	WsPFDSelectionModel mdlSelection = m_pfd.getSelectionModel();
    	
    	if (mdlSelection != null) mdlSelection.addSelectionListener(m_lsnrSelection);
    }

    protected MouseInputListener createMouseInputListener() 
    {
    	return(this.new MouseInputHandler());
    }
    
    protected DropTargetListener createDropTargetListener() 
    {
    	return(this.new DropTargetHandler());
    }

    protected PropertyChangeListener createPropertyChangeListener()
    {
    	return(this.new PropertyChangeHandler());
    }
    
    protected WsPFDSelectionListener createDefaultSelectionListener()
    {
    	return(this.new SelectionListener());
    }
    
    protected void installKeyboardActions() 
    {
    	InputMap  mapKeys = m_pfd.getInputMap();

    	// Delete, Enter and Shift+F10 fire only while the panel has focus; mousePressed requests
    	// focus, so a click makes them usable.
    	mapKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
    	mapKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,  0), "default");
    	mapKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10,    InputEvent.SHIFT_MASK), "popupMenu");

    	mapKeys = m_pfd.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    	// Enter is also bound for when a child of the panel has focus, so the default action still
    	// runs there.
    	mapKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,  0), "default");

    	ActionMap mapActions = m_pfd.getActionMap();
    	
    	mapActions.put("delete", createDeleteAction());
    	mapActions.put("default", createDefaultAction());
    	mapActions.put("popupMenu", createPopupMenuAction());
    }
    
    protected Action createDeleteAction()
    {
    	return(this.new DeleteAction());
    }
    
    protected Action createDefaultAction()
    {
    	return(this.new DefaultAction());
    }
    
    protected Action createPopupMenuAction()
    {
    	return(this.new PopupMenuAction());
    }
    
    public void uninstallUI(JComponent c)
    {
        uninstallDefaults();
        uninstallListeners();
        uninstallKeyboardActions();

        m_pfd = null;
    }

    protected void uninstallDefaults()
    {
    }

    protected void uninstallListeners() 
    {
        m_pfd.removeMouseListener(m_lsnrMouse);
        m_pfd.removeMouseMotionListener(m_lsnrMouse);
        m_lsnrMouse = null;
        
        m_target.removeDropTargetListener(m_lsnrDropTarget);
        // Detaching the component unregisters the drop target from the panel before the references
        // are cleared.
        m_target.setComponent(null);
        m_target = null;
        m_lsnrDropTarget = null;
        
        m_pfd.removePropertyChangeListener(m_lsnrPropertyChange);
        m_lsnrPropertyChange = null;
        
        WsPFDSelectionModel mdlSelection = m_pfd.getSelectionModel();
        
        if (mdlSelection != null) mdlSelection.removeSelectionListener(m_lsnrSelection);
        m_lsnrSelection = null;
    }
    
    protected void uninstallKeyboardActions() 
    {
    	InputMap  mapKeys = m_pfd.getInputMap();

    	mapKeys.remove(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    	mapKeys.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,  0));
    	mapKeys.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F10,    InputEvent.SHIFT_MASK));

    	ActionMap mapActions = m_pfd.getActionMap();
    	
    	mapActions.remove("delete");
    	mapActions.remove("default");
    	mapActions.remove("popupMenu");
    }
    
    private void triggerPopupMenu()
    {
    	// Keyboard popup: it is anchored at the primary selected primitive's location, or at the
    	// top-left of the visible area when nothing is primary.
    	PFDPrimitive prim = m_pfd.getSelectionModel().getPrimaryPrimitive();
    	
    	if (prim == null)
    	{
    		triggerPopupMenu(m_pfd.getVisibleRect().getLocation());
    	}
    	else
    	{
    		triggerPopupMenu(prim.getLocation());
    	}
    }
    
    private void triggerPopupMenu(Point pt)
    {
        if (!m_pfd.isPopupMenuEnabled()) return;
    	
    	WsPopupMenuRequestListener lsnr = m_pfd.getPopupMenuRequestListener();
    	
    	if (lsnr != null)
    	{
	    	// A synthetic MOUSE_PRESSED event with popupTrigger true and one click lets the
	    	// listener handle key-driven requests like mouse ones; its source is the panel and its
	    	// point is the anchor.
	    	MouseEvent ev = new MouseEvent(m_pfd, MouseEvent.MOUSE_PRESSED, 0, 0, pt.x, pt.y, 1, true);
    		
    		lsnr.popupMenuRequested(ev);
    	}
    }
    
    private void triggerDefaultAction()
    {
    	Action actDefault = null;
    	
    	// A primitive's own action is used only when exactly one primitive is selected, it
    	// implements WsPFDPrimitive and it returns non-null; with two selected, or none, the
    	// panel's default action is used.
    	if (m_pfd.getSelectedPrimitivesCount() == 1)
    	{
    		PFDPrimitive primitive = m_pfd.getPrimarySelectedPrimitive();
    		
    		if (primitive instanceof WsPFDPrimitive) actDefault = ((WsPFDPrimitive)primitive).getDefaultAction();
    	}
    	
    	if (actDefault == null) actDefault = m_pfd.getDefaultAction();
    	
    	// Nothing happens if neither source yields an action or the chosen action is disabled.
    	if (actDefault != null && actDefault.isEnabled())
    	{
    		actDefault.actionPerformed(new ActionEvent(m_pfd, 0, "default"));
    	}
    }

    private void triggerDeleteAction()
    {
    	Action actDelete = null;
    	
    	// Same choice as triggerDefaultAction, applied to delete actions: the single selected
    	// primitive's action first, then the panel's, run only if enabled.
    	if (m_pfd.getSelectedPrimitivesCount() == 1)
    	{
    		PFDPrimitive primitive = m_pfd.getPrimarySelectedPrimitive();
    		
    		if (primitive instanceof WsPFDPrimitive) actDelete = ((WsPFDPrimitive)primitive).getDeleteAction();
    	}
    	
    	if (actDelete == null) actDelete = m_pfd.getDeleteAction();
    	
    	if (actDelete != null && actDelete.isEnabled())
    	{
    		actDelete.actionPerformed(new ActionEvent(m_pfd, 0, "delete"));
    	}
    }

    protected WsPFDPanel getComponent()
    {
    	return(m_pfd);
    }
    
    protected class MouseInputHandler extends MouseInputAdapter
    {
    	public void mousePressed(MouseEvent ev)
    	{
    		// Focus is taken on every press, so the focused-only key bindings apply afterwards.
    		m_pfd.requestFocusInWindow();

    		// The popup trigger is checked on both press and release because platforms differ on
    		// which of the two reports it.
    		if (ev.isPopupTrigger()) triggerPopupMenu(ev.getPoint());
    	}
    	
    	public void mouseReleased(MouseEvent ev)
    	{
            if (ev.isPopupTrigger())
            {
            	triggerPopupMenu(ev.getPoint());
            }
            else if (ev.getClickCount() == 2)
            {
            	triggerDefaultAction();
            }
    	}
    }

    protected class DropTargetHandler implements DropTargetListener
    {
    	public void dragEnter(DropTargetDragEvent ev)
    	{
            // Each drag event re-reads the objects from the flavors and re-checks validity at the
            // current point, so the accept or reject answer follows the pointer.
            List lDraggedObjects = getDraggedObjects(ev.getCurrentDataFlavors());
            
            if (isDropValid(ev.getLocation(), lDraggedObjects))
            {
            	ev.acceptDrag(ev.getDropAction());
            }
            else
            {
            	ev.rejectDrag();
            }
    	}

    	public void dragExit(DropTargetEvent e)
    	{
    	}

    	public void dragOver(DropTargetDragEvent ev)
    	{
            // Scrolls the view when the pointer nears an edge, before the validity check.
            WsUIUtilities.autoscrollForDragEvent(ev);

            List lDraggedObjects = getDraggedObjects(ev.getCurrentDataFlavors());
            
            if (isDropValid(ev.getLocation(), lDraggedObjects))
            {
            	ev.acceptDrag(ev.getDropAction());
            }
            else
            {
            	ev.rejectDrag();
            }
    	}

    	public void dropActionChanged(DropTargetDragEvent e)
    	{
    	}

    	public void drop(DropTargetDropEvent ev)
    	{
            Point ptDrop             = ev.getLocation();
            List lDroppedObjects = getDraggedObjects(ev.getCurrentDataFlavors());

            // The drop is accepted only when it is valid and the panel or primitive reports
            // success; either failure rejects it.
            if (isDropValid(ptDrop, lDroppedObjects))
            {
            	if (drop(ptDrop, lDroppedObjects))
            	{
            		ev.acceptDrop(ev.getDropAction());
            	}
            	else
            	{
            		ev.rejectDrop();
            	}
            }
            else
            {
            	ev.rejectDrop();
            }
    	}

    	protected boolean isDropValid(Point ptEvent, List lObjects)
    	{
    		// No drop is valid on a non-editable panel, or when no flavor carries DNDObject data.
    		if (!m_pfd.isEditable()) return(false);
    		if (lObjects == null) return(false);
    		
            // The primitive under the point decides if it implements WsPFDPrimitive; otherwise the
            // panel's model decides.
            PFDPrimitive prim = m_pfd.pickPrimitive(ptEvent.x, ptEvent.y);
            
    		if (prim instanceof WsPFDPrimitive)
    		{
    			return(m_pfd.isDropValid((WsPFDPrimitive)prim, ptEvent, lObjects));
    		}
    		else
    		{
    			return(m_pfd.isDropValid(ptEvent, lObjects));
    		}
    	}
    	
    	protected boolean drop(Point ptEvent, List lObjects)
    	{
    		// Repeats the editable and null checks from isDropValid, so this method also holds
    		// when called on its own.
    		if (!m_pfd.isEditable()) return(false);
    		if (lObjects == null) return(false);
    		
            PFDPrimitive prim = m_pfd.pickPrimitive(ptEvent.x, ptEvent.y);
            
    		if (prim instanceof WsPFDPrimitive)
    		{
    			return(m_pfd.drop((WsPFDPrimitive)prim, ptEvent, lObjects));
    		}
    		else
    		{
    			return(m_pfd.drop(ptEvent, lObjects));
    		}
    	}
    	
    	/**
    	 * Objects come from the first flavor that is a DNDObjectFlavor, read from the flavor
    	 * itself rather than from a Transferable; null means no such flavor was offered.
    	 */
    	protected List getDraggedObjects(DataFlavor[] flavors)
    	{
    		for (int iFlavor = 0; iFlavor < flavors.length; iFlavor++)
    		{
    			if (flavors[iFlavor] instanceof DNDObject.DNDObjectFlavor)
    			{
    				DNDObject object = ((DNDObject.DNDObjectFlavor)flavors[iFlavor]).getData();

    				return(object.getObjects());
    			}
    		}
    		
    		return(null);
    	}
    }
    
    protected class PropertyChangeHandler implements PropertyChangeListener
    {
    	public void propertyChange(PropertyChangeEvent ev)
    	{
            String sProperty = ev.getPropertyName();

            // When the panel swaps its selection model, the single selection listener moves from
            // the old model to the new one, so selection events keep reaching SelectionListener.
            if (sProperty.equals("SelectionModel"))
            {
                WsPFDSelectionModel mdlOld = (WsPFDSelectionModel)ev.getOldValue();
                WsPFDSelectionModel mdlNew = (WsPFDSelectionModel)ev.getNewValue();
                
                if (mdlOld != null) mdlOld.removeSelectionListener(m_lsnrSelection);
                if (mdlNew != null) mdlNew.addSelectionListener(m_lsnrSelection);
            }
    	}
    }
    
    protected class SelectionListener implements WsPFDSelectionListener
    {
    	public void selectionChanged(WsPFDSelectionEvent ev)
    	{
    		WsPFDSelectionModel mdl = (WsPFDSelectionModel)ev.getSource();
    		
    		// Exactly one selected primitive becomes the panel's active primitive; zero or several
    		// selected clear it.
    		if (mdl.getSelectionCount() == 1)
    		{
    			m_pfd.setActivePrimitive(mdl.getPrimitives()[0]);
    		}
    		else
    		{
    			m_pfd.setActivePrimitive(null);
    		}
    	}
    }

    /**
     * The three actions below are bound in installKeyboardActions and only forward to the matching
     * trigger method.
     */
    protected class DeleteAction extends AbstractAction
    {
		private static final long serialVersionUID = 1L;

    	public void actionPerformed(ActionEvent ev)
    	{
    		triggerDeleteAction();
    	}
    }

    protected class DefaultAction extends AbstractAction
    {
		private static final long serialVersionUID = 1L;

    	public void actionPerformed(ActionEvent ev)
    	{
    		triggerDefaultAction();
    	}
    }

    protected class PopupMenuAction extends AbstractAction
    {
		private static final long serialVersionUID = 1L;

    	public void actionPerformed(ActionEvent ev)
    	{
    		triggerPopupMenu();
    	}
    }

}
