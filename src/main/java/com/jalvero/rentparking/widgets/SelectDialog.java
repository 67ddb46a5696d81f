/*
 * Dialog in the dialog_custom style that shows a given layout at four fifths of the screen width
 * and reports clicks on the listed child views. The constructor only stores the layout and the
 * ids. onCreate inflates the layout, sizes the window and registers the dialog as click handler
 * for each id. onClick passes the dialog and the clicked view to the listener.
 */
package com.jalvero.rentparking.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvero.rentparking.R;

public class SelectDialog extends Dialog implements View.OnClickListener{

    private OnDialogItemClickListener itemClickListener;
    private Context context;
    private int layoutId;
    private int[] viewIds;

    public SelectDialog(Context context, int layoutId, int[] idArr) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutId = layoutId;
        this.viewIds = idArr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = this.getWindow();
        this.setContentView(layoutId);

        if (dialogWindow == null) return;

        // The context must be an Activity, since its window manager supplies the display; a
        // 1080-pixel-wide display gives an 864-pixel-wide dialog.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (d.getWidth() * 4) / 5; // 宽度为屏幕80%
        dialogWindow.setAttributes(p);

        setCanceledOnTouchOutside(true);

        for (int id : viewIds) {
            // Every id must exist in layoutId, because a missing view makes findViewById return
            // null and this call throw.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnItemClickListener(OnDialogItemClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, v);
        }
    }

    public interface OnDialogItemClickListener {
        void onItemClick(SelectDialog dialog, View view);
    }
}
