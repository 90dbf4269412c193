/*
 * Stand-in for the old com.googlecode.javacv library, which no registry serves: only the members
 * that bscr_m_app calls, handed on to org.bytedeco.javacv.FFmpegFrameRecorder. Timestamps are in
 * microseconds, and setTimestamp moves the frame counter, as in the old library.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

public class FFmpegFrameRecorder extends FrameRecorder {
    private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;

    public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight) {
        recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(filename, imageWidth, imageHeight);
    }

    public void setFrameRate(double frameRate) {
        recorder.setFrameRate(frameRate);
    }

    /**
     * Takes the codec ids of the old library's FFmpeg, which still had MPEG2VIDEO_XVMC as 3: the
     * ids after it are one lower today (MPEG-4 was 13 and is 12).
     */
    public void setVideoCodec(int videoCodec) {
        recorder.setVideoCodec(videoCodec > 3 ? videoCodec - 1 : videoCodec);
    }

    public void setVideoBitrate(int videoBitrate) {
        recorder.setVideoBitrate(videoBitrate);
    }

    public void setFormat(String format) {
        recorder.setFormat(format);
    }

    public void setVideoQuality(double videoQuality) {
        recorder.setVideoQuality(videoQuality);
    }

    public void setAudioChannels(int audioChannels) {
        recorder.setAudioChannels(audioChannels);
    }

    public void setSampleRate(int sampleRate) {
        recorder.setSampleRate(sampleRate);
    }

    public long getTimestamp() {
        return recorder.getTimestamp();
    }

    public void setTimestamp(long timestamp) {
        recorder.setTimestamp(timestamp);
    }

    public void start() throws Exception {
        try {
            recorder.start();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e);
        }
    }

    public void record(IplImage image) throws Exception {
        record(image.frame);
    }

    /** A null frame (a grabber past its end) records nothing, as the old library took it. */
    public void record(Frame frame) throws Exception {
        if (frame != null) {
            record(frame.frame);
        }
    }

    private void record(org.bytedeco.javacv.Frame frame) throws Exception {
        try {
            recorder.record(frame);
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e);
        }
    }

    public void stop() throws Exception {
        try {
            recorder.stop();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e);
        }
    }
}
