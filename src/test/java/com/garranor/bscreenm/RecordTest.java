/*
 * Records a keyed composite from start to end and inspects the saved MP4 with FFmpeg. The first
 * press of record starts capture, recordFrames feeds blue-and-grey frames about 30 a second, and
 * recordSound writes a tone where the app's audio temp file lies. A second press stops and queues
 * the save, which saved() runs on the main looper. The sound must exist before the second press,
 * because the saved video must contain audio and the temp file must be gone afterwards.
 */
package com.garranor.bscreenm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {
    final File folder = new File(Environment.getExternalStorageDirectory(), "BluescreenManiac");

    bscr_m_app app;
    bscr_m_campreview view;

    void startKeyingBlue() throws Exception {
        app = (bscr_m_app) Phone.start().get();
        view = Phone.preview(app);
        app.findViewById(R.id.button_scrnB).performClick();
    }

    /** The phone's microphone: a sound of this length where AudioIn records (3GP, AAC). */
    void recordSound(int millis) throws Exception {
        // The second argument, 1, is the channel count: mono.
        try (FFmpegFrameRecorder sound = new FFmpegFrameRecorder(new File(folder, "audtmp.3gp"), 1)) {
            sound.setFormat("3gp");
            sound.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            sound.setSampleRate(44100);
            sound.start();
            // At 44100 samples a second, 1000 ms gives 44100 samples of a 440 Hz tone with
            // amplitude 8000.
            short[] samples = new short[44100 * millis / 1000];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            }
            sound.recordSamples(ShortBuffer.wrap(samples));
            sound.stop();
        }
    }

    /** Blue, BGR as FFmpeg gives it, at x, y of the picture. */
    static int[] bgr(Frame picture, int x, int y) {
        ByteBuffer data = (ByteBuffer) picture.image[0];
        // Rows lie imageStride bytes apart, and each pixel takes three bytes.
        int at = y * picture.imageStride + x * 3;
        return new int[] {data.get(at) & 0xff, data.get(at + 1) & 0xff, data.get(at + 2) & 0xff};
    }

    static void assertNear(int[] expected, int[] actual) {
        for (int i = 0; i < 3; i++) {
            // A tolerance under 40 per channel allows for lossy encoding.
            assertTrue(expected[i] + " ~ " + actual[i], Math.abs(expected[i] - actual[i]) < 40);
        }
    }

    /** Records frames 33 ms apart, as the phone's camera gives them; returns the time recorded so far in ms. */
    long recordFrames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Phone.frame(view, Phone.nv21(320, 240, MainScreenTest.GREY, MainScreenTest.BLUE, 0, 0, 160, 240));
            Thread.sleep(33);
        }
        // The value is measured from app.starttime, so it covers every frame since the press, not
        // just this call's; with count 0 it is the elapsed time alone.
        return System.currentTimeMillis() - app.starttime;
    }

    void pressRecord() {
        app.findViewById(R.id.button_record).performClick();
    }

    /** Runs the save that stopping queued; returns the saved video's path. */
    String saved() throws Exception {
        // Idling 100 ms of main-looper time lets the queued save run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Video saved", ((TextView) app.findViewById(R.id.outtx)).getText().toString());
        assertEquals(CKBAds.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return bscr_m_app.getStringFromFile(folder, "mem.x");
    }

    @Test
    public void recordingIsSavedAsMp4WithSound() throws Exception {
        startKeyingBlue();
        pressRecord();
        long length = recordFrames(30);
        // 30 frames count as 29, in line with the first frame not being written.
        assertEquals("Recorded Frames: 29", ((TextView) app.findViewById(R.id.outtx)).getText().toString());
        // The tone lasts as long as the frames, so the saved length can be checked against it to
        // within 300 ms.
        recordSound((int) length);
        pressRecord();
        String saved = saved();

        assertTrue(saved.matches(".*/BluescreenManiac/bm_vid_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(0, new File(folder, "temp").list().length);
        assertFalse(new File(folder, "audtmp.3gp").exists());
        try (FFmpegFrameGrabber video = new FFmpegFrameGrabber(saved)) {
            video.start();
            assertEquals(avcodec.AV_CODEC_ID_MPEG4, video.getVideoCodec());
            assertEquals(320, video.getImageWidth());
            assertEquals(240, video.getImageHeight());
            assertTrue(video.getAudioChannels() > 0);
            assertTrue(video.getLengthInTime() / 1000 + " ms of " + length,
                    Math.abs(video.getLengthInTime() / 1000 - length) < 300);
            // STILL is 0xFFE07020, that is red E0, green 70, blue 20, so in FFmpeg's BGR order the
            // keyed half reads {0x20, 0x70, 0xE0}.
            Frame picture = video.grabImage();
            // Recorded upright (turned 90 degrees): the keyed left half of the camera's picture is on top.
            assertNear(new int[] {0x20, 0x70, 0xE0}, bgr(picture, 160, 60));
            // The unkeyed grey half reads about 130 in each channel.
            assertNear(new int[] {130, 130, 130}, bgr(picture, 160, 180));
        }
    }

    @Test
    public void framesInTheSameMillisecondOrAfterAStallKeepTheirTimes() throws Exception {
        startKeyingBlue();
        pressRecord();
        recordFrames(6);
        // Two frames done in the same millisecond, then a camera that stalls for 1.5 s.
        app.tstmpv[2] = app.tstmpv[1];
        for (int i = 3; i < 6; i++) {
            app.tstmpv[i] += 1500;
        }
        // The first frame is not written, so the last one written has the fifth time.
        long lastWritten = app.tstmpv[4] - app.starttime;
        // recordFrames(0) gives the elapsed time; adding the 1500 ms stall lets the sound cover
        // the last shifted frame.
        recordSound((int) (recordFrames(0) + 1500));
        pressRecord();

        try (FFmpegFrameGrabber video = new FFmpegFrameGrabber(saved())) {
            video.start();
            long last = 0;
            while (video.grabImage() != null) {
                last = video.getTimestamp() / 1000;
            }
            // The last grabbed frame's time, in ms, must land within 100 ms of the shifted fifth
            // time.
            assertTrue(last + " ms of " + lastWritten, Math.abs(last - lastWritten) < 100);
        }
    }

    @Test
    public void moreThan1000FramesStopTheRecording() throws Exception {
        startKeyingBlue();
        pressRecord();
        // Pretends that 1001 frames are already recorded, so the next frame ends the recording on
        // its own.
        app.rec_cnt = 1001;
        // The sound is written first, because the automatic stop saves at once.
        recordSound(500);
        recordFrames(1);
        assertFalse(app.Rec_Bmp_on);
        // Stopping also drops the audio recorder.
        assertNull(app.audin.myAudioRecorder);
        assertTrue(new File(saved()).exists());
    }

    /** The phone's recorder when storage is gone: its output file cannot be opened. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorderWithoutStorage {
        @Implementation
        protected void prepare() throws IOException {
            // prepare always throws, as it does when the output file cannot be opened.
            throw new IOException("No such file or directory");
        }
    }

    @Test
    @Config(shadows = ShadowRecorderWithoutStorage.class)
    public void aRecorderThatCannotBePreparedTellsWhy() throws Exception {
        startKeyingBlue();
        Throwable cause = assertThrows(RuntimeException.class, this::pressRecord);
        // The IOException may be wrapped several levels deep, so the loop walks the causes until
        // it finds one.
        while (cause != null && !(cause instanceof IOException)) {
            cause = cause.getCause();
        }
        assertNotNull(cause);
    }
}
