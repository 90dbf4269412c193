/*
 * Drives the main camera screen through its controls and asserts what the keyed picture and the
 * status line show. Each test launches the app with Phone.start and creates the preview surface by
 * hand with Phone.preview, which installs the activity as preview callback. It then feeds NV21
 * frames built by Phone.nv21 through Phone.frame and reads back the bitmap shown in cam. Frames
 * can only be fed after the surface exists. A keyed camera pixel is expected to show STILL, and an
 * unkeyed grey pixel GREY_SHOWN.
 */
package com.garranor.bscreenm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Y, U, V triples for Phone.nv21: BLUE is keyed by the blue preset and GREEN by the green
     * preset.
     */
    static final int[] GREY = {128, 128, 128};
    static final int[] BLUE = {16, 240, 110};
    static final int[] GREEN = {16, 28, 28};
    /**
     * What cam shows where the camera pixel was keyed: the still background's colour.
     */
    static final int STILL = 0xFFE07020;
    /**
     * What a GREY camera pixel becomes when it is not keyed.
     */
    static final int GREY_SHOWN = 0xFF828282;

    bscr_m_app app;
    bscr_m_campreview view;

    /** Starts the app, creates the preview surface and picks the blue preset. */
    void startKeyingBlue() throws Exception {
        app = (bscr_m_app) Phone.start().get();
        view = Phone.preview(app);
        click(R.id.button_scrnB);
    }

    void click(int id) {
        app.findViewById(id).performClick();
    }

    String status() {
        return ((TextView) app.findViewById(R.id.outtx)).getText().toString();
    }

    /** Shows a grey frame whose left half is the given colour; returns what `cam` shows. */
    Bitmap show(int[] left) throws Exception {
        // The rectangle spans columns 0 to 159 of a 320 by 240 frame, so x = 40 lies in it and x =
        // 280 in the grey half.
        return Phone.frame(view, Phone.nv21(320, 240, GREY, left, 0, 0, 160, 240));
    }

    static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event has metaState 0 and goes through dispatchTouchEvent, so the view's touch
        // listeners receive it as they would a real touch.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void startOpensCameraPreviewBarsAndLastVideo() throws Exception {
        // Written before start, so the app finds the path in mem.x while it starts and keeps it in
        // old_vid.
        Phone.rememberVideo("/sdcard/BluescreenManiac/bm_vid_1.mp4");
        bscr_m_app app = (bscr_m_app) Phone.start().get();

        FrameLayout frame = app.findViewById(R.id.camera_preview);
        bscr_m_campreview view = (bscr_m_campreview) frame.getChildAt(0);
        // The preview starts at 320 by 240, and the frames in the other tests are built to that
        // size.
        Camera.Size size = view.mCamera.getParameters().getPreviewSize();
        assertEquals(320, size.width);
        assertEquals(240, size.height);
        assertEquals(262143, ((SeekBar) app.findViewById(R.id.alph_pr)).getMax());
        assertEquals("/sdcard/BluescreenManiac/bm_vid_1.mp4", app.old_vid);
        assertTrue(app.stillBackground != null && bscr_m_app.mplayer != null);
    }

    @Test
    public void framesAreKeyedOverTheStillAndTheStatusClears() throws Exception {
        startKeyingBlue();
        assertEquals("BLUE: 47", status());
        Bitmap shown = show(BLUE);
        assertEquals(STILL, shown.getPixel(40, 120));
        assertEquals(GREY_SHOWN, shown.getPixel(280, 120));

        // The status text clears once enough frames have passed; 101 frames in all are enough
        // here.
        for (int i = 0; i < 100; i++) {
            show(BLUE);
        }
        assertEquals("", status());
    }

    @Test
    public void aFrameThatCannotBeDecodedReappliesTheQualityOnTheScreensThread() throws Exception {
        ActivityController<? extends Activity> screen = Phone.start();
        app = (bscr_m_app) screen.get();
        view = Phone.preview(app);
        click(R.id.button_scrnB);
        // Runs the main-thread work that the preset click queued, before the undecodable frame
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // Ten bytes are far short of the 115200 a 320 by 240 frame needs, so decoding fails.
        // Afterwards the camera must still be previewing and the next good frame must be keyed.
        Phone.frame(view, new byte[10]);
        assertTrue(shadowOf(view.mCamera).isPreviewing());
        assertEquals(STILL, show(BLUE).getPixel(40, 120));

        // A frame still being decoded when the screen leaves: there is no camera to set up then.
        shadowOf(view.mCamera).invokePreviewCallback(new byte[10]);
        // This part passes when nothing throws: the failed decode finishes after pause, when the
        // app has no camera to set up.
        screen.pause();
        // Phone.frame drains the serial executor and idles the main looper, so the late decode and
        // its follow-up both run here.
        Phone.frame(view, new byte[10]);
    }

    @Test
    public void seekBarsSetTheThresholds() throws Exception {
        startKeyingBlue();
        ((SeekBar) app.findViewById(R.id.alph_pr)).setProgress(140000);
        // The status reports the bar that was moved last.
        assertEquals("RED: 136", status());
        ((SeekBar) app.findViewById(R.id.alph_pg)).setProgress(140000);
        ((SeekBar) app.findViewById(R.id.alph_pb)).setProgress(100000);
        // Lowering blue to 100000, under grey's 133504, lets grey pass the blue test as well, so
        // the grey half at x = 280 is keyed too.
        assertEquals("BLUE: 97", status());
        assertEquals(STILL, show(BLUE).getPixel(280, 120));
    }

    @Test
    public void togglesFlipEachChannelsTest() throws Exception {
        startKeyingBlue();
        // Reversing red's direction makes BLUE fail the red test, so the pixel shows a camera
        // colour: neither STILL nor 0.
        click(R.id.toggleButtonR);
        int blueShown = show(BLUE).getPixel(40, 120);
        assertTrue(blueShown != STILL && blueShown != 0);
        click(R.id.toggleButtonR);
        assertEquals(STILL, show(BLUE).getPixel(40, 120));
    }

    @Test
    public void greenPresetKeysGreen() throws Exception {
        startKeyingBlue();
        click(R.id.button_scrnG);
        assertEquals("Green Filter selected", status());
        assertTrue(((ToggleButton) app.findViewById(R.id.toggleButtonG)).isChecked());
        // Only GREEN is keyed now; BLUE, which the blue preset keyed, passes through.
        assertEquals(STILL, show(GREEN).getPixel(40, 120));
        assertTrue(show(BLUE).getPixel(40, 120) != STILL);
    }

    @Test
    public void favouriteIsSavedByHoldAndRecalledByTap() throws Exception {
        startKeyingBlue();
        View fav = app.findViewById(R.id.button_presetfav);
        // Holding down for 1000 ms of main-looper time without lifting counts as a long press: it
        // saves the current settings and vibrates.
        touch(fav, MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("RGB Status saved", status());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        touch(fav, MotionEvent.ACTION_UP, 1, 1);

        // Switching to green changes the settings, so the recall below has something to restore.
        click(R.id.button_scrnG);
        assertTrue(show(BLUE).getPixel(40, 120) != STILL);
        // A quick down and up is a tap, which restores the blue settings saved above: the blue bar
        // at 49000 and blue's toggle checked.
        touch(fav, MotionEvent.ACTION_DOWN, 1, 1);
        touch(fav, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(49000, ((SeekBar) app.findViewById(R.id.alph_pb)).getProgress());
        assertTrue(((ToggleButton) app.findViewById(R.id.toggleButtonB)).isChecked());
        assertEquals(STILL, show(BLUE).getPixel(40, 120));
    }

    @Test
    public void dragMovesTheBackground() throws Exception {
        startKeyingBlue();
        // Before the drag, the still covers column 0.
        assertEquals(STILL, show(BLUE).getPixel(0, 120));
        View cam = app.findViewById(R.id.cam);
        touch(cam, MotionEvent.ACTION_DOWN, 0, 0);
        for (int i = 0; i < 6; i++) {
            // Each move asks for 5000 px to the right, yet afterwards column 0 is uncovered (0)
            // while column 20 still shows the still, so the shift in total stays between 1 and 20
            // pixels.
            touch(cam, MotionEvent.ACTION_MOVE, 5000, 0);
        }
        Bitmap shown = show(BLUE);
        assertEquals(0, shown.getPixel(0, 120));
        assertEquals(STILL, shown.getPixel(20, 120));
    }

    @Test
    public void switchOpensTheOtherCameraAndFramesGoOn() throws Exception {
        startKeyingBlue();
        // Switching opens camera 1 and replaces the preview view, leaving one child. cam turns to
        // 270 degrees for camera 1 and back to 90 for camera 0.
        click(R.id.button_switch);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, ((FrameLayout) app.findViewById(R.id.camera_preview)).getChildCount());
        assertEquals(270f, app.findViewById(R.id.cam).getRotation(), 0f);
        // The new view's surface must be created again before frames reach the app.
        view = Phone.preview(app);
        assertEquals(STILL, show(BLUE).getPixel(40, 120));

        click(R.id.button_switch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90f, app.findViewById(R.id.cam).getRotation(), 0f);
    }

    /**
     * Every open(int) throws, as a camera already in use does; the switch must report this in the
     * status line.
     */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void switchToABusyCameraSaysSo() throws Exception {
        startKeyingBlue();
        click(R.id.button_switch);
        assertEquals("Can't open Camera", status());
    }

    @Test
    public void flashTogglesTorchWhereThereIsOne() throws Exception {
        startKeyingBlue();
        click(R.id.button_flash);
        // Without the system flash feature, the app only reports that there is none.
        assertEquals("No Flashlight.", status());

        // Once the feature is declared, each click toggles between torch and off, and the button's
        // drawable follows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        click(R.id.button_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, view.mCamera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(app.findViewById(R.id.button_flash).getBackground()).getCreatedFromResId());
        click(R.id.button_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, view.mCamera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, shadowOf(app.findViewById(R.id.button_flash).getBackground()).getCreatedFromResId());
    }

    @Test
    public void focusSetsAutoFocus() throws Exception {
        startKeyingBlue();
        click(R.id.button_focus);
        // The focus button sets auto focus and auto white balance together.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, view.mCamera.getParameters().getFocusMode());
        assertEquals(Camera.Parameters.WHITE_BALANCE_AUTO, view.mCamera.getParameters().getWhiteBalance());
    }

    /**
     * Opens the settings popup and calls its item listener directly with the chosen item, as a tap
     * on that item would.
     */
    void pickSetting(int itemId) {
        click(R.id.button_settings);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void settingsMenuSetsQualityAndOpensHelp() throws Exception {
        startKeyingBlue();
        pickSetting(R.id.idQmid);
        // The mid setting switches the preview to 640 by 480, so frames must then be that size;
        // (300, 400) lies in the keyed left half.
        assertEquals(640, view.mCamera.getParameters().getPreviewSize().width);
        Bitmap shown = Phone.frame(view, Phone.nv21(640, 480, GREY, BLUE, 0, 0, 320, 480));
        assertEquals(640, shown.getWidth());
        assertEquals(STILL, shown.getPixel(300, 400));
        pickSetting(R.id.idQhigh);
        // The high setting returns the preview to 320 wide.
        assertEquals(320, view.mCamera.getParameters().getPreviewSize().width);

        // The action bar's options menu must offer as many items as the settings popup.
        int popupSize = ShadowPopupMenu.getLatestPopupMenu().getMenu().size();
        pickSetting(R.id.idhelp);
        assertEquals(helpviewapp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        RoboMenu actionBarMenu = new RoboMenu(app);
        app.onCreateOptionsMenu(actionBarMenu);
        assertEquals(popupSize, actionBarMenu.size());
    }

    @Test
    public void quitDeletesTheTempFolderAndEnds() throws Exception {
        startKeyingBlue();
        // One file is put in the temp folder, so quitting has to delete a folder that is not
        // empty.
        File temp = new File(Environment.getExternalStorageDirectory(), "BluescreenManiac/temp");
        temp.mkdirs();
        new File(temp, "tmpmg1.jpg").createNewFile();
        // Quitting calls System.exit(0); Exits stops the exit, and the test then checks what
        // happened before it.
        assertEquals(0, Exits.status(() -> pickSetting(R.id.idQuit)));
        assertTrue(!temp.exists());
    }

    @Test
    public void leavingReleasesTheCameraAndComingBackReopensIt() throws Exception {
        ActivityController<? extends Activity> screen = Phone.start();
        app = (bscr_m_app) screen.get();
        Camera before = Phone.preview(app).mCamera;
        // Pausing and stopping must release the camera and remove the preview view.
        screen.pause().stop();
        assertTrue(shadowOf(before).isReleased());
        assertEquals(0, ((FrameLayout) app.findViewById(R.id.camera_preview)).getChildCount());

        // Resuming opens a fresh camera in a new view, whose surface is created again below.
        screen.start().resume();
        view = Phone.preview(app);
        assertTrue(!shadowOf(view.mCamera).isReleased());
        click(R.id.button_scrnB);
        assertEquals(STILL, show(BLUE).getPixel(40, 120));

        // Back finishes the screen.
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void keyingTestsEachChannelInItsDirectionAndClampsTheRest() throws Exception {
        app = (bscr_m_app) Phone.start().get();
        int[] rgb = new int[8];
        // A 4 by 2 grey frame, where rgb[0] is pixel (0, 0).
        byte[] grey = Phone.nv21(4, 2, GREY, GREY, 0, 0, 0, 0);
        // With every threshold at the bar's maximum and the directions the screen starts with,
        // grey passes each test and is keyed to 0.
        app.tpr = app.tpg = app.tpb = 262143;
        app.decodeYUV420SP(grey, 4, 2, rgb);
        assertEquals(0, rgb[0]);
        // Grey is 133504 in each channel: a threshold below it keys it only in the "at or above" direction.
        for (String channel : new String[] {"R", "G", "B"}) {
            // Each pass lowers one more channel's public field by reflection, such as tpr. With
            // that channel's direction unchanged, grey fails and shows; setting grR then keys it
            // again.
            bscr_m_app.class.getField("tp" + channel.toLowerCase()).setInt(app, 100000);
            app.decodeYUV420SP(grey, 4, 2, rgb);
            assertEquals(GREY_SHOWN, rgb[0]);
            bscr_m_app.class.getField("gr" + channel).setBoolean(app, true);
            app.decodeYUV420SP(grey, 4, 2, rgb);
            assertEquals(0, rgb[0]);
        }

        // Thresholds of 0 with every direction false make every test fail, so nothing is keyed and
        // the raw conversion shows.
        app.tpr = app.tpg = app.tpb = 0;
        app.grR = app.grG = app.grB = false;
        // Columns 0 and 1 hold Y = U = V = 255 and columns 2 and 3 all zeros; rgb[0] and rgb[3]
        // check that out-of-range channel values are clamped.
        app.decodeYUV420SP(Phone.nv21(4, 2, new int[] {255, 255, 255}, new int[] {0, 0, 0}, 2, 0, 4, 2), 4, 2, rgb);
        assertEquals(0xFFFF7DFF, rgb[0]);
        assertEquals(0xFF009A00, rgb[3]);
    }
}
