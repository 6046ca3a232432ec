/*
 * Renders one body entry of a post as styled text, as an image with an optional caption, or as a
 * link preview, chosen by MediaData.type. setData makes the chosen layout visible and hides the
 * other two, because all three kinds share one view type and a recycled holder may have shown a
 * different kind before. Text style comes from an underscore-separated options string that is
 * passed to setOptions. Images load through Glide. Link previews are fetched by a TextCrawler,
 * whose callback later writes the title, description and thumbnail into this holder's views.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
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
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.MediaData;
import com.h2m.together.view.custom.DynamicImageView;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.squareup.picasso.Picasso;

public class PostMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	Context mContext;
	/**
	 * Created on the first link bind and reused for every later link in this holder.
	 */
	TextCrawler textCrawler;
	TextView textContents, linkURLTitle, linkURL, textImgContents;
	DynamicImageView imgContents;
	ImageView imgLink;
	RelativeLayout layoutContents, layoutLinkContents, layoutImgContents;
	View viewSpace;
	/**
	 * Holds the entry from the latest bind.
	 */
	private MediaData mediaData;
	public MainListClickListener clickListener;

	/**
	 * Built once per holder and reused, so every preview this holder requests lands in its current
	 * views.
	 */
	LinkPreviewCallback linkPreviewCallback;

	public PostMediaViewHolder(View itemView, MainListClickListener listener) {
		super(itemView);
		clickListener = listener;
		itemView.setOnClickListener(this);

		textContents = itemView.findViewById(R.id.textContents);
		linkURLTitle = itemView.findViewById(R.id.linkURLTitle);
		linkURL = itemView.findViewById(R.id.linkURL);
		viewSpace = itemView.findViewById(R.id.viewSpace);
		imgLink = itemView.findViewById(R.id.imgLink);
		imgContents = itemView.findViewById(R.id.imgContents);
		textImgContents = itemView.findViewById(R.id.textImgContents);

		layoutContents = itemView.findViewById(R.id.layoutContents);
		layoutLinkContents = itemView.findViewById(R.id.layoutLinkContents);
		layoutImgContents = itemView.findViewById(R.id.layoutImgContents);

		MApp.getMAppContext().setNormalFontToView(linkURL, linkURLTitle, textImgContents);
	}


	public void setData(MediaData mediaData, Context context) {
		this.mContext = context;
		this.mediaData = mediaData;

		// Only the first adapter position shows viewSpace; every other row hides it.
		if(getAdapterPosition() == 0) {
			viewSpace.setVisibility(View.VISIBLE);
		} else {
			viewSpace.setVisibility(View.GONE);
		}

		// 텍스트
		if(mediaData.type == Definition.POST_TYPE_TEXT) {
			textContents.setVisibility(View.VISIBLE);
			layoutLinkContents.setVisibility(View.GONE);
			layoutImgContents.setVisibility(View.GONE);

			textContents.setText(mediaData.contents);

			// 옵션 형식: 크기_색상_정렬_굵기
			String[] arrStr = mediaData.options.split("_");
			// Needs four integer parts, or Integer.valueOf / the array index throws. For example,
			// "18_2000_17_1" gives 18sp, blue, gravity 17 (Gravity.CENTER) and the bold font.
			setOptions(Integer.valueOf(arrStr[0]), Integer.valueOf(arrStr[1]), Integer.valueOf(arrStr[2]), Integer.valueOf(arrStr[3]));
		}

		// 이미지
		else if(mediaData.type == Definition.POST_TYPE_IMAGE) {
			layoutImgContents.setVisibility(View.VISIBLE);
			textContents.setVisibility(View.GONE);
			layoutLinkContents.setVisibility(View.GONE);

			// 상세 텍스트
			if(mediaData.options != null && mediaData.options.length() > 0) {
				// For images, options holds the caption text instead of style codes, and the
				// caption is shown only when that text is non-empty.
				textImgContents.setVisibility(View.VISIBLE);
				textImgContents.setText(mediaData.options);
			} else {
				textImgContents.setVisibility(View.GONE);
			}

			// A holder that has been laid out before pins its current width and height into its
			// layout params before the new image loads.
			if(imgContents.getHeight() > 0) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgContents.getLayoutParams();
				lp.width = imgContents.getWidth();
				lp.height = imgContents.getHeight();
				imgContents.setLayoutParams(lp);
			}

			// 이미지 로드
			if(mediaData.contents.contains(".gif")) {
				// A URL containing ".gif" anywhere loads as an animated GIF and caches the decoded
				// resource on disk. Any other URL loads as a plain drawable. Both fade in.
				Glide.with(mContext)
					.asGif()
					.load(mediaData.contents)
					.transition(DrawableTransitionOptions.withCrossFade())
					.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
					.into(imgContents);
			} else {
				Glide.with(mContext)
					.load(mediaData.contents)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(imgContents);
			}
		}

		// 링크 Preview
		else if(mediaData.type == Definition.POST_TYPE_LINK) {
			layoutLinkContents.setVisibility(View.VISIBLE);
			layoutImgContents.setVisibility(View.GONE);
			textContents.setVisibility(View.GONE);

			// Until the preview arrives, the title shows the raw URL and the description is blank.
			linkURLTitle.setText(mediaData.contents);
			linkURL.setText("");

			if(textCrawler == null) textCrawler = new TextCrawler();

			if(linkPreviewCallback == null) {
				linkPreviewCallback = new LinkPreviewCallback() {
					@Override
					public void onPos(final SourceContent sourceContent, boolean b) {
						try {
							if(sourceContent.getImages().size() > 0) {
								String img = sourceContent.getImages().get(0);
								// Only the first scraped image is used, and absolute http(s) URLs
								// pass through unchanged.
								if (img.startsWith("http://") || img.startsWith("https://")) {
									Picasso.with(mContext).load(img).fit().into(imgLink);
								} else {
									String url = "http:" + img;
									if (!url.startsWith("http://")) url = "http://" + img;
									Picasso.with(mContext).load(url).fit().into(imgLink);
								}
							} else {
								imgLink.setImageResource(R.drawable.write_link);
							}
						} catch(Exception e) {
							// Any exception while picking or loading the image falls back to the
							// write_link placeholder.
							imgLink.setImageResource(R.drawable.write_link);
						}
						// Title and description are set whether the image step succeeded or not.
						linkURLTitle.setText(sourceContent.getTitle());
						linkURL.setText(sourceContent.getDescription());
					}

					@Override
					public void onPre() {

					}
				};
			}

			// The crawl runs asynchronously and reports back through onPos.
			textCrawler.makePreview(linkPreviewCallback, mediaData.contents);
		}
	}

	/**
	 * Sets size in sp, passes align straight to setGravity as a Gravity flag value, and uses the
	 * normal font for bold 0 and the bold font otherwise. It reads mContext for colors, so it must
	 * run after setData has stored the context.
	 */
	public void setOptions(int textSize, int color, int align, int bold) {
		// 사이즈
		textContents.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		// 색상
		if(color == 1000) {
			textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_black));
		} else if(color == 2000) {
			textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_blue));
		} else if(color == 3000) {
			textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_pink));
		} else if(color == 4000) {
			textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_yellow));
		} else if(color == 5000) {
			textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_dark_gray));
		} else {
			// Any color code other than 1000 to 5000 falls back to black, the same as 1000.
			textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_black));
		}

		// 정렬
		textContents.setGravity(align);
		// Bold
		if(bold == 0) {
			MApp.getMAppContext().setNormalFontToView(textContents);
		} else {
			MApp.getMAppContext().setBoldFontToView(textContents);
		}
	}


	@Override
	public void onClick(View v) {
		// Passes the adapter position, which can be -1 during a pending removal.
		clickListener.onItemClick(getAdapterPosition(), v);
	}

}
