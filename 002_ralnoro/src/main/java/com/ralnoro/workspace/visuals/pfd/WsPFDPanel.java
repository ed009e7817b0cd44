/*
 * Swing view of a PFD model that adds workspace behaviour on top of PFDView. It adds a flow
 * direction that drives a layered layout, an editable flag pushed into the model, a selection
 * model, and an active primitive that mirrors the panel's own active flag. Its UI delegate,
 * WsPFDPanelUI, reads the popup listener and the default and delete actions stored here, and calls
 * back into the selection and drop methods. Drops go either to the primitive under the pointer, in
 * its local coordinates, or to the model.
 */
package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDModel;
import com.ralnoro.graphics.components.pfd.PFDModelEvent;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.graphics.components.pfd.PFDView;
import com.ralnoro.graphics.components.util.layout.LayeredLayoutStrategy;
import com.ralnoro.graphics.interfaces.LayoutStrategyInterface;
import com.ralnoro.workspace.WsPopupMenuRequestListener;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.Action;
import javax.swing.UIManager;

public class WsPFDPanel extends PFDView 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Key looked up in UIManager by getUIClassID; updateUI registers WsPFDPanelUI under it on
	 * first use.
	 */
	private static final String uiClassID = "WsPFDPanelUI";
	
    /**
     * Flow directions accepted by setLayoutDirection and passed unchanged to the layout strategy
     * and the model; they are checked by reference, so callers must pass these constants.
     */
    public static final String LAYOUT_LEFT  = "Left";
    public static final String LAYOUT_RIGHT = "Right";
    public static final String LAYOUT_DOWN  = "Down";
    public static final String LAYOUT_UP    = "Up";

	/**
	 * Current flow direction; it is null until the constructor's first setLayoutDirection call, so
	 * that call is not skipped by its equality guard.
	 */
	private String m_eLayoutDirection;

    private WsPopupMenuRequestListener m_lsnrPopupMenuRequest;
    private Action                     m_actDefault;
    private Action                     m_actDelete;
    private boolean                    m_bPopupMenuEnabled;
    /**
     * Panel-wide active flag; it is copied onto whichever primitive is active, so only that
     * primitive reflects it.
     */
    private boolean                    m_bActive;
    /**
     * Primitive currently marked active; the UI delegate sets it from selection changes, and it is
     * cleared on MODEL_CHANGED.
     */
    private PFDPrimitive               m_primActive;
    private boolean                    m_bEditable;

    /**
     * The model narrowed to WsPFDModel, or null if setModel got another PFDModel; layout,
     * editability and panel-level drops all read it.
     */
    private WsPFDModel                 m_mdlPFD;
    private WsPFDSelectionModel        m_mdlSelection;

    public WsPFDPanel()
    {
    	this(null);
    }
    
    public WsPFDPanel(WsPFDModel mdl)
    {
    	super();
    	
		// The base switches are turned off through super because this class's setKeyboardEnabled
		// throws and its setPopupMenuEnabled only sets its own flag.
		super.setKeyboardEnabled(false);
		super.setPopupMenuEnabled(false);

		// The model must be set before the layout strategy is built, since
		// createDefaultLayoutStrategy reads the reference node size from m_mdlPFD.
		setModel((mdl == null) ? createDefaultModel() : mdl);
		setPopupMenuEnabled(true);
		setPFDLayout(createDefaultLayoutStrategy(LAYOUT_DOWN));
		// The strategy already flows down, but this call still runs because m_eLayoutDirection is
		// null, so it also tells the model the direction and performs the first layout.
		setLayoutDirection(LAYOUT_DOWN);
		// The selection model comes last; setSelectionModel fires a SelectionModel property
		// change, which lets an installed UI delegate attach its selection listener.
		setSelectionModel(createDefaultSelectionModel());
		
		// m_bEditable starts false, so this passes the guard in setEditable and pushes editability
		// into the model.
		setEditable(true);
    }

    public String getUIClassID() 
    {
    	return(uiClassID);
    }

    public void updateUI() 
    {
    	// The UI class is registered on demand, so UIManager.getUI can find the delegate without
    	// any look-and-feel setup elsewhere.
    	if (!UIManager.getDefaults().containsKey(uiClassID))
    	{
    		UIManager.put(uiClassID, "com.ralnoro.workspace.visuals.pfd.WsPFDPanelUI");
    	}

    	setUI(UIManager.getUI(this));
    }

    protected WsPFDModel createDefaultModel() 
    {
    	return(new WsPFDModel());
    }

    /**
     * Builds a layered layout with 10 pixels of spacing between and within layers that keeps
     * existing node positions; the reference node size comes from the model, so m_mdlPFD must
     * already be set.
     */
    protected LayoutStrategyInterface createDefaultLayoutStrategy(String eLayoutDirection)
    {
    	Dimension        dimReferenceNode = m_mdlPFD.getReferenceNodeSize();
    	LayeredLayoutStrategy lls              = new LayeredLayoutStrategy();

    	lls.setReferenceNodeSize(dimReferenceNode.width, dimReferenceNode.height);
    	lls.setBetweenLayerSpace(10);
    	lls.setWithinLayerSpace(10);
    	lls.setNodePositionHonored(true);
    	lls.setFlowDirection(eLayoutDirection);

    	return(lls);
    }

    protected WsPFDSelectionModel createDefaultSelectionModel()
    {
    	return(new WsPFDDefaultSelectionModel(this));
    }
    
	public void setModel(PFDModel mdl)
	{
		super.setModel(mdl);
		
		// The base view accepts any PFDModel, but only a WsPFDModel is kept here; with another
		// model type m_mdlPFD is null, and the methods that read it cannot run.
		m_mdlPFD = (mdl instanceof WsPFDModel) ? (WsPFDModel)mdl : null;
	}
	
    public void modelChanged(PFDModelEvent ev)
    {
    	// A MODEL_CHANGED event is handled here rather than by PFDView: the active primitive and the
    	// selection are cleared, then the layout is redone.
    	if (ev.getType() == WsPFDModel.MODEL_CHANGED)
    	{
    		setActivePrimitive(null);
    		removeAllPrimitivesFromSelection();
    		updateLayout();
    	}
    	else
    	{
    		super.modelChanged(ev);
    	}
    }
    
    public void setPFDModel(WsPFDModel mdl)
    {
    	setModel(mdl);
    }
    
    public WsPFDModel getPFDModel()
    {
    	return(m_mdlPFD);
    }
    
    public void setSelectionModel(WsPFDSelectionModel mdlSelection)
    {
    	// The identity check avoids disposing a model that is set again; the old model is disposed
    	// before the swap, and the property change carries old and new so listeners can move over.
    	if (m_mdlSelection == mdlSelection) return;
    	
    	WsPFDSelectionModel mdlOldSelection = m_mdlSelection;

    	if (m_mdlSelection != null) m_mdlSelection.dispose();
    	
    	m_mdlSelection = mdlSelection;

    	firePropertyChange("SelectionModel", mdlOldSelection, mdlSelection);
    }
    
    public WsPFDSelectionModel getSelectionModel()
    {
    	return(m_mdlSelection);
    }
    
    public void setLayoutDirection(String eLayoutDirection)
    {
        // Both checks compare references: the same string object returns early, and only the four
        // constants pass validation; an equal string built elsewhere throws
        // IllegalArgumentException.
        if (m_eLayoutDirection == eLayoutDirection) return;
    	if (eLayoutDirection != LAYOUT_UP    &&
    		eLayoutDirection != LAYOUT_DOWN  &&
    		eLayoutDirection != LAYOUT_RIGHT &&
    		eLayoutDirection != LAYOUT_LEFT) throw(new IllegalArgumentException("Illegal layout direction: " + eLayoutDirection));
    	
    	m_eLayoutDirection = eLayoutDirection;
    	
        // Assumes the installed layout is a LayeredLayoutStrategy, as made by
        // createDefaultLayoutStrategy; the direction is set on both the strategy and the model
        // before the layout is redone.
        LayeredLayoutStrategy lls = (LayeredLayoutStrategy)getPFDLayout();

        lls.setFlowDirection(eLayoutDirection);
        getModel().setFlowDirection(eLayoutDirection);
    	updateLayout();
    }
    
    public String getLayoutDirection()
    {
    	return(m_eLayoutDirection);
    }
    
    public void updateLayout()
    {
        // The reference node size is copied from the model on every layout, so a change in the
        // model's node size takes effect before doPFDLayout runs.
        LayeredLayoutStrategy lls              = (LayeredLayoutStrategy)getPFDLayout();
    	Dimension        dimReferenceNode = m_mdlPFD.getReferenceNodeSize();

        lls.setReferenceNodeSize(dimReferenceNode.width, dimReferenceNode.height);
        doPFDLayout(true);
    }
    
    public void setPopupMenuEnabled(boolean bEnabled)
    {
		m_bPopupMenuEnabled = bEnabled;
    }
    
    public boolean isPopupMenuEnabled()
    {
    	return(m_bPopupMenuEnabled);
    }
    
	public void setKeyboardEnabled(boolean bEnabled)
	{
		// Keyboard handling cannot be switched off on this panel: callers get
		// UnsupportedOperationException, and the constructor turns off the base class's switch
		// through super instead.
		throw(new UnsupportedOperationException("Keyboard should never be disabled"));
	}
	
	public boolean isKeyboardEnabled()
	{
		return(true);
	}
    
    public void setPopupMenuRequestListener(WsPopupMenuRequestListener lsnr)
    {
    	m_lsnrPopupMenuRequest = lsnr;
    }

    public WsPopupMenuRequestListener getPopupMenuRequestListener()
    {
    	return(m_lsnrPopupMenuRequest);
    }

    public void setDefaultAction(Action actDefault)
    {
    	m_actDefault = actDefault;
    }
    
    public Action getDefaultAction()
    {
    	return(m_actDefault);
    }
    
    public void setDeleteAction(Action actDelete)
    {
    	m_actDelete = actDelete;
    }
    
    public Action getDeleteAction()
    {
    	return(m_actDelete);
    }
    
    public void setActive(boolean bActive)
    {
    	// A change to the panel flag is pushed to the active primitive if it implements
    	// WsPFDPrimitive; other primitives are left untouched.
    	if (m_bActive == bActive) return;
    	
    	m_bActive = bActive;
    	
    	if (m_primActive instanceof WsPFDPrimitive) ((WsPFDPrimitive)m_primActive).setActive(m_bActive);
    }
    
    public boolean isActive()
    {
    	return(m_bActive);
    }

    public void setActivePrimitive(PFDPrimitive primActive)
    {
    	// The previous primitive is deactivated before the swap, and the new one takes the panel
    	// flag; with the panel active, moving from A to B sets A false and B true, while passing
    	// null only clears.
    	if (m_primActive instanceof WsPFDPrimitive) ((WsPFDPrimitive)m_primActive).setActive(false);

    	m_primActive = primActive;
    	
    	if (m_primActive instanceof WsPFDPrimitive) ((WsPFDPrimitive)m_primActive).setActive(m_bActive);    			
    }
    
    public PFDPrimitive getActivePrimitive()
    {
    	return(m_primActive);
    }
    
    public void setEditable(boolean bEditable)
    {
    	// Unchanged values return early; otherwise the flag is mirrored into the model, and the UI
    	// delegate checks isEditable before any drop.
    	if (m_bEditable == bEditable) return;
    	
    	m_bEditable = bEditable;
   		m_mdlPFD.setEditable(bEditable);
    }
    
    public boolean isEditable()
    {
    	return(m_bEditable);
    }
    
    /**
     * The selection methods delegate to the selection model, so it must be non-null; the UI
     * delegate's selection listener, not these methods, updates the active primitive.
     */
    public void addPrimitiveToSelection(PFDPrimitive prim)
    {
    	m_mdlSelection.addPrimitive(prim);
    }
    
    public void removePrimitiveFromSelection(PFDPrimitive prim)
    {
    	m_mdlSelection.removePrimitive(prim);
    }
    
    public void addPrimitivesToSelection(PFDPrimitive[] aPrimitives)
    {
    	m_mdlSelection.addPrimitives(aPrimitives);
    }
    
    public void removePrimitivesFromSelection(PFDPrimitive[] aPrimitives)
    {
    	m_mdlSelection.removePrimitives(aPrimitives);
    }
    
    public void removeAllPrimitivesFromSelection()
    {
    	m_mdlSelection.removeAllPrimitives();
    }
    
    public int getSelectedPrimitivesCount()
    {
    	return(m_mdlSelection.getSelectionCount());
    }
    
    public void setPrimarySelectedPrimitive(PFDPrimitive prim)
    {
    	m_mdlSelection.setPrimaryPrimitive(prim);
    }
    
    public PFDPrimitive getPrimarySelectedPrimitive()
    {
    	return(m_mdlSelection.getPrimaryPrimitive());
    }
    
    public boolean isPrimitiveSelected(PFDPrimitive prim)
    {
    	return(m_mdlSelection.isPrimitiveSelected(prim));
    }
    
    public boolean isDropValid(WsPFDPrimitive prim, Point ptEvent, List lObjects)
    {
        // The event point is converted to primitive-local coordinates: a point at (120, 80) over a
        // primitive at (100, 50) reaches it as (20, 30).
        Point ptPrimitive      = prim.getLocation();
        Point ptPrimitiveEvent = new Point(ptEvent.x - ptPrimitive.x, ptEvent.y - ptPrimitive.y);

        return(prim.isDropValid(ptPrimitiveEvent, lObjects));
    }
	
    public boolean isDropValid(Point ptEvent, List lObjects)
    {
        // Drops over empty space, or over primitives that do not implement WsPFDPrimitive, are
        // judged by the model in panel coordinates.
        return(m_mdlPFD.isDropValid(ptEvent, lObjects));
    }
    
	/**
	 * Performs the drop on the primitive with the same local-coordinate conversion as isDropValid,
	 * and returns whether the primitive accepted it.
	 */
	public boolean drop(WsPFDPrimitive prim, Point ptEvent, List lObjects)
	{
        Point   ptPrimitive      = prim.getLocation();
        Point ptPrimitiveEvent = new Point(ptEvent.x - ptPrimitive.x, ptEvent.y - ptPrimitive.y);

        return(prim.drop(ptPrimitiveEvent, lObjects));
	}
	
    /**
     * Panel-level drop performed by the model; the UI delegate calls it only after its isDropValid
     * check passed.
     */
    protected boolean drop(Point ptEvent, List lObjects)
    {
        return(m_mdlPFD.drop(ptEvent, lObjects));
    }

}
