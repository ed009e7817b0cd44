package com.ralnoro.workspace.plugins;

import com.ralnoro.plugins.PluginInterface;

import java.util.List;
import java.util.Properties;

/**
 * The plug-in interface for third party archiving (version control) software.
 * 
 */
public interface VersionControlPluginInterface extends PluginInterface {

    /**
     * Allows to check if confugration properties contain all required arhive properties.
     * 
     * @return  <code>true</code> if all is correct and  <code>false</code> otherwise
     * 
     */
    public boolean isConfigurationCorrect();

    /**
     * Allows to check if Workspace should use command line window to type arhive password.
     * 
     * @return  <code>true</code> when Workspace should use command line window and <code>false</code> otherwise.
     * 
     */
    public boolean isTypePasswordInCmdWin();

    /**
     * Commits metadata to {@link ArchiveInfo} specified. 
     * @param archiveInfo The {@link ArchiveInfo} object containing which metadata to commit and where to store the commit.
     * @param comment the commit comment.
     * 
     * @return  <code>true</code> if action was successful and  <code>false</code> otherwise
     * 
     */
    public boolean commit(final ArchiveInfo archiveInfo, final String comment);

    /**
     * Restores given {@link ArchiveInfo}.
     * 
     * @param archiveInfo    The {@link ArchiveInfo} object to get data from.
     * @param contextPath   the folder in the archive to get commit from.
     * 
     * @return  <code>true</code> if action was successful and  <code>false</code> otherwise.
     * 
     */
    public boolean retrieve(final ArchiveInfo archiveInfo, final String contextPath);

    /**
     * Returns the previous {@link ArchiveInfo} for a {@link ArchiveInfo} in the currently set contextPath.
     * 
     * @param archiveInfo    The metdata used to determine the directory for searching.
     * @return {@link ArchiveInfo} 
     */
    public ArchiveInfo getPreviousArchive(ArchiveInfo archiveInfo);

    /**
     * Removes given {@link ArchiveInfo}.
     * 
     * @param archiveInfo    The {@link ArchiveInfo} object to get name of {@link ArchiveInfo} to remove.
     * 
     * @return  <code>true</code> if action was successful and  <code>false</code> otherwise.
     * 
     */
    public boolean remove(final ArchiveInfo archiveInfo);

    /**
     * Edits {@link ArchiveInfo}.
     * 
     * @param from      edit from. Contains old values.
     * @param to        edit to. Contains new values (every value). 
     * 
     * @return   <code>true</code> if action was successful and  <code>false</code> otherwise.
     * 
     */
    public boolean edit(ArchiveInfo from, ArchiveInfo to);

    /**
     * Returns {@link Properties} containing current configuration properties.
     * 
     * @return   Properties containing current configuration properties
     * 
     */
    public Properties getConfigurationProperties();

    /**
     * Sets the current configuration properties.
     * 
     * @param properties new configuration properties
     */
    public void setConfigurationProperties(Properties properties);

    /**
     * Gets the list of archives for SAS Archive
     * 
     * @return list of archive objects
     */
    public List<ArchiveInfo> getArchives();

}
