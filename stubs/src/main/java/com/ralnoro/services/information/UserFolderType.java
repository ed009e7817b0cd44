// Stand-in for com.ralnoro.services.information.UserFolderType of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

public class UserFolderType {
    public static final int MYFOLDER = 134;
    public static final int HOMEFOLDER = 133;
}
