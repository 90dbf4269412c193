/*
 * Covers picking a background video, playing it behind keyed pixels and opening the last
 * recording. Each test starts the screen and creates the preview surface. It also creates the
 * backscreennn TextureView's surface by calling its listener as the phone would, then picks the
 * blue preset. VIDEO is registered with the shadow media player, so the app can use it as a data
 * source once it is picked.
 */
package com.garranor.bscreenm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.TextureView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    static final Uri VIDEO = Uri.parse("content://media/external/video/media/7");

    ActivityController<? extends Activity> screen;
    bscr_m_app app;
    bscr_m_campreview view;

    @Before
    public void startWithSurfaces() throws Exception {
        Phone.knowMedia(VIDEO.toString());
        screen = Phone.start();
        app = (bscr_m_app) screen.get();
        view = Phone.preview(app);
        TextureView backscr = app.findViewById(R.id.backscreennn);
        // A SurfaceTexture on texture name 0 is enough to hand the listener a surface.
        SurfaceTexture texture = new SurfaceTexture(0);
        backscr.setSurfaceTexture(texture);
        backscr.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, backscr.getWidth(), backscr.getHeight());
        app.findViewById(R.id.button_scrnB).performClick();
    }

    int keyedPixel() throws Exception {
        // The empty rectangle (0 to 0) makes the whole frame BLUE, so every pixel should be keyed.
        return Phone.frame(view, Phone.nv21(320, 240, MainScreenTest.BLUE, MainScreenTest.BLUE, 0, 0, 0, 0)).getPixel(40, 120);
    }

    void browse() {
        app.findViewById(R.id.button_browsgall).performClick();
    }

    /** The picker covers the screen, returns the video and the screen comes back. */
    void pick(ShadowActivity.IntentForResult picker) {
        // The picker covers the screen, so the activity pauses and stops; the result arrives after
        // start and before resume, the order the platform uses.
        screen.pause().stop().start();
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(VIDEO));
        screen.resume();
        // The activity comes back with a new camera view, whose surface must be created again.
        view = Phone.preview(app);
    }

    @Test
    public void browsePicksAVideoAndStopsFrames() throws Exception {
        keyedPixel();
        browse();
        ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(bscr_m_app.LOAD_VIDEO, picker.requestCode);
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("video/*", content.getType());
        Drawable shown = ((ImageView) app.findViewById(R.id.cam)).getDrawable();
        // While the picker is open, frames no longer update cam: the drawable stays the same
        // object.
        keyedPixel();
        assertSame(shown, ((ImageView) app.findViewById(R.id.cam)).getDrawable());

        pick(picker);
        // The picked URI is kept in the static field that Phone.start clears.
        assertEquals(VIDEO, bscr_m_app.mVideoCaptureUri);

        // While recording, browsing starts nothing.
        app.findViewById(R.id.button_record).performClick();
        browse();
        assertNull(shadowOf(app).getNextStartedActivityForResult());
    }

    @Test
    public void playShowsTheVideoBehindTheKeyedPixels() throws Exception {
        // With no video picked, play leaves keyed pixels showing the still.
        app.findViewById(R.id.button_play).performClick();
        assertEquals(MainScreenTest.STILL, keyedPixel());

        browse();
        pick(shadowOf(app).getNextStartedActivityForResult());
        app.findViewById(R.id.button_play).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Preparation may finish off this thread, so the test waits up to 10 s for playback.
        while (!bscr_m_app.mplayer.isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(bscr_m_app.mplayer.isLooping());
        assertEquals(R.drawable.playing, shadowOf(app.findViewById(R.id.button_play).getBackground()).getCreatedFromResId());
        // The TextureView's current picture: Robolectric's is blank, where the phone's is the video.
        assertEquals(0xFF000000, keyedPixel());

        // A second press stops playback, and the still shows again.
        app.findViewById(R.id.button_play).performClick();
        assertTrue(!bscr_m_app.mplayer.isPlaying());
        assertEquals(R.drawable.play, shadowOf(app.findViewById(R.id.button_play).getBackground()).getCreatedFromResId());
        assertEquals(MainScreenTest.STILL, keyedPixel());
    }

    @Test
    public void lastRecordOpensTheSavedVideo() throws Exception {
        app.findViewById(R.id.button_browse).performClick();
        // Without mem.x there is no last video, so nothing starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        Phone.rememberVideo("/sdcard/BluescreenManiac/bm_vid_1.mp4");
        // Starting again lets the new screen read the path that was just written.
        startWithSurfaces();
        app.findViewById(R.id.button_browse).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/BluescreenManiac/bm_vid_1.mp4")), viewer.getData());
        assertEquals("video/mp4", viewer.getType());

        // During recording, the button does nothing.
        app.findViewById(R.id.button_record).performClick();
        app.findViewById(R.id.button_browse).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
