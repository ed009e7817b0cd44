// Stand-in for com.ralnoro.swing.visuals.tableview.OriginComponent of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import java.awt.Graphics2D;
import javax.swing.Action;

public class OriginComponent extends javax.swing.JComponent {
    public void setHeaderValue(String a0) {
        throw new UnsupportedOperationException("setHeaderValue");
    }

    public void setAction(Action a0) {
        throw new UnsupportedOperationException("setAction");
    }

    public void printAll(Graphics2D a0) {
        throw new UnsupportedOperationException("printAll");
    }
}
