// Stand-in for com.ralnoro.services.information.metadata.Folder of the maker's library: a folder of the metadata
// server stand-in (see MetadataServer), holding its objects in memory.
package com.ralnoro.services.information.metadata;

import com.ralnoro.publicobjects.reportdocument.ReportDocumentInterface;
import com.ralnoro.services.information.publicobject.PublicObjectContainerInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Folder extends MetadataObject implements RootFolderInterface, PublicObjectContainerInterface {
    public static final com.ralnoro.util.UsageVersion CURRENT_VERSION = new com.ralnoro.util.UsageVersion(1, 0);

    final List<MetadataObject> children = new CopyOnWriteArrayList<MetadataObject>();

    Folder(MetadataServer server, Folder parent, String name) {
        super(server, parent, name, "Folder");
    }

    public List getChildren() {
        return new ArrayList<MetadataObject>(children);
    }

    public String getEntityKey() {
        throw new UnsupportedOperationException("getEntityKey");
    }

    /** The objects in this folder other than folders */
    public List getItems() {
        List<MetadataObject> items = new ArrayList<MetadataObject>();
        for (MetadataObject child : children)
            if (!(child instanceof Folder))
                items.add(child);
        return items;
    }

    public List getSubfolders() {
        List<MetadataObject> folders = new ArrayList<MetadataObject>(children);
        folders.removeAll(getItems());
        return folders;
    }

    public List getSASFolders() {
        return getChildren();
    }

    /** A new object of the type in this folder: a folder, a stored process, a server component, or else a document */
    public MetadataInterface addNewItem(String name, String type) {
        MetadataObject item;
        if ("Folder".equals(type))
            item = new Folder(server, this, name);
        else if ("StoredProcess".equals(type))
            item = new StoredProcess(server, this, name);
        else if ("ServerComponent".equals(type))
            item = new ServerComponent(server, this, name);
        else
            item = new Document(server, this, name, type);
        children.add(item);
        return item;
    }

    /** The child of this folder with the name, or null */
    MetadataObject child(String name) {
        for (MetadataObject child : children)
            if (child.getName().equals(name))
                return child;
        return null;
    }

    public static class StoredProcess extends MetadataObject implements StoredProcessInterface {
        StoredProcess(MetadataServer server, Folder parent, String name) {
            super(server, parent, name, "StoredProcess");
        }

        /** The content file gives stored processes no prompts */
        public com.ralnoro.services.information.metadata.prompt.BaseOMRPromptInterface getPrompt() {
            return null;
        }
    }

    static class Document extends MetadataObject implements ReportDocumentInterface {
        private byte[] content = new byte[0];

        Document(MetadataServer server, Folder parent, String name, String type) {
            super(server, parent, name, type);
        }

        public byte[] getDocumentContent() {
            return content.clone();
        }

        public void setDocumentContent(byte[] content) {
            this.content = content.clone();
            update();
        }

        public void delete() {
            remove();
        }
    }

    static class ServerComponent extends MetadataObject implements ServerComponentInterface {
        private final List<ExtensionInterface> extensions = new CopyOnWriteArrayList<ExtensionInterface>();

        ServerComponent(MetadataServer server, Folder parent, String name) {
            super(server, parent, name, "ServerComponent");
        }

        public Object getClassIdentifier() {
            throw new UnsupportedOperationException("getClassIdentifier");
        }

        public List<ExtensionInterface> getExtensions() {
            return extensions;
        }
    }
}
