package com.prisaza.dm.android.venuelib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

/**
 * Custom dialog framework for Venue.
 * This dialog is a themed implementation
 */
public class VenueDialog extends Dialog {

    Context context;

    ImageView mIconView;

    TextView mTitleView;

    TextView mMessageView;

    ListView mListView;

    TextView mButtonPositive;

    TextView mButtonNegative;

    TextView mButtonNeutral;

    public VenueDialog (Context context) {

        // The theme is handed to the Dialog constructor so it is in place before any content view
        // is inflated.
        super(context, R.style.venuedialog);

        this.context = context;

        // This must run before the findViewById calls, or every lookup returns null.
        setContentView(R.layout.dialog_venue);

        // A view absent from the layout stays null. Every setter below checks for null and then
        // does nothing.
        mIconView = (ImageView) findViewById(R.id.dialog_icon);
        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mMessageView = (TextView) findViewById(R.id.dialog_message);
        mListView = (ListView) findViewById(android.R.id.list);
        // This id must match the layout's id exactly as spelled.
        mButtonPositive = (TextView) findViewById(R.id.dialog_button_positiove);
        mButtonNegative = (TextView) findViewById(R.id.dialog_button_negative);
        mButtonNeutral = (TextView) findViewById(R.id.dialog_button_neutral);
    }

    /**
     * @see android.app.Dialog#setTitle(int)
     */
    @Override
    public void setTitle(int textId) {

        // The dialog resolves strings through the stored context. An unknown id throws
        // Resources.NotFoundException.
        String text = context.getString(textId);

        setTitle(text);
    }

    /**
     * @see android.app.Dialog#setTitle(CharSequence)
     */
    @Override
    public void setTitle(CharSequence text) {

        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    /**
     * Sets the Icon to be drawn in the Title
     * @param iconId ID of the Icon from resources
     */
    public void setIcon(int iconId) {

        Drawable icon = context.getResources().getDrawable(iconId);

        setIcon(icon);
    }

    /**
     * Sets the Icon to be drawn in the Title
     * @param icon Drawable Icon
     */
    public void setIcon(Drawable icon) {

        if (mIconView != null) {
            mIconView.setImageDrawable(icon);
        }
    }

    /**
     * Sets the message text
     * @param textId String ID from resources
     */
    public void setMessage(int textId) {

        String text = context.getString(textId);

        setMessage(text);
    }

    /**
     * Sets the text message for this dialog
     * @param text String text to set
     */
    public void setMessage(CharSequence text) {

        if (mMessageView != null) {
            mMessageView.setText(text);
            // The message and the list share the content area. Whichever of setMessage or
            // setListAdapter runs last decides which one is visible.
            mMessageView.setVisibility(View.VISIBLE);
        }

        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Main content, show up a list view
     * This will remove any set text message, cause it
     * can`t be shown if this is set.
     *
     * @param adapter ListAdapter to bind
     * @param onItemClickListener
     */
    public void setListAdapter(ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {

        if (mListView != null) {

            mListView.setOnItemClickListener(onItemClickListener);
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
        }

        if (mMessageView != null) {
            // The message text is kept but hidden. A later setMessage call shows it again and
            // hides the list.
            mMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Positive Button <br/>
     * <i>note</i> do not add <code>super.dismiss()</code> here
     *
     * @param textId String ID from resource
     * @param listener
     */
    public void setPositiveButton(int textId, View.OnClickListener listener) {

        String text = context.getString(textId);

        setPositiveButton(text, listener);
    }

    /**
     * Positive Button
     * <i>note</i> do not add <code>super.dismiss()</code> here
     *
     * @param text String text description on this button
     * @param listener onClickListener to perform
     */
    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {

        if (mButtonPositive != null) {

            mButtonPositive.setText(text);
            // Nothing here dismisses the dialog, so the listener must call dismiss() itself. A
            // null listener leaves a visible button that does nothing.
            mButtonPositive.setOnClickListener(listener);
            mButtonPositive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative Button <br/>
     * <i>note</i> do not add <code>super.dismiss()</code> here
     *
     * @param textId String ID from resource
     * @param listener
     */
    public void setNegativeButton(int textId, View.OnClickListener listener) {

        String text = context.getString(textId);

        setNegativeButton(text, listener);
    }

    /**
     * Negative Button
     * <i>note</i> do not add <code>super.dismiss()</code> here
     *
     * @param text String text description on this button
     * @param listener onClickListener to perform
     */
    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {

        if (mButtonNegative != null) {

            mButtonNegative.setText(text);
            mButtonNegative.setOnClickListener(listener);
            mButtonNegative.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Neutral Button <br/>
     * <i>note</i> do not add <code>super.dismiss()</code> here
     *
     * @param textId String ID from resource
     * @param listener
     */
    public void setNeutralButton(int textId, View.OnClickListener listener) {

        String text = context.getString(textId);

        setNeutralButton(text, listener);
    }

    /**
     * Neutral Button
     * <i>note</i> do not add <code>super.dismiss()</code> here
     *
     * @param text String text description on this button
     * @param listener onClickListener to perform
     */
    public void setNeutralButton(CharSequence text, View.OnClickListener listener) {

        if (mButtonNeutral != null) {

            mButtonNeutral.setText(text);
            mButtonNeutral.setOnClickListener(listener);
            mButtonNeutral.setVisibility(View.VISIBLE);
        }
    }
}
