package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDComponentPrimitive;
import com.ralnoro.graphics.components.pfd.PFDView;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * This primitive simply wraps a standard GStreamLib <code>PFDComponentPrimitive</code>
 * and tells it to detach the component from the view when its association is removed.
 */
public class WsPFDComponentPrimitive extends PFDComponentPrimitive {
	
   private static final long serialVersionUID = 1L;
   
   /**
    * Default constructor.
    */
   public WsPFDComponentPrimitive() {
      super();
   }
   
   /**
    * This constructor allows a particular Component to be associated
    * with this primitive.
    */
   public WsPFDComponentPrimitive(JComponent cmp) {
      super(cmp);
   }
   
   /**
    * This constructor allows a particular Component to be associated
    * with this primitive along with a specific size and location for
    * rendering.
    */
   public WsPFDComponentPrimitive(JComponent cmp, Point ptLocation,
      Dimension dimSize) {

      super(cmp, ptLocation, dimSize);
   }

   
   /**
    * This constructor allows a particular Component to be associated
    * with this primitive along with specific bounds for rendering.
    */
   public WsPFDComponentPrimitive(JComponent cmp, Rectangle rBounds) {
      super(cmp, rBounds);
   }
   
   /**
    * Releases references to objects maintained internally and detaches
    * the component from its view.
    */
   @Override
   protected void removeAssociation() {

      super.removeAssociation();
      // The parent is read after the super call, which assumes getComponent is still non-null
      // there. The primitive detaches only from a PFDView parent.
      Container parent = this.getComponent().getParent();
      if (parent instanceof PFDView)
         detachView((PFDView)parent);
   }

   /**
    * Performs additional actions to attach this primitive to a rendering view
    * @param view View to attach this primitive to
    */
   @Override
   protected void attachView(PFDView view) {

      super.attachView(view);
      // Validating the view after attaching makes the Swing component get laid out at its new
      // bounds within the view.
      view.validate();
   }

}
