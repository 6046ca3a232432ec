/*
 * Shows one tag row: setData keeps the bound TagData and shows its tag text. A click anywhere on
 * the row calls the static clickListener with the adapter position.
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

public class TagListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	TextView textTag;

	public TagData tagData;
	/**
	 * Static and shared by every holder. TagListAdapter fills it when it creates its first holder.
	 */
	public static TagClickListener clickListener;

	public TagListViewHolder(View itemView) {
		super(itemView);
		itemView.setOnClickListener(this);

		textTag = itemView.findViewById(R.id.textTag);

		MApp.getMAppContext().setNormalFontToView(textTag);
	}

	public void setData(TagData data, Context context) {
		this.tagData = data;
		textTag.setText(data.tag);
	}

	@Override
	public void onClick(View v) {
		// Throws NullPointerException if no adapter has created a holder yet, since clickListener
		// is still null.
		clickListener.onItemClick(getAdapterPosition(), v);
	}

}
