// Stand-in for the utility object of the maker's metadata factory (MdFactory.getUtil()): where
// the factory writes its log and output, and reflection helpers.
package com.ralnoro.metadata.remote;

import java.io.OutputStream;
import java.lang.reflect.Constructor;

public class MdUtil {
    private OutputStream m_output;
    private OutputStream m_log;

    public OutputStream getOutputStream() {
        return m_output;
    }

    public void setOutputStream(OutputStream out) {
        m_output = out;
    }

    public void setOutputToNull() {
        m_output = OutputStream.nullOutputStream();
    }

    public OutputStream getLogStream() {
        return m_log;
    }

    public void setLogStream(OutputStream log) {
        m_log = log;
    }

    public void setLogToNull() {
        m_log = OutputStream.nullOutputStream();
    }

    /** Writes the line to the output stream, when one is set. */
    public void printOutputln(String s) throws java.rmi.RemoteException {
        if (m_output == null)
            return;
        try {
            m_output.write((s + System.lineSeparator()).getBytes());
            m_output.flush();
        } catch (java.io.IOException e) {
            // the output is only a trace
        }
    }

    /** A public constructor of the class that accepts arguments of the given classes, or null. */
    public Constructor findValidConstructor(Class cls, Class[] aArgClasses) {
        Constructor[] aCtors = cls.getConstructors();
        for (int i = 0; i < aCtors.length; i++) {
            Class[] aParams = aCtors[i].getParameterTypes();
            if (aParams.length != aArgClasses.length)
                continue;
            boolean bMatch = true;
            for (int j = 0; j < aParams.length && bMatch; j++)
                bMatch = aArgClasses[j] == null ? !aParams[j].isPrimitive() : aParams[j].isAssignableFrom(aArgClasses[j]);
            if (bMatch)
                return aCtors[i];
        }
        return null;
    }

    /** The public method of the class with the name that accepts arguments of the given classes. */
    public java.lang.reflect.Method findValidMethods(Class cls, String sName, Class[] aArgClasses)
            throws NoSuchMethodException, java.rmi.RemoteException {
        java.lang.reflect.Method[] aMethods = cls.getMethods();
        for (int i = 0; i < aMethods.length; i++) {
            Class[] aParams = aMethods[i].getParameterTypes();
            if (!aMethods[i].getName().equals(sName) || aParams.length != aArgClasses.length)
                continue;
            boolean bMatch = true;
            for (int j = 0; j < aParams.length && bMatch; j++)
                bMatch = aArgClasses[j] == null ? !aParams[j].isPrimitive() : aParams[j].isAssignableFrom(aArgClasses[j]);
            if (bMatch)
                return aMethods[i];
        }
        throw new NoSuchMethodException(cls.getName() + "." + sName);
    }

    /** The XML text of a DOM node. */
    public String createStringForNode(org.w3c.dom.Node node) throws MdException {
        try {
            java.io.StringWriter w = new java.io.StringWriter();
            javax.xml.transform.TransformerFactory.newInstance().newTransformer()
                    .transform(new javax.xml.transform.dom.DOMSource(node), new javax.xml.transform.stream.StreamResult(w));
            return w.toString();
        } catch (javax.xml.transform.TransformerException e) {
            throw new MdException(e.getMessage());
        }
    }

    /** Stored passwords are encoded by the metadata client, which this stand-in does not provide. */
    public String encrypt(String s) throws MdException, java.rmi.RemoteException {
        throw new MdException("Password encoding is not available without the metadata client.");
    }

    public String safeEncrypt(String s) throws MdException, java.rmi.RemoteException {
        return encrypt(s);
    }

    public String safeDecrypt(String s) throws MdException, java.rmi.RemoteException {
        return decrypt(s);
    }

    public String decrypt(String s) throws MdException, java.rmi.RemoteException {
        throw new MdException("Password encoding is not available without the metadata client.");
    }
}
