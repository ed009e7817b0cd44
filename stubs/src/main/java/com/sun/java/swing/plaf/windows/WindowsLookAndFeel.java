// Stand-in for com.sun.java.swing.plaf.windows.WindowsLookAndFeel of the maker's library, with only the members this project calls.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {

}
