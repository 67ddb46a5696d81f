/*
 * Full-screen photo viewer built on the Fresco helper's PictureBrowseActivity. It supplies its own
 * layout and logs the current photo on a long press.
 */
package com.jalvero.rentparking.activity;

import android.os.Bundle;
import android.view.View;

import com.logging.util.LogUtil;
import com.facebook.fresco.helper.photoview.PictureBrowseActivity;
import com.jalvero.rentparking.R;

public class PhotoBrowseActivity extends PictureBrowseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
    }

    @Override
    public boolean onLongClick(View v) {
        // Logs the index and original URL of the photo on screen, then leaves the long-press
        // handling and its return value to the parent class.
        LogUtil.log("currentPosition = " + getCurrentPosition());
        LogUtil.log("current originalUrl = " + getCurrentPhotoInfo().originalUrl);
        return super.onLongClick(v);
    }

    // 页面布局
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_browse;
    }
}
