/*
 * Turns the camera flash on as a torch through the legacy Camera API and off again, keeping the
 * opened camera between the two calls. torchOn records the last successful change for isTorchOn.
 */
package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

public class FlashlightController {
    private final Context context;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private boolean torchOn = false;

    public FlashlightController(Context context) {
        this.context = context;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void setTorch(boolean isTorchOn) {
        if (isTorchOn) {
            Log.i("info", "torch is turn on!");
            try {
                // The camera is opened and previewed only on the first turn-on; later turn-ons
                // reuse it and just reapply torch mode.
                if (this.camera == null) {
                    this.camera = Camera.open();
                    this.cameraParameters = this.camera.getParameters();
                    if (Build.MODEL.contains("Nexus")) {
                        this.camera.setPreviewTexture(new SurfaceTexture(0));
                    }
                    this.camera.startPreview();
                }
                this.cameraParameters.setFlashMode("torch");
                this.camera.setParameters(this.cameraParameters);
                // Set only after the parameters are applied, so a failure leaves the flag as it
                // was.
                torchOn = true;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        Log.i("info", "torch is turn off!");
        try {
            // Turning off releases and nulls the camera, so the next turn-on opens it again. If no
            // camera is held, the exception is caught and the flag is not changed.
            this.cameraParameters.setFlashMode("off");
            this.camera.setParameters(this.cameraParameters);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
            torchOn = false;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
                torchOn = false;
            } catch (Exception e) {
            }
            this.camera.release();
            this.camera = null;
        }
    }
}
