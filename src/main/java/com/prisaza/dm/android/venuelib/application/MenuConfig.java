/*
 * Loads three menus from XML in the background. The constructor starts one AsyncTask per menu and
 * returns at once, so mainMenu, startMenu and myVenueMenu stay null until their task assigns them,
 * and remain null if parsing yields nothing. The main-menu and start-screen tasks signal success
 * by notifying the config content provider URI with a "menu" or "startscreen" suffix. The my-venue
 * task only logs its load time.
 */
package com.prisaza.dm.android.venuelib.application;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.ConfigContentProvider;
import com.prisaza.dm.android.venuelib.xmlparser.model.Menu;
import com.prisaza.dm.android.venuelib.xmlparser.util.XMLParser;

import java.io.InputStream;

public class MenuConfig {

	public Menu mainMenu;
	public Menu myVenueMenu;
	public Menu startMenu;
	
	public MenuConfig(Context c) {
		new ParseMainMenuTask().execute(c);
		new ParseHomeScreenMenuTask().execute(c);
		new ParseMyVenueMenuTask().execute(c);
	}
	

	public class ParseMyVenueMenuTask extends AsyncTask<Context, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Context... c) {
			long time = System.currentTimeMillis();
			boolean loaded = false;
			myVenueMenu =  (Menu) XMLParser.getObject(c[0], Menu.class, R.raw.myvenuemenu);
			if (myVenueMenu != null) {
				loaded = true;
			}
			Logs.v("myVenueMenu was loaded in " +(System.currentTimeMillis() - time) + "ms.");
			return loaded;
			}
	}	
	public class ParseHomeScreenMenuTask extends AsyncTask<Context, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Context... c) {
			// Starts as null so the finally block can close it even when obtaining the stream
			// throws.
			InputStream is = null;
			try {
				is = getInputStreamForStartScreenConfig();
				Context context = c[0];
				startMenu = (Menu) XMLParser.getObject(context, Menu.class, is);
				if (startMenu != null) {
					context.getContentResolver().notifyChange(Uri.withAppendedPath(ConfigContentProvider.getCONTENT_URI(), "startscreen"), null);
					return true;
				}
			} catch(FileException fe) {
			} finally {
				// Runs on every path, including the FileException path that falls through to
				// return false.
				FileService.closeQuietly(is);
			}
			return false;		
		}
	}
	/**
	 * Property values choose where the start-screen XML comes from. When either property is unset,
	 * the resource location or /raw/start_screen is used instead.
	 */
	private InputStream getInputStreamForStartScreenConfig() {
		String location = PropertyManager.getInstance().getString("start_screen_config_location");
		String path = PropertyManager.getInstance().getString("start_screen_config_path");
		if(location==null)location=FileService.RESOURCE;
		if(path==null)path="/raw/start_screen";
		return FileService.getInstance().getInputStream(location, path);
		
	}
	public class ParseMainMenuTask extends AsyncTask<Context, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Context... c) {
			long time = System.currentTimeMillis();
			Uri uri = Uri.parse(FileService.getInstance().getURL(FileService.RESOURCE,
					"/raw/menu"));
			Context context = c[0];
			mainMenu =  (Menu) XMLParser.getObject(context, Menu.class, uri);
			if (mainMenu == null) {
					return false;
			}
			else {
				context.getContentResolver().notifyChange(
						Uri.withAppendedPath(ConfigContentProvider.getCONTENT_URI(), "menu"), null);
				// Logs the elapsed milliseconds and the number of parsed sections.
				Logs.v("Main Menu was loaded in " +(System.currentTimeMillis() - time) + "ms. Sections:"+mainMenu.sections.size());
				return true;		
			}
		}
	}
}
