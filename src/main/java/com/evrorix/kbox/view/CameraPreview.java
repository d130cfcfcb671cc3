package com.evrorix.kbox.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview view
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * active camera object
     */
    private Camera mCamera;
    /**
     * active holder
     */
    private SurfaceHolder mHolder;

    /**
     * Create the preview
     * @param context the context
     * @param camera the source camera object
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        // The camera is owned by the caller, which must also release it; this view only attaches
        // the preview to it.
        setmCamera(camera);
        setmHolder(getHolder());

        initHolder();
    }

    /**
     * Tell the view to use this holder
     */
    private void initHolder() {
        // Registers this view for surface lifecycle events; preview starts only once the surface
        // exists.
        getmHolder().addCallback(this);
        // Push-buffer type is needed by older platform versions for a camera preview surface.
        getmHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * When view is created
     * @param holder the holder
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // Attach the camera only when a surface is present; failures are logged and the view stays
        // blank.
        if (holder.getSurface() != null) {
            try {
                getmCamera().setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e("Kbox", e.getLocalizedMessage());
                e.printStackTrace();
            }
            catch (RuntimeException e) {
                Log.e("Kbox", e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * When view is destroyed
     * @param holder the holder
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    /**
     * When view is changed
     * @param holder the holder
     * @param format the display's format
     * @param w width
     * @param h height
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // make sure the surface exists!
        if (getmHolder().getSurface() == null){
            return;
        }

        // The preview must be stopped before the display is reset; stopping a preview that never
        // started may throw, so that error is ignored.
        try {
            getmCamera().stopPreview();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reattach and restart after each size or format change; errors are logged, not rethrown.
        try {
            getmCamera().setPreviewDisplay(getmHolder());
            getmCamera().startPreview();

        } catch (IOException e) {
            Log.e("Kbox", e.getLocalizedMessage());
            e.printStackTrace();
        }

        catch (RuntimeException e) {
            Log.e("Kbox", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public SurfaceHolder getmHolder() {
        return mHolder;
    }

    public void setmHolder(SurfaceHolder mHolder) {
        this.mHolder = mHolder;
    }

    public Camera getmCamera() {
        return mCamera;
    }

    public void setmCamera(Camera mCamera) {
        this.mCamera = mCamera;
    }
}
