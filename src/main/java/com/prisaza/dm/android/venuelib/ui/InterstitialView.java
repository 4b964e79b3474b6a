package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.sponsor.interstitial.InterstitialService;

/**
 * Main className to manage the interstitial view
 * 
 */
public class InterstitialView extends RelativeLayout
{
	/** Instance of BaseFragmentActivity parent */
	private BaseFragmentActivity activity;
	
	/** Main RelativeLayout that will be populated with the interstitial views */
	private RelativeLayout layout;
	
	/**
	 * Public Constructor
	 * @param context
	 * @param attrs
	 */
	public InterstitialView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Public Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public InterstitialView(Context context, AttributeSet attrs, int defStyle)
	{
		// The inner layout holds the interstitial content, inset by the interstitial_marging
		// dimension on all four sides.
		super(context, attrs, defStyle);

		// initial main structure
		layout = new RelativeLayout(context);
		
		// Set RelativeLayout Params matching Parent
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);	layoutParams.setMargins(getMargin(context), getMargin(context), getMargin(context), getMargin(context));
		// -1 is the value of RelativeLayout.TRUE, so this simply turns centering on.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		
		layout.setLayoutParams(layoutParams);
		
		// The close button exists only when this property is true. Without it, the view can be
		// hidden only by calling setVisibleInterstitialView.
		if(PropertyManager.getInstance(context).getBoolean("interstitial_show_close_button"))
		{
			ImageView closeButton=new ImageView(context);
			
			RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			closeButton.setLayoutParams(closeButtonParams);
			
			// Set the close button image
			closeButton.setImageDrawable(getResources().getDrawable(R.drawable.interstitial_button_close));
			
			// set click listener to hide the interstitial view
			closeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Set false to hide
					setVisibleInterstitialView(false);
				}
			});
			
			
			layout.addView(closeButton);
		}
		
		addView(layout);
		
		// Assign activity parent 
		try
		{
			// The context must be a BaseFragmentActivity. Otherwise the cast fails, the exception
			// is printed, and activity stays null, so startInterstitial does nothing.
			activity = (BaseFragmentActivity) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Return marging of the interstitial_marging dimension (dimens.xml)
	 * @param context
	 * @return the size is pixels
	 */
	private int getMargin(Context context){
		Resources resources = context.getResources();
		// getDimension returns float pixels and the cast truncates them, e.g. 7.8 becomes 7.
		return (int) resources.getDimension(R.dimen.interstitial_marging);
	}
	
	/**
	 * Returns the main layout
	 * @return RelativeLayout instance
	 */
	public RelativeLayout getMainLayout()
	{
		return layout;
	}
	
	
	/**
	 * Start interstitial (Only if is enabled on properties, module interstitial)
	 * @param bundle Bundle
	 * @param className class name passed to the interstitial service
	 */
	public void startInterstitial(final Bundle bundle, String className)
	{
		if(PropertyManager.getInstance().getBoolean("interstitial_enable") && activity != null)
		{
			// We call the interstitialService
			try {
				// Failures from the service are printed and swallowed, so the caller carries on.
				InterstitialService.getInstance().showInterstitial(this, bundle, className);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Set visible the interstitial view
	 * @param isVisible boolean to be visible or not.
	 */
	public void setVisibleInterstitialView(final boolean isVisible)
	{
		if (activity == null)
		{
			return;
		}
		// Posting to the UI thread lets this be called from any thread, e.g. from the interstitial
		// service.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setVisibleInterstitialView(isVisible);
			}
		});
	}
}
