/*
 * Fetches banners from BannerManager on a background task started by the constructor; bannerList
 * stays null until that task assigns it, and the task always returns true.
 */
package com.prisaza.dm.android.venuelib.application;

import android.os.AsyncTask;

import com.prisaza.dm.android.venuelib.model.Banner;
import com.prisaza.dm.android.venuelib.sponsor.BannerManager;

import java.util.List;

public class SponsorConfig {
	public List<Banner> bannerList; //Banners, loaded in the background

	public SponsorConfig() {
		new InitBannerSponsorsTask().execute();
  }
  

  private class InitBannerSponsorsTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			bannerList = BannerManager.getInstance().getBanner();
			return true;
		}
	}

}
