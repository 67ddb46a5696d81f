// Stand-in for fresco-helper's PhotoInfo: one photo handed to the photo browser.
package com.facebook.fresco.helper.photoview.entity;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    public String thumbnailUrl;
    public String originalUrl;
}
