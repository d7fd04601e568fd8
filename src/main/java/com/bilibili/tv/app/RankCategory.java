/*
 * Plain holder pairing a numeric category id with a string resource id for its title, plus a
 * factory that builds a fixed list of seven categories in a set order.
 */
package com.bilibili.tv.app;

import com.bilibili.tv.R;

import java.util.ArrayList;

public class RankCategory {

	/**
	 * Numeric category id; the factory uses 1, 3, 4, 36, 5, 11 and 13.
	 */
	private int tid;
	/**
	 * A string resource id, not the text itself; resolve it with a Context before showing it.
	 */
	private int title;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public static ArrayList<RankCategory> getCategorys() {
		// A new list is built on each call, so callers may change it without affecting other
		// callers.
		ArrayList<RankCategory> categorys = new ArrayList<RankCategory>();
		RankCategory animecategory = new RankCategory();
		animecategory.setTid(1);
		animecategory.setTitle(R.string.BiliT1_ANIME);
		categorys.add(animecategory);

		RankCategory musiccategory = new RankCategory();
		musiccategory.setTid(3);
		musiccategory.setTitle(R.string.BiliT1_MUSIC);
		categorys.add(musiccategory);

		RankCategory gamecategory = new RankCategory();
		gamecategory.setTid(4);
		gamecategory.setTitle(R.string.BiliT1_GAME);
		categorys.add(gamecategory);

		RankCategory scitechcategory = new RankCategory();
		scitechcategory.setTid(36);
		scitechcategory.setTitle(R.string.BiliT1_SCI_TECH);
		categorys.add(scitechcategory);

		RankCategory entertainmentcategory = new RankCategory();
		entertainmentcategory.setTid(5);
		entertainmentcategory.setTitle(R.string.BiliT1_ENTERTAINMENT);
		categorys.add(entertainmentcategory);

		RankCategory screencategory = new RankCategory();
		screencategory.setTid(11);
		screencategory.setTitle(R.string.BiliT1_SCREEN);
		categorys.add(screencategory);

		RankCategory bangumicategory = new RankCategory();
		bangumicategory.setTid(13);
		bangumicategory.setTitle(R.string.BiliT1_BANGUMI);
		categorys.add(bangumicategory);
		return categorys;
	}

}
