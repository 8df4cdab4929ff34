/*
 * Drives the back camera's preview through Camera2 and switches its torch. As the texture view's
 * surface listener, it opens the camera once the surface exists. It checks the camera permission,
 * takes the first back-facing lens, picks a preview size, resizes the view and opens the device on
 * the background handler. The device callback then builds a preview session on that surface. Once
 * the session is configured, the repeating request carries autofocus and the torch state, and the
 * CameraOpened listener gets the view's size on the UI thread. Destroying the surface closes the
 * session and the device.
 */
package com.quarivel.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.quarivel.view.AutoFitTextureView;

import java.util.Collections;

/**
 * Runs the back camera's preview in an AutoFitTextureView (Camera2) and switches its torch.
 */
public class CameraUtil implements TextureView.SurfaceTextureListener {

    private static final String TAG = "CameraUtil";

    /**
     * Request code passed to requestPermissions, which the activity's permission result carries
     * back.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1;

    /** Whether the torch is on. */
    public boolean mIsOpen = false;

    private final Activity activity;

    private final AutoFitTextureView textureView;

    /**
     * Camera open, session and repeating-request callbacks run on this handler, while the
     * CameraOpened call is posted to the UI thread.
     */
    private final Handler backgroundHandler;

    /**
     * May be null, and then no one is told that the preview has started.
     */
    private CameraOpened cameraOpened;

    /**
     * Set in onOpened and cleared on disconnect, error or closeCamera; together with
     * captureSession it decides isVaild.
     */
    private CameraDevice cameraDevice;

    private CameraCaptureSession captureSession;

    /**
     * Kept so that the torch can be switched by rebuilding the same request; it is non-null only
     * after createPreviewSession has run.
     */
    private CaptureRequest.Builder previewBuilder;

    private Size previewSize;

    public interface CameraOpened {
        void opened(int width, int height);
    }

    public CameraUtil(Activity activity, AutoFitTextureView textureView, Handler backgroundHandler) {
        this.activity = activity;
        this.textureView = textureView;
        this.backgroundHandler = backgroundHandler;
    }

    public void setCameraOpened(CameraOpened cameraOpened) {
        this.cameraOpened = cameraOpened;
    }

    /** Whether the preview runs. */
    public boolean isVaild() {
        return cameraDevice != null && captureSession != null;
    }

    private void openCamera(int width, int height) {
        // Without permission it only asks for it and returns, so this method opens nothing until
        // the surface listener calls it again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Front and external lenses are skipped, as is any camera that reports no facing,
                // so the first back-facing id wins.
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }
                // Example: a 1080-wide view and a 1920x1080 preview give an aspect ratio of 1080
                // by 1920 on the next line.
                previewSize = choosePreviewSize(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP), width, height);
                // The sensor is landscape and the screen portrait, so the preview's width is its height on screen.
                textureView.setAspectRatio(width, width * previewSize.getWidth() / previewSize.getHeight());
                // Opening is asynchronous: the result arrives in stateCallback on
                // backgroundHandler.
                manager.openCamera(cameraId, stateCallback, backgroundHandler);
                return;
            }
            // Reached only when no camera reports a back-facing lens, and the preview then stays
            // off.
            Log.e(TAG, "no back camera");
        } catch (CameraAccessException | SecurityException e) {
            // SecurityException covers a permission that is revoked between the check and the
            // open.
            Log.e(TAG, "cannot open the camera", e);
        }
    }

    /** The largest output size up to 1920x1080, or the view's own size turned when the camera lists none. */
    private Size choosePreviewSize(StreamConfigurationMap map, int width, int height) {
        // Example: the sizes 4000x3000, 1920x1080 and 1280x720 give 1920x1080. 12,000,000 pixels
        // exceeds the cap of 2,073,600, and 921,600 is smaller.
        Size chosen = null;
        Size[] sizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (sizes != null) {
            for (Size size : sizes) {
                // Areas are computed as long, so large sensor sizes cannot overflow int
                // multiplication.
                long area = (long) size.getWidth() * size.getHeight();
                if (area <= 1920 * 1080 && (chosen == null || area > (long) chosen.getWidth() * chosen.getHeight())) {
                    chosen = size;
                }
            }
        }
        // The fallback is landscape, so a 1080x1920 view becomes 1920x1080, which matches the
        // landscape sensor assumed in openCamera.
        return chosen != null ? chosen : new Size(Math.max(height, width), Math.min(height, width));
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            // The session needs the opened device, so it is created only here.
            createPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Nulling the field makes isVaild false and keeps closeCamera from closing the device
            // a second time.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    private void createPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Assumes the surface texture exists and that openCamera has set previewSize; the
            // buffer takes the chosen preview size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // The device may have been closed while the session was being configured, and
                    // then the session is not kept.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    // Continuous-picture autofocus keeps labels sharp as the handset moves.
                    previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    updatePreview();
                    // The listener is called on the UI thread, where the view's measured size is
                    // read.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraOpened != null) {
                                cameraOpened.opened(textureView.getWidth(), textureView.getHeight());
                            }
                        }
                    });
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "preview configuration failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "cannot start the preview", e);
        }
    }

    /** Repeats the preview request with the torch as mIsOpen says. */
    private void updatePreview() {
        // Before the session is configured, openFlash and closeFlash only change mIsOpen, and
        // onConfigured applies that value through this method.
        if (captureSession == null) {
            return;
        }
        previewBuilder.set(CaptureRequest.FLASH_MODE, mIsOpen ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        try {
            // Replacing the repeating request applies the new flash mode to the running preview.
            captureSession.setRepeatingRequest(previewBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "cannot update the preview", e);
        }
    }

    public void openFlash() {
        mIsOpen = true;
        updatePreview();
    }

    public void closeFlash() {
        mIsOpen = false;
        updatePreview();
    }

    public void closeCamera() {
        // The session is closed before the device, and both fields are nulled, so repeated calls
        // do nothing.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface's own size drives both the preview-size choice and the aspect ratio.
        openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
