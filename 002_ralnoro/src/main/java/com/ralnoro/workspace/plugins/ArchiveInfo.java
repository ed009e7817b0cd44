package com.ralnoro.workspace.plugins;

import java.util.Date;

/**
 * One archive (commit) of metadata in the version control software: its name, its comment and
 * the date it was archived.
 */
public class ArchiveInfo {

    private final String name;

    private final String comment;

    private final Date dateArchived;

    public ArchiveInfo(String name, String comment, Date dateArchived) {
        this.name = name;
        this.comment = comment;
        this.dateArchived = dateArchived;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public Date getDateArchived() {
        return dateArchived;
    }
}
