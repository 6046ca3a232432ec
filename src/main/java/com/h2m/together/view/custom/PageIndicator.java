/*
 * Builds a row of dot images and marks one as current by swapping it to the selected image and
 * scaling it up by itemSize, while the previously enlarged dot shrinks back. createIndicatorPanel
 * must run before selectIndicator, because it creates the dot array. Each dot's selected state is
 * a Boolean view tag keyed by the dot's id; the two scale methods write it and selectIndicator
 * reads it. Margins apply only to dots built after setItemMargin, while itemSize and animDuration
 * are read at each selection.
 */
package com.h2m.together.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout {
    private Context mContext;
    private ImageView[] imageDot;
    private int mDefaultIndicator;
    private int mSelectedIndicator;
    private int itemMargin = 10;
    private float itemSize = 1.5f;
    private int animDuration = 250;


    public PageIndicator(Context context) {
        super(context);
        this.mContext = context;
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setAnimDuration(int duration) {
        animDuration = duration;
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
    }

    public void setItemSize(float size) {
        itemSize = size;
    }

    /**
     * Adds count dots without removing existing children. A second call appends new dots while
     * imageDot then refers only to the new ones. A count of 0 yields an empty row.
     */
    public void createIndicatorPanel(int count, int defaultIndicator, int selectedIndicator) {
        mDefaultIndicator = defaultIndicator;
        mSelectedIndicator = selectedIndicator;

        imageDot = new ImageView[count];

        for (int i = 0; i < count; i++) {
            imageDot[i] = new ImageView(mContext);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = itemMargin;
            params.bottomMargin = itemMargin;
            params.leftMargin = itemMargin;
            params.rightMargin = itemMargin;
            params.gravity = Gravity.CENTER;
            imageDot[i].setLayoutParams(params);
            imageDot[i].setImageResource(mDefaultIndicator);
            // Each dot starts unselected, so selectIndicator only shrinks dots it actually
            // enlarged.
            imageDot[i].setTag(imageDot[i].getId(), false);
            addView(imageDot[i]);
        }

        selectIndicator(0);
    }


    /**
     * An out-of-range index enlarges nothing and shrinks any enlarged dot. Selecting the current
     * index again replays its grow animation from 1.0.
     */
    public void selectIndicator(int index) {
        for (int i = 0; i < imageDot.length; i++) {
            if (i == index) {
                imageDot[i].setImageResource(mSelectedIndicator);
                selectScaleAnim(imageDot[i], 1.0f, itemSize);
            } else {
                if ((boolean) imageDot[i].getTag(imageDot[i].getId()) == true) {
                    imageDot[i].setImageResource(mDefaultIndicator);
                    defaultScaleAnim(imageDot[i], itemSize, 1.0f);
                }
            }
        }
    }

    /**
     * Scales around the point 80% across and down the view. setFillAfter keeps the final scale
     * once the animation ends.
     */
    public void selectScaleAnim(View view, float from, float to) {
        Animation anim = new ScaleAnimation(
                from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.8f);

        anim.setFillAfter(true);
        anim.setDuration(animDuration);
        view.startAnimation(anim);
        view.setTag(view.getId(), true);
    }

    public void defaultScaleAnim(View view, float from, float to) {
        Animation anim = new ScaleAnimation(
                from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.8f);

        anim.setFillAfter(true);
        anim.setDuration(animDuration);
        view.startAnimation(anim);
        view.setTag(view.getId(), false);
    }

}
