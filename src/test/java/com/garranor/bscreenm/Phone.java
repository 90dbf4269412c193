/*
 * Plays the phone's part around the app in tests. It launches the manifest's launcher activity
 * with static state reset, creates preview surfaces, delivers camera frames and waits for their
 * results. It also plants the last-video file and builds NV21 frames. Phone.frame only works after
 * Phone.preview has run surfaceCreated, which installs the activity as preview callback.
 */
package com.garranor.bscreenm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Does the phone's part that Robolectric leaves undone. */
final class Phone {

    /** The player knows this source, as the phone's player knows a real file. */
    static void knowMedia(String source) {
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the launcher activity that the manifest names (create, start, resume) in a new process. */
    static ActivityController<? extends Activity> start() throws Exception {
        // Static fields outlive an activity, so they are reset before each launch; this keeps one
        // test's picked video and bmpt contents out of the next.
        bscr_m_app.mVideoCaptureUri = null;
        bscr_m_app.bmpt.clear();
        Context context = RuntimeEnvironment.getApplication();
        // The raw blank resource is registered so that the player accepts it while the app starts.
        knowMedia("android.resource://" + context.getPackageName() + "/" + R.raw.blank);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is looked up from the launch intent, so tests follow whichever activity the
        // manifest names as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** The preview view that the screen shows now, its surface created as the phone creates it. */
    static bscr_m_campreview preview(Activity activity) {
        FrameLayout frame = activity.findViewById(R.id.camera_preview);
        // The last child is the preview view added most recently.
        bscr_m_campreview view = (bscr_m_campreview) frame.getChildAt(frame.getChildCount() - 1);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The loop runs over a copy, so a callback that changes the callback list cannot disturb
        // it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return view;
    }

    /** The camera hands in one NV21 frame; returns what `cam` shows once the screen is done with it. */
    static Bitmap frame(bscr_m_campreview view, byte[] nv21) throws InterruptedException {
        // This calls the activity's onPreviewFrame synchronously, on this thread.
        shadowOf(view.mCamera).invokePreviewCallback(nv21);
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
        // everything queued there earlier. If 30 s pass first, the wait ends without any notice.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        // Main-thread work posted by those tasks runs next, before cam is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView cam = ((Activity) view.getContext()).findViewById(R.id.cam);
        // cam must hold a BitmapDrawable, or this cast fails.
        return ((BitmapDrawable) cam.getDrawable()).getBitmap();
    }

    /** The last video's path, as a recording leaves it in BluescreenManiac/mem.x. */
    static void rememberVideo(String path) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "BluescreenManiac");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "mem.x"))) {
            // The path is written in the default charset, with no line end.
            out.write(path.getBytes());
        }
    }

    /** An NV21 frame of one colour (Y, U, V) with a rectangle of another. */
    static byte[] nv21(int width, int height, int[] yuv, int[] rectYuv, int left, int top, int right, int bottom) {
        // A Y plane of width*height bytes is followed by one interleaved V,U pair per 2 by 2
        // block: 320 by 240 gives 76800 + 38400 = 115200 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] c = x >= left && x < right && y >= top && y < bottom ? rectYuv : yuv;
                data[y * width + x] = (byte) c[0];
                // Example at width 320: x = 5, y = 3 maps to 76800 + 1*320 + 4 = 77124, an index
                // shared by x = 4 and by rows 2 and 3.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                // V comes before U, as NV21 orders them. The last pixel written in a block sets
                // its chroma, so a rectangle edge on an odd coordinate takes the colour of the
                // block's bottom-right pixel.
                data[uv] = (byte) c[2];
                data[uv + 1] = (byte) c[1];
            }
        }
        return data;
    }
}
