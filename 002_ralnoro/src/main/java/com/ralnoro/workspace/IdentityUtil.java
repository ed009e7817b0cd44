package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.meta.SASOMI.ISecurity;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/**
 * Questions about the signed-in user that the metadata server's security answers.
 */
public class IdentityUtil
{
    /** Special authorization: the user may read and change any metadata. */
    public static final int UNRESTRICTED = 1;

    /** Special authorization: the user may administer users and groups. */
    public static final int USER_ADMINISTRATION = 2;

    /**
     * The array is indexed by UNRESTRICTED and USER_ADMINISTRATION, and slot 0 fills the gap. Any
     * other index throws inside the try, so the check returns false.
     */
    private static final String[] SPECIAL_PERMISSIONS = { "", "Unrestricted", "UserAdministration" };

    /**
     * Whether the current user holds the special authorization (UNRESTRICTED or
     * USER_ADMINISTRATION). False when the server cannot be asked.
     */
    public static boolean checkSpecialAuthorization(int nAuthorization)
    {
        return checkSpecialAuthorization(Workspace.getMdFactory(), nAuthorization);
    }

    protected static boolean checkSpecialAuthorization(MdFactory factory, int nAuthorization)
    {
        try
        {
            MdOMRConnection omr = factory.getConnection();
            ISecurity security = omr.MakeISecurityConnection(omr.getCMRHandle());
            StringHolder permissionCondition = new StringHolder();
            BooleanHolder authorized = new BooleanHolder();
            security.IsAuthorized("", "", SPECIAL_PERMISSIONS[nAuthorization], permissionCondition, authorized);
            return authorized.value;
        }
        catch (Exception ex)
        {
            // The failure is logged only at debug level. The false returned looks the same as a
            // denial.
            Workspace.getDefaultLogger().debug("IdentityUtil.checkSpecialAuthorization", ex);
            return false;
        }
    }

    /** Whether the current user administers the metadata server (unrestricted or user administration). */
    public static boolean isAdministrator(MdFactory factory)
    {
        // The second question is asked only when the first answers false.
        return checkSpecialAuthorization(factory, UNRESTRICTED)
            || checkSpecialAuthorization(factory, USER_ADMINISTRATION);
    }
}
