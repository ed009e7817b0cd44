// Stand-in for com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidResourceSpec of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI.ISecurityPackage;

public class InvalidResourceSpec extends org.omg.CORBA.UserException {

}
