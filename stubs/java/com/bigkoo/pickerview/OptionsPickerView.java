// Stand-in for PickerView's OptionsPickerView: a dialog with one list column, or two where the
// second lists the children of the first column's choice, and submit/cancel buttons. Column n
// is a single-choice ListView with id n; submit reports the checked positions.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows ListView columns in an AlertDialog instead of the library's scrolling wheels, and has no
 * third option column.
 */
public class OptionsPickerView {

    private final Builder builder;
    private List<?> options1;
    private List<? extends List<?>> options2;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    public void show() {
        Context context = builder.context;
        LinearLayout columns = new LinearLayout(context);
        final ListView first = column(columns, 1, options1, builder.option1);
        final ListView second = options2 == null ? null
                : column(columns, 2, options2.get(builder.option1), builder.option2);
        if (second != null) {
            first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    fill(second, options2.get(position), 0);
                }
            });
        }
        new AlertDialog.Builder(context)
                .setView(columns)
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The third position is always 0 here, since this stub has no third
                        // column.
                        builder.listener.onOptionsSelect(first.getCheckedItemPosition(),
                                second == null ? 0 : second.getCheckedItemPosition(), 0,
                                ((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton(builder.cancelText, null)
                .show();
    }

    private static ListView column(LinearLayout columns, int id, List<?> items, int selected) {
        ListView list = new ListView(columns.getContext());
        list.setId(id);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fill(list, items, selected);
        columns.addView(list, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return list;
    }

    private static void fill(ListView list, List<?> items, int selected) {
        List<String> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        list.setAdapter(new ArrayAdapter<>(list.getContext(),
                android.R.layout.simple_list_item_single_choice, texts));
        list.setItemChecked(selected, true);
        list.setSelection(selected);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int option1;
        private int option2;
        private String submitText;
        private String cancelText;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * option3 is ignored here, while the library uses it to preselect the third column.
         */
        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
