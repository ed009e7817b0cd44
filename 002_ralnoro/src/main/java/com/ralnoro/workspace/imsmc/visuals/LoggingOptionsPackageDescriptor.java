package com.ralnoro.workspace.imsmc.visuals;

/** This class represents a java package that can be logged along 
 *   with an internal unique token name
 *   and a translated name that the UI may show to the user. 
 */
public class LoggingOptionsPackageDescriptor {

    // The internally unique token name.
    private String m_tokenName;
    // The nice and friendly name the user will read
    private String m_localizedName;
    // The Java package.
    private String m_javaPackage;

    /**
     * The values are stored exactly as given, with no null check, and nothing changes them after
     * construction. The token name is meant to be the unique key.
     */
    public LoggingOptionsPackageDescriptor(String tokenName, String localizedName, String javaPackage) {
        m_tokenName     = tokenName;
        m_localizedName = localizedName;
        m_javaPackage   = javaPackage;
    }

    public String getTokenName() {
        return m_tokenName;
    }

    public String getLocalizedName() {
        return m_localizedName;
    }

    public String getPackage() {
        return m_javaPackage;
    }
}
