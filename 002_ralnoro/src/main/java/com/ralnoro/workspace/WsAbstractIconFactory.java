package com.ralnoro.workspace;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.ISimpleObjectDecorator;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleObjectDecorator;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * This class serves as the base class for icon factories. It provides a way of
 * retrieving icons for actions, private types, and public types.
 */
public abstract class WsAbstractIconFactory {

	// Used to get internationalized resources from the UI jar file:
	private static final WAdminResource bundle = WAdminResource.getBundle(WsAbstractIconFactory.class);

	// Sizes of icons that can be returned by the icon factory:
	public static final int SIZE_16 = 16;
	public static final int SIZE_24 = 24;
	public static final int SIZE_32 = 32;
	public static final int SIZE_48 = 48;

	// Action constants:
	public static final String OPEN_ACTION = "Common:Open";
	public static final String SAVE_ACTION = "Common:Save";
	public static final String SAVE_AS_ACTION = "Common:SaveAs";
	public static final String PRINT_ACTION = "Common:Print";
	public static final String UNDO_ACTION = "Common:Undo";
	public static final String REDO_ACTION = "Common:Redo";
	public static final String CUT_ACTION = "Common:Cut";
	public static final String COPY_ACTION = "Common:Copy";
	public static final String PASTE_ACTION = "Common:Paste";
	public static final String DELETE_ACTION = "Common:Delete";
	public static final String FIND_ACTION = "Common:Find";
	public static final String FIND_NEXT_ACTION = "Common:FindNext";
	public static final String FIND_PREVIOUS_ACTION = "Common:FindPrevious";
	public static final String PROPERTIES_ACTION = "Common:Properties";
	public static final String REFRESH_ACTION = "Common:Refresh";
	public static final String IMPORT_ACTION = "Common:Import";
	public static final String EXPORT_ACTION = "Common:Export";
	public static final String HELP_ACTION = "Common:Help";
	public static final String NEW_ACTION = "Common:New";
	public static final String NEW_COLUMN_ACTION = "Common:NewColumn";
	public static final String IMPORT_COLUMNS_ACTION = "Common:ImportColumns";
	public static final String ANALYZE_ACTION = "Common:Analyze";
	public static final String MOVE_UP_ACTION = "Common:MoveUp";
	public static final String MOVE_DOWN_ACTION = "Common:MoveDown";
	public static final String FIRST_ROW_ACTION = "Common:FirstRow";
	public static final String LAST_ROW_ACTION = "Common:LastRow";
	public static final String BROWSE_ACTION = "Common:Browse";
	public static final String EDIT_ACTION = "Common:Edit";
	public static final String SORT_ACTION = "Common:Sort";
	public static final String FILTER_ACTION = "Common:Filter";
	public static final String SUBSET_COLUMNS_ACTION = "Common:SubsetColumns";
	public static final String COLUMN_NAMES_ACTION = "Common:ColumnNames";
	public static final String COLUMN_DESCRIPTIONS_ACTION = "Common:ColumnDescriptions";
	public static final String COLUMN_METADATA_NAMES_ACTION = "Common:ColumnMetadataNames";
	public static final String FORMAT_ACTION = "Common:Format";
	public static final String COMMIT_CHANGES_ACTION = "Common:CommitChanges";
	public static final String DELETE_ROWS_ACTION = "Common:DeleteRows";
	public static final String OPTIONS_DROP_MENU_ACTION = "OptionsDropMenu"; // Do not use Common: prefix, enums in Sub API
	public static final String REPORT_VIEW_ACTION = "ReportView"; // Do not use Common: prefix, enums in Sub API
	public static final String DIAGRAM_VIEW_ACTION = "DiagramView"; // Do not use Common: prefix, enums in Sub API
	public static final String CODE_EDITOR_ACTION = "Common:CodeEditor";
	public static final String MOVE_TAB_UP_ACTION = "Common:MoveTabUp";
	public static final String MOVE_TAB_DOWN_ACTION = "Common:MoveTabDown";
	public static final String MOVE_TAB_LEFT_ACTION = "Common:MoveTabLeft";
	public static final String MOVE_TAB_RIGHT_ACTION = "Common:MoveTabRight";
	public static final String BOLD_ACTION = "Common:Bold";
	public static final String ITALIC_ACTION = "Common:Italic";
	public static final String UNDERLINE_ACTION = "Common:Underline";
	public static final String MINIMIZE_ACTION = "Common:Minimize";
	public static final String MAXIMIZE_ACTION = "Common:Maximize";
	public static final String RESTORE_ACTION = "Common:Restore";
	public static final String CLOSE_ACTION = "Common:Close";
	public static final String MINIMIZE_ROLLOVER_ACTION = "Common:MinimizeRollover";
	public static final String MAXIMIZE_ROLLOVER_ACTION = "Common:MaximizeRollover";
	public static final String RESTORE_ROLLOVER_ACTION = "Common:RestoreRollover";
	public static final String CLOSE_ROLLOVER_ACTION = "Common:CloseRollover";
	public static final String RUN_ACTION = "Common:Run";
	public static final String STOP_ACTION = "Common:Stop";

	// Private type constants:
	public static final String PRIMARY_KEY_TYPE = "Type:PrimaryKey";
	public static final String UNIQUE_KEY_TYPE = "Type:UniqueKey";
	public static final String FOREIGN_KEY_TYPE = "Type:ForeignKey";
	public static final String INDEX_TYPE = "Type:Index";

	// Image used when no icon can be found for a type
	private static final String UNKNOWN_TYPE = "GenericSASObject.gif";

	// The instance of the icon factory used by the entire workspace
	private static WsAbstractIconFactory m_instance;

	/**
	 * @return The singleton instance of the icon factory used by the whole
	 *         workspace.
	 */
	public static WsAbstractIconFactory getInstance() {
		// Returns null until setInstance has been called; nothing here creates a default instance.
		return m_instance;
	}

	/**
	 * Sets the instance of the icon factory used by the whole workspace.
	 * 
	 * @param instance
	 *            Instance of the icon factory.
	 */
	public static void setInstance(WsAbstractIconFactory instance) {
		// Replaces the shared instance for every later caller of getInstance. Passing null clears
		// it.
		m_instance = instance;
	}

	// The interface to the SAS server being used by the workspace
	protected ServerInterface m_server;

	// The maps between action or private types and the icons (the keys are the
	// action and private type constants):
	private Map m_mapActionIcons = new HashMap();
	/**
	 * Keys here are the private type string joined with the size, so "Type:PrimaryKey" at 16
	 * pixels is stored under "Type:PrimaryKey16". Only 16-pixel entries are registered by default,
	 * so asking for any other size returns null unless a subclass adds it.
	 */
	private Map m_mapPrivateTypeIcons = new HashMap();

	// The icon decorator instance used by the workspace
	protected ISimpleObjectDecorator m_iconDecorator;

	/**
	 * Default constructor (protected for singleton pattern).
	 */
	protected WsAbstractIconFactory() {
		// Load the action and private type icons:
		registerIconsForActions();
		// registerIconsForActions and registerIconsForPrivateTypes are overridable and run from
		// this base constructor. A subclass override therefore executes before the subclass's own
		// field initializers and constructor body, so it must not depend on subclass fields. Both
		// maps are field-initialized in this class, so they already exist when these calls run.
		registerIconsForPrivateTypes();
	}

	/**
	 * Constructor that takes a server (protected for singleton pattern).
	 * 
	 * @param server
	 *            The SAS server being used by the workspace.
	 */
	protected WsAbstractIconFactory(ServerInterface server) {
		// Call the first ctor
		this();

		// Set the server (which creates the icon decorator)
		setServer(server);
	}

	/**
	 * Sets the server used by the icon factory (and also sets up the icon
	 * decorator).
	 * 
	 * @param server
	 *            The SAS server to be used by the workspace.
	 */
	public void setServer(ServerInterface server) {
		// Set the server field
		m_server = server;

		// Now that we have a server, create the icon decorator (NOTE: We do
		// this even if server is null so as to clear the old decorator)
		m_iconDecorator = new SimpleObjectDecorator(server);
	}

	/**
	 * Returns the system default 16 pixel icon for the given type of SAS
	 * object.
	 * 
	 * @param sPublicType
	 *            The public type of the SAS object for which we should get the
	 *            icon.
	 * 
	 * @return The 16 pixel icon for the given type, or the default SAS object
	 *         icon if no icon can be found for the type.
	 */
	public javax.swing.Icon getIconForPublicType(String sPublicType) {
		// Default to 16 pixels.
		return getIconForPublicType(sPublicType, SIZE_16);
	}

	/**
	 * Returns the system default icon for the given type of SAS object.
	 * 
	 * @param sPublicType
	 *            The public type of the SAS object for which we should get the
	 *            icon.
	 * @param iSize
	 *            The size of the icon to be returned.
	 * 
	 * @return The icon for the given type, or the default SAS object icon if no
	 *         icon can be found for the type.
	 */
	public javax.swing.Icon getIconForPublicType(String sPublicType, int iSize) {
		// The icon that will be returned:
		javax.swing.Icon returnedIcon = null;

		// Make sure that the public type is not empty:
		if (sPublicType != null && sPublicType.length() > 0) {
			// Make sure we have a server, if not then throw an exception
			if (m_server == null) {
				// Throw an illegal state exception
				throw new IllegalStateException("No server available.  "
						+ "You must call setServer on the icon factory to provide a server.");
			}

			// The server check above runs only for a non-empty type. A null or empty type skips it
			// entirely and falls through to the unknown-type icon without needing a server.
			try {
				// Get the type descriptor from the server and make sure that
				// the type is known:
				com.ralnoro.services.information.publicobject.TypeDescriptorInterface typeInfo = m_server
						.getTypeDescriptor(sPublicType);
				// An unknown type yields a null descriptor, which is not an error; returnedIcon
				// stays null, so the generic icon is used below.
				if (typeInfo != null) {
					// An IllegalArgumentException from loading the image is swallowed here so that
					// the generic icon is tried instead of failing the call.
					try {
						// If the size is 16, use the type's own icon,
						// otherwise load the image by the type's icon name:
						if (iSize == SIZE_16) {
							// Only the 16-pixel size uses the descriptor's own icon. Every other
							// value, including sizes not among the SIZE_ constants, is loaded by
							// icon name at the requested size.
							returnedIcon = typeInfo.getIcon();
						} else {
							// It's not 16 pixels, so we should load the
							// image based on the icon name:
							String sIconName = typeInfo.getIconName();

							// Load the image:
							javax.swing.Icon icon = com.ralnoro.visuals.Resources.getImageIcon(sIconName, iSize);
							// A null load result leaves returnedIcon null so the fallback below
							// still applies.
							if (icon != null) {
								returnedIcon = icon;
							}
						}
					} catch (IllegalArgumentException iae) {
						// We should silently eat this exception (unless the
						// create of the unknown icon fails as well, which will
						// be taken care of below)
					}
				}
			} catch (com.ralnoro.services.ServiceException e) {
				// Display a message to notify the user
				MessageUtil.displayServiceExceptionMessage(e);
			} catch (java.rmi.RemoteException e) {
				// Handle the remote exception
				Workspace.handleRemoteException(e);
			}
		}

		// If we were unable to get an icon, create the default icon here:
		if (returnedIcon == null) {
			// This fallback also runs after a ServiceException or RemoteException above, so
			// callers get the generic icon even when the server call failed. If this load also
			// throws IllegalArgumentException, the method returns null.
			try {
				// Load the icon
				returnedIcon = com.ralnoro.visuals.Resources.getImageIcon(UNKNOWN_TYPE, iSize);
			} catch (IllegalArgumentException iae) {
				// Ignore this exception, since returnedIcon will still be null
				// at this point
			}
		}

		// Return the icon (either the given icon or the default one or null:
		return returnedIcon;
	}

	/**
	 * Returns the system default icon for the given simple object.
	 * 
	 * @param simpleObject
	 *            The simple object for which we should get the icon.
	 * 
	 * @return The icon for the simple object, or the default SAS object's icon
	 *         if no icon can be found for the simple object.
	 */
	public javax.swing.Icon getIconForSimpleObject(SimpleObject simpleObject) {
		// Default to 16 pixels
		return getIconForSimpleObject(simpleObject, SIZE_16);
	}

	/**
	 * Returns the system default icon for the given simple object.
	 * 
	 * @param simpleObject
	 *            The simple object for which we should get the icon.
	 * @param iSize
	 *            The size of the icon to be returned.
	 * 
	 * @return The icon for the simple object, or the default SAS object's icon
	 *         if no icon can be found for the simple object.
	 */
	public javax.swing.Icon getIconForSimpleObject(SimpleObject simpleObject, int iSize) {
		// Make sure the given simple object is good, if not then throw an
		// exception
		if (simpleObject == null) {
			// Checked before any lookup, so the Decoratable and Decorated variants built on this
			// method also throw for a null object instead of returning null.
			throw new IllegalArgumentException("Simple object must not be null.");
		}

		// Return the icon using the public type lookup
		return getIconForPublicType(simpleObject.getPublicType(), iSize);
	}

	/**
	 * Returns the system default decoratable icon for the given simple object.
	 * 
	 * @param simpleObject
	 *            The simple object for which we should get the icon.
	 * 
	 * @return The decoratable icon for the simple object, or the default SAS
	 *         object's icon if no icon can be found for the simple object.
	 */
	public DecoratableIcon getDecoratableIconForSimpleObject(SimpleObject simpleObject) {
		// Default to 16 pixels
		return getDecoratableIconForSimpleObject(simpleObject, SIZE_16);
	}

	/**
	 * Returns a decoratable icon for the given simple object.
	 * 
	 * @param simpleObject
	 *            The simple object for which the icon is needed.
	 * @param iSize
	 *            The size of the icon to be returned.
	 * 
	 * @return The icon for the simple object, or the default icon if no icon
	 *         can be found for the simple object.
	 */
	public DecoratableIcon getDecoratableIconForSimpleObject(SimpleObject simpleObject, int iSize) {
		// Get the regular icon for the simple object
		javax.swing.Icon icon = getIconForSimpleObject(simpleObject, iSize);

		// Now, if we have an icon, create a decoratable one and return it,
		// otherwise return null
		if (icon != null) {
			// Return the new decoratable icon:
			return new WsDecoratableIcon(icon);
		}

		// We were not able to get the icon, so return null
		return null;
	}

	/**
	 * Returns a decorated icon for the simple object using the frameworks icon
	 * decorator.
	 * 
	 * @param simpleObject
	 *            The simple object for which the icon is needed.
	 * 
	 * @return The decorated icon of the simple object, or null if we were
	 *         unable to create the icon.
	 */
	public DecoratableIcon getDecoratedIconForSimpleObject(SimpleObject simpleObject) {
		// Default to 16 pixels
		return getDecoratedIconForSimpleObject(simpleObject, SIZE_16);
	}

	/**
	 * Returns a decorated icon for the simple object using the frameworks icon
	 * decorator.
	 * 
	 * @param simpleObject
	 *            The simple object for which the icon is needed.
	 * @param iSize
	 *            The size of the icon to be returned.
	 * 
	 * @return The decorated icon of the simple object, or null if we were
	 *         unable to create the icon.
	 */
	public DecoratableIcon getDecoratedIconForSimpleObject(SimpleObject simpleObject, int iSize) {
		// Make sure we have an icon decorator, if not then throw an exception
		if (m_iconDecorator == null) {
			// The decorator is null only before setServer has ever been called. setServer(null)
			// still creates a decorator, so after that this check passes even though
			// getIconForPublicType would throw for a non-empty type.
			throw new IllegalStateException("No icon decorator available because a server has not been set.  "
					+ "You must call setServer on the icon factory to provide a server.");
		}

		// Now that we have an icon decorator, call the other getDecoratedIcon
		// method
		return getDecoratedIconForSimpleObject(simpleObject, m_iconDecorator, iSize);
	}

	/**
	 * Returns a decorated icon for the simple object using an icon decorator.
	 * 
	 * @param simpleObject
	 *            The simple object for which the icon is needed.
	 * @param iconDecorator
	 *            The icon decorator used to decorate the icon.
	 * 
	 * @return The decorated icon of the simple object, or null if we were
	 *         unable to create the icon.
	 */
	public DecoratableIcon getDecoratedIconForSimpleObject(SimpleObject simpleObject,
			ISimpleObjectDecorator iconDecorator) {
		// Default to 16 pixels
		return getDecoratedIconForSimpleObject(simpleObject, iconDecorator, SIZE_16);
	}

	/**
	 * Returns a decorated icon for the simple object using an icon decorator.
	 * 
	 * @param simpleObject
	 *            The simple object for which the icon is needed.
	 * @param iconDecorator
	 *            The icon decorator used to decorate the icon.
	 * @param iSize
	 *            The size of the icon to be returned.
	 * 
	 * @return The decorated icon of the simple object, or null if we were
	 *         unable to create the icon.
	 */
	public DecoratableIcon getDecoratedIconForSimpleObject(SimpleObject simpleObject,
			ISimpleObjectDecorator iconDecorator, int iSize) {
		// Validate arguments
		if (iconDecorator == null) {
			// The decorator is validated before the simple object, so a null decorator is reported
			// even when the object is also null.
			throw new IllegalArgumentException("You must provide a valid icon decorator.");
		}

		// Get the DecoratableIcon for the simple object
		DecoratableIcon icon = getDecoratableIconForSimpleObject(simpleObject, iSize);

		// If the icon is non-null, attempt to decorate it
		if (icon != null) {
			// A decoration failure is reported to the user but does not discard the icon; the
			// undecorated icon is returned.
			try {
				// Decorate the icon
				iconDecorator.decorateIcon(icon, simpleObject);
			} catch (com.ralnoro.services.ServiceException e) {
				// Simply display the user a message; the icon will still be
				// returned to the user
				MessageUtil.displayMessage(e.getLocalizedMessage(), javax.swing.JOptionPane.ERROR_MESSAGE);
			} catch (RemoteException e) {
				// Handle the remote exception; the icon will still be returned
				// to the user
				Workspace.handleRemoteException(e);
			}
		}

		// Return the decorated icon (or null if getDecoratableIcon failed)
		return icon;
	}

	/**
	 * @return The simple object decorator used by the workspace.
	 */
	public ISimpleObjectDecorator getIconDecorator() {
		// Null until setServer has been called, either directly or through the server constructor.
		return m_iconDecorator;
	}

	/**
	 * Returns the icon used for the specified action.
	 * 
	 * @param sAction
	 *            The action constant for which you want to get an icon.
	 * 
	 * @return The Icon to be used for that action.
	 */
	public Icon getIconForAction(String sAction) {
		// Get and return the Icon
		return (Icon) m_mapActionIcons.get(sAction);
	}

	/**
	 * Registers all the icons used by default actions. Decendents should
	 * override this method to add new icon types or override the default icons.
	 */
	protected void registerIconsForActions() {
		// Each put replaces any earlier icon for the same action key, so a subclass can override a
		// default by calling addIconForAction after super.registerIconsForActions(). An action
		// never registered returns null from getIconForAction.
		addIconForAction(OPEN_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Open.image"));
		addIconForAction(SAVE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Save.image"));
		addIconForAction(SAVE_AS_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.SaveAs.image"));
		addIconForAction(PRINT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Print.image"));
		addIconForAction(UNDO_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Undo.image"));
		addIconForAction(REDO_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Redo.image"));
		addIconForAction(CUT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Cut.image"));
		addIconForAction(COPY_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Copy.image"));
		addIconForAction(PASTE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Paste.image"));
		addIconForAction(DELETE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Delete.image"));
		addIconForAction(FIND_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Find.image"));
		addIconForAction(FIND_NEXT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.FindNext.image"));
		addIconForAction(FIND_PREVIOUS_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.FindPrevious.image"));
		addIconForAction(PROPERTIES_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Properties.image"));
		addIconForAction(REFRESH_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Refresh.image"));
		addIconForAction(IMPORT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Import.image"));
		addIconForAction(EXPORT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Export.image"));
		addIconForAction(HELP_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Help.image"));
		addIconForAction(NEW_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.New.image"));
		addIconForAction(NEW_COLUMN_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.NewColumn.image"));
		addIconForAction(IMPORT_COLUMNS_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.ImportColumns.image"));
		addIconForAction(ANALYZE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Analyze.image"));
		addIconForAction(MOVE_UP_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.MoveUp.image"));
		addIconForAction(MOVE_DOWN_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.MoveDown.image"));
		addIconForAction(FIRST_ROW_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.FirstRow.image"));
		addIconForAction(LAST_ROW_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.LastRow.image"));
		addIconForAction(BROWSE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Browse.image"));
		addIconForAction(EDIT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Edit.image"));
		addIconForAction(SORT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Sort.image"));
		addIconForAction(FILTER_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Filter.image"));
		addIconForAction(SUBSET_COLUMNS_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.SubsetColumns.image"));
		addIconForAction(COLUMN_NAMES_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.ColumnNames.image"));
		addIconForAction(COLUMN_DESCRIPTIONS_ACTION,
				bundle.getIcon("WsAbstractIconFactory.Action.ColumnDescriptions.image"));
		addIconForAction(COLUMN_METADATA_NAMES_ACTION,
				bundle.getIcon("WsAbstractIconFactory.Action.ColumnMetadataNames.image"));
		addIconForAction(FORMAT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Format.image"));
		addIconForAction(COMMIT_CHANGES_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.CommitChanges.image"));
		addIconForAction(DELETE_ROWS_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.DeleteRows.image"));
		// These three keys have no "Common:" prefix, unlike the rest, per the note on their
		// constants; they must match their values exactly for lookups to hit.
		addIconForAction(OPTIONS_DROP_MENU_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.OptionsDropMenu.image"));
		addIconForAction(REPORT_VIEW_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.ReportView.image"));
		addIconForAction(DIAGRAM_VIEW_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.DiagramView.image"));
		addIconForAction(CODE_EDITOR_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.CodeEditor.image"));
		addIconForAction(MOVE_TAB_UP_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.MoveTabUp.image"));
		addIconForAction(MOVE_TAB_DOWN_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.MoveTabDown.image"));
		addIconForAction(MOVE_TAB_LEFT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.MoveTabLeft.image"));
		addIconForAction(MOVE_TAB_RIGHT_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.MoveTabRight.image"));
		addIconForAction(BOLD_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Bold.image"));
		addIconForAction(ITALIC_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Italic.image"));
		addIconForAction(UNDERLINE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Underline.image"));
		addIconForAction(MINIMIZE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Minimize.image"));
		addIconForAction(MAXIMIZE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Maximize.image"));
		addIconForAction(RESTORE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Restore.image"));
		addIconForAction(CLOSE_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Close.image"));
		// The rollover actions reuse the same bundle keys as minimize, maximize, restore and
		// close, so by default they show the same images as the plain actions.
		addIconForAction(MINIMIZE_ROLLOVER_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Minimize.image"));
		addIconForAction(MAXIMIZE_ROLLOVER_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Maximize.image"));
		addIconForAction(RESTORE_ROLLOVER_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Restore.image"));
		addIconForAction(CLOSE_ROLLOVER_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Close.image"));
		addIconForAction(RUN_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Run.image"));
		addIconForAction(STOP_ACTION, bundle.getIcon("WsAbstractIconFactory.Action.Stop.image"));
	}

	/**
	 * Adds an icon for the given action to the icon factory.
	 * 
	 * @param sAction
	 *            The action to add to the factory.
	 * @param iconAction
	 *            The icon for the given action.
	 */
	protected void addIconForAction(String sAction, Icon iconAction) {
		// Add the icon to the map
		m_mapActionIcons.put(sAction, iconAction);
	}

	/**
	 * Returns the 16 pixel icon used for the specified private type.
	 * 
	 * @param sPrivateType
	 *            The private type to get an icon for.
	 * 
	 * @return The image to be used for that private type with a size of 16, or
	 *         null if none is registered.
	 */
	public javax.swing.Icon getIconForPrivateType(String sPrivateType) {
		// Default to 16 pixels
		return getIconForPrivateType(sPrivateType, SIZE_16);
	}

	/**
	 * Returns the icon used for the specified private type and size.
	 * 
	 * @param sPrivateType
	 *            The private type to get an icon for.
	 * @param eSize
	 *            The size requested for the returned icon.
	 * 
	 * @return The image to be used for that private type and size, or null if
	 *         none is registered.
	 */
	public javax.swing.Icon getIconForPrivateType(String sPrivateType, int eSize) {
		// The key is the private type concatenated with the size
		return (javax.swing.Icon) m_mapPrivateTypeIcons.get(sPrivateType + eSize);
	}

	/**
	 * Registers all the icons used by default private types. Decendents should
	 * override this method to add new icon types or override the default icons.
	 */
	protected void registerIconsForPrivateTypes() {
		// Only the 16-pixel size is registered for each private type; other sizes need an explicit
		// addIconForPrivateType call.
		addIconForPrivateType(PRIMARY_KEY_TYPE, SIZE_16,
				bundle.getIcon("WsAbstractIconFactory.PrivateType.PrimaryKey.16.image"));
		addIconForPrivateType(UNIQUE_KEY_TYPE, SIZE_16,
				bundle.getIcon("WsAbstractIconFactory.PrivateType.UniqueKey.16.image"));
		addIconForPrivateType(FOREIGN_KEY_TYPE, SIZE_16,
				bundle.getIcon("WsAbstractIconFactory.PrivateType.ForeignKey.16.image"));
		addIconForPrivateType(INDEX_TYPE, SIZE_16, bundle.getIcon("WsAbstractIconFactory.PrivateType.Index.16.image"));
	}

	/**
	 * Adds an icon for the given private type to the icon factory.
	 * 
	 * @param sPrivateType
	 *            The private type to add to the factory.
	 * @param eSize
	 *            The size of the icon requested.
	 * @param iconPrivateType
	 *            The icon for the given private type.
	 */
	protected void addIconForPrivateType(String sPrivateType, int eSize, Icon iconPrivateType) {
		// The key is built by string concatenation, so a null type becomes "null16". Registering
		// the same type and size again replaces the earlier icon. The lookup in
		// getIconForPrivateType must build the key the same way.
		m_mapPrivateTypeIcons.put(sPrivateType + eSize, iconPrivateType);
	}
}
