package com.garranor.bscreenm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Test
    public void startOpensCameraPreviewBarsAndLastVideo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "BluescreenManiac");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "mem.x"))) {
            out.write("/sdcard/BluescreenManiac/bm_vid_1.mp4".getBytes());
        }
        bscr_m_app app = (bscr_m_app) Phone.start().get();

        FrameLayout frame = app.findViewById(R.id.camera_preview);
        bscr_m_campreview view = (bscr_m_campreview) frame.getChildAt(0);
        Camera.Size size = view.mCamera.getParameters().getPreviewSize();
        assertEquals(320, size.width);
        assertEquals(240, size.height);
        assertEquals(262143, ((SeekBar) app.findViewById(R.id.alph_pr)).getMax());
        assertEquals("/sdcard/BluescreenManiac/bm_vid_1.mp4", app.old_vid);
    }
}
