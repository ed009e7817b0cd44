package com.ralnoro.models;

import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.util.LocalizableString;
import java.util.Locale;

/**
 * The name of a member of an OLAP data source: its unique name and label.
 */
public interface OLAPMemberNameInterface
{
    public DataSourceInterface getDataSource();

    public void setDataSource(DataSourceInterface source);

    /**
     * The unique name and the label are set apart, so either one can change alone.
     */
    public String getUniqueName();

    public void setUniqueName(String name);

    /**
     * Gives the label text for one locale. getLabel() returns the label as a LocalizableString.
     */
    public String getLabel(Locale locale);

    public LocalizableString getLabel();

    public void setLabel(LocalizableString label);

    public void setLabel(String label, Locale locale);
}
