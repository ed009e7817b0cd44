/*
 * Checks the child order that an inventory tree model keeps under sorted and unsorted parents. It
 * also checks that the type comparator stays antisymmetric when one node has no type. Each test
 * runs with a metadata factory set on the static Workspace field, and the field is cleared
 * afterwards so that no test sees another test's factory.
 */
package com.ralnoro.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.workspace.models.tree.CategoryTreeNode;
import com.ralnoro.workspace.models.tree.IDataTreeNode;
import com.ralnoro.workspace.models.tree.ITreeNode;
import com.ralnoro.workspace.models.tree.InventoryTreeModel;
import com.ralnoro.workspace.models.tree.TreeNodeComparator;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TreeModelOrderTest {

    @BeforeEach
    void metadataFactory() {
        Workspace.s_metadataFactory = new MdFactoryImpl();
    }

    @AfterEach
    void noMetadataFactory() {
        Workspace.s_metadataFactory = null;
    }

    /**
     * Joins the child names in index order with commas, for example "A,b,B,c".
     */
    private static String children(ITreeNode node) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++)
            sb.append(i == 0 ? "" : ",").append(((ITreeNode) node.getChildAt(i)).getName());
        return sb.toString();
    }

    @Test
    void aSortedParentKeepsNameOrderAndPutsEqualNamesAfterTheFirst() {
        InventoryTreeModel model = new InventoryTreeModel(null);
        ITreeNode root = (ITreeNode) model.getRoot();
        CategoryTreeNode first = new CategoryTreeNode("b");
        model.addChild(first, root);
        model.addChild(new CategoryTreeNode("c"), root);
        model.addChild(new CategoryTreeNode("A"), root);
        model.addChild(new CategoryTreeNode("B"), root);

        // Names compare without regard to case, so b and B tie. The later B goes after the earlier
        // b, and A sorts first.
        assertEquals("A,b,B,c", children(root));
        assertSame(first, root.getChildAt(1));

        // Once sorting is off, the new child is appended at the end even though its name would
        // sort first.
        root.setSorted(false);
        model.addChild(new CategoryTreeNode("a"), root);
        assertEquals("A,b,B,c,a", children(root));
        model.dispose();
    }

    /**
     * The proxy answers only getName, getType and isFolder (false); every other method of the
     * interface returns null.
     */
    private static IDataTreeNode dataNode(String sName, String sType) {
        return (IDataTreeNode) Proxy.newProxyInstance(IDataTreeNode.class.getClassLoader(),
            new Class[] { IDataTreeNode.class }, (proxy, method, args) ->
                method.getName().equals("getName") ? sName
                : method.getName().equals("getType") ? sType
                : method.getName().equals("isFolder") ? Boolean.FALSE : null);
    }

    @Test
    void aNodeWithoutTypeComparesEqualOnTypeSoTheNameDecides() {
        TreeNodeComparator cmp = new TreeNodeComparator(TreeNodeComparator.BY_TYPE);
        IDataTreeNode typed = dataNode("b", "Table");
        IDataTreeNode untyped = dataNode("a", null);
        // The first assertion checks antisymmetry. The second shows that a null type ties on type,
        // so the names decide and b sorts after a.
        assertEquals(Integer.signum(cmp.compare(typed, untyped)), -Integer.signum(cmp.compare(untyped, typed)));
        assertEquals(1, Integer.signum(cmp.compare(typed, untyped)));
    }
}
