/*
 * Finds, checks and edits generated-transformation prototypes, which are Prototype objects whose
 * MetadataType is TransformationStep2. The loader combines TEMPLATES and XMLSELECT into one option
 * string, so each loaded prototype arrives with its properties, extensions and stored text. Both
 * isTransformLoaded variants use that loader to look for a prototype whose GetXML text contains
 * the Class GUID taken from an incoming prototype XML string. The process tree path is kept as a
 * VARCHAR extension named by PROCESSTREEPATHNAME. The getter, the setter, the private lookup and
 * isTreePathExtension all use that name.
 */
package com.ralnoro.workspace.metadata;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsMessagesPropertyTab;

import java.rmi.RemoteException;
import java.util.List;

/**
 * static utility methods used when manipulating Generated Transformations
 */
public class GeneratedTransformationUtilities {
  /**
   * Used only to format the "transformation already exists" message posted by the Workspace-based
   * isTransformLoaded.
   */
  private static WAdminResource bundle = WAdminResource.getBundle(GeneratedTransformationUtilities.class);

  private GeneratedTransformationUtilities() {
    // NOP - hide constructor in utility class
  } //GeneratedTransformationUtilities()

  //name of the extension holding the tree path of a generated transformation
  private static final String PROCESSTREEPATHNAME = "UITreeCategory"; //PrototypeExtensionName

  /**
   * Compared against getMetadataType in isGeneratedTransformation, and repeated literally in the
   * XMLSELECT search.
   */
  private static final String TRANSFORMATIONTYPE = "TransformationStep2"; //PROTOTYPETYPE

  /**
   * Names the associations to fill in: a prototype's properties and extensions, each property's
   * stored configuration, and each configuration's stored text. The stored text is what
   * isTransformLoaded searches.
   */
  private static final String TEMPLATES = "<TEMPLATES><Prototype><Properties/><Extensions/></Prototype><Property><StoredConfiguration/></Property><StoredConfiguration><StoredText/></StoredConfiguration></TEMPLATES>";

  /**
   * Limits the subset query to prototypes whose MetadataType attribute equals TransformationStep2.
   */
  private static final String XMLSELECT = "<XMLSELECT Search=\"@MetadataType='TransformationStep2'\"/>";

  /**
   * Returns the matching prototypes loaded into the caller's store, so the caller decides when
   * that store is disposed.
   */
  public static List loadGeneratedTransformations(CMetadata metaContext, MdObjectStore store) throws MdException, RemoteException {

    String sOptions = TEMPLATES;
    sOptions += XMLSELECT;
    com.ralnoro.metadata.remote.MdFactory oMdFactory = store.getFactory();
    return oMdFactory.getOMIUtil().getMetadataObjectsSubset(store, metaContext.getFQID(), "Prototype", 24972, sOptions);
  } //loadGeneratedTransformations()

  public static boolean isTransformLoaded(String strPrototypeXML) throws MdException, RemoteException {
    boolean bLoaded = false;
    Prototype proto;
    TextStore tStore;
    AssociationList pSets;

    // The GUID is the text between this cleaned Class-property prefix and the next cleaned quote
    // after it. If cleaning leaves both unchanged, DefaultValue="ABC"/> yields ABC.
    String classSearch = Workspace.getMdFactory().getOMIUtil().cleanStringForXML("<Property Name=\"Class\" PropertyName=\"Class\" DefaultValue=\"");
    int classIndex = strPrototypeXML.indexOf(classSearch);
    // Without a Class property no store is created and false is returned.
    if (classIndex > -1) {
      String guid = strPrototypeXML.substring(classIndex + classSearch.length(),
                                              strPrototypeXML.indexOf(Workspace.getMdFactory().getOMIUtil().cleanStringForXML("\""), classIndex + classSearch.length()));
      // A temporary store holds the loaded prototypes and is disposed on both the match and the
      // no-match paths.
      MdObjectStore userSession = Workspace.getMdFactory().createObjectStore(null, "Generated Transform Utilities Store");

      List transforms = loadGeneratedTransformations(Workspace.getWorkspace().getDefaultRepository(), userSession);

      for (int j = 0; j < transforms.size(); j++) {
        proto = (Prototype) transforms.get(j);
        pSets = proto.getProperties(true);
        for (int k = 0; k < pSets.size(); k++) {
          Property prop = (Property) pSets.get(k);
          // Only properties whose role is GetXML carry the stored text that is checked.
          if (prop.getPropertyRole().equals("GetXML")) {
            tStore = (TextStore) prop.getStoredConfiguration();
            // This is a plain substring test, so the GUID appearing anywhere in the text counts as
            // a match.
            if (tStore.getStoredText().indexOf(guid) > -1) { // only on GUIDs
              // Posts a message at level 1 naming the existing prototype, then returns true.
              WsMessagesPropertyTab.getInstance().addMessage(bundle.formatString("WsMetadataCopyUtil.TransformationExists.Error.txt", proto.getName()),
                                                             1);
              userSession.dispose();
              return true;
            }
          }
        }
      }
      userSession.dispose();
    }

    // bLoaded is never changed, so reaching here means no match and the result is false.
    return bLoaded;
  } // isTransformLoaded()

  /**
   * Same GUID search as above, but it uses the supplied factory, searches that factory's
   * foundation repository instead of the workspace default, and posts no message.
   */
  public static boolean isTransformLoaded(String strPrototypeXML, MdFactory factory) throws MdException, RemoteException {
    boolean bLoaded = false;
    Prototype proto;
    TextStore tStore;
    AssociationList pSets;

    String classSearch = factory.getOMIUtil().cleanStringForXML("<Property Name=\"Class\" PropertyName=\"Class\" DefaultValue=\"");
    int classIndex = strPrototypeXML.indexOf(classSearch);
    if (classIndex > -1) {
      String guid = strPrototypeXML.substring(classIndex + classSearch.length(),
                                              strPrototypeXML.indexOf(factory.getOMIUtil().cleanStringForXML("\""), classIndex + classSearch.length()));
      MdObjectStore userSession = factory.createObjectStore(null, "Generated Transform Utilities Store");

      CMetadata repos = factory.getOMIUtil().getFoundationRepository();

      List transforms = loadGeneratedTransformations(repos, userSession);

      for (int j = 0; j < transforms.size(); j++) {
        proto = (Prototype) transforms.get(j);
        pSets = proto.getProperties(true);
        for (int k = 0; k < pSets.size(); k++) {
          Property prop = (Property) pSets.get(k);
          if (prop.getPropertyRole().equals("GetXML")) {
            tStore = (TextStore) prop.getStoredConfiguration();
            if (tStore.getStoredText().indexOf(guid) > -1) { // only on GUIDs
              userSession.dispose();
              return true;
            }
          }
        }
      }
      userSession.dispose();
    }

    return bLoaded;
  } // isTransformLoaded()

  /**
   * Fills in the given prototype in place with the same associations as TEMPLATES. The value 12 is
   * passed as given.
   */
  public static void populateGeneratedTransformation(Prototype mdoTransformation) throws MdException, RemoteException {
    /*
     * <Prototype><Properties/><Extensions/></Prototype>
     * <Property><StoredConfiguration/></Property>
     * <StoredConfiguration><StoredText/></StoredConfiguration>
     */
    com.ralnoro.metadata.remote.MdFactory oMdFactory = Workspace.getMdFactory();
    oMdFactory.getOMIUtil().getMetadataAllDepths(mdoTransformation, null, null, TEMPLATES, 12);
  } //populateGeneratedTransformation()

  public static boolean isGeneratedTransformation(Root mdoTest) {
    try {
      // Checking the type first keeps the cast below from failing.
      if (!mdoTest.getCMetadataType().equals("Prototype")) {
        return false;
      }
      Prototype mdoPrototype = (Prototype) mdoTest;
      return mdoPrototype.getMetadataType().equals(TRANSFORMATIONTYPE);
    }
    catch (RemoteException ex) {
      // A remote failure is reported through Workspace and treated as "not a generated
      // transformation".
      Workspace.handleRemoteException(ex);
      return false;
    }
  } //isGeneratedTransformation()

  //------------------------------------------------------------------------- Process Tree Path

  public static String getProcessTreePath(Root mdoTransformation) throws MdException, RemoteException {
    // A null transformation gives null, while a transformation without the extension gives "", so
    // callers can tell the two cases apart.
    if (mdoTransformation == null) {
      return null;
    }
    Extension mdoPathExtension = getProcessTreePathExtension(mdoTransformation);
    return (mdoPathExtension == null) ? "" : mdoPathExtension.getValue();
  } //getProcessTreePath

  /**
   * A null or empty path removes any existing path extension. Any other value updates the
   * extension or creates it.
   */
  public static void setProcessTreePath(Root mdoTransformation, String sPath) throws MdException, RemoteException {
    MdObjectStore store = mdoTransformation.getObjectStore();
    Extension mdoPathExtension = getProcessTreePathExtension(mdoTransformation);

    if (sPath == null || sPath.length() == 0) {
      if (mdoPathExtension != null) {
        // remove existing extension
        store.removeObjectFromStore(mdoPathExtension, null);
      }
      return;
    }

    if (mdoPathExtension == null) {
      // create new extension
      mdoPathExtension = (Extension) Workspace.getMdFactory().createComplexMetadataObject(store, PROCESSTREEPATHNAME, "Extension",
          mdoTransformation.getRepositoryID());
      // The extension is typed VARCHAR and created in the transformation's own store and
      // repository.
      mdoPathExtension.setExtensionType("VARCHAR");
      mdoPathExtension.setValue(sPath);
      // Adding the new extension to the transformation's extension list is what ties it to the
      // transformation.
      mdoTransformation.getExtensions().add(mdoPathExtension);
    }
    else {
      // update existing extension
      if (!mdoPathExtension.getValue().equals(sPath)) {
        mdoPathExtension.setValue(sPath);
      }
    }

  } //setProcessTreePath

  /**
   * A linear scan returns the first extension named UITreeCategory, or null. Later extensions with
   * the same name are ignored.
   */
  private static Extension getProcessTreePathExtension(Root mdoTransformation) throws MdException, RemoteException {
    Extension extension;
    AssociationList extensionList = mdoTransformation.getExtensions();

    for (int k = 0; k < extensionList.size(); k++) {
      extension = (Extension) extensionList.get(k);
      if (extension.getName().equals(PROCESSTREEPATHNAME)) {
        return extension;
      }
    }
    return null;
  } //getProcessTreePathExtension

  public static boolean isTreePathExtension(Root mdoTestee) {
    try {
      // Matching is by type and name only; which object owns the extension is not checked.
      return (mdoTestee.getCMetadataType().equals("Extension") && mdoTestee.getName().equals(PROCESSTREEPATHNAME));
    }
    catch (RemoteException ex) {
      Workspace.handleRemoteException(ex);
      return false;
    }
  } //isTreePathExtension()

} //GeneratedTransformationUtilities
