/*
 * Process-wide multimeter settings on top of MyConfig_Base: Init loads the sampling rate,
 * duration, low and high alarm values and the alarm switch into fields, and each setter updates
 * its field and persists it under its key. Getters return plain field values, so they reflect
 * stored data only after Init has run with a context.
 */
package com.norribex.tool;

import android.content.Context;

public class MeterBoxPorConfig extends MyConfig_Base
{

	@Override
	public void Init(Context context)
	{
		// The base must be initialised first, because the read calls below depend on it.
		super.Init(context);
		multimeterSamplingRate = readInt(Multimeter_samplingRateKey);
		multimeterDurationTime = readInt(Multimeter_DurationTimeKey);
		// The alarm thresholds default to 0 and the alarm switch defaults to off when nothing has
		// been stored yet.
		multimeterAlarmDataLow = readFloat(Multimeter_AlarmDataLowKey, 0);
		multimeterAlarmDataHigh = readFloat(Multimeter_AlarmDataHighKey, 0);
		multimeterAlarmON = readBoolean(Multimeter_AlarmONKey, false);
	}

	private static MeterBoxPorConfig mmeterBoxPorConfig = null;

	/**
	 * Returns the shared instance without calling Init, so a caller must still call Init before
	 * relying on the stored values.
	 */
	public static synchronized MeterBoxPorConfig getInstance()
	{
		if (mmeterBoxPorConfig == null)
			mmeterBoxPorConfig = new MeterBoxPorConfig();

		return mmeterBoxPorConfig;
	}

	/**
	 * The key strings are the stored names; changing one makes earlier saved values unreadable
	 * under it.
	 */
	private final String Multimeter_samplingRateKey = "Multimeter_samplingRate";

	private int multimeterSamplingRate;

	public int getMultimeterSamplingRate()
	{
		return multimeterSamplingRate;
	}

	public void setMultimeterSamplingRate(int _multimeterSamplingRate)
	{
		multimeterSamplingRate = _multimeterSamplingRate;
		saveInt(this.Multimeter_samplingRateKey, multimeterSamplingRate);
	}

	private final String Multimeter_DurationTimeKey = "Multimeter_DurationTimeKey";

	private int multimeterDurationTime;// 持续时间

	public int getMultimeterDurationTime()
	{
		return multimeterDurationTime;
	}

	public void setMultimeterDurationTime(int multimeterDurationTime)
	{
		this.multimeterDurationTime = multimeterDurationTime;
		saveInt(this.Multimeter_DurationTimeKey, multimeterDurationTime);
	}

	private final String Multimeter_AlarmDataLowKey = "Multimeter_AlarmDataLowKey";

	private float multimeterAlarmDataLow;// 低值报警

	public float getMultimeterAlarmDataLow()
	{
		return multimeterAlarmDataLow;
	}

	public void setMultimeterAlarmDataLow(float multimeterAlarmDataLow)
	{
		this.multimeterAlarmDataLow = multimeterAlarmDataLow;
		saveFloat(this.Multimeter_AlarmDataLowKey, multimeterAlarmDataLow);
	}

	private final String Multimeter_AlarmDataHighKey = "Multimeter_AlarmDataHighKey";

	private float multimeterAlarmDataHigh;// 高值报警

	public float getMultimeterAlarmDataHigh()
	{
		return multimeterAlarmDataHigh;
	}

	public void setMultimeterAlarmDataHigh(float multimeterAlarmDataHigh)
	{
		this.multimeterAlarmDataHigh = multimeterAlarmDataHigh;
		saveFloat(this.Multimeter_AlarmDataHighKey, multimeterAlarmDataHigh);
	}

	private final String Multimeter_AlarmONKey = "Multimeter_AlarmONKey";

	private boolean multimeterAlarmON;// 报警开关

	public boolean getMultimeterAlarmON()
	{
		return multimeterAlarmON;
	}

	public void setMultimeterAlarmON(boolean multimeterAlarmON)
	{
		this.multimeterAlarmON = multimeterAlarmON;
		saveBoolean(this.Multimeter_AlarmONKey, multimeterAlarmON);
	}

}
