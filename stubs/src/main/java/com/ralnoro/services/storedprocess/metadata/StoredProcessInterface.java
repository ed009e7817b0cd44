// Stand-in for com.ralnoro.services.storedprocess.metadata.StoredProcessInterface of the maker's
// library: a stored process's metadata object, with its prompts.
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.prompt.BaseOMRPromptInterface;
import java.rmi.RemoteException;

public interface StoredProcessInterface extends MetadataInterface {
    BaseOMRPromptInterface getPrompt() throws ServiceException, RemoteException;
}
