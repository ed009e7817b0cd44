// Stand-in for com.ralnoro.meta.SASOMI.ISecurity_1_1Package.InvalidInfoType of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI.ISecurity_1_1Package;

public class InvalidInfoType extends Exception {

}
