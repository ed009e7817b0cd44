package com.ralnoro.workspace;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;

/**
 * A panel usually located on a property page that describes and displays
 * code suitable for copy and paste into editors.
 */
public class WsCodeFragmentPane extends WAPropertyTab
{
   private static final long serialVersionUID = 1L;

   /**
    * WATextArea to display text describing code.
    */
   private WATextArea m_txtDescription;

   /**
    * WATextArea to display the code.
    */
   private WATextArea m_txtCode;

   /**
    * JScrollPane to provide scrolling capability.
    */
   private JScrollPane m_scrCode;

   /**
    * Constant default rows.
    */
   private static final int DEFAULT_ROWS = 10;

   /**
    * Constructor with code description and the default text size of 10.
    * @param description Description of the code.
    */
   public WsCodeFragmentPane(String description)
   {
      // A pane made with only a description gets a 10-row code area.
      this(description, DEFAULT_ROWS);
   }

   /**
    * Constructor with code description and code text size.
    * @param description Description of the code.
    * @param rows The number of rows to give the code TextArea.
    */
   public WsCodeFragmentPane(String description, int rows)
   {
      initialize(description, rows);
   }

    /**
     * Execute all initialization for this object.
     * @param description Description of the code.
     * @param rows The number of rows to give the code TextArea.
     */
   protected void initialize(String description, int rows)
   {
      // Description
      m_txtDescription = new WATextArea();
      // Sixty columns set the preferred width for both areas so that the description wraps at the
      // same width as the code.
      m_txtDescription.setColumns(60);
      m_txtDescription.setBehavior(WATextArea.LABEL_BEHAVIOR);
      m_txtDescription.setText(description);
      // Autosize lets the description grow to fit its text, since its row gets no vertical weight.
      m_txtDescription.setAutosize(true);

      // Code
      m_txtCode = new WATextArea();
      m_txtCode.setEditable(false);
      m_txtCode.setBehavior(WATextArea.NEVEREDITABLE_BEHAVIOR);
      m_txtCode.setCaretPosition(0);
      m_txtCode.setAutoSelect(false);
      m_txtCode.setColumns(60);
      m_txtCode.setRows(rows);

      Font f = m_txtCode.getFont();
      // Only the family is changed to monospaced, keeping the platform's point size, so the code
      // lines keep their column alignment.
      m_txtCode.setFont(new Font("Monospaced", Font.PLAIN, f.getSize()));

      m_scrCode = new JScrollPane(m_txtCode);
      // The scroll pane's preferred size is adjusted after the rows and columns are set so that it
      // can use them.
      WsUIUtilities.adjustScrollPanePreferredSize(m_scrCode);

      // Layout widgets
      setLayout(new GridBagLayout());
      add(m_txtDescription, new GridBagConstraints(0,                 // gridx
                                                   0,                 // gridy
                                                   1,                 // gridwidth
                                                   1,                 // gridheight
                                                   1.0,               // weightx
                                                   0.0,               // weighty
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(0, 0, 0, 0),   // insets
                                                   0, 0));            // ipadx, ipady
      // The code pane takes all the vertical space that is left, sitting 10 pixels below the
      // description.
      add(m_scrCode, new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,new Insets(10, 0, 0, 0),0,0));   // ipadx, ipady
   }

   /**
    * Return the contents of the description text area.
    * @return The contents of the description text area.
    */
   public String getDescription()
   {
      return m_txtDescription.getText();
   }

   /**
    * Set the contents of the description text area.
    * @param description Description of the code.
    */
   public void setDescription(String description)
   {
      m_txtDescription.setText(description);
   }

   /**
    * Return the contents of the code text area.
    * @return The contents of the code text area.
    */
   public String getText()
   {
      return m_txtCode.getText();
   }

   /**
    * Set the contents of the code text area.
    * @param text Code to display.
    */
   public void setText(String text)
   {
      m_txtCode.setText(text);
      // Resetting the caret after each new text scrolls the view back to the first line instead of
      // leaving it at the end.
      m_txtCode.setCaretPosition(0);
   }
}
