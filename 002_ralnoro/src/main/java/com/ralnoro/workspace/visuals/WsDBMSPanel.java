/*
 * Builds a Swing panel for configuring a library: an editable libref combo box, an engine combo
 * box, a card area holding one engine-specific sub-panel per engine, and a free-text options
 * field. The constructor creates all seventeen engine panels, then calls initialize to build the
 * widgets and layoutWidgets to place them and register each panel as a named card. Choosing an
 * engine calls setEnginePanel, which records the engine code in m_ConnectType, shows the matching
 * card and makes that panel current. doDataExchange, enablepanel, disablePanel and
 * getlibnameparams then all dispatch on that shared engine state.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAdminResource;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Basic physical library configuration panel.
 */
public class WsDBMSPanel extends WAPanel {
	/**
	 * Version ID for serialization
	 */
	private static final long serialVersionUID = 1L;

	protected WAComboBox m_engineField;
	protected WAComboBox m_librefField;
	/**
	 * Host container for the engine cards; layoutWidgets gives it m_EngineTypeCards as its layout
	 * and adds one card per engine panel.
	 */
	protected WAPanel m_EngineType;
	protected JTable m_standoptions;
	protected JTextField m_addoptions;
	protected WsSASPanel m_SASType;
	protected WsDB2UDBPanel m_DB2UDBType;
	protected WsDB2OS390Panel m_DB2OS390Type;
	protected WsOraclePanel m_OracleType;
	protected WsOdbcPanel m_OdbcType;
	protected WsTeradataPanel m_TeradataType;
	protected WsSQLServerPanel m_SQLServerType;
	protected WsSybasePanel m_SybaseType;
	protected WsNeoviewPanel m_NeoviewType;
	protected WsAsterPanel m_AsterType;
	protected WsSybaseIQPanel m_SybaseIQType;
	protected WsGreenplumPanel m_GreenplumType;
	protected WsFederationServerPanel m_FederationServerType;
	protected WsPostgresPanel m_PostgresType;
	protected WsSASIOHNAPanel m_SAPHANAType;
	protected WsVerticaPanel m_VERTICAType;
	protected WsNetezzaPanel m_NetezzaType;

	/**
	 * Switches the visible engine panel by card name, so the names used in setEnginePanel must
	 * match the names given in layoutWidgets.
	 */
	protected CardLayout m_EngineTypeCards;
	/**
	 * The panel that doDataExchange delegates to; it starts as the SAS panel because the SAS card
	 * is added first and is therefore the one a CardLayout shows initially.
	 */
	protected WsEngineSpecificPanel m_currentEnginePanel;
	protected JLabel librefLabel;
	protected JLabel engineLabel;
	protected JLabel addoptlabel;
	protected String librefs;
	protected String db2udblibref;
	protected String db2os390libref;
	protected String oralibref;
	protected String odbclibref;
	protected String teradatalibref;
	protected String sqlserverlibref;
	protected String sybaselibref;

	protected TitledBorder titledBorder1;
	/**
	 * Added to the libref combo by initialize only when non-null.
	 */
	protected String m_strLibRef = null;
	private int m_engine = 0; // if this is set it is used instead of list
	private int[] m_engineArray = { 0 }; // if this array is set it is used
											// instead of all the engines

	public static final int ENGINESAS = 1;
	/**
	 * Engine codes run from 1 to 17 with no gaps, and code n pairs with nickname[n - 1] and with
	 * combo position n - 1; the engine listener depends on that pairing.
	 */
	public static final int ENGINEORACLE = 2;
	public static final int ENGINEODBC = 3;
	public static final int ENGINETeradata = 4;
	public static final int ENGINESQLServer = 5;
	public static final int ENGINESYBASE = 6;
	public static final int ENGINEDB2UDB = 7;
	public static final int ENGINEDB2OS390 = 8;
	public static final int ENGINENEOVIEW = 9;
	public static final int ENGINENETEZZA = 10;
	public static final int ENGINEASTER = 11;
	public static final int ENGINESYBASEIQ = 12;
	public static final int ENGINEGREENPLUM = 13;
	public static final int ENGINEFEDERATIONSERVER = 14;
	public static final int ENGINEPOSTGRES = 15;
	public static final int ENGINESAPHANA = 16;
	public static final int ENGINEVERTICA = 17;

	
	/**
	 * Current engine code; it starts as SAS to agree with the initial card and
	 * m_currentEnginePanel, and setEnginePanel updates it.
	 */
	protected int m_ConnectType = ENGINESAS;

	/**
	 * Display names in engine-code order, so index = code - 1 (ENGINEORACLE = 2 gives "ORACLE").
	 * Several entries double as card names in setEnginePanel, so renaming one here must be matched
	 * in layoutWidgets.
	 */
	private static final String[] nickname = { "SAS", "ORACLE", "ODBC", "Teradata", "SQLServer", "SYBASE",
			"DB2/UDB", "DB2OS390", "NEOVIEW", "NETEZZA", "ASTER", "SYBASEIQ", "GREENPLM", "FEDSVR", "POSTGRES",
			"SASIOHNA", "VERTICA" };

	private static WAdminResource bundle = WAdminResource.getBundle(WsDBMSPanel.class);

	/**
	 * Every engine panel and the CardLayout must exist before layoutWidgets runs, because it adds
	 * those panels as cards under that layout.
	 */
	public WsDBMSPanel() {
		m_EngineType = new WAPanel();
		m_SASType = new WsSASPanel();
		m_OracleType = new WsOraclePanel();
		m_OdbcType = new WsOdbcPanel();
		m_TeradataType = new WsTeradataPanel();
		m_SQLServerType = new WsSQLServerPanel();
		m_SybaseType = new WsSybasePanel();
		m_DB2UDBType = new WsDB2UDBPanel();
		m_DB2OS390Type = new WsDB2OS390Panel();
		m_NeoviewType = new WsNeoviewPanel();
		m_NetezzaType = new WsNetezzaPanel();
		m_AsterType = new WsAsterPanel();
		m_SybaseIQType = new WsSybaseIQPanel();
		m_GreenplumType = new WsGreenplumPanel();
		m_FederationServerType = new WsFederationServerPanel();
		m_PostgresType = new WsPostgresPanel();
		m_SAPHANAType = new WsSASIOHNAPanel();
		m_VERTICAType = new WsVerticaPanel();
		m_EngineTypeCards = new CardLayout();
		m_currentEnginePanel = m_SASType;

		initialize();
		layoutWidgets();
	}

	/**
	 * Maps an engine code to its sub-panel without changing the current selection; any code
	 * outside 1 to 17, such as 0 or 18, yields null.
	 */
	public WsEngineSpecificPanel getEngineSpecificPanel(int engineType) {
		if (engineType == ENGINESAS)
			return m_SASType;
		else if (engineType == ENGINEORACLE)
			return m_OracleType;
		else if (engineType == ENGINEODBC)
			return m_OdbcType;
		else if (engineType == ENGINETeradata)
			return m_TeradataType;
		else if (engineType == ENGINESQLServer)
			return m_SQLServerType;
		else if (engineType == ENGINESYBASE)
			return m_SybaseType;
		else if (engineType == ENGINEDB2UDB)
			return m_DB2UDBType;
		else if (engineType == ENGINEDB2OS390)
			return m_DB2OS390Type;
		else if (engineType == ENGINENEOVIEW)
			return m_NeoviewType;
		else if (engineType == ENGINENETEZZA)
			return m_NetezzaType;
		else if (engineType == ENGINEASTER)
			return m_AsterType;
		else if (engineType == ENGINESYBASEIQ)
			return m_SybaseIQType;
		else if (engineType == ENGINEGREENPLUM)
			return m_GreenplumType;
		else if (engineType == ENGINEFEDERATIONSERVER)
			return m_FederationServerType;
		else if (engineType == ENGINEPOSTGRES)
			return m_PostgresType;
		else if (engineType == ENGINESAPHANA)
			return m_SAPHANAType;
		else if (engineType == ENGINEVERTICA)
			return m_VERTICAType;
		else
			return null;
	}

	/**
	 * Method : setLibRef
	 * 
	 * @param String
	 *            strLibRef
	 * 
	 * @return void
	 * 
	 * Description : Inserts libref:
	 * 
	 */
	public void setLibRef(String strLibRef) {
		// The string is added, then looked up and selected, so it becomes the value
		// getLibrefParams returns.
		m_librefField.addItem(strLibRef);
		int sel = m_librefField.getIndexOf(strLibRef);
		m_librefField.setSelectedIndex(sel);
	}

	@Override
	public boolean doDataExchange(boolean saveToModel) throws MdException, RemoteException {
		// Only the current engine panel exchanges data, and the result is always true; the libref,
		// engine and options fields are read through their getters instead.
		m_currentEnginePanel.doDataExchange(saveToModel);

		return true;
	}

	protected void initialize() {
		// During construction both fields still hold their initial values (0 and {0}), so the else
		// branch runs and the box gets every nickname. The first two branches apply only when a
		// positive value is present.
		if (m_engine > 0) {
			m_engineField = new WAComboBox();
			m_engineField.addItem(nickname[m_engine]);
		} else if (m_engineArray[0] > 0) {
			m_engineField = new WAComboBox();
			for (int i = 0; i < m_engineArray.length; i++) {
				m_engineField.addItem(nickname[m_engineArray[i]]);
			}
		} else {
			// In this branch the combo order equals nickname order, so selected index i means
			// engine code i + 1.
			m_engineField = new WAComboBox(nickname);
		}
		// Editable (set below), so getLibrefParams may return typed text as well as added entries.
		m_librefField = new WAComboBox();	
		if (m_strLibRef != null)
			m_librefField.addItem(m_strLibRef);

		m_addoptions = new JTextField();

		// labels
		engineLabel = new JLabel(bundle.getString("WsDBMSPanel.Label.enginename.txt"));
		librefLabel = new JLabel(bundle.getString("WsDBMSPanel.Label.libname.txt"));
		addoptlabel = new JLabel(bundle.getString("WsDBMSPanel.Label.addopt.txt"));

		// Set tool tips
		m_librefField.setToolTipText(bundle.getString("WsDBMSPanel.LibrefToolTip.txt"));
		m_engineField.setToolTipText(bundle.getString("WsDBMSPanel.EnginenameToolTip.txt"));
		m_addoptions.setToolTipText(bundle.getString("WsDBMSPanel.addoptionsToolTip.txt"));

		// Set Mnemonics for the Labels
		engineLabel.setDisplayedMnemonic(bundle.getString("WsDBMSPanel.engine.mnem").charAt(0));
		// Each mnemonic is the first character of its resource string, so an empty resource value
		// would make charAt(0) throw.
		librefLabel.setDisplayedMnemonic(bundle.getString("WsDBMSPanel.libref.mnem").charAt(0));
		addoptlabel.setDisplayedMnemonic(bundle.getString("WsDBMSPanel.addoptions.mnem").charAt(0));

		m_librefField.setEditable(true);
		// Set engine panel when select changes
		m_engineField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Converts the zero-based position to an engine code: position 0 ("SAS") gives
				// ENGINESAS = 1. An index of -1 would give 0, which matches no case in
				// setEnginePanel. The listener is registered only after the box is filled, so
				// filling it cannot reach setEnginePanel before layoutWidgets has installed the
				// cards.
				setEnginePanel(m_engineField.getSelectedIndex() + 1);
			}
		});

	}

	protected void layoutWidgets() {
		m_EngineType.setLayout(m_EngineTypeCards);
		// The first card added is the one shown until setEnginePanel picks another, which is why
		// the SAS panel is the initial current panel.
		m_EngineType.add(m_SASType, "SAS");
		m_EngineType.add(m_OracleType, "Oracle");
		m_EngineType.add(m_OdbcType, "Odbc");
		m_EngineType.add(m_TeradataType, "Teradata");
		m_EngineType.add(m_SQLServerType, "SQLServer");
		m_EngineType.add(m_SybaseType, "Sybase");
		m_EngineType.add(m_DB2UDBType, "DB2");
		// Each card name must stay unique so that each card can be shown by name.
		m_EngineType.add(m_DB2OS390Type, "DB2OS390");
		m_EngineType.add(m_NeoviewType, "NEOVIEW");
		m_EngineType.add(m_NetezzaType, "NETEZZA");
		m_EngineType.add(m_AsterType, "ASTER");
		m_EngineType.add(m_SybaseIQType, "SYBASEIQ");
		m_EngineType.add(m_GreenplumType, "GREENPLM");
		m_EngineType.add(m_FederationServerType, "FEDSVR");
		m_EngineType.add(m_PostgresType, "POSTGRES");
		m_EngineType.add(m_SAPHANAType, "SASIOHNA");
		m_EngineType.add(m_VERTICAType, "VERTICA");

		// Row 0 holds the libref pair in columns 0 to 2 and the engine pair in columns 3 to 5. The
		// card area spans all six columns in rows 1 to 4, the options label sits in row 5 and the
		// options field in row 6.
		setLayout(new GridBagLayout());

		add(librefLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));
		// The libref and engine combos both use weightx 1.0, so extra width is split evenly
		// between them while the labels keep their preferred width.
		add(m_librefField, new GridBagConstraints(1, 0, 2, 1, 1.0, .5, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		add(engineLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 10, 0, 5), 0, 0));
		add(m_engineField, new GridBagConstraints(4, 0, 2, 1, 1.0, .5, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// add connection card layout to overall connection
		add(m_EngineType, new GridBagConstraints(0, 1, 6, 4, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

		add(addoptlabel, new GridBagConstraints(0, 5, 6, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 0, 0, 0), 0, 0));
		// The only cell with weighty 1.0, so the options row absorbs extra height. Its field stays
		// one line tall at the top of that space (HORIZONTAL fill, NORTHWEST anchor), while the
		// card area keeps its preferred height.
		add(m_addoptions, new GridBagConstraints(0, 6, 6, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

	}

	/**
	 * Method : enableEngineField
	 * 
	 * @param boolean fEnable
	 * 
	 * @return void
	 * 
	 *         Description : Enable/disable the Engine Field:
	 */
	public void enableEngineField(boolean fEnable) {
		// Affects only the engine combo; the engine already shown and m_ConnectType are left as
		// they are.
		m_engineField.setEnabled(fEnable);
	}

	/**
	 * Method : setEnginePanel
	 * 
	 * @param int ConnectType
	 * 
	 * @return void
	 * 
	 * Description : Sets the Engine Panel :
	 */
	public void setEnginePanel(int ConnectType) {

		// Stored before the switch, so an unknown code still replaces m_ConnectType even though
		// the card and current panel stay unchanged.
		m_ConnectType = ConnectType;

		// Card names here mix literals and nickname entries, and each must equal the name used in
		// layoutWidgets. For example, ENGINETeradata shows nickname[3] = "Teradata", the name its
		// card was added under.
		switch (m_ConnectType) {
		case ENGINESAS:
			m_EngineTypeCards.show(m_EngineType, nickname[0]);
			m_currentEnginePanel = m_SASType;
			break;
		case ENGINEORACLE:
			m_EngineTypeCards.show(m_EngineType, "Oracle");
			m_currentEnginePanel = m_OracleType;
			break;
		case ENGINEODBC:
			m_EngineTypeCards.show(m_EngineType, "Odbc");
			m_currentEnginePanel = m_OdbcType;
			break;
		case ENGINETeradata:
			m_EngineTypeCards.show(m_EngineType, nickname[3]);
			m_currentEnginePanel = m_TeradataType;
			break;
		case ENGINESQLServer:
			m_EngineTypeCards.show(m_EngineType, nickname[4]);
			m_currentEnginePanel = m_SQLServerType;
			break;
		case ENGINESYBASE:
			m_EngineTypeCards.show(m_EngineType, "Sybase");
			m_currentEnginePanel = m_SybaseType;
			break;
		case ENGINEDB2UDB:
			// The two DB2 cards were added under distinct names, so each engine type shows its
			// own card.
			m_EngineTypeCards.show(m_EngineType, "DB2");
			m_currentEnginePanel = m_DB2UDBType;
			break;
		case ENGINEDB2OS390:
			m_EngineTypeCards.show(m_EngineType, "DB2OS390");
			m_currentEnginePanel = m_DB2OS390Type;
			break;
		case ENGINENEOVIEW:
		    m_EngineTypeCards.show(m_EngineType, nickname[8]);
		    m_currentEnginePanel = m_NeoviewType;
		    break;
		case ENGINENETEZZA:
            m_EngineTypeCards.show(m_EngineType,nickname[9]);
            m_currentEnginePanel = m_NetezzaType;
            break;
        case ENGINEASTER:
            m_EngineTypeCards.show(m_EngineType,nickname[10]);
            m_currentEnginePanel = m_AsterType;
            break;
        case ENGINESYBASEIQ:
            m_EngineTypeCards.show(m_EngineType,nickname[11]);
            m_currentEnginePanel = m_SybaseIQType;
            break;
        case ENGINEGREENPLUM:
            m_EngineTypeCards.show(m_EngineType,nickname[12]);
            m_currentEnginePanel = m_GreenplumType;
            break;
       case ENGINEFEDERATIONSERVER:
            m_EngineTypeCards.show(m_EngineType,nickname[13]);
            m_currentEnginePanel = m_FederationServerType;
            break;
       case ENGINEPOSTGRES:
           m_EngineTypeCards.show(m_EngineType,nickname[14]);
           m_currentEnginePanel = m_PostgresType;
           break;
          case ENGINESAPHANA:
              m_EngineTypeCards.show(m_EngineType,nickname[15]);
              m_currentEnginePanel = m_SAPHANAType;
              break;
          case ENGINEVERTICA:
              m_EngineTypeCards.show(m_EngineType,nickname[16]);
              m_currentEnginePanel = m_VERTICAType; 	
              break;
		// Unknown codes, such as 0 from an empty engine selection, leave the shown card and
		// m_currentEnginePanel untouched.
		default:
			break;
		}
	}

	protected void disablePanel() {
		// Acts only on the panel for the current engine code, so panels of other engines keep
		// their enabled state; after switching engines, the new panel must be disabled separately.
		switch (m_ConnectType) {
		case ENGINESAS:
			m_SASType.disableSASPanel();
			break;
		case ENGINEORACLE:
			m_OracleType.disableOraclePanel();
			break;
		case ENGINEODBC:
			m_OdbcType.disableOdbcPanel();
			break;
		case ENGINETeradata:
			m_TeradataType.disableTeradataPanel();
			break;
		case ENGINESQLServer:
			m_SQLServerType.disableSQLServerPanel();
			break;
		case ENGINESYBASE:
			m_SybaseType.disableSybasePanel();
			break;
		case ENGINEDB2UDB:
			m_DB2UDBType.disableDB2UDBPanel();
			break;
		case ENGINEDB2OS390:
			m_DB2OS390Type.disableDB2OS390Panel();
			break;
		case ENGINENEOVIEW:
		    m_NeoviewType.disableNeoviewPanel();
		    break;
		case ENGINENETEZZA:
            m_NetezzaType.disableNetezzaPanel();
            break;
		case ENGINEASTER:
            m_AsterType.disableAsterPanel();
            break;
		case ENGINESYBASEIQ:
              m_SybaseIQType.disableSybaseIQPanel();
              break;
		case ENGINEGREENPLUM:
              m_GreenplumType.disableGreenplumPanel();
              break;
		case ENGINEFEDERATIONSERVER:
	          m_FederationServerType.disableFederationServerPanel();
	          break;
		case ENGINEPOSTGRES:
		      m_PostgresType.disablePostgresPanel();
		      break;
		case ENGINESAPHANA:
            m_SAPHANAType.disableSAPHANAPanel();
            break;
		case ENGINEVERTICA:
		    m_VERTICAType.disableVerticaPanel();
		    break;
		default:
			break;
		}
	}

	protected void enablepanel() {
		// Mirror of disablePanel: enables only the panel for m_ConnectType and does nothing for an
		// unknown code.
		switch (m_ConnectType) {
		case ENGINESAS:
			m_SASType.enableSASPanel();
			break;
		case ENGINEORACLE:
			m_OracleType.enableOraclePanel();
			break;
		case ENGINEODBC:
			m_OdbcType.enableOdbcPanel();
			break;
		case ENGINETeradata:
			m_TeradataType.enableTeradataPanel();
			break;
		case ENGINESQLServer:
			m_SQLServerType.enableSQLServerPanel();
			break;
		case ENGINESYBASE:
			m_SybaseType.enableSybasePanel();
			break;
		case ENGINEDB2UDB:
			m_DB2UDBType.enableDB2UDBPanel();
			break;
		case ENGINEDB2OS390:
			m_DB2OS390Type.enableDB2OS390Panel();
			break;
		case ENGINENEOVIEW:
		    m_NeoviewType.enableNeoviewPanel();
		    break;
		case ENGINENETEZZA:
            m_NetezzaType.enableNetezzaPanel();
            break;
		case ENGINEASTER:
            m_AsterType.enableAsterPanel();
            break;
		case ENGINESYBASEIQ:
            m_SybaseIQType.enableSybaseIQPanel();
            break;
		case ENGINEGREENPLUM:
            m_GreenplumType.enableGreenplumPanel();
            break;
		case ENGINEFEDERATIONSERVER:
	          m_FederationServerType.enableFederationServeranel();
	          break;
		case ENGINEPOSTGRES:
	          m_PostgresType.enablePostgresPanel();
	          break;
		case ENGINESAPHANA:
            m_SAPHANAType.enableSAPHANAPanel();
            break;
		case ENGINEVERTICA:	
            m_VERTICAType.enableVerticaPanel();
            break;
		default:
			break;
		}
	}

	public String getlibnameparams() {
		String conntemp;
		// Builds the parameter string from the current engine panel's getters, with keyword labels
		// placed between the values; the getters' results are concatenated exactly as returned.
		switch (m_ConnectType) {
		case ENGINESAS:

			// SAS contributes only its path string, with no USER or PASSWORD keywords.
			conntemp = m_SASType.getPathParams();
			return conntemp;

		case ENGINEORACLE:
			// After the password, the schema and path strings are appended with no separator, so
			// any spacing between them must come from those getters.
			conntemp = "USER= " + m_OracleType.getUsernameParams() + " PASSWORD= " + m_OracleType.getPassParams()
					+ m_OracleType.getSchemaParams() + m_OracleType.getPathParams();
			return conntemp;
		case ENGINEODBC:
			// For example, user "u", password "p" and data source "d" give "USER= u PASSWORD= p
			// DATASRC= d"; most of the remaining engines follow this same pattern.
			conntemp = "USER= " + m_OdbcType.getUsernameParams() + " PASSWORD= " + m_OdbcType.getPassParams() + " DATASRC= "
					+ m_OdbcType.getdatasourceparam();
			return conntemp;
		case ENGINETeradata:
			conntemp = "USER= " + m_TeradataType.getUsernameParams() + " PASSWORD= " + m_TeradataType.getPassParams()
					+ " DATASRC= " + m_TeradataType.getdatasourceparam();
			return conntemp;
		case ENGINESQLServer:
			conntemp = "USER= " + m_SQLServerType.getUsernameParams() + " PASSWORD= " + m_SQLServerType.getPassParams()
					+ " DATASRC= " + m_SQLServerType.getdatasourceparam();
			return conntemp;
		case ENGINESYBASE:
			conntemp = "USER= " + m_SybaseType.getUsernameParams() + " PASSWORD= " + m_SybaseType.getPassParams() + " DATASRC= "
					+ m_SybaseType.getdatasourceparam();
			return conntemp;
		case ENGINEDB2UDB:
			// This case fills the DATASRC= slot from getSchemaParams rather than a data-source
			// getter.
			conntemp = "USER= " + m_DB2UDBType.getUsernameParams() + " PASSWORD= " + m_DB2UDBType.getPassParams() + " DATASRC= "
					+ m_DB2UDBType.getSchemaParams();
			return conntemp;
		case ENGINEDB2OS390:
			// Uses SSID and AUTHID keywords in place of the USER/PASSWORD/DATASRC pattern.
			conntemp = "SSID= " + m_DB2OS390Type.getSsidParams() + " AUTHID= " + m_DB2OS390Type.getSchemaParams();
		    return conntemp;
		case ENGINENEOVIEW:
		    conntemp = "USER= " + m_NeoviewType.getUsernameParams() + " PASSWORD= " + m_NeoviewType.getPassParams() + " DATASRC= "
                + m_NeoviewType.getdatasourceparam();
            return conntemp;
		case ENGINENETEZZA:
            conntemp = "USER= " + m_NetezzaType.getUsernameParams() + " PASSWORD= " + m_NetezzaType.getPassParams() + " DATASRC= "
                    + m_NetezzaType.getdatasourceparam();
                return conntemp;
		case ENGINEASTER:
            conntemp = "USER= " + m_AsterType.getUsernameParams() + " PASSWORD= " + m_AsterType.getPassParams() + " DATASRC= "
                    + m_AsterType.getdatasourceparam();
                return conntemp;
		case ENGINESYBASEIQ:
            conntemp = "USER= " + m_SybaseIQType.getUsernameParams() + " PASSWORD= " + m_SybaseIQType.getPassParams() + " DATASRC= "
                    + m_SybaseIQType.getdatasourceparam();
            return conntemp;
        case ENGINEGREENPLUM:
            conntemp = "USER= " + m_GreenplumType.getUsernameParams() + " PASSWORD= " + m_GreenplumType.getPassParams() + " DATASRC= "
                    + m_GreenplumType.getdatasourceparam();
                return conntemp;
        case ENGINEFEDERATIONSERVER:
            conntemp = "USER= " + m_FederationServerType.getUsernameParams() + " PASSWORD= " + m_FederationServerType.getPassParams() + " DATASRC= "
                    + m_FederationServerType.getdatasourceparam();
                return conntemp;
        case ENGINEPOSTGRES:
            conntemp = "USER= " + m_PostgresType.getUsernameParams() + " PASSWORD= " + m_PostgresType.getPassParams() + " DATASRC= "
                    + m_PostgresType.getdatasourceparam();
            return conntemp;
        case ENGINESAPHANA:
            conntemp = "USER= " + m_SAPHANAType.getUsernameParams() + " PASSWORD= " + m_SAPHANAType.getPassParams() + " DATASRC= "
                    + m_SAPHANAType.getdatasourceparam();
             return conntemp;
        case ENGINEVERTICA:
            conntemp = "USER= " + m_VERTICAType.getUsernameParams() + " PASSWORD= " + m_VERTICAType.getPassParams() + " DATASRC= "
                    + m_VERTICAType.getdatasourceparam();
	         return conntemp;	
		default:
			break;
		}
		// Reached only for an unknown engine code, which yields a single space instead of an empty
		// string.
		return " ";
	}

	public String getLibrefParams() {
		// Returns the selected or typed libref as a String; the cast assumes every item in the box
		// is a String.
		return (String) m_librefField.getSelectedItem();
	}

	public String getEngineParams() {
		// Returns the engine's display name from nickname, not its numeric code; use m_ConnectType
		// for the code.
		return (String) m_engineField.getSelectedItem();
	}

	public String getOptionsParams() {
		// Free-form text returned as typed, with no parsing or validation here.
		return m_addoptions.getText();
	}

}
