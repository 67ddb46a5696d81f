/*
 * Shows an image in a Fresco SimpleDraweeView, optionally decoding it at a reduced size. With a
 * null view or URL nothing happens. If either dimension resource id is 0, the URI is set directly
 * with no resizing. Otherwise both resources are read as pixel sizes and passed as resize options
 * in a custom image request.
 */
package com.jalvero.rentparking.helper;

import android.net.Uri;
import android.support.annotation.DimenRes;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

    public static void loadImage(SimpleDraweeView draweeView, String url, @DimenRes int widthRes, @DimenRes int heightRes) {
        if (draweeView==null || url==null) {
            return;
        }

        if (widthRes==0 || heightRes==0) {
            draweeView.setImageURI(Uri.parse(url));
            return;
        }

        // getDimension returns pixels as a float and the cast truncates, so 120.75 px becomes 120.
        int width = (int) draweeView.getResources().getDimension(widthRes);
        int height = (int) draweeView.getResources().getDimension(heightRes);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();

        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build());
    }
}
