/*
 * Displays one image MediaData as a post photo with an optional caption, and forwards taps on the
 * whole row to its MainListClickListener with the current adapter position. setData acts only on
 * image entries. It shows the caption only when the options string is non-empty, fixes the image
 * view at its existing size once it has been laid out, and loads the picture with Glide, using an
 * animated-GIF request when the contents contain ".gif".
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.manager.Definition;
import com.h2m.together.model.Common.MediaData;
import com.h2m.together.view.custom.DynamicImageView;

public class PhotoMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private MediaData mediaData;
    public MainListClickListener clickListener;

    Context mContext;
    RelativeLayout layoutContents, layoutImgContents;
    TextView textContents, textImgContents;
    DynamicImageView imgContents;

    public PhotoMediaViewHolder(View v, MainListClickListener clickListener) {
        super(v);
        this.clickListener = clickListener;

        v.setOnClickListener(this);

        textContents = v.findViewById(R.id.textContents);
        imgContents = v.findViewById(R.id.imgContents);
        textImgContents = v.findViewById(R.id.textImgContents);

        layoutContents = v.findViewById(R.id.layoutContents);
        layoutImgContents = v.findViewById(R.id.layoutImgContents);

        MApp.getMAppContext().setNormalFontToView(textImgContents);
    }

    public void setData(MediaData data, Context context) {
        mContext = context;
        mediaData = data;

        // Contents type
        // 0: Text, 1: Image, 2: Link
        if(data.type == Definition.POST_TYPE_IMAGE) {
            layoutImgContents.setVisibility(View.VISIBLE);
            
            // Null and empty options both hide the caption, so a recycled row does not keep an old
            // one.
            if(data.options != null && data.options.length() > 0) {
                textImgContents.setVisibility(View.VISIBLE);
                textImgContents.setText(data.options);
            }
            else
                textImgContents.setVisibility(View.GONE);

            // View sizing
            if (imgContents.getHeight() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgContents.getLayoutParams();
                params.width = imgContents.getWidth();
                params.height = imgContents.getHeight();
                imgContents.setLayoutParams(params);
            }

            // GIFs are disk-cached with DiskCacheStrategy.RESOURCE, which stores only the decoded
            // result and not the original download.
            if(data.contents.contains(".gif")) {
                Glide.with(context)
                    .asGif()
                    .load(data.contents)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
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

    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
