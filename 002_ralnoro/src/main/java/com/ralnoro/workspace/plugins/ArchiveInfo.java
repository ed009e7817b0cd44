package com.ralnoro.workspace.plugins;

/**
 * One archive (commit) of metadata in the version control software, known by its name.
 */
public class ArchiveInfo {

    private final String name;

    /**
     * The name is stored as given, null included; nothing here checks it.
     */
    public ArchiveInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
