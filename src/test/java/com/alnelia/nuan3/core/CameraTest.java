/*
 * Drives OpenCVCameraActivity under Robolectric with a camera shadow that behaves like a phone:
 * one back camera at 90 degrees and one front camera at 270, a takePicture that returns a real
 * 640x480 JPEG, and an open that can fail as if another app held the camera. The tests cover the
 * back-camera preview, a photo saved at the game size, a switch to the front camera, the hidden
 * switch button, the back button and the open failure. Each way out of the screen starts
 * AppActivity. givePhoneCameras resets the shared static inUse and the camera list before every
 * test.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.rentefen.nikkitw.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * NATIVE graphics gives real Bitmap compression and decoding, which the JPEG bytes and the size
 * check need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.PhoneCamera.class)
public class CameraTest {
    /** Robolectric's camera with a phone's behaviour where the test needs it: a real JPEG, a camera in use. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * When true, open throws as a busy camera does; OpenCVCameraView catches that and reports
         * openCameraFailed.
         */
        static boolean inUse;
        /**
         * The camera last opened, handed to the picture callback and checked for previewing.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            if (inUse) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Robolectric's own open records the id that getLastOpenedCameraId reports.
            return opened = ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A landscape frame, as a back camera mounted at 90 degrees gives.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The JPEG callback runs at once, so the photo is handled before performClick returns;
            // the shutter and raw callbacks are ignored.
            jpeg.onPictureTaken(out.toByteArray(), opened);
        }
    }

    @Before
    public void givePhoneCameras() {
        PhoneCamera.inUse = false;
        // After clearing, id 0 is the only back camera and id 1 the only front one, so
        // openCamera's search picks 0 for back and 1 for front.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static OpenCVCameraActivity startScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenCVCameraActivity.class)
                .putExtra("game_width", 120).putExtra("game_height", 200);
        return Robolectric.buildActivity(OpenCVCameraActivity.class, intent).setup().get();
    }

    private static Intent returned(OpenCVCameraActivity activity) {
        // Checks that the activity returned to AppActivity and hands back that intent so its
        // extras can be checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theScreenShowsTheBackCameraAndAPhotoReturnsCutToTheGameSize() throws IOException {
        OpenCVCameraActivity activity = startScreen();
        SurfaceView surface = activity.findViewById(R.id.full_screen);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calling surfaceCreated on each registered callback plays the surface coming up, which
        // lets OpenCVCameraView start the preview on the camera it opened.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Id 0 is the back camera added in givePhoneCameras.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(PhoneCamera.opened).isPreviewing());

        activity.findViewById(R.id.take_cam_btn).performClick();

        assertEquals("OpenCVCameraActivity", returned(activity).getStringExtra("prev_act"));
        byte[] photo = Files.readAllBytes(new File(activity.getFilesDir(), "opencv/opencv_image.jpg").toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size and MIME type, without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(photo, 0, photo.length, options);
        // The 640x480 landscape frame must come back as a 120x200 JPEG, the game size passed in
        // startScreen.
        assertEquals("image/jpeg 120x200", options.outMimeType + " " + options.outWidth + "x" + options.outHeight);
    }

    @Test
    public void switchChangesToTheFrontCameraAndIsHiddenWithoutOne() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        OpenCVCameraActivity activity = startScreen();
        activity.findViewById(R.id.switch_cam_btn).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // 270 is the front camera's orientation from givePhoneCameras, read back after the swap.
        assertEquals(270, activity.mOpenCvCameraView.getCamOrientation());

        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        // A second screen, started with the front-camera feature off, shows the switch button as
        // INVISIBLE.
        assertEquals(View.INVISIBLE, startScreen().findViewById(R.id.switch_cam_btn).getVisibility());
    }

    @Test
    public void backReturnsToTheGame() {
        OpenCVCameraActivity activity = startScreen();

        activity.findViewById(R.id.back_btn).performClick();

        returned(activity);
    }

    @Test
    public void aCameraInUseReturnsToTheGameWithOpenCameraFailed() {
        // With open throwing, the screen returns to the game during setup, and the returned intent
        // carries open_camera_failed as true.
        PhoneCamera.inUse = true;

        assertTrue(returned(startScreen()).getBooleanExtra("open_camera_failed", false));
    }
}
