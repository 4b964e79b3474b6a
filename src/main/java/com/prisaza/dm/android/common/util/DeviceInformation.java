/*
 * Gathers facts about the running device into private fields and writes them to the log.
 * getDeviceInfo fills the fields from the default locale, a CPU frequency read through a child
 * process, android.os.Build constants and the default display, then calls printInfo. Every getter
 * and setter is private, so the collected values leave the object only through the Logs.i output.
 * Calling printInfo before getDeviceInfo logs nulls and zeros. Logs.i prints only when developer
 * mode is on, so otherwise the gathering runs but nothing is shown.
 */
package com.prisaza.dm.android.common.util;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.prisaza.dm.android.common.io.FileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DeviceInformation
{
	private String			device;
	private long			deviceTime;
	private float			deviceDisplayHeight;
	private float			deviceDisplayWidth;
	private String			deviceProcessorSpeed;
	private String			deviceLanguage;
	private String			deviceModel;
	private String			deviceManufecturer;
	private String			deviceProductName;

	/**
	 * Needed only by getScreenResolution to look up the window service.
	 */
	private Context			mContext;

	public DeviceInformation(Context context)
	{
		mContext = context;
	}

	/**
	 * Display size is gathered before printInfo so that the log shows real values rather than the
	 * zero defaults.
	 */
	public void getDeviceInfo()
	{
		getLocaleLanguage();
		GetCPUClockSpeed();

		setDeviceModel(Build.PRODUCT);
		setDeviceManufecturer(Build.MANUFACTURER);
		setDeviceModel(Build.MODEL);
		setDevice(Build.DEVICE);
		// Build.TIME is the time the system image was built, in milliseconds since the epoch, not
		// the current clock.
		setDeviceTime(Build.TIME);
		setDeviceProductName(Build.PRODUCT);

		getScreenResolution();
		printInfo();
	}

	public void printInfo()
	{
		Logs.i("Device Info", "Device  : " + getDevice());
		Logs.i("Device Info", "Device Model  : " + getDeviceModel());
		Logs.i("Device Info", "Product Name : " + getDeviceProductName());
		Logs.i("Device Info", "Device Manufecturer Name : " + getDeviceManufecturer());
		Logs.i("Device Info", "Device CPU Speed : " + getDeviceProcessorSpeed());
		Logs.i("Device Info", "Device Language  : " + getDeviceLanguage());
		Logs.i("Device Info", "Display Height: " + getDeviceDisplayHeight());
		Logs.i("Device Info", "Display Width : " + getDeviceDisplayWidth());
		Logs.i("Device Info", "Device Time : " + getDeviceTime());
	}

	private void getLocaleLanguage()
	{
		// getDisplayName gives a readable name, such as "English (United States)" for en_US,
		// rather than a language code.
		String localJava = Locale.getDefault().getDisplayName();
		setDeviceLanguage(localJava);
	}

	private void getScreenResolution()
	{
		// The deprecated getHeight and getWidth return whole pixel counts as ints, which widen to
		// float in the setters.
		@SuppressWarnings("deprecation")
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		setDeviceDisplayHeight(display.getHeight());
		setDeviceDisplayWidth(display.getWidth());
	}

	/**
	 * Runs cat on the sysfs file that reports the first core's maximum frequency and stores the
	 * trimmed output as text. The value is kept as the kernel prints it, with no unit conversion.
	 */
	private void GetCPUClockSpeed()
	{
		Process process = null;
		InputStream in = null;
		try
		{
			String result = "";
			String[] args =
			{
				"/system/bin/cat",
				"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
			};
			ProcessBuilder cmd = new ProcessBuilder(args);

			process = cmd.start();
			in = process.getInputStream();
			// The buffer starts zero-filled, and String.trim drops characters up to the space, so
			// a read of "1800000\n" leaves just "1800000" after trimming the newline and trailing
			// zero bytes.
			byte[] re = new byte[1024];

			while (in.read(re) != -1)
			{
				String temp = new String(re).trim();

				// The speed is set from the first non-empty chunk. On an IOException it
				// stays null.
				if (temp.length() > 0)
				{
					setDeviceProcessorSpeed(temp);
					break;
				}
				result += new String(re);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Runs on success and failure alike, so the stream is closed and the child process
			// ended even when reading throws.
			FileService.closeQuietly(in);
			if (process != null)
			{
				process.destroy();
			}
		}
	}

	private String getDeviceProcessorSpeed()
	{
		return deviceProcessorSpeed;
	}

	private void setDeviceProcessorSpeed(String deviceProcessorSpeed)
	{
		this.deviceProcessorSpeed = deviceProcessorSpeed;
	}

	private String getDeviceModel()
	{
		return deviceModel;
	}

	private void setDeviceModel(String deviceModel)
	{
		this.deviceModel = deviceModel;
	}

	private String getDeviceLanguage()
	{
		return deviceLanguage;
	}

	private void setDeviceLanguage(String deviceLanguage)
	{
		this.deviceLanguage = deviceLanguage;
	}

	private String getDeviceProductName()
	{
		return deviceProductName;
	}

	private void setDeviceProductName(String deviceProductName)
	{
		this.deviceProductName = deviceProductName;
	}

	private String getDeviceManufecturer()
	{
		return deviceManufecturer;
	}

	private void setDeviceManufecturer(String deviceManufecturer)
	{
		this.deviceManufecturer = deviceManufecturer;
	}

	private float getDeviceDisplayHeight()
	{
		return deviceDisplayHeight;
	}

	private void setDeviceDisplayHeight(float deviceDisplayHeight)
	{
		this.deviceDisplayHeight = deviceDisplayHeight;
	}

	private float getDeviceDisplayWidth()
	{
		return deviceDisplayWidth;
	}

	private void setDeviceDisplayWidth(float deviceDisplayWidth)
	{
		this.deviceDisplayWidth = deviceDisplayWidth;
	}

	private long getDeviceTime()
	{
		return deviceTime;
	}

	private void setDeviceTime(long deviceTime)
	{
		this.deviceTime = deviceTime;
	}

	private String getDevice()
	{
		return device;
	}

	private void setDevice(String device)
	{
		this.device = device;
	}
}
