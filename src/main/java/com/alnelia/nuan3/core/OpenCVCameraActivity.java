/*
 * Runs a full-screen portrait camera screen on top of OpenCVCameraView and returns to AppActivity
 * with a photo sized for the game. The view's camera is opened in onResume and released in onPause
 * and onDestroy. The capture button passes a fixed path in the files directory to takePicture.
 * backToGame takes encoded image bytes and that path, rotates landscape images, crops them to the
 * game_width by game_height given by the launching intent, and writes the result there. The back
 * button and openCameraFailed also reopen AppActivity, each with different extras.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.rentefen.nikkitw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OpenCVCameraActivity extends Activity {
    protected OpenCVCameraView mOpenCvCameraView;
    protected ImageButton mTakeCamBtn;
    protected ImageButton mSwitchCamBtn;
    protected ImageButton mBackBtn;

    protected int mGameWidth;
    protected int mGameHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opencv_layout);
        
        SurfaceView fullScreen = findViewById(R.id.full_screen);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The view is built on the layout's full_screen surface; the camera is not opened until
        // onResume.
        mOpenCvCameraView = new OpenCVCameraView(this, fullScreen);

        mTakeCamBtn = findViewById(R.id.take_cam_btn);
        mTakeCamBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	saveCapturedPhoto();
                }
            });
        
        mSwitchCamBtn = findViewById(R.id.switch_cam_btn);
        // Without a front camera the switch button is hidden and gets no listener.
        if(!checkCameraFront()) {
        	mSwitchCamBtn.setVisibility(View.INVISIBLE);
        } else {
        	mSwitchCamBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mOpenCvCameraView.swapCamera();
                }
        });
        }
        
        mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the game without a photo and without the prev_act extra that
                    // backToGame sets.
                    startActivity(new Intent(OpenCVCameraActivity.this, AppActivity.class));
                }
        });
        
        Intent intent = getIntent();
        // Defaults to 0 when the extras are missing; these are the target sizes for
        // extractThumbnail in backToGame.
        mGameWidth = intent.getIntExtra("game_width", 0);
        mGameHeight = intent.getIntExtra("game_height", 0);
        
        Log.d("OpenCVCameraActivity", "onCreate game_width:" + mGameWidth + ", game_height:" + mGameHeight);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	Log.d("OpenCVCameraActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
    	Log.d("OpenCVCameraActivity", "onStop");        
        super.onStop();
    }
    
    @Override
    protected void onResume() {
    	Log.d("OpenCVCameraActivity", "onResume");
        super.onResume();
        // Pairs with onPause, so the camera is opened again each time the activity comes back to
        // the foreground.
        if(mOpenCvCameraView != null) {
        	mOpenCvCameraView.openCamera();
        }
    }

    @Override
    protected void onPause() {
    	Log.d("OpenCVCameraActivity", "onPause");
    	super.onPause();
    	if(mOpenCvCameraView != null) {
    		mOpenCvCameraView.releaseCamera();
    	}        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mOpenCvCameraView != null) {
        	mOpenCvCameraView.releaseCamera();
        }    
    }
    
    protected void saveCapturedPhoto() {
    	// The path is the same on every capture, so a later photo replaces the earlier file.
    	String path = getFilesDir().getAbsolutePath() + "/opencv/";
    	File dir = new File(path);
    	if (!dir.exists()) {
    		dir.mkdirs();
    	}    	    	
    	String filePath = path + Constants.OPENCV_IMAGE_NAME;
    	Log.d("OpenCVCameraActivity mTakeCamBtn onClick", filePath);
    	mOpenCvCameraView.takePicture(filePath); 	
    }
    
    public void backToGame(byte[] data, String filePath) {
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
    	Bitmap extractBM = null;
        // A landscape bitmap is rotated by the camera orientation before cropping, so a 1920x1080
        // frame with orientation 90 becomes 1080x1920. Portrait bitmaps are cropped as they are.
        if(photo.getWidth() > photo.getHeight()) {
        	Matrix matrix = new Matrix();
        	matrix.postRotate(mOpenCvCameraView.getCamOrientation());
        	Bitmap rotatedBM = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), 
        		matrix, true);
        	// extractThumbnail scales the image to cover the game size and crops the centre. For
        	// example, 1080x1920 to 720x1280 scales by two thirds with nothing cut.
        	extractBM = ThumbnailUtils.extractThumbnail(rotatedBM, mGameWidth, mGameHeight);
        } else {
        	extractBM = ThumbnailUtils.extractThumbnail(photo, mGameWidth, mGameHeight);
        }
        
        Log.v("OpenCVCameraActivity", "backToGame orientation:" + mOpenCvCameraView.getCamOrientation() + 
        	", originalBM size:" + photo.getWidth() + 'x' + photo.getHeight());
        
        try {
        	FileOutputStream fout = new FileOutputStream(filePath);
        	// If writing fails, the error is only logged and the game is still reopened.
        	extractBM.compress(Bitmap.CompressFormat.JPEG, 85, fout);
            fout.close();
        } catch (IOException e) {
        	Log.e("OpenCVCameraActivity", "Exception in backToGame", e);
        }

        Intent intent = new Intent(this, AppActivity.class);
        // Marks this return as coming from this camera activity.
        intent.putExtra("prev_act", "OpenCVCameraActivity");
        startActivity(intent);
    }
    
    public boolean checkCameraFront() { 
    	return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public void openCameraFailed() {
    	Intent intent = new Intent(this, AppActivity.class);
    	// Distinguishes a camera failure from the back button and from backToGame.
    	intent.putExtra("open_camera_failed", true);
    	startActivity(intent);
    }
}
