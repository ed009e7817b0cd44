package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <code>ProjectEventListener</code> interface defines the operations that notify the appropriate listening classes that a given type of object or objects have 
 * been modified or have a new state of that involves communication with the server such as check-in, lock, copied, new, delete, etc.
 */

public interface ProjectEventListener
    extends ChangeListener
{

    /**
     * Called to notify listeners that specific objects have been checked out of the server repository
     * @param e the event caused by this action
     * @param vCheckedOut a Vector of arrays where each array contains two Strings. The first String is the typeName of the object that was
     * checked out, the second String is the name of the object that was checked out.
     */
    public abstract void objectsCheckedOut(ChangeEvent      e,
                                           Vector           vCheckedOut);

    /**
     * Called to notify listeners that specific objects have been checked back in to the server repository
     * @param e the event caused by this action
     * @param vCheckedIn a Vector of arrays where each array contains two Strings. The first String is the typeName of the object that was
     * checked back in, the second String is the name of the object that was checked back in.
     */
    public abstract void objectsCheckedIn(ChangeEvent e,
                                          Vector vCheckedIn);

    /**
     * Called to notify listeners that a specific object has been deleted.
     * @param e the event caused by this action
     * @param vDeleted a Vector of Strings describing the objects deleted.
     */
    public abstract void objectsDestroyed(ChangeEvent e,
                                          Vector vDeleted);

    /**
     * Called to notify listeners that a specific object has been fetched from the server.
     * @param e the event caused by this action
     * @param vFetched a Vector of arrays where each array contains two Strings. The first String is the typeName of the object that was
     * fetched, the second String is the name of the object that was fetched.
     */
    public abstract void objectsFetched(ChangeEvent      e,
                                        Vector           vFetched);

    /**
     * Called to notify listeners that a specific object has been copied, moved, or imported
     * @param e the event caused by this action
     * @param vCopied a Vector of CMetadata objects copied to the server repository
     */
    public abstract void objectsCopied(ChangeEvent e, Vector vCopied);

    /**
     * Called to notify listeners that a specific objects have been locked from other users
     * @param e the event caused by this action
     * @param vLockeds a vector of arrays where each array contains two Strings. The first String is the typeName of the 
     * object that was locked, the second String is the name of the object that was locked.
     */
    public abstract void objectsLocked(ChangeEvent e, Vector vLockeds);

    /**
     * Called to notify listeners that a specific objects have been unlocked from other users
     * @param e the event caused by this action
     * @param vUnLockeds a vector of arrays where each array contains two Strings. The first String is the typeName of the 
     * object that was unlocked, the second String is the name of the object that was unlocked.
     */
    public abstract void objectsUnLocked(ChangeEvent e, Vector vUnLockeds);

    /**
     * Called to notify listeners that the checkout changes for the specified objects have been undone
     * @param e the event caused by this action
     * @param vUndoCheckouts a vector of arrays where each array contains two Strings. The first String is the typeName of the 
     * object that was unchecked out, the second String is the name of the object that was unchecked out.
     */
    public abstract void objectsUndoCheckout(ChangeEvent e, Vector vUndoCheckouts);

    /**
     * Called to notify listeners that new objects have been created.
     * @param e the event caused by this action
     * @param listNewAdded an ArrayList of the new objects
     */
    public abstract void objectsNewAdded(ChangeEvent e, ArrayList  listNewAdded);


}
