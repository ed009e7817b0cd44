// Stand-in for com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI of the maker's library, with only the members this project calls.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class WindowsTabbedPaneUI extends BasicTabbedPaneUI {

}
