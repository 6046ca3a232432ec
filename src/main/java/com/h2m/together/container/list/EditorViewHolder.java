/*
 * Renders one editor entry as a text block, an image with an editable caption, or a link preview,
 * and chooses the visible layout from MediaData.type in setData. Text entries carry their styling
 * in the options string, which setData splits and passes to setOptions. For images, the caption
 * EditText writes each edit straight back into the bound MediaData.options. Link entries show the
 * raw URL at once and are filled in later, when TextCrawler calls back with the page title,
 * description and first image. Taps and deletions go out through a static EditorClickListener
 * shared by every holder.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.listener.EditorClickListener;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.MediaData;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

public class EditorViewHolder extends RecyclerView.ViewHolder {
    /**
     * Expose the public share data for one media contents from outside
     */
    public MediaData mediaData;
    /**
     * Public so outside code can reach the sort button directly; no listener is attached to it
     * here.
     */
    public final Button btnSort;
    /**
     * Static, so the listener assigned last serves every holder of this class.
     */
    public static EditorClickListener clickListener;
    /**
     * The callback and the crawler are created on the first link bind and reused by later link
     * binds of this holder.
     */
    LinkPreviewCallback linkPreviewCallback;
    TextCrawler textCrawler;

    Context mContext;
    RelativeLayout layoutContents, layoutLinkContents, layoutImgContents;
    ImageView imgContents, imgLink;
    TextView textContents, linkURLTitle, linkURL;
    EditText editImgContents;
    Button btnDelete;

    public EditorViewHolder(View v) {
        super(v);

        textContents = v.findViewById(R.id.textContents);
        linkURLTitle = v.findViewById(R.id.linkURLTitle);
        linkURL = v.findViewById(R.id.linkURL);
        imgLink = v.findViewById(R.id.imgLink);
        imgContents = v.findViewById(R.id.imgContents);
        editImgContents = v.findViewById(R.id.editImgContents);
        btnSort = v.findViewById(R.id.btnSort);
        btnDelete = v.findViewById(R.id.btnDelete);

        layoutContents = v.findViewById(R.id.layoutContents);
        layoutLinkContents = v.findViewById(R.id.layoutLinkContents);
        layoutImgContents = v.findViewById(R.id.layoutImgContents);

        MApp.getMAppContext().setNormalFontToView(linkURL, linkURLTitle, editImgContents);

        editImgContents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes into whichever MediaData is bound at that moment; the setText call in
                // setData also fires this and stores the same caption back.
                mediaData.options = s.toString();
            }
        });

        layoutContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // mediaData must be assigned before editImgContents.setText below, because that call fires
        // the watcher, which would otherwise write the caption into the previously bound item.
        mediaData = data;

        // Contents type
        // 0: Text, 1: Image, 2: Link
        if(data.type == Definition.POST_TYPE_TEXT) {
            textContents.setVisibility(View.VISIBLE);
            layoutLinkContents.setVisibility(View.GONE);
            layoutImgContents.setVisibility(View.GONE);
            textContents.setText(data.contents);
            // options format: textSize_color_gravity_font
            String[] option = data.options.split("_");
            // Example: options "18_2000_17_1" gives 18sp text, blue, gravity 17 (Gravity.CENTER)
            // and bold. Fewer than four parts, or a part that is not a number, makes this throw.
            setOptions(Integer.valueOf(option[0]), Integer.valueOf(option[1]),
                    Integer.valueOf(option[2]), Integer.valueOf(option[3]));
        }
        else if(data.type == Definition.POST_TYPE_IMAGE) {
            layoutImgContents.setVisibility(View.VISIBLE);
            textContents.setVisibility(View.GONE);
            layoutLinkContents.setVisibility(View.GONE);

            // Clears the recycled holder's old picture before Glide loads the new one.
            imgContents.layout(0, 0, 0, 0);
            imgContents.setImageResource(0);
            imgContents.setImageDrawable(null);
            imgContents.setImageURI(null);

            editImgContents.setText(data.options);

            // The ".gif" substring test picks an animated GIF request. Both branches center-crop
            // to the view, and only GIFs are disk-cached with DiskCacheStrategy.ALL.
            if(data.contents.contains(".gif")) {
                Glide.with(context).asGif().load(data.contents)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(imgContents);
            }
            else
                Glide.with(context)
                    .load(data.contents)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                    .into(imgContents);
        }
        else if(data.type == Definition.POST_TYPE_LINK) {
            layoutLinkContents.setVisibility(View.VISIBLE);
            layoutImgContents.setVisibility(View.GONE);
            textContents.setVisibility(View.GONE);

            // The raw URL stands in as the title and the description is blanked until the preview
            // callback replaces both.
            linkURLTitle.setText(data.contents);
            linkURL.setText("");

            // Fetch the link preview
            if(textCrawler == null)
                textCrawler = new TextCrawler();

            // The callback reads mContext when it runs, so it uses the context from the latest
            // setData call, not the one in effect when it was created.
            if(linkPreviewCallback == null) {
                linkPreviewCallback = new LinkPreviewCallback() {
                    @Override
                    public void onPos(final SourceContent sourceContent, final boolean isNull) {
                        try {
                            // Only the first image the crawler found is used; an empty list shows
                            // the write_link placeholder.
                            if (sourceContent.getImages().size() > 0) {
                                String url = sourceContent.getImages().get(0);
                                // Image URL without a scheme
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    String fullUrl = "http:" + url;
                                    if (!fullUrl.startsWith("http://"))
                                        fullUrl = "http://" + url;

                                    Glide.with(mContext).load(fullUrl)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(imgLink);
                                } else {
                                    Glide.with(mContext).load(url)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(imgLink);
                                }
                            } else
                                imgLink.setImageResource(R.drawable.write_link);
                        } catch (Exception e) {
                            // Default image
                            imgLink.setImageResource(R.drawable.write_link);
                        }

                        // Runs whatever happened with the image, replacing the placeholder URL
                        // text with the page title and description.
                        linkURLTitle.setText(sourceContent.getTitle());
                        linkURL.setText(sourceContent.getDescription());
                    }

                    @Override
                    public void onPre() {

                    }
                };
            }

            // Starts the crawl for the item's URL; results arrive later through onPos.
            textCrawler.makePreview(linkPreviewCallback, data.contents);
        }
    }

    /**
     * Applies the decoded text options. Size is set in sp. Color codes 1000 to 5000 map to black,
     * blue, pink, yellow and dark gray, and any other value gives black. align is passed to
     * setGravity unchanged. Font 0 is normal and any other value is bold.
     */
    public void setOptions(int textSize, int color, int align, int font) {
        // Textsize setting
        textContents.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Color setting
        if(color == 1000) {
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_black));
        }
        else if(color == 2000) {
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_blue));
        }
        else if(color == 3000) {
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_pink));
        }
        else if(color == 4000) {
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_yellow));
        }
        else if(color == 5000) {
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_dark_gray));
        }
        else
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_black));

        // Align setting
        textContents.setGravity(align);

        // Font family setting
        if(font == 0)
            MApp.getMAppContext().setNormalFontToView(textContents);
        else
            MApp.getMAppContext().setBoldFontToView(textContents);
    }
}
