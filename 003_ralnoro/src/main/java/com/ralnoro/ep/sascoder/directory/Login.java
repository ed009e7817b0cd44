/*
 * Holds one set of credentials for an authentication domain as public fields set at construction.
 * IsGroup is true exactly when StringUtil.isNullOrEmpty reports the group name as non-empty.
 */
package com.ralnoro.ep.sascoder.directory;

import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

public class Login
{
	public Login(String authDomain, String userid, SecureString password, String groupName)
	{
		AuthDomain = authDomain;
		Userid = userid;
		Password = password;
		GroupName = groupName; 
		IsGroup = !StringUtil.isNullOrEmpty(groupName);
	}

	public String AuthDomain;
	public String Userid;
	public SecureString Password;
	public String GroupName; 
	public boolean IsGroup;

}
