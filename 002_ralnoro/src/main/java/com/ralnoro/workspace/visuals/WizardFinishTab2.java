package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.rmi.RemoteException;

import javax.swing.JScrollPane;

public class WizardFinishTab2 extends WsDescriptionWizardTab {

  /** This variable defines the version of WizardFinishTab2 used for serialization purposes
   */  
  private static final long serialVersionUID = 1L;
  private static WAdminResource bundle =
		WAdminResource.getBundle(WizardFinishTab2.class);
  private WATextArea m_txtFinish;	
  /**
   * Constructs a new instance of this class.
   */
  public WizardFinishTab2() {
    // Delegating keeps the initialize and help-topic setup in one constructor.
    this(bundle.getString("WizardFinishTab2.SourceDesigner.Description.txt"));
  }
  /**
   * Constructs a new instance of this class.
   *
   * @param sDescription the tab description.
   *
   */
  public WizardFinishTab2(String sDescription) {
    super(sDescription);
    initialize();
    setHelpProduct("shared");
    setHelpTopic("wiz_finish_win");    
  }
  
  /**
   * Every constructor runs initialize, which creates m_txtFinish, so these accessors work right
   * after construction.
   */
  public void setLineWrap(boolean bLineWrap) {
    m_txtFinish.setLineWrap(bLineWrap);
  }

  public boolean getLineWrap() {
    return m_txtFinish.getLineWrap();
  }
  
  /**
   * Initialize the GUI Components.
   *
   * Creates a non-editable, printable WATextArea with a monospaced font
   * inside a JScrollPane, which fills this tab through a BorderLayout.
   */
  protected void initialize() {
    setWizardPageType(2);
   
    m_txtFinish = new WATextArea();
    m_txtFinish.setEditable(false);
    m_txtFinish.setAutoSelect(false);
    m_txtFinish.setMargin(new Insets(5, 5, 5, 5));
    // A null background makes the area show its container's colour. The new style replaces it with
    // the window colour below.
    m_txtFinish.setBackground(null);
    m_txtFinish.getAdapter().setPrintable(true);
    // switch the text area to a monospaced font of the same style and size
    Font fnt = m_txtFinish.getFont();
    fnt = new Font("Monospaced", fnt.getStyle(), fnt.getSize());
    m_txtFinish.setFont(fnt);
    
    JScrollPane scrFinish = new JScrollPane(m_txtFinish);
    scrFinish.setPreferredSize(new Dimension(200, 200));
    if (WAWizardDialog.isUsingNewStyle())
    {
      m_txtFinish.setBackground(SystemColor.window);
      scrFinish.setBackground(SystemColor.window);
    }
    setLayout(new BorderLayout());
    add(scrFinish);
  }
  
/**
 * This method is called by the wizard when the page is about to be displayed.
 *
 * @param bSaveToModel whether the data is to be saved to the model
 * @return always true
 * @exception MdException, RemoteException
 */  

  public boolean doDataExchange(boolean bSaveToModel) throws MdException,
      RemoteException {
    if (!bSaveToModel) {
      WAWizardDialog wizParent = (WAWizardDialog) this.getTopLevelAncestor();
      // The finally block restores the cursor even if runFinish, the cast or setText throws.
      wizParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        wizParent.runFinish(); //calculates WizardData Value, "FINISHINFO"
        // setText replaces the whole text, so entering the page again never duplicates the
        // summary.
        m_txtFinish.setText((String) wizParent.getWizardData("FINISHINFO"));
        m_txtFinish.setCaretPosition(0);
        m_txtFinish.getAdapter().setPrintTitle(wizParent.getTitle());
      } finally {
        wizParent.setCursor(Cursor.getDefaultCursor());
      }
    }
    // Saving stores nothing from this page.
    return true;
  }

    /**
     * Check that the data input on this wizard tab passes all data validations.
     * This method is automatically called when a user attempts to navigate off of this wizard tab.
     *
     * @return
     * 	a boolean value representing the success of this operation.
     */
	@Override
	public boolean validateData() {
		return true;
	}

  public void onBack() {
    WAWizardDialog wizParent = (WAWizardDialog) this.getTopLevelAncestor();
    // Removing FINISHINFO forces the next entry to show freshly computed data.
    wizParent.removeWizardData("FINISHINFO");
    m_txtFinish.setText("");
  }        
}
