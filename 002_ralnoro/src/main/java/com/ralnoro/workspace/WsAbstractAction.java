package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.util.XMLMenuBar;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Provides an extension of the Swing action class and support for SmartUI/SmartII menu registration.
 * There are several functions that will hook up this Action to the Workspace's "enable/disable"
 * actions. Unless you are using the WsAbstractApplicationActionsManager, these functions should be
 * called when the Action is not applicable at a particular time. Calling <code>setEnabled(false)</code> will
 * also "disable" this actions associates menu item.
 */
public abstract class WsAbstractAction extends AbstractAction {
	public static final String MENU_SUPPORT_ID = "MenuSupportId";
	public static final String MNEMONIC_INDEX = "MnemonicIndex";

	/**
	 * A string constant to retrieve the enabled property from this action. This
	 * property indicates the Action is enabled (responds to events) or disabled
	 * (does nothing). If an action is disabled all associated components
	 * will also be disabled.
	 */
	public static final String ENABLED = "enabled";

	/**
	 * A value used with the constructors that specifies
	 * that the action does not have an associated icon.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int NO_ICON = 0x0000;

	/**
	 * A value used with the constructors that specifies that a blank icon
	 * should be displayed.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 * @see #BLANK_ACTION_ICON
	 */
	public static final int BLANK_ICON = 0x0001;

	/**
	 * A value used with the constructors that specifies
	 * that the action has an associated icon.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int HAS_ICON = 0x0002;

	/**
	 * A value used with the constructors that specifies that the action text
	 * will be retrieved from the bundle and set as the Name.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int HAS_TEXT = 0x0000;

	/**
	 * A value used with the constructors that specifies that the action text
	 * will <b>not</b> be retrieved from the bundle and set as the Name.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int NO_TEXT = 0x0010;

	/**
	 * A value used with the constructors that specifies
	 * that the Mnemonic should come from the text with a marker before the character,
	 * and that the text without the marker should be set as the displayed name.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int NEW_STYLE_MNEMONIC = 0x0000;

	/**
	 * A value used with the constructors that specifies
	 * that the Mnemonic should use the "mnem" key, and
	 * that the display string should be unchanged.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int OLD_STYLE_MNEMONIC = 0x0020;

	/**
	 * A value used with the constructors that specifies that
	 * the tool tip text will be retrieved from the bundle
	 * and set as the ShortDescription.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int HAS_TOOLTIP = 0x0000;

	/**
	 * A value used with the constructors that specifies that
	 * the tool tip text will <b>not</b> be retrieved from the bundle
	 * and set as the ShortDescription.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int NO_TOOLTIP = 0x0100;

	/**
	 * A value used with the constructors that specifies
	 * that the new style tool tip resource keys should be used.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int NEW_STYLE_TOOLTIP = 0x0000;

	/**
	 * A value used with the constructors that specifies
	 * that the old style tool tip resource key should be used.
	 * 
	 * @see #WsAbstractAction(WAdminResource, String, int)
	 */
	public static final int OLD_STYLE_TOOLTIP = 0x0200;

	/** Used for initializing fields */
	private static final WAdminResource s_bundle = WAdminResource.getBundle(WsAbstractAction.class);

	/**
	 * Icon that serves as a blank icon for an <code>WsAbstractAction</code> when one is not provided.
	 */
	public static final Icon BLANK_ACTION_ICON = s_bundle.getIcon("Common.EmptyIcon.image");

	/** Is the according menu item actually displayed */
	protected boolean m_bActive;

	/** Does the visibility of the according menu item follow its active state */
	protected boolean m_bHidable;

	/** Creates an instance of WsAbstractAction. */
	public WsAbstractAction() {
	}

	/**
	 * Creates an instance of WsAbstractAction using the given bundle and resource key as a base.
	 * <p>The resource key is prepended to the suffixes ".image", ".txt", ".mnem", ".tip"
	 * and ".ToolTip.txt" to look up the action's properties in the bundle.
	 * <p>The <i>fFlags</i> parameter defines the following:
	 * <ul>
	 *	<li><tt>HAS_ICON</tt>, <tt>BLANK_ICON</tt> or <tt>NO_ICON</tt>.
	 *	<li><tt>HAS_TOOLTIP</tt> or <tt>NO_TOOLTIP</tt>.
	 *	<li><tt>OLD_STYLE_TOOLTIP</tt> or <tt>NEW_STYLE_TOOLTIP</tt>.
	 *	<li><tt>HAS_TEXT</tt> or <tt>NO_TEXT</tt>.
	 * 	<li><tt>OLD_STYLE_MNEMONIC</tt> or <tt>NEW_STYLE_MNEMONIC</tt>.
	 * </ul>
	 */
	public WsAbstractAction(WAdminResource bundle, String sResourceKey, int fFlags) {
		Icon icon;
		// BLANK_ICON and HAS_ICON are separate bits; when both are set HAS_ICON wins. With
		// NO_ICON, SMALL_ICON is left untouched.
		if ((fFlags & (HAS_ICON | BLANK_ICON)) != 0) {
			if ((fFlags & HAS_ICON) != 0) {
				icon = bundle.getImageIcon(sResourceKey + ".image");
			} else {
				icon = BLANK_ACTION_ICON;
			}
			this.putValue(SMALL_ICON, icon);
		}

		// HAS_TEXT, NEW_STYLE_MNEMONIC and HAS_TOOLTIP are 0, so they are the defaults; only the
		// NO_ and OLD_STYLE_ bits change behaviour.
		if ((fFlags & NO_TEXT) == 0) {
			String sText = bundle.getString(sResourceKey + ".txt");
			int iMnem = -1;
			int cMnem;
			// A new-style mnemonic reads the marker in the text, keeps its index, then strips it.
			// The mnemonic and index are read before stripping, since stripping removes the
			// marker.
			if ((fFlags & OLD_STYLE_MNEMONIC) == 0) {
				cMnem = Util.getDisplayedMnemonic(sText);
				iMnem = Util.getDisplayedMnemonicIndex(sText);
				sText = Util.getLabelWithoutMnemonic(sText);
			} else {
				// An old-style mnemonic takes the first character of the ".mnem" string,
				// upper-cased; an empty string throws. The index stays -1.
				cMnem = bundle.getString(sResourceKey + ".mnem").toUpperCase().charAt(0);
			}
			this.putValue(NAME, sText);
			this.putValue(MNEMONIC_KEY, new Integer(cMnem));
			this.putValue(MNEMONIC_INDEX, new Integer(iMnem));
		}

		if ((fFlags & NO_TOOLTIP) == 0) {
			String sTipExtension;
			if ((fFlags & OLD_STYLE_TOOLTIP) == 0) {
				sTipExtension = ".tip";
			} else {
				sTipExtension = ".ToolTip.txt";
			}
			this.putValue(SHORT_DESCRIPTION, bundle.getString(sResourceKey + sTipExtension));
		}
	}

	public WsAbstractAction(WAdminResource bundle, String sResourceKey) {
		// This chain gives an action with a blank icon, text and an old-style tooltip key.
		this(bundle, sResourceKey, false);
	}

	public WsAbstractAction(WAdminResource bundle, String sResourceKey, boolean bLoadIcon) {
		this(bundle, sResourceKey, true, bLoadIcon);
	}

	public WsAbstractAction(WAdminResource bundle, String sResourceKey, boolean bHasIcon, boolean bLoadIcon) {
		// With bLoadIcon false, a null image key means the blank icon, and only if bHasIcon is
		// set.
		this(bundle, sResourceKey + ".txt", sResourceKey + ".mnem", sResourceKey + ".ToolTip.txt", bHasIcon, (bLoadIcon) ? sResourceKey + ".image" : null);
	}

	public WsAbstractAction(WAdminResource bundle, String nameKey, String mnemonicKey, String descriptionKey, String imageKey) {
		this(bundle, nameKey, mnemonicKey, descriptionKey, true, imageKey);
	}

	public WsAbstractAction(WAdminResource bundle, String nameKey, String mnemonicKey, String descriptionKey, boolean hasIcon, String imageKey) {
		super();
		String name = bundle.getString(nameKey);
		// The mnemonic is the first character, upper-cased; an empty resource string throws
		// StringIndexOutOfBoundsException.
		Integer mnemonic = Integer.valueOf(bundle.getString(mnemonicKey).toUpperCase().charAt(0));
		String description = bundle.getString(descriptionKey);
		Icon icon;
		if (!hasIcon) {
			icon = null;
		} else if (imageKey != null) {
			icon = bundle.getImageIcon(imageKey);
		} else {
			icon = BLANK_ACTION_ICON;
		}

		this.putValue(NAME, name);
		this.putValue(SHORT_DESCRIPTION, description);
		this.putValue(MNEMONIC_KEY, mnemonic);
		// When hasIcon is false, SMALL_ICON is set to null explicitly, so any earlier icon is
		// cleared.
		this.putValue(SMALL_ICON, icon);
	}

	/**
	 * Sets whether the menu items correlated with this action are active.
	 * NOTE that the visibility of the items follows their state only if the action is hidable.
	 */
	public void setActive(boolean bActive) {
		// Nothing happens unless the state actually changes, so repeated calls do not register the
		// listener twice.
		if (m_bActive != bActive) {
			m_bActive = bActive;
			String sMenuSupportId = getMenuSupportId();
			if (sMenuSupportId == null)
				return;

			// When a manager exists it does all the menu wiring; otherwise this action updates the
			// menu support directly.
			WsAbstractApplicationActionsManager awaam = WsAbstractApplicationActionsManager.getInstance();
			if (awaam != null)
				awaam.attachAction(sMenuSupportId, this, bActive);
			else {
				// ensure we can only get this once to set all settings in once go, so do not use manager methods
				WorkspaceMenuSupport wms = WorkspaceMenuSupport.getWorkspaceMenuSupport();
				if (wms == null)
					return;

				if (bActive)
					wms.addActionListener(sMenuSupportId, this);
				else
					wms.removeActionListener(sMenuSupportId, this);

				// The items are enabled only if the action is both active and enabled.
				wms.setItemsState(sMenuSupportId, bActive && this.isEnabled());

				// Visibility follows the active state only for hidable actions.
				if (m_bHidable)
					wms.setItemsVisible(sMenuSupportId, bActive);
			}
		}
	}

	/**
	 * Enables or disables the states of the menu correlated with this action. This is a convenience method, where all
	 * menu items correlated with this Action will be enabled or disabled, as given by the bState flag.
	 * 
	 * @param bState
	 *            <code>true</code> to enable, <code>false</code> to disable the correlated menu items
	 */
	public void setSelectedItemsState(boolean bState) {
		String sMenuSupportId = getMenuSupportId();
		if (sMenuSupportId != null) {
			WorkspaceMenuSupport wms = WorkspaceMenuSupport.getWorkspaceMenuSupport();
			if (wms == null)
				return;

			XMLMenuBar myXmlMenuBar = wms.getMenuBar();
			myXmlMenuBar.setSelectedItemsState(sMenuSupportId, bState);
		}
	}

	/**
	 * @see #setActive(boolean)
	 */
	public boolean isActive() {
		return m_bActive;
	}

	/**
	 * Toggles the visibility of the according menuItem(s) state.
	 * 
	 * <blockquote><code><b>Warning:</b></code>
	 * <i>It is recommended not to use this method, but call <code>setActive()</code> instead and
	 * forget about making the menuItems visually hot and cold, <b>except</b>
	 * if the menuItems are created after this method is called.
	 * <br>This might be the case if Topic menu items are actually created after a TreeNode
	 * is selected and based on this selection (loading of Topics).
	 * In such a case <code>setHidable (true)</code> can be used to hide/show items according
	 * to their active state.</i>
	 * <i>When using this method to hide menu items you have to remember to set hidable back to false
	 * after any state changes have occured.</i>
	 * 
	 * @see #setActive(boolean)
	 */
	public void setHidable(boolean bHidable) {
		if (m_bHidable != bHidable) {
			m_bHidable = bHidable;
			String sMenuSupportId = getMenuSupportId();
			if (sMenuSupportId != null) {
				WorkspaceMenuSupport wms = WorkspaceMenuSupport.getWorkspaceMenuSupport();
				if (wms == null)
					return;

				// The items' visibility is updated as soon as hidability changes: when it is turned
				// off they are shown, otherwise they follow the current active state.
				wms.setItemsVisible(sMenuSupportId, m_bActive || !m_bHidable);
			}
		}
	}

	/**
	 * @see #setHidable(boolean)
	 */
	public boolean isHidable() {
		return m_bHidable;
	}

	public void setIcon(Icon icon) {
		this.putValue(SMALL_ICON, icon);
	}

	public Icon getIcon() {
		return (Icon) getValue(SMALL_ICON);
	}

	public void setText(String text) {
		this.putValue(NAME, text);
	}

	public String getText() {
		return (String) getValue(NAME);
	}

	public void setToolTipText(String text) {
		super.putValue(SHORT_DESCRIPTION, text);
	}

	public String getToolTipText() {
		return (String) super.getValue(SHORT_DESCRIPTION);
	}

	public char getMnemonic() {
		Integer i = (Integer) super.getValue(MNEMONIC_KEY);
		return i != null ? (char) i.intValue() : '\0';
	}

	public void setMnemonic(char mnemonic) {
		// The mnemonic is stored upper-cased, the same as the constructors store it.
		Integer i = Integer.valueOf(Character.toUpperCase(mnemonic));
		super.putValue(MNEMONIC_KEY, i);
	}

	public int getMnemonicIndex() {
		Integer i = (Integer) super.getValue(MNEMONIC_INDEX);
		return i != null ? i.intValue() : -1;
	}

	public void setMnemonicIndex(int index) {
		Integer i = Integer.valueOf(index);
		super.putValue(MNEMONIC_INDEX, i);
	}

	public void setAccelerator(KeyStroke keyStroke) {
		this.putValue(ACCELERATOR_KEY, keyStroke);
	}

	public KeyStroke getAccelerator() {
		return (KeyStroke) getValue(ACCELERATOR_KEY);
	}

	public void setMenuSupportId(String id) {
		super.putValue(MENU_SUPPORT_ID, id);
	}

	public String getMenuSupportId() {
		return (String) super.getValue(MENU_SUPPORT_ID);
	}

	/**
	 * Enables or disables the action.
	 * 
	 * @param enabled
	 *            for the action.
	 */
	public void setEnabled(boolean enabled) {
		boolean oldEnabled = isEnabled();
		super.setEnabled(enabled);
		// Menu items are updated only for active actions with no manager; the manager path is
		// expected to handle the other case.
		if (oldEnabled != enabled && m_bActive && WsAbstractApplicationActionsManager.getInstance() == null) {
			// ensure we can only get this once to set all settings in once go, so do not use manager methods
			String sMenuSupportId = getMenuSupportId();
			if (sMenuSupportId != null) {
				WorkspaceMenuSupport wms = WorkspaceMenuSupport.getWorkspaceMenuSupport();
				if (wms == null)
					return;

				wms.setItemsState(sMenuSupportId, enabled);
			}
		}
	}
} // WsAbstractAction
