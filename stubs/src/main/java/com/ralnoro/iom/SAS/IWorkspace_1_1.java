// Stand-in for the compute server client library's interface IWorkspace_1_1 (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

public interface IWorkspace_1_1 extends IWorkspace {

}
