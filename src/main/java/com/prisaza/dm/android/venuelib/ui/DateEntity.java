/*
 * Holds one selectable date entry: a resource id, a start and an end time as strings, and a
 * checkable image view. The image view is not set by the constructor and stays null until
 * setImageView is called, and every field can be changed later through its setter.
 */
package com.prisaza.dm.android.venuelib.ui;

import com.prisaza.dm.android.common.customviews.ChecableImageView;

public class DateEntity {

    private int resourceId;
    private String startTime;
    private String endTime;
    private ChecableImageView imageView;

    /**
     * The startDate and endDate arguments are stored as the start and end time strings exactly as
     * given, with no parsing or checks.
     */
    public DateEntity(int resourceId, String startDate, String endDate) {
        this.resourceId = resourceId;
        this.startTime=startDate;
        this.endTime=endDate;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startDate) {
        this.startTime = startDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endDate) {
        this.endTime = endDate;
    }

    public ChecableImageView getImageView() {
        return imageView;
    }

    public void setImageView(ChecableImageView imageView) {
        this.imageView = imageView;
    }

}
