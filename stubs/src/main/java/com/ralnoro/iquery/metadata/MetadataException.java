// Stand-in for com.ralnoro.iquery.metadata.MetadataException of the maker's library, with only the members this project calls.
package com.ralnoro.iquery.metadata;

public class MetadataException extends Exception {

}
