/*
 * RecyclerView adapter over a mutable list of CommentData. Its add and delete methods change only
 * the list and send no change notification, so callers must call a notify method afterwards. Each
 * row inflates listview_comment into a CommentViewHolder that shares the adapter's click listener,
 * and binding passes the item and the adapter's context to setData.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.R;
import com.h2m.together.container.listener.CommentClickListener;
import com.h2m.together.model.Common.CommentData;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CommentData> commentDataList =  new ArrayList<>();
    public CommentClickListener cclickListener;
    Context mContext;
    public CommentAdapter(Context context, CommentClickListener clickListener ){
        mContext = context;
        cclickListener = clickListener;
    }

    /**
     * None of these mutators call notifyDataSetChanged or the notifyItem methods.
     */
    public void addCommentList(List<CommentData> cc){commentDataList.addAll(cc);}
    public void addCommentListAtFirst(List<CommentData> cc){commentDataList.addAll(0,cc);}
    public void addCommentData( CommentData data ){commentDataList.add(data);}
    /**
     * Inserting at a position past the list size throws IndexOutOfBoundsException.
     */
    public void addCommentDataAtPosition( CommentData data , int position){commentDataList.add(position, data);}

    /**
     * Removes the first entry equal to data according to CommentData.equals.
     */
    public void delCommentData(CommentData data){commentDataList.remove(data);}
    public void delCommentDataAtPosition(int position){commentDataList.remove(position);}
    /**
     * Returns null for an out-of-range position instead of throwing, unlike getItemId.
     */
    public CommentData getCommentItem(int position){ try{return commentDataList.get(position);}catch (java.lang.IndexOutOfBoundsException e){return null;}}
    /**
     * Returns the live list, so changes made through it change the adapter's data directly.
     */
    public List<CommentData> getCommentList(){ return commentDataList;}
    @Override
    public long getItemId(int position){return commentDataList.get(position).comment_id;}
    public void clear(){commentDataList.clear();}
    @Override
    public int getItemCount(){return commentDataList.size();}
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_comment, parent, false);
        RecyclerView.ViewHolder holder = new CommentViewHolder(view, cclickListener);
        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // The size check keeps an empty list from throwing, though RecyclerView only binds
        // positions below getItemCount.
        if(commentDataList.size()>0)
            ((CommentViewHolder)holder).setData(commentDataList.get(position),mContext);
    }
}
