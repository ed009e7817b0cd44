package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDComponentPrimitive;

import javax.swing.JPanel;

/**
 * This is a PFDCompoundRectangleNode implementation that is mostly there
 * as a container to display JComponent objects inside the PFD diagram environment.
 * It draws a panel as the content area and keeps the reference to that panel to make it easier
 * to add a JComponent.
 */
public class PFDComponentNode extends PFDCompoundRectangleNode {
	
   private static final long serialVersionUID = 1L;
   protected PFDComponentPrimitive component = null;
   protected JPanel componentPanel = null;
   protected int componentSpacer = 5;
   
   /**
    * The constructor runs initialize and then layoutChildren itself, so the panel and primitive
    * exist before any layout reads them.
    */
   public PFDComponentNode() {
      initialize();
      layoutChildren();
   }
   
   /** Overridden to create the component panel and the primitive that displays it */
   @Override
   protected void initialize() {
      super.initialize();
      
      componentPanel = new JPanel();
      component = new WsPFDComponentPrimitive(componentPanel);
      this.addPrimitive(component);
   }
   
   /** Lays out the content area */
   @Override
   protected void layoutContentArea(int x, int y, int width, int height) {
      // The content area is inset by componentSpacer on every side. With the default spacer of 5,
      // a 100 by 70 area yields a 90 by 60 box.
      component.setBBox(x + componentSpacer, y + componentSpacer, width - 2*componentSpacer, height - 2*componentSpacer);
   }

   /** Overridden so that we can keep the component panel updated */
   @Override
   public void setForcedBBox(int x, int y, int w, int h) {
      super.setForcedBBox(x, y, w, h);
      // The super call already returns early for non-resizable nodes, so the panel is refreshed
      // only when the bounds really changed.
      if (!resizable) { return; }
      componentPanel.revalidate();
      componentPanel.repaint();
   }
   
   public JPanel getComponentPanel() {
      return componentPanel;
   }
}
