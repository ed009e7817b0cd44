/*
 * Registers a CORBA servant as an event sink on a remote IOM object's connection point and later
 * removes that registration. advise narrows the source to a ConnectionPointContainer and finds the
 * point for the given interface id. It then turns the listener into an object reference through
 * the supplied POA and stores the handle that Advise returns; unadvise passes that handle back.
 * The static helpers create a uniquely named single-threaded child of the root POA for such
 * listeners and destroy it afterwards.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainerHelper;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.orb.CP_IDConverter;

import org.apache.log4j.Logger;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.ThreadPolicy;
import org.omg.PortableServer.ThreadPolicyValue;

public class IOMEventManager {
	private static final String SINGLE_THREADED_POA_NAME = "Single-threaded POA";
	private static final Logger _logger = Logger.getLogger(IOMEventManager.class
			.getName());

	private final org.omg.CORBA.Object _source;
	private final String _id;
	private final DynamicImplementation _listener;
	private final POA _adapter;

	private ConnectionPoint _connectionPoint;
	private int _handle;

	public IOMEventManager(org.omg.CORBA.Object source, String id,
			DynamicImplementation listener, POA adapter) {
		_source = source;
		_id = id;
		_listener = listener;
		_adapter = adapter;
	}

	public void advise() {
		// This call runs outside the try block, so a BAD_PARAM from a source that is not a
		// connection point container reaches the caller instead of being logged.
		ConnectionPoint connectionPoint = findConnectionPoint(_source, _id);
		try {
			org.omg.CORBA.Object servantRef = _adapter
					.servant_to_reference(_listener);
			IntHolder handleHolder = new IntHolder();
			connectionPoint.Advise(servantRef, handleHolder);

			// The handle and connection point are stored only after Advise succeeds, so a failed
			// advise leaves unadvise with nothing to undo.
			_handle = handleHolder.value;
			_connectionPoint = connectionPoint;
		} catch (Exception ex) {
			_logger.error("Exception occured with advise()", ex);
		}
	}

	public void unadvise() {
		if (null != _connectionPoint) {
			_connectionPoint.Unadvise(_handle);
			// Clearing the connection point turns any repeated unadvise call into a no-op.
			_connectionPoint = null;
		}
	}

	public static POA createSingleThreadedAdapter(org.omg.CORBA.Object source) {
		POA poa = null;

		try {
			ORB orb = ((ObjectImpl) source)._orb();
			POA rootPoa = POAHelper.narrow(orb
					.resolve_initial_references("RootPOA"));
			ThreadPolicy threadPolicy = rootPoa
					.create_thread_policy(ThreadPolicyValue.SINGLE_THREAD_MODEL);
			Policy[] policies = { threadPolicy };

			String poaName = SINGLE_THREADED_POA_NAME;
			int poaNameCounter = 0;
			// Tries "Single-threaded POA", then "Single-threaded POA_1", "Single-threaded POA_2"
			// and so on, because create_POA raises AdapterAlreadyExists while the root already has
			// a child of that name.
			while (null == poa) {
				try {
					poa = rootPoa.create_POA(poaName, null, policies);
				} catch (AdapterAlreadyExists ex) {
					poaNameCounter++;
					poaName = String.format("%s_%s", SINGLE_THREADED_POA_NAME,
							poaNameCounter);
				}
			}
		} catch (Exception ex) {
			// Any other failure is logged and null is returned, so callers must cope with a null
			// adapter.
			_logger.error("Unable to create single threaded adapter.", ex);
		}

		return poa;
	}

	public static void destroyAdapter(POA poa) {
		// Under the POA interface, false skips etherealizing servants and true makes the call wait
		// for requests in progress to finish before it returns.
		poa.destroy(false, true);
	}

	private static ConnectionPoint findConnectionPoint(
			org.omg.CORBA.Object source, String id) {
		ConnectionPointContainer cpContainer = ConnectionPointContainerHelper
				.narrow(source);

		if (cpContainer == null) {
			throw new BAD_PARAM();
		}

		// convert IID to CP_ID
		CP_ID cpid = CP_IDConverter.stringToCP_ID(id);

		// find ConnectionPoint
		ConnectionPointHolder cpHolder = new ConnectionPointHolder();
		cpContainer.FindConnectionPoint(cpid, cpHolder);
		return cpHolder.value;
	}
}
