/*
 * Fills the header row of a post with the author nickname and the formatted post date. Both values
 * come from the shared DataManager.postData rather than from the bound entry. A click anywhere on
 * the row reaches the listener with the adapter position.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.manager.DataManager;
import com.h2m.together.model.Common.MediaData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PostBottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
	Context mContext;
	TextView textProfile, textDate;
	public MainListClickListener clickListener;

	public PostBottomViewHolder(View itemView, MainListClickListener listener) {
		super(itemView);
		clickListener = listener;
		itemView.setOnClickListener(this);

		textProfile = itemView.findViewById(R.id.textProfile);
		textDate = itemView.findViewById(R.id.textDate);

		MApp.getMAppContext().setNormalFontToView(textProfile, textDate);
	}


	/**
	 * Fills the views only for the header entry (media_id -1); any other entry leaves the text
	 * views as they were.
	 */
	public void setData(MediaData mediaData, Context context) {
		this.mContext = context;

		if(mediaData.media_id == -1) {
			// The stored date must match this pattern, and it is parsed in the device's default
			// locale.
			SimpleDateFormat sform = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date dateObj = null;
			try {
				dateObj = sform.parse(DataManager.postData.date);
			} catch (ParseException e) {
				e.printStackTrace();
				// If the date cannot be parsed, the current time is shown instead of leaving the
				// field empty.
				dateObj = new Date();
			}

			// The display pattern comes from the post_date string resource, so each localized
			// resource set can format the date its own way.
			SimpleDateFormat sformDate = new SimpleDateFormat(context.getString(R.string.post_date), Locale.getDefault());
			textDate.setText(sformDate.format(dateObj));

			textProfile.setText(DataManager.postData.nickname);
		}
	}

	@Override
	public void onClick(View v) {
		// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is pending, and
		// the listener receives that value unchanged.
		clickListener.onItemClick(getAdapterPosition(), v);
	}

}
