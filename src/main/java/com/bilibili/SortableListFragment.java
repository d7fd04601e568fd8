/*
 * Grid page for one category id, read from its arguments. It fetches each page of 20 videos in
 * currentOrder from the category API host and forwards the page total and the list to the grid's
 * callback. The sort dialog's listener sets currentOrder and calls reload.
 */
package com.bilibili;

import android.os.Bundle;

import com.bilibili.api.BiliApiService;

/**
 * A category's videos in the order the sort dialog picked (currentOrder).
 */
public class SortableListFragment extends SidePageFragment {
    private static final String ARG_TID = "tid";
    private static final int PAGE_SIZE = 20;

    public BiliApiService.ListOrder currentOrder = BiliApiService.ListOrder.DEFAULT;

    /**
     * The id goes in the arguments so that it survives the fragment being recreated.
     */
    public static SortableListFragment newInstance(int tid) {
        SortableListFragment fragment = new SortableListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TID, tid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void load(int page, Callback callback) {
        new RestClient.ApiBuilder(getActivity()).setEndpoint(CategoryPages.API_HOST).build().create(BiliApiService.class)
                .getVideoListByTid(page, PAGE_SIZE, getArguments().getInt(ARG_TID), currentOrder, new Forward<VideoList>(callback) {
                    @Override
                    public void onSuccess(VideoList list) {
                        // The page count is set first because onSuccess copies it into the grid's
                        // total.
                        target.setPageCount(list.mPages);
                        target.onSuccess(list.mList);
                    }
                });
    }
}
