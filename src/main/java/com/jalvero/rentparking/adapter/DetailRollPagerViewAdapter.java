/*
 * Supplies the pages of a rolling image pager: each page is a new SimpleDraweeView that loads the
 * URL at that index through Fresco. Images are decoded down to the screen width by the banner
 * height. setImageUrls must provide the list; until then getCount reports zero pages.
 */
package com.jalvero.rentparking.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalvero.rentparking.R;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.List;

public class DetailRollPagerViewAdapter extends StaticPagerAdapter {

    /**
     * Held by reference, not copied, so later changes to the caller's list show up on the next
     * getCount or getView.
     */
    List<String> imageUrls;

    @Override
    public View getView(ViewGroup viewGroup, int i) {
        SimpleDraweeView draweeView = new SimpleDraweeView(viewGroup.getContext());
        draweeView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Resources resources = viewGroup.getResources();
        // Uses the full screen width in pixels, not the pager's own width, as the decode target.
        int width = resources.getDisplayMetrics().widthPixels;
        int height = (int) resources.getDimension(R.dimen.d_rent_detail_roll_height);
        // Decode the image at screen width and banner height to save memory
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrls.get(i)))
                .setResizeOptions(new ResizeOptions(width, height)).build();
        draweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).build());
        return draweeView;
    }

    @Override
    public int getCount() {
        // A null list yields an empty pager instead of a NullPointerException.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    public void setImageUrls(List<String> urls) {
        this.imageUrls = urls;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
