/*
 * Stand-in for the old com.googlecode.javacv library, which no registry serves: a frame of
 * sound or picture, holding the org.bytedeco.javacv frame that FFmpeg decoded.
 */
package com.googlecode.javacv;

/**
 * Exposes no image or samples fields, unlike the old library's Frame.
 */
public class Frame {
    final org.bytedeco.javacv.Frame frame;

    Frame(org.bytedeco.javacv.Frame frame) {
        this.frame = frame;
    }
}
