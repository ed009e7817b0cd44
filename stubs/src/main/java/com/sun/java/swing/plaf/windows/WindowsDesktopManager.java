// Stand-in for com.sun.java.swing.plaf.windows.WindowsDesktopManager of the maker's library, with only the members this project calls.
package com.sun.java.swing.plaf.windows;

import javax.swing.DefaultDesktopManager;

public class WindowsDesktopManager extends DefaultDesktopManager {

}
