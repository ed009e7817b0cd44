package com.ralnoro.security;

import com.ralnoro.codepolicy.SASScope;

import java.security.DomainCombiner;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is an implementation of the DomainCombiner interface and can be 
 * used if a SecurityManager has been installed which supports the 
 * Java2 Security Model introduced in JDK 1.2. The SecurityManager will call its 
 * public combine() method when a new AccessControlContext is created by a thread
 * executing in a "privileged" block. This sample implementation ensures that 
 * the new ProtectionDomain instances contain the permissions 
 * specified by the passed in ProtectionDomain array. 
 */
@SASScope
public class PermissionCombiner implements DomainCombiner {
    /**
     * Domains whose permissions are added to every domain this combiner returns.
     */
    ProtectionDomain[] domains;
    
    /**
     * Constructor
     * @param d the ProtectionDomain array.
     */
    public PermissionCombiner(ProtectionDomain[] d) { 
        domains = d; 
    }

    /**
     * Returns a ProtectionDomain array containing the permissions specified by 
     * the passed in ProtectionDomain array. 
     * @param current the current ProtectionDomain array
     * @param assigned the assigned ProtectionDomain array
     * @return a ProtectionDomain array
     */
     public ProtectionDomain[] combine(ProtectionDomain[] current, 
            ProtectionDomain[] assigned) {
        
        Vector s = new Vector();
        if (current != null) {
            for (int i = 0; i < current.length; i++) {
                ProtectionDomain pd = current[i];
                // Domains that already imply every required permission are kept as they are; the
                // others are replaced by a copy holding the extra permissions.
                if (!implies(pd,domains))
                    pd = cloneAndAddPermissions(pd);
                s.addElement(pd);
            }
        }
        if (assigned != null) {
            for (int i = 0; i < assigned.length; i++) {
                ProtectionDomain pd = assigned[i];
                // Assigned domains already in the list are skipped, so the result holds no
                // duplicate entries by equality.
                if (!s.contains(pd)) {
                    if (!implies(pd,domains))
                        pd = cloneAndAddPermissions(pd);
                    s.addElement(pd);
                }
            }
        }
        ProtectionDomain[] combined = new ProtectionDomain[s.size()];
        s.copyInto(combined);
        return combined;
    }
    
    /**
     * Returns the flag indicating whether the desired permissions have been
     * granted
     * @param pd the ProtectionDomain instance
     * @param testDomains the ProtectionDomain array
     * @return boolean
     */
     private boolean implies(ProtectionDomain pd, 
                             ProtectionDomain[] testDomains) {
        // Stays false when the test domains hold no permissions, so even an empty requirement
        // counts as not implied and leads to a clone.
        boolean flag = false;
        for (int i = 0; i < testDomains.length; i++) {
            Enumeration p = testDomains[i].getPermissions().elements();
            while (p.hasMoreElements()) {
                flag = true;
                Permission d = (Permission)p.nextElement();
                if (!pd.implies(d)) {
                    return false;
                }
            }
        }
        return flag;
    }
    
    /**
     * Returns a ProtectionDomain containing the specified permissions
     * @param protectionDomain the ProtectionDomain instance to be cloned
     * @return ProtectionDomain object
     */
     private ProtectionDomain cloneAndAddPermissions(
            ProtectionDomain protectionDomain) {
        PermissionCollection newPermissions = new Permissions();
        PermissionCollection existingPermissions =
            protectionDomain.getPermissions();
        if (existingPermissions != null) {
            Enumeration e = existingPermissions.elements();
            while (e.hasMoreElements()) {
                newPermissions.add((Permission)e.nextElement());
            }
        }
        for (int i = 0; i < domains.length; i++) {
            Enumeration p = domains[i].getPermissions().elements();
            while (p.hasMoreElements()) {
                Permission d = (Permission)p.nextElement();
                // Only permissions the original domain lacks are added, and the copy keeps the
                // original code source.
                if (!protectionDomain.implies(d)) {
                    newPermissions.add(d);
                }
            }
        }
        return new ProtectionDomain(protectionDomain.getCodeSource(), 
                                    newPermissions);
    }
}
