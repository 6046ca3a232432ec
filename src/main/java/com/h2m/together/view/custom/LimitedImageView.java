/*
 * Fixes the view's height at 200 dp and derives the width from the drawable's aspect ratio,
 * ignoring both measure specs entirely. With no drawable set, the normal image view measuring
 * applies.
 */
package com.h2m.together.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class LimitedImageView extends AppCompatImageView {

    public LimitedImageView(Context context) {
        super(context);
    }

    public LimitedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d != null){
            int targetHeightDp = 200;
            // applyDimension scales dp by the display density and the cast truncates. For example,
            // 200 dp at density 2.75 gives 550 px.
            int targetHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetHeightDp, getResources().getDisplayMetrics());

            // For example, 550 px high with a 400x300 drawable gives width ceil(733.33) = 734,
            // even if the parent offers less.
            int width = (int)Math.ceil((float)targetHeightPx * (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight());
            int height = targetHeightPx;

            setMeasuredDimension(width, height);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
