package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;

public class WsUIUtilities {

  // This value defines how close the mouse needs to be to the edge of the
  // view-port in order to scroll it automatically.
  private static final int   AUTOSCROLL_MOUSE_DISTANCE = 10;

  private static final WAdminResource bundle = WAdminResource.getBundle(WsUIUtilities.class);

  // This is a static focus listener that can be added to buttons
  // to enable a softer HotTrack behavior for buttons
  public static final FocusListener BUTTON_FOCUS_LISTENER = new ButtonFocusListener();

  // The system default font (from JLabel)
  private static Font   SYSTEM_DEFAULT_FONT;

  // The base unit measurement from MS, the "dialog unit"
  private static double X_DIALOG_UNIT;
  private static double Y_DIALOG_UNIT;

  // Flags for creating buttons
  public static final int HAS_TEXT = 0x01;
  public static final int HAS_ICON = 0x02;
  public static final int HAS_TIP  = 0x04;

  private WsUIUtilities() {
  }

  // Return the default system font
  public static Font getSystemDefaultFont() {
    // Initialized lazily on first use rather than in a static initializer, so no Swing component
    // is created until a caller asks for a font or a dialog unit.
    if (SYSTEM_DEFAULT_FONT == null) {
      initializeSystemDefaultFont();
    }
    return SYSTEM_DEFAULT_FONT;
  }

  // X accessor for the base MS "dialog unit" used for scaling dialogs
  public static double getXDialogUnit() {
    // The dialog units are only set together with the font, so the font being null is the test for
    // whether they are ready.
    if (SYSTEM_DEFAULT_FONT == null) {
      initializeSystemDefaultFont();
    }
    return X_DIALOG_UNIT;
  }

  // Y accessor for the base MS "dialog unit" used for scaling dialogs
  public static double getYDialogUnit() {
    if (SYSTEM_DEFAULT_FONT == null) {
      initializeSystemDefaultFont();
    }
    return Y_DIALOG_UNIT;
  }

  // Determine the system font from a JLabel and derive the dialog units
  // from its metrics. Later changes of the system font are not picked up.
  private static void initializeSystemDefaultFont() {
    JLabel lbl = new JLabel();
    SYSTEM_DEFAULT_FONT = lbl.getFont();
    FontMetrics fm = lbl.getFontMetrics(SYSTEM_DEFAULT_FONT);
    // One horizontal dialog unit is a quarter of the width of "x", so a 6-pixel "x" gives 1.5
    // pixels per unit.
    X_DIALOG_UNIT = fm.stringWidth("x") * 0.25;
    // One vertical dialog unit is an eighth of the line height, so a 16-pixel line gives 2.0
    // pixels per unit.
    Y_DIALOG_UNIT = fm.getHeight() * 0.125;
  }

  // Create a Rectangle that is bounding all of the possible graphic
  // configurations that are available. This can be used to confine
  // a window so it is not hidden somewhere off-screen.
  public static Rectangle getVirtualScreenExtent() {
    // Starts as an empty rectangle at the origin, so the union always includes (0,0) even when
    // every screen lies elsewhere; with no devices the result stays empty.
    Rectangle rBounds = new Rectangle();
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] aDevices = ge.getScreenDevices();

    for (int iDevice = 0; iDevice < aDevices.length ; iDevice++) {
      GraphicsConfiguration[] aConfigurations = aDevices[iDevice].getConfigurations();

      for (int iConfiguration = 0; iConfiguration < aConfigurations.length; iConfiguration++) {
        rBounds = rBounds.union(aConfigurations[iConfiguration].getBounds());
      }
    }

    return rBounds;
  }

  // Center the dialog relative to its parent. Note that this can push the
  // dialog off-screen... but we somewhat take care of this by using the
  // virtual screen extent to put an upper/lower limit on the offset.
  public static void center(Dialog dlg) {
    Dimension szDialog = dlg.getPreferredSize();
    // The parent's location is used as given, so the result is only correct when the parent is a
    // top-level window whose location is in screen coordinates.
    Dimension szParent = dlg.getParent().getSize();
    Point     ptParent = dlg.getParent().getLocation();
    // Integer division rounds toward zero, so a dialog larger than its parent gets a negative
    // offset and starts above or left of the parent.
    int       x        = ptParent.x + (((szParent.width  - szDialog.width) / 2));
    int       y        = ptParent.y + (((szParent.height - szDialog.height) / 2));

    Rectangle rVirtualScreen = getVirtualScreenExtent();

    // The upper bound is applied first and the lower bound last, so a dialog wider than the
    // virtual screen is pinned to the left edge rather than the right.
    x = Math.max(rVirtualScreen.x, Math.min(x, rVirtualScreen.x + rVirtualScreen.width - szDialog.width));
    y = Math.max(rVirtualScreen.y, Math.min(y, rVirtualScreen.y + rVirtualScreen.height - szDialog.height));

    dlg.setLocation(x, y);
  }

  public static boolean isXPThemeActive() {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Boolean themeActive = (Boolean) toolkit.getDesktopProperty("win.xpstyle.themeActive");
    // The property is absent outside Windows, so a missing value counts as no XP theme.
    return themeActive == null ? false : themeActive.booleanValue();
  }

  // Utility method for drag-autoscrolling in JTrees,JTables and JLists.
  public static void autoscrollForDragEvent(DropTargetDragEvent e) {
    Component cmp = e.getDropTargetContext().getComponent();
    Container cntParent = cmp.getParent();

    if (cntParent instanceof JViewport) {
      Container cntGrandParent = cntParent.getParent();

      if (cntGrandParent instanceof JScrollPane) {
        Point pt = e.getLocation();
        JScrollPane scr = (JScrollPane)cntGrandParent;
        JScrollBar sbrHorizontal = scr.getHorizontalScrollBar();
        JScrollBar sbrVertical = scr.getVerticalScrollBar();

        // The location of pt relative to the position of the JViewport excluding
        // headers, etc.
        if (sbrVertical != null) {
          // The scroll bar value equals the view offset, so adding it turns the drag point, which
          // is in view coordinates, into a position relative to the visible area.
          int y = sbrVertical.getValue();

          if (pt.y < y + AUTOSCROLL_MOUSE_DISTANCE) {
            // Setting a value outside the scroll bar's range is clamped by its model, so repeated
            // drags at the top edge stop at zero.
            sbrVertical.setValue(y - sbrVertical.getUnitIncrement(-1));
          }

          // The viewport height marks the bottom edge; a point within 10 pixels of that edge
          // scrolls down by one unit.
          if (pt.y > y + cntParent.getBounds().height - AUTOSCROLL_MOUSE_DISTANCE) {
            sbrVertical.setValue(y + sbrVertical.getUnitIncrement(+1));
          }
        }

        if (sbrHorizontal != null) {
          int x = sbrHorizontal.getValue();

          if (pt.x < x + AUTOSCROLL_MOUSE_DISTANCE) {
            sbrHorizontal.setValue(x - sbrHorizontal.getUnitIncrement(-1));
          }

          if (pt.x > x + cntParent.getBounds().width - AUTOSCROLL_MOUSE_DISTANCE) {
            sbrHorizontal.setValue(x + sbrHorizontal.getUnitIncrement(+1));
          }
        }
      }
    }
  }

  /**
   * Make room for the vertical and/or horizontal scroll bars when setting the
   * preferred size. Suitable for <b>small scroll panes</b> with bars that could
   * (and perhaps should) be always visible.
   */
  public static void adjustScrollPanePreferredSize(JScrollPane scr) {
    Dimension dim = scr.getPreferredSize();

    // The bar's width is added even for the as-needed policy, so the content never gets covered
    // when the bar appears later.
    if (scr.getVerticalScrollBarPolicy() != ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER) {
      // Always reserve space for a vertical scroll bar at the right
      dim.width += scr.getVerticalScrollBar().getPreferredSize().width;
    }
    if (scr.getHorizontalScrollBarPolicy() != ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
      // always reserve space for a horizontal scroll bar at the bottom
      dim.height += scr.getHorizontalScrollBar().getPreferredSize().height;
    }

    scr.setPreferredSize(dim);
  }

  /**
   * Adjust the preferred scrollable viewport size so the given @param nRows will
   * be completely visible.
   */
  public static void adjustPreferredScrollableViewportSize(JTable tbl, int nRows) {
    // Assumes every row has the same height; per-row heights set on the table are ignored.
    int cy = nRows * tbl.getRowHeight();
    JTableHeader hdr = tbl.getTableHeader();

    if (hdr != null) {
      cy += hdr.getPreferredSize().height;
    }

    // The width is the sum of the columns' preferred widths, so no horizontal scrolling is needed
    // at that size.
    int cx = 0;

    for (int iColumn=0; iColumn<tbl.getColumnCount(); iColumn++) {
      cx += tbl.getColumnModel().getColumn(iColumn).getPreferredWidth();
    }

    tbl.setPreferredScrollableViewportSize(new Dimension(cx, cy));
  }

  // Create a text-only JButton based on a WsAbstractAction.
  // If MnemonicIndex is available, call AbstractButton.setDisplayedMnemonicIndex.
  public static JButton createTextButton(WsAbstractAction act) {
    JButton btn = new JButton(act);

    // The action's icon is removed after construction, because the constructor copies it from the
    // action.
    btn.setIcon(null);

    Integer iMnem = (Integer) act.getValue("MnemonicIndex");

    // A value of -1 means no mnemonic index is given, so Swing's default underline position is
    // kept.
    if ((iMnem != null) && (iMnem.intValue() != -1)) {
      btn.setDisplayedMnemonicIndex(iMnem);
    }

    return btn;
  }

  // Create an icon-only JButton based on a WsAbstractAction.
  public static JButton createToolButton(WsAbstractAction act) {
    JButton btn = new JButton(act);

    btn.setText(null);
    // Clearing the mnemonic stops Alt+key from triggering a button that shows no text.
    btn.setMnemonic(0);

    Insets ins = btn.getMargin();
    // Sets the side margins equal to the top and bottom margins so an icon-only button comes out
    // square.
    ins.left = ins.top;
    ins.right = ins.bottom;
    btn.setMargin(ins);

    return btn;
  }

  // Create a JTextButton based on a WsAbstractAction. The FlatButton should be
  // used on the Windows Classic look and feel. If the XP look is active, a
  // sightly fancier variant is used.
  public static JButton createFlatTextButton(WsAbstractAction act) {
    // Only the Windows Classic look gets the flat variant; with XP themes a plain JButton is used.
    JButton btn = isXPThemeActive() ? new JButton(act)
                                    : (JButton)new WsFlatButton(act);

    btn.setIcon(null);

    Integer iMnem = (Integer) act.getValue("MnemonicIndex");

    if ((iMnem != null) && (iMnem.intValue() != -1)) {
      btn.setDisplayedMnemonicIndex(iMnem);
    }

    // The shared listener turns focus into rollover, so a keyboard-focused flat button looks
    // hot-tracked.
    btn.addFocusListener(BUTTON_FOCUS_LISTENER);

    return btn;
  }

  // Create a JButton based on a WsAbstractAction. The FlatButton should be
  // used on the Windows Classic look and feel. If the XP look is active, a
  // sightly fancier variant is used.
  public static JButton createFlatToolButton(WsAbstractAction act) {
    JButton btn = isXPThemeActive() ? new JButton(act)
                                    : (JButton)new WsFlatButton(act);

    btn.setText(null);
    btn.setMnemonic(0);

    Insets ins = btn.getMargin();
    ins.left = ins.top;
    ins.right = ins.bottom;
    btn.setMargin(ins);

    btn.addFocusListener(BUTTON_FOCUS_LISTENER);

    return btn;
  }

  // Create a JButton based on a WsAbstractAction. The FlatButton should be
  // used on the Windows Classic look and feel. If the XP look is active, a
  // sightly fancier variant is used.
  public static JButton createFlatTextIconButton(WsAbstractAction act) {
    JButton btn = isXPThemeActive() ? new JButton(act)
                                    : (JButton)new WsFlatButton(act);

    Integer iMnem = (Integer) act.getValue("MnemonicIndex");

    if ((iMnem != null) && (iMnem.intValue() != -1)) {
      btn.setDisplayedMnemonicIndex(iMnem);
    }

    btn.addFocusListener(BUTTON_FOCUS_LISTENER);

    return btn;
  }

  // Create a toggle-style flat text button based on a WsAbstractAction. The FlatButton
  // should be used on the Windows Classic look and feel. If the XP look is active, a
  // sightly fancier variant is used.
  public static JButton createFlatToggleTextButton(WsAbstractToggleAction act) {
    JButton btn = createFlatTextButton(act);

    // A flat button has its own toggle style; a plain JButton is given a toggle model instead.
    if (btn instanceof WsFlatButton) {
      ((WsFlatButton)btn).setToggleStyle(true);
    }
    else {
      changeButtonToToggleStyle(btn);
    }

    // Registered with the action so that the button's selected state follows the action.
    act.addButton(btn);

    return btn;
  }

  // Create a toggle-style flat tool button based on a WsAbstractAction. The FlatButton
  // should be used on the Windows Classic look and feel. If the XP look is active, a
  // sightly fancier variant is used.
  public static JButton createFlatToggleToolButton(WsAbstractToggleAction act) {
    JButton btn = createFlatToolButton(act);

    if (btn instanceof WsFlatButton) {
      ((WsFlatButton)btn).setToggleStyle(true);
    }
    else {
      changeButtonToToggleStyle(btn);
    }

    act.addButton(btn);

    return btn;
  }

  // Create a toggle-style flat text/icon button based on a WsAbstractAction. The FlatButton
  // should be used on the Windows Classic look and feel. If the XP look is active, a
  // sightly fancier variant is used.
  public static JButton createFlatToggleTextIconButton(WsAbstractToggleAction act) {
    JButton btn = createFlatTextIconButton(act);

    if (btn instanceof WsFlatButton) {
      ((WsFlatButton)btn).setToggleStyle(true);
    }
    else {
      changeButtonToToggleStyle(btn);
    }

    act.addButton(btn);

    return btn;
  }

  private static void changeButtonToToggleStyle(JButton btn) {
    // Only the selection, enabled state and mnemonic carry over; anything else on the old model,
    // such as pressed or armed, is reset.
    ButtonModel mdl = new JToggleButton.ToggleButtonModel();

    // Copy some state from the original model - not everything.
    mdl.setSelected(btn.isSelected());
    mdl.setEnabled(btn.isEnabled());
    mdl.setMnemonic(btn.getMnemonic());

    btn.setModel(mdl);

  }

  public static JButton createBrowseButton() {
    JButton btn = new JButton(bundle.getString("WsUIUtilities.Browse.txt"));

    btn.setMargin(new Insets(2, 2, 8, 2));
    Dimension dimButton = btn.getPreferredSize();
    // The button takes the height of a default text field so it lines up with the field next to
    // it.
    dimButton.height = new JTextField().getPreferredSize().height;
    btn.setPreferredSize(dimButton);
    return btn;
  }

  public static JButton createDropMenuButton() {
    JButton btn = new JButton(bundle.getImageIcon("WsUIUtilities.DropMenu.image"));

    btn.setMargin(new Insets(2, 2, 2, 2));
    btn.setPreferredSize(new Dimension(15, 15));
    return btn;
  }

  public static JButton createDropMenuButton(WsDropMenuAction act) {
    JButton btn = createFlatTextIconButton(act);

    btn.setHorizontalTextPosition(SwingConstants.LEFT);

    return btn;
  }

  public static JButton createOptionsDropMenuButton(JPopupMenu menuPopup, boolean bFlat) {
    WsAbstractAction actOptions = new OptionsAction(menuPopup);
    JButton btn = createFlatTextButton(actOptions);

    btn.setIcon(actOptions.getIcon());
    btn.setHorizontalTextPosition(SwingConstants.LEFT);

    return btn;
  }

  // The action for showing a drop menu for button
  private static class OptionsAction extends WsAbstractAction {
    private static final long serialVersionUID = 1L;

    private JPopupMenu m_menuPopup;

    public OptionsAction(JPopupMenu menuPopup) {
      super(bundle, "WsUIUtilities.Action.Options", 258);

      m_menuPopup = menuPopup;
    }

    public void actionPerformed(ActionEvent ev) {
      Component cmp = (Component) ev.getSource();

      // Opens the menu just below the button's lower-left corner.
      m_menuPopup.show(cmp, 0, cmp.getHeight());
    }
  }

  public static JLabel createLabelForComponent(JComponent cmp, WAdminResource aBundle, String sKey) {
    JLabel lbl = new JLabel(aBundle.getString(sKey + ".txt"));

    // The resource at ".mnem" must be non-empty, or charAt(0) throws.
    lbl.setDisplayedMnemonic(aBundle.getString(sKey + ".mnem").charAt(0));
    lbl.setLabelFor(cmp);

    return lbl;
  }

  public static JLabel createLabelForComponent(JComponent cmp, String sLabel) {
    int cMnem = Util.getDisplayedMnemonic(sLabel);
    int iMnem = Util.getDisplayedMnemonicIndex(sLabel);

    // The mnemonic and its index are read before the marker is removed, because they refer to the
    // marked text.
    sLabel = Util.getLabelWithoutMnemonic(sLabel);

    JLabel lbl = new JLabel(sLabel);

    lbl.setDisplayedMnemonic(cMnem);
    lbl.setDisplayedMnemonicIndex(iMnem);
    lbl.setLabelFor(cmp);

    return lbl;
  }

  public static JLabel createLabelAndToolTipForComponent(JComponent cmp, WAdminResource aBundle, String sKey) {
    cmp.setToolTipText(aBundle.getString(sKey + ".ToolTip.txt"));

    return createLabelForComponent(cmp, aBundle, sKey);
  }

  public static JMenu createMenu(WsAbstractAction act) {
    JMenu mnu = new JMenu(act);

    // Menu items never really need a tool tip
    mnu.setToolTipText(null);

    Integer iMnem = (Integer) act.getValue("MnemonicIndex");

    if ((iMnem != null) && (iMnem.intValue() != -1)) {
      mnu.setDisplayedMnemonicIndex(iMnem);
    }

    return mnu;
  }

  public static JMenuItem createMenuItem(WsAbstractAction act) {
    JMenuItem mi = new JMenuItem(act);

    // Menu items never really need a tool tip
    mi.setToolTipText(null);

    Integer iMnem = (Integer) act.getValue("MnemonicIndex");

    if ((iMnem != null) && (iMnem.intValue() != -1)) {
      mi.setDisplayedMnemonicIndex(iMnem);
    }

    return mi;
  }

  public static JCheckBoxMenuItem createCheckBoxMenuItem(WsAbstractToggleAction act) {
    JCheckBoxMenuItem ckb = new JCheckBoxMenuItem(act);

    // Menu items never really need a tool tip
    ckb.setToolTipText(null);

    Integer iMnem = (Integer) act.getValue("MnemonicIndex");

    if ((iMnem != null) && (iMnem.intValue() != -1)) {
      ckb.setDisplayedMnemonicIndex(iMnem);
    }

    act.addButton(ckb);

    return ckb;
  }

  public static JRadioButtonMenuItem createRadioButtonMenuItem(WsAbstractToggleAction act) {
    JRadioButtonMenuItem rbn = new JRadioButtonMenuItem(act);

    // Menu items never really need a tool tip
    rbn.setToolTipText(null);

    Integer iMnem = (Integer) act.getValue("MnemonicIndex");

    if ((iMnem != null) && (iMnem.intValue() != -1)) {
      rbn.setDisplayedMnemonicIndex(iMnem);
    }

    act.addButton(rbn);

    return rbn;
  }

  // Set the menu item text, taking the mnemonic from the marked text
  public static void updateMenuItemText(JMenuItem mi, String sText) {
    int cMnem = Util.getDisplayedMnemonic(sText);
    int iMnem = Util.getDisplayedMnemonicIndex(sText);

    sText = Util.getLabelWithoutMnemonic(sText);

    mi.setText(sText);
    mi.setMnemonic(cMnem);
    mi.setDisplayedMnemonicIndex(iMnem);
  }

  // Create a StandardCheckbox from the resource bundle
  public static JCheckBox createCheckBox(WAdminResource aBundle, String sKey) {
    JCheckBox ckb = new JCheckBox(aBundle.getString(sKey + ".txt"));

    ckb.setMnemonic(aBundle.getString(sKey + ".mnem").charAt(0));
    ckb.setToolTipText(aBundle.getString(sKey + ".tip"));

    return ckb;
  }

  // Create a CheckBox from the resource bundle based on the "fFlags" parameter
  public static JCheckBox createCheckBox(WAdminResource aBundle, String sKey, int fFlags) {
    JCheckBox ckb = new JCheckBox();

    if ((fFlags & HAS_TEXT) != 0) {
      String sText = aBundle.getString(sKey + ".txt");
      int    cMnem = Util.getDisplayedMnemonic(sText);
      int    iMnem = Util.getDisplayedMnemonicIndex(sText);

      sText = Util.getLabelWithoutMnemonic(sText);

      ckb.setText(sText);
      ckb.setMnemonic(cMnem);
      ckb.setDisplayedMnemonicIndex(iMnem);
    }

    if ((fFlags & HAS_ICON) != 0) {
      Icon icon = aBundle.getIcon(sKey + ".image");

      ckb.setIcon(icon);
    }

    if ((fFlags & HAS_TIP) != 0) {
      String sTip = aBundle.getString(sKey + ".tip");

      ckb.setToolTipText(sTip);
    }

    return ckb;
  }

  /**
   * Created a CheckBox with the specified action.
   *
   * @param act
   *            The WsAbstractToggleAction to use to create the CheckBox
   */
  public static JCheckBox createCheckBox(WsAbstractToggleAction act) {

    JCheckBox ckb;

    ckb = new JCheckBox(act);

    act.addButton(ckb);

    int iMnemonic = act.getMnemonicIndex();
    if (iMnemonic != -1) {
      ckb.setDisplayedMnemonicIndex(iMnemonic);
    }

    return ckb;
  }

  // Create a StandardRadioButton from the resource bundle
  public static JRadioButton createRadioButton(WAdminResource aBundle, String sKey) {
    JRadioButton rbn = new JRadioButton(aBundle.getString(sKey + ".txt"));

    rbn.setMnemonic(aBundle.getString(sKey + ".mnem").charAt(0));
    rbn.setToolTipText(aBundle.getString(sKey + ".tip"));

    return rbn;
  }

  // Create a RadioButton from the resource bundle based on the "fFlags" parameter
  public static JRadioButton createRadioButton(WAdminResource aBundle, String sKey, int fFlags) {
    JRadioButton rbn = new JRadioButton();

    if ((fFlags & HAS_TEXT) != 0) {
      String sText = aBundle.getString(sKey + ".txt");
      int    cMnem = Util.getDisplayedMnemonic(sText);
      int    iMnem = Util.getDisplayedMnemonicIndex(sText);

      sText = Util.getLabelWithoutMnemonic(sText);

      rbn.setText(sText);
      rbn.setMnemonic(cMnem);
      rbn.setDisplayedMnemonicIndex(iMnem);
    }

    if ((fFlags & HAS_ICON) != 0) {
      Icon icon = aBundle.getIcon(sKey + ".image");

      rbn.setIcon(icon);
    }

    if ((fFlags & HAS_TIP) != 0) {
      String sTip = aBundle.getString(sKey + ".tip");

      rbn.setToolTipText(sTip);
    }

    return rbn;
  }

  /**
   * Created a RadioButton with the specified action.
   * 
   * @param act
   *            The WsAbstractToggleAction to use to create the RadioButton
   */
  public static JRadioButton createRadioButton(WsAbstractToggleAction act) {

    JRadioButton rbn = new JRadioButton(act);

    act.addButton(rbn);

    int iMnemonic = act.getMnemonicIndex();
    if (iMnemonic != -1) {
      rbn.setDisplayedMnemonicIndex(iMnemonic);
    }
    return rbn;
  }

  /**
   * A utility method to create a TitledBorder with two extra spaces added to
   * each side of the title text.
   */
  public static TitledBorder createTitledBorder(String sTitle) {
    // Capacity of four more than the title makes room for the two spaces on each side.
    StringBuffer sbTitle = new StringBuffer(sTitle.length() + 4);

    sbTitle.append("  ");
    sbTitle.append(sTitle);
    sbTitle.append("  ");

    return BorderFactory.createTitledBorder(sbTitle.toString());
  }

  /**
   * A utility method to create a toolbar pre-configured to the needed styles and
   * borders.
   */
  public static JToolBar createToolBar() {
    JToolBar bar = new JToolBar();

    bar.setFloatable(false);
    bar.setRollover(true);

    return bar;
  }

  /**
   * Add an empty icon to all menu items in a popup menu that don't have
   * an icon. This can be useful for creating aligned popup menus.
   */
  public static void addSpaceIconToPopupMenu(JPopupMenu mnuPopup) {
    // Fills only the menu items that have no icon, so the text of every item starts at the same
    // column; submenus are handled by recursion.
    Icon iconSpace = bundle.getImageIcon("Common.EmptyIcon.image");
    int nItems = mnuPopup.getComponentCount();

    for (int iItem = 0; iItem < nItems; iItem++) {
      Component cmp = mnuPopup.getComponent(iItem);

      if (cmp instanceof JMenuItem) {
        JMenuItem mi = (JMenuItem)cmp;
        
        if (mi.getIcon() == null) {
          mi.setIcon(iconSpace);
        }

        if (mi instanceof JMenu) {
          addSpaceIconToPopupMenu(((JMenu)mi).getPopupMenu());
        }
      }
    }
  }

  /**
   * Sets up the popup menu such that it will remove all of the actions after
   * being used. This gies the actions (if not used in other popup menus) a
   * chance to be garbage collected. In general, a popup menu should be built
   * out just before it is used and then the build-out should be removed after
   * the popup is removed.
   */
  public static void preparePopupMenuForCleanUp(JPopupMenu mnuPopup) {
    mnuPopup.addPopupMenuListener(new cPopupMenuListener());
  }

  /**
   * Remove the actions from the menu items in a popup menu so that they can be
   * garbage collected (otherwise they will continue to be referenced by the
   * menu item objects in the JPopupMenu). 
   */
  public static void removeActionsFromPopupMenu(JPopupMenu mnuPopup) {
    int nItems = mnuPopup.getComponentCount();

    for (int iItem = 0; iItem < nItems; iItem++) {
      Component cmp = mnuPopup.getComponent(iItem);

      if (cmp instanceof JMenuItem) {
        JMenuItem mi = (JMenuItem)cmp;
        Action act = mi.getAction();

        // Toggle actions keep a list of their buttons, so the menu item is taken off that list
        // first, or the action would keep referencing it.
        if (act instanceof WsAbstractToggleAction) {
          ((WsAbstractToggleAction)act).removeButton(mi);
        }

        // Detaching the action drops the item's reference to it; this happens before the
        // recursion, so submenus are cleared too.
        mi.setAction(null);

        if (mi instanceof JMenu) {
          removeActionsFromPopupMenu(((JMenu)mi).getPopupMenu());
        }
      }
    }
  }

  // An internal listener for listening to popup menus and cleaning them up
  // once they are no longer needed for purpose of being garbage collected.
  protected static class cPopupMenuListener implements PopupMenuListener {
    // The popup menu is being made visible...
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    // The popup menu is being made invisible. The clean-up is deferred so
    // that a chosen menu item can still be acted on first.
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      // Runs later on the event thread because the menu becomes invisible before the chosen item's
      // action fires; removing the actions straight away would drop that action.
      SwingUtilities.invokeLater(new cCleanPopupRunnable((JPopupMenu)e.getSource()));
    }

    // The popup menu has been canceled.
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
  }

  protected static class cCleanPopupRunnable implements Runnable {
    protected JPopupMenu m_menuPopup;

    public cCleanPopupRunnable(JPopupMenu menuPopup) {
      m_menuPopup = menuPopup;
    }

    public void run() {
      removeActionsFromPopupMenu(m_menuPopup);
    }
  }

  // An internal focus listener for buttons that will
  // make a new focused button display as a hot-tracked button
  private static class ButtonFocusListener implements FocusListener {
    /**
     * Assumes the listener is only added to AbstractButtons; any other component makes this cast
     * throw.
     */
    public void focusGained(FocusEvent ev) {
      ((AbstractButton) ev.getComponent()).getModel().setRollover(true);
    }

    public void focusLost(FocusEvent ev) {
      ((AbstractButton) ev.getComponent()).getModel().setRollover(false);
    }
  }
}
