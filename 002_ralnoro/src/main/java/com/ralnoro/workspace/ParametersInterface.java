/*
 * Declares checks on whether a metadata object, set through setMetadata and read back by
 * getMetadata, is parameterized or a generated transform, and supplies its parameter macro code
 * and definitions.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.List;

public interface ParametersInterface 
{
  public abstract boolean isParameterizedObject() throws MdException, RemoteException;
  public abstract boolean isGeneratedTransform() throws MdException, RemoteException;
  public abstract StringBuffer getParameterMacroCode() throws MdException, RemoteException;
  public abstract void setMetadata (Root meta);
  public abstract Root getMetadata();
  public abstract List getParameterDefinitions();
}
