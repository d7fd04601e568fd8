/*
 * D-pad driven category column for the TV search screen that tracks its own selection rather than
 * relying on RecyclerView focus. Up and down keys move selectedPosition one step, scroll it toward
 * the middle, animate the highlight and report an analytics event. Releasing the key sends the
 * selected category to the search callback, and the left key hands focus to the result list.
 * mCategoryIds must list ids in adapter order, and setSearchResultRecyclerView must be called
 * before any left key arrives. An optional arrow view shows while items remain below the
 * selection.
 */
package com.bilibili.tv.ui.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.bilibili.Analytics;
import com.bilibili.CategoryProvider;
import com.bilibili.DimenHelper;
import com.bilibili.FocusHighlighter;
import com.bilibili.Logger;
import com.bilibili.ScrollRunnable;
import com.bilibili.api.category.CategoryMeta;
import com.bilibili.tv.R;

import java.util.ArrayList;

public class CategoryRecyclerView extends RecyclerView {
   public static final String TAG = "CategoryRecyclerView";
   private View arrowIndicator;
   private FocusHighlighter focusHighlighter;
   private ArrayList<Integer> mCategoryIds;
   private SearchResultFragment.SearchCallback searchCallback;
   private SearchResultRecyclerView searchResultRecyclerView;
   private int selectedCategoryId;
   private int selectedPosition;

   public CategoryRecyclerView(Context context) {
      this(context, null);
   }

   public CategoryRecyclerView(Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public CategoryRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.selectedPosition = 0;
      this.selectedCategoryId = 0;
      this.mCategoryIds = new ArrayList<>();
      this.focusHighlighter = new FocusHighlighter();
   }

   private LinearLayoutManager getManager() {
      return (LinearLayoutManager)this.getLayoutManager();
   }

   /**
    * Action 0 (ACTION_DOWN) and action 2 (ACTION_MULTIPLE) move the selection by one, and action 1
    * (ACTION_UP) commits it; key code 19 is DPAD_UP, so 20 counts as down.
    */
   private void handleKeyNavigation(KeyEvent event, View currentView) {
      switch(event.getAction()) {
      case 0:
      case 2: {
         boolean up = event.getKeyCode() == 19;
         int nextPosition = this.getNextIndex(up);
         View nextView = this.getLayoutManager().findViewByPosition(nextPosition);
         // Nothing happens at either end, where getNextIndex returns the current position, or when
         // the target item has no laid-out view.
         if(currentView != null && nextView != null && nextPosition != this.selectedPosition) {
            this.scrollToView(up, nextView);
            this.updateFocus(nextView, currentView, true);
            Logger.log("CategoryRecyclerView", nextPosition + " focus, " + this.selectedPosition + " un focus.");
            this.selectedPosition = nextPosition;
            this.selectedCategoryId = this.mCategoryIds.get(nextPosition).intValue();
            this.updateArrowVisibility();
         }
         break;
      }
      case 1:
         // Fires on release, so a held key that repeats through several items reports only the
         // category where it stopped.
         if(this.searchCallback != null) {
            this.searchCallback.onCategoryChanged(this.mCategoryIds.get(this.selectedPosition).intValue());
         }
         break;
      default:
         break;
      }
   }

   // keeps the focused item around the vertical center while moving through the list
   private void scrollToView(boolean up, View view) {
      // topCenter and bottomCenter both work out to the view's midpoint. For example, in a 600px
      // list (center 300), moving up to a view spanning 100 to 180 gives midpoint 140 and scrolls
      // by -160.
      int center = this.getHeight() / 2;
      int halfHeight = view.getHeight() / 2;
      int topCenter = halfHeight + view.getTop();
      int bottomCenter = view.getBottom() - halfHeight;
      if(up && topCenter < center) {
         this.stopScroll();
         this.smoothScrollBy(0, topCenter - center);
      } else if(!up && bottomCenter > center) {
         this.stopScroll();
         this.smoothScrollBy(0, bottomCenter - center);
      }

   }

   private void updateArrowVisibility() {
      if(this.arrowIndicator != null) {
         int visibility;
         // 0 is View.VISIBLE and 4 is View.INVISIBLE; the arrow shows only while this list is
         // visible and the selection is not the last id.
         if(this.getVisibility() == 0 && this.selectedPosition < this.mCategoryIds.size() - 1) {
            visibility = 0;
         } else {
            visibility = 4;
         }

         this.arrowIndicator.setVisibility(visibility);
      }

   }

   /**
    * Swaps selected and pressed from the previous view to the new one and reports a click with the
    * category's name, or a fixed label when tid is 0; the 1.22 scale animation runs only when
    * animate is set.
    */
   private void updateFocus(View focusedView, View previousView, boolean animate) {
      if(previousView != null) {
         previousView.setSelected(false);
         previousView.setPressed(false);
      }

      if(focusedView != null) {
         focusedView.setSelected(true);
         focusedView.setPressed(true);
         // The position comes from the layout manager, so any mismatch with mCategoryIds reports
         // the wrong category.
         int position = this.getManager().getPosition(focusedView);
         CategoryMeta meta = CategoryProvider.getCategory(this.getContext().getApplicationContext(), this.mCategoryIds.get(position).intValue());
         if(meta != null) {
            String categoryName;
            if(meta.mTid == 0) {
               categoryName = "\u5168\u90e8";
            } else {
               categoryName = meta.mTypeName;
            }

            Analytics.reportEvent("tv_search_index_category_click", new String[]{"category_name", categoryName});
         }
      }

      if(animate) {
         this.focusHighlighter.animateFocus(focusedView, previousView, false, 1.22F, 0);
      }

   }

   public void setArrowIndicator(View arrowIndicator) {
      this.arrowIndicator = arrowIndicator;
   }

   public void setCategoryIds(ArrayList<Integer> categoryIds) {
      this.mCategoryIds = categoryIds;
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      View selectedView = this.getSelectedView();
      boolean handled;
      // 19 and 20 fall through into 22, so up, down and right are all consumed, and right does
      // nothing more.
      switch(event.getKeyCode()) {
      case 19:
      case 20:
         this.handleKeyNavigation(event, selectedView);
      case 22:
         handled = true;
         break;
      case 21:
         if(selectedView != null) {
            selectedView.setPressed(false);
            this.focusHighlighter.animateFocus(null, selectedView, false, 1.22F, 0);
         }

         // 17 is View.FOCUS_LEFT; searchResultRecyclerView must be set before any left key
         // arrives.
         this.searchResultRecyclerView.requestFocus(17);
         handled = true;
         break;
      default:
         handled = super.dispatchKeyEvent(event);
      }

      return handled;
   }

   public View getSelectedView() {
      return this.getLayoutManager().findViewByPosition(this.selectedPosition);
   }

   /**
    * Clamps to 0..itemCount-1: moving up from 0 stays at 0, moving down from the last of 5 items
    * stays at 4, and with no items the result is -1.
    */
   public int getNextIndex(boolean up) {
      int next;
      if(up) {
         next = this.selectedPosition - 1;
      } else {
         next = this.selectedPosition + 1;
      }

      int result;
      if(next < 0) {
         result = 0;
      } else if(next > this.getLayoutManager().getItemCount() - 1) {
         result = this.getLayoutManager().getItemCount() - 1;
      } else {
         result = next;
      }

      return result;
   }

   @Override
   protected void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      // Reacts only to this view's own visibility; on becoming visible, it scrolls back to the
      // stored selection and marks that view selected again.
      if(changedView == this) {
         if(visibility == 0) {
            this.getManager().scrollToPosition(this.selectedPosition);
            View selectedView = this.getSelectedView();
            if(selectedView != null) {
               selectedView.setSelected(true);
            }
         }

         if(this.arrowIndicator != null) {
            int arrowVisibility;
            // Same rule as updateArrowVisibility, but measured against the adapter's item count
            // rather than mCategoryIds.
            if(visibility == 0 && this.selectedPosition < this.getLayoutManager().getItemCount() - 1) {
               arrowVisibility = 0;
            } else {
               arrowVisibility = 4;
            }

            this.arrowIndicator.setVisibility(arrowVisibility);
         }
      }

   }

   @Override
   public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
      Logger.log("CategoryRecyclerView", "request focus!");
      boolean result;
      // Declines focus unless VISIBLE; otherwise it highlights the stored selection before the
      // normal request, passing no previous view to clear.
      if(this.getVisibility() != 0) {
         result = false;
      } else {
         this.updateFocus(this.getSelectedView(), null, true);
         result = super.requestFocus(direction, previouslyFocusedRect);
      }

      return result;
   }

   protected void setSelectedCategory(int categoryId) {
      // The id is stored even when it is missing from the list and the position does not change.
      if(this.selectedCategoryId != categoryId) {
         this.selectedCategoryId = categoryId;
         // unknown ids fall back to the first entry
         int position = 0;
         for(int i = 0; i < this.mCategoryIds.size(); i++) {
            if(categoryId == this.mCategoryIds.get(i).intValue()) {
               position = i;
               break;
            }
         }

         if(this.selectedPosition != position) {
            // Only the old view is un-highlighted; the new item is scrolled into place at the
            // px_200 dimension offset, and a ScrollRunnable is posted 20 ms later.
            this.updateFocus(null, this.getSelectedView(), true);
            this.selectedPosition = position;
            this.updateArrowVisibility();
            int offset = DimenHelper.getDimensionPixelSize(R.dimen.px_200);
            this.getManager().scrollToPositionWithOffset(position, offset);
            this.postDelayed(new ScrollRunnable(this), 20L);
         }
      }
   }

   public void setSearchCallback(SearchResultFragment.SearchCallback searchCallback) {
      this.searchCallback = searchCallback;
   }

   public void setSearchResultRecyclerView(SearchResultRecyclerView searchResultRecyclerView) {
      this.searchResultRecyclerView = searchResultRecyclerView;
   }
}
