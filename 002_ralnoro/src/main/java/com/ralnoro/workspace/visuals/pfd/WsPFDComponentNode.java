package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * This class is a customized version of a PFDComponentNode.
 * It sets up a component and owns the display of this component.
 *
 * This object implements the WsPFDPrimitive interface.
 */
public class WsPFDComponentNode extends PFDComponentNode
                                implements WsPFDPrimitive {

   private static final long serialVersionUID  = 1L;
   private static WAdminResource bundle = WAdminResource.getBundle(PFDComponentNode.class);

   private boolean            m_bActive;
   private boolean            m_bEditable;
   private Action             m_actDefault;
   private Action             m_actDelete;

   private boolean            m_bDropOnComponentEnabled;
   private DropTargetListener m_lsnrDropTarget;
   private DropTarget         m_dropTarget;

   /**
    * The default constructor.
    */
   public WsPFDComponentNode() {

      super();
      // BorderLayout with one child makes the wrapped component fill the whole panel.
      this.getComponentPanel().setLayout(new BorderLayout());

      this.setForcedSize(100, 100);
      this.setTitleText(bundle.getString("WsPFDComponentNode.DefaultTitle.txt"));
      this.setTitleAreaColor(SystemColor.controlShadow);
      this.setContentAreaColor(SystemColor.control);

      // The port covers the content area, so making it unselectable stops clicks from selecting
      // the port instead of the node.
      this.getInputPort().setSelectable(false); // don't allow the port to be selected
      // This is set after the super constructor has already laid out the node with the default
      // spacer of 5. The new value of 1 takes effect only at the next layout.
      componentSpacer = 1;

      m_bEditable = true;
   }

   /**
    * This constructor provides a quick way to set the displayed
    * component into this node.
    *
    * @param  cmp         Component to display in this node
    */
   public WsPFDComponentNode(JComponent cmp) {

      this();
      setComponent(cmp);
   }

   public void setComponent(JComponent cmp) {

      // The drop target is tied to the current first child. It is removed before adding so the old
      // component is released, and reinstalled so it binds to whatever getComponent now returns.
      if (m_bDropOnComponentEnabled)
         uninstallDropTargetOnComponent();

      // Earlier children are removed. getComponent always returns the first child, so it returns
      // the component added here.
      this.getComponentPanel().removeAll();
      this.getComponentPanel().add(cmp);

      if (m_bDropOnComponentEnabled)
         installDropTargetOnComponent();
   }

   public JComponent getComponent() {

      JPanel pnl = getComponentPanel();

      // An empty panel gives null. The cast fails if a child is not a JComponent.
      return (pnl.getComponentCount() > 0)
             ? (JComponent)pnl.getComponent(0)
             : null;
   }

   /**
    * Allows drop operations directly on the wrapped component.
    *
    * @param  bEnabled \c true to enable, \c false otherwise.
    */
   public void setDropOnComponentEnabled(boolean bEnabled) {

      // The early return keeps repeated enabling from creating a second DropTarget on the
      // component.
      if (m_bDropOnComponentEnabled == bEnabled)
         return;

      m_bDropOnComponentEnabled = bEnabled;
      if (bEnabled)
         installDropTargetOnComponent();
      else
         uninstallDropTargetOnComponent();
   }

   /**
    * Returns if drop operation directly on the wrapped component is allowed or not.
    *
    * @return \c true if allowed, \c false otherwise.
    */
   public boolean isDropOnComponentEnabled() {

      return m_bDropOnComponentEnabled;
   }

   /**
    * Installs a drop target listener directly on the wrapped component.
    */
   private void installDropTargetOnComponent() {

      JComponent cmp = getComponent();
      if (cmp == null)
         return;

      // If the wrapped component is a JScrollPane, place the drop target on its viewport
      // component. Otherwise, install it directly on the wrapped component.
      if (cmp instanceof JScrollPane) {
         JScrollPane scr = (JScrollPane)cmp;
         cmp = (JComponent)scr.getViewport().getView();
         if (cmp == null)
            return;
      }

      m_lsnrDropTarget = new WsPFDComponentNode.DropTargetHandler(this);
      m_dropTarget     = new DropTarget(cmp, m_lsnrDropTarget);
   }

   private void uninstallDropTargetOnComponent() {

      // If the drop target was never installed, for example because there was no component, there
      // is nothing to remove.
      if (m_dropTarget == null)
         return;

      m_dropTarget.removeDropTargetListener(m_lsnrDropTarget);
      // Detaching the component stops the DropTarget from receiving further drag events on it.
      m_dropTarget.setComponent(null);
      m_dropTarget     = null;
      m_lsnrDropTarget = null;
   }

   /**
    * This method will add any pop up menu items to be displayed in response to a right mouse
    * click on the node.
    *
    * @param menuPopup The pop up menu on which to add menu items.
    */
   @Override
   public void addPopupMenuItems(JPopupMenu menuPopup) { }

   /**
    * This method will be called to set the active state of the node, which indicates whether
    * or not the user can interact with the object.
    *
    * @param bActive A boolean value indicating whether or not the user can interact with the node.
    */
   @Override
   public void setActive(boolean bActive) {
      m_bActive = bActive;
   }

   /**
    * This method will be called to determine if the node is active, which indicates whether
    * or not the user can interact with the node.
    *
    * @return A boolean value indicating whether or not the user can interact with the node.
    */
   @Override
   public boolean isActive() {

      return m_bActive;
   }

   /**
    * Sets the editable state of this primitive, which indicates whether or not the user can
    * edit the primitive. This property is normally used in conjunction with the active state
    * to render the form more dynamically.
    *
    * @param bEditable <code>true</code> the object can be edited, <code>false</code> otherwise.
    */
   @Override
   public void setEditable(boolean bEditable) {

      if (m_bEditable == bEditable)
         return;

      m_bEditable = bEditable;

      // The delete action's enabled state is kept in step with the editable flag. setDeleteAction
      // applies the same rule when a new action arrives.
      if (m_actDelete != null)
         m_actDelete.setEnabled(bEditable);
   }

   /**
    * Returns the editable property associated with this primitive.
    *
    * @return <code>true</code> the object can be edited, <code>false</code> otherwise.
    */
   @Override
   public boolean isEditable() {

      return m_bEditable;
   }

   /**
    * Sets a default action associated with this primitive.
    *
    * @param actDefault Action to set for this primitive.
    */
   @Override
   public void setDefaultAction(Action actDefault) {
      m_actDefault = actDefault;
   }

   /**
    * Returns the default action associated with this primitive.
    *
    * @return Reference to the action, if any, associated with this primitive.
    */
   @Override
   public Action getDefaultAction() {

      return m_actDefault;
   }

   /**
    * Sets a delete action associated with this primitive.
    *
    * @param actDelete Action to set for this primitive.
    */
   @Override
   public void setDeleteAction(Action actDelete) {

      m_actDelete = actDelete;
      if (actDelete != null)
         actDelete.setEnabled(m_bEditable);
   }

   /**
    * Returns the delete action associated with this primitive.
    *
    * @return Reference to the action, if any, associated with this primitive.
    */
   @Override
   public Action getDeleteAction() {

      return m_actDelete;
   }

   /**
    * Decides if a list of objects can be dropped on this node.
    * This method always answer <code>false</code>.
    *
    * @param  ptEvent        Location of the drop event.
    * @param  lObjects       List of objects to drop.
    *
    * @return <code>true</code> if the drop is valid, <code>false</code> otherwise.
    */
   @Override
   public boolean isDropValid(Point ptEvent, List lObjects) {
      return false;
   }

   /**
    * Handles the drop of a list of objects on this primitive.
    * This method always answer <code>false</code>.
    *
    * @param  ptEvent        Location of the drop event.
    * @param  lObjects       List of objects to drop.
    *
    * @return <code>true</code> if the drop was successful, <code>false</code> otherwise.
    */
   @Override
   public boolean drop(Point ptEvent, List lObjects) {
      return false;
   }

   /**
    * This method removes the drop target from the wrapped component
    * and then lets the base class release its associations.
    */
   @Override
   protected void removeAssociation() {

      // The drop target is removed first so no drag event reaches a node whose associations are
      // being released.
      uninstallDropTargetOnComponent();
      super.removeAssociation();
   }

   /////////////////////////////////////////////////////////
   // Class DropTargetHandler
   //
   private static class DropTargetHandler implements DropTargetListener {

      private WsPFDComponentNode m_node;

      public DropTargetHandler(WsPFDComponentNode node) {
         m_node = node;
      }

      @Override
      public void dragEnter(DropTargetDragEvent ev) {

         List lDraggedObjects = getDraggedObjects(ev.getCurrentDataFlavors());

         if (m_node.isDropValid(ev.getLocation(), lDraggedObjects)) {
            ev.acceptDrag(ev.getDropAction());
         } else {
            ev.rejectDrag();
         }
      }

      @Override
      public void dragExit(DropTargetEvent e) { }

      @Override
      public void dragOver(DropTargetDragEvent ev) {

         // Autoscrolling runs on every drag-over, even when the drop will be rejected.
         WsUIUtilities.autoscrollForDragEvent(ev);

         List lDraggedObjects = getDraggedObjects(ev.getCurrentDataFlavors());

         if (m_node.isDropValid(ev.getLocation(), lDraggedObjects)) {
            ev.acceptDrag(ev.getDropAction());
         } else {
            ev.rejectDrag();
         }
      }

      @Override
      public void drop(DropTargetDropEvent ev) {

         Point ptDrop             = ev.getLocation();
         List  lDroppedObjects   = getDraggedObjects(ev.getCurrentDataFlavors());

         if (m_node.isDropValid(ptDrop, lDroppedObjects)) {
            // A drop is accepted only if it is both valid and handled. In this class both checks
            // return false, so every drop is rejected.
            if (m_node.drop(ptDrop, lDroppedObjects)) {
               ev.acceptDrop(ev.getDropAction());
            } else {
               ev.rejectDrop();
            }
         } else {
            ev.rejectDrop();
         }
      }

      /**
       * The first DNDObject flavor found wins. If there is none, the result is null and that null
       * is passed on to isDropValid.
       */
      protected List getDraggedObjects(DataFlavor[] flavors) {

         for (int iFlavor = 0; iFlavor < flavors.length; iFlavor++) {
            if (flavors[iFlavor] instanceof DNDObject.DNDObjectFlavor) {
               DNDObject object = ((DNDObject.DNDObjectFlavor)flavors[iFlavor]).getData();
               return object.getObjects();
            }
         }

         return null;
      }

      @Override
      public void dropActionChanged(DropTargetDragEvent e) {

      }
   }

}
