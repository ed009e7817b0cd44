/*
 * Defines a poolable SAS workspace that runs a request via submit and reports its name, port, SAS
 * version, host OS and autoexec path.
 */
package com.ralnoro.ep.sascoder.directory.workspace;

import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

public interface ISASWorkspace extends IPoolable {
    public SubmitOutput submit(IRequest request) throws Exception;
    public String getName();
    public String getPort();
    public double getSASVersion();
    public String getHostOS();
    public String getAutoexecPath();
}
