package com.ralnoro.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.workspace.models.tree.CategoryTreeNode;
import com.ralnoro.workspace.models.tree.ITreeNode;
import com.ralnoro.workspace.models.tree.InventoryTreeModel;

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

        assertEquals("A,b,B,c", children(root));
        assertSame(first, root.getChildAt(1));

        root.setSorted(false);
        model.addChild(new CategoryTreeNode("a"), root);
        assertEquals("A,b,B,c,a", children(root));
        model.dispose();
    }
}
