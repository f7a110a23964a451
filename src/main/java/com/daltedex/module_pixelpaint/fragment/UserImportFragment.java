/*
 * Lets the user bring in their own picture, either from the camera or from a gallery picker, and
 * passes it to the pre-processing screen. The camera button first asks for the CAMERA permission,
 * then starts a capture that writes to one fixed temp file shared through a FileProvider URI. The
 * album button starts a content picker with no permission request. onActivityResult matches the
 * request code. For a camera capture it forwards the temp file path, and for an album pick it
 * forwards the returned URI, each tagged with a source type. Tapping the title more than ten times
 * opens a separate activity.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.ImagePreHandleActicity;
import com.daltedex.module_pixelpaint.activity.StarGateActivity;
import com.daltedex.module_pixelpaint.base.PixelBaseFragment;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UserImportFragment extends PixelBaseFragment {
    private static final int TAKE_PHOTO_REQUEST_CODE = 1;
    private static final int GET_PHOTO_FROM_ALBUM = 2;
    /**
     * Source type values sent as the "type" extra; they differ from the request codes 1 and 2.
     */
    public static final int TYPE_FROM_CAMERA = 3;
    public static final int TYPE_FROM_ALBUM = 4;

    private View mRootView;
    Context context;
    /**
     * Counts title taps; it is reset only when the threshold opens the extra screen.
     */
    private int debugClickCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_user_import, container, false);
        context = getContext();
        View btnFromCamera = mRootView.findViewById(R.id.btn_from_camera);
        View btnFromAlbum = mRootView.findViewById(R.id.btn_from_albums);

        View titleView = mRootView.findViewById(R.id.fragment_title);

        btnFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.requestPermission(Manifest.permission.CAMERA, new
                        PermissionListener() {
                            @Override
                            public void onPermissionGranted(@NonNull String permission) {
                                // The capture starts only once the permission is granted; a denial
                                // or completion callback does nothing.
                                fromCamera();
                            }

                            @Override
                            public void onPermissionDenied(@NonNull String permission) {

                            }

                            @Override
                            public void onRequestComplete(@NonNull List<String>
                                                                  authorizedPermissions, @NonNull List<String> unauthorizedPermissions) {

                            }
                        });
                // Recorded on every tap, whether or not the permission is later granted.
                StatRecorder.record(StatConst.MATRIX_PATH, "user_import_takephoto", 1);
            }
        });
        btnFromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromAlbum();
                StatRecorder.record(StatConst.MATRIX_PATH, "user_import_selectphoto", 1);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugClickCount++;
                // Opens on the eleventh tap. The count goes from 0 to 11, and 11 > 10 resets it to
                // 0.
                if (debugClickCount > 10) {
                    debugClickCount = 0;
                    startActivity(new Intent(getContext(), StarGateActivity.class));
                }
            }
        });
        return mRootView;
    }

    /**
     * Always the same path, so each capture overwrites the last one. createNewFile leaves an
     * existing file in place, and on IOException the trace is printed and the File is still
     * returned. The root string is joined to "temp.jpg" with no separator added.
     */
    private File getTempImage() {
        String path = Util.getAppRoot(context) + "temp.jpg";
        File tempImage = new File(path);
        try {
            tempImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempImage;
    }

    private void fromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", getTempImage()));
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    private void fromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(context, ImagePreHandleActicity.class);
                    // Calls getTempImage again only to get the same fixed path the camera wrote
                    // to.
                    intent.putExtra("path", getTempImage().getPath());
                    intent.putExtra("type", TYPE_FROM_CAMERA);
                    startActivity(intent);
                }
                break;
            case GET_PHOTO_FROM_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    // A picker can return RESULT_OK with no Intent or no data, so both cases lead
                    // to the toast instead of a crash.
                    Uri imageUri = data == null ? null : data.getData();
                    if (imageUri == null) {
                        Toast.makeText(context, "No picture was taken.", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, ImagePreHandleActicity.class);
                        // The URI is passed as a string; the receiving activity reads it under
                        // "uri" together with the type.
                        intent.putExtra("uri", imageUri.toString());
                        intent.putExtra("type", TYPE_FROM_ALBUM);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Plays the sound only when this page becomes visible to the user.
        if (isVisibleToUser) {
            SoundManager.getSoundManager(getContext()).playShort(19);
        }
    }
}
