/*
 * Keeps the drawable's aspect ratio by taking the height from the measure spec and deriving the
 * width from it. With no drawable set, the normal image view measuring applies.
 */
package com.h2m.together.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DynamicImageViewHeight extends AppCompatImageView {

    public DynamicImageViewHeight(Context context) {
        super(context);
    }

    public DynamicImageViewHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d!=null){
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The result rounds up. For example, 500 px high with a 300x200 drawable gives width
            // 750, and 100 px high with a 200x300 drawable gives ceil(66.67) = 67.
            int width = (int)Math.ceil((float)height * (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight());
            setMeasuredDimension(width,height);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
