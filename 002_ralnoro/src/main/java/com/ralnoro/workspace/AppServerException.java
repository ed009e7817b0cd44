/*
 * Unchecked exception base type extended by AppServerCodeErrorException; it carries an optional
 * message.
 */
package com.ralnoro.workspace;

public class AppServerException extends RuntimeException
{
	
    private static final long serialVersionUID = 1L;
    //=============================
    //  Constructors
    //=============================

    public AppServerException()
    {
    }

    public AppServerException(String s)
    {
        super(s);
    }

}
