/*
 * Builds Android Intents for actions handed off to other apps: composing mail from a mailto
 * string, viewing a URL or video link, opening the dialer, inserting a calendar event, opening a
 * pass file, and opening a store page for a pass app. The builders only return the Intent, and the
 * caller starts it. The exception is showDialogInstallPassbookApp, which shows a dialog whose yes
 * button starts the Intent from makeInstallPassbook itself. Parse failures are swallowed, so a
 * caller can get an Intent with no data set.
 */
package com.prisaza.dm.android.venuelib.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.dialogs.VenueDialog;
import com.prisaza.dm.android.venuelib.model.GeneralEvent;

public abstract class IntentActionHelper {

    /**
     * MailTo.parse throws ParseException when the string is not a mailto: URI. The catch then
     * returns a bare ACTION_SEND intent with no extras and no MIME type. Otherwise the parsed
     * fields go in as To, Cc, subject and body extras, and the type message/rfc822 marks the
     * content as a mail message.
     */
    public static Intent sendMailTo(String mailTo) {

        Intent i = new Intent(Intent.ACTION_SEND);
        try {

            MailTo mt = MailTo.parse(mailTo);

            Logs.v("Mailto String:" + mailTo);
            Logs.v("Mailto Parsed:" + mt.toString());
            Logs.v("Mailto mt.getTo():" + mt.getTo());
            Logs.v("Mailto mt.getSubject()" + mt.getSubject());
            Logs.v("Mailto mt.getCc()" + mt.getCc());
            Logs.v("Mailto mt.getBody():" + mt.getBody());

            // EXTRA_EMAIL and EXTRA_CC take String arrays, so an address is wrapped in a
            // one-element array, and a missing one becomes an array holding one empty string.
            if (mt.getTo() != null) {
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            } else {
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{ "" });
            }

            if (mt.getSubject() != null) {
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            } else {
                i.putExtra(Intent.EXTRA_SUBJECT, new String[]{ "" });
            }

            if (mt.getCc() != null) {
                i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
            } else {
                i.putExtra(Intent.EXTRA_CC, new String[]{ "" });
            }

            if (mt.getBody() != null) {
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            } else {
                i.putExtra(Intent.EXTRA_TEXT, new String[]{ "" });
            }

            i.setType("message/rfc822");
        }catch (ParseException e) {
            Logs.e(e + "");
        }
        return i;
    }

    public static Intent openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            if ((url != null) && url.startsWith("www.")) {
                Uri uri = Uri.parse("http://" + url);

                i.setData(uri);
            } else {
                Uri uri = Uri.parse(url);
                i.setData(uri);
            }
        } catch (ParseException e) {
        }

        return i;
    }

    public static Intent mobileYoutube(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            Uri uri = Uri.parse(url);
            i.setData(uri);
        } catch (ParseException e) {
        }

        return i;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
     * argument must already be a URI such as tel:123.
     */
    public static Intent makeCall(String website) {
        Intent i = new Intent(Intent.ACTION_DIAL);

        try {
            Uri uri = Uri.parse(website);
            i.setData(uri);
        } catch (ParseException e) {
        }

        return i;
    }

    /**
     * The location text joins area and point names with ", " when both are non-empty, then adds a
     * space and the app title when either is present. For example, area "Hall A" and point "Stage
     * 2" give "Hall A, Stage 2 " plus the title, and neither gives the title alone. A null event
     * yields an intent with only the action and type.
     */
    public static Intent makeCalendarEvent(Context c, GeneralEvent e) {
        Intent event = new Intent(android.content.Intent.ACTION_INSERT);
        event.setType("vnd.android.cursor.item/event");

        if (e != null) {
            event.putExtra("title", e.mName);
            event.putExtra("description", e.mDescription);
            event.putExtra("beginTime", DateConverter.convertStringToLong(e.mStartDate));
            event.putExtra("endTime", DateConverter.convertStringToLong(e.mEndDate));
            event.putExtra("allDay", false);

            String aux = "";

            if (!TextUtils.isEmpty(e.mAreaName)) {
                aux += e.mAreaName;
            }

            if (!TextUtils.isEmpty(e.mAreaName) && !TextUtils.isEmpty(e.mPoiName)) {
                aux += ", ";
            }

            if (!TextUtils.isEmpty(e.mPoiName)) {
                aux += e.mPoiName;
            }

            if (!TextUtils.isEmpty(aux)) {
                aux += " ";
            }

            aux += c.getString(R.string.app_title);
            event.putExtra("eventLocation", aux);
        }

        return event;
    }
    
    
    /**
     * Points ACTION_VIEW at the given URI with the pkpass MIME type so an installed pass handler
     * can open the file. Nothing is started here.
     */
    public static Intent makeExportToPassbook(Uri uri, Context c) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            i.addCategory(Intent.CATEGORY_DEFAULT);
            //trayendo el intent de passbook para que obtenga el archivo
            i.setDataAndType(uri, "application/vnd.apple.pkpass");
           } catch (ActivityNotFoundException e) {
        	   showDialogInstallPassbookApp(c);
        } catch (ParseException e) {
        }
        return i;
    }

    /**
     * Needs a Context that can host a dialog. Yes starts the store Intent and dismisses; no only
     * dismisses; if show() throws, the error is logged and nothing appears.
     */
    public static void showDialogInstallPassbookApp(final Context c){
    	final VenueDialog installDialog = new VenueDialog(c);
    	installDialog.setIcon(null);
    	installDialog.setTitle(R.string.app_title);
    	installDialog.setMessage(R.string.passbook_popup_install_text);
        installDialog.setPositiveButton(R.string.passbook_popup_yes,  new View.OnClickListener() {

		    @Override
		    public void onClick(View arg0) {		    	
		    	Intent i = makeInstallPassbook();
		    	c.startActivity(i);
		    	installDialog.dismiss();
		    }
        });
        
        installDialog.setNegativeButton(R.string.passbook_popup_no,   new View.OnClickListener() {

	        @Override
	        public void onClick(View arg0) {
	            try {
	           	 	installDialog.dismiss();
	            } catch (Exception e) {
	           	 	Logs.e(this, "e");
	            }
	        }
        });
        
        try {
            installDialog.show();
       } catch (Exception e) { Logs.e("Error!", "e"); }
    }
    
    
    /**
     * Builds a market: URI for a single store listing, which the device's app store resolves.
     */
    public static Intent makeInstallPassbook(){
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	String url;
		try {
			url = "market://details?id=com.attidomobile.passwallet";
			Uri uri = Uri.parse(url);
	    	i.setData(uri);
		} catch (ParseException e) {}
    	return i;
    }


    /**
     * Same extras as makeCalendarEvent but with ACTION_EDIT. The location text gets no space
     * before the app title, so area "Hall A" alone gives "Hall A" directly followed by the title.
     */
    public static Intent makeCalendarEventForOldPhones(Context c, GeneralEvent e){
        Intent event = new Intent(android.content.Intent.ACTION_EDIT);
        event.setType("vnd.android.cursor.item/event");

        if (e != null) {
            event.putExtra("title", e.mName);
            event.putExtra("description", e.mDescription);
            event.putExtra("beginTime", DateConverter.convertStringToLong(e.mStartDate));
            event.putExtra("endTime", DateConverter.convertStringToLong(e.mEndDate));
            event.putExtra("allDay", false);

            String aux = "";

            if (!TextUtils.isEmpty(e.mAreaName)) {
                aux += e.mAreaName;
            }

            if (!TextUtils.isEmpty(e.mAreaName) && !TextUtils.isEmpty(e.mPoiName)) {
                aux += ", ";
            }

            if (!TextUtils.isEmpty(e.mPoiName)) {
                aux += e.mPoiName;
            }

            aux += c.getString(R.string.app_title);
            event.putExtra("eventLocation", aux);
        }
        return event;
    }

}
