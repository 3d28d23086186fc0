/*
 * Lets the user pick an image from the gallery and hands its RGBA pixels to native code through
 * getImgByte. onCreate reads the "type" extra into m_callPhotoType and opens the picker at once.
 * The picker's result, PHOTO_PICKED_WITH_DATA, either downscales the image directly (type 1) or
 * copies it into mFileTemp and opens the CropImage screen. The crop result,
 * PHOTO_CROPED_WITH_DATA, is decoded from that same file. Each path that reports to native code
 * calls finish() first, then getImgByte with the image or a failure code.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.topfun.android.cocos2dx.libcropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AlbumActivity extends Activity{
	
	/**
	 * Joined with the writable path in onCreate. The picked image is copied to this file, the crop
	 * screen is given its path, and the crop result is decoded from it.
	 */
	public final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Set once in onCreate. The copy step and the crop-result step in onActivityResult both depend
	 * on it.
	 */
	private File mFileTemp;

	/**
	 * Request codes that onActivityResult switches on. Any other code falls through to the default
	 * case and is only passed to super.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;  
	private static final int CAMERA_WITH_DATA = 3023;  
	private static final int PHOTO_CROPED_WITH_DATA = 3024;  
	  
	// 1 selects the low-resolution path, anything else goes through the crop screen
	private int m_callPhotoType = 2;
	
	protected void onPause() {  
        super.onPause();  
    }  
	
	protected void onStop() {
		super.onStop();
		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	public void finish() {
		super.finish();
	}
	
	protected void onCreate(Bundle savedInstanceState){
		Log.d("AlbumActivity", "ActivityResult onCreate ");
		super.onCreate(savedInstanceState);
		// Built before the picker starts so that it exists when the results come back.
		mFileTemp = new File(Cocos2dxHelper.getCocos2dxWritablePath(), TEMP_PHOTO_FILE_NAME);
		Log.d("AlbumActivity", "Cocos2dxHelper.getCocos2dxWritablePath() = " + Cocos2dxHelper.getCocos2dxWritablePath() + "mFileTemp.getFile()" + mFileTemp.getPath());
		Intent intent = getIntent();
		// A missing extra gives 2, so the crop path is the default.
		m_callPhotoType = intent.getIntExtra("type", 2);
		Log.d("AlbumActivity", "m_callPhotoType = " + m_callPhotoType);
		doPickPhotoFromGallery();

	}
	
	/**
	 * Asks a camera app to write its full-size photo into f through a file Uri instead of
	 * returning a thumbnail.
	 */
	public static Intent getTakePickIntent(File f) {  
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);  
        Uri uri = Uri.fromFile(f);  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
        
        return intent;  
	}
	
	/**
	 * If starting the picker throws, the exception is only logged, and no result is reported to
	 * native code.
	 */
	protected void doPickPhotoFromGallery() {  
		try {  
			Log.d("AlbumActivity", "ActivityResult doPickPhotoFromGallery ");			
			Intent intent = new Intent(Intent.ACTION_PICK);  
			intent.setType("image/*");  
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);  
		} catch (Exception e) {  
			Log.d("AlbumActivity", "ActivityResult doPickPhotoFromGallery caught exception");			
        } 
    }   
	
	/**
	 * Asks the system crop action for a 1:1 crop scaled to 70x70 and returned as data in the
	 * result extras.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(photoUri, "image/*");  
        intent.putExtra("crop", "true");
        intent.putExtra("scale", "true");
        intent.putExtra("aspectX", 1);// aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 70);// outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputY", 70);  
        intent.putExtra("return-data", true);  
        return intent;  
	}
	
	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is closed here,
	 * so the caller owns both.
	 */
	public void copyStream(InputStream input, OutputStream output)  
            throws IOException {
        byte[] buffer = new byte[1024];  
        int bytesRead;  
        while ((bytesRead = input.read(buffer)) != -1) {  
            output.write(buffer, 0, bytesRead);  
        } 
    } 
	
	/**
	 * Opens CropImage on the temp file with a 1:1 aspect and a 650x650 output. Its answer arrives
	 * in onActivityResult as PHOTO_CROPED_WITH_DATA.
	 */
	private void startCropImage()
	{
		try
		{
			Log.i("AlbumActivity",
					"startCropImage, mFileTemp = " + mFileTemp.getPath());

			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", mFileTemp.getPath());
			intent.putExtra("scale", true);

			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", 650);
			intent.putExtra("outputY", 650);
			startActivityForResult(intent, PHOTO_CROPED_WITH_DATA);
		}
		catch (Exception e)
		{
			Log.d("AlbumActivity", e.toString());
		}
	}
	
	/**
	 * Drives the two steps of the flow. Each report calls finish() before getImgByte, and every
	 * handled branch returns early.
	 */
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {  
		Log.d("AlbumActivity", "ActivityResult requestCode " + requestCode + " resultCode " + resultCode);

	    try {
	        switch (requestCode) {  
	            case PHOTO_PICKED_WITH_DATA: {
					// Cancelling the picker is reported as -1, apart from other failures.
					if (resultCode == RESULT_CANCELED) {
						Log.e("onActivityResult",
								"ActivityResult resultCode cancel");
						finish();
						getImgByte(-1, 0, null);
						return;
					}
					// RESULT_OK without an Intent or data Uri is treated as a failure and reported
					// with width 0.
					if ((resultCode != RESULT_OK) || (imageReturnedIntent == null) || (imageReturnedIntent.getData() == null)) {
						Log.e("onActivityResult",
								"ActivityResult resultCode error");
						finish();
						getImgByte(0, 0, null);
						return;
					}

					// Low-resolution path: decode the picked image and downscale it directly
					if(m_callPhotoType == 1)
					{
						try
						{
							Uri uri = imageReturnedIntent.getData();
							String strUri = uri.toString();
							if (strUri.contains("content://"))
							{
								strUri = getRealPathFromURI(uri);
							}
							
							// The bitmap is loaded from the picked Uri through the content
							// resolver.
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
							
							// For a 4000x3000 bitmap at 4 bytes per pixel: 48,000,000 bytes, which
							// is 46875 KB, logged as 45MB 795KB.
							int bitmapsize = bitmap.getByteCount();  
							int kb = bitmapsize / 1024;
							int mb = kb / 1024;
							kb = kb % 1024;
							Log.d("Bitmap","bitmap w = " + bitmap.getWidth() + " h = " + bitmap.getHeight());
							Log.d("Bitmap","bitmap size = " + bitmapsize);
							Log.d("Bitmap","bitmap size = " + mb + "MB " + kb + "KB");
							if(bitmap != null)
							{
								Log.d("AlbumActivity", "decodeFile  from file success");
								// compressBitmap reports to native code itself, so nothing is left
								// to do here.
								compressBitmap(bitmap, 1024, 768); 
								return;
							}
							else
							{
								Log.d("AlbumActivity", "decodeFile  from file faild");
								finish();
								getImgByte(0, 0, null);
								return;
							}
						}
						catch(Exception e)
						{
							Log.d("AlbumActivity", "catch decodeFile  from file faild");
							finish();
							getImgByte(0, 0, null);
							return;
						}
					}
					
					InputStream inputStream;
					Log.d("AlbumActivity", "getContentResolver data = " + imageReturnedIntent.getData());
					Log.d("AlbumActivity", "getContentResolver Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
					// From API 29 the picked Uri is read through a file descriptor. Older versions
					// first resolve it to a file Uri with convertAbsolutePath.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

						Log.d("AlbumActivity", "getContentResolver line00 ");
						// Opened read-only. No CancellationSignal is given, so the open cannot be
						// cancelled.
						ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imageReturnedIntent.getData(), "r", null);
						Log.d("AlbumActivity", "getContentResolver line01 ");
						// Closing this stream also closes parcelFileDescriptor.
						inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
					}
					else {
						Log.d("AlbumActivity", "getContentResolver line0 ");
						// Below Q this takes the DATA-column branch of convertAbsolutePath and
						// yields a file Uri.
						Uri uri = convertAbsolutePath(imageReturnedIntent.getData());
						inputStream = getContentResolver().openInputStream(uri);
					}
					Log.d("AlbumActivity", "getContentResolver line1 ");
					// FileOutputStream truncates any earlier temp photo, so each pick starts from
					// an empty file.
					OutputStream outputStream = new FileOutputStream(mFileTemp);
					Log.d("AlbumActivity", "getContentResolver line2 ");
					// Both streams are closed even if the copy throws. The exception then reaches
					// the outer catch, which reports a failure.
					try {
						copyStream(inputStream, outputStream);
						Log.d("AlbumActivity", "getContentResolver line3 ");
					} finally {
						outputStream.close();
						Log.d("AlbumActivity", "getContentResolver line4 ");
						inputStream.close();
					}
					Log.d("AlbumActivity", "getContentResolver line5 ");
					// Runs only after both streams are closed, so the crop screen reads a fully
					// written file.
					startCropImage();
					break;
				}
	            case PHOTO_CROPED_WITH_DATA: {
					if (resultCode == RESULT_CANCELED) {
						Log.e("onActivityResult",
								"ActivityResult resultCode cancel");
						finish();
						getImgByte(-1, 0, null);
						return;
					}
					// The "image-path" extra is only checked for null. The pixels are decoded from
					// mFileTemp whatever its value.
					if (resultCode == RESULT_OK && imageReturnedIntent != null) {
						String path = imageReturnedIntent
								.getStringExtra("image-path");
						if (path == null) {
							Log.d("AlbumActivity", "get path from data faild");
							finish();
							getImgByte(0, 0, null);
							return;
						}
						Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp
								.getPath());
						if (bitmap != null) {
							// Sized at 4 bytes per pixel. A 650x650 crop gives 1,690,000 bytes,
							// filled in the bitmap's own pixel layout and native byte order.
							byte[] array = new byte[bitmap.getWidth()
									* bitmap.getHeight() * 4];
							ByteBuffer b = ByteBuffer.wrap(array);
							b.order(ByteOrder.nativeOrder());
							bitmap.copyPixelsToBuffer(b);
							finish();
							getImgByte(bitmap.getWidth(), bitmap.getHeight(),
									array);
						} else {
							Log.d("AlbumActivity", "decodeFile  from file faild");
							finish();
							getImgByte(0, 0, null);
						}
						return;

					} else {
						Log.e("onActivityResult",
								"ActivityResult PHOTO_CROPED_WITH_DATA error");
						finish();
						getImgByte(0, 0, null);
						return;
					}

				}
	            default:
	                
	        }
	    }
	    catch (UnsatisfiedLinkError e){
	    	Log.d("AlbumActivity", "onActivityResult UnsatisfiedLinkError" + e.toString());
	    }
	    catch(Exception e1){
	    	Log.d("AlbumActivity", "onActivityResult exception" + e1.toString());
	    	finish();
	    	getImgByte(0, 0, null);
	    }  

	    // This is reached only after a break, an unknown request code or a caught error or exception
	    // (only an exception reports a failure), never after the early returns.
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
 	}  
	
	/**
	 * Picks the divisor from the longer side only. For 4000x3000 within 1024x768, the width rules:
	 * 4000/1024 = 3.90625. For 3000x4000, the height rules: 4000/768 ≈ 5.208. An image already
	 * within bounds, or a square one whose side is within maxWidth, keeps 1.0.
	 */
	public double getRatioSize( int bitWidth, int bitHeight, int maxWidth, int maxHeight){
		// 缩放比
		double ratio = 1.0;

		// 缩放比,由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		if (bitWidth >= bitHeight && bitWidth > maxWidth) { // 如果图片宽大于高，以图片宽进行缩放
			ratio = bitWidth / (double) maxWidth;
		} else if (bitWidth < bitHeight && bitHeight > maxHeight) { // 如果图片高大于宽，以图片高进行缩放
			ratio = bitHeight / (double) maxHeight;
		}

		// This falls back to no scaling if a bound is negative.
		if (ratio <= 0.0)
			ratio = 1.0;
		
		return ratio;
	}

	/**
	 * Scales the image to fit the bounds and reports its pixels. With the 3.90625 ratio, 4000x3000
	 * becomes 1024x768. The int cast truncates, so 3000x4000 at 5.208 becomes 576x768.
	 */
	public void compressBitmap(Bitmap bitmap, int width, int height)  
    {  
		double ratio = 1.0;
		int newWidth = width;  
        int newHeight = height;  
		try {  

			ratio = getRatioSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
			newWidth = (int) (bitmap.getWidth() / ratio);
			newHeight = (int) (bitmap.getHeight() / ratio);

			Bitmap desBitMap = Bitmap.createBitmap(  
					newWidth,   
					newHeight,   
					Bitmap.Config.ARGB_8888);                                      
					  
			Canvas canvas = new Canvas(desBitMap);  
			// A null source rectangle draws the whole source, stretched into the destination
			// rectangle.
			canvas.drawBitmap(bitmap,   
					null,   
					new Rect(0, 0, newWidth, newHeight), null);

			Log.d("AlbumActivity","compressBitmap ratio:" + ratio + ",newWidth:" + newWidth + ",newHeight:" + newHeight);

			byte[] array = new byte[desBitMap.getWidth() * desBitMap.getHeight()*4];
			ByteBuffer b = ByteBuffer.wrap(array);
			b.order(ByteOrder.nativeOrder());
			desBitMap.copyPixelsToBuffer(b);
			// finish() is called before the native call, as on every other reporting path.
			finish();
			getImgByte(desBitMap.getWidth(), desBitMap.getHeight(), array);

			// Only the scaled copy is recycled here, after its pixels have been copied into array.
			if(desBitMap != null && !desBitMap.isRecycled())
			{
				desBitMap.recycle();
			}
		}
		catch(Exception e) {
			Log.d("AlbumActivity", e.toString());
			finish();
			getImgByte(0, 0, null);
		}
	}
	
	/**
	 * Runs the DATA-column query on the calling thread through loadInBackground and reads the
	 * first row.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}
	
	/**
	 * On Q and later, builds an external-images content Uri from the row's _ID. Earlier versions
	 * turn the DATA column into a file Uri. The result is null if the cursor is null or an
	 * exception is thrown, and the cursor is closed in finally.
	 */
	public Uri convertAbsolutePath(Uri uri){
		Cursor cursor = null;
		Uri url=null;
		try {
		 	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				String[] projection = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID};
				cursor = getContentResolver().query(uri, projection, null, null, null);
				if(cursor == null)
					return url;
				cursor.moveToFirst();
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				String uriString = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(cursor.getInt(column_index))).build().toString();
				url = Uri.parse(uriString);
				Log.d("convertAbsolutePath2", "url:" + uriString);
			}
		 	else{
				String[] projection = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filePath = cursor.getString(column_index);
				Log.d("convertAbsolutePath1", "url:" + filePath);
				File file=new File(filePath);
				url=Uri.fromFile(file);
			}
			}catch (Exception e) {
				Log.d("convertAbsolutePath","exception" + e.toString());
				e.printStackTrace();
			}finally{
			if (cursor!=null) {
			cursor.close();//这里使用完记得关闭游标
			}
			}
		return url;
	}

	/**
	 * Queries the DATA column of path's file Uri and returns that column as a file Uri. If the
	 * query throws, the file Uri built from path is returned instead.
	 */
	public Uri convertAbsolutePath(String path){
		Cursor cursor = null;
		Uri url=null;
		try {

				File file=new File(path);
				url=Uri.fromFile(file);

				String[] projection = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(url, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filePath = cursor.getString(column_index);
				file=new File(filePath);
				url=Uri.fromFile(file);
				Log.d("convertAbsolutePath2", "url:" + filePath);

			}catch (Exception e) {
				e.printStackTrace();
			}finally{
			if (cursor!=null) {
				cursor.close();//这里使用完记得关闭游标
				}
			}
		return url;
	}

	
	// Passes the image's RGBA pixels to native code; width -1 means cancelled, 0 means failed
	private static native void getImgByte(int w, int h, byte[] img);
}
