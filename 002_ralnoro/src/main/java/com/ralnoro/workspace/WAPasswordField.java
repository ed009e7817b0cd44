package com.ralnoro.workspace;

import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

/**
 * Extension of JPasswordField that handles receiving focus gracefully.
 *  The first time a user tabs to this field, if a default value is in the field, it will
 *  be select-all highlighted, thus <code>focusLost</code> and <code>focusGained</code>
 *  are implemented to cause this.
 *
 */
public class WAPasswordField extends JPasswordField implements FocusListener
{
	private static final long serialVersionUID = 1L;
	
   /**
    * Constructs a WAPasswordField
    */
   public WAPasswordField()
   {
      super();
      // The field listens to its own focus events, so every constructor must register it or
      // select-on-focus is lost.
      addFocusListener(this);
   }

   /**
    * Constructs a WAPasswordField
    * @param doc  the text storage to use
    * @param txt  the text to use for the contents
    * @param columns  the number of columns to use to calculate
    */
   public WAPasswordField(Document doc, String txt, int columns)
   {
      super(doc, txt, columns);
      addFocusListener(this);
   }

   /**
    * Constructs a WAPasswordField
    * @param columns  the number of columns to use to calculate
    */
   public WAPasswordField(int columns)
   {
      super(columns);
      addFocusListener(this);
   }

   /**
    * Constructs a WAPasswordField
    * @param text  the text to use for the contents
    */
   public WAPasswordField(String text)
   {
      super(text);
      addFocusListener(this);
   }

   /**
    * Constructs a WAPasswordField
    * @param text  the text to use for the contents
    * @param columns  the number of columns to use to calculate
    */
   public WAPasswordField(String text, int columns)
   {
      super(text, columns);
      addFocusListener(this);
   }

   /**
    * @param e  the focus event.
    */
   public void focusLost(FocusEvent e)
   {
   }

   /**
    * @param e  the focus event.
    */
   public void focusGained(FocusEvent e)
   {
      // Moving the caret to the selection end first clears any earlier selection, so the selectAll
      // that follows always starts from a known state each time focus arrives.
      setCaretPosition(getSelectionEnd());
      selectAll();
   }

   /**
    * Sets to editable mode.
    * @param edit on or off
    */
   public void setEditable(boolean edit)
   {
      // A read-only field is given the system control colour so it looks disabled; switching back
      // to editable does not restore the earlier background.
      if (!edit)
    	  setBackground(SystemColor.control);
      super.setEditable(edit);
   }
}
