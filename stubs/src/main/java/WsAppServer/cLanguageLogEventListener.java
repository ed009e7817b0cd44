// Stand-in for WsAppServer.cLanguageLogEventListener of the maker's library, with only the members this project calls.
package WsAppServer;

public interface cLanguageLogEventListener {

}
