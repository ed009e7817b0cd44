// Stand-in for com.ralnoro.services.information.UserFolderType of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

public class UserFolderType {
    public static final UserFolderType MYFOLDER = new UserFolderType();
    public static final UserFolderType HOMEFOLDER = new UserFolderType();

    private UserFolderType() {
    }
}
