package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * WizardRunTab is a data change wizard tab used to run the subclass' processing
 *
 */
public abstract class WizardRunTab extends WsDescriptionWizardTab
{

	/**
   * This variable references an instance of JPanel.
   */  
  protected JPanel contentPane;

  /**
   * This variable references an instance of JTextPane. 
   */  
  // the text pane contains run processing information from the run process
  protected JTextPane m_textPane;
  
  /**
   * This variable references an instance of JCheckBox. This is the overwrite/append checkbox
   */ 
  // this is the overwrite/append checkbox
  protected JCheckBox m_checkBox;
  
  /**
   * This variable references an instance of String. This is the overwrite/append string
   */ 
  // overwrite/append string
  protected String m_strCheckBox = null;
  
  /**
   * This variable references an instance of String. This is the run information string
   */  
  protected String m_strRunInfo = null;

  protected LimitedStyledDocument lsd;

  protected String newline = "\n";
  
  private static WAdminResource bundle =
      WAdminResource.getBundle(WizardRunTab.class);

  /**
   * Constructs an instance of WizardRunTab with no overwrite checkbox.
   *
   */
  public WizardRunTab()
  {
    super(bundle.getString("WizardRunTab.Description.txt"));
    setHelpTopic("WizardRunTab");
    _initialize();
  }
  
  /**
   * Constructs an instance of WizardRunTab with a description and no overwrite checkbox.
   *
   * @param strDescription
   * 	a string representing the description for this tab.
   */
  public WizardRunTab(String strDescription)
  {
    // A null label means no checkbox, and validateData then always runs the process.
    this(strDescription, null);
  }
  
  /**
   * Constructs an instance of WizardRunTab with a description and overwrite checkbox.
   *
   * @param strDescription
   * 	a string representing the description for this tab.
   * @param strCheckBox
   * 	the label of the overwrite/append checkbox, or null for no checkbox
   */
  public WizardRunTab(String strDescription, String strCheckBox)
  {
    super(strDescription);
    setHelpTopic("WizardRunTab");
    // This must be set before _initialize, which creates the checkbox only when this label is
    // non-null.
    m_strCheckBox = strCheckBox;
    _initialize();
  }

  /**
   * This method is called by the wizard. When the page is entered, the wizard data
   * "PROCESSINFO" is appended to the text pane.
   *
   * @param bSaveToModel boolean, if true, then the data is saved to the model
   *
   * @return a boolean value representing the success of this operation.
   * @throws MdException, RemoteException
   */
  public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
  {
    if (!bSaveToModel)
    {
      //setting the wait cursor
      WAWizardDialog myParent = (WAWizardDialog) this.getTopLevelAncestor();
      // This page only shows PROCESSINFO as it is already stored in the wizard. The processing
      // itself runs in validateData when the user leaves the page.
      myParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // this is where the start text is set from what is in the wizard
      String initString = (String)myParent.getWizardData("PROCESSINFO");
      // The text is appended. onBack clears the document, so re-entering with no Back in between
      // repeats the text.
      initDocument(initString);
      m_textPane.setCaretPosition(0);
      //removing the wait cursor
      myParent.setCursor(null);
    }
    // Always true, because saving does nothing on this page.
    return true;
  }

  /**
   * Initialize the GUI Components.
   *
   * This method instantiates the following components:
   * JTextPane
   * JScrollPane
   * JCheckBox (only when a checkbox label was given)
   *
   * The following properties are set:
   * The JTextPane is disabled and non-editable.
   * The JScrollPane features the Lowered Bevel Border.
   *
   * Layout:
   * GridbagLayout is used as the layout manager for this class with the following
   * constraints:
   * 	gridx=0
   * 	gridy=0
   * 	gridwidth=1
   * 	gridheight=1
   * 	weightx=1.0
   * 	weighty=1.0
   * 	anchor=NORTHWEST
   * 	fill=BOTH
   * 	insets=top,left,bottom,right(0,0,0,0)
   *
   * @return void.
   */
  protected void _initialize()
  {
    // The text pane is built on lsd, so initDocument and onBack change what the pane shows.
    lsd = new LimitedStyledDocument(10000);
    this.setLayout(new GridBagLayout());
    
    //the text pane window to output messages
    m_textPane = new JTextPane(lsd);

    // The pane is disabled as well as non-editable. The user cannot focus it, place a caret or
    // select output, and it is drawn in the disabled text colour.
    m_textPane.setEnabled(false);
    m_textPane.setCaretPosition(0);
    m_textPane.setMargin(new Insets(5, 5, 5, 5));
    // A disabled pane keeps this control colour as its background.
    m_textPane.setBackground(SystemColor.control);

    m_textPane.setEditable(false);

    JScrollPane scrollPaneForText = new JScrollPane(m_textPane);
    scrollPaneForText.setBorder(BorderFactory.createLoweredBevelBorder());

    // Arrange the content pane using GridBagLayout
    this.add(scrollPaneForText, new GridBagConstraints(
            0,
            0,
            1,
            1,
            1,
            1,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0),
            0,
            0));

    // The checkbox goes in row 1, under the text. Both rows have weighty 1, so extra height is
    // split between them.
    if (m_strCheckBox != null)
    {
      m_checkBox = new JCheckBox(m_strCheckBox);
      this.add(m_checkBox, new GridBagConstraints(
              0,
              1,
              1,
              1,
              1,
              1,
              GridBagConstraints.NORTHWEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0, 0, 0, 0),
              0,
              0));
    }
  }

 /**
  * Append a character string to the end of the document.
  *
  * @param initString
  * 	a string representation of the data that will be inserted into the document.
  *
  * @return void.
  */
  protected void initDocument(String initString)
  {
    //plain text
    try
    {
      // This appends at the end with no attributes. Null or empty text changes nothing.
      lsd.insertString(lsd.getLength(), initString, null);
    }
    catch (BadLocationException ble)
    {
      // A failed insert is only logged, and doDataExchange still returns true.
      Workspace.getDefaultLogger().error("Couldn't insert initial text.");
    }
  }

  /**
   * Called by the wizard when the user clicks on the Back button .
   *
   * Removes all content from the text box.
   *
   * @return void
   */
  public void onBack()
  {
    //Remove all data out of the text box to prepare for the redefined run
    int len = lsd.getLength();
    try
    {
      // Clearing lets the next entry start from an empty pane. Errors are only logged, so going
      // Back always proceeds.
      lsd.remove(0, len);
    }
    catch (Exception e)
    {
      Workspace.getDefaultLogger().error("",e);
    }
  }
  
  /**
   * Check that the data input on this wizard tab passes all data validations.
   * This method is automatically called when a user attempts to navigate off of this wizard tab.
   *
   * @return
   * 	a boolean value representing the success of this operation.
   */
  public boolean validateData()
  {
    // A selected overwrite/append checkbox skips runProcess and lets the user leave; otherwise
    // runProcess's result decides. m_checkBox is read only when a label was given, because only
    // then does _initialize create it.
    WAWizardDialog myParent = (WAWizardDialog) this.getTopLevelAncestor();

    //If the user selected overwrite/append then skip running the wizard
    //processing.
    if (m_strCheckBox != null)
      if (m_checkBox.isSelected())
        return true;

    // run the process and return success if successful        
    return runProcess(myParent);
}

  /**
   * Do the apply process
   * Sub classes must implement this method to do the work of the process
   *
   * @param myParent
   * 	WAWizardDialog parent component
   *
   * @return boolean success
   */
  public abstract boolean runProcess(WAWizardDialog myParent);

////////////////////////////////////////////////////////////////
////  inner-class definitions

  /**
   * class LimitedStyledDocument 
   *
   */
  class LimitedStyledDocument extends DefaultStyledDocument
  {

	private static final long serialVersionUID = 1L;


	/**
     * Constructs an intance of the LimitedStyledDocument class.
     * 
     * @param maxChars the intended maximum number of characters; not used.
     */
    public LimitedStyledDocument(int maxChars) {}


  }
}
