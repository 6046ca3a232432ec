/*
 * Keeps an ordered list of MediaData for a RecyclerView and binds each entry into an
 * EditorPhotoViewHolder inflated from cardview_edit_photo. The add, replace and delete methods
 * change only the backing list and never notify the adapter, so callers must follow them with the
 * matching notify call. Drag reordering arrives through onItemMove. Clicks travel through two
 * static listeners: the holder's field is set once to a forwarder that calls this adapter's static
 * clickListener.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.R;
import com.h2m.together.container.listener.EditorClickListener;
import com.h2m.together.container.listener.EditorTouchHelperCallback;
import com.h2m.together.model.Common.MediaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditorPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements EditorTouchHelperCallback.OnItemMoveListener {
    private Context mContext;
    private List<MediaData> mediaDataList = new ArrayList<>();

    public EditorPhotoAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void addList(List<MediaData> mediaList) {
        mediaDataList.addAll(mediaList);
    }

    public void addListAtFirst(List<MediaData> mediaList) {
        mediaDataList.addAll(0, mediaList);
    }

    public void addData(MediaData data) {
        mediaDataList.add(data);
    }

    public void addDataAtPosition(MediaData data, int position) {
        mediaDataList.add(position, data);
    }

    /**
     * Precondition: position is in [0, size). The entry there is swapped for data and the list
     * size stays the same.
     */
    public void replaceData(MediaData data, int position) {
        mediaDataList.remove(position);
        mediaDataList.add(position, data);
    }

    /**
     * Removes only the first entry that equals data; does nothing if none matches.
     */
    public void delData(MediaData data) {
        mediaDataList.remove(data);
    }

    public void delDataPosition(int position) {
        mediaDataList.remove(position);
    }

    public void clear() {
        mediaDataList.clear();
    }

    public MediaData getItem(int index) {
        return mediaDataList.get(index);
    }

    /**
     * Returns the live backing list rather than a copy, so edits made through it change what the
     * adapter shows.
     */
    public List<MediaData> getList() {
        return mediaDataList;
    }

    @Override
    public int getItemCount() {
        return mediaDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_edit_photo, parent, false);
        RecyclerView.ViewHolder vh = new EditorPhotoViewHolder(v);

        // Set only while the holder's shared static field is empty, so it is installed once for
        // all holders. The forwarder reads this class's static clickListener at click time, so
        // that field can be assigned later.
        if(EditorPhotoViewHolder.clickListener == null) {
            EditorPhotoViewHolder.clickListener = new EditorClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    clickListener.onItemClick(position, view);
                }
                @Override
                public void onItemDelete(int position, View view) {
                    clickListener.onItemDelete(position, view);
                }
            };
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditorPhotoViewHolder viewHolder = (EditorPhotoViewHolder) holder;

        // Binds only when position lies inside the list; otherwise the recycled holder keeps
        // whatever it showed before.
        if(mediaDataList.size() > 0) {
            if(position < mediaDataList.size())
                viewHolder.setData(mediaDataList.get(position), mContext);
        }
    }

    /**
     * Swaps the dragged item with its target and notifies the list.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Example: [A, B, C] moved from 0 to 1 becomes [B, A, C]; returning true accepts the move.
        Collections.swap(mediaDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public static EditorClickListener clickListener;
}
