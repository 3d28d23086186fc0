/*
 * Lets the user confirm a crop of one image file and writes the crop back over that same file.
 * onCreate reads the path from the intent, decodes it once into mBitmap and builds the view. save
 * later reads the aspect and output-size extras from the same intent, cuts the centred rectangle
 * out of mBitmap, draws it scaled into a new bitmap and compresses that over mPath.
 */
package com.topfun.android.cocos2dx.libcropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen: shows the image at "image-path" with Save and Cancel. Save overwrites the file with
 * the centred crop at aspectX:aspectY, scaled to outputX x outputY, and returns RESULT_OK with
 * "image-path"; Cancel (or Back) returns RESULT_CANCELED.
 */
public class CropImage extends Activity {
    private String mPath;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra("image-path");
        mBitmap = BitmapFactory.decodeFile(mPath);

        ImageView image = new ImageView(this);
        image.setImageBitmap(mBitmap);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        cancel.setOnClickListener(v -> finish());
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> save());

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel);
        buttons.addView(save);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the image all the height that the button row leaves.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private void save() {
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        // The largest rectangle of the given aspect that fits, centred: 800x600 at 1:1 gives 600x600 from x 100.
        int cropW = w * aspectY > h * aspectX ? h * aspectX / aspectY : w;
        int cropH = w * aspectY > h * aspectX ? h : w * aspectY / aspectX;
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;

        // Without outputX or outputY the crop keeps its own size. With them, for example 650x650,
        // the 600x600 crop is stretched to fill the new bitmap.
        Bitmap out = Bitmap.createBitmap(getIntent().getIntExtra("outputX", cropW), getIntent().getIntExtra("outputY", cropH), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(mBitmap, new Rect(left, top, left + cropW, top + cropH), new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        try {
            FileOutputStream fos = new FileOutputStream(mPath);
            // The format follows the file's extension, with case ignored. Any other name is
            // written as JPEG at quality 90; PNG ignores the quality.
            out.compress(mPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            // The result is set only after the file is written. On an IOException no result is
            // set, so the caller sees RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putExtra("image-path", mPath));
        } catch (IOException e) {
            Log.e("CropImage", e.toString());
        }
        finish();
    }
}
