// Stand-in for com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI (the Windows look and feel, which the JDK ships on Windows only), with only the members this project calls.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class WindowsTabbedPaneUI extends BasicTabbedPaneUI {

}
