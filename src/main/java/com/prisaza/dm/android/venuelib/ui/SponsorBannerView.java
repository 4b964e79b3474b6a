/*
 * Shows a sponsor banner slot whose placeholder image and background are set up at construction.
 * The screen id read from its XML attribute decides whether BannerManager receives the view, under
 * the menu key or the default key, or whether the view is hidden instead. The view stays
 * registered until it is detached from the window.
 */
package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.fragments.MenuFragment;
import com.prisaza.dm.android.venuelib.sponsor.BannerManager;

/**
 * Displays a sponsor banner image for the configured screen.
 */
public class SponsorBannerView extends RelativeLayout {

    /**
     * Compared with the screen id to pick the menu slot, so the XML value must equal this simple
     * class name.
     */
    private static final String MENU_FRAGMENT = MenuFragment.class.getSimpleName();

    /**
     * Slot keys passed to BannerManager: 0 for the menu screen, 1 for all others.
     */
    private static final int KEY_VIEW_DEFAULT = 1;
    private static final int KEY_VIEW_MENU = 0;

    private ImageView image;

    private String fragmentId;

    /**
     * When true, every later setVisibility call resolves to GONE.
     */
    private boolean isHide;

    public SponsorBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addImageView(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SponsorBannerView, defStyle, 0);
        if (a != null) {
            // The screen id comes from the first attribute of the styleable and stays null if
            // unset.
            fragmentId = a.getString(0);
            a.recycle();
        }

        // Skipped in the layout editor so the preview does not reach BannerManager.
        if (!isInEditMode()) {
            showBanner();
        }
    }

    private void addImageView(Context context) {
        image = new ImageView(context);
        image.setImageResource(R.drawable.appicon);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int height = context.getResources().getDimensionPixelSize(R.dimen.sponsoring_max_height);
        // The image fills the width and uses the sponsoring max height dimension as its height.
        addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));

        setBackgroundResource(R.color.sponsor_banner_bg);

    }

    public SponsorBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void showBanner() {
        if (BannerManager.getInstance().isSupportedScreen(fragmentId)) {
            if (isBannerForMenu()) {
                BannerManager.getInstance().addView(this, KEY_VIEW_MENU);

            }
            else {
                BannerManager.getInstance().addView(this, KEY_VIEW_DEFAULT);
            }
        }
        else {
            // Unsupported screens hide the view and never register it.
            setVisibility(GONE);
        }
    }

    public boolean showExclusiveBanner(String categoryId) {
        boolean shown = false;

        if (BannerManager.getInstance().isSupportedScreen(fragmentId)) {
            // Returns false without asking BannerManager when this screen is unsupported;
            // otherwise reports whether the exclusive banner for the category was shown.
            shown = BannerManager.getInstance().showExclusiveBanner(this, getContext(), categoryId, KEY_VIEW_DEFAULT);
        }

        return shown;
    }

    public boolean isBannerForMenu() {
        return MENU_FRAGMENT.equals(fragmentId);
    }

    public ImageView getImage() {
        return image;
    }

    @Override
    public void setVisibility(int visibility) {
        // setHide only stores the flag, so it takes effect on the next setVisibility call.
        super.setVisibility(isHide ? GONE : visibility);
    }

    public void setHide(boolean isHide) {
        this.isHide = isHide;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen has closed: the banner rotation lets go of this view.
        BannerManager.getInstance().removeView(this);
    }
}
