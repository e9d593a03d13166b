/*
 * Part of the platform stand-in server (see PlatformServer): the addresses of the login jobs.
 */
package stub.platform;

class LoginRoutes {

	static void register(final PlatformServer server) {
	}
}
