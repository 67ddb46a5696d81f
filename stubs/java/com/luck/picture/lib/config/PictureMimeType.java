// Stand-in for PictureSelector's PictureMimeType: which kind of media the gallery offers.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
