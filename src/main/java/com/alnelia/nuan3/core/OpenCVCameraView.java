package com.alnelia.nuan3.core;

import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the phone's camera on the given SurfaceView and takes the photo for OpenCVCameraActivity.
 * The back camera is used first; swapCamera changes between back and front.
 */
@SuppressWarnings("deprecation")
public class OpenCVCameraView implements SurfaceHolder.Callback {
	private OpenCVCameraActivity mActivity;
	private SurfaceView mSurfaceView;
	private Camera mCamera;
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private int mOrientation;
	// The preview can start only once the surface exists; onResume may come before it.
	private boolean mSurfaceReady;

	public OpenCVCameraView(OpenCVCameraActivity activity, SurfaceView surfaceView) {
		mActivity = activity;
		mSurfaceView = surfaceView;
		mSurfaceView.getHolder().addCallback(this);
	}

	public void openCamera() {
		// An open camera is kept as it is. swapCamera releases first, so its change is not
		// skipped.
		if (mCamera != null) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		// This stays -1 when no camera faces mFacing. Camera.open is then skipped and
		// openCameraFailed reports it.
		int cameraId = -1;
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == mFacing) {
				cameraId = i;
				break;
			}
		}
		try {
			if (cameraId >= 0) {
				mCamera = Camera.open(cameraId);
			}
		} catch (RuntimeException e) {
			// Thrown when the camera is in use or the permission is missing.
			Log.e("OpenCVCameraView", "Camera.open failed", e);
		}
		if (mCamera == null) {
			mActivity.openCameraFailed();
			return;
		}
		// info still holds the chosen camera's data, because the loop stops on it.
		mOrientation = info.orientation;
		mCamera.setDisplayOrientation(displayOrientation());
		if (mSurfaceReady) {
			startPreview();
		}
	}

	public void releaseCamera() {
		if (mCamera != null) {
			// The preview is stopped before release.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void swapCamera() {
		releaseCamera();
		mFacing = (mFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		openCamera();
	}

	/**
	 * The open camera's orientation in degrees: the clockwise rotation that makes its image upright.
	 */
	public int getCamOrientation() {
		return mOrientation;
	}

	public void takePicture(final String filePath) {
		// The third callback receives the JPEG. filePath goes to backToGame unchanged.
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				mActivity.backToGame(data, filePath);
			}
		});
	}

	// The preview's rotation for the screen's rotation; the front camera's preview is mirrored.
	private int displayOrientation() {
		int degrees = 0;
		switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The preview is mirrored, so the sum is negated. For example, front 270 with screen
			// 90 gives (360 - 0) % 360 = 0.
			return (360 - (mOrientation + degrees) % 360) % 360;
		}
		// The + 360 keeps the result non-negative. For example, back 90 with screen 180 gives 270.
		return (mOrientation - degrees + 360) % 360;
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("OpenCVCameraView", "setPreviewDisplay failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		// The camera stays open; surfaceCreated starts its preview again.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
