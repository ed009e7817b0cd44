// Stand-in for com.ralnoro.swing.models.CollectionToListModelAdapter of the maker's library, with only the members this project calls.
package com.ralnoro.swing.models;

public class CollectionToListModelAdapter {

}
