// Stand-in for the POA of the compute server client library's ORB: keeps child adapters by name and turns
// servants into in-process references that the server's connection points call back directly.
package com.ralnoro.iom.orb;

import java.util.LinkedHashMap;
import java.util.Map;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.AdapterActivator;
import org.omg.PortableServer.IdAssignmentPolicy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicy;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ImplicitActivationPolicy;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LifespanPolicy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.RequestProcessingPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantManager;
import org.omg.PortableServer.ServantRetentionPolicy;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ThreadPolicy;
import org.omg.PortableServer.ThreadPolicyValue;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.AdapterNonExistent;

public class StubPOA extends IOMObject implements POA {
	private final String name;
	private final StubPOA parent;
	private final Map<String, StubPOA> children = new LinkedHashMap<>();

	StubPOA(String name, StubPOA parent) {
		this.name = name;
		this.parent = parent;
	}

	/** A reference made by servant_to_reference: the server calls the servant (or its tie's delegate). */
	public static final class ServantRef extends IOMObject {
		public final Servant servant;

		ServantRef(Servant servant) {
			this.servant = servant;
		}
	}

	private static final class StubThreadPolicy extends IOMObject implements ThreadPolicy {
		private final ThreadPolicyValue value;

		StubThreadPolicy(ThreadPolicyValue value) {
			this.value = value;
		}

		@Override public ThreadPolicyValue value() { return value; }
		@Override public int policy_type() { return org.omg.PortableServer.THREAD_POLICY_ID.value; }
		@Override public Policy copy() { return new StubThreadPolicy(value); }
		@Override public void destroy() { }
	}

	@Override
	public synchronized POA create_POA(String adapterName, POAManager manager, Policy[] policies)
			throws AdapterAlreadyExists {
		// Manager and policies are ignored, while a CORBA POA makes a new manager when given none
		// and checks the policies.
		if (children.containsKey(adapterName)) {
			throw new AdapterAlreadyExists();
		}
		StubPOA child = new StubPOA(adapterName, this);
		children.put(adapterName, child);
		return child;
	}

	@Override
	public synchronized POA find_POA(String adapterName, boolean activate) throws AdapterNonExistent {
		POA child = children.get(adapterName);
		if (child == null) {
			throw new AdapterNonExistent();
		}
		return child;
	}

	@Override
	public void destroy(boolean etherealize, boolean waitForCompletion) {
		// Only unlinks this adapter from its parent, while a CORBA POA also destroys its children
		// and deactivates its objects.
		if (parent != null) {
			synchronized (parent) {
				parent.children.remove(name);
			}
		}
	}

	@Override
	public ThreadPolicy create_thread_policy(ThreadPolicyValue value) {
		return new StubThreadPolicy(value);
	}

	@Override
	public org.omg.CORBA.Object servant_to_reference(Servant servant) {
		// Wraps the servant without activating it, while a CORBA POA activates it or needs it
		// active.
		return new ServantRef(servant);
	}

	@Override public String the_name() { return name; }
	@Override public POA the_parent() { return parent; }
	@Override public synchronized POA[] the_children() { return children.values().toArray(new POA[0]); }

	private static NO_IMPLEMENT none() {
		return new NO_IMPLEMENT("not available in the in-process stand-in");
	}

	@Override public LifespanPolicy create_lifespan_policy(LifespanPolicyValue value) { throw none(); }
	@Override public IdUniquenessPolicy create_id_uniqueness_policy(IdUniquenessPolicyValue value) { throw none(); }
	@Override public IdAssignmentPolicy create_id_assignment_policy(IdAssignmentPolicyValue value) { throw none(); }
	@Override public ImplicitActivationPolicy create_implicit_activation_policy(ImplicitActivationPolicyValue value) { throw none(); }
	@Override public ServantRetentionPolicy create_servant_retention_policy(ServantRetentionPolicyValue value) { throw none(); }
	@Override public RequestProcessingPolicy create_request_processing_policy(RequestProcessingPolicyValue value) { throw none(); }
	@Override public POAManager the_POAManager() { throw none(); }
	@Override public AdapterActivator the_activator() { throw none(); }
	@Override public void the_activator(AdapterActivator value) { throw none(); }
	@Override public ServantManager get_servant_manager() { throw none(); }
	@Override public void set_servant_manager(ServantManager imgr) { throw none(); }
	@Override public Servant get_servant() { throw none(); }
	@Override public void set_servant(Servant servant) { throw none(); }
	@Override public byte[] activate_object(Servant servant) { throw none(); }
	@Override public void activate_object_with_id(byte[] id, Servant servant) { throw none(); }
	@Override public void deactivate_object(byte[] oid) { throw none(); }
	@Override public org.omg.CORBA.Object create_reference(String intf) { throw none(); }
	@Override public org.omg.CORBA.Object create_reference_with_id(byte[] oid, String intf) { throw none(); }
	@Override public byte[] servant_to_id(Servant servant) { throw none(); }
	@Override public Servant reference_to_servant(org.omg.CORBA.Object reference) { throw none(); }
	@Override public byte[] reference_to_id(org.omg.CORBA.Object reference) { throw none(); }
	@Override public Servant id_to_servant(byte[] oid) { throw none(); }
	@Override public org.omg.CORBA.Object id_to_reference(byte[] oid) { throw none(); }
	@Override public byte[] id() { return name.getBytes(); }
}
