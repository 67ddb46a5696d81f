/*
 * Reports resume and pause to the Umeng analytics agent and cancels OkGo requests tagged with this
 * activity when it is destroyed. It also hides the soft keyboard when a touch goes down outside
 * the focused EditText. dispatchTouchEvent runs that outside-touch test first and only then hands
 * the event on to normal dispatch.
 */
package com.jalvero.rentparking.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hide the soft keyboard when touching outside the focused EditText
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // If focus is null or not an EditText, the test returns false, so no other focused
            // view hides the keyboard.
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(BaseActivity.this, v);
            }
        }
        // If normal dispatch throws, the exception is printed and the event is reported as
        // unhandled by returning false.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The bounds are strict, so a touch on an edge counts as outside: an EditText at left 10 with
     * width 100 has right 110, and x = 110 is outside.
     */
    public static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !((event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom));
        }
        return false;
    }

    public static Boolean hideKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Dropping focusability clears the EditText's focus, and setFocusableInTouchMode(true)
            // makes it focusable again, so the next tap can focus it.
            v.setFocusable(false);
            v.setFocusableInTouchMode(true);
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every OkGo request tagged with this activity, so no callback reaches it after it
        // is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
