package com.norribex.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps settings in the app's "MeterBoxPorConfig" preferences. Init must run before any read or
 * save; each save is written at once.
 */
public class MyConfig_Base
{
	protected static final int DEFAULT_INT = 0;

	private SharedPreferences preferences;

	public void Init(Context context)
	{
		preferences = context.getSharedPreferences("MeterBoxPorConfig", Context.MODE_PRIVATE);
	}

	protected int readInt(String key)
	{
		return preferences.getInt(key, DEFAULT_INT);
	}

	protected float readFloat(String key, float def)
	{
		return preferences.getFloat(key, def);
	}

	protected boolean readBoolean(String key, boolean def)
	{
		return preferences.getBoolean(key, def);
	}

	protected void saveInt(String key, int value)
	{
		preferences.edit().putInt(key, value).commit();
	}

	protected void saveFloat(String key, float value)
	{
		preferences.edit().putFloat(key, value).commit();
	}

	protected void saveBoolean(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).commit();
	}
}
