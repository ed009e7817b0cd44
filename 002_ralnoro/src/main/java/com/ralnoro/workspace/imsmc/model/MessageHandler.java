package com.ralnoro.workspace.imsmc.model;

import com.ralnoro.workspace.imsmc.ApplicationResource;

import java.io.Serializable;
import java.util.Vector;

/**
 * The <code>MessageHandler</code> class is what will deal with passing validation related information from the 
 * model layer to the UI layer.  The MessageHandler class is used only for the messages that the model layer
 * generates.
 * 
 * @see PropertyChangeHandler
 */
public class MessageHandler extends PropertyChangeHandler implements Serializable
{
	private static final long serialVersionUID = -399531434908132589L;
	/**
	 * Shared by all instances; being static it is not part of the serialized state.
	 */
	protected static ApplicationResource bundle = new ApplicationResource(MessageHandler.class);
	protected Vector m_errorMessageList = new Vector();
	protected Throwable m_associatedThrowable = null;
	protected Vector m_warningMessageList = new Vector();

	/**
	 * Does this handler have any warning messages associated with it.
	 * @return a boolean.
	 */
	public boolean hasMessages()
	{
		if (m_warningMessageList.size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Does this handler have a throwable associated with it?
	 * @return a boolean.
	 */
	public boolean hasThrowable()
	{
		return (m_associatedThrowable != null);
	}

	/**
	 * @return the Throwable associated with this handler, or null if there is none.
	 */
	public Throwable getThrowable()
	{
		return m_associatedThrowable;
	}

	/**
	 * @return a String array of all the error messages followed by all the warning messages
	 */
	public synchronized String[] getMessages()
	{
		// Errors come first, then warnings; e.g. two errors and one warning give a length three
		// array with the warning at index two.
		String returnArray[] = new String[m_errorMessageList.size() + m_warningMessageList.size()];
		// copyInto fills from index zero, leaving the trailing slots for the warnings copied in
		// below.
		m_errorMessageList.copyInto(returnArray);
		String[] tempArray = new String[m_warningMessageList.size()];
		m_warningMessageList.copyInto(tempArray);
		System.arraycopy(tempArray, 0, returnArray, m_errorMessageList.size(), m_warningMessageList.size());
		return returnArray;
	}

	/**
	 * This puts all the messages in the system together, not delimited by a comma, but rather by line feeds.  This
	 * is for use in a Dialog.
	 *
	 * @return a String which has all the messages in one string with no comma.
	 */
	public synchronized String getOneBigMessage()
	{
		String array[] = getMessages();
		String returnString = "";
		// A line feed goes only between messages, so an empty handler gives an empty string and a
		// single message gets no line feed.
		for (int index = 0; index < array.length; index++)
		{
			if (returnString.length() > 0)
				returnString = returnString + "\n";
			returnString = returnString + array[index];
		}
		return returnString;
	}

	/**
	 * Remove all the messages from this object.
	 */
	public synchronized void removeAllMessages()
	{
		m_errorMessageList.removeAllElements();
		m_warningMessageList.removeAllElements();
	}

	/**
	 * Add an internal error to this object.
	 *
	 * @param message The message to be added as an internal error to this handler
	 */

	public synchronized void addInternalError(String message)
	{
		m_associatedThrowable = null;
		addError(bundle.messageString("Message.InternalError.txt") + message);
	}

	/**
	 * Add an internal error to this object.
	 * <P>
	 * This is the most general method as it can get the most specific information about the Error.
	 * The description of the Error to this handler is the results of calling the method getLocalizedMessage
	 * on the param t.  If that method returns null though, then the results of calling toString on
	 * the param t.
	 *
	 * @param t The Throwable to reference that is the cause of this internal error
	 */

	public synchronized void addInternalError(Throwable t)
	{
		m_associatedThrowable = t;
		String error = t.getLocalizedMessage();
		if (error == null)
		{
			error = t.toString();
		}
		// The prefix is joined directly to the description, so any separating space must come from
		// the resource text itself.
		String intError = bundle.getString("MessageHandler.intErrorString.txt");
		addError(intError + error);
		m_associatedThrowable = t;
		// The stack trace also goes to standard error, besides the stored message.
		t.printStackTrace();
	}

	/**
	 * Add an internal error to this object.
	 * <P>
	 * The description of the Exception is the results of calling getLocalizedMessage on the param e, or of
	 * calling toString on the param e if that returns null.
	 *
	 * @param e The Exception to reference that is the cause of this internal error
	 */

	public synchronized void addInternalError(Exception e)
	{
		m_associatedThrowable = e;
		String error = e.getLocalizedMessage();
		if (error == null)
		{
			error = e.toString();
		}
		String intError = bundle.getString("MessageHandler.intErrorString.txt");
		addError(intError + error);
		m_associatedThrowable = e;
		e.printStackTrace();
	}

	/**
	 * Add an internal error to this object, adding an extra message to the end of the error.
	 * <P>
	 * This is the most general method as it can get the most specific information about the Error.
	 * The description of the Exception to this handler is the results of calling the method getLocalizedMessage
	 * on the param e, with the parameter message appended to the end.  If that method returns null though, then 
	 * the results of calling toString on the param e, with the parameter message appended to the end.
	 *
	 * @param e The Exception to reference that is the cause of this internal error
	 * @param message The message to be added as an internal error to this handler after the Exception error
	 * message.
	 */

	public synchronized void addInternalError(Exception e, String message)
	{
		m_associatedThrowable = e;
		String error = e.getLocalizedMessage();
		if (error == null)
		{
			error = e.toString();
		}
		String intError = bundle.getString("MessageHandler.intErrorString.txt");
		addError(intError + error + " " + message);
		m_associatedThrowable = e;
		e.printStackTrace();
	}

	/**
	 * Add an internal error to this object.
	 *
	 * @param bundle The ApplicationResource file the key is in
	 * @param key The key in the bundle of the message to be added as an internal error
	 */

	public void addInternalError(ApplicationResource bundle, String key)
	{
		m_associatedThrowable = null;
		String message = bundle.getString(key);
		// Delegates to the String form, which adds the internal error prefix from the bundle.
		addInternalError(message);
	}

	/**
	 * Add an error to this object.
	 *
	 * @param e The Throwable to reference that is the cause of this error
	 */

	public synchronized void addError(Throwable e)
	{
		m_associatedThrowable = e;
		String message = e.getLocalizedMessage();
		if (message == null)
		{
			message = e.toString();
		}
		// Only a message equal to the immediately preceding error is dropped; an identical message
		// added earlier, with others between, is stored again.
		int cMessages = m_errorMessageList.size();
		if (cMessages == 0 || message.equals(m_errorMessageList.elementAt(cMessages - 1)) == false)
		{
			m_errorMessageList.addElement(message);
		}
	}

	/**
	 * Add an error to this object.
	 * <P>
	 * The description of the Throwable to this handler is the parameter message followed by the results of
	 * calling the method getLocalizedMessage on the param e.
	 *
	 * @param e The Throwable to reference that is the cause of this error
	 * @param message A Message to clarify what actually happened in this error
	 */

	public synchronized void addError(Throwable e, String message)
	{
		m_associatedThrowable = e;
		message += " " + e.getLocalizedMessage();
		if (message == null)
		{
			message = e.toString();
		}
		int cMessages = m_errorMessageList.size();
		if (cMessages == 0 || message.equals(m_errorMessageList.elementAt(cMessages - 1)) == false)
		{
			m_errorMessageList.addElement(message);
		}
	}

	/**
	 * Add an error message to this object.  A null message is ignored, and a message equal to the last
	 * error message is not added again.
	 *
	 * @param message The message to be added as an error
	 */

	public synchronized void addError(String message)
	{
		// A null message still clears the associated throwable before returning.
		m_associatedThrowable = null;
		if (message == null)
		{
			return;
		}
		int cMessages = m_errorMessageList.size();
		if (cMessages == 0 || message.equals(m_errorMessageList.elementAt(cMessages - 1)) == false)
		{
		    m_errorMessageList.addElement(message);
		}
	}

	/**
	 * Add an error to this object.
	 *
	 * @param bundle The ApplicationResource file the key is in
	 * @param key The key in the bundle to reference as the cause of the error
	 */

	public void addError(ApplicationResource bundle, String key)
	{
		m_associatedThrowable = null;
		String message = bundle.getString(key);
		// If the lookup returns null, addError(String) adds nothing.
		addError(message);
	}

	/**
	 * Add an error to this object.
	 * <P>
	 * The description of the Exception to this handler is the message found in the bundle for the key,
	 * followed by the results of calling the method getLocalizedMessage on the param e.
	 *
	 * @param e A Exception to reference as the cause of the error
	 * @param bundle The ApplicationResource file the key is in
	 * @param key The key in the bundle to reference as the cause of the error
	 */

	public void addError(Exception e, ApplicationResource bundle, String key)
	{
		m_associatedThrowable = e;
		String message = bundle.getString(key);
		addError(e, message);
	}

	/**
	 * Simply writes the param message to STDERR
	 *
	 * @param message The message to write
	 */

	public static void addStaticError(String message)
	{
		System.err.println(message);
	}

	/**
	 * Simply writes the a description of param e to STDERR
	 * <P>
	 * The description of the Exception to this handler is the results of calling the method getLocalizedMessage
	 * on the param e.
	 *
	 * @param e A Exception to reference as the cause of the error
	 */

	public static void addStaticError(Exception e)
	{
		String message = e.getLocalizedMessage();
		if (message == null)
		{
			message = e.toString();
		}
		addStaticError(message);
		e.printStackTrace();
	}

	/**
	 * Simply writes the a description of param t to STDERR
	 * <P>
	 * The description of the Throwable to this handler is the results of calling the method getMessage
	 * on the param t.
	 *
	 * @param t A Throwable to reference as the cause of the error
	 */

	public static void addStaticError(Throwable t)
	{
		// An Exception argument binds to the Exception overload at compile time, so this form
		// handles other throwables and uses getMessage rather than the localized text.
		String message = t.getMessage();
		if (message == null)
		{
			message = t.toString();
		}
		addStaticError(message);
		t.printStackTrace();
	}

	/**
	 * Warnings are not checked for duplicates or null, and they never count toward
	 * failureHasOccurred.
	 */
	public synchronized void addWarning(String message)
	{
		m_associatedThrowable = null;
		m_warningMessageList.addElement(message);
	}

	/**
	 * Add a warning to this object.
	 *
	 * @param bundle The ApplicationResource file the key is in
	 * @param key The key in the bundle of the warning message
	 */

	public void addWarning(ApplicationResource bundle, String key)
	{
		m_associatedThrowable = null;
		String message = bundle.getString(key);
		addWarning(message);
	}

	/**
	 * Finds out if a failure has occurred i.e. if there were one or more error messages
	 * accumulated in this object.
	 *
	 * @return true if any failure messages have been stored within this object.
	 */
	public synchronized boolean failureHasOccurred()
	{
		// Only error messages count here; warnings never change the result.
		return m_errorMessageList.size() != 0;
	}
}
