// Stand-in for fresco-helper's PictureBrowseActivity: shows the subclass's layout and pages, in
// its ViewPager (or a full-screen one it adds), the photos PhotoX handed over, from the given position.
package com.facebook.fresco.helper.photoview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.photoview.entity.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PictureBrowseActivity extends Activity implements View.OnLongClickListener {

    private List<PhotoInfo> photos;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        setupViews();
    }

    protected abstract int getLayoutResId();

    @SuppressWarnings("unchecked")
    protected void setupViews() {
        photos = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra(PhotoX.EXTRA_PHOTOS);
        if (photos == null) photos = new ArrayList<>();
        ViewGroup content = findViewById(android.R.id.content);
        pager = findPager(content);
        if (pager == null) {
            pager = new ViewPager(this);
            content.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView photoView = new SimpleDraweeView(container.getContext());
                photoView.setImageURI(photos.get(position).originalUrl);
                photoView.setOnLongClickListener(PictureBrowseActivity.this);
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(PhotoX.EXTRA_POSITION, 0));
    }

    /** The layout's own ViewPager, if it has one. */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) return pager;
            }
        }
        return null;
    }

    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    public PhotoInfo getCurrentPhotoInfo() {
        return photos.get(getCurrentPosition());
    }

    /** A long press on a photo does nothing of its own here and is not consumed. */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
