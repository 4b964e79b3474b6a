package com.prisaza.dm.android.venuelib.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

/**
 * DialogFragment using the venue dialog layout.
 */
public class VenueFragmentDialog extends DialogFragment {

    private OnDialogFragmentClickListener onDialogFragmentClickListener;

    public static final String TITLE = "title";

    public static final String ICON = "icon";

    public static final String MESSAGE = "message";

    /**
     * Callers must put the button's string id under this exact key. Use the constant rather than a
     * literal.
     */
    public static final String POSITIVE_BUTTON = "possitive_button";

    public static final String NEGATIVE_BUTTON = "negative_button";

    public static final String NEUTRAL_BUTTON = "neutral_button";

    protected ImageView mIconView;

    protected TextView mTitleView;

    protected TextView mMessageView;

    protected ListView mListView;

    protected TextView mButtonPositive;

    protected TextView mButtonNegative;

    protected TextView mButtonNeutral;

    /**
     * Creates the VenueFragmentDialog with a style without title
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This removes the system title bar. The layout's own title view shows the title instead.
        // Theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
        // The dialog takes its cancelable state from this flag, not from isCancelable().
        setCancelable(false);
    }

    /**
     * No cancel event on Fragment Dialog, cancel only through
     * buttons to get some action on this event
     */
    @Override
    public boolean isCancelable() {
        return false;
    }

    /**
     * Creates the view with given xml
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is not attached to the container here. DialogFragment places it in the dialog.
        View view = inflater.inflate(R.layout.dialog_venue, container, false);

        mIconView = (ImageView) view.findViewById(R.id.dialog_icon);
        mTitleView = (TextView) view.findViewById(R.id.dialog_title);
        mMessageView = (TextView) view.findViewById(R.id.dialog_message);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mButtonPositive = (TextView) view.findViewById(R.id.dialog_button_positiove);
        mButtonNegative = (TextView) view.findViewById(R.id.dialog_button_negative);
        mButtonNeutral = (TextView) view.findViewById(R.id.dialog_button_neutral);

        // This must run after the view lookups above, because the setters and button setup use
        // those fields.
        defineElements();

        return view;

    }

    /**
     * This method sets the optional parameter (title, icon, message, etc.)
     * if they are given in the setArguments
     */
    private void defineElements() {

        // Every argument is a resource id, and -1 means the key is absent. Resource ids are never
        // -1.
        if (getValuesFromBundle(TITLE) != -1)
            setTitle(getText(getValuesFromBundle(TITLE)));

        if (getValuesFromBundle(ICON) != -1)
            setIcon(getResources().getDrawable(getValuesFromBundle(ICON)));

        if (getValuesFromBundle(MESSAGE) != -1) {
            setMessage(getString(getValuesFromBundle(MESSAGE)));
        }

        // A button appears only when both a text id and a listener are present. The listener must
        // be set before the view is created. A fragment recreated by the system starts with a null
        // listener, so its buttons stay hidden.
        if (getValuesFromBundle(POSITIVE_BUTTON) != -1
                && onDialogFragmentClickListener != null) {
            // setText(int) resolves the value as a string resource id.
            mButtonPositive.setText(getValuesFromBundle(POSITIVE_BUTTON));
            mButtonPositive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The fragment does not dismiss itself. The listener decides whether to close
                    // it.
                    onDialogFragmentClickListener.onPositiveButton(v);
                }
            });
            mButtonPositive.setVisibility(View.VISIBLE);

        }

        if (getValuesFromBundle(NEGATIVE_BUTTON) != -1
                && onDialogFragmentClickListener != null) {
            mButtonNegative.setText(getValuesFromBundle(NEGATIVE_BUTTON));
            mButtonNegative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onDialogFragmentClickListener.onNegativeButton(v);
                }
            });
            mButtonNegative.setVisibility(View.VISIBLE);
        }

        if (getValuesFromBundle(NEUTRAL_BUTTON) != -1
                && onDialogFragmentClickListener != null) {
            mButtonNeutral.setText(getValuesFromBundle(NEUTRAL_BUTTON));
            mButtonNeutral.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onDialogFragmentClickListener.onNeutralButton(v);
                }
            });
            mButtonNeutral.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets the onClickListener for the clicked Buttons of the VenueFragmentDialog
     *
     * @param onDialogFragmentClickListener the new OnDialogFragmentClickListener
     */
    public void setOnDialogFragmentClickListener(OnDialogFragmentClickListener onDialogFragmentClickListener) {

        this.onDialogFragmentClickListener = onDialogFragmentClickListener;
    }

    private int getValuesFromBundle(String nameOfValue) {

        // setArguments must be called before the view is created. Without arguments,
        // getArguments() returns null and this call throws.
        return getArguments().getInt(nameOfValue, -1);
    }

    /**
     * @see android.app.Dialog#setTitle(CharSequence)
     */

    public void setTitle(CharSequence text) {

        // Before onCreateView the view fields are null, so a call made that early is dropped
        // silently.
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    /**
     * Sets the Icon to be drawn in the Title Drawable Icon
     */
    public void setIcon(Drawable icon) {

        if (mIconView != null) {
            mIconView.setImageDrawable(icon);
        }
    }

    /**
     * Sets the text message for this dialog
     *
     * @param text String text to set
     */
    private void setMessage(CharSequence text) {

        // The message and the list are mutually exclusive. The one set last stays visible.
        if (mMessageView != null) {
            mMessageView.setText(text);
            mMessageView.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Main content, show up a list view This will remove any set text message,
     * cause it can`t be shown if this is set.
     *
     * @param adapter             ListAdapter to bind
     * @param onItemClickListener
     */

    public void setListAdapter(ListAdapter adapter,
            AdapterView.OnItemClickListener onItemClickListener) {

        // If this is called before the view exists, the adapter is never bound.
        if (mListView != null) {

            mListView.setOnItemClickListener(onItemClickListener);
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
        }

        if (mMessageView != null) {
            mMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Positive Button <br/>
     * <i>note</i> do not add <code>super.dismiss()</code> here
     *
     * @param text     String text description on this button
     * @param listener onClickListener to perform
     */

    public void setPositiveButton(CharSequence text,
            View.OnClickListener listener) {

        // This replaces any click handler that defineElements attached from the arguments.
        if (mButtonPositive != null) {

            mButtonPositive.setText(text);
            mButtonPositive.setOnClickListener(listener);
            mButtonPositive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Interface to listen between your Activity and VenueFragmentDialog
     */
    public interface OnDialogFragmentClickListener {

        public void onPositiveButton(View mButtonPositive);

        public void onNegativeButton(View mButtonNegative);

        public void onNeutralButton(View mButtonNeutral);

        public void onListView(ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener);
    }

}
