/*
 * Form-style row that inflates a fixed layout with an icon, label, optional sub-label, unit, right
 * arrow and action button. Each constructor runs initView, which applies the pi* XML attributes
 * once. After that only the sub-title and the button can change, through setSubTitle, setBtnText
 * and setOnBtnClickListener. getSubTitle treats a hidden sub-title as having no value.
 */
package com.jalvero.rentparking.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvero.rentparking.R;

public class PublishItemView extends LinearLayout {

    /**
     * Only these two children are kept as fields because the later setters need them; the rest are
     * configured once in initView.
     */
    TextView btnView;
    TextView subTitleView;

    public PublishItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public PublishItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PublishItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PublishItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_publish, this, true);
        ImageView iconView = view.findViewById(R.id.iv_publish_item_icon);
        TextView titleView = view.findViewById(R.id.tv_publish_item_title);
        subTitleView = view.findViewById(R.id.tv_publish_item_sub_title);
        TextView unitView = view.findViewById(R.id.tv_publish_item_unit);
        ImageView rightImage = view.findViewById(R.id.iv_publish_item_right);
        btnView = view.findViewById(R.id.tv_publish_item_btn);

        // Without attributes the row keeps the layout's default text and visibility.
        if (attrs == null) return;

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.publishItem, 0, 0);
        // -1 means no icon was given; only a positive id is set.
        int icon = array.getResourceId(R.styleable.publishItem_piIcon, -1);
        CharSequence title = array.getText(R.styleable.publishItem_piLabel);
        CharSequence subTitle = array.getText(R.styleable.publishItem_piSubLabel);
        CharSequence unit = array.getText(R.styleable.publishItem_piUnit);
        CharSequence btnTitle = array.getText(R.styleable.publishItem_piButtonText);
        // The arrow defaults to hidden, and unlike the other children its visibility is set in
        // both branches.
        boolean showRightArrow = array.getBoolean(R.styleable.publishItem_piShowArrow, false);
        array.recycle();

        if (icon > 0) {
            iconView.setImageResource(icon);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Sub-title, unit and button are only made visible here, never hidden, so an absent
        // attribute leaves the layout's own visibility.
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(VISIBLE);
        }

        if (!TextUtils.isEmpty(unit)) {
            unitView.setText(unit);
            unitView.setVisibility(VISIBLE);
        }

        if (showRightArrow) {
            rightImage.setVisibility(VISIBLE);
        } else {
            rightImage.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(btnTitle)) {
            btnView.setText(btnTitle);
            btnView.setVisibility(VISIBLE);
        }
    }

    /**
     * Null or empty text hides the sub-title rather than showing it blank, and getSubTitle then
     * reports null.
     */
    public void setSubTitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(VISIBLE);
        } else {
            subTitleView.setVisibility(GONE);
        }
    }

    /**
     * Returns null while the sub-title is hidden, so old text left in the view after
     * setSubTitle(null) is not returned.
     */
    public String getSubTitle() {
        if (subTitleView.getVisibility() == VISIBLE) {
            return subTitleView.getText().toString();
        }

        return null;
    }

    /**
     * Null or empty text hides the button; anything else sets its text and shows it.
     */
    public void setBtnText(String btnText) {
        if (TextUtils.isEmpty(btnText)) {
            btnView.setVisibility(GONE);
        } else {
            btnView.setText(btnText);
            btnView.setVisibility(VISIBLE);
        }
    }

    public void setOnBtnClickListener(OnClickListener l) {
        btnView.setOnClickListener(l);
    }

}
