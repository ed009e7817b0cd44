/*
 * Shows a table as an icon node in a PFD diagram. The icon is chosen from the type string and the
 * view flag by getIcon. Pen and brush colours come from updateColors: one pair for "WorkTable" and
 * another pair for every other type. The constructor hands the icon to the superclass, stores
 * name, type, FQID and view flag, and then applies the colours. setType and setView look the icon
 * up again with the current type and view values, so each setter sees the other's latest value.
 */
package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDDrawablePrimitive;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class WsPFDTableIconNode extends WsPFDIconNode {
	
	private static final long serialVersionUID = 1L; 
	
	private static final String VIEW_TYPE = "View";	
	private static final Icon PHYSICALTABLEICON 	=	WAdminResource.getTypeIcon("PhysicalTable", true);
	private static final Icon PHYSICALTABLEVIEWICON =	WAdminResource.getTypeIcon("PhysicalTable" + VIEW_TYPE, true);
	private static final Icon EXTERNALTABLEICON 	=	WAdminResource.getTypeIcon("ExternalTable", true);
	private static final Icon WORKTABLEICON 		=	WAdminResource.getTypeIcon("WorkTable", true);
	private static final Icon WORKTABLEVIEWICON 	=	WAdminResource.getTypeIcon("WorkTable" + VIEW_TYPE, true);

	
	private static final Color BORDERCOLOR = new Color(252, 181, 38);
	private static final Color FILLCOLOR = new Color(254, 222, 158);
	
	private static final Color WORKTABLE_BORDERCOLOR = new Color(20, 161, 20);
	private static final Color WORKTABLE_FILLCOLOR = new Color(191, 232, 191);
	
	private String m_sType;
	private String m_sName;
	private String m_sFQID;
	private boolean m_bView;
	
	/**
	 * Maps a type and view flag to one of the cached icons. For example, ("WorkTable", true) gives
	 * WORKTABLEVIEWICON. "ExternalTable" ignores isView, and any other type gives null. A null
	 * sType throws, because equals is called on it.
	 */
	protected static Icon getIcon(String sType, boolean isView) {
		if (sType.equals("PhysicalTable")) {
			if (!isView) {
				return PHYSICALTABLEICON;
			} else {
				return PHYSICALTABLEVIEWICON;
			}
		} else if (sType.equals("ExternalTable")) {
			return EXTERNALTABLEICON;
		} else if (sType.equals("WorkTable")) {
			if (!isView) {
				return WORKTABLEICON;
			} else {
				return WORKTABLEVIEWICON;
			}
		}
		
		return null;
	}
	
	/**
	 * Creates a new instance of a PFDTableIconNode primitive with default settings.
	 */
	public WsPFDTableIconNode() {
		this("", "PhysicalTable", "");
	}

	/**
	 * Creates a new instance of a PFDTableIconNode primitive.
	 */
	public WsPFDTableIconNode(String sName, String sType, String sFQID) {
		this(sName, sType, sFQID, false);
	}
	
	/**
	 * Creates a new instance of a PFDTableIconNode primitive.
	 */
	public WsPFDTableIconNode(String sName, String sType, String sFQID, boolean isView) {
		// getIcon is static, so it can run here before any fields of this object are set.
		super(DEFAULT_LOCATION, DEFAULT_SIZE, 5, getIcon(sType, isView), sName);
		
		m_sName = sName;
		m_sType = sType;
		m_sFQID = sFQID;
		m_bView = isView;
		
		// Colours depend on m_sType, so they can only be applied after the fields above are
		// assigned.
		updateColors();
	}
	
	protected void initialize() {
		super.initialize();
		
		// The border width is set after the superclass has set up the drawable.
		getDrawable().getPen().setLineWidth(3.0f);
	}
	
	protected void updateColors() {
		PFDDrawablePrimitive draw = getDrawable();
		
		if (m_sType.equals("WorkTable")) {
			draw.getPen().setColor(WORKTABLE_BORDERCOLOR);
			draw.getBrush().setColor(WORKTABLE_FILLCOLOR);
		} else {
			draw.getPen().setColor(BORDERCOLOR);
			draw.getBrush().setColor(FILLCOLOR);
		}
	}

	public void setName(String sName) {
		// The stored name must be non-null; a null name from the constructor would make this
		// comparison throw.
		if (m_sName.equals(sName)) return;

		m_sName = sName;
		getLabel().setText(m_sName);
	}
	
	public String getName() {
		return m_sName;
	}
	
	public void setType(String sType) {
		if (m_sType.equals(sType)) return;
		
		m_sType = sType;
		
		// For an unknown type getIcon returns null. The cast still succeeds, and the node gets a
		// null icon.
		this.setIconImage((ImageIcon)getIcon(m_sType, m_bView));			
	}
	
	public String getType() {
		return m_sType;
	}

	public void setView(boolean bView) {
		if (m_bView == bView) return;
		
		m_bView = bView;
		
		this.setIconImage((ImageIcon)getIcon(m_sType, m_bView));			
	}

	public boolean isView () {
		return m_bView;
	}
	
	public void setFQID(String sFQID) {
		if (m_sFQID.equals(sFQID)) return;

		m_sFQID = sFQID;
	}
	
	public String getFQID() {
		return m_sFQID;
	}
}
