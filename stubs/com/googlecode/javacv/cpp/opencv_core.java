/*
 * Stand-in for the old com.googlecode.javacv library, which no registry serves: an image as
 * opencv_highgui.cvLoadImage gives it, holding the picture that FFmpeg decoded.
 */
package com.googlecode.javacv.cpp;

public class opencv_core {

    /**
     * Only wraps a frame, lacking the real IplImage's width() and height().
     */
    public static class IplImage {
        public final org.bytedeco.javacv.Frame frame;

        IplImage(org.bytedeco.javacv.Frame frame) {
            this.frame = frame;
        }
    }

    /** Frees the picture's memory; null is left alone. */
    public static void cvReleaseImage(IplImage image) {
        if (image != null) {
            image.frame.close();
        }
    }
}
