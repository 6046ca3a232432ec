/*
 * Adapter for a post editor's list of MediaData that the user reorders by dragging. A touch-down
 * on a row's sort button asks the EditorDragListener to start a drag, and onItemMove, the
 * EditorTouchHelperCallback move hook, swaps the two entries and notifies the move. Row clicks and
 * deletes reach the static clickListener through a forwarding listener on each holder. As in the
 * other adapters, the add and delete methods change only the list and send no change notification.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.R;
import com.h2m.together.container.listener.EditorClickListener;
import com.h2m.together.container.listener.EditorDragListener;
import com.h2m.together.container.listener.EditorTouchHelperCallback;
import com.h2m.together.model.Common.MediaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditorTouchHelperCallback.OnItemMoveListener {
    private List<MediaData> mediaDataList = new ArrayList<>();
    private Context mContext;
    private final EditorDragListener dragListener;
    /**
     * Static, so one listener is shared by every EditorAdapter and the last assignment wins; if it
     * is null when a row is clicked, the forwarding call throws NullPointerException.
     */
    public static EditorClickListener clickListener;

    public EditorAdapter(Context context, EditorDragListener dragListener){
        mContext = context;
        this.dragListener = dragListener;
    }

    public void addList(List<MediaData> cc){mediaDataList.addAll(cc);}
    public void addListAtFirst(List<MediaData> cc){mediaDataList.addAll(0,cc);}
    public void addData( MediaData data ){mediaDataList.add(data);}
    public void addDataAtPosition( MediaData data , int position){mediaDataList.add(position, data);}
    /**
     * Removing and re-inserting at the same index replaces the item and keeps the list size.
     */
    public void replaceData( MediaData data , int position){mediaDataList.remove(position);mediaDataList.add(position, data);}
    public void delData(MediaData data){mediaDataList.remove(data);}
    public void delDataPosition(int position){mediaDataList.remove(position);}
    public void clear(){mediaDataList.clear();}
    public MediaData getItem( int position ){return mediaDataList.get(position);}

    public List<MediaData> getList(){return mediaDataList;}

    @Override
    public int getItemCount(){return mediaDataList.size();}
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_edit_post, parent, false);
        final EditorViewHolder editorViewHolder = new EditorViewHolder(view);
        // The holders share one static listener that forwards to this adapter's listener
        if(editorViewHolder.clickListener==null) {
            // The forwarder reads the static field at click time, so assigning clickListener after
            // the holders exist still takes effect.
            editorViewHolder.clickListener = new EditorClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    clickListener.onItemClick(position,v);
                }

                @Override
                public void onItemDelete(int position, View v) {
                    clickListener.onItemDelete(position,v);
                }
            };
        }
        return editorViewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){
        final EditorViewHolder editorViewHolder = (EditorViewHolder) holder;
        // A new touch listener replaces the old one on each bind, so it always holds the holder
        // currently bound here.
        editorViewHolder.btnSort.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MotionEvent.obtain(motionEvent);
                // The drag starts on touch-down rather than after a long press; returning false
                // leaves the event to the button's own handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(editorViewHolder);
                }
                return false;
            }
        });
        // The bounds check skips binding for a position outside the list instead of throwing.
        if(mediaDataList.size()>0 && position < mediaDataList.size()) {
            editorViewHolder.setData(mediaDataList.get(position), mContext);
        }
    }//onBindViewHolder

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A one-slot move from 0 to 1 turns [A,B,C] into [B,A,C]. A jump from 0 to 2 would swap
        // rather than shift, giving [C,B,A]. notifyItemMoved keeps the on-screen rows in step with
        // the list.
        Collections.swap(mediaDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

}
