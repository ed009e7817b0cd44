package com.ralnoro.workspace;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A settings file of the workspace (a profile or the application defaults): named properties kept
 * in a properties file. A change of a property is told to the listeners under the property's name.
 */
public class WorkspaceFile {
    private final Properties m_props = new Properties();
    /**
     * Events are fired under the property's name, with this file as the source.
     */
    private final PropertyChangeSupport m_listeners = new PropertyChangeSupport(this);
    private String m_sFileName;
    /**
     * Only a flag: the properties stay readable and writable after closeExisting.
     */
    private boolean m_bOpen;

    public WorkspaceFile() {
    }

    /** Opens the file (see openExisting). */
    public WorkspaceFile(String sFileName) {
        openExisting(sFileName);
    }

    public String getFileName() { return m_sFileName; }
    public void setFileName(String sFileName) { m_sFileName = sFileName; }
    public boolean isOpen() { return m_bOpen; }

    /** Reads the file; a file that does not exist yet opens empty and is written on save. */
    /** Opens the file; a file that does not exist yet or cannot be read starts empty. */
    public void openExisting(String sFileName) {
        m_sFileName = sFileName;
        // Clearing first keeps a reopen from mixing in the previous file's properties.
        m_props.clear();
        File file = new File(sFileName);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                m_props.load(in);
            } catch (IOException e) {
                // A read that fails partway drops whatever was loaded.
                m_props.clear();
            }
        }
        // The file counts as open even when it was missing or unreadable.
        m_bOpen = true;
    }

    /** Writes the properties to the file; false when there is no file name or writing fails. */
    public boolean saveExisting() {
        if (m_sFileName == null) return false;
        File file = new File(m_sFileName);
        // Parent folders are created as needed; a bare file name has no parent. The result of
        // mkdirs is ignored, since a failed write returns false anyway.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            m_props.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void closeExisting() {
        m_bOpen = false;
    }

    /** The property's value; "" when it is not set. */
    public String getPropertyString(String sName) {
        // An unset property gives "", never null.
        return m_props.getProperty(sName, "");
    }

    public String getPropertyString(String sName, String sDefault) {
        return m_props.getProperty(sName, sDefault);
    }

    public void setPropertyString(String sName, String sValue) {
        // A null value removes the property; old is the previous value or null.
        Object old = sValue == null ? m_props.remove(sName) : m_props.setProperty(sName, sValue);
        // Setting the same value again fires nothing; removing an unset property fires with both
        // values null.
        m_listeners.firePropertyChange(sName, old, sValue);
    }

    public void setPropertyString(String sName, Object value) {
        // A non-null value is stored as its toString().
        setPropertyString(sName, value == null ? null : value.toString());
    }

    public int getPropertyInt(String sName, int iDefault) {
        String s = m_props.getProperty(sName);
        if (s == null) return iDefault;
        try {
            // Surrounding blanks are trimmed; " 42 " gives 42. "4.2", or a value beyond the int
            // range, gives iDefault.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return iDefault;
        }
    }

    public void setPropertyInt(String sName, int iValue) {
        setPropertyString(sName, Integer.toString(iValue));
    }

    public boolean getPropertyBoolean(String sName, boolean bDefault) {
        String s = m_props.getProperty(sName);
        // Only "true", in any case, gives true; any other value set gives false, not bDefault.
        return s == null ? bDefault : Boolean.parseBoolean(s.trim());
    }

    public void setPropertyBoolean(String sName, boolean bValue) {
        setPropertyString(sName, Boolean.toString(bValue));
    }

    public void removeProperty(String sName) {
        // The cast selects the String overload.
        setPropertyString(sName, (String) null);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) { m_listeners.addPropertyChangeListener(l); }
    public void removePropertyChangeListener(PropertyChangeListener l) { m_listeners.removePropertyChangeListener(l); }
}
