/*
 * Tests how a tree model orders the children it adds: a sorted parent is expected to keep them in
 * name order, ignoring case, even after a rename, while an unsorted parent keeps the order of
 * adding.
 */
package com.ralnoro.workspace.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.workspace.WsTreeNode;

import org.junit.jupiter.api.Test;

class WsTreeModelTest {

    /**
     * Joins the names of the node's children in index order with commas, so a string such as
     * "A,b,c" checks both which children exist and where they sit.
     */
    private static String children(WsTreeNode node) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++)
            sb.append(i == 0 ? "" : ",").append(((WsTreeNode) node.getChildAt(i)).getName());
        return sb.toString();
    }

    @Test
    void childrenOfASortedParentStayInNameOrderWhenRenamed() {
        WsTreeNode root = new WsTreeNode("root");
        WsTreeModel model = new WsTreeModel(root);
        WsTreeNode c = new WsTreeNode("c");
        model.addChild(new WsTreeNode("b"), root);
        model.addChild(c, root);
        model.addChild(new WsTreeNode("A"), root);
        assertEquals("A,b,c", children(root));

        // Renaming alone, with no further model call, is expected to move "a0" between "A" and
        // "b".
        c.setName("a0");
        assertEquals("A,a0,b", children(root));
    }

    @Test
    void anUnsortedParentKeepsTheOrderOfAdding() {
        WsTreeNode root = new WsTreeNode("root");
        root.setSorted(false);
        WsTreeModel model = new WsTreeModel(root);
        model.addChild(new WsTreeNode("b"), root);
        model.addChild(new WsTreeNode("A"), root);
        assertEquals("b,A", children(root));
    }
}
