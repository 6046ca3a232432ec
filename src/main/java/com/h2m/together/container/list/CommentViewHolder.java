/*
 * Binds one comment row. It shows the nickname and a relative age, and moves a leading "@name"
 * reply target into its own view. Rows whose nickname equals the saved "nickname" preference get a
 * different background and a visible menu button. The click handlers set in the constructor report
 * the holder's current adapter position to the shared CommentClickListener: the menu button calls
 * onItemMenu, the reply text onItemType and the nickname onItemProfile, the last two with the
 * value 1.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.listener.CommentClickListener;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.CommentData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    TextView textNickname,textDate,textComment,textRecommentName,textRecomment;
    CommentData commentData;
    Button btnMenu;
    RelativeLayout layoutBackground;
    public CommentClickListener cclickListener;
    Context mContext;

    public CommentViewHolder(View v, CommentClickListener clickListener) {
        super(v);
        cclickListener = clickListener;
        textNickname = (TextView)v.findViewById(R.id.textNickname);
        textDate = (TextView)v.findViewById(R.id.textDate);
        textComment = (TextView)v.findViewById(R.id.textComment);
        textRecommentName = (TextView)v.findViewById(R.id.textRecommentName);
        textRecomment = (TextView)v.findViewById(R.id.textRecomment);
        layoutBackground = (RelativeLayout)v.findViewById(R.id.layoutBackground);
        btnMenu = (Button)v.findViewById(R.id.btnMenu);

        // Typefaces are applied once when the holder is created, so a later font change shows only
        // in newly created holders.
        MApp.getMAppContext().setNormalFontToView(textNickname,textDate,textComment,textRecomment,textRecommentName);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it stays right after items shift; it is
                // RecyclerView.NO_POSITION (-1) when the holder is not bound to an adapter
                // position.
                cclickListener.onItemMenu(getAdapterPosition(), view);
            }
        });

        textRecomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cclickListener.onItemType(getAdapterPosition(),1);
            }
        });

        textNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cclickListener.onItemProfile(getAdapterPosition(),1);
            }
        });
    }

    public void setData(final CommentData data, Context context ) {
        mContext = context;
        commentData = data;
        textNickname.setText(data.nickname);

        // A date string that fails to parse is replaced by the current time, so the difference
        // passed to getBeforeTime comes out at or near zero.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d1 = null;
        try {d1 = dtFormat.parse(data.date);} catch (ParseException e) {e.printStackTrace();d1=new Date();}
        Date d2 = new Date();
        long diffGab = UtilManager.getDiffDate(d1,d2);
        String dateString = UtilManager.getBeforeTime(context,diffGab);
        textDate.setText(dateString);

        // A leading "@name" marks a reply and is shown separately
        String commentString = data.comment;
        // For "@kim thanks", the first space-separated token "@kim" goes to textRecommentName and
        // the body becomes "thanks". A comment of just "@kim" has no "@kim " to remove, so it
        // shows both as the name and as the text. Every occurrence of "@kim " in the comment is
        // removed, not only the first.
        if(data.comment.startsWith("@")){
            String[] str = data.comment.split(" ");
            String recomment = str[0];
            textRecommentName.setText(recomment);
            textRecommentName.setVisibility(View.VISIBLE);
            commentString = data.comment.replace(recomment+" ", "");
        }
        else{
            // The reply name has to be hidden explicitly, because a recycled holder may still show
            // the previous comment's.
            textRecommentName.setVisibility(View.GONE);
        }
        textComment.setText(commentString);

        String savedNickname = MApp.getMAppContext().getDataManager().getPrefString("nickname","");
        // contentEquals needs an exact, case-sensitive match. Both branches set the background and
        // menu visibility, so a recycled row never keeps the previous comment's styling.
        if(data.nickname.contentEquals(savedNickname)){
            layoutBackground.setBackgroundResource(R.drawable.my_background);
            btnMenu.setVisibility(View.VISIBLE);
        }
        else{
            layoutBackground.setBackgroundResource(R.drawable.post_background);
            btnMenu.setVisibility(View.GONE);
        }

    }//setData
}
