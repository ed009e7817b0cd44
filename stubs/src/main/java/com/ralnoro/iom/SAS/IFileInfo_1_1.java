// Stand-in for the compute server client library's interface IFileInfo_1_1 (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

public interface IFileInfo_1_1 extends IFileInfo {

}
