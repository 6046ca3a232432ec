/*
 * Shows one row of the side tag list with the tag text. A spacer view appears only on the first
 * row, and a click anywhere on the row reaches the static clickListener with the adapter position.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.listener.TagClickListener;
import com.h2m.together.model.Common.TagData;

public class TagSideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	TextView textTag;
	View firstSpace;

	public TagData tagData;
	/**
	 * Static and shared by every holder. TagSideListAdapter fills it when it creates its first
	 * holder.
	 */
	public static TagClickListener clickListener;

	public TagSideViewHolder(View itemView) {
		super(itemView);
		itemView.setOnClickListener(this);

		firstSpace = itemView.findViewById(R.id.firstSpace);
		textTag = itemView.findViewById(R.id.textTag);

		MApp.getMAppContext().setNormalFontToView(textTag);
	}

	public void setData(TagData data, Context context) {
		this.tagData = data;
		textTag.setText(data.tag);

		// Because the spacer depends on position, a recycled holder moved into or out of position
		// 0 switches it on the next bind.
		if(getAdapterPosition() == 0) {
			firstSpace.setVisibility(View.VISIBLE);
		} else {
			firstSpace.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Passes the adapter position, which can be -1 while a removal is pending.
		clickListener.onItemClick(getAdapterPosition(), v);
	}

}
