/*
 * Backs a RecyclerView of post entries held in one MediaData list. The add, remove and clear
 * methods only edit that list and call no notify method, so the caller has to notify the adapter
 * before the view redraws. getItemViewType picks the header row for any entry whose media_id is -1
 * and the media row otherwise. onCreateViewHolder inflates the matching holder and gives it the
 * shared click listener, and onBindViewHolder passes the entry and the stored Context to that
 * holder's setData.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.R;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.model.Common.MediaData;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context mContext;
	List<MediaData> mediaDataList = new ArrayList<>();
	public MainListClickListener mclickListener;
	static final int VIEW_TYPE_CONTENTS = 0;
	static final int VIEW_TYPE_TOP = 1;

	public PostAdapter(Context context, MainListClickListener clickListener) {
		this.mContext = context;
		mclickListener = clickListener;
	}

	public void addMediaList(List<MediaData> mediaList) {
		mediaDataList.addAll(mediaList);
	}

	public void addMediaListAtFirst(List<MediaData> mediaList) {
		mediaDataList.addAll(0, mediaList);
	}

	public void addMediaData(MediaData mediaData) {
		mediaDataList.add(mediaData);
	}

	/**
	 * pos must lie between 0 and the current size inclusive, or List.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addMediaDataAtPosition(MediaData mediaData, int pos) {
		mediaDataList.add(pos, mediaData);
	}

	/**
	 * Removes only the first entry equal to mediaData by equals; an entry that is not in the list
	 * leaves it unchanged.
	 */
	public void delMediaData(MediaData mediaData) {
		mediaDataList.remove(mediaData);
	}

	/**
	 * Returns null instead of throwing when pos is out of range; for example, pos 5 on a 3-item
	 * list gives null.
	 */
	public MediaData getMediaItem(int pos) {
		try {
			return mediaDataList.get(pos);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Hands out the backing list itself, so changes made through it change what the adapter shows.
	 */
	public List<MediaData> getMediaList() {
		return mediaDataList;
	}

	public void clearMedia() {
		mediaDataList.clear();
	}

	/**
	 * Same effect as clearMedia; both empty the one backing list.
	 */
	public void clear() {
		mediaDataList.clear();
	}

	@Override
	public int getItemCount() {
		return mediaDataList.size();
	}

	/**
	 * Indexes the list with no bounds check, so position must be a valid index.
	 */
	@Override
	public int getItemViewType(int position) {
		// 탑 이미지 타입 체크
		if (mediaDataList.get(position).media_id == -1) {
			return VIEW_TYPE_TOP;
		}

		return VIEW_TYPE_CONTENTS;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;

		switch (viewType) {
			case VIEW_TYPE_CONTENTS:
				View mediaView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_post_media, parent, false);
				holder = new PostMediaViewHolder(mediaView, mclickListener);
				break;

			case VIEW_TYPE_TOP:
				View topView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_post_bottom, parent, false);
				holder = new PostBottomViewHolder(topView, mclickListener);
				break;

			// Unreachable while getItemViewType returns only 0 or 1; it falls back to the media
			// row.
			default:
				View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_post_media, parent, false);
				holder = new PostMediaViewHolder(defaultView, mclickListener);
				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case VIEW_TYPE_CONTENTS:
				// An out-of-range position skips the bind, so the recycled holder keeps whatever
				// it showed before.
				if (mediaDataList.size() > 0 && position < mediaDataList.size()) {
					((PostMediaViewHolder) holder).setData(mediaDataList.get(position), mContext);
				}
				break;

			case VIEW_TYPE_TOP:
				((PostBottomViewHolder) holder).setData(mediaDataList.get(position), mContext);
				break;
		}
	}
}
