package com.ralnoro.ep.sascoder.utilities.patterngraph;

import java.lang.reflect.Method;

/************************************************************************************************************

Class Description:

	This class implements a generic-command for PatternGraph which supports undo.
	
************************************************************************************************************/
class Command {
	
	// Constructor
	Command(Method method, Object[] args) {

		// Method is looked up on PatternGraph and invoked reflectively on the graph with Args, so
		// Args must match its parameter types in order.
		Method = method;
		Args = args;
	}

	// Members
	Method Method;
	/**
	 * Args are captured when the command is stacked, so they hold the values from before the
	 * change.
	 */
	Object[] Args;
}
