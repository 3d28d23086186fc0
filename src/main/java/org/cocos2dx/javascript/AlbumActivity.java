/*
 * Opens the gallery picker as soon as the activity is created and reports the outcome to the game
 * through callJS under the name get_img_path: "1,\"<path>\"" on success, "0" on cancel or failure.
 * The image handed back is always the temp file mFileTemp. With type 1 the picked bitmap is scaled
 * to fit 960x640 and saved there as JPEG. With any other type the picked bytes are copied there
 * and CropImage is started on that file, and its result comes back through a second pass of
 * onActivityResult. Ending paths call finish before callJS, except a caught UnsatisfiedLinkError,
 * which is only logged.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.topfun.android.cocos2dx.libcropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public  class AlbumActivity extends Activity {
    /**
     * Every result is sent to this JS callback: "0" for failure, or 1 followed by the quoted temp
     * file path.
     */
    private static final String CallBackName="get_img_path";

    /**
     * Request codes that onActivityResult matches to tell the gallery pick apart from the crop.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int PHOTO_CROPED_WITH_DATA = 3024;
	
    public final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Output file shared by every step: compressBitmap writes it, the type-2 path copies the pick
     * into it, CropImage is given its path, and its path is what JS receives.
     */
    private File mFileTemp;

    /**
     * A value of 1 scales and saves the pick directly; any other value copies it and crops it.
     * onCreate overwrites this from the "type" extra, which defaults to 2.
     */
    private int m_callPhotoType = 2;
    private int RESULT_SUCCESS = 0;
    private int RESULT_CANCEL = 1;
    private int RESULT_ERROR = 2;

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void finish()
    {
        super.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        Log.d("AlbumActivity", "ActivityResult onCreate ");
        super.onCreate(savedInstanceState);
        // Above Android 9 the file goes in the app-specific external pictures directory of the
        // main activity. Older versions use the external storage root when it is mounted, and
        // internal storage otherwise.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            mFileTemp = new File(PermissionUtil.getInstance().getAppActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), TEMP_PHOTO_FILE_NAME);
            Log.d("AlbumActivity", "getExternalFilesDir mFileTemp= " + mFileTemp);
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                Log.d("AlbumActivity", "getExternalStorageState mFileTemp= " + mFileTemp);
            } else {
                mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
                Log.d("AlbumActivity", "no getExternalStorageState mFileTemp= " + mFileTemp);
            }
        }

        m_callPhotoType = getIntent().getIntExtra("type", 2);
        Log.d("AlbumActivity", "m_callPhotoType = " + m_callPhotoType);

        // The pick starts at once; the activity sets no content view and stays open until
        // onActivityResult finishes it.
        doPickPhotoFromGallery();
    }

    /**
     * Builds a camera capture intent that writes the photo to f through a file Uri.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * If starting the picker throws, for example because no app handles ACTION_PICK for images, a
     * toast is shown and JS gets "0".
     */
    protected void doPickPhotoFromGallery() {
        try {
            Log.d("AlbumActivity", "ActivityResult doPickPhotoFromGallery ");
            final Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, "沒有發現照片", Toast.LENGTH_LONG).show();
            Log.d("AlbumActivity", "ActivityResult doPickPhotoFromGallery caught exception");
            finish();
            PermissionUtil.getInstance().getAppActivity().callJS(CallBackName, "0");
        }
    }

    /**
     * Builds an intent for the system crop action that asks for a square 70x70 result returned
     * inside the result Intent.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 70);
        intent.putExtra("outputY", 70);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; the streams are not closed here, so the caller
     * closes them.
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
	 * Hands the temp file to CropImage by path with a 1:1 aspect and a 400x400 output. Its answer
	 * arrives under PHOTO_CROPED_WITH_DATA.
	 */
	private void startCropImage() {
        Log.i("AlbumActivity", "startCropImage");
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		startActivityForResult(intent, PHOTO_CROPED_WITH_DATA);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AlbumActivity", "ActivityResult requestCode "+requestCode+" resultCode "+resultCode);
        try {
            if (requestCode == PHOTO_PICKED_WITH_DATA)
            {
                Log.e("onActivityResult", "PHOTO_PICKED_WITH_DATA");
                // RESULT_CANCELED and RESULT_OK are the Activity constants, not this class's
                // RESULT_* fields.
                if (resultCode == RESULT_CANCELED) {
                    Log.e("onActivityResult", "ActivityResult resultCode cancel");
                    finish();
                    PermissionUtil.getInstance().getAppActivity().callJS(CallBackName, "0");
                    return;
                }
                // A missing Intent or Uri counts as an error and reports "0".
                if (resultCode == RESULT_OK && data != null && data.getData() != null)
                {
                    if ( m_callPhotoType == 1 )
                    {
                        try
                        {
                            Uri selectedImage = data.getData();
                            Log.d("AlbumActivity","uri :"+selectedImage);
                            // Decodes the full-size image from the content Uri into memory before
                            // compressBitmap scales it down.
                            Bitmap bm = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(),selectedImage);

                            // Building this log line already runs compressBitmap for a decoded
                            // bitmap, so mFileTemp is written once here and again by the check below.
                            Log.d("AlbumActivity","bm:"+bm+"com:"+(bm != null && compressBitmap(bm,960,640)));
                            if ( bm != null && compressBitmap(bm, 960, 640) )
                            {
                                Log.d("AlbumActivity", "decodeFile  from file success");
                                finish();
                                PermissionUtil.getInstance().getAppActivity().callJS(CallBackName,"1,\""+mFileTemp.getPath()+"\"");
                                return;
                            }
                            else
                            {
                                Log.d("AlbumActivity", "decodeFile  from file faild ");
                                finish();
                                PermissionUtil.getInstance().getAppActivity().callJS(CallBackName,"0");
                                return;
                            }
                        }
                        catch (Exception e)
                        {
                            Log.d("AlbumActivity", "catch decodeFile  from file faild");
                            finish();
                            PermissionUtil.getInstance().getAppActivity().callJS(CallBackName,"0");
                            return;
                        }
                    }

                    else
                    {
                        Log.e("onActivityResult", "m_callPhotoType == 2");
                        // Copies the raw bytes of the pick into mFileTemp so CropImage can open it
                        // by path. Both streams are closed even if the copy throws, and that
                        // exception then reaches the outer catch, which reports "0".
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                        try {
                            copyStream(inputStream, fileOutputStream);
                        } finally {
                            fileOutputStream.close();
                            inputStream.close();
                        }
                        // No finish here: the activity has to stay open to receive the crop
                        // result.
                        startCropImage();
                    }

                }
                else{
                    Log.e("onActivityResult", "ActivityResult resultCode error");
                    finish();
                    PermissionUtil.getInstance().getAppActivity().callJS(CallBackName,"0");
                    return;
                }
            }
            else if (requestCode == PHOTO_CROPED_WITH_DATA) {
                if (resultCode == RESULT_CANCELED) {
                    Log.e("onActivityResult", "ActivityResult resultCode cancel");
                    finish();
                    PermissionUtil.getInstance().getAppActivity().callJS(CallBackName, "0");
                    return;
                }

                if (resultCode != RESULT_OK || data == null)
                {
                    Log.e("onActivityResult", "ActivityResult PHOTO_CROPED_WITH_DATA error");
                    finish();
                    PermissionUtil.getInstance().getAppActivity().callJS(CallBackName,"0");
                    return;
                }

                // Only the presence of the returned path is checked; the image itself is read from
                // mFileTemp, the path CropImage was given.
                String outImgPath = data.getStringExtra("image-path");
                if (outImgPath==null) {
                    Log.d("AlbumActivity","get path from data faild");
                    finish();
                    PermissionUtil.getInstance().getAppActivity().callJS(CallBackName,"0");
                    return;
                }

                // Decoding checks that the crop left a readable image; a null bitmap reports "0".
                Bitmap bm = BitmapFactory.decodeFile(mFileTemp.getPath());
                Log.d("AlbumActivity","AlbumActivity get path : "+mFileTemp.getPath());

                if (bm != null) {
                    // The buffer is sized at 4 bytes per pixel, so a 400x400 crop takes 640,000
                    // bytes. If copyPixelsToBuffer throws, the outer catch reports "0".
                    ByteBuffer buffer = ByteBuffer.wrap(new byte[bm.getWidth() * bm.getHeight() * 4]);
                    buffer.order(ByteOrder.nativeOrder());
                    bm.copyPixelsToBuffer(buffer);
                    finish();
                    PermissionUtil.getInstance().getAppActivity().callJS(CallBackName,"1,\""+mFileTemp.getPath()+"\"");
                    return;
                }
                else
                {
                    Log.d("AlbumActivity", "decodeFile  from file faild");
                    finish();
                    PermissionUtil.getInstance().getAppActivity().callJS(CallBackName,"0");
                    return;
                }

            }
        } catch (UnsatisfiedLinkError ex) {
            Log.d("AlbumActivity","onActivityResult UnsatisfiedLinkError"+ex.toString());
        } catch (Exception ex) {
            Log.d("AlbumActivity","onActivityResult exception"+ex.toString());
            finish();
            PermissionUtil.getInstance().getAppActivity().callJS(CallBackName,"0");
        }
        // Reached for unknown request codes, after a caught error (an exception reports "0"), and
        // after a type-2 pick has started the crop.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Divisor that fits the longer side within its limit. Width is checked against maxWidth when
     * width >= height, otherwise height against maxHeight. With limits 960,640: 1920x1080 gives
     * 2.0, so 960x540; 1080x1920 gives 3.0, so 360x640; images inside the limits keep 1.0.
     */
    public double getRatioSize(int bitWidth, int bitHeight , int maxWidth , int maxHeight)
    {
        // 缩放比例
        double ratio = 1.0;


        // 如果宽高都小于限制值，则无须压缩
        if ( bitWidth >= bitHeight && bitWidth > maxWidth )
        {
            ratio = bitWidth / (maxWidth*1.0);
        }
        else if ( bitWidth < bitHeight && bitHeight > maxHeight )
        {
            ratio = bitHeight / (maxHeight*1.0);
        }


        // 最小比例
        if (ratio <= 0.0)
            ratio = 1.0;

        return ratio;
    }

    /**
     * 压缩bmp保存到文件
     * @return 是否保存成功
     */
    public boolean compressBitmap(Bitmap bitmap , int width , int height){

        // For example a 3000x2000 bitmap with limits 960,640 gives a ratio of 3.125, so the result
        // is 960x640.
        double ratio = getRatioSize(bitmap.getWidth(), bitmap.getHeight() , width , height);

        // The casts truncate, so any fractional size is rounded down.
        int compressWidth = (int) (bitmap.getWidth() / ratio);
        int compressHeight = (int) (bitmap.getHeight() / ratio);
        // Drawing with a null source rect scales the whole source into the full target rect of
        // this new ARGB_8888 bitmap.
        Bitmap saveBmp = Bitmap.createBitmap(compressWidth, compressHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(saveBmp);

        // 画图片
        canvas.drawBitmap(bitmap, null, new Rect(0,0,compressWidth,compressHeight), null);
        Log.d("AlbumHelper", "compressBitmap ratio:"+ratio+",newWidth:"+compressWidth+",newHeight:"+compressHeight);

        ByteBuffer buffer = ByteBuffer.wrap(new byte[saveBmp.getWidth() * saveBmp.getHeight() * 4]);
        buffer.order(ByteOrder.nativeOrder());
        saveBmp.copyPixelsToBuffer(buffer);

        boolean saved = false;
        try {
            // Writes JPEG at quality 70 over mFileTemp. Any exception leaves saved false. The
            // scaled copy is recycled either way, while the caller's bitmap is left as it was.
            FileOutputStream fos = new FileOutputStream(mFileTemp);
            saveBmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!saveBmp.isRecycled()) {
            saveBmp.recycle();
        }

        return saved;
    }
}
