/*
 * Part of the platform stand-in server (see PlatformServer): the addresses of the game jobs.
 */
package stub.platform;

class GameRoutes {

	static void register(final PlatformServer server) {
	}
}
