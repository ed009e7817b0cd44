// Part of the metadata server stand-in (see MetadataServer): one object held in the server's memory, with the
// members of the maker's MetadataInterface the project calls.
package com.ralnoro.services.information.metadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MetadataObject implements MetadataInterface {
    final MetadataServer server;
    final Folder parent;
    private final String id;
    private final String type;
    private final String name;
    private String description;
    private final Date created = new Date();
    private Date modified = created;
    private final List<String> keywords = new ArrayList<String>();

    MetadataObject(MetadataServer server, Folder parent, String name, String type) {
        this.server = server;
        this.parent = parent;
        this.name = name;
        this.type = type;
        this.id = server.register(this);
    }

    /** Changes are kept as they are made; this marks the object modified. */
    public void update() {
        modified = new Date();
    }

    public void rollback() {
        throw new UnsupportedOperationException("rollback");
    }

    public Object getRepositoryEntity() {
        throw new UnsupportedOperationException("getRepositoryEntity");
    }

    public String getType() {
        return type;
    }

    public String getReposId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PathUrl getPathUrl() {
        return new PathUrl(parent == null ? "/" : "/" + getPath(null));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The names of the folders down to this object, separated by "/", from the named folder on (else from the root's children) */
    public String getPath(String from) {
        if (parent == null || (from != null && from.equals(name)))
            return parent == null ? "" : name;
        String above = parent.getPath(from);
        return above.isEmpty() ? name : above + "/" + name;
    }

    public Date getCreateDate() {
        return created;
    }

    public Date getModifyDate() {
        return modified;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /** The folder holding this object, or null for the root folder */
    public FolderInterface getParent() {
        return parent;
    }

    void remove() {
        if (parent != null)
            parent.children.remove(this);
        server.unregister(this);
    }
}
