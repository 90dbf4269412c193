/*
 * Shows a camera's live preview on this SurfaceView and routes every preview frame to the context
 * that made the view. The constructor only registers the view as its own holder callback, so
 * nothing starts until the surface exists. surfaceCreated then attaches the display, installs the
 * callback and starts the preview, in that order. surfaceDestroyed drops the camera reference but
 * neither stops nor releases the camera.
 */
package com.garranor.bscreenm;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's preview view. Once its surface exists it shows the camera's preview there and
 * hands every preview frame to the activity that made it (bscr_m_app.onPreviewFrame).
 */
@SuppressWarnings("deprecation")
public class bscr_m_campreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Public so that callers can reach the camera; it is null once the surface has been destroyed.
     */
    public Camera mCamera;

    public bscr_m_campreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A view whose surface went away has let go of its camera: the activity released it.
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
            // The cast requires the view's context to implement Camera.PreviewCallback; if it does
            // not, a ClassCastException escapes, since only IOException is caught.
            mCamera.setPreviewCallback((Camera.PreviewCallback) getContext());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d("bscr_m_campreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * A later surfaceCreated on this view returns at once, because the camera field is null from
     * here on.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The activity releases the camera itself (onPause, onStop, switchCam).
        mCamera = null;
    }
}
