/*
 * Converts an image content Uri into a file path by reading the MediaStore DATA column, with one
 * method per range of Android versions; the caller picks which one to use. Each method logs any
 * exception and returns its default: an empty string for the API19 and below-API11 methods, and
 * null for the API11to18 one.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

public class RealPathUtil {

	/**
	 * 根据Uri获取图片绝对路径，解决Android4.4以上版本Uri转换
	 * 
	 * @param context
	 * @param imageUri
	 */
	public static String getRealPathFromURI_API19(Context context, Uri imageUri) {
		String picturePath = "";
		try {
		
			String wholeID = DocumentsContract.getDocumentId(imageUri);

			// Split at colon, use second item in the array
			String id = wholeID.split(":")[1];

			String[] column = { MediaStore.Images.Media.DATA };

			// where id is equal to
			String sel = MediaStore.Images.Media._ID + "=?";

			// Only external images are searched, so an id with no matching row there leaves the
			// path as "".
			Cursor cursor = context.getContentResolver().
			                          query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
			                          column, sel, new String[]{ id }, null);
			int columnIndex = cursor.getColumnIndex(column[0]);

			if (cursor.moveToFirst()) {
			    picturePath = cursor.getString(columnIndex);
			}
			//picturePath contains the path of selected Image
			cursor.close();
		} catch(Exception e) {
			Log.d("RealPathUtil", e.toString());
		}
		
		return picturePath;
	}

	public static String getRealPathFromURI_API11to18(Context context, Uri imageUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String result = null;
		try
		{
			CursorLoader cursorLoader = new CursorLoader(context, imageUri, proj,
					null, null, null);
			// Called directly like this, loadInBackground runs the query on the calling thread.
			Cursor cursor = cursorLoader.loadInBackground();

			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// With no row, reading the column fails, and the catch leaves the result null.
				cursor.moveToFirst();
				result = cursor.getString(column_index);
				cursor.close();
			}
		} catch (Exception e) {
			Log.d("RealPathUtil", e.toString());
		}

		return result;
	}

	/**
	 * 根据Uri获取图片绝对路径，解决Android3.0以下版本Uri转换
	 * 
	 * @param context
	 * @param imageUri
	 */
	public static String getRealPathFromURI_BelowAPI11(Context context,
			Uri imageUri) {
		String result = "";
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			// Queries the given Uri directly through the content resolver instead of through a
			// CursorLoader.
			Cursor cursor = context.getContentResolver().query(imageUri, proj,
					null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
			cursor.close();
		} catch (Exception e) {
			Log.d("RealPathUtil", e.toString());
		}
		
		return result;
	}
}
