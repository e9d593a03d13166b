/*
 * Stand-in for the Cocos2d-x Lua bridge: the game's Lua side is not here, so each message that
 * would reach a Lua function is printed and kept, in order, for tests to read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	private static final List<String> messages = new ArrayList<String>();

	/**
	 * Always returns 0 here; the engine's native call runs the Lua function and returns its
	 * result.
	 */
	public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("Lua function " + luaFunctionId + " <- " + value);
		messages.add(value);
		return 0;
	}

	/** The messages received so far, oldest first. */
	public static synchronized List<String> messages() {
		return new ArrayList<String>(messages);
	}

	public static synchronized void clearMessages() {
		messages.clear();
	}
}
