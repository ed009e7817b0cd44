package com.ralnoro.workspace.visuals;

import com.ralnoro.app.PickList;
import com.ralnoro.app.Plugin;
import com.ralnoro.app.Repository;
import com.ralnoro.app.RepositoryException;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * About box showing environment, plugin manifest and jar information.
 */
public class WsAboutBox extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	protected JPanel m_pnlMain;
	protected JLabel m_lblTitle;

	protected JScrollPane m_scrENVinfo, m_scrPRSinfo, m_scrJARinfo;
	/**
	 * Name compared with each plugin's getName() to choose the manifest shown in the plugin
	 * section.
	 */
	protected String m_sVJRPluginName;

	protected JLabel m_lblIcon;
	protected JButton m_btnOk;

	protected JButton m_btnLegal;

	protected Vector m_vEnvironmentInfo, m_vManifestInfo;
	/**
	 * Assigned only after the delegated constructor has finished, so initialize() sees null here;
	 * the Legal button reads it at click time, when it is already set.
	 */
	private WAdminResource m_parentbundle;

	private static final WAdminResource m_bundle = WAdminResource.getBundle(WsAboutBox.class);

	protected static Color SAS_BLUE = new Color(0x00, 0x31, 0x9c);
	protected static Color DRK_BLUE = new Color(0x1a, 0x08, 0x80);

	private String m_sCopyright;
	private String m_sThirdPartyNotices;

	/**
	 * When non-null, this text replaces the whole first environment row, label included.
	 */
	private String m_sVersion;

	/**
	 * Row order of the environment list; each label is also the key that getEnvironmentInfo
	 * compares against to choose which property to append.
	 */
	String m_sEnvArray[] = { m_bundle.getString("WsAboutBox.label.versioninfo.txt"),
			m_bundle.getString("WsAboutBox.label.OSVersion.txt"),
			m_bundle.getString("WsAboutBox.label.Architecture.txt"),
			m_bundle.getString("WsAboutBox.label.JREVersion.txt"), m_bundle.getString("WsAboutBox.label.JREPath.txt"),
			m_bundle.getString("WsAboutBox.label.ServerVersion.txt"),
			m_bundle.getString("WsAboutBox.label.CurrentUser.txt"),
			m_bundle.getString("WsAboutBox.label.UserHome.txt"),
			m_bundle.getString("WsAboutBox.label.WorkingDir.txt") };

	/**
	 * Manifest attribute names as they resolve from the bundle; an attribute appears in this order
	 * only if its name equals one of these strings exactly.
	 */
	String m_sKeyArray[] = { m_bundle.getString("WsAboutBox.label.Extension-Name.txt"),
			m_bundle.getString("WsAboutBox.label.Main-Class.txt"),
			m_bundle.getString("WsAboutBox.label.Implementation-Version.txt"),
			m_bundle.getString("WsAboutBox.label.Implementation-Title.txt"),
			m_bundle.getString("WsAboutBox.label.Implementation-Vendor.txt"),
			m_bundle.getString("WsAboutBox.label.Implementation-Vendor-Id.txt"),
			m_bundle.getString("WsAboutBox.label.Specification-Version.txt"),
			m_bundle.getString("WsAboutBox.label.Specification-Title.txt"),
			m_bundle.getString("WsAboutBox.label.Specification-Vendor.txt"),
			m_bundle.getString("WsAboutBox.label.Manifest-Version.txt") };

	public WsAboutBox(ImageIcon icon, String title, WAdminResource bundle, String sJarName) {
		// Passes no version string, so the first environment row shows the workspace application
		// version.
		this(Workspace.getWorkspace(), icon, title, sJarName);

		m_parentbundle = bundle;

	}

	public WsAboutBox(JFrame frmParent, Icon icon, String title, String sVJRPluginName, String sVersion) {
		super(frmParent, title, true);
		m_lblIcon = new JLabel();
		m_lblIcon.setIcon(icon);
		m_sVJRPluginName = sVJRPluginName;
		m_sVersion = sVersion;

		// Size is fixed: layoutWidgets sets the preferred width from the icon, and pack() applies
		// it once.
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		initialize();

		layoutWidgets();
		pack();

		center();
	}

	public WsAboutBox(JFrame frmParent, Icon icon, String title, String sVJRPluginName) {
		this(frmParent, icon, title, sVJRPluginName, null);
	}

	public void setCopyright(String sCopyright) {
		m_sCopyright = sCopyright;
	}

	public String getCopyright() {
		return m_sCopyright;
	}

	public void setThirdPartyNotices(String sNotices) {
		m_sThirdPartyNotices = sNotices;
	}

	public String getThirdPartyNotices() {
		return m_sThirdPartyNotices;
	}

	protected void initialize() {

		m_pnlMain = new JPanel();

		m_lblTitle = new JLabel();

		m_btnOk = new JButton(m_bundle.getString("Common.OK.txt"));
		m_btnOk.addActionListener(this);
		// WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog wherever focus is inside it, not
		// only when the OK button has focus.
		m_btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"cancel");
		m_btnOk.getActionMap().put("cancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		m_btnLegal = new JButton(m_bundle.getString("Common.LegalNotices.txt"));
		m_btnLegal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Looked up when the button is pressed, so setCopyright and setThirdPartyNotices
				// calls made after construction still take effect when no parent bundle exists.
				String copyright = (m_parentbundle != null) ? m_parentbundle.getString("aboutDialog.copyright.txt")
						: m_sCopyright;
				String thirdParty = (m_parentbundle != null) ? m_parentbundle
						.getRawString("aboutDialog.thirdPartyInfo.txt") : m_sThirdPartyNotices;
				LegalNoticeDialog legalDialog = new LegalNoticeDialog(WsAboutBox.this, copyright, thirdParty);
				legalDialog.setVisible(true);
			}
		});

		m_scrENVinfo = new JScrollPane();
		m_scrENVinfo.setBackground(SystemColor.control);
		m_scrENVinfo.getViewport().setBackground(SystemColor.control);
		m_scrENVinfo.setBorder(BorderFactory.createTitledBorder(m_bundle.getString("WsAboutBox.label.ENVinfo.txt")));
		m_vEnvironmentInfo = getEnvironmentInfo();
		JList tmpList = new JList(m_vEnvironmentInfo);
		tmpList.setBackground(SystemColor.control);
		m_scrENVinfo.getViewport().add(tmpList);

		m_scrPRSinfo = new JScrollPane();
		m_scrPRSinfo.setBackground(SystemColor.control);
		m_scrPRSinfo.getViewport().setBackground(SystemColor.control);
		m_scrPRSinfo.setBorder(BorderFactory.createTitledBorder(m_bundle.getString("WsAboutBox.label.PRSinfo.txt")));
		Manifest wadminManifest = null;
		Plugin[] loadVJRPlugins = new Plugin[0];
		try {
			// The picklist file is read from the workspace install directory. Any failure is
			// caught below: if find throws, the plugin array stays empty, and the JAR section then
			// shows only its no-jars message.
			loadVJRPlugins = Repository.getDefaultRepository().find(
					new PickList(new FileReader(new File(Workspace.getWorkspace().getInstallDir() + File.separatorChar
							+ "picklist"))));
			// The loop does not stop at the first match, so if two plugins share the name, the
			// last one's manifest is used.
			for (int i = 0; i < loadVJRPlugins.length; i++) {
				if (loadVJRPlugins[i].getName().equals(m_sVJRPluginName)) {
					wadminManifest = loadVJRPlugins[i].getBundleManifest();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing plugin or manifest still fills the section, with one placeholder row per key
		// label.
		if (wadminManifest == null) {
			m_vManifestInfo = getDummyManifestInfo();
		} else {
			m_vManifestInfo = getManifestInfo(wadminManifest);
		}
		tmpList = new JList(m_vManifestInfo);
		tmpList.setBackground(SystemColor.control);
		// An empty vector comes back when the manifest's main attributes are empty; the list is
		// then left out of the viewport and the titled border appears empty.
		if (m_vManifestInfo.size() > 0) {
			m_scrPRSinfo.getViewport().add(tmpList);
		}

		m_scrJARinfo = new JScrollPane();
		m_scrJARinfo.setBackground(SystemColor.control);
		m_scrJARinfo.getViewport().setBackground(SystemColor.control);
		m_scrJARinfo.setBorder(BorderFactory.createTitledBorder(m_bundle.getString("WsAboutBox.label.JARinfo.txt")));
		Vector jarlist = getJarfileInfo(loadVJRPlugins);
		tmpList = new JList(jarlist);
		tmpList.setBackground(SystemColor.control);
		// getJarfileInfo always returns at least one row, either the plugin entries or the no-jars
		// message, so this list is always added.
		if (jarlist.size() > 0) {
			m_scrJARinfo.getViewport().add(tmpList);
		}

		// make the font 50% bigger for title.
		Font fntLabel = m_lblTitle.getFont();
		// Example: a 12-point label font becomes 18 points; the float argument sets the size and
		// the style argument forces plain.
		Font fntTitle = fntLabel.deriveFont(Font.PLAIN, (float) (fntLabel.getSize() * 1.5));
		m_lblTitle.setFont(fntTitle);
	}

	protected void layoutWidgets() {
		m_pnlMain.setLayout(new GridBagLayout());
		// The icon and the three scroll panes each span both columns; the panes share extra height
		// equally through their weight of 1.0.
		m_pnlMain.add(m_lblIcon, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		m_pnlMain.add(m_scrENVinfo, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

		m_pnlMain.add(m_scrPRSinfo, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

		m_pnlMain.add(m_scrJARinfo, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

		// Weight 1.0 with an EAST anchor pushes OK to the right edge of column 0, beside the Legal
		// button in column 1.
		m_pnlMain.add(m_btnOk, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		m_pnlMain.add(m_btnLegal, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));

		// panel width follows the icon width
		m_pnlMain.setPreferredSize(new Dimension(m_lblIcon.getPreferredSize().width, m_pnlMain.getPreferredSize().height));

		setContentPane(m_pnlMain);
		// Enter triggers OK, which disposes the dialog through actionPerformed.
		getRootPane().setDefaultButton(m_btnOk);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == m_btnOk) {
			dispose();
		}
	}

	/**
	 * Builds one "label, separator text, value" row per entry of m_sEnvArray, choosing the value
	 * by comparing the label against each bundle string in turn. If two labels resolve to the same
	 * text, the first matching branch fills both rows.
	 */
	private Vector getEnvironmentInfo() {
		Vector vecEnvInfo = new Vector();
		for (int i = 0; i < m_sEnvArray.length; i++) {
			String strEnvKey = m_sEnvArray[i];
			if (strEnvKey.compareTo(m_bundle.getString("WsAboutBox.label.versioninfo.txt")) == 0) {
				if (m_sVersion != null) {
					vecEnvInfo.addElement(m_sVersion);
				} else {
					vecEnvInfo.addElement(strEnvKey + m_bundle.getString("Common.Equal.txt")
							+ (Workspace.getWorkspace()).getApplicationVersionNumber());
				}
			} else if (strEnvKey.compareTo(m_bundle.getString("WsAboutBox.label.OSVersion.txt")) == 0) {
				vecEnvInfo.addElement(strEnvKey + m_bundle.getString("Common.Equal.txt")
						+ System.getProperty("os.name") + " " + System.getProperty("os.version"));
			} else if (strEnvKey.compareTo(m_bundle.getString("WsAboutBox.label.Architecture.txt")) == 0) {
				vecEnvInfo.addElement(strEnvKey + m_bundle.getString("Common.Equal.txt")
						+ System.getProperty("os.arch"));
			} else if (strEnvKey.compareTo(m_bundle.getString("WsAboutBox.label.JREVersion.txt")) == 0) {
				vecEnvInfo.addElement(strEnvKey + m_bundle.getString("Common.Equal.txt")
						+ System.getProperty("java.version"));
			} else if (strEnvKey.compareTo(m_bundle.getString("WsAboutBox.label.JREPath.txt")) == 0) {
				vecEnvInfo
						.addElement(strEnvKey + m_bundle.getString("Common.Equal.txt") + System.getProperty("java.home"));
			} else if (strEnvKey.compareTo(m_bundle.getString("WsAboutBox.label.ServerVersion.txt")) == 0) {
				// The server version is queried only when a metadata-server handle exists;
				// otherwise the row shows the no-connection text.
				String strVersion = m_bundle.getString("WsAboutBox.NoConnection.txt");
				if ((Workspace.getWorkspace()).getCMRHandle() != null) {
					strVersion = Integer.toString(Workspace.getMetadataServerVersionNumber());
				}
				vecEnvInfo.addElement(strEnvKey + m_bundle.getString("Common.Equal.txt") + strVersion);
			} else if (strEnvKey.compareTo(m_bundle.getString("WsAboutBox.label.CurrentUser.txt")) == 0) {
				vecEnvInfo.addElement(strEnvKey + m_bundle.getString("Common.Equal.txt")
						+ System.getProperty("user.name"));
			} else if (strEnvKey.compareTo(m_bundle.getString("WsAboutBox.label.UserHome.txt")) == 0) {
				vecEnvInfo
						.addElement(strEnvKey + m_bundle.getString("Common.Equal.txt") + System.getProperty("user.home"));
			} else if (strEnvKey.compareTo(m_bundle.getString("WsAboutBox.label.WorkingDir.txt")) == 0) {
				vecEnvInfo.addElement(strEnvKey + m_bundle.getString("Common.Equal.txt") + System.getProperty("user.dir"));
			}
		}
		return vecEnvInfo;
	}

	/**
	 * Gives one row per key label with the null text as its value, so the plugin section keeps its
	 * shape when no manifest was found.
	 */
	private Vector getDummyManifestInfo() {
		Vector result = new Vector();
		for (int i = 0; i < m_sKeyArray.length; i++) {
			result.addElement(m_sKeyArray[i] + m_bundle.getString("Common.Equal.txt") + m_bundle.getString("Common.Null.txt"));
		}

		return result;
	}

	/**
	 * Produces display rows for a manifest: one empty slot is reserved for each key label,
	 * matching attributes fill their slot, and all other attributes go to an overflow list
	 * appended at the end. For example, with ten labels and a manifest holding only
	 * Manifest-Version and Created-By, slot 9 is filled, the nine empty slots are dropped, and the
	 * result is Manifest-Version followed by Created-By. A null manifest yields the placeholder
	 * rows, empty attributes yield an empty vector, and an exception is logged and returns
	 * whatever was built so far.
	 */
	private Vector getManifestInfo(Manifest mf) {
		Vector result = new Vector();
		try {
			if (null == mf) {
				for (int i = 0; i < m_sKeyArray.length; i++) {
					result.addElement(m_sKeyArray[i] + m_bundle.getString("Common.Equal.txt")
							+ m_bundle.getString("Common.Null.txt"));
				}
				return result;

			}

			Attributes attr = mf.getMainAttributes();
			Vector vOtherKeyValues = new Vector();
			if (attr.isEmpty()) {
				return result;
			}

			for (int i = 0; i < m_sKeyArray.length; i++) {
				// Empty strings mark unfilled slots; this relies on a real row never being empty,
				// which holds because every row contains the key and separator.
				result.addElement("");
			}

			String keystr = null;
			Object keyobj = null;
			Set ks = attr.keySet();
			Iterator ki = ks.iterator();

			while (ki.hasNext()) {
				boolean bKeyMatch = false;
				keyobj = ki.next();

				// are any of the keys the ones we want to
				// display in the user friendly order
				keystr = keyobj.toString();

				for (int i = 0; i < m_sKeyArray.length; i++) {
					if (keystr.equals(m_sKeyArray[i])) {
						result.set(i, keystr + m_bundle.getString("Common.Equal.txt") + attr.getValue(keystr));
						bKeyMatch = true;
						break;
					}
				}
				if (!bKeyMatch) {
					vOtherKeyValues.addElement(keystr + m_bundle.getString("Common.Equal.txt") + attr.getValue(keystr));
				}
			}
			// Removes from the end so that each removal leaves the indices of the slots not yet
			// checked unchanged.
			for (int i = result.size() - 1; i >= 0; i--) {
				if ((result.elementAt(i)).toString().equals("")) {
					result.remove(i);
				}
			}
			if (vOtherKeyValues.size() > 0) {
				Iterator OKVit = vOtherKeyValues.iterator();
				while (OKVit.hasNext())
					result.addElement(OKVit.next().toString());
			}

			return result;

		} catch (Exception ex) {
			Workspace.getDefaultLogger().error("", ex);
			return result;
		}
	}

	/**
	 * Each row is a two-element vector holding the plugin name and its manifest rows; the JList
	 * shows it through its toString(). A plugin whose manifest throws RepositoryException is
	 * skipped, and the message row is added only when no plugin succeeded, including when the
	 * array is empty.
	 */
	private Vector getJarfileInfo(Plugin[] loadVJRPlugins) {
		Vector result = new Vector();
		Vector tmpinfo = new Vector();

		boolean jarsFound = false;
		for (int i = 0; i < loadVJRPlugins.length; i++) {
			try {
				tmpinfo = getManifestInfo(loadVJRPlugins[i].getBundleManifest());
				Collection c = new Vector();
				c.add(loadVJRPlugins[i].getName());
				c.add(tmpinfo);
				result.addElement(c);
				jarsFound = true;

			} catch (RepositoryException re) {
				// don't do anything just continue to next
				// Will use jarsFound, to output that no
				// jars were found.
			}

		}
		if (!jarsFound) {
			result.addElement(m_bundle.formatString("WsAboutBox.NoJars.txt", new File("").toString()));
		}

		return result;
	}

	/**
	 * Accepts file names ending with the given suffix; the test is case-sensitive and ignores the
	 * directory.
	 */
	class FileExtension implements FilenameFilter {
		private String m_extension;

		public FileExtension(String ext) {
			m_extension = ext;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(m_extension);
		}
	}

	/**
	 * Centers the dialog over its parent, then clamps it to the screen. Example: a parent at
	 * (100,100) sized 800x600 and a dialog of 400x300 give (300,250). On a 1024-wide screen the
	 * largest x is 624; a dialog wider than the screen is placed at x=0.
	 */
	private void center() {
		Dimension szDialog = this.getPreferredSize();
		Dimension szParent = this.getParent().getSize();
		Dimension szScreen = this.getToolkit().getScreenSize();
		int x, y;
		Point ptParent = this.getParent().getLocation();

		x = ptParent.x + (szParent.width - szDialog.width) / 2;
		y = ptParent.y + (szParent.height - szDialog.height) / 2;

		// ensure we stay on the screen

		x = Math.max(0, Math.min(x, szScreen.width - szDialog.width));
		// Math.min runs first, so when the dialog is larger than the screen the negative bound is
		// replaced by 0 and the top-left corner stays visible.
		y = Math.max(0, Math.min(y, szScreen.height - szDialog.height));

		this.setLocation(x, y);
	}

}
