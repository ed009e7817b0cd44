// Stand-in for the maker's library's kinds of date a prompt asks for (only those this project tests).
package com.ralnoro.util;

public enum DateTypes {
	DATE, MONTH
}
