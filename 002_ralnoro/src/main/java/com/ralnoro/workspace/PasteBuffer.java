/*
 * Holds one copied text buffer together with its count of top-level objects and a context code;
 * setBuffer sets all three at once and clearBuffer resets them.
 */
package com.ralnoro.workspace;

public class PasteBuffer
{
   public static int TREECONTEXT = 1;
   public static int PFDCONTEXT = 2;
   String m_buffer = null;
   /**
    * Starts at -1 before any setBuffer call, while clearBuffer resets it to 0, so the two states
    * differ.
    */
   int  m_numberOfTopLevelObjects = -1;
   /**
    * Defaults to 1, the TREECONTEXT value.
    */
   int  m_iContext = 1;
   
   public String getBuffer()
   {
      return m_buffer;
   }
   
   public void clearBuffer()
   {
      m_buffer = null;
      m_numberOfTopLevelObjects = 0;
      m_iContext  = 1;
   }
   
   public void setBuffer(String value, int numberOfTopLevelObjects, int context)
   {
      m_buffer = null;
      m_buffer = value;
      m_numberOfTopLevelObjects  = numberOfTopLevelObjects;
      m_iContext = context;
   }
   
   public int getNumberOfTopLevelObjects()
   {
      return m_numberOfTopLevelObjects;
   }
   
   public int getContext()
   {
      return m_iContext;
   }
}
