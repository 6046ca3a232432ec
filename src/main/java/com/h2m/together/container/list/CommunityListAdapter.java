/*
 * RecyclerView adapter over a mutable list of PostData for the community list. Like the comment
 * adapter, its mutators send no change notifications, so callers must call a notify method
 * afterwards. Each row inflates listview_community_list into a CommunityListViewHolder that shares
 * the adapter's MainListClickListener, and binding passes the item and the adapter's context to
 * setData.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.R;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.model.Common.PostData;

import java.util.ArrayList;
import java.util.List;

public class CommunityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<PostData> postDataList =  new ArrayList<>();
    public MainListClickListener clickListener;
    Context mContext;

    public CommunityListAdapter(Context context, MainListClickListener clickListener ){
        this.clickListener = clickListener;
        mContext = context;
    }

    /**
     * None of these mutators call notifyDataSetChanged or the notifyItem methods.
     */
    public void addList( List<PostData> cc ){ postDataList.addAll(cc); }
    public void addListAtFirst(List<PostData> cc){ postDataList.addAll(0,cc); }
    public void addData( PostData data ){
        postDataList.add(data);
    }
    public void delData(PostData data){ postDataList.remove(data);}
    public void clear(){ postDataList.clear(); }
    /**
     * Unlike CommentAdapter.getCommentItem, an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public PostData getItem( int position ){return postDataList.get(position);}
    @Override
    public long getItemId(int position){return postDataList.get(position).post_id;}
    @Override
    public int getItemCount(){return postDataList.size();}

    /**
     * Removing and re-inserting at the same index keeps the list size and order. An invalid
     * position throws before anything changes.
     */
    public void addDataReplace(PostData postData, int position) {
        postDataList.remove(position);
        postDataList.add(position,postData);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_community_list, parent, false);
        RecyclerView.ViewHolder holder = new CommunityListViewHolder(view, clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        if(postDataList.size()>0)
            ((CommunityListViewHolder)holder).setData(postDataList.get(position),mContext);
    }

}
