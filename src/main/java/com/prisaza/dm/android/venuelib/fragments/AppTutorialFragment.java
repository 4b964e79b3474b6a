/*
 * Shows a paged tutorial in which each page pairs one image with one description, both read from
 * resource arrays. onCreate loads the two typed arrays, and onCreateView builds the pager and its
 * adapter. The back and next buttons step one page at a time, while play and skip both leave the
 * tutorial through the listener. The page indicator reports each selected page to
 * setButtonVisibility, which updates the buttons. The page count comes from images but the
 * last-page checks use descriptions, so buttons match pages only when both arrays have equal
 * length.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.customviews.CirclePageIndicator;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class AppTutorialFragment extends BaseContentFragment {

    private ViewPager vp;
    private TypedArray images;
    private TypedArray descriptions;
    private TextView back;
    private TextView next;
    private View skip;
    private View play;
    private boolean isFirstStart;
    LayoutInflater inflater;
    protected View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getResources().obtainTypedArray(R.array.content_tutorial_images);
        descriptions = getResources().obtainTypedArray(R.array.content_tutorial_descriptions);
        // The skip button stays visible only when the fragment was added under the tag
        // "first_start".
        isFirstStart = "first_start".equals(getTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated layout is cast to ViewGroup but stored as a plain View.
        mContentView = (ViewGroup) inflater.inflate(R.layout.content_tutorial, container, false);
        vp = (ViewPager) mContentView.findViewById(R.id.viewPager);
        vp.setAdapter(new AppTutorialPagesAdapter());
        back = (TextView) mContentView.findViewById(R.id.content_tutorial_button_back);
        next = (TextView) mContentView.findViewById(R.id.content_tutorial_button_next);
        skip = mContentView.findViewById(R.id.content_tutorial_button_skip_tutorial);
        play = mContentView.findViewById(R.id.content_tutorial_button_play);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first page, so the index never goes below 0.
                if (vp.getCurrentItem() > 0)
                    vp.setCurrentItem(vp.getCurrentItem() - 1, true);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 4 descriptions, next moves only from items 0 to 2, and on item 3 the click
                // is ignored.
                if (vp.getCurrentItem() < descriptions.length() - 1) {
                    int nextItem = vp.getCurrentItem() + 1;
                    vp.setCurrentItem(nextItem, true);
                }
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTutorial();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTutorial();
            }
        });
        // INVISIBLE rather than GONE keeps the skip button's space in the layout.
        if (!isFirstStart) {
            skip.setVisibility(View.INVISIBLE);
        }
        // The adapter inflates its pages with this stored inflater.
        this.inflater = inflater;
        // Sets the buttons for page 0 because no page-selected event is delivered for the starting
        // page.
        setButtonVisibility(0);
        CirclePageIndicator indicator = (CirclePageIndicator) mContentView
                .findViewById(R.id.circles);
        indicator.setViewPager(vp);
        // Page changes reach setButtonVisibility through the indicator, which is bound to the
        // pager on the line above.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                setButtonVisibility(i);
            }
        });
        return mContentView;
    }

    private void leaveTutorial() {
        // Goes to the HOME destination with an empty Bundle, and is used by both play and skip.
        mListener.onVenueListItemSelected(UriEnum.HOME, new Bundle());
    }

    private void setButtonVisibility(int i) {
        if (i == 0)
            back.setVisibility(View.INVISIBLE);
        else
            back.setVisibility(View.VISIBLE);
        // For a 4-item array, i = 3 hides next and shows play. Using >= also treats any larger
        // index as the last page.
        if (i >= descriptions.length() - 1) {
            next.setVisibility(View.INVISIBLE);
            play.setVisibility(View.VISIBLE);
        } else {
            play.setVisibility(View.INVISIBLE);
            next.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Typed arrays are recycled here and set to null, so a repeated call skips them and
        // getCount then returns 0.
        if (images != null) {
            images.recycle();
            images = null;
        }
        if (descriptions != null) {
            descriptions.recycle();
            descriptions = null;
        }
        super.onDestroy();
    }

    @Override
    public String setTitleText() {
        return "AppTutorialFragment";
    }

    class AppTutorialPagesAdapter extends PagerAdapter {

        public AppTutorialPagesAdapter() {
        }

        @Override
        public int getCount() {
            // Returns 0 when the arrays have already been released in onDestroy.
            return images != null ? images.length() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and then added to the pager by hand. The pager
            // places pages by position, not by child index.
            View page = inflater.inflate(R.layout.content_tutorial_page, null);
            ImageView image = (ImageView) page.findViewById(R.id.content_tutorial_image);
            image.setImageDrawable(images.getDrawable(position));
            TextView description = (TextView) page.findViewById(R.id.content_tutorial_description);
            description.setText(descriptions.getString(position));
            ((ViewPager) container).addView(page, 0);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == (View) object;
        }

        /**
         * Removes the same view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }
}
