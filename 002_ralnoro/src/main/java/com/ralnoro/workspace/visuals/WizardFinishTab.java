package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.WATextPane;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.metadata.WsMetadataUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * This tab displays the finish information to the user.
 */
public class WizardFinishTab extends WsDescriptionWizardTab
{
  /** This variable defines the version of WizardFinishTab used for serialization purposes
   */
  private static final long serialVersionUID = 1L;
  /**
   * This variable references an instance of JPanel.
   */
	JPanel contentPane;
	
  /**
   * This variable references an instance of WATextPane used by WizardFinishTab.
   * @see WATextPane
   */
  WATextPane m_textPane;
  
  private static WAdminResource bundle =
		WAdminResource.getBundle(WizardFinishTab.class);
  //
  //instance variables
  //
  LimitedStyledDocument lsd;

  String newline = "\n";


  /**
   * Constructs a new instance of WizardFinishTab.
   */
  public WizardFinishTab()
  {
    // Entering the page (false) computes and shows the summary. Saving (true) only records the
    // chosen folder, so the summary is never recomputed on save.
    super(bundle.getString("WizardFinishTab.SourceDesigner.Description.txt"));
    _initialize();
    setHelpProduct("shared");
    setHelpTopic("wiz_finish_win");    
  }
  
  /**
   * Constructs a new instance of WizardFinishTab.
   *
   * @param strDescription string, the tab description.
   */
  public WizardFinishTab(String strDescription)
  {
    super(strDescription);
    _initialize();
    setHelpProduct("shared");
    setHelpTopic("wiz_finish_win");   
  }

  /**
   * This method is called by the wizard; It calls WAWizardDialog.runFinish on enter
   * and sets the retrieved wizard data "FINISHINFO" in the text box.
   *
   * @param bSaveToModel boolean, whether this data need to be saved to model or not.
   *
   * @return a boolean value representing the success of this operation.
   * @throws MdException, RemoteException
   */
  public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
  {
    // runFinish must run before FINISHINFO is read, because it is what fills that wizard value.
    if (!bSaveToModel) 
    {
      //setting the wait cursor
      WAWizardDialog myParent = (WAWizardDialog) this.getTopLevelAncestor();
      myParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      myParent.runFinish();
      String initString = (String)myParent.getWizardData("FINISHINFO");
      // The text is appended, not replaced. onBack clears the document, so a second entry with no
      // Back in between shows the summary twice.
      initDocument(initString);
      // Appending leaves the caret at the end. Resetting it to 0 scrolls the pane back to the
      // first line.
      m_textPane.setCaretPosition(0);
      // The printed copy takes the dialog's title as it is on each entry.
      m_textPane.getAdapter().setPrintTitle(myParent.getTitle());
      //removing the wait cursor
      myParent.setCursor(null);
    }
    else
    {
      // remember the chosen folder as the default metadata folder
      WAWizardDialog myParent = (WAWizardDialog) this.getTopLevelAncestor();
      // GROUP may be absent, and then the default metadata folder is left unchanged.
      Tree tree = (Tree) myParent.getWizardData("GROUP");
      if (tree != null)
        WsMetadataUtil.setDefaultFolder(tree.getFQID());
    }
    return true;
  }
  
  /**
   * Initialize the GUI Components.
   *
   * This method instantiates the following components:
   * WATextPane
   * JScrollPane
   *
   * The following properties are set:
   * The text pane is non-editable and uses a monospaced font.
   * Unless the new wizard style is used, the JScrollPane features the Lowered Bevel Border.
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
    lsd = new LimitedStyledDocument(10000);
    m_textPane = new WATextPane(lsd);

    m_textPane.setEnabled(true);
	m_textPane.setBehavior(2);
    m_textPane.setCaretPosition(0);
    m_textPane.setMargin(new Insets(5, 5, 5, 5));
    m_textPane.setAutoSelect(false);
    m_textPane.getAdapter().setPrintable(true);
    if (WAWizardDialog.isUsingNewStyle())
    {
      // In the new style the pane takes the window colour, and the scroll pane below gets no bevel
      // border.
      m_textPane.setBackground(SystemColor.window);
    }

    // switch the text pane to a monospaced font of the same style and size
    Font fnt = m_textPane.getFont();
    // Only the family changes, since style and size are copied from the current font. Monospaced
    // keeps column-aligned lines of the summary aligned.
    fnt = new Font("Monospaced", fnt.getStyle(), fnt.getSize());
    m_textPane.setFont(fnt);

    // The pane is read-only but stays enabled, so the user can still scroll, select and print the
    // summary.
    m_textPane.setEditable(false);

    JScrollPane scrollPaneForText = new JScrollPane(m_textPane);
    
    if (!WAWizardDialog.isUsingNewStyle())
    {
      scrollPaneForText.setBorder(BorderFactory.createLoweredBevelBorder());
    }
    // 200x200 is only the preferred size. Weights of 1 and fill BOTH let the scroll pane take all
    // the space the tab gets.
    scrollPaneForText.setPreferredSize(new Dimension(200, 200));

    // Arrange the content pane using GridBagLayout
    setLayout(new GridBagLayout());
    
    add(scrollPaneForText, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    setWizardPageType(2);
  }
  
  /**
   * Append a character string to the end of the document.
   *
   * @param initString a string representation of the data that will be inserted into the document.
   *
   * @return void.
   */
  protected void initDocument(String initString)
  {
    //plain text
    try
    {
      // Inserting at getLength() appends the text with no attributes. A null or empty string
      // leaves the document unchanged.
      lsd.insertString(lsd.getLength(), initString, null);
    }
    catch (BadLocationException ble)
    {
      // A failed insert is only printed to stderr. The page still shows, and doDataExchange still
      // returns true.
      System.err.println("Couldn't insert initial text.");
    }
  }
  
  /**
   * Check that the data input on this wizard tab passes all data validations.
   * This method is automatically called when a user attempts to navigate off of this wizard tab.
   *
   * @return a boolean value representing the success of this operation.
   */
  public boolean validateData()
  {
    // Nothing on this page is editable, so leaving it is never blocked.
    return true;
  }
  
  /**
   * Called by the wizard when the user has clicked on the Back button .
   *
   * Removes the "FINISHINFO" data from the wizard (so that it is recalculated) and
   * removes all content from the text pane.
   *
   * @return void
   */
  public void onBack()
  {
    WAWizardDialog myParent = (WAWizardDialog) this.getTopLevelAncestor();
    // Dropping FINISHINFO makes the next entry show data freshly computed by runFinish.
    myParent.removeWizardData("FINISHINFO");
    //Remove all data out of the text box to prepare for the
    //redefined run
    int len = lsd.getLength();
    try
    {
      // With an empty document len is 0 and nothing is removed.
      lsd.remove(0, len);
    }
    catch (Exception e)
    {
      // Errors are only logged, so clearing the text never stops the user from going Back.
      Workspace.getDefaultLogger().error("",e);
    }
  }

//
//inner classes
//
  class LimitedStyledDocument extends DefaultStyledDocument
  {
	private static final long serialVersionUID = 1L;
	int maxCharacters;

    public LimitedStyledDocument(int maxChars)
    {
      maxCharacters = maxChars;
    }

    public void insertString(int offs,
                             String text,
                             AttributeSet attributes) throws BadLocationException
    {
      super.insertString(offs, text, attributes);
    }
  }
}
