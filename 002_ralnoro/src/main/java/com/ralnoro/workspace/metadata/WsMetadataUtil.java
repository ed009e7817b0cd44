package com.ralnoro.workspace.metadata;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.WsAppServer;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Small metadata helpers of the workspace.
 */
public class WsMetadataUtil
{
    private static WAdminResource bundle = WAdminResource.getBundle(WsMetadataUtil.class);

    /** Name of the extension that records who last changed an object. */
    public static final String MODIFIED_BY = "ModifiedBy";

    /** Name of the server extension that says where file navigation starts. */
    public static final String FILE_NAVIGATION = "FileNavigation";

    /** Name of the profile setting that holds the default metadata folder. */
    public static final String DEFAULT_FOLDER = "DefaultFolder";

    /**
     * Shows a metadata time stamp (for example 12Dec2026:14:55:00) as a date and time of the
     * locale (the default locale for null).  A value of another form is returned unchanged.
     */
    public static String formatDate(String sDate, java.util.Locale locale)
    {
        if (sDate == null)
            return null;
        // A new formatter is made for each call. The US locale lets English month abbreviations
        // parse whatever the default locale is. Non-lenient parsing rejects an impossible day or
        // month instead of rolling it over.
        java.text.SimpleDateFormat fmtIn = new java.text.SimpleDateFormat("ddMMMyyyy:HH:mm:ss", java.util.Locale.US);
        fmtIn.setLenient(false);
        java.text.ParsePosition pos = new java.text.ParsePosition(0);
        java.util.Date date = fmtIn.parse(sDate.trim(), pos);
        // The parse must consume the whole trimmed text; trailing characters make the value come
        // back unchanged.
        if (date == null || pos.getIndex() < sDate.trim().length())
            return sDate;
        // Uses MEDIUM style for both the date and the time, so the text depends on the chosen
        // locale.
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM,
            locale != null ? locale : java.util.Locale.getDefault()).format(date);
    }

    /** Remembers the folder (by FQID) as the default metadata folder of the current profile. */
    public static void setDefaultFolder(String sFolderFQID)
    {
        Workspace.getWorkspace().getWorkspaceFile().setPropertyString(DEFAULT_FOLDER, sFolderFQID);
    }

    /** The value of one attribute of the object with the given type and ID, read from the server. */
    public static String getSimpleAttribute(String sType, String sID, String sAttribute)
        throws MdException, RemoteException
    {
        List lAttributes = new ArrayList();
        lAttributes.add(sAttribute);
        List lValues = Workspace.getMdFactory().getOMIUtil().getMetadataSimple(sType, sID, lAttributes);
        // Only one attribute is requested, so its value is the first element of the list. The cast
        // assumes the server returns a String.
        return (String)lValues.get(0);
    }

    /** The extension of the object with the name, or null. */
    protected static Extension findExtension(Root oMetadata, String sName)
        throws MdException, RemoteException
    {
        AssociationList lExtensions = oMetadata.getExtensions();
        for (int i = 0; i < lExtensions.size(); i++)
        {
            Extension ext = (Extension)lExtensions.get(i);
            // The first extension with the name wins. sName must not be null.
            if (sName.equals(ext.getName()))
                return ext;
        }
        return null;
    }

    /** Records the current user in the object's ModifiedBy extension, adding it when missing. */
    public static void updateModifiedByFor(Root oMetadata)
        throws MdException, RemoteException
    {
        Extension ext = findExtension(oMetadata, MODIFIED_BY);
        if (ext == null)
        {
            // The new extension is created in the object's own store and repository, then attached
            // to the object.
            ext = (Extension)Workspace.getMdFactory().createComplexMetadataObject(
                oMetadata.getObjectStore(), null, MODIFIED_BY, "Extension",
                oMetadata.getRepositoryID(), null);
            ext.setExtensionType("VARCHAR");
            oMetadata.getExtensions().add(ext);
        }
        // Overwrites the value on every call, whether the extension existed or was just added.
        ext.setValue(Workspace.getWorkspace().getUsername());
    }

    /**
     * Where file navigation on the server starts: the server's FileNavigation extension
     * ("$" the server's root, "." its working directory, else a path); "$" when it has none.
     */
    public static String getFileNavigationValue(WsAppServer server)
    {
        try
        {
            ServerContext oServer = server.getServerContext();
            // A missing server context, a missing extension and an empty value all fall through to
            // "$".
            Extension ext = oServer == null ? null : findExtension(oServer, FILE_NAVIGATION);
            if (ext != null && ext.getValue() != null && ext.getValue().length() > 0)
                return ext.getValue();
        }
        catch (MdException e)
        {
            // Metadata errors are logged at debug level only, and the default is returned.
            Workspace.getDefaultLogger().debug("WsMetadataUtil.getFileNavigationValue", e);
        }
        catch (RemoteException e)
        {
            // Remote errors go to the workspace handler, and the default is still returned.
            Workspace.handleRemoteException(e);
        }
        return "$";
    }

    /**
     * Asks the user for the path of a folder (folder names from the top, separated by "/"),
     * starting from the initial path, until a usable one is given; null when cancelled. The top
     * folder ("/") is usable only when bRootFolderSelectionEnabled. The path is typed, so the
     * objects being placed and the repository filter do not narrow a list of folders here.
     */
    public static PathUrl promptForPathUrl(String sInitialPath, boolean bRootFolderSelectionEnabled,
        SimpleObject[] aObjects, String sRepositoryFilter)
    {
        String sPath = sInitialPath;
        while (true)
        {
            // After a refusal, the last typed path is offered again.
            sPath = (String) JOptionPane.showInputDialog(Workspace.getWorkspace(),
                bundle.getString("WsMetadataUtil.SelectFolder.txt"), bundle.getString("WsMetadataUtil.SelectFolder.title.txt"),
                JOptionPane.QUESTION_MESSAGE, null, null, sPath);
            // A cancelled dialog returns null.
            if (sPath == null)
                return null;
            sPath = sPath.trim();
            // Removing every slash tests for a root-only path. "", "/" and "//" leave nothing;
            // "/Shared" does not.
            if (sPath.replace("/", "").length() > 0 || bRootFolderSelectionEnabled)
                break;
            MessageUtil.displayMessage(bundle.getString("WsMetadataUtil.RootFolderNotAllowed.txt"), JOptionPane.ERROR_MESSAGE);
        }
        try
        {
            ServerInterface authServer = Workspace.getWorkspace().getUserContext().getAuthServer();
            // The path is resolved in a child transaction of the auth server. The finally block
            // destroys it whether the lookup returns or throws.
            ServerInterface transaction = authServer.newChild(true);
            try
            {
                return PathUrl.newPathUrlFromAbsolutePath(transaction, sPath);
            }
            finally
            {
                transaction.destroy();
            }
        }
        catch (ServiceException e)
        {
            // Service errors are shown to the user, and then null is returned, the same as for a
            // cancel.
            MessageUtil.displayServiceExceptionMessage(e);
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        return null;
    }
}
