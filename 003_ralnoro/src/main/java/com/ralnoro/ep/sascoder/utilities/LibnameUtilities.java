/*
 * Lists, inspects, assigns and deassigns librefs in a SAS IOM workspace, which it finds through
 * the session manager by uuid. Each public method looks up the RestSession, reconnects with
 * connectReservedEx and then works through the workspace's DataService. getLibrefConcats turns one
 * ILibref's level info into LibrefConcat objects and is shared by the listing, lookup and
 * assignment paths. deassignLibname first drops the session's cached table rows for the library.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.LibrefConcat;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LibnameUtilities
{
    private static final Logger _logger = Logger.getLogger( LibnameUtilities.class );

    /**
     * Answer the list of all the librefs defined in this SAS IOM session
     */
    public static Vector<Libref> getLibnames( String uuid, boolean verbose ) throws Exception
    {
        // Each name returned in refs.value becomes a Libref whose id equals its name; concats are
        // only filled in when verbose is set.
        Vector<Libref> librefs = new Vector<Libref>();
        RestSession session = SessionManager.getSessionManager().getSession( uuid );
        StringSeqHolder refs = new StringSeqHolder();

        // A failure while listing is logged and passed on to the caller.
        try
        {
            // Reconnect to the SAS session 
            IWorkspace sasWs = session.connectReservedEx();

            // Get the list of librefs for this session
            sasWs.DataService().ListLibrefs( refs );
            for(int i = 0;i<refs.value.length;i++)
            {
                String name = refs.value[i];
                Libref librefObj = new Libref( name );
                librefObj.setId( name );

                // A failure reading one library's concatenations is swallowed, so that libref is
                // still added without concats and the listing goes on with the next name.
                try
                {
                    if( verbose )
                    {
                        ILibref libref = sasWs.DataService().UseLibref( name );
                        librefObj.setConcats( getLibrefConcats( uuid, libref ) );
                    }
                }
                catch (Exception badLib)
                {
                    // Ignore bad libraries
                }
                librefs.add( librefObj );
            }
        }
        catch (Exception e)
        {
            _logger.error( "Unable to get libnames.", e );
            throw e;
        }

        return librefs;
    }
    /**
     * Failures here propagate to the caller, and the returned Libref has no id set.
     */
    public static Libref getLibnameWithConcats( String uuid, String name ) throws Exception
    {
        RestSession session = SessionManager.getSessionManager().getSession( uuid );
        // Unlike newLibname, this lookup does not assign anything; UseLibref needs the name to be
        // already assigned in the session.
        Libref librefObj = null;

        // Reconnect to the SAS session 
        IWorkspace sasWs = session.connectReservedEx();
        librefObj = new Libref( name );
        ILibref libref = sasWs.DataService().UseLibref( name );
        librefObj.setConcats( getLibrefConcats( uuid, libref ) );

        return librefObj;
    }
    /**
     * Calls LevelInfo once to fill the output holders, then builds one LibrefConcat per entry by
     * reading the parallel arrays at the same index j. The entry count comes from engineName, so
     * the other arrays must be at least as long.
     */
    public static Vector<LibrefConcat> getLibrefConcats( String uuid, ILibref libref ) throws Exception
    {
        Vector<LibrefConcat> concats = new Vector<LibrefConcat>();
        // The mask has every entry set to true and is passed to LevelInfo unchanged.
        boolean[] mask =
        {
            true, true, true, true, true, true
        };
        StringSeqHolder engineName = new StringSeqHolder();
        VariableArray2dOfLongHolder engineAttrs = new VariableArray2dOfLongHolder();
        LongSeqHolder libraryAttrs = new LongSeqHolder();
        StringSeqHolder physicalName = new StringSeqHolder();
        VariableArray2dOfStringHolder infoPropertyNames = new VariableArray2dOfStringHolder();
        VariableArray2dOfStringHolder infoPropertyValues = new VariableArray2dOfStringHolder();

        // Get the libref's concatenation with its properties
        libref.LevelInfo( mask, engineName, engineAttrs, libraryAttrs, physicalName, infoPropertyNames, infoPropertyValues );

        // Put the information into return objects
        for(int j = 0;j<engineName.value.length;j++)
        {
            LibrefConcat concat = new LibrefConcat();
            concat.setEngineName( engineName.value[j] );
            concat.setEngineAttrs( engineAttrs.value[j] );
            concat.setPhysicalName( physicalName.value[j]);
            int libAttr = libraryAttrs.value[j];
            // These are equality tests, so each concat gets at most one flag; a value such as 3
            // sets none of them.
            if( libAttr == 4 ) // temporary
                concat.isTemp( true );
            if( libAttr == 2 ) // sequential
                concat.isSequential( true );
            if( libAttr == 1 ) // read only
                concat.setReadOnly( true );
            if( libAttr == 0 ) // user created
                concat.setUserCreated( true );

            // Get the info properties for this concat
            Properties infoProperties = new Properties();
            // Names and values in row j are paired by index k. A repeated name keeps the last
            // value, and a null name or value makes Properties.put throw, which ends the whole
            // call.
            for(int k = 0;k<infoPropertyNames.value[j].length;k++)
            {
                infoProperties.put( infoPropertyNames.value[j][k], infoPropertyValues.value[j][k] );
            }
            concat.setInfoProperties( infoProperties );

            concats.add( concat );
        }

        return concats;
    }
    /**
     * The libref is assigned on the server before any Libref is built, so a failed assign throws
     * with nothing returned. The result carries both an id and the concats read back from the new
     * libref.
     */
    public static Libref newLibname( String uuid, String name,String engine,String path,String options )
    throws Exception
    {
        Libref librefObj = null;
        RestSession session = SessionManager.getSessionManager().getSession( uuid );
        // Reconnect to the SAS session 
        IWorkspace sasWs = session.connectReservedEx();
        ILibref libref = sasWs.DataService().AssignLibref( name, engine, path, options );
        librefObj = new Libref( name );
        librefObj.setId( name );
        librefObj.setConcats( getLibrefConcats( uuid, libref ) );
        return librefObj;
    }
    public static void deassignLibname( String uuid, String name )
    throws Exception
    {
        RestSession session = SessionManager.getSessionManager().getSession( uuid );
        // Cached rows are dropped before reconnecting, so they are gone even if the connect or the
        // deassign then fails.
        session.removeCachedTableRowsForLib( name );
        // Reconnect to the SAS session 
        IWorkspace sasWs = session.connectReservedEx();
        sasWs.DataService().DeassignLibref( name );
    }
}
