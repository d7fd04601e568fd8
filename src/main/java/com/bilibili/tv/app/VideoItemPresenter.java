/*
 * Leanback presenter for video cards showing a thumbnail, a title and, when enabled, the danmaku
 * count, play count and duration. The presenter inflates a VideoHolder per card, binds a
 * BiliVideoData into it and passes on its click listener. The holder reports clicks with the bound
 * video. It shows the title as one scrolling line while focused and as two ellipsized lines
 * otherwise.
 */
package com.bilibili.tv.app;

import android.content.Context;
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.tv.R;
import com.bilibili.tv.utils.StringFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import tv.danmaku.bili.api.BiliVideoData;

public class VideoItemPresenter extends Presenter {

   private OnItemClickedListener mOnItemClickedListener;

   private boolean mShowInfo;

   public VideoItemPresenter() {
      // Info is shown by default.
      this(true);
   }

   public VideoItemPresenter(boolean showInfo) {
      mShowInfo = showInfo;
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent) {
      Context context = parent.getContext();
      LayoutInflater i = LayoutInflater.from(context);
      View view = i.inflate(R.layout.item_video, parent, false);
      VideoHolder holder = new VideoHolder(view, mShowInfo);
      return holder;
   }

   @Override
   public void onBindViewHolder(ViewHolder viewHolder, Object item) {
      VideoHolder holder = (VideoHolder) viewHolder;
      holder.setVideoData((BiliVideoData) item);
      // The listener is copied into the holder at bind time, so a later change reaches only cards
      // bound afterwards.
      holder.setOnItemClickListener(mOnItemClickedListener);
   }

   @Override
   public void onUnbindViewHolder(ViewHolder viewHolder) {
      VideoHolder holder = (VideoHolder) viewHolder;
      // setVideoData ignores null, so unbinding leaves the last video, image and texts in place.
      holder.setVideoData(null);
   }

   public void setOnItemClickListener(OnItemClickedListener l) {
      mOnItemClickedListener = l;
   }

   public static class VideoHolder extends ViewHolder implements View.OnClickListener,
         View.OnFocusChangeListener {

      BiliVideoData data;
      ImageView image;
      TextView danmakus;
      TextView views;
      TextView totalTime;
      TextView title;
      boolean showInfo;
      private ViewGroup infoGroup;

      OnItemClickedListener itemClicked;

      public VideoHolder(View v, boolean showInfo) {
         super(v);
         image = (ImageView) v.findViewById(R.id.image);
         infoGroup = (ViewGroup) v.findViewById(R.id.info);
         // The three info views are looked up inside the info group, so that group must exist in
         // item_video.
         totalTime = (TextView) infoGroup.findViewById(R.id.info_time);
         danmakus = (TextView) infoGroup.findViewById(R.id.info_danmakus);
         views = (TextView) infoGroup.findViewById(R.id.info_views);
         title = (TextView) v.findViewById(R.id.title);
         this.showInfo = showInfo;
         v.setOnClickListener(this);
         v.setOnFocusChangeListener(this);
      }

      public void setOnItemClickListener(OnItemClickedListener l) {
         itemClicked = l;
      }

      void setVideoData(BiliVideoData data) {
         // A null argument changes nothing, and the field keeps the previous video.
         if (null != data) {
            this.data = data;
            // Loads the thumbnail into the image view through the shared ImageLoader instance.
            ImageLoader.getInstance().displayImage(data.mPic, image);
            // With info turned off, the count and duration views are never filled.
            if (showInfo) {
               danmakus.setText(getFormattedNum(data.mDanmaku));
               views.setText(getFormattedNum(data.mPlayed));
               totalTime.setText(data.mDuration);
            }
            title.setText(data.mTitle);
         }
      }

      private String getFormattedNum(int num) {
         final int base = 10000;
         // Counts of 10000 or more are shown as whole ten-thousands with the 万 suffix, truncated:
         // 123456 gives 12万, while 9999 stays 9999; zero and negative values print as they are.
         if (num > 0) {
            int e = num / base;
            if (e >= 1) {
               return StringFormatter.format("%d万", e);
            }

         }
         return String.valueOf(num);
      }

      @Override
      public void onClick(View v) {
         if (null != itemClicked) {
            // Passes the bound video, which stays set after an unbind, and a null row.
            itemClicked.onItemClicked(data, null);
         }
      }

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
         // When focused, the title becomes one marquee line, which scrolls only while selected,
         // and the info group is shown only if enabled.
         if (hasFocus) {
            if (showInfo) {
               infoGroup.setVisibility(View.VISIBLE);
            }
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setSelected(true);
         } else {
            // When unfocused, the title goes back to two lines ending in an ellipsis, and the info
            // group is hidden even when showInfo is false.
            title.setSelected(false);
            title.setSingleLine(false);
            title.setLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            infoGroup.setVisibility(View.GONE);
         }
      }
   }
}
