/*
 * Screen where a photo from the camera or the album is rotated before upload. onCreate reads the
 * "type" extra: a camera type loads a file path and an album type loads a content URI, each logged
 * as a stat and handed to ImagePreHandleView. Done takes the view's result, writes it to a fixed
 * PNG under the app root and opens UserUploadActivity with that path and the same type. A static
 * field exposes the first live instance to other code.
 */
package com.daltedex.module_pixelpaint.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.fragment.UserImportFragment;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.ImagePreHandleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePreHandleActicity extends BaseAppCompatActivity {
    /**
     * Holds the instance that is open; a later instance does not replace it, and onDestroy clears it.
     */
    public static ImagePreHandleActicity imagePreHandleActicity;

    Context context;
    ImagePreHandleView imagePreHandleView;
    View btnRotate, btnDone;
    View btnBack;
    /**
     * Set by saveTemp and read right after a successful write.
     */
    String tempFilePath;

    public static ImagePreHandleActicity getActivity(){
        return imagePreHandleActicity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(imagePreHandleActicity == null) {
            imagePreHandleActicity = this;
        }
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pre_handle_acticity);

        Intent intent = getIntent();
        int type = intent.getIntExtra("type", -1);
        Bitmap bitmap = null;
        // Without a type extra the layout is shown, but none of the buttons are wired.
        if(type == -1) {
            return;
        }
        // Any type other than these two leaves bitmap null, yet the buttons below are still wired.
        if(type == UserImportFragment.TYPE_FROM_CAMERA) {
            String path = intent.getStringExtra("path");
            bitmap = Util.getScaleBitmap(this, path);
            StatRecorder.record(StatConst.MATRIX_PATH, "user_import_takephoto_edit", 1);
        }
        if(type == UserImportFragment.TYPE_FROM_ALBUM) {
            String uriString = intent.getStringExtra("uri");
            Uri uri = Uri.parse(uriString);
            bitmap = Util.getBitmapFromUri(this, uri);
            StatRecorder.record(StatConst.MATRIX_PATH, "user_import_selectphoto_edit", 1);
        }

        imagePreHandleView = findViewById(R.id.image_pre_handle_view);
        // When loading failed the view is never initialized, and what Done then gets depends on
        // getResultBitmap.
        if(bitmap != null) {
            imagePreHandleView.init(bitmap);
        }

        btnRotate = findViewById(R.id.btn_rotate);
        btnDone = findViewById(R.id.btn_pre_handle_done);
        btnBack = findViewById(R.id.btn_back);

        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imagePreHandleView.rotate();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = imagePreHandleView.getResultBitmap();
                // Without a result bitmap, Done does nothing.
                if(bitmap == null) return;

                // Nor when the picture could not be written.
                if(!saveTemp(bitmap)) return;
                Intent intent = new Intent(context, UserUploadActivity.class);
                intent.putExtra("path", tempFilePath);
                // The source type is passed through unchanged to the upload screen.
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Overwrites one fixed file under the app root on every call. Returns false when the file
     * could not be written whole; the stream is closed either way.
     */
    private boolean saveTemp(Bitmap bitmap) {
        tempFilePath = Util.getAppRoot(this)  +  "upload_temp.png";
        try (FileOutputStream fos = new FileOutputStream(new File(tempFilePath))) {
            // PNG is lossless, so Android ignores the quality value of 100; the method returns
            // whatever compress reports, after flushing and before the stream closes.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return written;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only when it holds this instance, so destroying a later instance
        // leaves the first one reachable.
        if(imagePreHandleActicity == this) {
            imagePreHandleActicity = null;
        }
        super.onDestroy();
    }
}
