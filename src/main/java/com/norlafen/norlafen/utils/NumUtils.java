/*
 * Formats a number as a string with exactly two decimals using the pattern "0.00", for example 1.5
 * becomes "1.50"; the String overload parses its input first.
 */
package com.norlafen.norlafen.utils;

import android.util.Log;

import java.text.DecimalFormat;

public class NumUtils
{
	public static String transfer(double param)
	{
		Log.v("znz","param ---> "+param);
		DecimalFormat df = new DecimalFormat("0.00");
		Log.v("znz","df.format(param) ---> "+df.format(param));
		return df.format(param);
	}
	/**
	 * Text that cannot be parsed, including null, leaves t_double at 0, so "abc" gives "0.00".
	 */
	public static String transfer(String param)
	{
		double t_double=0;
		try
		{
			t_double=Double.parseDouble(param);
		}catch (Exception ex)
		{

		}
		return transfer(t_double);
	}
}
