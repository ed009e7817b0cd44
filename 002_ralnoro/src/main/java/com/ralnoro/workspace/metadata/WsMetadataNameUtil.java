package com.ralnoro.workspace.metadata;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Name helpers for metadata objects: within one folder, objects of the same public type must have
 * different names (compared without case).
 */
public class WsMetadataNameUtil
{
    private static WAdminResource bundle = WAdminResource.getBundle(WsMetadataNameUtil.class);

    private WsMetadataNameUtil()
    {
    }

    /**
     * A name is valid when it is not blank and holds no "/" or "\\" (they separate the folders of a
     * path); for an invalid name the user is told why, and false is returned.
     */
    public static boolean isNameValid(String sName)
    {
        // Blank means empty after trimming. "  " and "a/b" are rejected; " a " is accepted as it
        // stands.
        if (sName != null && sName.trim().length() > 0 && sName.indexOf('/') < 0 && sName.indexOf('\\') < 0)
            return true;
        MessageUtil.displayMessage(bundle.formatString("WsMetadataNameUtil.InvalidName.fmt", sName),
            JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /** True if no object of the public type in the folder has the name (compared without case). */
    public static boolean isNameUniqueInFolder(String sName, Tree mdFolder, String sPublicType)
        throws MdException, RemoteException
    {
        // sName must not be null. Both sides are upper-cased, so "Sales" clashes with "SALES".
        return !getNamesOfTypeInFolder(sPublicType, mdFolder).contains(sName.toUpperCase());
    }

    /**
     * Returns the base name if no object of the public type in the folder (a Tree or a
     * SoftwareComponent) has it, else the first free name of the form "base (n)", n = 2, 3, ...
     */
    public static String getUniqueNameForTypeInFolder(String sBaseName, String sPublicType, Root mdFolder)
        throws MdException, RemoteException
    {
        List lNames = getNamesOfTypeInFolder(sPublicType, mdFolder);
        String sName = sBaseName;
        // Each candidate is built from the base, not from the previous candidate. With "Report"
        // and "Report (2)" taken, the result is "Report (3)".
        for (int i = 2; lNames.contains(sName.toUpperCase()); i++)
        {
            sName = sBaseName + " (" + i + ")";
        }
        return sName;
    }

    // Upper-cased names of the folder's subfolders and members that have the public type.
    private static List getNamesOfTypeInFolder(String sPublicType, Root mdFolder)
        throws MdException, RemoteException
    {
        List lObjects = new ArrayList();
        // Other kinds of folder give no objects, so every name counts as unique in them.
        if (mdFolder instanceof Tree)
        {
            lObjects.addAll(((Tree)mdFolder).getSubTrees());
            lObjects.addAll(((Tree)mdFolder).getMembers());
        }
        else if (mdFolder instanceof SoftwareComponent)
        {
            lObjects.addAll(((SoftwareComponent)mdFolder).getSoftwareTrees());
        }

        List lNames = new ArrayList();
        for (int i = 0; i < lObjects.size(); i++)
        {
            CMetadata mdObject = (CMetadata)lObjects.get(i);
            Object oType = null;
            if (mdObject instanceof Tree)
                oType = ((Tree)mdObject).getPublicType();
            else if (mdObject instanceof PrimaryType)
                oType = ((PrimaryType)mdObject).getPublicType();

            // sPublicType must not be null. Objects with no public type or no name never clash.
            if (sPublicType.equals(oType) && mdObject.getName() != null)
                lNames.add(mdObject.getName().toUpperCase());
        }
        return lNames;
    }
}
