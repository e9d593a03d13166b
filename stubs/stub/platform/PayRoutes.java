/*
 * Part of the platform stand-in server (see PlatformServer): the addresses of the pay jobs.
 */
package stub.platform;

class PayRoutes {

	static void register(final PlatformServer server) {
	}
}
