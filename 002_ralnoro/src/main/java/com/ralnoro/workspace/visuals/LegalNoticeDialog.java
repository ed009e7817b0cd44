package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * LegalNoticeDialog Displays Legal notices for the product
 * 
 * 
 */
public class LegalNoticeDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JButton m_okButton;
	private JScrollPane m_textScrollPane;
	private String m_copyright;
	private String m_thirdPartyInfo;

	private static WAdminResource bundle = WAdminResource
			.getBundle(LegalNoticeDialog.class);
	/**
	 * CR, LF, LF ends one paragraph and leaves a blank line before the next.
	 */
	private static String m_lineSeparator = "\r\n\n"; // line separators to
														// separate multiple
														// paragraphs

	/**
	 * Constructor for legal notice dialog
	 * 
	 * @param parent
	 *            parent dialog
	 * @param copyright
	 *            info used at the beginning of the dialog
	 * @param thirdPartyInfo
	 *            info used at the end of the dialog
	 */
	public LegalNoticeDialog(JDialog parent, String copyright,
			String thirdPartyInfo) {
		super(parent, true);
		this.setTitle(bundle.getString("Common.LegalNotices.txt"));
		this.setResizable(false);
		this.setSize(400, 300);

		m_copyright = copyright;
		m_thirdPartyInfo = thirdPartyInfo;

		_initialize();
		_layoutWidgets();

		// Center the dialog relative to its parent.
		setLocationRelativeTo(parent);
	}

	/**
	 * Initialize the states of the widgets
	 */
	protected void _initialize() {
		// Create button
		m_okButton = new JButton(bundle.getString("Common.OK.txt"));
		m_okButton.setPreferredSize(new Dimension(80, 24));
		m_okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// Create text area
		String legalText = m_copyright.concat(m_lineSeparator);
		legalText = legalText.concat(bundle
				.getString("LegalNotices.GeneralProtection.txt"));
		legalText = legalText.concat(m_lineSeparator);
		legalText = legalText.concat(bundle
				.getString("LegalNotices.GovtRestrictedRights.Title.txt"));
		legalText = legalText.concat("\n");
		legalText = legalText.concat(bundle
				.getString("LegalNotices.GovtRestrictedRights.Desc.txt"));
		// Third-party text is optional; a null value leaves out both the text and its separator.
		if (null != m_thirdPartyInfo) {
			legalText = legalText.concat(m_lineSeparator);
			legalText = legalText.concat(m_thirdPartyInfo);
		}

		WATextArea textArea = new WATextArea();
		textArea.setBehavior(1);
		textArea.setText(legalText);

		textArea.setSize(350, 280);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		// Puts the caret at the start of the text, so the dialog opens scrolled to the top.
		textArea.setCaretPosition(0);
		// Line wrapping by word, together with no horizontal scrollbar, makes long lines wrap to
		// the pane width instead of scrolling sideways.
		m_textScrollPane = new JScrollPane(textArea,
				javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	/**
	 * Layout the widgets
	 */
	protected void _layoutWidgets() {
		GridBagLayout gbl = new GridBagLayout();

		Container cp = getContentPane();
		cp.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Only the text row has weight, so it takes all spare space while the button row keeps its
		// preferred height.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(12, 12, 0, 12);
		gbl.setConstraints(m_textScrollPane, gbc);
		cp.add(m_textScrollPane);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(12, 12, 12, 12);
		gbl.setConstraints(m_okButton, gbc);
		cp.add(m_okButton);
	}

}
