/*
 * Hosts a crop fragment for one picture path and returns the cropped bitmap to the image picker.
 */
package com.sellevan.igo.pictures.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.ui.AvatarCropFragment;
import com.sellevan.igo.R;

public class ImageCropActivity extends FragmentActivity implements View.OnClickListener {

    AvatarCropFragment mFragment;  
    private TextView btnOk;
    private TextView btnReChoose;
    String imagePath; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        btnOk = (TextView) findViewById(R.id.btn_pic_ok);
        btnReChoose = (TextView) findViewById(R.id.btn_pic_rechoose);
        
        btnOk.setOnClickListener(this);
        btnReChoose.setOnClickListener(this);
        
        // The same "key_pic_path" extra is passed on unchanged as the fragment argument.
        imagePath = getIntent().getStringExtra("key_pic_path");  
        
        mFragment = new AvatarCropFragment();  
        
        Bundle bundle = new Bundle();  
        bundle.putString("key_pic_path", imagePath);  
        mFragment.setArguments(bundle);  
        
        // The fragment is placed into R.id.container, which activity_image_crop must contain.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit(); 
    }

    @Override
    public void onClick(View v) {
        Bitmap croppedBitmap;
        switch (v.getId()){
            case R.id.btn_pic_ok:
                // The argument 500 is passed to getCropBitmap as it stands.
                croppedBitmap = mFragment.getCropBitmap(500); 
                setResult(RESULT_OK);  
                finish();
                // finish() does not end this method, so the picker is still notified after the
                // result is set and the activity is finishing.
                AndroidImagePicker.getInstance().notifyImageCropComplete(croppedBitmap,0);
                break;
            case R.id.btn_pic_rechoose:
                // No result is set here, so the caller gets the default RESULT_CANCELED.
                finish();
                break;
        }       
    }
}
