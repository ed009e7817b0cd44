package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainerHelper;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.orb.CP_IDConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

/**
 * This class provides functionality to interact with SAS IOM
 * event-driven connection points (ConnectionPoint interface). The
 * IOMEventManager class handles the details of creating a single-threaded
 * POA for use with DynamicImplementation servants, along with the work
 * necessary to attach and detach an event listener to a connection point.
 *
 */
public class IOMEventManager {
	private static final String SINGLE_THREADED_POA_NAME = "Single-threaded POA";
	private static final Logger _logger = LogManager.getLogger(IOMEventManager.class.getName());

	private final org.omg.CORBA.Object _source;
	private final String _id;
	private final DynamicImplementation _listener;
	private final POA _adapter;

	private ConnectionPoint _connectionPoint;
	private int _handle;

	/**
	 * Constructor that assigns all of the required values for the forthcoming
	 * advise/unadvise operations.
	 *
	 * @param source
	 *            Reference to an object that has a connection point.
	 * @param id
	 *            The connection point's interface identifier (ex.
	 *            "{AB0D927F-0EC3-11D3-33EE-00104B31FF13}").
	 * @param listener
	 *            DynamicImplementation servant instance that implements the
	 *            _invoke() callback method.
	 * @param adapter
	 *            The POA instance that has been configured for single-threaded
	 *            use with DynamicImplementation servants (see
	 *            {@link #createSingleThreadedAdapter(org.omg.CORBA.Object)}).
	 *
	 * @see #createSingleThreadedAdapter(org.omg.CORBA.Object)
	 */
	public IOMEventManager(org.omg.CORBA.Object source, String id,
			DynamicImplementation listener, POA adapter) {
		super();
		_source = source;
		_id = id;
		_listener = listener;
		_adapter = adapter;
	}

	/**
	 * Establish the relationship between the instance's source object's
	 * connection point and the listener instance.
	 */
	public void advise() {
		ConnectionPoint connectionPoint = findConnectionPoint(_source, _id);

		// On failure the error is only logged; _connectionPoint stays as before, so unadvise then
		// does nothing for this attempt.
		try {
			org.omg.CORBA.Object servantRef = _adapter.servant_to_reference(_listener);
			IntHolder handleHolder = new IntHolder();
			connectionPoint.Advise(servantRef, handleHolder);

			_handle = handleHolder.value;
			// The connection point is kept only after Advise succeeds, because unadvise needs both
			// it and the handle.
			_connectionPoint = connectionPoint; // retain a reference to the connection point.
		} catch(Exception ex) {
			_logger.error("Exception occured with advise()", ex);
		}
	}

	/**
	 * Detaches the listener instance from the connection point.
	 */
	public void unadvise() {
		// Clearing the reference makes a second call a no-op instead of unadvising the same handle
		// twice.
		if(null != _connectionPoint) {
			_connectionPoint.Unadvise(_handle);
			_connectionPoint = null;
		}
	}

	/**
	 * Constructs a single-threaded POA adapter for use with DynamicImplementation
	 * servants.
	 *
	 * @param source
	 *            Reference to any SAS IOM object.  This is used for retrieving
	 *            ORB context.
	 *
	 * @return The POA instance, or null if one cannot be created.
	 */
	public static POA createSingleThreadedAdapter(org.omg.CORBA.Object source) {
		POA poa = null;
		try {
			// The source must be an ObjectImpl; any other object fails the cast and the method
			// returns null.
			ORB orb = ((ObjectImpl)source)._orb();
			POA rootPoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

			// Build an adapter using a single-threaded model.
			ThreadPolicy threadPolicy = rootPoa.create_thread_policy(ThreadPolicyValue.SINGLE_THREAD_MODEL);
			Policy[] policies = {threadPolicy};

			String poaName = SINGLE_THREADED_POA_NAME;
			int poaNameCounter = 0;
			// Names are tried as the base name, then base_1, base_2 and so on until the root POA
			// accepts one, so several managers can coexist under one ORB.
			while(null == poa) {
				try {
					poa = rootPoa.create_POA(poaName, null, policies);
				} catch (AdapterAlreadyExists e) {
					// The name is taken; retry with the next numbered name.
					poaNameCounter++;
					poaName = String.format("%s_%s", SINGLE_THREADED_POA_NAME, poaNameCounter);
				}
			}
		} catch(Exception ex) {
			_logger.error("Unable to create single threaded adapter.", ex);
		}

		return poa;
	}

	/**
	 * Utility method that destroys a poa.
	 *
	 * @param poa
	 *            The POA instance to be destroyed.
	 */
	public static void destroyAdapter(POA poa) {
		// The second argument makes the call block until pending requests finish, so it must not
		// be called from a request on this POA.
		poa.destroy(false, true); // don't etherealize objects; wait for completion
	}

	private static ConnectionPoint findConnectionPoint(org.omg.CORBA.Object source, String id) {
		ConnectionPointContainer cpContainer = ConnectionPointContainerHelper.narrow(source);
		// A source that is not a connection point container is rejected with BAD_PARAM before any
		// lookup.
		if (cpContainer == null) {
			throw new BAD_PARAM();
		}

		// Note: The CP_ID requires the leading and trailing curly braces.
		CP_ID cpid = CP_IDConverter.stringToCP_ID(id);
		ConnectionPointHolder cpHolder = new ConnectionPointHolder();
		cpContainer.FindConnectionPoint(cpid, cpHolder);
		ConnectionPoint cp = cpHolder.value;
		return cp;
	}
}
