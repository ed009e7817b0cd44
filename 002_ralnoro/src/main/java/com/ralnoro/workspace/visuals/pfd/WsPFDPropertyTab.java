package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.graphics.components.pfd.PFDScrollView;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAIntTextField;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.visuals.WsFileChooser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;

/** WsPFDPropertyTab
 *  A PFDPanel hosted in a WAPropertyTab, with a few actions included.
 *
 *  Actions: Zoom to fit, zoom out, zoom in, zoom custom, zoom 25, zoom 50, zoom 75, zoom 100, zoom 200,
 *           layout direction (left, right, up, down), print, page setup, save to image.
 *
 */
public class WsPFDPropertyTab extends WAPropertyTab
{
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Instance data/static data.
	 * ---------------------------------------------------------------------------------------------
	 */
	
	private static final long serialVersionUID = 1L;

	private static WAdminResource bundle = WAdminResource.getBundle(WsPFDPropertyTab.class);

	// Suffix appended to the proposed image filename.
	private static final String IMAGE_FILENAME_SUFFIX = ".png";

	// Zoom constraints.
	public static final double ZOOM_MIN = 0.1;
	public static final double ZOOM_MAX = 5.0;
	public static final double ZOOM_INCREMENT = 0.1;

	public static final String LAYOUT_RIGHT = "Right";
	public static final String LAYOUT_LEFT = "Left";
	public static final String LAYOUT_UP = "Up";
	public static final String LAYOUT_DOWN = "Down";

	protected static final int APPDEFAULT_LAYOUT_RIGHT = 0;
	protected static final int APPDEFAULT_LAYOUT_DOWN = 1;
	protected static final int APPDEFAULT_LAYOUT_LEFT = 2;
	protected static final int APPDEFAULT_LAYOUT_UP = 3;
	private static final int APPDEFAULT_ZOOM_TO_FIT = -1;

	private static final String DEFAULT_ZOOM_KEY = "pfd.zoom.custompercent"; // This is an int value.
	private static final String DEFAULT_ZOOM_INDEX_KEY = "PFDFrame.DefaultZoomIndex"; // This translates to a custom value.
	private static final String DEFAULT_LAYOUT_KEY = "PFDFrame.LayoutDirection";

	// Default key for the background color.
	private static final String DEFAULT_BACKGROUND_KEY = "pfd.color.Background";

	private static final int DEFAULT_LAYOUT = 0;
	private static final int DEFAULT_ZOOM = 100;

	// The model.
	private WsPFDModel m_mdl;

	// May want to access the PFD panel sometimes.
	private WsPFDPanel m_pfd;

	// The scroll view.
	private PFDScrollView m_scr;

	// A few additional menu items included in visualization popup menus for this component.
	// Such items might be Copy As Graphic, for instance.
	private JMenuItem[] m_aCommonPopupMenuItems;

	// Various things that can be enabled/disabled.
	private boolean m_bZoomActionsAvailable;
	private boolean m_bLayoutActionsAvailable;
	private boolean m_bPrintActionsAvailable;

	// The title for the job as it appears in the print queue.
	private String m_sPrintJobTitle;

	// The proposed filename for the image file.
	private String m_sGIFFileName;

	// The key of the default directory for the save to image dialog.
	private String m_sGIFDefaultDirectoryKey;

	// If true, default layout will be updated with the layout direction when set.
	private boolean m_bUpdateDefaultLayout;

	// If true, default zoom will be updated with the zoom factor when it is set.
	private boolean m_bUpdateDefaultZoom;

	// The point at which a popup menu was invoked.
	private Point m_pClickedPoint;

	// The name of the property used to store the default layout direction.
	// These names and the default directions are stored in the appdefaults file.
	private String m_sDefaultLayoutKey;

	// The name of the property used to store the default zoom factor.
	// These names and the default factors are stored in the appdefaults file.
	private String m_sDefaultZoomKey;

	// True if we have a zoom-to-fit operation pending (one that will be done after the component is visible).
	// Otherwise, this zoom-to-fit might be done while component size is 0x0.
	private boolean m_bZoomToFitPending;

	// Zoom actions.
	private WsAbstractAction m_actZoom;
	private WsAbstractAction m_actZoomOut;
	private WsAbstractAction m_actZoomIn;
	private WsAbstractAction m_actZoomCustom;
	private WsAbstractAction m_actZoomToFit;
	private WsAbstractAction m_actZoom25;
	private WsAbstractAction m_actZoom50;
	private WsAbstractAction m_actZoom75;
	private WsAbstractAction m_actZoom100;
	private WsAbstractAction m_actZoom200;

	// Layout actions.  Just an action, then one action for each direction.
	private WsAbstractAction m_actLayout;
	private WsAbstractToggleAction m_actLayoutLeft;
	private WsAbstractToggleAction m_actLayoutRight;
	private WsAbstractToggleAction m_actLayoutUp;
	private WsAbstractToggleAction m_actLayoutDown;

	// Print actions:  Print, Page Setup, Save to image.
	private WsAbstractAction m_actPrint;
	private WsAbstractAction m_actPageSetup;
	private WsAbstractAction m_actSaveToImage;
	private WsAbstractAction m_actSaveToImageCurrent;

	// Listener for changes to workspace app defaults.
	private PropertyChangeListener m_lsnrAppDefaults;

	/*
	 * ---------------------------------------------------------------------------------------------
	 * Construction and Creation
	 * ---------------------------------------------------------------------------------------------
	 */
	public WsPFDPropertyTab()
	{
		super();
		initialize();
	}

	protected void initialize()
	{
		initializeAttributes();
		// The model is created before any component because createPFDComponent hands m_mdl to the
		// new panel.
		m_mdl = createPFDModel(); // Must occur before all creates.
		initializeActionsAvailable();
		m_pClickedPoint = new Point();
		createComponents();
		layoutComponents();
		// Actions are created after the components so that zoom updates made while building them
		// can read the panel's scale.
		createActions();
		// Defaults are installed last because applying a layout selects one of the layout toggle
		// actions, which createActions must already have built.
		installDefaults();
	}

	private void initializeActionsAvailable()
	{
		setZoomActionsAvailable(true);
		setLayoutActionsAvailable(true);
		setPrintActionsAvailable(true);
	}

	/** Attribute init. **/
	private void initializeAttributes()
	{
		// The print job title and the proposed image filename both start from the same "Untitled"
		// text.
		m_sPrintJobTitle = bundle.getString("WsPFDPropertyTab.Untitled.txt"); // Untitled.
		m_sGIFFileName = bundle.getString("WsPFDPropertyTab.Untitled.txt"); // Untitled.
		m_sGIFDefaultDirectoryKey = "PFDPanel.SaveToGif.DefaultDirectory";
		m_bUpdateDefaultLayout = true;
		// Layout changes are written back to appdefaults by default, and zoom changes are not.
		m_bUpdateDefaultZoom = false;
	}

	/** Uses values from Appdefaults to set things such as layout and zoom direction.
	 *
	 */
	protected void installDefaults()
	{
		m_sDefaultZoomKey = getDefaultZoomKey();
		m_sDefaultLayoutKey = getDefaultLayoutKey();

		// A null key from a subclass skips the default layout entirely.
		if (m_sDefaultLayoutKey != null) { // If null, this feature is disabled.
			installDefaultLayout();
		}

		// A null key from a subclass skips the default zoom entirely.
		if (m_sDefaultZoomKey != null) { // If null, this feature is disabled.
			installDefaultZoom();
		}

		m_lsnrAppDefaults = createAppDefaultsListener();
		// The listener stays registered until saveSettingsAndCleanUp removes it.
		Workspace.getWorkspace().getAppDefaultsFile().addPropertyChangeListener(m_lsnrAppDefaults);
	}

	private void installDefaultLayout()
	{
		// The stored integer maps 0 = right, 1 = down, 2 = left, 3 = up. Any other value falls
		// through to right.
		int eLayout = Workspace.getWorkspace().getAppDefaultsFile().getPropertyInt(m_sDefaultLayoutKey, getInitialDefaultLayout());
		String sLayout;

		switch (eLayout) {
		case APPDEFAULT_LAYOUT_DOWN:
			sLayout = LAYOUT_DOWN;
			break;
		case APPDEFAULT_LAYOUT_LEFT:
			sLayout = LAYOUT_LEFT;
			break;
		case APPDEFAULT_LAYOUT_UP:
			sLayout = LAYOUT_UP;
			break;
		case APPDEFAULT_LAYOUT_RIGHT:
		default:
			sLayout = LAYOUT_RIGHT;
		}

		setLayoutDirectionImpl(sLayout);
	}

	private void installDefaultZoom()
	{
		WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();

		// We accept the zoom index values 200,100,75,50,25,zoomtofit
		// but also custom zoom percentages found in appdefaults as integers.
		int zoom = 0;

		// Test for index value 200,100,75,50,etc.
		if (m_sDefaultZoomKey.equals(DEFAULT_ZOOM_KEY)) {
			// The index key is read only when the default zoom key is the shared custom-percent
			// key. A missing index means 1, which is 100%.
			int eZoom = appDefaults.getPropertyInt(DEFAULT_ZOOM_INDEX_KEY, 1);

			// Index 6 and any unknown index leave zoom at 0, so the custom percentage below is
			// used instead.
			switch (eZoom) {
			case 0:
				zoom = 200;
				break;
			case 1:
				zoom = 100;
				break;
			case 2:
				zoom = 75;
				break;
			case 3:
				zoom = 50;
				break;
			case 4:
				zoom = 25;
				break;
			case 5:
				zoom = APPDEFAULT_ZOOM_TO_FIT;
				break;
			case 6:
				zoom = 0; // Do not apply.
				break;
			}
		}

		// Test for custom % value.
		if (zoom == 0) { // Wasn't one of the index values.
			// A custom value of -1 is the same zoom-to-fit marker that zoomToFit stores. Any other
			// value is a percentage, for example 150 becomes a scale of 1.5.
			zoom = appDefaults.getPropertyInt(m_sDefaultZoomKey, getInitialDefaultZoom());
		}

		if (zoom == APPDEFAULT_ZOOM_TO_FIT) {
			// Postpone zoom to fit until the component is shown. Otherwise,
			// this zoom-to-fit might be done while component size is 0x0.
			m_bZoomToFitPending = true;
		} else {
			// A stored 0 gives a scale of 0.0, which zoomImpl raises to ZOOM_MIN.
			zoomImpl(zoom / 100.0);
		}
	}

	/**
	 * This applies a zoom-to-fit that was postponed while the component had no size. The flag is
	 * cleared, so repeated calls fit only once.
	 */
	protected void zoomToFitIfPending()
	{
		if (m_bZoomToFitPending) {
			zoomImpl(m_pfd.getFitScale());
			m_bZoomToFitPending = false;
		}
	}

	protected PropertyChangeListener createAppDefaultsListener()
	{
		return new AppDefaultsListener();
	}

	// Define to return null to disable the feature, no listeners, nothing.
	protected String getDefaultZoomKey()
	{
		return DEFAULT_ZOOM_KEY;
	}

	// Define to return null to disable the feature, no listeners, nothing.
	protected String getDefaultLayoutKey()
	{
		return DEFAULT_LAYOUT_KEY;
	}

	// The appdefaults key of the background color.
	protected String getDefaultBackgroundKey()
	{
		return DEFAULT_BACKGROUND_KEY;
	}

	// The value to use if not in apdefaults.
	protected int getInitialDefaultZoom()
	{
		return DEFAULT_ZOOM;
	}

	// The value to use if not in apdefaults.
	protected int getInitialDefaultLayout()
	{
		return DEFAULT_LAYOUT;
	}

	protected void createComponents()
	{
		m_pfd = createPFDComponent();
		m_scr = createScrollComponent();
	}

	protected WsPFDPanel createPFDComponent()
	{
		WsPFDPanel pfd = new WsPFDPanel();
		pfd.setModel(m_mdl);
		pfd.setPopupMenuRequestListener(createDefaultPopupMenuRequestListener());
		return(pfd);
	}

	protected WsPFDModel createPFDModel()
	{
		return(new WsPFDModel()); // protected, for subclasses.
	}

	protected WsPopupMenuRequestListener createDefaultPopupMenuRequestListener()
	{
		return(new PopupMenuRequestListener());
	}

	protected WsPFDPanel getPFDComponent()
	{
		return(m_pfd);
	}

	protected WsPFDModel getPFDModel()
	{
		return(m_mdl);
	}

	protected PFDScrollView getScrollComponent()
	{
		return(m_scr);
	}

	protected PFDScrollView createScrollComponent()
	{
		PFDScrollView scr = new PFDScrollView(m_pfd);
		LookAndFeel.installBorder(scr, "ScrollPane.border");
		return(scr);
	}

	protected Point getSavedClickedPoint()
	{
		return(m_pClickedPoint);
	}

	protected void setSavedClickedPoint(Point clickedPoint)
	{
		m_pClickedPoint = clickedPoint;
	}

	protected void layoutComponents()
	{
		setLayout(new BorderLayout());
		add(m_scr);
	}

	protected void createActions()
	{
		createZoomActions();
		createLayoutActions();
		createPrintActions();
	}

	public void updateWorkspaceUIComponents(boolean bActive)
	{
		super.updateWorkspaceUIComponents(bActive);
		// An action group is active only while the tab is active and that group is available.
		setZoomActionsActive(bActive && isZoomActionsAvailable());
		setLayoutActionsActive(bActive && isLayoutActionsAvailable());
		setPrintActionsActive(bActive && isPrintActionsAvailable());
		m_pfd.setActive(bActive);
	}

	public void setEditable(boolean bEditable)
	{
		super.setEditable(bEditable);
		m_pfd.setEditable(bEditable);
		updateActions();
	}

	// Updates zoom and layout actions (e.g. enabled/disabled)
	protected void updateActions()
	{
		updateZoomActions();
		updateLayoutActions();
	}

	/**
	 * The appdefaults listener is removed first, so no default change reaches a panel that has
	 * been disposed.
	 */
	public void saveSettingsAndCleanUp()
	{
		// Remove list on app defaults properties.
		Workspace.getWorkspace().getAppDefaultsFile().removePropertyChangeListener(m_lsnrAppDefaults);

		// Cleanup anything pfd.
		m_pfd.dispose();
	}

	/*
	 * ---------------------------------------------------------------------------------------------
	 * Public Interface (getters/setters):
	 * ---------------------------------------------------------------------------------------------
	 */

	// Used to add nice things like Copy As Graphic to pfd popups.
	public void setCommonPopupMenuItems(JMenuItem[] aMenuItems)
	{
		m_aCommonPopupMenuItems = aMenuItems;
	}

	// Used to add nice things like Copy As Graphic to pfd popups.
	public JMenuItem[] getCommonPopupMenuItems()
	{
		return(m_aCommonPopupMenuItems);
	}

	// Affects the canvas popup menu and the activation of the zoom actions.
	public void setZoomActionsAvailable(boolean bAvailable)
	{
		m_bZoomActionsAvailable = bAvailable;
	}

	public boolean isZoomActionsAvailable()
	{
		return(m_bZoomActionsAvailable);
	}

	// Affects the canvas popup menu and the activation of the layout actions.
	public void setLayoutActionsAvailable(boolean bAvailable)
	{
		m_bLayoutActionsAvailable = bAvailable;
	}

	public boolean isLayoutActionsAvailable()
	{
		return(m_bLayoutActionsAvailable);
	}

	// Affects the canvas popup menu and the activation of the print actions.
	public void setPrintActionsAvailable(boolean bAvailable)
	{
		m_bPrintActionsAvailable = bAvailable;
	}

	public boolean isPrintActionsAvailable()
	{
		return(m_bPrintActionsAvailable);
	}

	public void setPrintJobTitle(String sTitle)
	{
		m_sPrintJobTitle = sTitle;
	}

	public String getPrintJobTitle()
	{
		return(m_sPrintJobTitle);
	}

	public void setGIFFileName(String sFileName)
	{
		m_sGIFFileName = sFileName;
	}

	public String getGIFFileName()
	{
		return(m_sGIFFileName);
	}

	// Set the map key to use to find the default directory for the save to image dialog.
	public void setGIFDefaultDirectoryKey(String sKey)
	{
		m_sGIFDefaultDirectoryKey = sKey;
	}

	// Get the map key to use to find the default directory for the save to image dialog.
	public String getGIFDefaultDirectoryKey()
	{
		return(m_sGIFDefaultDirectoryKey);
	}

	/**
	 * Specifies whether or not this WA updates the appdefault file with the current zoom factor whenever
	 * it's set. When false, the zoom factor this WA starts with will be used throughout it's life. Defaults to false.
	 * @param bUpdate if this WA should update it's default zoom factor when setting it.
	 */
	public void setUpdateDefaultZoom(boolean bUpdate)
	{
		m_bUpdateDefaultZoom = bUpdate;
	}

	/**
	 * @return true if this WA updates the appdefault file with the current zoom factor whenever
	 * it's set. When false, the zoom factor this WA starts with will be used throughout it's lifetime. Defaults to false.
	 */
	public boolean isUpdateDefaultZoom()
	{
		return(m_bUpdateDefaultZoom);
	}

	/**
	 * Specifies whether or not this WA updates the appdefault file with the current layout direction whenever
	 * it's set. When false, the layout direction this WA starts with will be used throughout it's life. Defaults to true.
	 * @param bUpdate if this WA should update it's default layout direction when setting it.
	 */
	public void setUpdateDefaultLayout(boolean bUpdate)
	{
		m_bUpdateDefaultLayout = bUpdate;
	}

	/**
	 * @return true if this WA updates the appdefault file with the current layout when it's set. When false, the layout
	 * this WA starts with will be used throughout it's lifetime. Defaults to true.
	 */
	public boolean isUpdateDefaultLayout()
	{
		return(m_bUpdateDefaultLayout);
	}

	/*
	 * ---------------------------------------------------------------------------------------------
	 * Popup menu related methods.
	 * ---------------------------------------------------------------------------------------------
	 */

	// Invoked by the popup trigger listener to show the popup.
	// This method will build the popup menu and display it.
	// Subclasses may override this and createXXXPopupMenu methods for customization.
	protected void showPopupMenu(Point ptLocation)
	{
		PFDPrimitive[] aSelectedPrimitives = m_pfd.getSelectedPrimitives();
		// When no prims are selected, the empty canvas popup menu is shown,
		// which includes the zoom, layout and print actions.

		JPopupMenu menuPopup;
		// No selection gives the canvas menu with zoom, layout and print. One selection gives that
		// primitive's menu, and several selections give only the common items.
		if (aSelectedPrimitives.length == 0)
			menuPopup = createCanvasPopupMenu();
		else if (aSelectedPrimitives.length == 1)
			menuPopup = createPrimitivePopupMenu(aSelectedPrimitives[0]);
		else { // More than one prim selected.
			menuPopup = createPrimitivesPopupMenu(aSelectedPrimitives);
		}

		// A null or empty menu is not shown, so a right-click with nothing to offer does nothing.
		if (menuPopup != null && menuPopup.getComponentCount() > 0)
			menuPopup.show(m_pfd, ptLocation.x, ptLocation.y);
	}

	// ==================
	// Popup menu creation methods.
	// ==================

	protected JPopupMenu createPrimitivePopupMenu(PFDPrimitive prim)
	{
		JPopupMenu menuPopup = new JPopupMenu();

		// There is no popup in PFDPrimitive base type.
		if (prim instanceof WsPFDPrimitive)
			((WsPFDPrimitive)prim).addPopupMenuItems(menuPopup);

		addCommonPopupMenuItems(menuPopup);

		return(menuPopup);
	}

	protected JPopupMenu createPrimitivesPopupMenu(PFDPrimitive[] aPrimitives)
	{
		JPopupMenu menuPopup = new JPopupMenu();
		addCommonPopupMenuItems(menuPopup);
		return(menuPopup);
	}

	protected JPopupMenu createCanvasPopupMenu()
	{
		JPopupMenu menuPopup = new JPopupMenu();

		addCanvasPopupMenuItems(menuPopup);
		addCommonPopupMenuItems(menuPopup);

		return(menuPopup);
	}

	// ==================
	// Popup menu content methods.
	// ==================

	protected void addCanvasPopupMenuItems(JPopupMenu menuPopup)
	{
		// Add menus at the top of the canvas popup for quicker general access.
		if (isZoomActionsAvailable()) {
			menuPopup.add(createZoomMenu());
		}
		if (isLayoutActionsAvailable()) {
			menuPopup.add(createLayoutMenu());
		}
		if (isPrintActionsAvailable()) {
			menuPopup.add(m_actPrint);
		}
	}

	protected JMenu createZoomMenu()
	{
		JMenu menu = new JMenu(m_actZoom);
		menu.add(m_actZoomOut);
		menu.add(m_actZoomIn);
		menu.add(m_actZoomCustom);
		menu.add(m_actZoomToFit);
		menu.add(m_actZoom25);
		menu.add(m_actZoom50);
		menu.add(m_actZoom75);
		menu.add(m_actZoom100);
		menu.add(m_actZoom200);
		return(menu);
	}

	protected JMenu createLayoutMenu()
	{
		JMenu menu = new JMenu(m_actLayout);
		menu.add(WsUIUtilities.createCheckBoxMenuItem(m_actLayoutRight));
		menu.add(WsUIUtilities.createCheckBoxMenuItem(m_actLayoutDown));
		menu.add(WsUIUtilities.createCheckBoxMenuItem(m_actLayoutLeft));
		menu.add(WsUIUtilities.createCheckBoxMenuItem(m_actLayoutUp));
		return(menu);
	}

	protected void addCommonPopupMenuItems(JPopupMenu menuPopup)
	{
		JMenuItem[] aMenuItems = m_aCommonPopupMenuItems;
		// With no common items the menu is left untouched and gets no separator.
		if (aMenuItems == null || aMenuItems.length == 0)
			return;

		// A separator is added only when earlier items exist, so the common items are never
		// preceded by a leading separator.
		if (menuPopup.getComponentCount() > 0)
			menuPopup.addSeparator();

		for (int iMenuItem = 0; iMenuItem < aMenuItems.length; iMenuItem++)
			menuPopup.add(aMenuItems[iMenuItem]);
	}

	/*
	 * ---------------------------------------------------------------------------------------------
	 * Zoom methods.
	 * ---------------------------------------------------------------------------------------------
	 */
	public void zoomIn()
	{
		// One step is 0.1 of scale, for example 1.0 to 1.1. The result is clamped in zoomImpl.
		zoom(m_pfd.getScale() + ZOOM_INCREMENT);
	}

	public void zoomOut()
	{
		zoom(m_pfd.getScale() - ZOOM_INCREMENT);
	}

	public void zoomToFit()
	{
		zoomImpl(m_pfd.getFitScale());

		// Zoom to fit is stored as a special value in the appdefaults file.
		if (m_bUpdateDefaultZoom)
			Workspace.getWorkspace().getAppDefaultsFile().setPropertyInt(m_sDefaultZoomKey, APPDEFAULT_ZOOM_TO_FIT);
	}

	public void zoom(double scale)
	{
		zoomImpl(scale);

		if (m_bUpdateDefaultZoom)
			Workspace.getWorkspace().getAppDefaultsFile().setPropertyInt(m_sDefaultZoomKey, (int)(scale * 100));
	}

	private void zoomImpl(double scale)
	{
		// The scale is clamped to [ZOOM_MIN, ZOOM_MAX]. For example, 5.3 becomes 5.0 and 0.05
		// becomes 0.1.
		scale = Math.min(scale, ZOOM_MAX);
		scale = Math.max(scale, ZOOM_MIN);
		m_pfd.setScale(scale);
		// The zoom in and out actions are refreshed after every scale change so that they are
		// disabled at the limits.
		updateZoomActions();
		// revalidate lets the scroll view pick up the new preferred size of the scaled panel.
		m_pfd.revalidate();
	}

	protected void showCustomZoomDialog()
	{
		CustomZoomPanel pnl = new CustomZoomPanel();

		// The scale is shown as a rounded percentage, for example 0.749 shows as 75%.
		pnl.setZoomFactor((int)(m_pfd.getScale() * 100 + 0.5));
		// Get title bundle key.
		String sTitle = bundle.getString("WsPFDPropertyTab.CustomZoomDialog.Title.txt"); // Custom Zoom.
		WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(), sTitle, true);
		dlg.setHelpButtonVisible(false);
		dlg.setMainPanel(pnl);
		dlg.show();
		// A return value of 1 is taken as acceptance. Any other outcome leaves the zoom unchanged.
		if (dlg.getReturnValue() == 1) {
			try {
				zoom(pnl.getZoomFactor() / 100.0);
			} catch (WAIntTextField.IllegalIntegerException ex) {
				MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// ==================
	// Zoom Actions
	// ==================
	protected void createZoomActions()
	{
		m_actZoom = createZoomAction();
		m_actZoomOut = createZoomOutAction();
		m_actZoomIn = createZoomInAction();
		m_actZoomCustom = createZoomCustomAction();
		m_actZoomToFit = createZoomToFitAction();
		m_actZoom25 = createZoom25Action();
		m_actZoom50 = createZoom50Action();
		m_actZoom75 = createZoom75Action();
		m_actZoom100 = createZoom100Action();
		m_actZoom200 = createZoom200Action();
	}

	protected void setZoomActionsActive(boolean bActive)
	{
		m_actZoom.setActive(bActive);
		m_actZoomOut.setActive(bActive);
		m_actZoomIn.setActive(bActive);
		m_actZoomCustom.setActive(bActive);
		m_actZoomToFit.setActive(bActive);
		m_actZoom25.setActive(bActive);
		m_actZoom50.setActive(bActive);
		m_actZoom75.setActive(bActive);
		m_actZoom100.setActive(bActive);
		m_actZoom200.setActive(bActive);
	}

	protected void updateZoomActions()
	{
		double scale = m_pfd.getScale();
		// Zoom in is disabled only once the scale reaches 5.0, and zoom out only once it reaches
		// 0.1.
		m_actZoomIn.setEnabled(scale < ZOOM_MAX);
		m_actZoomOut.setEnabled(scale > ZOOM_MIN);
	}

	protected WsAbstractAction createZoomAction()
	{
		return(new ZoomAction());
	}

	protected WsAbstractAction createZoomOutAction()
	{
		return(new ZoomOutAction());
	}

	protected WsAbstractAction createZoomInAction()
	{
		return(new ZoomInAction());
	}

	protected WsAbstractAction createZoomCustomAction()
	{
		return(new ZoomCustomAction());
	}

	protected WsAbstractAction createZoomToFitAction()
	{
		return(new ZoomToFitAction());
	}

	protected WsAbstractAction createZoom25Action()
	{
		return(new Zoom25Action());
	}

	protected WsAbstractAction createZoom50Action()
	{
		return(new Zoom50Action());
	}

	protected WsAbstractAction createZoom75Action()
	{
		return(new Zoom75Action());
	}

	protected WsAbstractAction createZoom100Action()
	{
		return(new Zoom100Action());
	}

	protected WsAbstractAction createZoom200Action()
	{
		return(new Zoom200Action());
	}

	// ==================
	// Inner Classes for Zoom Actions
	// ==================
	protected class ZoomAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ZoomAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.Zoom", 257);
		}

		/**
		 * This action only labels the Zoom submenu.
		 */
		public void actionPerformed(ActionEvent e)
		{
		} // Not a real action, just an action for a menu.
	}

	protected class ZoomOutAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ZoomOutAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.ZoomOut", 258);
			setMenuSupportId("zoomout");
			setHidable(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			zoomOut();
		}
	}

	protected class ZoomInAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ZoomInAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.ZoomIn", 258);
			setMenuSupportId("zoomin");
			setHidable(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			zoomIn();
		}
	}

	protected class ZoomCustomAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ZoomCustomAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.ZoomCustom", 257);
			setMenuSupportId("zoomcustom");
		}

		public void actionPerformed(ActionEvent e)
		{
			showCustomZoomDialog();
		}
	}

	protected class ZoomToFitAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ZoomToFitAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.ZoomToFit", 257);
			setMenuSupportId("zoomtofit");
		}

		public void actionPerformed(ActionEvent e)
		{
			zoomToFit();
		}
	}

	protected class Zoom25Action extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public Zoom25Action()
		{
			super(bundle, "WsPFDPropertyTab.Action.Zoom25", 257);
			setMenuSupportId("zoom25"); // Not localized
		}

		public void actionPerformed(ActionEvent e)
		{
			zoom(0.25);
		}
	}

	protected class Zoom50Action extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public Zoom50Action()
		{
			super(bundle, "WsPFDPropertyTab.Action.Zoom50", 257);
			setMenuSupportId("zoom50"); // Not localized
		}

		public void actionPerformed(ActionEvent e)
		{
			zoom(0.50);
		}
	}

	protected class Zoom75Action extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public Zoom75Action()
		{
			super(bundle, "WsPFDPropertyTab.Action.Zoom75", 257);
			setMenuSupportId("zoom75"); // Not localized
		}

		public void actionPerformed(ActionEvent e)
		{
			zoom(0.75);
		}
	}

	protected class Zoom100Action extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public Zoom100Action()
		{
			super(bundle, "WsPFDPropertyTab.Action.Zoom100", 257);
			setMenuSupportId("zoom100"); // Not localized
		}

		public void actionPerformed(ActionEvent e)
		{
			zoom(1.0);
		}
	}

	protected class Zoom200Action extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public Zoom200Action()
		{
			super(bundle, "WsPFDPropertyTab.Action.Zoom200", 257);
			setMenuSupportId("zoom200"); // Not localized
		}

		public void actionPerformed(ActionEvent e)
		{
			zoom(2.0);
		}
	}

	/*
	 * ---------------------------------------------------------------------------------------------
	 * Layout Direction methods (LAYOUT_RIGHT, LAYOUT_LEFT, etc)
	 * ---------------------------------------------------------------------------------------------
	 */
	public void setLayoutDirection(String eLayoutDirection)
	{
		// The panel and toggle state are updated before the direction is written to appdefaults.
		// The write then raises an appdefaults event that reinstalls the same layout.
		setLayoutDirectionImpl(eLayoutDirection);

		if (m_bUpdateDefaultLayout) {
			int eDefaultLayoutDirection;
			// Directions are compared by reference, so callers must pass the LAYOUT_ constants
			// themselves. Any other string is stored as right.
			if (eLayoutDirection == LAYOUT_UP) {
				eDefaultLayoutDirection = APPDEFAULT_LAYOUT_UP;
			} else if (eLayoutDirection == LAYOUT_DOWN) {
				eDefaultLayoutDirection = APPDEFAULT_LAYOUT_DOWN;
			} else if (eLayoutDirection == LAYOUT_LEFT) {
				eDefaultLayoutDirection = APPDEFAULT_LAYOUT_LEFT;
			} else {
				eDefaultLayoutDirection = APPDEFAULT_LAYOUT_RIGHT;
			}

			Workspace.getWorkspace().getAppDefaultsFile().setPropertyInt(m_sDefaultLayoutKey, eDefaultLayoutDirection);
		}
	}

	public String getLayoutDirection()
	{
		return(m_pfd.getLayoutDirection());
	}

	private void setLayoutDirectionImpl(String eLayoutDirection)
	{
		m_pfd.setLayoutDirection(eLayoutDirection);

		// A direction that matches no constant changes the panel but leaves every toggle action as
		// it was.
		if (eLayoutDirection == LAYOUT_UP) {
			m_actLayoutUp.setSelected(true);
		} else if (eLayoutDirection == LAYOUT_DOWN) {
			m_actLayoutDown.setSelected(true);
		} else if (eLayoutDirection == LAYOUT_LEFT) {
			m_actLayoutLeft.setSelected(true);
		} else if (eLayoutDirection == LAYOUT_RIGHT) {
			m_actLayoutRight.setSelected(true);
		}
	}

	// ==================
	// Layout Actions
	// ==================

	protected void createLayoutActions()
	{
		m_actLayout = createLayoutAction();
		m_actLayoutLeft = createLayoutLeftAction();
		m_actLayoutRight = createLayoutRightAction();
		m_actLayoutUp = createLayoutUpAction();
		m_actLayoutDown = createLayoutDownAction();
	}

	protected void setLayoutActionsActive(boolean bActive)
	{
		m_actLayout.setActive(bActive);
		m_actLayoutLeft.setActive(bActive);
		m_actLayoutRight.setActive(bActive);
		m_actLayoutUp.setActive(bActive);
		m_actLayoutDown.setActive(bActive);
	}

	protected void updateLayoutActions()
	{
	}

	protected WsAbstractAction createLayoutAction()
	{
		return(new LayoutAction());
	}

	protected WsAbstractToggleAction createLayoutLeftAction()
	{
		return(new LayoutLeftAction());
	}

	protected WsAbstractToggleAction createLayoutRightAction()
	{
		return(new LayoutRightAction());
	}

	protected WsAbstractToggleAction createLayoutUpAction()
	{
		return(new LayoutUpAction());
	}

	protected WsAbstractToggleAction createLayoutDownAction()
	{
		return(new LayoutDownAction());
	}

	// ==================
	// Inner Classes for Layout Actions
	// ==================
	protected class LayoutAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public LayoutAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.Layout", 257);
		}

		/**
		 * This action only labels the Layout submenu.
		 */
		public void actionPerformed(ActionEvent e)
		{
		} // Not a real action, just an action for a menu.
	}

	protected class LayoutLeftAction extends WsAbstractToggleAction
	{
		private static final long serialVersionUID = 1L;

		public LayoutLeftAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.LayoutLeft", 256);
			setMenuSupportId("layoutleft"); // Not localized.
		}

		public void actionPerformed(ActionEvent e)
		{
			setLayoutDirection(LAYOUT_LEFT);
		}
	}

	protected class LayoutRightAction extends WsAbstractToggleAction
	{
		private static final long serialVersionUID = 1L;

		public LayoutRightAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.LayoutRight", 256);
			setMenuSupportId("layoutright"); // Not localized.
		}

		public void actionPerformed(ActionEvent e)
		{
			setLayoutDirection(LAYOUT_RIGHT);
		}
	}

	protected class LayoutUpAction extends WsAbstractToggleAction
	{
		private static final long serialVersionUID = 1L;

		public LayoutUpAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.LayoutUp", 256);
			setMenuSupportId("layoutup"); // Not localized.
		}

		public void actionPerformed(ActionEvent e)
		{
			setLayoutDirection(LAYOUT_UP);
		}
	}

	protected class LayoutDownAction extends WsAbstractToggleAction
	{
		private static final long serialVersionUID = 1L;

		public LayoutDownAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.LayoutDown", 256);
			setMenuSupportId("layoutdown"); // Not localized.
		}

		public void actionPerformed(ActionEvent e)
		{
			setLayoutDirection(LAYOUT_DOWN);
		}
	}

	public void print()
	{
		// The print mode is set before the job is built so that the panel renders for printing.
		m_pfd.setPrintMode(0);

		PrinterJob printJob = PrinterJob.getPrinterJob();
		// Without a connected printer, nothing is printed and no dialog appears.
		if (!Workspace.getWorkspace().isPrinterConnected(printJob))
			return;
		printJob.setJobName(m_sPrintJobTitle);
		printJob.setPrintable(m_pfd, m_pfd.getPageFormat());
		// Cancelling the print dialog prints nothing, but the tab is still repainted below.
		if (printJob.printDialog()) {
			try {
				printJob.print();
			} catch (PrinterException ex) {
				String sTitle = bundle.getString("WsPFDPropertyTab.PrintError.Title.txt"); // Print Error.
				MessageUtil.displayMessage(ex.getLocalizedMessage(), sTitle, JOptionPane.ERROR_MESSAGE);
			}
		}
		// The tab is repainted after the print attempt, whether the job ran or was cancelled.
		repaint();
	}

	public void pageSetup()
	{
		PrinterJob printJob = PrinterJob.getPrinterJob();
		if (!Workspace.getWorkspace().isPrinterConnected(printJob))
			return;
		// pageDialog returns the original format when the user cancels, so the panel keeps its
		// current setup.
		m_pfd.setPageFormat(printJob.pageDialog(m_pfd.getPageFormat()));
	}

	public void saveToGIF()
	{
		// Saving to GIF is no longer supported.
		throw new UnsupportedOperationException("save to gif is no longer supported; call saveToImage() instead");
	}

	/**
	 * Saves the image currently seen in this tab to a png file.
	 */
	public void saveToImageCurrent()
	{
		WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
		// An empty default path is used when no directory has been stored yet.
		String sDefaultPath = appDefaults.getPropertyString(m_sGIFDefaultDirectoryKey, "");

		WsFileChooser dlg = new WsFileChooser(sDefaultPath);
		dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
		dlg.setMultiSelectionEnabled(false);
		dlg.setDialogTitle(bundle.getString("WsPFDPropertyTab.SaveToImageDialog.Title.txt")); // Save to Image.

		// Get filename.
		String sFileName = m_sGIFFileName;
		// The suffix is appended only when missing, for example "Untitled" becomes "Untitled.png".
		if (!sFileName.endsWith(IMAGE_FILENAME_SUFFIX))
			sFileName += IMAGE_FILENAME_SUFFIX;
		dlg.setSelectedFile(new File(sFileName));

		if (dlg.showSaveDialog(Workspace.getWorkspace()) == JFileChooser.APPROVE_OPTION) {
			File file = dlg.getSelectedFile();
			// This writes the view as currently shown, while saveToImage writes the whole model.
			m_pfd.saveToPng(file);

			// Set the default directory.
			appDefaults.setPropertyString(m_sGIFDefaultDirectoryKey, dlg.getCurrentDirectory().getPath());
			// The chosen name becomes the proposal for the next save.
			m_sGIFFileName = file.getName();
		}
	}

	/**
	 * Saves the main image represented by this tab's model to a png file.
	 */
	public void saveToImage()
	{
		WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
		String sDefaultPath = appDefaults.getPropertyString(m_sGIFDefaultDirectoryKey, "");

		WsFileChooser dlg = new WsFileChooser(sDefaultPath);
		dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
		dlg.setMultiSelectionEnabled(false);
		dlg.setDialogTitle(bundle.getString("WsPFDPropertyTab.SaveToImageDialog.Title.txt")); // Save to Image.

		// Get filename.
		String sFileName = m_sGIFFileName;
		// The suffix is appended only when missing, so a name already ending in ".png" is not
		// doubled.
		if (!sFileName.endsWith(IMAGE_FILENAME_SUFFIX))
			sFileName += IMAGE_FILENAME_SUFFIX;
		dlg.setSelectedFile(new File(sFileName));

		if (dlg.showSaveDialog(Workspace.getWorkspace()) == JFileChooser.APPROVE_OPTION) {
			File file = dlg.getSelectedFile();
			// This writes the whole model rather than the current view.
			m_pfd.saveModelToPng(file);

			// Set the default directory.
			appDefaults.setPropertyString(m_sGIFDefaultDirectoryKey, dlg.getCurrentDirectory().getPath());
			// The chosen name becomes the proposal for the next save.
			m_sGIFFileName = file.getName();
		}
	}

	// ==================
	// Print Actions
	// ==================
	protected void createPrintActions()
	{
		m_actPrint = createPrintAction();
		m_actPageSetup = createPageSetupAction();
		m_actSaveToImage = createSaveToImageAction();
		m_actSaveToImageCurrent = createSaveToImageCurrentPageAction();
	}

	protected void setPrintActionsActive(boolean bActive)
	{
		m_actPrint.setActive(bActive);
		m_actPageSetup.setActive(bActive);
		m_actSaveToImage.setActive(bActive);
		m_actSaveToImageCurrent.setActive(bActive);
	}

	protected void updatePrintActions()
	{
	}

	protected WsAbstractAction createPrintAction()
	{
		return(new PrintAction());
	}

	protected WsAbstractAction createPageSetupAction()
	{
		return(new PageSetupAction());
	}

	protected WsAbstractAction createSaveToImageAction()
	{
		return(new SaveToImageAction());
	}

	protected WsAbstractAction createSaveToImageCurrentPageAction()
	{
		return(new SaveToImageCurrentPageAction());
	}

	// ==================
	// Inner Classes for Print Actions
	// ==================
	protected class PrintAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public PrintAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.Print", 258);
			setMenuSupportId("print");
		}

		public void actionPerformed(ActionEvent e)
		{
			print();
		}
	}

	protected class PageSetupAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public PageSetupAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.PageSetup", 256);
			setMenuSupportId("pagesetup");
		}

		public void actionPerformed(ActionEvent e)
		{
			pageSetup();
		}
	}

	protected class SaveToImageAction extends WsAbstractAction
	{
		public SaveToImageAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.SaveToImage", 256);
			setMenuSupportId("printtogif");
		}

		public void actionPerformed(ActionEvent e)
		{
			saveToImage();
		}
	}

	protected class SaveToImageCurrentPageAction extends WsAbstractAction
	{
		public SaveToImageCurrentPageAction()
		{
			super(bundle, "WsPFDPropertyTab.Action.SaveToImageCurrent", 256);
			setMenuSupportId("Common:SaveCurrentImage");
		}

		public void actionPerformed(ActionEvent e)
		{
			saveToImageCurrent();
		}
	}

	// ==================
	// Pfd PopupMenu Listener
	// ==================

	protected class PopupMenuRequestListener implements WsPopupMenuRequestListener
	{
		public void popupMenuRequested(MouseEvent ev)
		{
			showPopupMenu(ev.getPoint());
		}
	}

	// ==================
	// AppDefaults stuff.
	// ==================

	protected class AppDefaultsListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent ev)
		{
			String sProperty = ev.getPropertyName();
			// Events without a property name cannot match either key and are ignored.
			if (sProperty == null)
				return;

			// The layout is reread from appdefaults so that unknown values map to right in the
			// same way as at startup.
			if (m_bUpdateDefaultLayout && sProperty.equals(m_sDefaultLayoutKey)) {
				// Reinstall the default rather than use the new value directly.
				installDefaultLayout();
			} else if (m_bUpdateDefaultZoom) {
				if (sProperty.equals(m_sDefaultZoomKey)) {
					// The new value is a percentage, for example 75 becomes 0.75; it is read back
					// from the appdefaults file, which passes it as text. A value of -1 here is
					// treated as fit.
					int zoom = Workspace.getWorkspace().getAppDefaultsFile().getPropertyInt(m_sDefaultZoomKey, getInitialDefaultZoom());
					zoomImpl(zoom == APPDEFAULT_ZOOM_TO_FIT ? m_pfd.getFitScale() : zoom / 100.0);
				} else if (DEFAULT_ZOOM_KEY.equals(m_sDefaultZoomKey) && sProperty.equals(DEFAULT_ZOOM_INDEX_KEY)) {
					installDefaultZoom();
					zoomToFitIfPending();
				}
			}
		}
	}

	// ==================
	// Zoom % Custom dialog
	// ==================
	protected static class CustomZoomPanel extends WAPanel
	{
		private static final long serialVersionUID = 1L;

		private JLabel m_lblCurrent;
		private JLabel m_lblCustom;
		private JLabel m_lblCurrentValue;
		private WAIntTextField m_txtCustomValue;

		public CustomZoomPanel()
		{
			super();
			initialize();
		}

		protected void initialize()
		{
			m_txtCustomValue = new WAIntTextField();
			m_txtCustomValue.setColumns(6);
			// The custom field starts at 100 regardless of the current zoom.
			m_txtCustomValue.setValue(100);
			m_lblCurrent = new JLabel(bundle.getString("WsPFDPropertyTab.CustomZoomPanel.CurrentZoomLabel.txt")); // Current Zoom:
			m_lblCustom = WsUIUtilities.createLabelForComponent(m_txtCustomValue, bundle, "WsPFDPropertyTab.CustomZoomPanel.CustomZoomLabel"); // Custom Zoom %:
			m_lblCurrentValue = new JLabel("100%");
			m_lblCurrentValue.setHorizontalTextPosition(SwingConstants.RIGHT);

			setLayout(new GridBagLayout());
			add(m_lblCurrent,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
			add(m_lblCustom,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(5, 0, 0, 5), 0, 0));
			add(m_lblCurrentValue,
					new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 5, 0, 0), 0, 0));
			add(m_txtCustomValue,
					new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(5, 5, 0, 0), 0, 0));
		}

		public void setZoomFactor(int zoom)
		{
			// The label shows the current percentage, for example 75%.
			m_lblCurrentValue.setText(zoom + "%");
			m_txtCustomValue.setValue(100);
		}

		public int getZoomFactor() throws WAIntTextField.IllegalIntegerException
		{
			return(m_txtCustomValue.getValue2());
		}

		/**
		 * Invalid text is reported and focus returns to the field, so the dialog can stay open for
		 * correction.
		 */
		public boolean validateData()
		{
			try {
				m_txtCustomValue.getValue2();
				return(true);
			} catch (WAIntTextField.IllegalIntegerException ex) {
				MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
				m_txtCustomValue.requestFocusInWindow();
				return(false);
			}
		}
	}
}
