// Stand-in for Fresco's DraweeController: the image request a SimpleDraweeView is told to show.
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public class DraweeController {

    private final ImageRequest imageRequest;

    public DraweeController(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }
}
