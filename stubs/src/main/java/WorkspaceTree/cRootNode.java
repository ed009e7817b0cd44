// Stand-in for WorkspaceTree.cRootNode of the maker's library, with only the members this project calls.
package WorkspaceTree;

public class cRootNode {

}
