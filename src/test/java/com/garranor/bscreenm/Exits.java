/*
 * Intercepts System.exit while one action runs. It installs a temporary SecurityManager whose
 * checkExit throws instead of letting the JVM stop, carries the exit status out inside that
 * exception, and puts the previous manager back in finally.
 */
package com.garranor.bscreenm;

import java.security.Permission;

/** Catches System.exit so that the app can end without ending the test JVM. */
final class Exits {

    /**
     * It is a SecurityException so that System.exit, which consults checkExit first, passes it
     * unchecked out of whatever code called exit.
     */
    static class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    /** Runs the action; returns the status that it passed to System.exit, or -1 without one. */
    @SuppressWarnings("removal")
    static int status(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }

            // Every other permission check is allowed, including the one for restoring the
            // previous manager in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            return -1;
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(before);
        }
    }
}
