/*
 * Shows a one-line text entry dialog and hands the typed text to a callback. showInputDialog
 * builds an EditText limited to limitLen characters with the given input type, then shows it in an
 * AlertDialog. The confirm button passes the text to InputCallback.onInput, and the cancel button
 * dismisses the dialog without calling back.
 */
package com.jalvero.rentparking.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

public class InputDialog {

    public static void showInputDialog(Context context, String title, int limitLen, int inputType, final InputCallback callback) {
        final EditText editText = new EditText(context);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitLen)});
        editText.setLines(1);
        editText.setInputType(inputType);

        // A dialog cannot be shown for an Activity that is finishing, so the call returns and the
        // callback is never invoked.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read only when confirm is pressed and may be empty.
                        String input = editText.getText().toString();
                        callback.onInput(input);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    public interface InputCallback {
        public void onInput(String input);
    }
}
