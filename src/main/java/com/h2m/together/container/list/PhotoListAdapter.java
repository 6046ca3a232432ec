/*
 * Lays out PostData entries as cardview_list_photo cards, each bound by a PhotoListViewHolder that
 * receives this adapter's MainListClickListener. The mutators edit only the backing list and leave
 * notification to the caller.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.R;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.model.Common.PostData;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter class for cardviews
 */
public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int VIEW_TYPE_CONTENTS = 0;

    public MainListClickListener clickListener;
    List<PostData> postDataList = new ArrayList<>();
    Context mContext;

    public PhotoListAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList(List<PostData> list) {
        postDataList.addAll(list);
    }

    public void addListAtFirst(List<PostData> list) {
        postDataList.addAll(0, list);
    }

    public void addData(PostData postData) {
        postDataList.add(postData);
    }

    /**
     * Removes the first entry equal to postData, if there is one.
     */
    public void delData(PostData postData) {
        postDataList.remove(postData);
    }

    public void clear() {
        postDataList.clear();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public PostData getItem(int index) {
        return postDataList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // post_id serves as the item id; RecyclerView relies on it only when stable ids are
        // enabled with setHasStableIds(true).
        return postDataList.get(position).post_id;
    }

    @Override
    public int getItemCount() {
        return postDataList.size();
    }

    /**
     * Replaces the entry at position and keeps the list size; position must be in [0, size).
     */
    public void addDataReplace(PostData postData, int position) {
        postDataList.remove(position);
        postDataList.add(position, postData);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_photo, parent, false);
        RecyclerView.ViewHolder vh = new PhotoListViewHolder(v, clickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoListViewHolder viewHolder = (PhotoListViewHolder) holder;
        // Skips binding only when the list is empty; when the list has entries, position is read
        // directly.
        if(postDataList.size() > 0) {
            viewHolder.setData(postDataList.get(position), mContext);
        }
    }


}
