// Stand-in for com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI.ISecurityPackage;

public class InvalidCredHandle extends Exception {

}
