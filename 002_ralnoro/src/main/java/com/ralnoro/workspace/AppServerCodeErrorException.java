/*
 * Unchecked exception extending AppServerException, with an optional message and no extra state.
 */
package com.ralnoro.workspace;

public class AppServerCodeErrorException extends AppServerException
{
	
    private static final long serialVersionUID = 1L;
    //=============================
    //  Constructors
    //=============================

	public AppServerCodeErrorException()
	{
	}

	public AppServerCodeErrorException(String s)
	{
		super(s);
	}

}
