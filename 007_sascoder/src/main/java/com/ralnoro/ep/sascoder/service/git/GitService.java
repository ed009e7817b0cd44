/*
 * Keeps a user's Git settings (repositories, authentication profiles, the default profile and
 * recent repository history) as one JSON string in the session's studio app data under
 * GITSETTINGSKEY. Each public mutator does the same read-modify-write cycle: getCurrentSettings
 * parses the stored JSON with Jackson, the method changes that GitSettings object, and
 * saveSettings writes the whole object back. Incoming repositories and profiles arrive as JSON and
 * are parsed with a fresh ObjectMapper per call. getGitRemoteRepository works apart from the
 * settings and reads a directory's .git/config through the session's IOM file service to pull out
 * the remote URL.
 */
package com.ralnoro.ep.sascoder.service.git;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.GitAuthentication;
import com.ralnoro.ep.sascoder.rest.representations.GitRepository;
import com.ralnoro.ep.sascoder.rest.representations.GitSettings;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.utilities.GitUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.iom.SAS.IFileService_1_4;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * GIT configuration/authentication service.
 */
@Service("gitService")
@Profile({"iomlocal" , "iombridge", "iommetadata"})
public class GitService {

    // App-data key under which the whole serialized GitSettings is stored and read back.
    String GITSETTINGSKEY = "sasstudio.GitSettings.key";


    // Yields a blank GitSettings when nothing is stored, so callers can mutate and save without a
    // null check on first use.
    private GitSettings getCurrentSettings(RestSession session) throws Exception {
        GitSettings gitSettings = null;

        String jsonSettings = session.getStudioAppDataService().getStudioAppData(session,GITSETTINGSKEY);

        // A null and an empty string are both treated as "no settings yet"; malformed JSON is not
        // caught here and propagates as an exception.
        if ((jsonSettings != null) && (!jsonSettings.isEmpty())) {
            ObjectMapper mapper = new ObjectMapper();
            gitSettings = mapper.readValue(jsonSettings, GitSettings.class);
        } else {
            // no settings found, create a blank one
            gitSettings = new GitSettings();
        }

        return gitSettings;
    }

    // Overwrites the stored JSON with the full object, so any change made to settings before this
    // call is persisted in one write.
    private void saveSettings(RestSession session, GitSettings settings) throws Exception {
        ObjectMapper mapper = new ObjectMapper();

        String jsonSettings = mapper.writeValueAsString(settings);
       
        session.getStudioAppDataService().setStudioAppData(session,GITSETTINGSKEY,jsonSettings);
    }

 
    public GitSettings getSettings(RestSession session) throws Exception {
        return getCurrentSettings(session);
    }

    
    // Removes at most one repository whose normalized working folder matches the given path; the
    // updated settings are returned either way.
    public GitSettings deleteRepository(RestSession session, String decodedPath) throws Exception {

    	// normalize the path so it can be compared with the stored working folders
    	decodedPath = GitUtilities.getCompareUri(session, decodedPath);

        GitSettings settings = getCurrentSettings(session);
        boolean bSave = false;
        ArrayList<GitRepository> repoList = settings.getRepoList();
        for(GitRepository curRepo : repoList) {
        	
        	// Each stored folder goes through the same normalization as decodedPath, so two
        	// spellings of one location compare equal.
        	String compareUri = GitUtilities.getCompareUri(session, curRepo.getWorkingFolder());
        	
        	// check to see if the object that we are looking at is the object we want to delete
        	if (decodedPath.compareTo(compareUri) == 0) {
        		repoList.remove(curRepo);
        		bSave = true;
        		// Leaving the loop right after remove is required, because advancing the for-each
        		// iterator over a modified ArrayList would throw ConcurrentModificationException.
        		break;
        	}
        }
        // Nothing is written when no repository matched, so the stored settings stay untouched.
        if (bSave) {
        	saveSettings(session, settings); 
        }
        return settings;
    }
    
    // Always saves after adding; what happens to duplicates is left to GitSettings.addRepository.
    public GitSettings addRepository(RestSession session, GitRepository repo) throws Exception {
    	GitSettings settings = getCurrentSettings(session); 

    	settings.addRepository(session, repo);

    	saveSettings(session, settings);

    	return settings;
    }

    public GitSettings addRepository(RestSession session, String jsonRepo) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        GitRepository repo = mapper.readValue(jsonRepo, GitRepository.class);

        // Both the working folder and the repository URI are limited to 1024 characters; longer
        // values fail with a localized IllegalArgumentException before anything is loaded or
        // saved.
        if (repo.getWorkingFolder().length() > 1024) {
            throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
        }

        if (repo.getRepositoryUri().length() > 1024) {
            throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidRepositoryUriLength.txt"));
        }

        return addRepository(session, repo);
    }

    // Only the profile name of the stored repository changes; the posted JSON is used just for its
    // working folder, to find that repository.
    public GitSettings updateRepositoryProfile(RestSession session, String newProfileName, String jsonRepo) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        GitRepository repo = mapper.readValue(jsonRepo, GitRepository.class);
        GitSettings settings = getCurrentSettings(session);
        GitAuthentication prof = settings.profileByName(newProfileName);

        // make sure the profile name is a valid profile name
        if (prof == null) {
            // Checked before the repository lookup, so an unknown profile fails first and nothing
            // is saved.
            throw new IllegalStateException("Profile");
        }

        GitRepository theRepo = settings.repositoryByPath(session, repo.getWorkingFolder());

        // make sure the repository path is valid and represents a valid repository
        if (theRepo == null) {
            throw new IllegalStateException("Repository");
        }

        // change the profile name and all is good
        theRepo.setProfileName(newProfileName);

        saveSettings(session, settings);
        return settings;
    }

    // Copies exactly three merge fields (merging flag, merge branch, merge commit id) from the
    // posted repository onto the stored one with the same working folder.
    public GitSettings updateRepositoryMergeState(RestSession session, String jsonRepo) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        GitRepository repo = mapper.readValue(jsonRepo, GitRepository.class);
        GitSettings settings = getCurrentSettings(session);

        GitRepository theRepo = settings.repositoryByPath(session, repo.getWorkingFolder());

        // make sure the repository path is valid and represents a valid repository
        if (theRepo == null) {
            throw new IllegalStateException("Repository");
        }

        theRepo.setIsMerging(repo.getIsMerging());
        theRepo.setMergeBranch(repo.getMergeBranch());
        theRepo.setMergeCommitId(repo.getMergeCommitId());

        saveSettings(session, settings);
        return settings;
    }

    public GitSettings addProfile(RestSession session, String jsonProfile) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        GitAuthentication auth = mapper.readValue(jsonProfile, GitAuthentication.class);

        // Profile names longer than 255 characters are rejected with a localized message before
        // the settings are loaded.
        if (auth.getProfileName().length() >255) {
            throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
        }
        
        GitSettings settings = getCurrentSettings(session);
        settings.addProfile(auth, session);
        // A size of 1 after adding means this is the first profile, so it becomes the default
        // automatically; later profiles leave the default unchanged.
        if (settings.getProfileList().size() == 1) {
            settings.setDefaultProfile(auth);
        }

        saveSettings(session, settings);
        return settings;
    }

    // Returns whatever profileByName yields; elsewhere in this class a null result is treated as
    // "no such profile".
    public GitAuthentication getProfile(RestSession session, String decodedName) throws Exception {
        GitAuthentication rc = null;
        GitSettings settings = getCurrentSettings(session);
        rc = settings.profileByName(decodedName);

        return rc;
    }
    
    public GitAuthentication getDefaultProfile(RestSession session) throws Exception {
        GitSettings settings = getCurrentSettings(session);
        return settings.getDefaultProfile();
        
    }

    // profileName selects the stored profile; the JSON holds its new values, which may include a
    // new name.
    public GitSettings updateProfile(RestSession session, String profileName, String jsonProfile) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        GitAuthentication newProfile = mapper.readValue(jsonProfile, GitAuthentication.class);
        GitSettings settings = getCurrentSettings(session);
        GitAuthentication curProfile = settings.profileByName(profileName);

        if (curProfile == null) {
            throw new IllegalArgumentException("Profile Name");
        }

        // The default comparison runs before curProfile.update, while curProfile still holds its
        // old values, and the stored default name follows a rename.
        GitAuthentication defaultProfile  = settings.getDefaultProfile();
        if (defaultProfile.equals(curProfile)) {
        	settings.setDefaultProfileName(newProfile.getProfileName());
        }
        
        curProfile.update(newProfile);
        saveSettings(session, settings);
        return settings;
    }

    // Removal rules, including any effect on the default profile, are left to
    // GitSettings.deleteProfile; the result is saved unconditionally.
    public GitSettings deleteProfile(RestSession session, String profileName) throws Exception {
        GitSettings settings = getCurrentSettings(session);
        settings.deleteProfile(profileName);
        saveSettings(session, settings);

        return settings;
    }
 
    public GitSettings setDefaultProfile(RestSession session, String profileName) throws Exception {
        GitSettings settings = getCurrentSettings(session);
        // An unknown name throws before saveSettings, so the stored default is not changed.
        if (settings.profileByName(profileName) != null) {
        	settings.setDefaultProfileName(profileName);
        } else {
        	// profile was not valid
        	throw new IllegalArgumentException("profileName");
        }
        saveSettings(session, settings);
        return settings;
    }

    // Records the path in the recents list and also makes it the last repository, in one save.
    public GitSettings addRepoToHistory(RestSession session, String decodedPath) throws Exception {
        GitSettings settings = getCurrentSettings(session);
        settings.addToRecents(decodedPath);
        settings.setLastRepository(decodedPath);
        saveSettings(session, settings);
        return settings;
    }

    // Only the recents entry is removed; a last repository set to the same path stays in place.
    public GitSettings deleteRepoFromHistory(RestSession session, String decodedPath) throws Exception {
        GitSettings settings = getCurrentSettings(session);
        settings.removeRecent(decodedPath);
        saveSettings(session, settings);
        return settings;
    }

    public GitSettings setLastRepo(RestSession session, String decodedPath) throws Exception {
        GitSettings settings = getCurrentSettings(session);
        settings.setLastRepository(decodedPath);
        saveSettings(session, settings);
        return settings;
    }
    
    // Returns an empty string when the config file is absent, has no "url =" entry, or any step
    // fails.
    public String getGitRemoteRepository(RestSession restSession, String directory) {
    	String remoteRepository = "";

    	try {
			IOMWorkspace sasWs = restSession.connectProxy();
			IFileService_1_4 fileService = sasWs.getIFileService();
			// Builds the path directory/.git, then .git/config, through the remote file service,
			// so the separator rules of the SAS host apply.
			String gitFolder = fileService.FullName(".git", directory);
			String configFile = fileService.FullName("config", gitFolder); 

			Boolean hasGitConfig = fileService.DoesFileExist(configFile);
			if (hasGitConfig) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ContentWorkspaceProviderIntegrated.doBinaryRead(restSession, configFile, bos, restSession.getSasOS());
				// Decodes the bytes with the platform default charset.
				String configContents = bos.toString();
				
				// take the value of the first "url =" entry in the git config
				int idx = configContents.indexOf("url =");
				if (idx > -1) {
					// Skipping 5 characters drops "url =" itself; for the line "\turl =
					// /srv/repo.git\n" this leaves " /srv/repo.git" plus the rest of the file.
					remoteRepository = configContents.substring(idx+5);
					
					int nlidx = remoteRepository.indexOf('\n');
					if (nlidx > -1) {
						// Cutting at the first newline keeps only the first URL's line, and trim
						// then removes the leading space, giving "/srv/repo.git".
						remoteRepository = remoteRepository.substring(0, nlidx);
						remoteRepository = remoteRepository.trim();
					}
				}
			}	
    	} catch (Exception e) {
    		// Failures are only printed and swallowed, so the caller gets whatever value had been
    		// built, usually "".
    		e.printStackTrace();
    	}
    	
    	return remoteRepository;
    }
}
