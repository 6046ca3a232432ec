/*
 * Binds one post row in the community list. It shows the title, nickname, a date or relative age,
 * the comment and heart counts, and an optional image and text body. The tag line is shown or
 * hidden according to user preferences. A tap anywhere on the row goes to
 * MainListClickListener.onItemClick with the holder's current adapter position.
 */
package com.h2m.together.container.list;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.PostData;
import com.h2m.together.view.custom.SquareImageView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommunityListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    TextView textNickname, textDate, textTitle, textComment, textHeart, textTag,textContents;
    RelativeLayout layoutImgContents, layoutInfo;
    SquareImageView imgContents;
    public MainListClickListener clickListener;
    public PostData postData;

    public CommunityListViewHolder(View v, MainListClickListener listener) {
        super(v);
        clickListener = listener;
        // The whole row is the click target; onClick forwards the adapter position, which is -1
        // when the holder is not bound.
        v.setOnClickListener(this);
        initView(v);
        setBtnClickListener();
    }

    public void initView(View v){
        textNickname = (TextView)v.findViewById(R.id.textNickname);
        textDate = (TextView)v.findViewById(R.id.textDate);
        textTitle = (TextView)v.findViewById(R.id.textTitle);
        textComment = (TextView)v.findViewById(R.id.textComment);
        textHeart = (TextView)v.findViewById(R.id.textHeart);
        textContents = (TextView)v.findViewById(R.id.textContents);
        textTag = (TextView)v.findViewById(R.id.textTag);
        layoutImgContents = (RelativeLayout)v.findViewById(R.id.layoutImgContents);
        layoutInfo = (RelativeLayout)v.findViewById(R.id.layoutInfo);
        imgContents = (SquareImageView)v.findViewById(R.id.imgContents);

        // Fonts are applied once per holder, so a font change shows only in newly created holders;
        // the title alone gets the bold typeface.
        MApp.getMAppContext().setNormalFontToView(textNickname,textDate,textComment,textHeart,textTag,textContents);
        MApp.getMAppContext().setBoldFontToView(textTitle);
    }

    public void setData( PostData data, Context context ){
        postData = data;
        String title = data.title;

        textTitle.setText(title);
        textNickname.setText(data.nickname);
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d1 = null;
        // A date that fails to parse becomes the current time, which yields a relative age near
        // zero.
        try {d1 = dtFormat.parse(data.date);} catch (ParseException e) {e.printStackTrace();d1=new Date();}
        Date d2 = new Date();
        long diffGab = UtilManager.getDiffDate(d1,d2);

        // Posts older than a day show the date, newer ones a relative time
        long day = ( diffGab / ( 24 * 60 * 60 * 1000 ) );
        // A gap of 90,000,000 ms divides by 86,400,000 to 1 day, so the date is formatted with the
        // post_date pattern; 80,000,000 ms gives 0 and a relative time. A post dated in the future
        // gives a negative gap and also takes the relative branch.
        if( (int)day > 0 ){
            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.post_date), Locale.getDefault());
            String dateString = dateFormat.format(d1);
            textDate.setText(dateString);
        }
        else{
            String dateString = UtilManager.getBeforeTime(context,diffGab);
            textDate.setText(dateString);
        }

        // The pattern groups thousands, so 12345 comments show as "12,345" in locales that group
        // with commas; the heart count uses String.valueOf and is never grouped.
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        String commentCount = context.getString(R.string.post_comment)+decimalFormat.format(data.comment) + context.getString(R.string.post_unit);
        textComment.setText(commentCount);
        String starCount = context.getString(R.string.post_heart)+String.valueOf(data.star) + context.getString(R.string.post_unit);
        textHeart.setText(starCount);

        // The image row appears only for a non-empty URL while "photo_enable" (default true) is
        // on. Picasso then loads the image resized to 200 by 200 and center-cropped.
        if(postData.image_url!= null && postData.image_url.length()>0&& MApp.getMAppContext().getDataManager().getPrefBoolean("photo_enable",true)) {
            layoutImgContents.setVisibility(View.VISIBLE);
            Picasso.with(context).load(postData.image_url).resize(200,200).centerCrop().into(imgContents);
        }
        else{
            layoutImgContents.setVisibility(View.GONE);
        }
        if(postData.text != null&& postData.text.length() >0 ) {
            textContents.setText(postData.text);
            // The third "_"-separated option holds the text gravity
            String[] str = postData.options.split("_");
            // For options "a_b_17", str[2] is "17", which is Gravity.CENTER. Fewer than three
            // parts throw ArrayIndexOutOfBoundsException and a non-numeric part throws
            // NumberFormatException, neither caught here.
            int gravity = Integer.valueOf(str[2]);
            textContents.setGravity(gravity);
        }
        else{
            // A recycled row must not keep the previous post's text.
            textContents.setText("");
        }

        // A tag "travel" shows as "# travel"; an empty tag shows nothing rather than a lone "# ".
        String tagString = "# " + postData.tag;
        if(postData.tag.length() == 0)
            tagString = "";

        textTag.setText(tagString);
        // The "tag_enable" preference (default true) is read on every bind, so toggling it takes
        // effect as rows rebind.
        if(!MApp.getMAppContext().getDataManager().getPrefBoolean("tag_enable",true)){
            textTag.setVisibility(View.GONE);
        }
        else{
            textTag.setVisibility(View.VISIBLE);
        }
    }//setData

    @Override
    public void onClick(View view) {
        clickListener.onItemClick(getAdapterPosition(), view);
    }

    public void setBtnClickListener(){
    }
}
