/*
 * Keeps the Git integration settings: a capped queue of recently used repository paths, a list of
 * named authentication profiles with an optional default, and a list of repositories identified by
 * working folder. The default profile is stored only as a name. Each getDefaultProfile call
 * resolves it through profileByName, so it returns whatever profile currently has that name. The
 * profile and repository lists are created lazily by their getters, and the finders go through
 * those getters. Uniqueness of profile names and repository paths is checked only by addProfile
 * and addRepository. The list setters replace the lists without any checks.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.utilities.GitUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Container class that represents all settings associated with the Git integration details.
 */
public class GitSettings {

    public GitSettings(){
        // Only the recents queue is created eagerly; the profile and repository lists wait until
        // their getters are first called.
        _recentRepoList = new ConcurrentLinkedQueue<String>();
    }

    /**
     * Represents the maximum number of recently used repositories to be remembered
     */
    private short _recentMax = 10;
    public short getRecentMax() {
        return _recentMax;
    }
    /**
     * Accepts 1 to 100 inclusive. Zero, negatives and values above 100 throw and leave the current
     * cap unchanged.
     */
    public void setRecentMax(short theMax) throws IllegalArgumentException {
        if (theMax <= 0){
            throw new IllegalArgumentException();
        } else if (theMax > 100) {
            throw new IllegalArgumentException();
        }
        _recentMax = theMax;
    }

    /**
     * Represents a list of recently-used repositories
     */
    private ConcurrentLinkedQueue<String> _recentRepoList;
    /**
     * Returns the live queue, so changes made by the caller change these settings directly.
     */
    public ConcurrentLinkedQueue<String> getRecentRepoList() {
        return _recentRepoList;
    }
    public void setRecentRepoList(ConcurrentLinkedQueue<String> list){
        _recentRepoList = list;
    }
    /**
     * Keeps each path once, with the head as the oldest entry and the tail as the newest. Example
     * with cap 3 and queue [a,b,c]: adding d evicts a, giving [b,c,d]. Adding c after that moves
     * it to the tail, giving [b,d,c], with no eviction.
     */
    public void addToRecents(String recent){
        //First, check to see if the repository exists in the list.
        if (_recentRepoList.contains(recent)){
            //If it does, remove the current location
            removeRecent(recent);
        }
        else
        {
            // Eviction is only needed for a new path, because re-adding an existing one first
            // removes it and leaves the size unchanged.
            if(_recentRepoList.size() == _recentMax){
                //The list is the maximum size, remove the oldest.
                _recentRepoList.remove();
            }
        }
        //(Re-)Add the new recent path.
        _recentRepoList.add(recent);
    }
    /**
     * Removes a single equal entry; an absent path leaves the queue untouched.
     */
    public void removeRecent(String recent){
        if (_recentRepoList.contains(recent)) {
            _recentRepoList.remove(recent);
        }
    }
    public void clearRecentList(){
        _recentRepoList.clear();
    }

    /**
     * Represents the name of the profile to be used as the default profile.
     */
    private String _defaultProfile;
    public String getDefaultProfileName(){
        return _defaultProfile;
    }
    public void setDefaultProfileName(String theName){
        _defaultProfile = theName;
    }
    /**
     * Returns null both when no default name is set and when no profile in the list carries that
     * name.
     */
    public GitAuthentication getDefaultProfile(){
        if (_defaultProfile != null){
            return profileByName(_defaultProfile);
        }
        return null;
    }
    /**
     * Only the profile's name is kept, so the argument does not have to be in the profile list for
     * the name to be stored.
     */
    public void setDefaultProfile(GitAuthentication theProfile){
        if (theProfile != null){
            _defaultProfile = theProfile.getProfileName();
        }
        else {
            _defaultProfile = null;
        }
    }

    /**
     * Represents the list of authentication profiles
     */
    private ArrayList<GitAuthentication> _profileList;
    public ArrayList<GitAuthentication> getProfileList(){
        if (_profileList == null) {
            _profileList = new ArrayList<GitAuthentication>();
        }

        return _profileList;
    }
    public void setProfileList(ArrayList<GitAuthentication> theList){
        _profileList = theList;
    }
    /**
     * A duplicate name throws IllegalStateException with the localized conflict text. It falls
     * back to the built-in English message when the bundle, the locale or the key cannot be
     * obtained, including when session is null. The profile's name must be non-null, because
     * profileByName calls compareTo on it.
     */
    public void addProfile(GitAuthentication profile, RestSession session){
        if (profile == null){
            throw new IllegalArgumentException();
        }
        if (profileByName(profile.getProfileName()) != null){
            String message = "Profile name already exists";
            try {
                ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
                message = bundle.getString("GitAddProfileConflict.txt");
            } catch(Exception ex) {
            }

            throw new IllegalStateException(message);
        }
        ArrayList<GitAuthentication> theList = getProfileList();
        theList.add(profile);
    }
    /**
     * Clears a matching default name before looking up the profile, so an unknown name still
     * clears a default with that name. profileName must be non-null, because both compareTo calls
     * would throw on null.
     */
    public void deleteProfile(String profileName){
        //Check to see if this profile is also the default. If so, remove it.
        if (_defaultProfile != null) {
            if (_defaultProfile.compareTo(profileName) == 0){
                //The names match; delete it.
                _defaultProfile = null;
            }
        }

        //Find the profile and remove it, if present.
        GitAuthentication curProfile = profileByName(profileName);
        if (curProfile == null){
            // Nothing to remove. profileByName has already created the list, so the remove below
            // never sees a null list.
            return;
        }

        //It was found; delete it.
        _profileList.remove(curProfile);
    }

    //-- Repositories

    private String _lastRepository = null;
    public String getLastRepository(){
        return _lastRepository;
    }
    public void setLastRepository(String repo){
        _lastRepository = repo;
    }

    /**
     * Repositories are matched by their working folder in compare form, not by object identity,
     * when they are added.
     */
    private ArrayList<GitRepository> _repoList;
    public ArrayList<GitRepository> getRepoList(){
        if (_repoList == null){
            _repoList = new ArrayList<GitRepository>();
        }

        return _repoList;
    }
    /**
     * Adds the repository only if no stored repository has the same working folder after both go
     * through GitUtilities.getCompareUri; otherwise it throws IllegalStateException.
     */
    public void addRepository(RestSession session, GitRepository repo) throws Exception{
        if (repo == null){
            throw new IllegalArgumentException();
        }

        ArrayList<GitRepository> theList = getRepoList();
        GitRepository existing = repositoryByPath(session, repo.getWorkingFolder());
        if (existing == null){
            theList.add(repo);
            return;
        }

        throw new IllegalStateException("A repository at this path already exists");
    }
    /**
     * Unlike addRepository, removal matches by equals on the repository object, not by comparing
     * paths.
     */
    public void removeRepository(GitRepository repo) throws IllegalArgumentException{
        if (repo == null){
            throw new IllegalArgumentException();
        }

        ArrayList<GitRepository> theList = getRepoList();
        if (theList.contains(repo)){
            theList.remove(repo);
        }
    }

    //Finder functions:
    public GitAuthentication profileByName(String profileName){
        // Linear scan that returns the first profile whose name compares equal to profileName,
        // case-sensitively, or null if none matches.
        GitAuthentication rc = null;
        ArrayList<GitAuthentication> profileList = getProfileList();
        for (GitAuthentication curProfile : profileList) {
            if (profileName.compareTo(curProfile.getProfileName()) == 0) {
                rc = curProfile;
                break;
            }
        }

        return rc;
    }

    public GitRepository repositoryByPath(RestSession session, String repoPath){
        GitRepository rc = null;
        ArrayList<GitRepository> repoList = getRepoList();
        // The query path and each stored working folder are converted with the same session, so
        // two different spellings of a folder match only if getCompareUri maps them to the same
        // string. The first match wins, and null is returned when nothing matches.
        String comparePath = GitUtilities.getCompareUri(session, repoPath);
        for (GitRepository curRepo : repoList) {
            String curPath = GitUtilities.getCompareUri(session, curRepo.getWorkingFolder());
            if (curPath.compareTo(comparePath) == 0){
                rc = curRepo;
                break;
            }
        }

        return rc;
    }
}
