/*
 * Stand-in for the old com.googlecode.javacv library, which no registry serves: only the members
 * that bscr_m_app calls, handed on to org.bytedeco.javacv.FFmpegFrameGrabber.
 */
package com.googlecode.javacv;

public class FFmpegFrameGrabber extends FrameGrabber {
    private final org.bytedeco.javacv.FFmpegFrameGrabber grabber;

    public FFmpegFrameGrabber(String filename) {
        grabber = new org.bytedeco.javacv.FFmpegFrameGrabber(filename);
    }

    public void start() throws Exception {
        try {
            grabber.start();
        } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
            throw new Exception(e);
        }
    }

    /** The next frame, or null past the end. */
    public Frame grabFrame() throws Exception {
        try {
            org.bytedeco.javacv.Frame frame = grabber.grabFrame();
            return frame == null ? null : new Frame(frame);
        } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
            throw new Exception(e);
        }
    }

    /** Frees the file and what FFmpeg holds for it. */
    public void release() throws Exception {
        try {
            grabber.release();
        } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
            throw new Exception(e);
        }
    }

    /** In microseconds. */
    public long getLengthInTime() {
        return grabber.getLengthInTime();
    }
}
