// Stand-in for com.ralnoro.meta.SASOMI.ISecurity_1_1Package.AuthDomainDoesNotExist of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI.ISecurity_1_1Package;

public class AuthDomainDoesNotExist extends Exception {

}
