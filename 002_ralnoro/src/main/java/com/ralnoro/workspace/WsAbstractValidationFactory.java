package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.remotefileselector2.FileSelectionValidatorInterface;
import com.ralnoro.workspace.models.SimpleObject;

/**
 * Base class responsible for creating validation objects
 */
public abstract class WsAbstractValidationFactory
{
  /**
   * Stays null until setInstance() is called. getInstance() creates no default.
   */
  private static WsAbstractValidationFactory m_instance;

  /**
   * Creates a validation object for folders
   * @param objects An array of SimpleObject objects
   * @return FileSelectionValidatorInterface
   */
  public abstract FileSelectionValidatorInterface createFolderValidator(
    SimpleObject[] objects);

  /**
   * Returns the single object for this class
   */
  public static WsAbstractValidationFactory getInstance()
  {
    return m_instance;
  }

  /**
   * Sets the single object for this class
   */
  public static void setInstance(WsAbstractValidationFactory fact)
  {
    // Accepts null, which clears the factory.
    m_instance=fact;
  }

}
