/*
 * Thin wrappers over android.util.Log that print only while CommonApp.DEVELOPER_MODE is true and
 * otherwise do nothing. The error overloads prefix the message with the caller's class, method and
 * line found through getLocation; the other levels pass the message unchanged. The tag comes from
 * the argument, from the simple class name of an object, or defaults to "CommonApp".
 */
package com.prisaza.dm.android.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.prisaza.dm.android.common.application.CommonApp;

public class Logs
{

	public static final void e(String tag, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.e(tag, getLocation() + msg);
	}

	public static final void e(String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.e("CommonApp", getLocation() + msg);
	}

	public static final void d(String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.d("CommonApp", msg);
	}

	public static final void i(String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.i("CommonApp", msg);
	}

	public static final void v(String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.v("CommonApp", msg);
	}

	public static final void wtf(String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.wtf("CommonApp", msg);
	}

	// overloads with an explicit tag or tag object

	public static final void e(Object obj, String msg)
	{
		// obj must not be null, because getClass is called on it; an anonymous class gives an
		// empty simple name and therefore an empty tag.
		if (CommonApp.DEVELOPER_MODE)
			Log.e(obj.getClass().getSimpleName(), getLocation() + msg);
	}

	public static final void d(String tag, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.d(tag, msg);
	}

	public static final void d(Object obj, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.d(obj.getClass().getSimpleName(), msg);
	}

	public static final void i(String tag, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.i(tag, msg);
	}

	public static final void i(Object obj, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.i(obj.getClass().getSimpleName(), msg);
	}

	public static final void v(String tag, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.v(tag, msg);
	}

	public static final void v(Object obj, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.v(obj.getClass().getSimpleName(), msg);
	}

	public static final void w(String tag, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.w(tag, msg);
	}

	public static final void w(Object obj, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.w(obj.getClass().getSimpleName(), msg);
	}

	public static final void wtf(String tag, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.wtf(tag, msg);
	}

	public static final void wtf(Object obj, String msg)
	{
		if (CommonApp.DEVELOPER_MODE)
			Log.wtf(obj.getClass().getSimpleName(), msg);
	}

	// finds the first stack frame after the Logs frames and formats it as "[Class:method:line]: "
	private static String getLocation()
	{
		final String className = Logs.class.getName();
		// The trace begins with frames of the thread and the VM, so the loop first skips ahead to
		// the Logs frames before looking for the caller.
		final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		boolean found = false;

		// Frames whose class name starts with the Logs name set found. The first frame
		// after them that does not match is reported.
		for (int i = 0; i < traces.length; ++i)
		{
			StackTraceElement trace = traces[i];

			try
			{
				if (found)
				{
					// startsWith also matches nested classes of Logs such as Logs$1, so those
					// frames are skipped too.
					if (!trace.getClassName().startsWith(className))
					{
						// If the class cannot be loaded, the exception is swallowed and the loop
						// moves on to the next frame.
						Class<?> clazz = Class.forName(trace.getClassName());
						return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber()
										+ "]: ";
					}
				}
				else if (trace.getClassName().startsWith(className))
				{
					found = true;
					continue;
				}
			}
			catch (ClassNotFoundException e)
			{
			}
		}

		// Returned when no frame follows the Logs frames, which keeps the message prefix the same
		// shape.
		return "[]: ";
	}

	private static String getClassName(Class<?> clazz)
	{
		if (clazz != null)
		{
			if (!TextUtils.isEmpty(clazz.getSimpleName()))
			{
				return clazz.getSimpleName();
			}

			// Anonymous classes have an empty simple name, so Foo$1 is reported as Foo through its
			// enclosing class.
			return getClassName(clazz.getEnclosingClass());
		}

		return "";
	}

}
