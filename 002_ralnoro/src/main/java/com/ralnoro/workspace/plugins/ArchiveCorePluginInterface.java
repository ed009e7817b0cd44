package com.ralnoro.workspace.plugins;

import com.ralnoro.plugins.PluginInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * This is the wrapper plugin interface to VCS/archiving functionality.
 */
public interface ArchiveCorePluginInterface extends PluginInterface {
    /**
     * Name of archive property set.
     */
    public static final String ARCHIVE_PROPERTYSET_NAME = "Archive";

    /**
     * Name of 'property archived date' property.
     */
    public static final String DATE_ARCHIVED_PROPERTY_NAME = "DateArchived";

    /**
     * Name of 'archive name' property.
     */
    public static final String ARCHIVE_NAME_PROPERTY_NAME = "ArchiveName";
    
    /**
     * Opens dialog to specify archive operation parameters (name, comment, etc).
     * 
     * @param parent
     *            parent for dialog
     * @param metadataList
     *            pathUrl list
     */
    public void showArchiveDialog(JFrame parent, List<PathUrl> metadataList);

    /**
     * Opens dialog with archive history for specified pathUrl.
     * 
     * @param parent
     *            parent for dialog
     * @param pathUrl
     *            pathUrl to show the archive history for
     */
    public void showHistoryDialog(JFrame parent, PathUrl pathUrl);

    /**
     * Opens compare dialog.
     * 
     * @param parent
     *            parent for dialog
     * @param pathUrl
     *            path of current pathUrl
     * @param versionInfo
     *            archive version of pathUrl parameter
     */
    public void showCompareDialog(JFrame parent, PathUrl pathUrl, ArchiveInfo versionInfo);

    /**
     * Saves configuration data from properties parameter.
     * 
     * @param properties
     *            properties containing configuration data
     */
    public void saveConfigurationData(Properties properties);

    /**
     * Returns configuration data.
     * 
     * @return properties containing configuration data
     */
    public Properties loadConfigurationData();

}
