/*
 * A JDialog base that wraps a caller-supplied panel with a row of up to six standard buttons (OK,
 * Cancel, two custom, Apply, Help) and records a result code. Callers set the panel with
 * setDialogPanel and adjust the buttons, then call show. show builds the layout once: a content
 * panel holds the caller's panel plus a button panel. It then installs Escape and window-close
 * handlers, picks the default button and first focus, and displays the dialog. The m_buttons
 * array, indexed by the public button constants, is shared by layout, arrow-key navigation,
 * accelerators and the setters, and each button's shown state is a stored flag read at layout
 * time. onOK and onCancel record the result and dispose, which drops listeners and references and
 * restores the help object's previous activation window.
 */
package com.ralnoro.workspace.imsmc.visuals;

import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.imsmc.ApplicationResource;
import com.ralnoro.workspace.imsmc.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class BaseDialog extends JDialog {

	private static final long serialVersionUID = -1498682743136887948L;

	/***************************************************************************
	 * Properties
	 **************************************************************************/
	// panels and stuff for the management of the dialog
	protected GridBagPanel m_contentPanel = null;

	/**
	 * The caller's panel; buildDialog does nothing while this is null, and dispose clears it, so
	 * isDialogBuilt is false afterwards.
	 */
	protected JPanel m_dialogPanel = null;

	protected Component m_firstFocus = null;

	protected GridBagPanel m_buttonPanel = null;

	/**
	 * Indexed by OK through HELP; slot 0 stays null so the constants index it directly, which is
	 * why loops run from 0 to BUTTON_COUNT inclusive and check for null.
	 */
	protected DialogButton[] m_buttons;

	/**
	 * One of the ALIGN_ constants; it chooses both whether buttons run as a row or a column and
	 * where the button panel sits in m_contentPanel.
	 */
	protected int m_buttonAlignment;

	/**
	 * Starts as CANCEL, so a dialog closed by Escape or the title-bar close reports wasCancelHit.
	 */
	protected int m_returnValue = CANCEL;

	/**
	 * Index of the button made the root pane's default in show, applied only if that button's
	 * shown flag is set at that moment.
	 */
	protected int m_buttonDefault = OK;

	protected BaseKeyHandler m_keyHandler = null;

	protected DialogCloser m_dialogCloser = null;

	public final static int OK = 1;

	public final static int CANCEL = 2;

	public final static int CUSTOM1 = 3;

	public final static int CUSTOM2 = 4;

	public final static int APPLY = 5;

	public final static int HELP = 6;

	public final static int BUTTON_COUNT = 6;

	public final static int ALIGN_BOTTOM_RIGHT = 1;

	public final static int ALIGN_BOTTOM_CENTER = 2;

	public final static int ALIGN_RIGHT_TOP = 3;

	protected SASJavaHelp m_sasHelp = null;

	/**
	 * Activation window the help object had before setHelpID replaced it with this dialog; dispose
	 * puts it back.
	 */
	protected Window m_oldSasHelpWindow = null;

	private static ApplicationResource bundle = new ApplicationResource(
			BaseDialog.class);

	/***************************************************************************
	 * Constructor(s)
	 **************************************************************************/
	// This will create a non-modal dialog with handling of buttons and what not
	public BaseDialog() {
		super();
		// initBaseDialog only creates buttons and listeners; no layout happens until buildDialog.
		initBaseDialog();
	}

	public BaseDialog(Frame parentFrame, boolean bModal) {
		this(parentFrame, " ", bModal);
	}

	public BaseDialog(Frame parentFrame, String title, boolean bModal) {
		super(parentFrame, title, bModal);
		initBaseDialog();
	}

	public BaseDialog(Dialog parentFrame, boolean bModal) {
		super(parentFrame, " ", bModal);
		initBaseDialog();
	}

	public BaseDialog(Dialog parentFrame, String title, boolean bModal) {
		super(parentFrame, title, bModal);
		initBaseDialog();
	}

	/**
	 * Only OK and Cancel start with their shown flag set. The custom buttons start with empty
	 * labels, and Help gets no action because its clicks are registered later through setHelpID.
	 */
	private void initBaseDialog() {
		setBackground(SystemColor.control);
		m_buttonAlignment = ALIGN_BOTTOM_RIGHT;

		// this array helps us manage which buttons we have and how they are
		// laid out
		m_buttons = new DialogButton[BUTTON_COUNT + 1];

		m_buttons[OK] = new DialogButton(bundle
				.getString("Standard.ButtonLabel.Ok.txt"), true,
				new AbstractAction() {
					private static final long serialVersionUID = 730584530358756247L;

					public void actionPerformed(ActionEvent e) {
						onOK();
					}
				});

		m_buttons[CANCEL] = new DialogButton(bundle
				.getString("Standard.ButtonLabel.Cancel.txt"), true,
				new AbstractAction() {
					private static final long serialVersionUID = -3464925861852276735L;

					public void actionPerformed(ActionEvent e) {
						onCancel();
					}
				});

		m_buttons[CUSTOM1] = new DialogButton("", false,
				new AbstractAction() {
					private static final long serialVersionUID = 2149213026624709017L;

					public void actionPerformed(ActionEvent e) {
						onCustomOne();
					}
				});

		m_buttons[CUSTOM2] = new DialogButton("", false,
				new AbstractAction() {
					private static final long serialVersionUID = -1330125770154917538L;

					public void actionPerformed(ActionEvent e) {
						onCustomTwo();
					}
				});

		m_buttons[HELP] = new DialogButton(bundle
				.getString("Common.Help.txt"), false, null);

		m_buttons[APPLY] = new DialogButton(bundle
				.getString("Common.Apply.txt"), false,
				new AbstractAction() {
					private static final long serialVersionUID = -9221849824707864675L;

					public void actionPerformed(ActionEvent e) {
						onApply();
					}
				});

		// Labels are assigned again after construction; the Help button takes its text from a
		// different resource key than the one passed to its constructor.
		m_buttons[OK].setText(bundle.getString("Standard.ButtonLabel.Ok.txt"));
		m_buttons[CANCEL].setText(bundle
				.getString("Standard.ButtonLabel.Cancel.txt"));
		m_buttons[APPLY].setText(bundle.getString("Common.Apply.txt"));
		m_buttons[HELP].setText(bundle.getString("Standard.ButtonLabel.Help.txt"));

		// add a key listener to the buttons for the arrow keys
		KeyListener arrowKeyListener = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// ignore events in this case
			}

			// Right/Down search forward from the current button, then wrap from index 0 up to it;
			// Left/Up search backward the same way. Example: with OK, Cancel and Apply shown and
			// focus on Apply (5), Right finds nothing above 5 and wraps to OK (1). Left from OK
			// finds only the null slot 0 below it, then searches down from HELP and lands on
			// Apply.
			public void keyReleased(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_RIGHT)
						|| (e.getKeyCode() == KeyEvent.VK_DOWN)) {
					int currButton = 0;
					int nextButton = -1;

					// The listener is added only to these buttons, so the event source always
					// matches one slot.
					for (int i = 0; i <= BUTTON_COUNT; i++) {
						if (m_buttons[i] == e.getSource()) {
							currButton = i;
						}
					}
					for (int i = currButton + 1; (i <= BUTTON_COUNT)
							&& (nextButton == -1); i++) {
						if ((m_buttons[i] != null) && m_buttons[i].getVisible()
								&& m_buttons[i].isEnabled()) {
							nextButton = i;
						}
					}
					for (int i = 0; (i <= currButton) && (nextButton == -1); i++) {
						if ((m_buttons[i] != null) && m_buttons[i].getVisible()
								&& m_buttons[i].isEnabled()) {
							nextButton = i;
						}
					}
					m_buttons[nextButton].requestFocus();
				}
				if ((e.getKeyCode() == KeyEvent.VK_LEFT)
						|| (e.getKeyCode() == KeyEvent.VK_UP)) {
					int currButton = 0;
					int nextButton = -1;

					for (int i = 0; i <= BUTTON_COUNT; i++) {
						if (m_buttons[i] == e.getSource()) {
							currButton = i;
						}
					}
					for (int i = currButton - 1; (i >= 0) && (nextButton == -1); i--) {
						if ((m_buttons[i] != null) && m_buttons[i].getVisible()
								&& m_buttons[i].isEnabled()) {
							nextButton = i;
						}
					}
					for (int i = BUTTON_COUNT; (i >= currButton)
							&& (nextButton == -1); i--) {
						if ((m_buttons[i] != null) && m_buttons[i].getVisible()
								&& m_buttons[i].isEnabled()) {
							nextButton = i;
						}
					}
					m_buttons[nextButton].requestFocus();
				}
			}

			public void keyTyped(KeyEvent e) {
				// ignore events in this case
			}
		};

		m_buttons[OK].addKeyListener(arrowKeyListener);
		m_buttons[CANCEL].addKeyListener(arrowKeyListener);
		m_buttons[CUSTOM1].addKeyListener(arrowKeyListener);
		m_buttons[CUSTOM2].addKeyListener(arrowKeyListener);
		m_buttons[APPLY].addKeyListener(arrowKeyListener);
		m_buttons[HELP].addKeyListener(arrowKeyListener);

	}

	/**
	 * A null panel is ignored and the earlier one kept; once the dialog is built, a new panel is
	 * stored but not laid out, because buildDialog skips built dialogs.
	 */
	public void setDialogPanel(JPanel panel) {
		if (panel != null) {
			m_dialogPanel = panel;
		}
	}

	/**
	 * Listeners are added after buildDialog so the recursive walk reaches the caller's panel and
	 * components. Focus is requested before super.show, and for a modal dialog super.show returns
	 * only after the dialog closes.
	 */
	public void show() {
		buildDialog();

		m_keyHandler = new BaseKeyHandler();
		addKeyListener(m_keyHandler);
		addBaseKeyListeners(this, m_keyHandler);
		m_dialogCloser = new DialogCloser();
		addWindowListener(m_dialogCloser);

		if ((m_buttons[m_buttonDefault] != null)
				&& m_buttons[m_buttonDefault].getVisible()) {
			getRootPane().setDefaultButton(m_buttons[m_buttonDefault]);
		}
		if (m_firstFocus != null) {
			m_firstFocus.requestFocus();
		} else if (m_dialogPanel != null) {
			m_dialogPanel.requestFocus();
		}
		super.show();
	}

	/**
	 * Lays the dialog out once: the caller's panel fills row 0 of m_contentPanel inside an
	 * 11-pixel empty border, and adjustButtonPanel places the button panel.
	 */
	public void buildDialog() {
		if ((!isDialogBuilt()) && (m_dialogPanel != null)) {
			int constr = 0;
			Container content = getContentPane();
			content.setBackground(SystemColor.control);
			setResizable(true);

			m_contentPanel = new GridBagPanel();
			m_contentPanel.setBorder(BorderFactory.createEmptyBorder(11, 11,
					11, 11));
			m_contentPanel.addComponent(0, constr++, m_dialogPanel, 1, 1, 1.0,
					1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
			content.add(m_contentPanel);

			m_buttonPanel = new GridBagPanel();
			m_buttonPanel.setBorder(BorderFactory.createEmptyBorder(11, 0, 0,
					0));

			// Must follow the assignment of m_buttonPanel, or adjustButtonPanel would skip
			// everything. By now isDialogBuilt is true, so the button panel is placed, and pack
			// sizes the window from the equalized buttons before centering.
			adjustButtonPanel(true);

			pack();
			centerOnParent();
		}
	}

	public boolean isDialogBuilt() {
		return ((m_contentPanel != null) && (m_buttonPanel != null) && (m_dialogPanel != null));
	}

	/**
	 * Does nothing until buildDialog creates m_buttonPanel. Each button gets the largest preferred
	 * size among them, and clearing the preferred size first lets a longer new label be measured
	 * again. Example: buttons preferring 70x25 and 90x23 both become 90x25.
	 */
	private void adjustButtonPanel(boolean layoutChanged) {
		// manage the size of the buttons
		if (m_buttonPanel != null) {
			// figure out the width and height that we want
			Dimension buttonSize = new Dimension(0, 0);
			for (int i = 0; i <= BUTTON_COUNT; i++) {
				if ((m_buttons[i] != null) && m_buttons[i].isVisible()) {
					m_buttons[i].setPreferredSize(null);
					Dimension size = m_buttons[i].getPreferredSize();
					buttonSize.width = Math.max(buttonSize.width, size.width);
					buttonSize.height = Math.max(buttonSize.height,
							size.height);
				}
			}
			// now make all the buttons the same size
			for (int i = 0; i <= BUTTON_COUNT; i++) {
				if ((m_buttons[i] != null) && m_buttons[i].isVisible()) {
					m_buttons[i].setPreferredSize(buttonSize);
					m_buttons[i].setMinimumSize(buttonSize);
				}
			}

			if (layoutChanged) {
				// redo the whole thing
				m_buttonPanel.removeAll();
				// The grid position is the button constant, so the on-screen order is always OK,
				// Cancel, Custom 1, Custom 2, Apply, Help; empty grid cells left by hidden buttons
				// take no space.
				for (int i = 0; i <= BUTTON_COUNT; i++) {
					if ((m_buttons[i] != null) && m_buttons[i].getVisible()) {
						if (m_buttonAlignment == ALIGN_RIGHT_TOP) {
							m_buttonPanel.addComponent(0, i, m_buttons[i], 1,
									1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, 0, 0, 0, 6);
						} else {
							m_buttonPanel.addComponent(i, 0, m_buttons[i], 1,
									1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, 0, 6, 0, 0);
						}
					}
				}

				// The button panel goes in row 1 below the caller's panel for the two bottom
				// alignments, or column 1 beside it for right-top; adding it again moves it to the
				// new cell.
				if (isDialogBuilt()) {
					switch (m_buttonAlignment) {
					case ALIGN_BOTTOM_RIGHT:
						m_contentPanel.addComponent(0, 1, m_buttonPanel, 1, 1,
								0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.NONE, 2, 0, 0, 0);
						break;
					case ALIGN_BOTTOM_CENTER:
						m_contentPanel.addComponent(0, 1, m_buttonPanel, 1, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, 0, 0, 0, 0);
						break;
					case ALIGN_RIGHT_TOP:
						m_contentPanel.addComponent(1, 0, m_buttonPanel, 1, 1,
								0.0, 0.0, GridBagConstraints.NORTH,
								GridBagConstraints.NONE, 0, 2, 0, 0);
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds first, so calling this before show lays the dialog out early; without a dialog panel
	 * it does nothing. Example: a 300x200 dialog asked for 400x150 becomes 400x200 and is
	 * recentered.
	 */
	public void setMinimumSize(int width, int height) {
		// this function never shrinks the dialog,
		// but it will make sure we aren't too small
		buildDialog();
		if (isDialogBuilt()) {
			Dimension size = getSize();
			size.width = Math.max(width, size.width);
			size.height = Math.max(height, size.height);
			setSize(size);
			centerOnParent();
		}
	}

	/**
	 * Widens the preferred size so the title fits: the title's text advance plus 75 pixels, or 75
	 * for an empty title. Example: a title advancing 140 pixels over a panel preferring 180 gives
	 * 215. Before the dialog is displayable getGraphics returns null, the instanceof test fails,
	 * and super's size is returned unchanged.
	 */
	public Dimension getPreferredSize() {
		Dimension retValue = super.getPreferredSize();

		if (getGraphics() instanceof Graphics2D) {
			Graphics2D graphics = (Graphics2D) getGraphics();

			// calculate the minimum width we will accept
			if ((getTitle() != null) && (getTitle().length() > 0)) {
				TextLayout layout = new TextLayout(getTitle(), getFont(),
						graphics.getFontRenderContext());
				retValue.width = Math.max((int) layout.getAdvance() + 75,
						retValue.width);
			} else {
				retValue.width = Math.max(75, retValue.width);
			}
		}
		return retValue;
	}

	/**
	 * Records the result before dispose so wasOkHit can be read after show returns.
	 */
	protected void onOK() {
		m_returnValue = OK;
		dispose();
	}

	protected void onCancel() {
		m_returnValue = CANCEL;
		dispose();
	}

	/**
	 * Empty hooks for subclasses; unlike onOK and onCancel they leave the dialog open.
	 */
	protected void onApply() {
	}

	protected void onCustomOne() {
	}

	protected void onCustomTwo() {
	}

	public boolean wasOkHit() {
		return (m_returnValue == OK);
	}

	public boolean wasCancelHit() {
		return (m_returnValue == CANCEL);
	}

	// centers this dialog over its parent
	public void centerOnParent() {
		if (getParent() != null) {
			WindowUtil.centerOverWindow(this, getParent());
		} else {
			Logger.debug("dialog with no parent being centered!", this);
			WindowUtil.center(this);
		}
	}

	// moves this dialog beside another component so that they don't overlap
	public void moveToNotOverlap(Component comp) {
		// Place the dialog to the right of the component if it fits on the
		// screen, otherwise to its left
		buildDialog();
		if (isDialogBuilt()) {
			Point compLoc = comp.getLocationOnScreen();
			Dimension compSize = comp.getSize();
			Dimension findSize = getSize();
			Point newLoc = new Point(compLoc.x + compSize.width + 3,
					compLoc.y);

			if ((newLoc.x + findSize.width) > (GraphicsEnvironment
					.getLocalGraphicsEnvironment().getMaximumWindowBounds()
					.getMaxX())) {
				newLoc.x = compLoc.x - findSize.width - 3;
			}

			// now check that we haven't gone off the screen on the top or left
			newLoc.x = Math.max(newLoc.x, 0);
			newLoc.y = Math.max(newLoc.y, 0);

			// now check that we haven't gone off the screen on the bottom or
			// right
			newLoc.x = Math.min(newLoc.x,
					(int) (GraphicsEnvironment.getLocalGraphicsEnvironment()
							.getMaximumWindowBounds().getMaxX() - findSize.width));
			newLoc.y = Math.min(newLoc.y,
					(int) (GraphicsEnvironment.getLocalGraphicsEnvironment()
							.getMaximumWindowBounds().getMaxY() - findSize.height));

			setLocation(newLoc);
		}
	}

	// Override the settitle function so that we can also set the accessible
	// name of the dialog's root pane and content pane:
	public void setTitle(String title) {
		super.setTitle(title);
		getRootPane().getAccessibleContext().setAccessibleName(title);
		getContentPane().getAccessibleContext().setAccessibleName(title);
	}

	/**
	 * Only indexes 1 to BUTTON_COUNT are accepted; others are ignored. When the text has no
	 * mnemonic marker the button keeps any earlier mnemonic. The shown set is unchanged, so only
	 * the sizes are recomputed, not the layout.
	 */
	public void setButtonText(int buttonIndex, String text) {
		if ((0 < buttonIndex) && (buttonIndex <= BUTTON_COUNT)) {
			m_buttons[buttonIndex].setText(Util
					.getLabelWithoutMnemonic(text));
			int index = Util.getDisplayedMnemonicIndex(text);
			if (index > -1) {
				int mnemonic = Util.getDisplayedMnemonic(text);
				m_buttons[buttonIndex].setMnemonic(mnemonic);
				m_buttons[buttonIndex].setDisplayedMnemonicIndex(index);
			}
			adjustButtonPanel(false);
		}
	}

	/**
	 * Changes only the stored flag, since DialogButton.setVisible does not hide the component,
	 * then relays out the panel so the button is added or dropped.
	 */
	public void setButtonShown(int buttonIndex, boolean visible) {
		if ((0 < buttonIndex) && (buttonIndex <= BUTTON_COUNT)) {
			m_buttons[buttonIndex].setVisible(visible);
			adjustButtonPanel(true);
		}
	}

	/**
	 * No relayout; a disabled button stays in place but is skipped by arrow-key navigation.
	 */
	public void setButtonEnabled(int buttonIndex, boolean enable) {
		if ((0 < buttonIndex) && (buttonIndex <= BUTTON_COUNT)) {
			m_buttons[buttonIndex].setEnabled(enable);
		}
	}

	/**
	 * An unchanged value is ignored, avoiding a needless relayout.
	 */
	public void setButtonAlignment(int alignment) {
		if (alignment != m_buttonAlignment) {
			m_buttonAlignment = alignment;
			adjustButtonPanel(true);
		}
	}

	/**
	 * Takes effect only at the next show, which sets the root pane's default button.
	 */
	public void setButtonDefault(int buttonIndex) {
		if (buttonIndex != m_buttonDefault) {
			m_buttonDefault = buttonIndex;
			adjustButtonPanel(false);
		}
	}

	public void setHelpID(SASJavaHelp javaHelp, String id) {
		setHelpID(javaHelp, javaHelp.getDocProduct(), id);
	}

	/**
	 * With a help object, the Help button is shown and this dialog becomes the help object's
	 * activation window, with the previous one saved for dispose. The help key on the content pane
	 * and clicks on the Help button are registered with the given product and id. With null, Help
	 * is hidden.
	 */
	public void setHelpID(SASJavaHelp javaHelp, String docProduct, String id) {
		m_sasHelp = javaHelp;
		if (javaHelp != null) {
			setButtonShown(HELP, true);
			m_oldSasHelpWindow = javaHelp.getActivationWindow();
			javaHelp.setActivationWindow(this);
			javaHelp.enableHelpKey(getContentPane(), docProduct, id);
			javaHelp.enableHelpOnClick(m_buttons[HELP], docProduct, id);
		} else {
			setButtonShown(HELP, false);
		}
	}

	public void setFirstFocus(Component comp) {
		m_firstFocus = comp;
	}

	public Component getFirstFocus() {
		return m_firstFocus;
	}

	/**
	 * Binds each button's mnemonic, pressed alone without modifiers, to that button's action
	 * anywhere inside the content panel, whatever its shown flag; Help gets no binding. It builds
	 * the dialog first so m_contentPanel exists, and mnemonics should already be set.
	 */
	public void addShortKeyAccelerators() {
		buildDialog();
		if (m_contentPanel != null) {
			m_contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke(m_buttons[OK].getMnemonic(), 0),
					"onOK");
			m_contentPanel.getActionMap().put("onOK",
					m_buttons[OK].getAction());

			m_contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke(m_buttons[CANCEL].getMnemonic(), 0),
					"onCancel");
			m_contentPanel.getActionMap().put("onCancel",
					m_buttons[CANCEL].getAction());

			m_contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke(m_buttons[CUSTOM1].getMnemonic(), 0),
					"onCustom1");
			m_contentPanel.getActionMap().put("onCustom1",
					m_buttons[CUSTOM1].getAction());

			m_contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke(m_buttons[CUSTOM2].getMnemonic(), 0),
					"onCustom2");
			m_contentPanel.getActionMap().put("onCustom2",
					m_buttons[CUSTOM2].getAction());

			m_contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke(m_buttons[APPLY].getMnemonic(), 0),
					"onApply");
			m_contentPanel.getActionMap().put("onApply",
					m_buttons[APPLY].getAction());
		}
	}

	/**
	 * Clears references and removes the key handler from every descendant and the window closer,
	 * restoring the help activation window before the window's own disposal. Afterwards
	 * isDialogBuilt is false and every button slot is null.
	 */
	public void dispose() {
		m_dialogPanel = null;
		m_firstFocus = null;
		m_buttonPanel = null;
		for (int i = 0; i <= BUTTON_COUNT; i++) {
			m_buttons[i] = null;
		}
		removeBaseKeyListeners(this, m_keyHandler);
		removeKeyListener(m_keyHandler);
		removeWindowListener(m_dialogCloser);
		m_dialogCloser = null;
		m_keyHandler = null;
		if (m_sasHelp != null) {
			m_sasHelp.setActivationWindow(m_oldSasHelpWindow);
		}

		super.dispose();
	}

	// dispose the window when the X is hit from the title-bar of the dialog
	class DialogCloser extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			dispose();
		}

		public void actionPerformed(ActionEvent event) {
			dispose();
		}
	}

	// listen for the ESCAPE keypress as well
	class BaseKeyHandler extends KeyAdapter {
		/**
		 * The Escape key's typed character has code 27, the same value as VK_ESCAPE; the dialog
		 * closes without setting a result.
		 */
		public void keyTyped(KeyEvent event) {
			if (event.getKeyChar() == KeyEvent.VK_ESCAPE) {
				dispose();
			}
		}
	}

	/**
	 * Walks the tree depth-first and attaches the handler to every focusable component. A
	 * JComboBox and everything inside it are skipped, so Escape typed there does not reach this
	 * handler.
	 */
	private void addBaseKeyListeners(Container container,
			BaseKeyHandler keyHandler) {
		Component[] components = container.getComponents();

		for (int index = 0; index < components.length; index++) {
			// don't put dialog listeners on combo-boxes or their children
			if (!(components[index] instanceof JComboBox)) {
				if (components[index] instanceof Container) {
					addBaseKeyListeners((Container) components[index],
							keyHandler);
				}
				if (components[index].isFocusable()) {
					components[index].addKeyListener(keyHandler);
				}
			}
		}
	}

	/**
	 * Unlike the add walk, this one enters combo boxes too; removing a listener that was never
	 * added does nothing.
	 */
	private void removeBaseKeyListeners(Container container,
			BaseKeyHandler keyHandler) {
		Component[] components = container.getComponents();

		for (int index = 0; index < components.length; index++) {
			if (components[index] instanceof Container) {
				removeBaseKeyListeners((Container) components[index],
						keyHandler);
			}
			if (components[index].isFocusable()) {
				components[index].removeKeyListener(keyHandler);
			}
		}
	}

	// a subclass of a JButton that we use for the dialogs so we can set values
	// in
	// them and not override the default JButton functions
	public class DialogButton extends JButton {
		private static final long serialVersionUID = -3967607976373898835L;

		private boolean m_buttonVisible;

		public DialogButton(String text, boolean visible, AbstractAction action) {
			super(Util.getLabelWithoutMnemonic(text));
			int index = Util.getDisplayedMnemonicIndex(text);
			if (index > -1) {
				int mnemonic = Util.getDisplayedMnemonic(text);
				setMnemonic(mnemonic);
				setDisplayedMnemonicIndex(index);
			}
			m_buttonVisible = visible;
			if (action != null) {
				// setAction copies the action's name into the button text, and these actions have
				// none, so the label is set again afterwards.
				setAction(action);
				setText(Util.getLabelWithoutMnemonic(text));
			}
		}

		public boolean getVisible() {
			return m_buttonVisible;
		}

		public void setVisible(boolean flag) {
			// just save it instead of actually hiding the button
			// it will be used later.
			m_buttonVisible = flag;
		}
	}
}
