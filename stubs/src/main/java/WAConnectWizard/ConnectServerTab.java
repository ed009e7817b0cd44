// Stand-in for WAConnectWizard.ConnectServerTab of the maker's library, with only the members this project calls.
package WAConnectWizard;

public class ConnectServerTab {

}
