// Stand-in for the metadata server, as the maker's library reaches it through ServerInterface (a user context's
// authentication server): an in-process server holding its folders and objects in memory. It starts with an empty
// root folder; the objects are added through its folders (addNewItem) or read from a content file, an XML file
// whose elements nest as the folders do, named by type with Name and Description attributes, e.g.
// <Metadata><Folder Name="Shared Data"><StoredProcess Name="Sales" Description="..."/></Folder></Metadata>.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.UserFolderType;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MetadataServer implements ServerInterface {
    private final Map<String, MetadataObject> objects = new ConcurrentHashMap<String, MetadataObject>();
    private final AtomicInteger lastId = new AtomicInteger();
    private final String userName;
    private final Folder root;

    /** The server as the user with the name sees it (the user's home folder is /User Folders/name) */
    public MetadataServer(String userName) {
        this.userName = userName;
        this.root = new Folder(this, null, "SAS Folders");
    }

    String register(MetadataObject object) {
        String id = String.format("A5000001.%08X", lastId.incrementAndGet());
        objects.put(id, object);
        return id;
    }

    void unregister(MetadataObject object) {
        objects.remove(object.getReposId());
    }

    /** Adds the folders and objects of the content file (see above) under the root folder; an empty name adds nothing */
    public void setContentFile(String fileName) throws Exception {
        if (fileName == null || fileName.trim().isEmpty())
            return;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        add(root, factory.newDocumentBuilder().parse(new File(fileName.trim())).getDocumentElement());
    }

    private void add(Folder folder, Element element) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element child = (Element) node;
                MetadataObject item = (MetadataObject) folder.addNewItem(child.getAttribute("Name"), child.getTagName());
                if (child.hasAttribute("Description"))
                    item.setDescription(child.getAttribute("Description"));
                if (item instanceof Folder)
                    add((Folder) item, child);
            }
        }
    }

    /** The objects with the filter's id (an IdFilter) and type (when set) */
    public List search(Filter filter) {
        List<MetadataInterface> found = new ArrayList<MetadataInterface>();
        for (MetadataObject object : objects.values())
            if ((!(filter instanceof IdFilter) || object.getReposId().equals(((IdFilter) filter).getId()))
                    && (filter.getType() == null || filter.getType().equalsIgnoreCase(object.getType())))
                found.add(object);
        return found;
    }

    public RootFolderInterface getRootFolder() {
        return root;
    }

    public MetadataInterface fetch(String id, boolean a1) {
        return objects.get(id);
    }

    public FolderInterface getHomeFolder(Object a0, UserFolderType type, Object a2) {
        if (type != UserFolderType.HOMEFOLDER)
            throw new UnsupportedOperationException("getHomeFolder of another folder type than the home folder");
        return getHomeFolder(a0, type, a2, false);
    }

    /** The user's home folder /User Folders/name; made when it is missing and create is set, else null */
    public FolderInterface getHomeFolder(Object a0, Object a1, Object a2, boolean create) {
        Folder folder = root;
        for (String name : new String[] { "User Folders", userName }) {
            MetadataObject child = folder.child(name);
            if (child == null && create)
                child = (MetadataObject) folder.addNewItem(name, "Folder");
            if (!(child instanceof Folder))
                return null;
            folder = (Folder) child;
        }
        return folder;
    }

    /** The object at the path, or null */
    public MetadataInterface getObjectByPath(PathUrl path) throws com.ralnoro.services.ServiceException, java.rmi.RemoteException {
        MetadataObject object = root;
        for (String name : path.getAbsolutePath().split("/")) {
            if (name.isEmpty())
                continue;
            object = object instanceof Folder ? ((Folder) object).child(name) : null;
            if (object == null)
                return null;
        }
        return object;
    }

    public String getRepositoryName(String a0) {
        throw new UnsupportedOperationException("getRepositoryName");
    }

    public RepositoryInterface getRepository(String a0) {
        throw new UnsupportedOperationException("getRepository");
    }

    public ChildServerInterface newChild(boolean a0) {
        throw new UnsupportedOperationException("newChild");
    }

    public void destroy() {
        throw new UnsupportedOperationException("destroy");
    }

    public TypeDescriptorInterface getTypeDescriptor(String a0) {
        throw new UnsupportedOperationException("getTypeDescriptor");
    }

    public List browseSearch(IdFilter a0) {
        throw new UnsupportedOperationException("browseSearch");
    }

    public List browseSearch(Filter a0) {
        throw new UnsupportedOperationException("browseSearch");
    }

    public BrowseMetadataInterface browseFolder(String a0, Filter a1) {
        throw new UnsupportedOperationException("browseFolder");
    }

    public BrowseMetadataInterface browseFetch(String a0, Filter a1) {
        throw new UnsupportedOperationException("browseFetch");
    }
}
