package com.ralnoro.security;

/**
 * Implemented by user defined classes that decide whether a method may be called on their behalf.
 */
public interface VendorSecurityInterface {

    /**
     * @return true if the method referenced by mMethod may be executed
     */
    public boolean AllowAll(MethodVVInterface mMethod) throws Exception;

    /**
     * @return true if the method referenced by mMethod may be executed with inputParam
     */
    public boolean AllowAll(MethodVLInterface mMethod, Object inputParam) throws Exception;
}
