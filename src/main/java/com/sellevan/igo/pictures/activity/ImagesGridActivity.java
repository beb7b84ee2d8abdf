/*
 * Lists the device's pictures from MediaStore in a three-column grid and passes the one the user
 * taps to the shared AndroidImagePicker. When the picker asks for it, a camera tile takes grid
 * position 0 and shifts every picture one slot on, so the adapter and the click handler both allow
 * for that offset. Storage permission gates the first load. A camera shot comes back through
 * onActivityResult and takes the same picked() path as a tapped picture. In crop mode the screen
 * stays open under ImageCropActivity until the picker reports a finished crop.
 */
package com.sellevan.igo.pictures.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.ImagePresenter;
import com.renredex.imagepicker.PicassoImagePresenter;
import com.renredex.imagepicker.bean.ImageItem;
import com.sellevan.common.PermissionUtils;
import com.sellevan.igo.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid of the device's pictures, newest first, with an optional camera tile first.
 * A picked picture goes to the picker's selected-listeners; with "isCrop" it goes to
 * ImageCropActivity instead and this screen closes once the crop completes.
 */
public class ImagesGridActivity extends Activity implements AdapterView.OnItemClickListener,
    AndroidImagePicker.OnImageCropCompleteListener {
    /**
     * Tells the camera result apart in onActivityResult; REQUEST_PERMISSION is only handed to the
     * permission check.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;

    /**
     * Picture file paths, newest first; grid position p maps to index p - 1 while the camera tile
     * is shown, and to p otherwise.
     */
    private final List<String> mPaths = new ArrayList<>();
    private final ImagePresenter mPresenter = new PicassoImagePresenter();
    private boolean mShowCamera;
    private boolean mCrop;
    /**
     * The file the camera app is told to write to; it is set just before launch and checked on
     * return, and it is null when no camera app could be started.
     */
    private File mCameraFile;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_grid);
        setTitle(R.string.title_select_picture);

        // Only crop mode subscribes to crop completion, but onDestroy unsubscribes in every mode.
        mCrop = getIntent().getBooleanExtra("isCrop", false);
        if (mCrop) {
            AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);
        }
        // Read once here, so the tile stays as it is for the life of the screen.
        mShowCamera = AndroidImagePicker.getInstance().isShouldShowCamera();

        GridView grid = (GridView) findViewById(R.id.grid_images);
        mAdapter = new GridAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);

        // When permission is already held the load happens now; otherwise loading waits for
        // onRequestPermissionsResult.
        if (PermissionUtils.checkPermissions(this, true, REQUEST_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Loads on any permission result, granted or not; loadImages keeps the grid empty if the
        // query throws.
        loadImages();
    }

    /** Reads the picture paths from MediaStore; GIFs are left out when only still pictures are wanted. */
    private void loadImages() {
        boolean staticOnly = AndroidImagePicker.getInstance().getPictureType() == AndroidImagePicker.FilterPictureType.Static;
        // Cleared first so that a second load does not add the same paths twice.
        mPaths.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows with no path, GIFs when only still pictures are wanted, and rows
                // whose file is gone from storage.
                if (path != null && !(staticOnly && path.toLowerCase().endsWith(".gif")) && new File(path).exists()) {
                    mPaths.add(path);
                }
            }
        } catch (Exception e) {
            // No readable media store: the grid stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the camera tile only while the tile is shown; otherwise it is the newest
        // picture.
        if (mShowCamera && position == 0) {
            takePicture();
        } else {
            // The grid position is passed on as is; with the camera tile, a tap on position 3
            // sends mPaths[2] with position 3.
            picked(position, (String) mAdapter.getItem(position));
        }
    }

    private void takePicture() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file is named from the current time in milliseconds, inside the public Pictures
        // folder, which mkdirs creates if it is missing.
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app the file is forgotten, so a later result cannot pick it up.
            mCameraFile = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful capture whose file really exists on disk.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFile != null && mCameraFile.exists()) {
            // A captured shot is reported as position 0.
            picked(0, mCameraFile.getAbsolutePath());
        }
    }

    private void picked(int position, String path) {
        if (mCrop) {
            // In crop mode this screen stays open; onImageCropComplete closes it once the crop is
            // done.
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra("key_pic_path", path);
            startActivity(intent);
        } else {
            // Outside crop mode the picker's listeners get the picture first, and then the screen
            // closes.
            AndroidImagePicker.getInstance().notifyImageSelected(position, new ImageItem(path));
            finish();
        }
    }

    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio) {
        finish();
    }

    @Override
    protected void onDestroy() {
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(this);
        super.onDestroy();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the camera tile when it is shown.
            return mPaths.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // The tile has no path and returns null; with the tile, position 1 gives mPaths[0].
            return mShowCamera && position == 0 ? null : mPaths.get(mShowCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid has three columns across the screen.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            // Grid cells are reused; a new ImageView is sized only the first time it is made.
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(ImagesGridActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            if (mShowCamera && position == 0) {
                // Cancels any image load still pending on a reused cell, so a photo cannot land on
                // top of the camera icon.
                Picasso.with(ImagesGridActivity.this).cancelRequest(iv);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setImageResource(android.R.drawable.ic_menu_camera);
            } else {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Hands the path and the cell's side in pixels to the Picasso-based presenter.
                mPresenter.onPresentImage(iv, (String) getItem(position), size);
            }
            return iv;
        }
    }
}
