package com.zenvenor.library;

import java.security.Permission;
import java.util.concurrent.Callable;

/** Runs a step of the game with System.exit refused (the game ends its process on quit). */
@SuppressWarnings("removal")
public class NoExit extends SecurityManager {

	static class Refused extends SecurityException {
		final int status;

		Refused(int status) {
			this.status = status;
		}
	}

	/**
	 * Both checks are empty, so installing this manager refuses nothing but System.exit.
	 */
	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}

	@Override
	public void checkExit(int status) {
		throw new Refused(status);
	}

	/** The status System.exit was called with during the step, or null if it was not called. */
	public static Integer exitStatus(Callable<?> step) throws Exception {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			step.call();
			return null;
		} catch (Throwable t) {
			// The refusal may reach here wrapped, for example by a click handler, so the whole
			// cause chain is searched.
			for (Throwable c = t; c != null; c = c.getCause()) {
				if (c instanceof Refused) {
					return ((Refused) c).status;
				}
			}
			throw t;
		} finally {
			// The previous manager is restored even when the step throws.
			System.setSecurityManager(old);
		}
	}
}
