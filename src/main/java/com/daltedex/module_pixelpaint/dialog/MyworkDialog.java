/*
 * Previews one saved pixel-art work, identified by a position and an image id, with buttons to
 * continue, save, restart or delete it and a replay of how it was painted. The constructor
 * inflates the layout, wires the buttons and then runs genAnimData. That method reads the work's
 * cached JSON, renders the painted grid into an off-screen bitmap used for saving, resets the grid
 * and hands it to the canvas view for replay. Continue, restart and delete only forward the
 * position and id to the listener and leave dismissing to it, while close and a successful save
 * dismiss the dialog themselves.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.util.OpStreamManager;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.ImageCardView;
import com.daltedex.module_pixelpaint.view.ShareCanvasView;
import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;
import com.google.gson.Gson;

import java.util.List;

public class MyworkDialog extends Dialog {

    private ImageView close;
    private TextView continueBtn, saveBtn, restartBtn, deleteBtn;
    private ClickListener listener, closeListener;
    private int mPositon;
    private String mImgId;
    private ShareCanvasView sv;
    private RoundData roundData;
    private OpStreamManager opStreamManager;
    private Bitmap bitmap;
    private Canvas canvas;
    private int size;
    private ImageView imgPlay;
    private boolean isPlay;
    private boolean saved = false;
    private ImageCardView ivDefault;

    public MyworkDialog(Context context, int theme, int position, String imgid) {
        super(context, R.style.dialog_ad);
        mPositon = position;
        mImgId = imgid;
        initDialog(context);
    }

    public MyworkDialog(Context context, int position, String imgId) {
        this(context, 0, position, imgId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Height is a fixed 446 dp while width is 13/20 of the display width, so a 1080 px wide
        // screen gives 702 px.
        params.height = Util.dip2px(getContext(), 446);
        params.width = d.getWidth() * 13 / 20;
        getWindow().setAttributes(params);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mywork, null);
        setContentView(view);
        close = view.findViewById(R.id.close);
        continueBtn = view.findViewById(R.id.tv_continue);
        saveBtn = view.findViewById(R.id.tv_save);
        restartBtn = view.findViewById(R.id.tv_restart);
        deleteBtn = view.findViewById(R.id.tv_delete);
        sv = view.findViewById(R.id.share_canvas_view);
        imgPlay = view.findViewById(R.id.img_play);
        ivDefault = view.findViewById(R.id.iv_no_option);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose(mPositon, mImgId);
                }
                dismiss();
            }
        });
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue(mPositon, mImgId);
                }
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told of the save tap before the storage permission is requested,
                // whatever the outcome of that request.
                if (listener != null) {
                    listener.onSave(mPositon, mImgId);
                }
                PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
                    @Override
                    public void onPermissionGranted(String permission) {
                        SoundManager.getSoundManager(getContext()).playShort(16);
                        // The saved flag stops a second tap from inserting the same picture into
                        // the gallery twice, and it is set only after a successful insert.
                        if (saved) {
                            toast(R.string.toast_already_save);
                            return;
                        }
                        // insertImage returns null when the insert fails, also when the work has
                        // no cache data and so no bitmap.
                        if (MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, mImgId, "Pixel Art") == null) {
                            toast(R.string.check_permission);
                            return;
                        }
                        toast(R.string.toast_save_to_album);
                        saved = true;
                        MyworkDialog.this.dismiss();
                    }

                    @Override
                    public void onPermissionDenied(String permission) {
                        toast(R.string.check_permission);
                    }

                    @Override
                    public void onRequestComplete(List<String> authorizedPermissions, List<String> unauthorizedPermissions) {
                    }
                });
            }
        });
        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRestart(mPositon, mImgId);
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(mPositon, mImgId);
                }
            }
        });
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRecorder.record(StatConst.MATRIX_PATH, "my_work_item_pre_play", 1);
                sv.restart();
            }
        });
        // This runs last so that every view it touches has already been looked up, and the file
        // read and bitmap drawing happen here, synchronously, on the thread that builds the
        // dialog.
        genAnimData();
    }

    private void genAnimData() {
        opStreamManager = new OpStreamManager(getContext(), mImgId);
        String json = Util.readSdCardFile(Util.getAppRoot(getContext()) + mImgId + "/" + "cache.json");
        Gson gson = new Gson();
        roundData = gson.fromJson(json, RoundData.class);
        // When the cache JSON gives no data, a plain card for the image id replaces the canvas
        // view and bitmap stays null (see the save handler).
        if (roundData == null) {
            ivDefault.setId(mImgId);
            ivDefault.setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);
            return;
        }
        // Cells are square, with an integer side chosen to fit 1200 px across: 40 columns give
        // size 30 and a 1200 px bitmap, while 7 columns give size 171 and 1197 px because the
        // division truncates. Height follows the row count, so 60 rows at size 30 make 1800 px.
        size = 1200 / roundData.col;
        float width = roundData.col * size;
        float height = roundData.row * size;
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffffff"));
        // The draw filter turns on anti-aliasing and bitmap filtering for every draw into this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {
                // An unpainted cell is drawn in the second color of its target id at alpha 100 of
                // 255. A painted one is drawn fully opaque in the first color of the id it was
                // actually painted with. setAlpha must follow setColor, because setColor replaces
                // the alpha too.
                if (!roundData.map.get(i).get(j).selected) {
                    paint.setColor(Color.parseColor(roundData.colors.get(roundData.map.get(i).get(j).id)[1]));
                    paint.setAlpha(100);
                } else {
                    paint.setColor(Color.parseColor(roundData.colors.get(roundData.map.get(i).get(j).curId)[0]));
                    paint.setAlpha(255);
                }
                // Cell (i, j) covers x from size*j to size*(j+1) and y from size*i to size*(i+1),
                // so rows run down the y axis.
                canvas.drawRect(size * j, size * i, size * (j + 1), size * (i + 1), paint);
            }
        }
        // Stamp the sign in the bottom-right corner of the saved picture
        Bitmap pasteSign = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sign);
        Matrix matrix = new Matrix();
        float targetWidth = (float) roundData.col * size;
        // The sign is scaled to 30% of the picture width and placed 10 px in from the right and
        // bottom edges. For a 1200 px wide picture and a 200 px wide sign, the scale is 1.8, the
        // sign is drawn 360 px wide and its left edge sits at x 830.
        float scale = targetWidth * 0.3f / pasteSign.getWidth();
        matrix.postScale(scale, scale);
        matrix.postTranslate(width - pasteSign.getWidth() * scale - 10.0f, height - pasteSign.getHeight() * scale - 10.0f);
        canvas.drawBitmap(pasteSign, matrix, null);

        // Reset all cells so the replay starts from an unpainted picture
        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {
                // This must come after the bitmap is drawn, since the bitmap needs the painted
                // state and the replay needs the blank one; curId goes back to each cell's own id.
                roundData.map.get(i).get(j).selected = false;
                roundData.map.get(i).get(j).curId = roundData.map.get(i).get(j).id;
            }
        }

        // The play button is hidden while the canvas view replays and shown again when the replay
        // finishes, so a tap on it restarts a finished replay.
        sv.setData(roundData, opStreamManager, new ShareCanvasView.CallBack() {
            @Override
            public void onStart() {
                imgPlay.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                imgPlay.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A single Toast is kept and reused, so repeated messages update one toast instead of creating
     * a new one for each.
     */
    Toast toast;

    private void toast(int id) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        }

        toast.setText(id);
        toast.show();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();

    }

    public interface ClickListener {
        void onClose(int position, String imgId);

        void onContinue(int position, String imgId);

        void onSave(int position, String imgId);

        void onRestart(int position, String imgId);

        void onDelete(int position, String imgId);
    }
}
