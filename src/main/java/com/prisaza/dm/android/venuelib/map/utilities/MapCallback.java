package com.prisaza.dm.android.venuelib.map.utilities;

import android.content.Context;

/**
 * Interface to define common methods to be implemented by Activity or Fragment which
 * creates map view. Some of this methods are called by map logic.
 *
 */
public interface MapCallback {

  /**
   * Closes Map view.
   */
  public void closeMap();

  /**
   * Updates current map status text (e.g. GPS enable)
   *
   * @param isError will show error messages.
   * @param message actual message to display on screen.
   */
  public void updateMapStatusMessage(boolean isError, String message);
  /**
   * Get the Activity context from host.
   *
   * @return Context calling host.
   */
  public Context getContext();

}
