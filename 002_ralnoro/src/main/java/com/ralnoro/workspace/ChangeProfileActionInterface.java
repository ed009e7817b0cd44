package com.ralnoro.workspace;

/**
 * Implemented by actions that let the user choose and switch to another profile.
 */
public interface ChangeProfileActionInterface {

	/*
	 * shows profile options, asks user to select option and invokes selection of profile
	 */
	public void changeProfile();
}
