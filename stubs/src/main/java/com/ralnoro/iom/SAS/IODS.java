// Stand-in for the compute server client library's interface IODS (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

public interface IODS extends org.omg.CORBA.Object {

}
