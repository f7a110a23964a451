/*
 * Shows a finished pixel picture for one material id. It reads the saved grid from cache.json
 * under the app root, paints it into a bitmap with a sign image in the corner, then resets the
 * grid and hands it to ShareCanvasView, whose start and finish callbacks toggle the play button.
 * The save button writes the bitmap into the device gallery at most once per activity instance,
 * asking for storage permission first on Android 6.0 and later. onResume and onPause bracket a
 * stay-time measurement.
 */
package com.daltedex.module_pixelpaint.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.util.OpStreamManager;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.ShareCanvasView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseAppCompatActivity {

    /**
     * Finished picture drawn in onCreate; it stays null when the grid could not be loaded.
     */
    Bitmap bitmap;
    Canvas canvas;
    boolean saved=false;
    String materailId;
    OpStreamManager opStreamManager;
    RoundData roundData;
    /**
     * Edge length in pixels of one grid cell in bitmap.
     */
    int size;
    ShareCanvasView sv;
    ImageView play;

    private boolean clickShareButton;

    private long mStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        play=findViewById(R.id.share_play);
        materailId = getIntent().getStringExtra("materialId");
        opStreamManager = new OpStreamManager(this,materailId);

        String value = Util.readSdCardFile(
                Util.getAppRoot(this)+materailId+"/cache.json");
        roundData = new Gson().fromJson(value, RoundData.class);
        // Gson yields null for null or empty text, and then onCreate stops here, leaving bitmap
        // null and the canvas view and play button unwired.
        if (roundData == null) {
            return;
        }

        // Integer division keeps the width near 1200 px: 50 columns give 24 px cells and w = 1200,
        // while 70 columns give 17 px cells and w = 1190. Height uses the same cell size times the
        // row count.
        size = 1200 / roundData.col;
        int w = roundData.col * size;
        int h = roundData.row * size;
        // ARGB_4444 stores two bytes per pixel, halving memory against ARGB_8888 at the cost of
        // colour depth.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffffff"));
        // Clears no flags and adds anti-aliasing and bitmap filtering to every draw on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        for (int row = 0; row < roundData.row; row++) {
            for (int col = 0; col < roundData.col; col++) {
                // Uncoloured cells take the second string of the colour entry for their target id
                // at alpha 100. Coloured cells take the first string of the entry for curId, the
                // colour actually applied, at full alpha. setAlpha comes after setColor, so it
                // overrides the colour's own alpha.
                if (roundData.map.get(row).get(col).selected == false) {
                    paint.setColor(Color.parseColor(roundData.colors.get(roundData.map.get(row).get(col).id)[1]));
                    paint.setAlpha(100);
                } else {
                    paint.setColor(Color.parseColor(roundData.colors.get(roundData.map.get(row).get(col).curId)[0]));
                    paint.setAlpha(255);
                }
                // Cell (row, col) spans x from size*col to size*(col+1); with size 24, cell (2, 3)
                // covers x 72–96 and y 48–72.
                canvas.drawRect(size * col, size * row, size * (col + 1), size * (row + 1), paint);
            }
        }

        Bitmap signBmp = BitmapFactory.decodeResource(getResources(), R.drawable.sign);
        Matrix signM = new Matrix();
        // Scales the sign to 30% of the picture width, flush right and 2 px above the bottom edge.
        // Example: w = 1200 and a 200 px wide sign give f = 1.8, a 360 px wide sign and x = 840.
        float f= roundData.col * size * 0.3f / signBmp.getWidth();
        signM.postScale(f,f);
        signM.postTranslate(w -signBmp.getWidth()*f, h - signBmp.getHeight()*f-2);
        canvas.drawBitmap(signBmp, signM, null);

        // Resets every cell to uncoloured, with curId equal to its target id. The bitmap already
        // holds the finished picture, so only the data handed to ShareCanvasView is cleared.
        for (int row = 0; row < roundData.row; row++) {
            for (int col = 0; col < roundData.col; col++) {
                roundData.map.get(row).get(col).selected = false;
                roundData.map.get(row).get(col).curId = roundData.map.get(row).get(col).id;
            }
        }

        sv = findViewById(R.id.share_canvas_view);
        // The play button is hidden while the view runs and shown again when it finishes; tapping
        // it calls restart.
        sv.setData(roundData, opStreamManager, new ShareCanvasView.CallBack() {
            @Override
            public void onStart() {
                play.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                play.setVisibility(View.VISIBLE);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sv.restart();
            }
        });
        StatRecorder.record(StatConst.MATRIX_PATH, "my_work_complete", 1);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void generateShare(){
        String localpath = Util.getAppRoot(this)+"share.png";
        try {
            FileOutputStream fos = new FileOutputStream(new File(localpath));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    private boolean saveImg() {
        // insertImage returns null when the insert fails (also for a missing bitmap). In that case
        // no scan broadcast is sent and false is returned.
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, materailId, "Pixel Art");
        if (url != null) {
            Uri uri = Uri.parse(url);
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(scannerIntent);
                }
        return url != null;
    }

    Toast toast;

    /**
     * Both toast helpers reuse one Toast, so a new message replaces the text of the one showing
     * instead of queuing another.
     */
    private void toast(int resId) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(resId);
        toast.show();
    }
    private void toast(String info) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(info);
        toast.show();
    }


    /**
     * Dispatches on view id. Save records a stat, then saves or asks for permission; back plays a
     * sound and runs the normal back handling.
     */
    public void onClick(View v) {
        String localpath = Util.getAppRoot(this)+"share.png";
        int id = v.getId();
        if (id == R.id.save_btn) {
                StatRecorder.record(StatConst.MATRIX_PATH, "my_work_complete_savephoto", 1);
                if (hasPermission()) {
                    saveMyWork();
                } else {
                    requestPermission();
                }

        } else if (id == R.id.btn_back) {
                SoundManager.getSoundManager(this).playShort(14);
                onBackPressed();

        }
    }

    private void requestBackToShareAds() {
        clickShareButton = true;
    }


    /**
     * Stay time since the last onResume, with is_first_open true only when FIRST_OPEN_STATUS is
     * stored as 0.
     */
    private void sendRoundData(){
        boolean is_first_open = false;
        if(PrefUtil.getKeyInt("FIRST_OPEN_STATUS", -1) == 0){
            is_first_open = true;
        }

        long stay_time = System.currentTimeMillis() - mStartTime;
        Map<String,Object> map = new HashMap<>();
        map.put("stay_time",stay_time);
        map.put("is_first_open",is_first_open);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendRoundData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Before Android 6.0 permissions are granted at install, so true is returned without a check.
     */
    private boolean hasPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Code 100 is the one onRequestPermissionsResult checks. Below Android 6.0 nothing is
            // requested, but hasPermission already returns true there.
            requestPermissions(permissions, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 100, saveMyWork runs only when the permission was granted.
        if (requestCode == 100) {
            // An empty grantResults, which the platform sends when the request is interrupted,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveMyWork();
            } else {
                toast(R.string.check_permission);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void saveMyWork() {
        // The sound plays on every tap, including repeat saves that only show the already-saved
        // toast.
        SoundManager.getSoundManager(this).playShort(16);
        // Stops repeated gallery inserts within one instance. The flag is set only by a save that
        // worked, and resets when the activity is recreated.
        if (saved) {
            toast(R.string.toast_already_save);
        } else if (saveImg()) {
            toast(R.string.toast_save_to_album);
            saved = true;
        } else {
            toast(R.string.check_permission);
        }
    }
}
