/*
 * Part of the platform stand-in server (see PlatformServer): the addresses of the float jobs.
 */
package stub.platform;

class FloatRoutes {

	static void register(final PlatformServer server) {
	}
}
