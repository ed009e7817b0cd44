package com.ralnoro.models;

/**
 * A location of a SAS library.
 */
public interface SASLibraryLocationInterface
{
    public String getSASLibraryLocation();

    public void setSASLibraryLocation(String location);

    /**
     * The libref is kept apart from the location and is set on its own.
     */
    public String getLibref();

    public void setLibref(String libref);
}
