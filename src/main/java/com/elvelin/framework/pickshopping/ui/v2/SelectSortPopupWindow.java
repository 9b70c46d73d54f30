/*
 * Shows a full-screen popup that offers sort options as a radio group and reports the zero-based
 * index of the chosen option to an optional listener. Choosing an option or tapping the empty area
 * closes the popup.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.u3c4u.b2bapp.R;

public class SelectSortPopupWindow extends PopupWindow {
    private OnSelectListener onSelectListener;

    public SelectSortPopupWindow(final Context context,int defaultId) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_select_sort, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());

        final RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.sort);
        // Each child's id is replaced by its index, so a checked id equals its position. This
        // assumes every child is a RadioButton, and defaultId must be one of these indexes.
        for (int i = 0;i < radioGroup.getChildCount();++i){
            ((RadioButton)radioGroup.getChildAt(i)).setId(i);
        }
        // The default is checked before the listener is attached, so the initial selection neither
        // fires onSelect nor dismisses the popup.
        radioGroup.check(defaultId);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener is optional, and the popup still closes when none is set.
                if (onSelectListener != null){
                    onSelectListener.onSelect(checkedId);
                }

                SelectSortPopupWindow.this.dismiss();
            }
        });

        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectSortPopupWindow.this.dismiss();
            }
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * onSelect receives the index of the chosen button, which acts as the sort type.
     */
    public interface OnSelectListener{
        void onSelect(int type);
    }
}
