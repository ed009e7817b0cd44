// Stand-in for com.ralnoro.graphics.components.util.layout.LayeredLayoutStrategy of the maker's graphics library: puts
// each node one layer past the furthest node linking to it, layers following the flow direction, and the nodes of a
// layer side by side in cells of the reference node size.
package com.ralnoro.graphics.components.util.layout;

import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDModel;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.graphics.interfaces.LayoutStrategyInterface;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LayeredLayoutStrategy implements LayoutStrategyInterface {
    private int m_iNodeWidth = 100;
    private int m_iNodeHeight = 100;
    private int m_iBetweenLayerSpace = 20;
    private int m_iWithinLayerSpace = 20;
    private boolean m_bNodePositionHonored;
    private String m_sFlowDirection = "Down";

    public void setReferenceNodeSize(int iWidth, int iHeight) {
        m_iNodeWidth = iWidth;
        m_iNodeHeight = iHeight;
    }

    public void setBetweenLayerSpace(int iSpace) {
        m_iBetweenLayerSpace = iSpace;
    }

    public void setWithinLayerSpace(int iSpace) {
        m_iWithinLayerSpace = iSpace;
    }

    /** When honored, the nodes of a layer keep the order their current positions give them. */
    public void setNodePositionHonored(boolean bHonored) {
        m_bNodePositionHonored = bHonored;
    }

    public void setFlowDirection(String sFlowDirection) {
        m_sFlowDirection = sFlowDirection;
    }

    public void layout(PFDModel model) {
        Map<PFDAbstractNode, Integer> mapLayer = new HashMap<>();
        List<PFDAbstractNode> lNodes = new ArrayList<>();
        List<PFDLink> lLinks = new ArrayList<>();
        for (int i = 0; i < model.getNumPrimitives(); i++) {
            PFDPrimitive prim = model.getPrimitive(i);
            if (prim instanceof PFDAbstractNode) {
                lNodes.add((PFDAbstractNode)prim);
                mapLayer.put((PFDAbstractNode)prim, 0);
            } else if (prim instanceof PFDLink) {
                lLinks.add((PFDLink)prim);
            }
        }
        // Longest path from the nodes nothing links to; a cycle stops growing after one pass per node.
        for (int iPass = 0; iPass < lNodes.size(); iPass++) {
            boolean bChanged = false;
            for (PFDLink link : lLinks) {
                Integer iFrom = mapLayer.get(link.getFromNode()), iTo = mapLayer.get(link.getToNode());
                if (iFrom != null && iTo != null && iTo <= iFrom && link.getFromNode() != link.getToNode()) {
                    mapLayer.put(link.getToNode(), iFrom + 1);
                    bChanged = true;
                }
            }
            if (!bChanged) break;
        }
        TreeMap<Integer, List<PFDAbstractNode>> mapLayers = new TreeMap<>();
        for (PFDAbstractNode node : lNodes) {
            mapLayers.computeIfAbsent(mapLayer.get(node), k -> new ArrayList<>()).add(node);
        }
        boolean bVertical = "Down".equals(m_sFlowDirection) || "Up".equals(m_sFlowDirection);
        boolean bReversed = "Up".equals(m_sFlowDirection) || "Left".equals(m_sFlowDirection);
        int nLayers = mapLayers.isEmpty() ? 0 : mapLayers.lastKey() + 1;
        int iAlong = bVertical ? m_iNodeHeight : m_iNodeWidth, iAcross = bVertical ? m_iNodeWidth : m_iNodeHeight;
        for (Map.Entry<Integer, List<PFDAbstractNode>> entry : mapLayers.entrySet()) {
            List<PFDAbstractNode> lLayer = entry.getValue();
            if (m_bNodePositionHonored) {
                lLayer.sort(Comparator.comparingInt(node -> bVertical ? node.getBBox().x : node.getBBox().y));
            }
            int iLayer = bReversed ? nLayers - 1 - entry.getKey() : entry.getKey();
            for (int i = 0; i < lLayer.size(); i++) {
                PFDAbstractNode node = lLayer.get(i);
                Rectangle r = node.getBBox();
                int a = m_iBetweenLayerSpace + iLayer * (iAlong + m_iBetweenLayerSpace);
                int c = m_iWithinLayerSpace + i * (iAcross + m_iWithinLayerSpace);
                int x = bVertical ? c : a, y = bVertical ? a : c;
                node.setLocation(x + Math.max(0, (m_iNodeWidth - r.width) / 2), y + Math.max(0, (m_iNodeHeight - r.height) / 2));
            }
        }
    }
}
