/*
 * Custom top bar that inflates a fixed layout holding a back button, a title, an optional
 * right-hand text button, an optional icon and a loading spinner. Every constructor funnels into
 * initView, which finds the child views and applies the nbTitle, nbButtonText and nbIcon XML
 * attributes. The back button finishes the hosting Activity. Callers can change the title and
 * right text at run time and toggle the spinner.
 */
package com.jalvero.rentparking.widgets;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvero.rentparking.R;

public class NavigationBar extends LinearLayout implements View.OnClickListener {

    /**
     * Child views are found once in initView; every public method assumes they exist.
     */
    TextView titleView;
    TextView rightButton;
    ImageView icon;
    ProgressBar loadingBar;
    View loadingMargin;

    public NavigationBar(Context context) {
        super(context);
        initView(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_navigation_bar, this, true);
        View backButton = view.findViewById(R.id.iv_navigation_bar_back_btn);
        // The bar itself handles the back click, through onClick below.
        backButton.setOnClickListener(this);
        titleView = view.findViewById(R.id.tv_navigation_bar_title);
        rightButton = view.findViewById(R.id.tv_navigation_bar_right_btn);
        icon = view.findViewById(R.id.iv_navigation_bar_icon);
        loadingBar = findViewById(R.id.iv_navigation_bar_loading);
        loadingMargin = findViewById(R.id.v_navigation_bar_loading_margin_right);

        // A bar built from code with no attributes keeps the layout's defaults.
        if (attrs == null) return;

        // All values are read before recycle().
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.navigationBar, 0, 0);
        CharSequence title = array.getText(R.styleable.navigationBar_nbTitle);
        CharSequence rightText = array.getText(R.styleable.navigationBar_nbButtonText);
        // -1 marks a missing icon; only a positive id is applied below.
        int iconId = array.getResourceId(R.styleable.navigationBar_nbIcon, -1);
        array.recycle();

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The right text button is only made visible here, never hidden, so an absent attribute
        // leaves the layout's own visibility.
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
            rightButton.setVisibility(VISIBLE);
        }

        if (iconId > 0) {
            icon.setImageResource(iconId);
            icon.setVisibility(VISIBLE);
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setOnRightClickListener(OnClickListener l) {
        rightButton.setOnClickListener(l);
    }

    /**
     * Showing right text hides the icon, so the two are not both shown after this call.
     */
    public void setRightText(String right) {
        rightButton.setText(right);
        rightButton.setVisibility(VISIBLE);
        icon.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_navigation_bar_back_btn:
                // Assumes the view's context is an Activity; for any other context the cast
                // throws.
                Activity activity = (Activity) v.getContext();
                activity.finish();
                break;
        }
    }

    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);

        // The spacer view is shown only when neither the icon nor the right button is visible.
        if (icon.getVisibility() == VISIBLE || rightButton.getVisibility() == VISIBLE) {
            loadingMargin.setVisibility(View.GONE);
        } else {
            loadingMargin.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        // Only the spinner is hidden; the spacer keeps whatever visibility showLoading gave it.
        loadingBar.setVisibility(View.GONE);
    }
}
