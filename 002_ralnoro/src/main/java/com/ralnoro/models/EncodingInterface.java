package com.ralnoro.models;

/**
 * A string with the encoding of its bytes.
 */
public interface EncodingInterface
{
    public String getEncoding();

    public String getValue();

    /**
     * Depends on both the value and the encoding set through setEncoding.
     */
    public String getEncodedValue();

    public void setEncoding(String encoding);

    public void setValue(String value);
}
