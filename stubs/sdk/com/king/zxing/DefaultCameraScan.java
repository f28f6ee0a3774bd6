/*
 * Stand-in for DefaultCameraScan of zxing-lite (com.github.jenly1314:zxing-lite 2.1.1), whose camera preview and frame
 * analysis run on CameraX and need a device camera: under Robolectric its startCamera throws. This one opens no camera,
 * so no code is ever read from a preview: a scan screen gets its code from a gallery image or from the one who answers
 * it (the runner's `result SCAN_RESULT=...`). The torch stays off; zooming does nothing.
 */
package com.king.zxing;

import android.view.View;

import androidx.camera.core.Camera;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import com.king.zxing.analyze.Analyzer;
import com.king.zxing.config.CameraConfig;

public class DefaultCameraScan extends CameraScan {
    public DefaultCameraScan(FragmentActivity activity, PreviewView previewView) {
    }

    @Override public CameraScan setCameraConfig(CameraConfig cameraConfig) { return this; }
    @Override public CameraScan setAnalyzeImage(boolean analyze) { return this; }
    @Override public CameraScan setAnalyzer(Analyzer analyzer) { return this; }
    @Override public CameraScan setVibrate(boolean vibrate) { return this; }
    @Override public CameraScan setPlayBeep(boolean playBeep) { return this; }
    @Override public CameraScan setOnScanResultCallback(OnScanResultCallback callback) { return this; }
    @Override public CameraScan bindFlashlightView(View flashlightView) { return this; }
    @Override public CameraScan setDarkLightLux(float lightLux) { return this; }
    @Override public CameraScan setBrightLightLux(float lightLux) { return this; }

    @Override public void startCamera() { }
    @Override public void stopCamera() { }
    @Override public Camera getCamera() { return null; }
    @Override public void release() { }

    @Override public void zoomIn() { }
    @Override public void zoomOut() { }
    @Override public void zoomTo(float ratio) { }
    @Override public void lineZoomIn() { }
    @Override public void lineZoomOut() { }
    @Override public void lineZoomTo(float linearZoom) { }
    @Override public void enableTorch(boolean torch) { }
    @Override public boolean isTorchEnabled() { return false; }
    @Override public boolean hasFlashUnit() { return false; }
}
