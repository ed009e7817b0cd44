// Stand-in for com.ralnoro.util.log.log4j.Log4JFactory of the maker's library, with only the members this project calls.
package com.ralnoro.util.log.log4j;

public class Log4JFactory {

}
