/*
 * Collects app-wide constants: OAuth2 settings for a social login, meaning the app key, the
 * redirect page and a comma-separated scope list. It also holds activity request codes and the
 * photo file name.
 */
package com.alnelia.nuan3.core;

public interface Constants {
	 /**
     * 应用的 APP_KEY
     */
    public static final String APP_KEY      = "APP_KEY_PLACEHOLDER";

    /**
     * 应用的授权回调页
     */
    public static final String REDIRECT_URL = "http://social.example/callback";

    /**
     * OAuth2.0 授权时请求的 Scope 权限，用逗号分隔。
     */
    public static final String SCOPE        = 
            "email,direct_messages_read,direct_messages_write,"
            +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            +"follow_app_official_microblog," + "invitation_write";
    
    public static final int CAMERA_REQUEST_CODE = 200;
    
    /**
     * File name that OpenCVCameraActivity.saveCapturedPhoto places in the files directory's opencv
     * folder.
     */
    public static final String OPENCV_IMAGE_NAME = "opencv_image.jpg";
    
    public static final int OPENCV_CAMERA_CODE = 101;
    public static final int OPENCV_GALLERY_CODE = 102;
    public static final int PANORAMA_VIEW_CODE = 103;
}
