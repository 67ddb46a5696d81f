// Stand-in for fresco-helper's PhotoX: starts a PictureBrowseActivity with the photo list and the position to open at.
package com.facebook.fresco.helper.photoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.fresco.helper.photoview.entity.PhotoInfo;

import java.util.ArrayList;

public class PhotoX {

    static final String EXTRA_PHOTOS = "photo_list";
    static final String EXTRA_POSITION = "photo_position";

    private final Context context;
    private final Intent intent;
    private boolean animation;

    private PhotoX(Context context, Class<? extends PictureBrowseActivity> cls) {
        this.context = context;
        this.intent = new Intent(context, cls);
    }

    public static PhotoX with(Context context, Class<? extends PictureBrowseActivity> cls) {
        return new PhotoX(context, cls);
    }

    public PhotoX setPhotoList(ArrayList<PhotoInfo> photos) {
        intent.putExtra(EXTRA_PHOTOS, photos);
        return this;
    }

    public PhotoX setCurrentPosition(int position) {
        intent.putExtra(EXTRA_POSITION, position);
        return this;
    }

    public PhotoX enabledAnimation(boolean animation) {
        this.animation = animation;
        return this;
    }

    public void start() {
        if (!(context instanceof Activity)) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(
                animation ? android.R.anim.fade_in : 0, animation ? android.R.anim.fade_out : 0);
    }
}
