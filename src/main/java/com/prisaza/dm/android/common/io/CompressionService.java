/*
 * Abstract type returned by DatabaseInfo.getCompressionService; it adds nothing to ICopyDataBase.
 */
package com.prisaza.dm.android.common.io;

abstract public class CompressionService implements ICopyDataBase {
}
