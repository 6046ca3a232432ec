/*
 * Binds one PostData to a square thumbnail and reports taps on the whole card to the
 * MainListClickListener it was built with, passing the holder's current adapter position.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.R;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.model.Common.PostData;
import com.h2m.together.view.custom.SquareImageView;
import com.squareup.picasso.Picasso;

/**
 * Custom Viewholder cardview class for the list view
 */
public class PhotoListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Expose the public share data for one post contents from outside
     */
    public PostData postData;

    public MainListClickListener clickListener;
    SquareImageView imgContents;

    public PhotoListViewHolder(View v, MainListClickListener clickListener) {
        super(v);
        this.clickListener = clickListener;

        // The whole item view is the click target and is handled by onClick below.
        v.setOnClickListener(this);

        initView(v);
        setBtnClickListener();
    }

    public void initView(View v) {
        imgContents = v.findViewById(R.id.imgContents);
    }

    public void setData(PostData data, Context context) {
        postData = data;
        // Picasso scales the image to 500 by 500 pixels, cropping from the center to fill that
        // size, before showing it in the square view.
        Picasso.with(context).load(data.image_url).resize(500, 500).centerCrop().into(imgContents);
    }

    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(), v);
    }

    public void setBtnClickListener() {

    }
}
