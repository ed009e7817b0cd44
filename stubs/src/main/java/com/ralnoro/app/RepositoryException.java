// Stand-in for com.ralnoro.app.RepositoryException of the maker's library, with only the members this project calls.
package com.ralnoro.app;

public class RepositoryException extends Exception {

}
