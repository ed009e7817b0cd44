// Stand-in for com.ralnoro.meta.SASOMI.ISecurityPackage.NotTrustedUser of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI.ISecurityPackage;

public class NotTrustedUser extends org.omg.CORBA.UserException {

}
