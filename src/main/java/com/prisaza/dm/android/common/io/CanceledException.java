/*
 * Runtime exception for a canceled operation; it reports error code 0.
 */
package com.prisaza.dm.android.common.io;

import com.prisaza.dm.android.common.util.AbstractRuntimeException;

public class CanceledException extends AbstractRuntimeException {
  private static final long serialVersionUID = -1119211224142406408L;

  @Override
  public int getErrorCode() {
    return 0;
  }
}
