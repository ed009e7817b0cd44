/*
 * Works on the librefs of an IWorkspace that the caller passes in, rather than one looked up by
 * session id. It lists librefs, reads one libref's concatenations, assigns new librefs and
 * deassigns them. getLibrefConcats converts LevelInfo output into LibrefConcat objects and is used
 * by getLibnames (only when verbose), getLibnameWithConcats and newLibname. Failures while listing
 * are logged at debug level rather than rethrown.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.LibrefConcat;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LibrariesUtilities {
    private static final Logger _logger = Logger.getLogger(LibnameUtilities.class);

    /**
     * Answer the list of all the librefs defined in this SAS IOM session
     */
    public static Vector<Libref> getLibnames(IWorkspace sasWs, boolean verbose)
            throws Exception {
        Vector<Libref> librefs = new Vector<Libref>();
        StringSeqHolder refs = new StringSeqHolder();
        // If ListLibrefs or the loop fails, the exception is only logged, so the caller gets an
        // empty or partial list and no error.
        try {
            // Get the list of librefs for this session
            sasWs.DataService().ListLibrefs(refs);
            for (int i = 0; i < refs.value.length; i++) {
                String name = refs.value[i];
                Libref librefObj = new Libref(name);
                librefObj.setId(name);

                // A library whose details can't be read only loses its concats; it stays in the
                // list.
                try {
                    if (verbose) {
                        ILibref libref = sasWs.DataService().UseLibref(name);
                        librefObj.setConcats(getLibrefConcats(libref));
                    }
                } catch (Exception badLib) {
                    // Ignore bad libraries
                }
                librefs.add(librefObj);
            }
        } catch (Exception e) {
            _logger.debug("Unable to get libnames.", e);
        }

        // Sorting uses Libref's natural order and runs after the catch, so partial lists are
        // sorted as well.
        Collections.sort(librefs);

        return librefs;
    }

    /**
     * Unlike getLibnames and newLibname, this method sets no id on the Libref it builds; a failed
     * UseLibref or LevelInfo propagates to the caller.
     */
    public static Libref getLibnameWithConcats(IWorkspace sasWs, String name) throws Exception {
        Libref librefObj = null;
        librefObj = new Libref(name);
        ILibref libref = sasWs.DataService().UseLibref(name);
        librefObj.setConcats(getLibrefConcats(libref));
        return librefObj;
    }

    /**
     * Builds one LibrefConcat per LevelInfo entry, reading the parallel holder arrays at index j.
     * engineName's length sets the count, so the other arrays must be at least as long.
     */
    public static Vector<LibrefConcat> getLibrefConcats(ILibref libref) throws Exception {
        Vector<LibrefConcat> concats = new Vector<LibrefConcat>();
        boolean[] mask = {true, true, true, true, true, true};
        StringSeqHolder engineName = new StringSeqHolder();
        VariableArray2dOfLongHolder engineAttrs = new VariableArray2dOfLongHolder();
        LongSeqHolder libraryAttrs = new LongSeqHolder();
        StringSeqHolder physicalName = new StringSeqHolder();
        VariableArray2dOfStringHolder infoPropertyNames = new VariableArray2dOfStringHolder();
        VariableArray2dOfStringHolder infoPropertyValues = new VariableArray2dOfStringHolder();

        // Get the libref's concatenation with its properties
        libref.LevelInfo(mask, engineName, engineAttrs, libraryAttrs, physicalName, infoPropertyNames, infoPropertyValues);

        // Put the information into return objects
        for (int j = 0; j < engineName.value.length; j++) {
            LibrefConcat concat = new LibrefConcat();
            concat.setEngineName(engineName.value[j]);
            concat.setEngineAttrs(engineAttrs.value[j]);
            concat.setPhysicalName(physicalName.value[j]);
            int libAttr = libraryAttrs.value[j];
            // These are equality tests, so each concat gets at most one flag, and values other
            // than 0, 1, 2 and 4 set none.
            if (libAttr == 4) // temporary
                concat.isTemp(true);
            if (libAttr == 2) // sequential
                concat.isSequential(true);
            if (libAttr == 1) // read only
                concat.setReadOnly(true);
            if (libAttr == 0) // user created
                concat.setUserCreated(true);

            // Get the info properties for this concat
            Properties infoProperties = new Properties();
            // Names and values in row j pair by index k; a repeated name keeps its last value, and
            // a null key or value makes Properties.put throw.
            for (int k = 0; k < infoPropertyNames.value[j].length; k++) {
                infoProperties.put(infoPropertyNames.value[j][k],
                        infoPropertyValues.value[j][k]);
            }
            concat.setInfoProperties(infoProperties);

            concats.add(concat);
        }

        return concats;
    }

    public static Libref newLibname(IWorkspace sasWs, String name, String engine, String path, String options)
            throws Exception {
        Libref librefObj = null;
        // The assign runs before the Libref is built, so a failure throws and nothing is returned.
        ILibref libref = sasWs.DataService().AssignLibref(name, engine, path,
                options);
        librefObj = new Libref(name);
        librefObj.setId(name);
        librefObj.setConcats(getLibrefConcats(libref));
        return librefObj;
    }

    public static void deassignLibname(IWorkspace sasSingleWs, String name)
            throws Exception {
        // Only the server-side deassign happens here; no cached rows are cleared.
        sasSingleWs.DataService().DeassignLibref(name);
    }
}
