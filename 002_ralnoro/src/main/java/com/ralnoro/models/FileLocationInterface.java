package com.ralnoro.models;

/**
 * A location of a file: its path, whether it is a directory, and the server it is on.
 */
public interface FileLocationInterface
{
    public String getServerName();

    public String getFileLocation();

    public boolean isFile();

    public boolean isDirectory();

    public void setServerName(String serverName);

    public void setFileLocation(String fileLocation);

    public void setDirectory(boolean isDirectory);

    /**
     * Sets the location from one text instead of from the separate setters.
     */
    public void parseString(String text);
}
