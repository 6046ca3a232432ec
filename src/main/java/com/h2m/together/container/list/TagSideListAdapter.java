/*
 * Backs the side tag list: it keeps one TagData list and shows it in tablecell_tag_side rows as
 * TagSideViewHolder. On first holder creation it installs, in TagSideViewHolder's static
 * clickListener, a bridge to this class's static clickListener. These static fields are separate
 * from TagListAdapter's, so the two tag lists take separate listeners. The list edits notify
 * nothing, so the caller refreshes the view.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.R;
import com.h2m.together.container.listener.TagClickListener;
import com.h2m.together.model.Common.TagData;

import java.util.ArrayList;
import java.util.List;

public class TagSideListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context mContext;
	List<TagData> tagDataList = new ArrayList<>();
	/**
	 * Static, so it is shared by every TagSideListAdapter instance; it must be set before a row is
	 * clicked.
	 */
	public static TagClickListener clickListener;

	public TagSideListAdapter(Context context) {
		this.mContext = context;
	}

	public void addList(List<TagData> dataList) {
		tagDataList.addAll(dataList);
	}

	public void addListAtFirst(List<TagData> dataList) {
		tagDataList.addAll(0, dataList);
	}

	public void addData(TagData tagData) {
		tagDataList.add(tagData);
	}

	public void delData(TagData tagData) {
		tagDataList.remove(tagData);
	}

	public void clear() {
		tagDataList.clear();
	}

	/**
	 * Throws IndexOutOfBoundsException for an invalid position.
	 */
	public TagData getItem(int position) {
		return tagDataList.get(position);
	}

	@Override
	public int getItemCount() {
		return tagDataList.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		View tableCellNotice = LayoutInflater.from(parent.getContext()).inflate(R.layout.tablecell_tag_side, parent, false);
		TagSideViewHolder mViewHolder = new TagSideViewHolder(tableCellNotice);

		// 뷰홀더 클릭을 어댑터의 리스너로 전달
		if(TagSideViewHolder.clickListener == null) {
			// Installed only once. The bridge reads the adapter's clickListener at click time, so
			// a later reassignment still applies.
			TagSideViewHolder.clickListener = new TagClickListener() {
				@Override
				public void onItemClick(int pos, View v) {
					clickListener.onItemClick(pos, v);
				}
			};
		}

		return mViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The size check covers only an empty list; any non-empty list still needs a valid
		// position.
		if(tagDataList.size() > 0) {
			TagSideViewHolder mViewHolder = (TagSideViewHolder) viewHolder;
			mViewHolder.setData(tagDataList.get(position), mContext);
		}
	}



}
