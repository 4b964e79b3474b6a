/*
 * Unchecked exception base whose subclasses must each supply an integer error code.
 */
package com.prisaza.dm.android.common.util;

public abstract class AbstractRuntimeException extends RuntimeException
{
	abstract public int getErrorCode();

	private static final long serialVersionUID = 6827345050863463550L;

}
