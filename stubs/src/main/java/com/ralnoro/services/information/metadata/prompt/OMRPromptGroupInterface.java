// Stand-in for com.ralnoro.services.information.metadata.prompt.OMRPromptGroupInterface of the maker's
// library: prompt metadata that holds a prompt group.
package com.ralnoro.services.information.metadata.prompt;

import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface OMRPromptGroupInterface extends BaseOMRPromptInterface {
    PromptGroupInterface getPromptGroup() throws ServiceException, RemoteException;
}
