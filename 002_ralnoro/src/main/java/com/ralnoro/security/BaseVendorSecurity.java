package com.ralnoro.security;

import com.ralnoro.codepolicy.SASScope;

/**
 * Concrete implementation for user defined classes that can be used to
 * control whether or not a MethodInterface can be called on their
 * behalf.
 */

@SASScope
public class BaseVendorSecurity implements VendorSecurityInterface {
    
   /**
	* Decides whether the method referenced by the given method interface
	* may be executed. This implementation always refuses.
    *
    * @param  mMethod The object which references the method to be used.
    * @return True entitles the object to have the requested method executed.
    *         False means the requested method will never get called.
    */
    public boolean AllowAll(MethodVVInterface mMethod) throws Exception {  
    	// Refuses every request without looking at the method; subclasses override to grant
    	// access.
    	return false;
    }

   /**
	* Decides whether the method referenced by the given method interface
	* may be executed with the given parameter. This implementation always
	* refuses.
    *
    * @param  mMethod The object which references the method to be used.
    * @param inputParam Parameter to be passed to the method to be executed.
    * @return True entitles the object to have the requested method executed.
    *         False means the requested method will never get called.
    */
    public boolean AllowAll(MethodVLInterface mMethod, Object inputParam) 
            throws Exception {  
        // Refuses regardless of the method or parameter passed in.
        return false;
    }
  
}
