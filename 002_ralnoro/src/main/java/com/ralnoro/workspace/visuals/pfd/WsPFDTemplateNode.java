package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDDrawablePrimitive;
import com.ralnoro.graphics.components.pfd.PFDShapeNode;
import com.ralnoro.graphics.components.pfd.PFDText;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Draws a template node. The label is rendered w/ multi-line enabled. The drawable primitive is styled to look like a template.
 *
 */
public class WsPFDTemplateNode extends PFDShapeNode implements WsPFDPrimitive {
	
	private static final long serialVersionUID = 1L;
	
	protected static final Point DEFAULT_LOCATION = new Point(0, 0);
	protected static final Dimension DEFAULT_SIZE = new Dimension(100, 100);
	
	// Active flag
	private boolean m_bActive;
	// Editable flag
	private boolean m_bEditable;
	
	private Action m_actDefault;
	private Action m_actDelete;

	/**
	 * Creates a new instance of a template node primitive with default settings.
	 */
	public WsPFDTemplateNode() {
		this(DEFAULT_LOCATION, DEFAULT_SIZE, "");
	}

	/**
	 * Creates a new instance of a template node primitive with default settings.
	 */
	public WsPFDTemplateNode(String sText) {
		this(DEFAULT_LOCATION, DEFAULT_SIZE, sText);
	}

	/**
	 * Creates a new instance of a template node primitive.
	 */
	public WsPFDTemplateNode(Point pt, Dimension size) {
		super(pt, size, "");
	}

	/**
	 * Creates a new instance of a template node primitive.
	 */
	public WsPFDTemplateNode(Point pt, Dimension size, String sText) {
		super(pt, size, sText);
	}

	/**
	 * Called from the superclass constructor, before field initializers of this class would run,
	 * so m_bEditable is set here.
	 */
	protected void initialize() {
		super.initialize();
		
		PFDText label = getLabel();
		if (label != null) {
			label.setMultiline(true);
		}

		// The four compass ports are made unselectable so clicks go to the node itself.
		getPort("east").setSelectable(false);
		getPort("west").setSelectable(false);
		getPort("north").setSelectable(false);
		getPort("south").setSelectable(false);
		
		PFDDrawablePrimitive draw = getDrawable();
		draw.getBrush().setStyle(0);
		draw.getPen().setStyle(2);

		m_bEditable = true;
	}

	public void addPopupMenuItems(JPopupMenu menuPopup) {
	}

	public void setActive(boolean bActive) {
		m_bActive = bActive;
	}

	public boolean isActive() {
		return m_bActive;
	}

	public void setEditable(boolean bEditable) {
		if(m_bEditable == bEditable) return;
		
		m_bEditable = bEditable;
		
		// Keeps an attached delete action enabled exactly while the node is editable.
		if (m_actDelete != null)
			m_actDelete.setEnabled(bEditable);
	}

	public boolean isEditable() {
		return m_bEditable;
	}
	
	public void setDefaultAction(Action actDefault) {
		m_actDefault = actDefault;
	}

	public Action getDefaultAction() {
		return m_actDefault;
	}

	/**
	 * A newly attached delete action takes on the current editable state at once.
	 */
	public void setDeleteAction(Action actDelete) {
		m_actDelete = actDelete;
		
		if (actDelete != null)
			actDelete.setEnabled(m_bEditable);
	}

	public Action getDeleteAction() {
		return m_actDelete;
	}

	/**
	 * Template nodes never accept drops.
	 */
	public boolean isDropValid(Point ptEvent, List lObjects) {
		return false;
	}

	public boolean drop(Point ptEvent, List lObjects) {
		return false;
	}
}
