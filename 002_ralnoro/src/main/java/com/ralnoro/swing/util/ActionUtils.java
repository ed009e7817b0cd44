/*
 * Supplies static helpers for actions: a depth-first iterator over a tree of nested action lists,
 * and a way to run an action later on the Swing event thread. The iterator wraps each visited item
 * in a node that records its parent and its index among its siblings. A node builds its children
 * only when the iterator steps past it. To advance, the iterator descends to the first child;
 * otherwise it asks the parent for the next sibling and climbs until one exists or the root has
 * been passed.
 */
package com.ralnoro.swing.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
* Provides convenient utility methods related to <code>Action</code>s.
*/
public final class ActionUtils {

    public static final String RB_KEY = "ActionUtils.";

    /**
    * Returns an Iterator over all of the <code>Action</code>s in
    * <code>startActionList</code>, traversing the <code>ActionList</code> tree
    * in depth-first order.
    * Separators will be present in the iterator.
    * @param startActionList the first ActionList to return.
    * @return An Iterator over all of the <code>Action</code>s
    * nested beneath <code>startActionList</code>
    */
    public static Iterator iterator(final ActionList startActionList) {
        // The start list is itself returned first, before any of its contents.
        return new ActionListIterator(startActionList);
    }

    private static class ActionListIterator implements Iterator {

        public ActionListIterator(final ActionList startActionList) {
            // The start list must be an Action, since the node constructor rejects anything that
            // is neither an Action nor the separator marker.
            _root = new ActionNode(startActionList);
            _next = _root;
        }
        public boolean hasNext() { return _next != null; }

        public Object next() {

            final ActionNode current = _next;
            // The successor is found before current is returned, which expands current's children
            // at this point; for a root A with children B (holding C), a separator and D,
            // successive calls yield A, B, C, separator, D.
            _next = _next.getNext();

            return current.getAction();

        }

        /**
         * Removal is not supported, so the tree is never modified through this iterator.
         */
        public void remove() { throw new UnsupportedOperationException(); }

        private class ActionNode {

            public ActionNode(final ActionList root) {
                this (root, null, 0);
            }
            public ActionNode(final Object action, final ActionNode parent, final int indexInParent) {
                if (action instanceof Action) {
                    _action = (Action) action;
                }
                else if (action == ActionList.SEPARATOR) {
                    _isSeparator = true;
                }
                else throw new IllegalArgumentException(
                    RB.getStringResource(RB_KEY, "invalidAction.txt"));
                _parent = parent;
                _indexInParent = indexInParent;
            }

            public Object getAction() {
                if (_isSeparator) return ActionList.SEPARATOR;
                else return _action;
            }

            private void addChildren(final ActionList aList) {
                final List list = aList.getActions();
                // A null or empty list leaves _children null, so the node behaves as a leaf.
                if ((list != null) && (!list.isEmpty())) {
                    _children = new ArrayList();
                    for (int i = 0, cnt = list.size(); i < cnt; i++) {
                        // The index i is kept so the parent can find this node's next sibling
                        // directly.
                        final ActionNode childNode = new ActionNode(list.get(i), this, i);
                        _children.add(childNode);
                    }
                }
            }

            /**
             * Children are created only on the first call for this node, and only when its action
             * is an ActionList; separators keep a null _action and never expand, so a list's
             * contents are read when its node is left, not when the iterator is built.
             */
            public ActionNode getNext() {

                // special check for lazy construction
                if ((_children == null) && (_action != null)) {
                    final Action action = _action;
                    if (action instanceof ActionList)
                        addChildren((ActionList) action);
                }

                if ((_children != null) && (!_children.isEmpty())) {
                    return (ActionNode) _children.get(0);
                }
                else if (_parent != null) {
                    // A leaf hands off to its parent, which looks for this node's next sibling.
                    return _parent.getNext(this);
                }
                else return null;
            }

            public ActionNode getNext(final ActionNode node) {
                // Here _children is non-null, because child nodes are only created by addChildren;
                // after C at index 0 of a one-item list, the test 1 < 1 fails and the search
                // climbs to B's parent.
                if ((node != null) && !_children.isEmpty()
                    && ((node._indexInParent+1) < _children.size()))
                    return (ActionNode) _children.get(node._indexInParent+1);
                else if (_parent != null) return _parent.getNext(this);
                else return null;
            }

            Action _action;
            ActionNode _parent;
            int _indexInParent;
            boolean _isSeparator;
            ArrayList _children;
        }

        ActionNode _root;
        ActionNode _next;
    }

    /**
    * Invokes the action in the EDT when Swing is ready to deal with it.
    * @param action the <code>Action</code> to 'run'
    */
    public static void invokeLater(final Action action) {
        // Returns at once; performAction runs later on the event dispatch thread, after events
        // already queued there.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                action.performAction();
            }
        });
    }

    // prevent instantiation
    private ActionUtils() { }

}
