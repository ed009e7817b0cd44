package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDCompoundRectangle;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDPen;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.graphics.components.pfd.PFDText;
import com.ralnoro.graphics.components.pfd.PFDView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * This is a PFDAbstractNode implementation that draws a compound rectangle
 * which has a colored body with colored top title bar.  For convenience
 * sake, this class stores a single port and makes it so that all links go
 * from/to that port.  This allows last point links to work seemlessly,
 * ensures there is always somewhere to draw a last point box, and makes
 * it easier to work with child vector since you don't need to worry about
 * whether or not you are covering all ports in the search etc...
 *
 * <p><p><b>All subclasses must ensure that layoutChildren() is called after one or more changes to the location of the node or one of
 * its contained primitives.  Additionally, any subcomponents that have been modified must call calculateBBox to update the bounding
 * box information.  The PFDCompoundRectangle drawable is used to layout all of the contained primitives subcomponents.<b>
 *
 **/
public class PFDCompoundRectangleNode extends PFDAbstractNode {
	
   private static final long serialVersionUID = 1L;
   protected PFDCompoundRectangle drawable = null;
   protected PFDPort port = null;
   protected PFDText titleText = null;
   protected Color titleAreaColor = Color.WHITE;	// Color of title bar
   protected Color contentAreaColor = Color.WHITE;	// Color of content area
   protected Color borderColor = Color.BLACK;		// Color of the border (they border around both areas)
   protected Color seperatorColor = Color.BLACK;	// Color of the seperator between the areas
   protected PFDPen selectionPen = null;
   protected Color selectionColor = new Color(255, 204, 0);
   protected int selectionLineWidth = 2;
   protected PFDPen focusPen = null;
   protected Color focusColor = Color.BLACK;
   protected int titleBarHeight = 23;
   protected int arcRadius = 4;
   protected String fontName = "SansSerif";
   protected Color fontColor = Color.BLACK;
   protected int fontSize = 11;
   protected int titleTextSpacer = 5;
   
   /** Creates the pens, the drawable and the single port of the node */
   protected void initialize() {
      this.setBreakable(false);
      
      selectionPen = new PFDPen();
      selectionPen.setColor(selectionColor);
      selectionPen.setLineWidth(selectionLineWidth);
      
      focusPen = new PFDPen();
      focusPen.setColor(focusColor);
      focusPen.setStyle(2);
      
      // Port (float port in nodes that is the only port - links can connect to free space on these nodes)
      createDrawable();
      // Both link spots and both valid flags are set, so this one port acts as input and output.
      // That is why getInputPort and getOutputPort return the same object.
      port = new PFDPort();
      port.setName("port");
      port.setFromLinkSpot(9);
      port.setToLinkSpot(9);
      port.setValidFromPort(true);
      port.setValidToPort(true);
      port.setType(0);
      this.addPrimitive(drawable);
      this.addPrimitive(port);
   }
   
   /** Used to actually create the text primitive that is used in the title area */
   protected void createText(String text) {
      titleText = new PFDText(text);
      titleText.setSelectable(false);
      titleText.setFontName(fontName);
      titleText.getPen().setColor(fontColor);
   }
   
   /** Sets text that will be displayed in the title */
   public void setTitleText(String text) {
      // A null title removes the text primitive entirely rather than showing empty text. A later
      // non-null call recreates it.
      if (text == null) {
         if (titleText != null) {
            this.removePrimitive(titleText);
            titleText = null;
         }
      } else if (titleText == null) {
         createText(text);
         this.addPrimitive(titleText);
      } else {
         titleText.setText(text);
      }
      layoutChildren();
   }
   
   /** Sets up the PFDCompoundRectangle */
   protected void createDrawable() {
      // The minimum size must fit the title text spacers on both sides plus the border, and the
      // rounded corners. With the defaults that is max(12, 8) = 12 wide and 23 + 4 + 1 = 28 high.
      int width = Math.max(titleTextSpacer*2 + 2, arcRadius*2);
      int height = titleBarHeight + arcRadius + 1;
      drawable = new PFDCompoundRectangle(new Rectangle(0, 0, width, height));
      drawable.setArcWidth(arcRadius);
      drawable.setArcHeight(arcRadius);
      drawable.setTopHeight(titleBarHeight);
      drawable.getBrush().setColor(contentAreaColor);
      drawable.getPen().setColor(borderColor);
      drawable.getTopBrush().setColor(titleAreaColor);
      drawable.getTopPen().setColor(seperatorColor);
   }
   
   /** 
    * Call after the node size is changed, or input/output ports are changed or links with output ports are moved
    * Currently these layout decisions are all hardcoded or set in member variables.
    * The title bar is always along the top.
    * Calls calculateBBox at the end to get internal bounding box recalculated.
    */
   protected void layoutChildren() {
      Rectangle r = drawable.getBBox();
      // The one-pixel inset on each side keeps child primitives inside the drawable's border line.
      layoutTitleBarArea(r.x + 1, r.y + 1, r.width - 2, titleBarHeight);
      layoutContentArea(r.x + 1, r.y + titleBarHeight + 1, r.width - 2, r.height - titleBarHeight - 2);
      // The single port sits at the drawable's center with a zero-size box. Its free-spot and snap
      // distances reach half the width and height, so links can attach anywhere on the node.
      port.setBBox(r.x + r.width/2, r.y + r.height/2, 0, 0);
      port.setFreeSpotBox(true);
      port.setFreeSpotOffsetX(r.width/2 + 1);
      port.setFreeSpotOffsetY(r.height/2 + 1);
      port.setSnapBox(true);
      port.setSnapXDistance(r.width/2);
      port.setSnapYDistance(r.height/2);
      // The custom port area is relative to the center and starts below the title bar, so link
      // hits land only in the content area. For a 100 by 100 node with a 23 title bar this is
      // (-50, -27, 100, 77).
      port.setCustomPortArea(new Rectangle(-r.width/2, -r.height/2 + titleBarHeight, r.width, r.height - titleBarHeight));
      // This must run last so the node's bounding box reflects the primitives that were just
      // moved.
      calculateBBox();
   }
   
   /** Lays out the title area by laying out the title text inside it */
   protected void layoutTitleBarArea(int x, int y, int width, int height) {
      layoutTitleText(x + titleTextSpacer, y + titleTextSpacer, width - 2*titleTextSpacer, height - 2*titleTextSpacer);
   }
   
   /** Lays out the text primitive used in the title area if present */
   protected void layoutTitleText(int x, int y, int width, int height) {
      if (titleText != null) {
         titleText.setHorizontalAlignment(1);
         titleText.setVerticalAlignment(1);
         titleText.setMultiline(false);
         titleText.setClipping(true);
         titleText.setFontSize(fontSize);
         titleText.setLocation(x, y);
         titleText.setWrapWidth(width);
         titleText.forceUpdate();
      }
   }
   
   /** Lays out the content area, this is empty and must be implemented by sub classes */
   protected void layoutContentArea(int x, int y, int width, int height) { }

   /** Overrides base method to update the drawable that is the actual instance being resized */
   public void setForcedBBox(int x, int y, int w, int h) {
      if (!resizable) { return; }
      // Negative coordinates are clamped to zero, so the node cannot be placed above or left of
      // the origin.
      x = Math.max(0, x);
      y = Math.max(0, y);
      // The collapsed primitive follows the new location only while it is hidden, so a visible
      // collapsed view is not moved.
      if (collapsable && !collapsed.isVisible()) {
         collapsed.setLocation(x, y);
      }
      drawable.setForcedBBox(x, y, w, h);
      layoutChildren();
      // The cached bbox is flagged stale before listeners hear of the change through the bbox
      // property event.
      bboxDirty = true;
      this.firePropertyChange("bbox");
   }
   
   /** Sets the color that is used in the title area by setting the color of drawable's top brush */
   public void setTitleAreaColor(Color c) {
      // A null color is ignored, so the stored color and the drawable's brush always stay in step.
      // The other color setters follow the same rule.
      if (c == null) { return; }
      titleAreaColor = c;
      drawable.getTopBrush().setColor(c);
   }
   
   /** Returns the color used in the title area */
   public Color getTitleAreaColor() {
      return titleAreaColor;
   }

   /** Sets the color that is used in the content area by setting the color of drawable's brush */
   public void setContentAreaColor(Color c) {
      if (c == null) { return; }
      contentAreaColor = c;
      drawable.getBrush().setColor(c);
   }
   
   /** Returns the color used in the content area */
   public Color getContentAreaColor() {
      return contentAreaColor;
   }
   
   /** Sets the color that is used around the entire node by setting the color of drawable's pen */
   public void setBorderColor(Color c) {
      if (c == null) { return; }
      borderColor = c;
      drawable.getPen().setColor(c);
   }
   
   /** Returns the color used around the entire node */
   public Color getBorderColor() {
      return borderColor;
   }
   
   /** Sets the color that is used to seperate the content and title areas by setting the color of drawable's top pen */
   public void setSeperatorColor(Color c) {
      if (c == null) { return; }
      seperatorColor = c;
      drawable.getTopPen().setColor(c);
   }
   
   /** Returns the color used to seperate the content and title areas */
   public Color getSeperatorColor() {
      return seperatorColor;
   }
   
   /** Returns the center location of the centerspot */
   public Point getCenterLocation() {
      return getSpotLocation(0, null);
   }
      
   /** Sets the bbox location to make the specified point the centerspot location */
   public void setCenterLocation(Point p) {
      // This uses the current bbox size. The result is exact only if the bbox is up to date before
      // the call.
      setLocation(p.x - bbox.width/2, p.y - bbox.height/2);
   }
   
   /** Returns the port object */
   @Override
   public PFDPort getInputPort() {
      return port;
   }

   /** Returns the port object */
   @Override
   public PFDPort getOutputPort() {
      return port;
   }
   
   public boolean isForceShowPorts() { return false; }
   
   public void setForceShowPorts(boolean visible) { }
   
   public PFDPort getPort(String pname) { return null; }
   
   public void addPort(String pname, int position) { /* do nothing */ }
   
   public void removePort(String pname) { /* do nothing */ }
   
   /** Returns vector of PFDNodes that are connected to the node via the port */
   protected Vector getChildren() {
      // Several links to the same node produce a single entry. Links with no target node are
      // skipped.
      Vector cv = new Vector();
      Vector outLinks = port.getFromLinks();
      PFDLink l;
      for (int j = 0; j < outLinks.size(); j++) {
         l = (PFDLink)outLinks.elementAt(j);
         if (l.getToNode() != null && !cv.contains(l.getToNode())) {
            cv.addElement(l.getToNode());
         }
      }
      return cv;
   }
   
   /** Returns vector of PFDNodes that parents of the node via the port */
   protected Vector getParents() {
      Vector pv = new Vector();
      Vector inLinks = port.getToLinks();
      PFDLink l;
      for (int j = 0; j < inLinks.size(); j++) {
         l = (PFDLink)inLinks.elementAt(j);
         if (l.getFromNode() != null && !pv.contains(l.getFromNode())) {
            pv.addElement(l.getFromNode());
         }
      }
      return pv;
   }

   /** Overriden to render the node selection border around the selected nodes */
   protected synchronized void renderSelected(Graphics2D g2d, PFDView v) {
      if (!isRenderNeeded(v)) { return; }
      render(g2d, v);
      Rectangle bounds = drawable.getBBox();
      selectionPen.apply(g2d);
      // The selection outline sits 3 pixels outside the drawable, with its arc grown by the same
      // amount so it follows the rounded corners.
      g2d.drawRoundRect(bounds.x-3, bounds.y-3, bounds.width+6, bounds.height+6, arcRadius+3, arcRadius+3);
   }
   
   /** Renders the node with a nice selection border around that focused node */
   protected synchronized void renderFocused(Graphics2D g2d, PFDView v) {
      if (!isRenderNeeded(v)) { return; }
      render(g2d, v);
      Rectangle bounds = drawable.getBBox();
      selectionPen.apply(g2d);
      g2d.drawRoundRect(bounds.x-3, bounds.y-3, bounds.width+6, bounds.height+6, arcRadius+3, arcRadius+3);
      focusPen.apply(g2d);
      // The dashed focus rectangle is inset 3 pixels inside the content area, below the title bar.
      g2d.drawRect(bounds.x+3, bounds.y+titleBarHeight+3, bounds.width-6, bounds.height-titleBarHeight-6);
   }
   
   /** Overriden to do nothing */
   protected synchronized void renderOverview(Graphics2D g2d, PFDView v) { }

}
