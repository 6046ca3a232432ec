/*
 * Shows one image MediaData in the editor photo card and reports taps on the card and on its
 * delete button through a static EditorClickListener shared by every holder. setData loads the
 * image with Glide and picks an animated-GIF request when the contents string contains ".gif".
 * Items of any other type leave the views as they were.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.h2m.together.R;
import com.h2m.together.container.listener.EditorClickListener;
import com.h2m.together.manager.Definition;
import com.h2m.together.model.Common.MediaData;

public class EditorPhotoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Expose the public share data for one media contents from outside
     */
    public MediaData mediaData;
    /**
     * Static, so one listener serves every holder; EditorPhotoAdapter assigns it when creating a
     * holder while it is still null.
     */
    public static EditorClickListener clickListener;

    Context mContext;
    RelativeLayout layoutContents, layoutImgContents;
    Button btnDelete;
    ImageView imgContents;

    public EditorPhotoViewHolder(View v) {
        super(v);

        imgContents = v.findViewById(R.id.imgContents);
        btnDelete = v.findViewById(R.id.btnDelete);

        layoutContents = v.findViewById(R.id.layoutContents);
        layoutImgContents = v.findViewById(R.id.layoutImgContents);

        layoutContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so it stays correct after drag moves;
                // it can be RecyclerView.NO_POSITION while an update is pending.
                clickListener.onItemClick(getAdapterPosition(), v);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemDelete(getAdapterPosition(), v);
            }
        });
    }

    public void setData(MediaData data, Context context) {
        mContext = context;
        mediaData = data;

        // Contents type
        // 0: Text, 1: Image, 2: Link
        if(data.type == Definition.POST_TYPE_IMAGE) {
            // Holders are recycled, so the old picture is cleared first; otherwise it would stay
            // visible until Glide finishes the new load.
            imgContents.layout(0, 0, 0, 0);
            imgContents.setImageResource(0);
            imgContents.setImageDrawable(null);
            imgContents.setImageURI(null);
            if(data.contents.contains(".gif")) {
                // DiskCacheStrategy.ALL keeps both the downloaded GIF data and the decoded result
                // on disk.
                Glide.with(context)
                        .asGif()
                        .load(data.contents)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .into(imgContents);
            }
            else {
                Glide.with(context)
                        .load(data.contents)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgContents);
            }
        }
    }
}
