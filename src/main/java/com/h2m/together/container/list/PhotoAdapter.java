/*
 * Shows a list of MediaData in PhotoMediaViewHolder rows inflated from listview_photo_media, and
 * gives each holder the MainListClickListener passed to the constructor. The mutators change only
 * the backing list and do not notify the adapter, so callers must follow them with the matching
 * notify call.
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
import com.h2m.together.model.Common.MediaData;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<MediaData> mediaDataList = new ArrayList<>();
    public MainListClickListener mclickListener;

    public PhotoAdapter(Context mContext, MainListClickListener clickListener) {
        this.mContext = mContext;
        this.mclickListener = clickListener;
    }

    public void addMediaList(List<MediaData> arrayList) {
        mediaDataList.addAll(arrayList);
    }

    public void addMediaListAtFirst(List<MediaData> arrayList) {
        mediaDataList.addAll(0, arrayList);
    }
    public void addMediaData(MediaData data) {
        mediaDataList.add(data);
    }

    public void addMediaDataAtPosition(MediaData data, int position) {
        mediaDataList.add(position, data);
    }

    public void delMediaData(MediaData data) {
        mediaDataList.remove(data);
    }

    /**
     * Returns null instead of throwing when index is outside the list, so callers must check the
     * result for null.
     */
    public MediaData getMediaItem(int index) {
        try {
            return mediaDataList.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Returns the live backing list; edits made through it change what is shown.
     */
    public List<MediaData> getMediaList() {
        return mediaDataList;
    }

    /**
     * Same effect as clear(): both empty the list without notifying.
     */
    public void clearMedia() {
        mediaDataList.clear();
    }

    public void clear() {
        mediaDataList.clear();
    }


    @Override
    public int getItemCount() {
        return mediaDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_photo_media, parent, false);
        // The listener is handed to each holder here rather than through a static field.
        RecyclerView.ViewHolder vh = new PhotoMediaViewHolder(v, mclickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoMediaViewHolder viewHolder = (PhotoMediaViewHolder) holder;
        // Binds only for a position inside the list; otherwise the recycled row keeps its previous
        // content.
        if(mediaDataList.size() > 0) {
            if(position < mediaDataList.size())
                viewHolder.setData(mediaDataList.get(position), mContext);
        }
    }
}
