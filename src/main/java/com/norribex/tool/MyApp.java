/*
 * Application class that keeps the current video source string in a public field behind the base
 * class's getter and setter.
 */
package com.norribex.tool;

public class MyApp extends SuperMeterApplication
{
	@Override
	public String getVideoSource()
	{
		return videoSource;
	}

	@Override
	public void setVideoSource(String videoSource)
	{
		this.videoSource = videoSource;
	}

	public String videoSource;

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
