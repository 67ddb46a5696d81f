// Stand-in for PictureSelector's PictureSelectionModel: the options of one gallery request.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureSelectionModel {

    final Activity activity;
    private final int mimeType;
    int maxSelectNum = 9;
    boolean compress;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** The device's picker offers no camera of its own; accepted and ignored. */
    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** The device's picker cannot preselect earlier picks; accepted and ignored. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        PictureSelector.lastRequest = this;
        activity.startActivityForResult(intent, requestCode);
    }
}
