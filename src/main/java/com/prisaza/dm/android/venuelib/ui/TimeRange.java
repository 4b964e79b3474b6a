package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisaza.dm.android.common.customviews.ChecableImageView;
import com.prisaza.dm.android.venuelib.R;

import java.util.List;

/**
 * Demonstrate how to use the checkable image view to create your custom date components
 */
public class TimeRange extends LinearLayout implements View.OnClickListener {

    /**
     * Layout resource ids for the first, last and middle entries, kept from the last setItems
     * call.
     */
    private int first, latest, other;
    private List<DateEntity> listOfDateEntity;
    private OnCheckableImageClick onCheckableImageClick;
    private Context context;

    public TimeRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Children are sized by weight, so they are not aligned on their text baselines.
        setBaselineAligned(false);
    }

    /**
     * Set the items into this layout
     *
     * @param listOfDateEntity the entries whose values are displayed
     * @param first            is the layout of the first element
     * @param latest           is the layout of the latest element
     * @param other            is the layout of the other elements which aren't the 2 above
     */
    public void setItems(List<DateEntity> listOfDateEntity, int first, int latest, int other) {
        this.listOfDateEntity = listOfDateEntity;
        this.first = first;
        this.latest = latest;
        this.other = other;

        // With one entry only the first layout is used. With two, first and latest are used, and
        // the other layout only appears from three entries on. An empty list adds nothing.
        int size = listOfDateEntity.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                addFirstElement(listOfDateEntity.get(i));
            } else if (i == size - 1) {
                addlatestElement(listOfDateEntity.get(i));
            } else {
                addOtherElements(listOfDateEntity.get(i));
            }
        }
    }

    private void addOtherElements(DateEntity dateEntity) {
        // Inflated without a parent, so createView has to supply the layout params itself.
        ViewGroup innerLayout = (ViewGroup) LayoutInflater.from(context).inflate(other, null);
        createView(innerLayout, dateEntity);
    }

    private void createView(ViewGroup layout, DateEntity dateEntity) {
        // Weight 1 with WRAP_CONTENT width splits the leftover width equally. For example, three
        // entries each get a third of it.
        LayoutParams clp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f);
        layout.setLayoutParams(clp);
        layout.setOnClickListener(this);
        TextView showText = (TextView) layout.findViewById(R.id.text_value);
        showText.setText(dateEntity.getResourceId());
        ChecableImageView imageView = ((ChecableImageView) layout.findViewById(R.id.checkable_image_view));
        // Binds the entity to its image, so onClick and changePosition can change check states
        // through the list.
        dateEntity.setImageView(imageView);
        // The tag lets onClick map the clicked view back to its entity.
        layout.setTag(dateEntity);
        layout.setOnClickListener(this);
        addView(layout);
    }

    private void addlatestElement(DateEntity dateEntity) {
        ViewGroup innerLayout = (ViewGroup) LayoutInflater.from(context).inflate(latest, null);
        createView(innerLayout, dateEntity);
    }

    /**
     * Adding first element
     */
    private void addFirstElement(DateEntity dateEntity) {
        ViewGroup innerLayout = (ViewGroup) LayoutInflater.from(context).inflate(first, null);
        createView(innerLayout, dateEntity);
    }

    /**
     * Every time a click inside a item is happen, the event is handle by this method, you are able to use this click to select a specific checkimage. in case the view
     * wasn't previous check, fire an event
     */
    @Override
    public void onClick(final View v) {
        // Clicking an entry that is already checked fires no event. Every other entry is unchecked
        // on each click. The index passed to the listener is the list position, the same one
        // setSelectedPosition takes.
        DateEntity t = (DateEntity) v.getTag();
        for (int i = 0; i < listOfDateEntity.size(); i++) {
            if (t.equals(listOfDateEntity.get(i))) {
                //if not checked it, then fire an event, else not fire event
                if (!listOfDateEntity.get(i).getImageView().isChecked()) {
                    listOfDateEntity.get(i).getImageView().setChecked(true); //set this field checked
                    if (onCheckableImageClick != null) {
                        onCheckableImageClick.onButtonClick(listOfDateEntity.get(i).getStartTime(), listOfDateEntity.get(i).getEndTime(), i);
                    }
                }
            } else {
                listOfDateEntity.get(i).getImageView().setChecked(false); //uncheck all field else
            }
        }
    }

    public Pair<String, String> setSelectedPosition(int position) {
        return changePosition(position);
    }

    /**
     * Checks only the entry at position and returns its start and end time. No listener is called.
     * A position outside the list unchecks every entry and returns null.
     */
    private Pair<String, String> changePosition(int position) {
        int i = 0;
        Pair<String, String> datePair = null;
        for (DateEntity dateEntity : listOfDateEntity) {
            if (i == position) {
                dateEntity.getImageView().setChecked(true); //set this field checked
                datePair = Pair.create(dateEntity.getStartTime(), dateEntity.getEndTime());
            } else {
                dateEntity.getImageView().setChecked(false); //uncheck all field else
            }
            i++;
        }
        return datePair;
    }

    public Pair<String, String> activateSearchMode() {
        // Selects the last entry. With an empty list the position is -1, which returns null.
        return changePosition(listOfDateEntity.size() - 1);
    }

    /**
     * Fire an interface when some date was selected. Use this interface if you would like to display some information with the date
     *
     * @param onCheckableImageClick
     */
    public void setOnCheckableImageClick(OnCheckableImageClick onCheckableImageClick) {
        this.onCheckableImageClick = onCheckableImageClick;
    }

    /**
     * Each time that an image is check fire an event
     */
    public interface OnCheckableImageClick {
        public void onButtonClick(String startTime_, String endTime_, int selectedIndex_);
    }
}
