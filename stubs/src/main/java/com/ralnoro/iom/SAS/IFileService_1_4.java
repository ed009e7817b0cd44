// Stand-in for the compute server client library's interface IFileService_1_4 (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

public interface IFileService_1_4 extends IFileService {

}
