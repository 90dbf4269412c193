/*
 * Stand-in for the old com.googlecode.javacv library, which no registry serves: cvLoadImage
 * decodes an image file with FFmpeg (org.bytedeco.javacv) instead of OpenCV.
 */
package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public class opencv_highgui {

    /** The file's picture in BGR, or null when it cannot be read. */
    public static IplImage cvLoadImage(String filename) {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(filename)) {
            grabber.start();
            Frame image = grabber.grabImage();
            return image == null ? null : new IplImage(image.clone());
        } catch (FrameGrabber.Exception e) {
            return null;
        }
    }
}
