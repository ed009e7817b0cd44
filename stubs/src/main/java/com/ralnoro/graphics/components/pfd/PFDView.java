// Stand-in for com.ralnoro.graphics.components.pfd.PFDView of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import com.ralnoro.graphics.interfaces.LayoutStrategyInterface;
import java.awt.event.ItemListener;
import javax.swing.JComponent;
import javax.swing.table.TableModel;

public class PFDView extends JComponent {
    public void addItemListener(ItemListener a0) {
        throw new UnsupportedOperationException("addItemListener");
    }

    public void removeItemListener(ItemListener a0) {
        throw new UnsupportedOperationException("removeItemListener");
    }

    public void setHoldDisplay(boolean a0) {
        throw new UnsupportedOperationException("setHoldDisplay");
    }

    public void selectPrimitive(PFDPrimitive a0) {
        throw new UnsupportedOperationException("selectPrimitive");
    }

    public void deselectPrimitive(PFDPrimitive a0) {
        throw new UnsupportedOperationException("deselectPrimitive");
    }

    public PFDSelectionList getSelectionList() {
        throw new UnsupportedOperationException("getSelectionList");
    }

    public PFDPrimitive[] getSelectedPrimitives() {
        throw new UnsupportedOperationException("getSelectedPrimitives");
    }

    public boolean isSelected(PFDPrimitive a0) {
        throw new UnsupportedOperationException("isSelected");
    }

    public void setPFDLayout(LayoutStrategyInterface a0) {
        throw new UnsupportedOperationException("setPFDLayout");
    }

    public Object getPFDLayout() {
        throw new UnsupportedOperationException("getPFDLayout");
    }

    public TableModel getModel() {
        throw new UnsupportedOperationException("getModel");
    }

    public void doPFDLayout(boolean a0) {
        throw new UnsupportedOperationException("doPFDLayout");
    }
}
