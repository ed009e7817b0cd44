package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;

import java.rmi.RemoteException;

/**
 * Extend PropertyHandler to make provide the same functionality when dealing with the
 * options role of a transformation step.   This extension needs to select the 
 * transformation step for the classifier map, if this classifier map is passed in.
 */
public class OptionsPropertyHandler extends PropertyHandler
{
  /**
   * OptionsPropertyHandler: Constructor for the OptionsPropertyHandler.  This 
   * constructor always loads the associated property set, creating it if not present.
   *
   * @param meta
   * @throws MdException
   * @throws RemoteException
   */
  public OptionsPropertyHandler(Root meta ) throws MdException, RemoteException
  {
    // A ClassifierMap is replaced by its first transformation step, so the OPTIONS property set is
    // read from the step. This expects the map to have at least one step.
    if ( meta instanceof ClassifierMap)
    {
      TransformationStep step = (TransformationStep)((ClassifierMap)meta).getSteps(false).get(0);
      m_meta = step;
    }
    else
    {
      m_meta = meta;
    }

    // The property set role is always OPTIONS for this constructor.
    m_setRole = "OPTIONS";
    // The property set is always loaded, and it is created if it does not yet exist.
    m_propSet = getPropertySet();
    if ( m_propSet== null )
    {
      m_propSet = createPropertySet();
    }
  }
  
  public OptionsPropertyHandler ( Root meta, boolean usePropertySet) throws MdException, RemoteException
  {
    if ( meta instanceof ClassifierMap)
    {
      TransformationStep step = (TransformationStep)((ClassifierMap)meta).getSteps(false).get(0);
      m_meta = step;
    }
    else
    {
      m_meta = meta;
    }

    m_setRole = "OPTIONS";
    m_usePropertySet = usePropertySet;
    // The property set is looked up or created only when the caller asks for it. Otherwise it is
    // left unset.
    if (usePropertySet)
    {
      m_propSet = getPropertySet();
      if ( m_propSet == null )
      {
        m_propSet = createPropertySet();
      }
    }
  }
  
  public OptionsPropertyHandler ( Root meta, boolean usePropertySet, String role ) throws MdException, RemoteException
  {
    if ( meta instanceof ClassifierMap)
    {
      TransformationStep step = (TransformationStep)((ClassifierMap)meta).getSteps(false).get(0);
      m_meta = step;
    }
    else
    {
      m_meta = meta;
    }

    // Same as the two-argument form, but with a role given by the caller in place of OPTIONS.
    m_setRole = role;
    m_usePropertySet = usePropertySet;
    if (usePropertySet)
    {
      m_propSet = getPropertySet();
      if ( m_propSet == null )
      {
        m_propSet = createPropertySet();
      }
    }
  }
}
