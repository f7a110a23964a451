/*
 * Turns an image file into a pixel-art pattern that the user tunes with two sliders and then
 * saves. The source bitmap is drawn into a size × size square. The native JniUtil call reduces it
 * to a grid of color indices with colorNum colors, and the grid is drawn one pixel per cell into
 * the preview. Releasing either slider reruns that conversion with the current values. Finishing
 * writes the last result as JSON plus color and gray PNGs into a new folder, then opens
 * DrawActivity with that folder's id and closes this screen and ImagePreHandleActicity.
 */
package com.daltedex.module_pixelpaint.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.ImageData;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.fragment.UserImportFragment;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.UserUploadPreviewView;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import jni.util.ImageResultData;
import jni.util.JniUtil;

public class UserUploadActivity extends BaseAppCompatActivity
{

    /**
     * The native library must be loaded before any JniUtil method runs; the static block loads it
     * once, when the class is first used.
     */
    static
    {
        System.loadLibrary("ImgPixel-lib");
    }

    /**
     * Slider bounds: progress 0..100 maps linearly into 10..30 colors and 60..200 cells per side.
     */
    int colorMin = 10;
    int colorMax = 30;
    int sizeMin = 60;
    int sizeMax = 200;

    /**
     * Starting values. With the bounds above they set the color bar to 50 and the size bar to 28,
     * since (100 - 60) / 140 * 100 = 28.57 truncates to 28.
     */
    int colorNum = 20;
    int size = 100;

    Bitmap sourceImage;
    /**
     * Latest native result, replaced on each rerun; the finish button saves whichever result is
     * current.
     */
    ImageResultData result;
    Bitmap tempPixelImage;

    UserUploadPreviewView imageHolder;
    TextView sizeTextView;
    TextView colorNumTextView;

    UserUploadActivity context;

    JniUtil jni = new JniUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_user_upload);

        Intent intent = getIntent();

        String imagePath = intent.getStringExtra("path");

        // decodeFile returns null when the path cannot be decoded; updateImageData then finishes
        // the activity instead of drawing.
        sourceImage = BitmapFactory.decodeFile(imagePath);

        imageHolder = findViewById(R.id.image_holder);

        // The original image is shown until initSeekBar replaces it with the first pixel preview.
        imageHolder.setImage(sourceImage);

        initSeekBar();
        initEvents();
        jni.initImgStitcher();
        int type = intent.getIntExtra("type", -1);
        // A type of -1 means the caller passed no source type, so no stat is recorded.
        if (type == -1)
            return;
        if (type == UserImportFragment.TYPE_FROM_CAMERA)
        {
            StatRecorder.record(StatConst.MATRIX_PATH, "user_import_takephoto_setpixel", 1);
        }
        if (type == UserImportFragment.TYPE_FROM_ALBUM)
        {
            StatRecorder.record(StatConst.MATRIX_PATH, "user_import_selectphoto_setpixel", 1);
        }
    }

    View btnBack;

    private void initEvents()
    {
        findViewById(R.id.btn_finished).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StringBuilder builder = new StringBuilder();
                builder.append("up_");
                // The id is "up_" plus the current millisecond time, for example up_123456. It
                // names both the saved folder and the pattern opened in DrawActivity.
                builder.append(System.currentTimeMillis());
                String id = builder.toString();

                // Uses the result from the last slider release, so the saved pattern matches the
                // preview on screen.
                ImageData imageData = result.toImageData();
                String data = new Gson().toJson(imageData);

                Bitmap colorImage = imageData.getColorBitmap();
                Bitmap grayImage = imageData.getGrayBitmap();
                String applicationRoot = Util.getAppRoot(context);
                String userUploadRoot = applicationRoot + "user_upload/";
                // Each pattern gets its own folder under user_upload, holding image.json,
                // color.png and gray.png.
                String rootPath = userUploadRoot + id + "/";

                try
                {
                    Util.createFile(rootPath, "image.json");
                    BufferedWriter bufferWriter = new BufferedWriter(new FileWriter(rootPath + "image.json"));
                    bufferWriter.write(data);
                    bufferWriter.flush();
                    bufferWriter.close();

                    FileOutputStream colorOutput = new FileOutputStream(new File(rootPath + "color.png"));
                    // PNG is lossless, so Android ignores the quality value 100 for this format.
                    colorImage.compress(Bitmap.CompressFormat.PNG, 100, colorOutput);
                    colorOutput.flush();
                    colorOutput.close();

                    FileOutputStream grayOutput = new FileOutputStream(new File(rootPath + "gray.png"));
                    grayImage.compress(Bitmap.CompressFormat.PNG, 100, grayOutput);
                    grayOutput.flush();
                    grayOutput.close();

                }
                catch (IOException ex)
                {
                    // The pattern was not saved whole, so there is nothing to open.
                    ex.printStackTrace();
                    // Returning here skips navigation, so this screen stays open.
                    return;
                }
                // Navigation runs only after all three files are written, and the draw screen
                // receives only the id. The pre-handling activity and this one are both finished,
                // so neither stays in the back stack.
                DrawActivity.startActivity(context, id);
                ImagePreHandleActicity.getActivity().finish();
                context.finish();
            }
        });

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.finish();
            }
        });
    }

    private void initSeekBar()
    {
        SeekBar sizeSeekBar = findViewById(R.id.size_seek_bar);
        SeekBar colorSeekBar = findViewById(R.id.color_seek_bar);

        // This is the inverse of the listeners' mapping, from value to percent: with colorNum 20
        // in 10..30 it gives (10 / 20) * 100 = 50.
        int colorProgress = (int) (((float) (colorNum - colorMin)) / (colorMax - colorMin) * 100);
        int sizeProgress = (int) (((float) (size - sizeMin)) / (sizeMax - sizeMin) * 100);

        colorSeekBar.setProgress(colorProgress);
        sizeSeekBar.setProgress(sizeProgress);

        sizeTextView = findViewById(R.id.size_text);
        colorNumTextView = findViewById(R.id.color_num_text);
        sizeTextView.setText("" + size);
        colorNumTextView.setText("" + colorNum);

        // Builds the first preview at the default settings before any slider moves.
        updateImageData(colorNum, size, sourceImage);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                float percentage = progress / 100f;
                // Progress maps to 60..200 and truncates, so 50 gives 60 + 0.5 * 140 = 130. Only
                // the label changes while dragging.
                size = (int) (sizeMin + percentage * (sizeMax - sizeMin));
                sizeTextView.setText("" + size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The native rerun waits until the finger lifts, so it runs once per drag rather
                // than on every step.
                updateSize();
            }
        });

        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                float percentage = progress / 100f;

                // For example, progress 75 gives 10 + 0.75 * 20 = 25 colors.
                colorNum = (int) (colorMin + percentage * (colorMax - colorMin));
                colorNumTextView.setText("" + colorNum);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                updateColorNum();
            }
        });
    }

    /**
     * Both slider handlers rerun the conversion with the current colorNum and size, whichever one
     * changed.
     */
    private void updateColorNum()
    {
        updateImageData(colorNum, size, sourceImage);
    }


    private void updateSize()
    {
        updateImageData(colorNum, size, sourceImage);
    }

    private void updateImageData(int colorNum, int size, Bitmap bitmap)
    {
        // A null source, as left by a failed decode, closes the screen.
        if (bitmap == null)
        {
            finish();
            return;
        }

        Bitmap originImage;
        try
        {
            // The work bitmap is a size × size square. ARGB_4444 takes 2 bytes per pixel, so 200 ×
            // 200 needs 80,000 bytes. If allocation throws, the previous result and preview stay
            // in place.
            originImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }
        Canvas canvas = new Canvas(originImage);

        Matrix transform = new Matrix();
        // The scale comes from the width only. A 1000 × 500 source at size 100 scales by 0.1 to
        // 100 × 50, leaving the lower half transparent. A taller source runs past the bottom edge
        // and is clipped.
        float scale = (float) size / bitmap.getWidth();
        transform.postScale(scale, scale);

        Paint paint = new Paint();
        paint.setAntiAlias(false);
        canvas.drawBitmap(bitmap, transform, paint);

        byte[] imgData = jni.Bitmap2Bytes(originImage);

        // The native call takes the raw bytes, the square's width and height, and the color count.
        // It returns a col × row grid whose cells index into a color table.
        result = jni.CrossStitchedImg(imgData, originImage.getWidth(), originImage.getHeight(), colorNum);

        updateImageView(result);
    }

    private void updateImageView(ImageResultData result)
    {
        // The preview holds one pixel per grid cell, so its size is col × row, not the source
        // size.
        tempPixelImage = Bitmap.createBitmap(result.col, result.row, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(tempPixelImage);

        Paint paint = new Paint();

        for (int y = 0; y < result.row; y += 1)
        {
            for (int x = 0; x < result.col; x += 1)
            {
                // map is row-major: cell (x, y) sits at x + y * col, and its value indexes colors.
                // With col 100, cell (3, 2) is map[203].
                paint.setColor(result.colors[result.map[x + y * result.col]]);
                canvas.drawRect(x, y, x + 1, y + 1, paint);
            }
        }

        imageHolder.setImage(tempPixelImage);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
