// Stand-in for com.sun.java.swing.plaf.windows.WindowsDesktopManager (the Windows look and feel, which the JDK ships on Windows only), with only the members this project calls.
package com.sun.java.swing.plaf.windows;

import javax.swing.DefaultDesktopManager;

public class WindowsDesktopManager extends DefaultDesktopManager {

}
