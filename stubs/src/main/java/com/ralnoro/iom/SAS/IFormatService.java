// Stand-in for the compute server client library's interface IFormatService (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

public interface IFormatService extends org.omg.CORBA.Object {

}
