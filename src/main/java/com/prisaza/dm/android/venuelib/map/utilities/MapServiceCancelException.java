/*
 * Unchecked exception thrown by MapService.checkMapService to abandon a running map initialization
 * early; init catches it and logs a cancellation.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import com.prisaza.dm.android.common.util.AbstractRuntimeException;

public class MapServiceCancelException extends AbstractRuntimeException {

    private static final long serialVersionUID = 6832227856202881977L;

    /*
     * (non-Javadoc)
     * @see com.prisaza.dm.android.common.util.AbstractRuntimeException#getErrorCode()
     */
    @Override
    public int getErrorCode() {
        return 0;
    }

}
