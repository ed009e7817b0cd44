/*
 * Checks that a PatternGraph written with toXML and read with fromXML into a second graph keeps
 * its elements and links: once for two linked elements that AllPatterns does not reach, and once
 * for a small tree under AllPatterns followed by undo(1).
 */
package com.ralnoro.ep.sascoder.utilities.patterngraph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A pattern graph saved with toXML and loaded back with fromXML.
 */
class PatternGraphTest {

    @Test
    void elementsNoPatternRootReachesAreSavedAndLoaded() throws Exception {
        // Nothing links AllPatterns to either element, so both must still be saved, then found
        // again by their original IDs.
        PatternGraph graph = new PatternGraph("saved");
        Element from = graph.newElement("from", new TestData());
        Element to = graph.newElement("to", new TestData());
        graph.addLink(from, to);
        PatternGraph loaded = new PatternGraph("loaded");
        loaded.fromXML(graph.toXML());
        assertEquals(2, loaded.nodeCount());
        assertEquals(to.ID, loaded.getAdjacentElements(PatternGraph.AllPatterns, loaded.findElement(from.ID)).get(0).ID);
    }

    @Test
    void undoAfterLoadingKeepsTheLoadedLinks() throws Exception {
        PatternGraph graph = new PatternGraph("saved");
        Element root = graph.newElement("root", new TestData());
        graph.addLink(PatternGraph.AllPatterns, root);
        graph.addLink(root, graph.newElement("child", new TestData()));
        PatternGraph loaded = new PatternGraph("loaded");
        loaded.fromXML(graph.toXML());
        // Loading must leave nothing for undo(1) to revert, so root and child both stay listed.
        loaded.undo(1);
        assertEquals(2, loaded.getElements(PatternGraph.AllPatterns).size());
    }
}
