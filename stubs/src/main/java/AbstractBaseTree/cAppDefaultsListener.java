// Stand-in for AbstractBaseTree.cAppDefaultsListener of the maker's library, with only the members this project calls.
package AbstractBaseTree;

public interface cAppDefaultsListener {

}
