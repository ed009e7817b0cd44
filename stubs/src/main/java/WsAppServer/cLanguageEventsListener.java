// Stand-in for WsAppServer.cLanguageEventsListener of the maker's library, with only the members this project calls.
package WsAppServer;

public interface cLanguageEventsListener {

}
