// Stand-in for the ORB of the compute server client library: an in-process ORB that only hands out its
// root POA; nothing is marshalled.
package com.ralnoro.iom.orb;

import java.applet.Applet;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.OutputStream;

@SuppressWarnings("deprecation")
public class StubORB extends ORB {
	private static final StubORB INSTANCE = new StubORB();
	private final StubPOA rootPoa = new StubPOA("RootPOA", null);

	public static StubORB get() {
		return INSTANCE;
	}

	@Override
	public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
		// Only RootPOA resolves; other standard initial references, such as POACurrent, raise
		// InvalidName here, unlike a real ORB.
		if ("RootPOA".equals(name)) {
			return rootPoa;
		}
		throw new InvalidName(name);
	}

	@Override
	public String[] list_initial_services() {
		return new String[] { "RootPOA" };
	}

	private static NO_IMPLEMENT none() {
		return new NO_IMPLEMENT("not available in the in-process stand-in");
	}

	/**
	 * Both overloads ignore their arguments, so properties given to ORB.init have no effect here.
	 */
	@Override protected void set_parameters(String[] args, Properties props) { }
	@Override protected void set_parameters(Applet app, Properties props) { }
	/**
	 * Reference stringification throws NO_IMPLEMENT here, whereas a real ORB converts between
	 * object references and IOR strings.
	 */
	@Override public String object_to_string(org.omg.CORBA.Object obj) { throw none(); }
	@Override public org.omg.CORBA.Object string_to_object(String str) { throw none(); }
	@Override public NVList create_list(int count) { throw none(); }
	@Override public NamedValue create_named_value(String s, Any any, int flags) { throw none(); }
	@Override public ExceptionList create_exception_list() { throw none(); }
	@Override public ContextList create_context_list() { throw none(); }
	@Override public Context get_default_context() { throw none(); }
	@Override public Environment create_environment() { throw none(); }
	@Override public OutputStream create_output_stream() { throw none(); }
	@Override public void send_multiple_requests_oneway(Request[] req) { throw none(); }
	@Override public void send_multiple_requests_deferred(Request[] req) { throw none(); }
	@Override public boolean poll_next_response() { throw none(); }
	@Override public Request get_next_response() { throw none(); }
	@Override public TypeCode get_primitive_tc(TCKind tcKind) { throw none(); }
	@Override public TypeCode create_struct_tc(String id, String name, StructMember[] members) { throw none(); }
	@Override public TypeCode create_union_tc(String id, String name, TypeCode d, UnionMember[] members) { throw none(); }
	@Override public TypeCode create_enum_tc(String id, String name, String[] members) { throw none(); }
	@Override public TypeCode create_alias_tc(String id, String name, TypeCode original) { throw none(); }
	@Override public TypeCode create_exception_tc(String id, String name, StructMember[] members) { throw none(); }
	@Override public TypeCode create_interface_tc(String id, String name) { throw none(); }
	@Override public TypeCode create_string_tc(int bound) { throw none(); }
	@Override public TypeCode create_wstring_tc(int bound) { throw none(); }
	@Override public TypeCode create_sequence_tc(int bound, TypeCode element) { throw none(); }
	@Override public TypeCode create_recursive_sequence_tc(int bound, int offset) { throw none(); }
	@Override public TypeCode create_array_tc(int length, TypeCode element) { throw none(); }
	@Override public Any create_any() { throw none(); }
}
