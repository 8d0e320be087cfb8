/*
 * Routes share requests by platform code, and results go back through the native callbackShare
 * method via the static callback. Text, image and link sharing report code 2 for every platform.
 * Stories are forwarded to FBShareAPI only for PLATFORM_NGAMES. bmpToByteArray is a standalone
 * helper that encodes a Bitmap as PNG bytes.
 */
package com.privolin.game.utils.shareSDK;

import android.graphics.Bitmap;

import com.privolin.game.utils.fbapi.FBShareAPI;

import java.io.ByteArrayOutputStream;

public class QShareSDK{
	public static final int PLATFORM_WECHAT			= 1;
	public static final int PLATFORM_FB                   =2;
	public static final int PLATFORM_NGAMES                   =4;
        
    private static QShareSDK _instance = null;
    
    /**
     * Creates one instance on first use; callback uses it to reach the native callbackShare.
     */
    public static QShareSDK getInstance()
	{
		if (null == _instance)
		{
			_instance = new QShareSDK();
		}
		return _instance;
	}
	
	/**
	 * Code 2 with a text message is what every unsupported path in this class reports.
	 */
	public static void callback(int code, String message)
	{
		QShareSDK.getInstance().callbackShare(code, message);
	}
	
	//分享文本
	public static void shareTextTo(int platForm, String text)
	{		
		switch (platForm) {
		
			default:
			{
				callback(2, "platform not support");
			}
		}
	}
	
	//分享图片
	public static void shareImageTo(int platForm, String imgFileUrl)
	{		
		switch (platForm) {
			
			default:
			{
				callback(2, "platform not support");
			}
		}
	}
	
	//分享链接
	public static void shareLinkTo(int platForm, String url, String iconFileUrl, String title, String description)
	{		
		switch (platForm) {
		
			default:
			{
				callback(2, "platform not support");
			}
		}
	}
	
 	public static void shareStoryTo(int platForm, String name, String caption, String description, String link, String picture)
	{
		// PLATFORM_FB is rejected like the default case. Only PLATFORM_NGAMES (4) reaches
		// FBShareAPI.sendStory, and that path calls no callback here.
		switch (platForm) {
            case PLATFORM_FB:
            {
                callback(2, "platform not support");
                break;
            }
            case PLATFORM_NGAMES:
            {
                FBShareAPI.sendStory(  name,  caption,  description,  link,  picture);
                break;
            }
			default:
			{
				callback(2, "platform not support");
			}
		}
	}
    
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {        
        ByteArrayOutputStream output = new ByteArrayOutputStream();        
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);        
        // Recycling comes after compress, because the pixels must still be valid while the PNG is
        // written.
        if (needRecycle) {            
            bmp.recycle();        
        }                
        
        byte[] result = output.toByteArray();        
        // Closing a ByteArrayOutputStream does not affect the bytes already copied into result.
        try {            
            output.close();        
        } catch (Exception e) {          
            e.printStackTrace();        
        }                
        return result;    
    }
    
	/**
	 * Implemented in native code; a native library providing it must be loaded before callback
	 * runs, or an UnsatisfiedLinkError is thrown.
	 */
	public native void callbackShare(int code, String message);
}
