/*
 * Stand-in for the old com.googlecode.javacv library, which no registry serves: only the members
 * that bscr_m_app calls. The encoding itself is done by org.bytedeco.javacv (FFmpeg).
 */
package com.googlecode.javacv;

public abstract class FrameRecorder {

    public static class Exception extends java.lang.Exception {
        public Exception(Throwable cause) {
            super(cause);
        }
    }
}
