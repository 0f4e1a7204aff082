/*
 * Level-filtered wrapper around android.util.Log. A message is written only when the static
 * LOG_LEVEL is at or below that message's level. Each method returns Log's result, or 0 when the
 * message is filtered out. Class overloads turn the class into a tag through getTag and delegate
 * to the String overloads.
 */
package com.dorvaren.asked.common.util;

import android.util.Log;

import com.dorvaren.asked.AKApplication;

import java.util.Properties;

/**
 * Android Log wrapping Class
 */
public class AKLog {

	/**
	 * Levels ascend in severity. Setting LOG_LEVEL to a value hides every level below it, and
	 * LOG_NONE hides all of them.
	 */
	public static final int LOG_ALL      = 1;
	public static final int LOG_VERVOSE  = 2;
	public static final int LOG_DEBUG    = 3;
	public static final int LOG_INFO     = 4;
	public static final int LOG_WARN     = 5;
	public static final int LOG_ERROR    = 6;
	public static final int LOG_FETAL    = 7;
	public static final int LOG_NONE     = 8;


	private static final String TAG = "AK_Application";
	private static final String TAG_PRIFIX = "AK_";
	/**
	 * Starts at LOG_NONE, which exceeds every check, so nothing is logged until a setLogLevel
	 * overload raises verbosity.
	 */
	private static int LOG_LEVEL = LOG_NONE;

	public static void setLogLevel( int logLevel ) {
		// Values below LOG_ALL, such as 0, become LOG_NONE. Values above 8 are kept and also
		// silence everything.
		LOG_LEVEL = logLevel >= LOG_ALL ? logLevel : LOG_NONE ;
	}

	/**
	 * Reads log_level from log.properties. A missing key makes parseInt(null) throw
	 * NumberFormatException. Values below 1 are clamped to LOG_ALL, unlike the int overload, which
	 * turns them into LOG_NONE. Without the properties file, the level is left unchanged.
	 */
	public static void setLogLevel() {
		final Properties p = AKApplication.getAKProperties( "log.properties" );
		if ( p != null ) {
			String strLevel = (String) p.get( "log_level" );
			Integer logLevel = Integer.parseInt( strLevel );
			if ( logLevel < LOG_ALL ) logLevel = LOG_ALL;
			LOG_LEVEL = logLevel;
		}
	}

	public static int v( Class<?> clazz, String msg ) {
		return v( getTag( clazz ), msg );
	}

	public static int v( String tag, String msg ) {
		if ( LOG_LEVEL <= LOG_VERVOSE ) {
			return Log.v( tag, msg );
		}
		return 0;
	}

	public static int v( Class<?> clazz, String msg, Throwable tr ) {
		return v( getTag( clazz ), msg, tr );
	}


	public static int v( String tag, String msg, Throwable tr ) {
		if ( LOG_LEVEL <= LOG_VERVOSE ) {
			return Log.v( tag, msg, tr );
		}
		return 0;
	}

	public static int d( Class<?> clazz, String msg ) {
		return d( getTag( clazz ), msg );
	}

	public static int d( String tag, String msg ) {
		if ( LOG_LEVEL <= LOG_DEBUG ) {
			return Log.d( tag, msg );
		}
		return 0;
	}

	public static int d( Class<?> clazz, String msg, Throwable tr ) {
		return d( getTag( clazz ), msg, tr );
	}


	public static int d( String tag, String msg, Throwable tr ) {
		if ( LOG_LEVEL <= LOG_DEBUG ) {
			return Log.d( tag, msg, tr );
		}
		return 0;
	}

	public static int i( Class<?> clazz, String msg ) {
		return i( getTag( clazz ), msg );
	}

	public static int i( String tag, String msg ) {
		if ( LOG_LEVEL <= LOG_INFO ) {
			return Log.i( tag, msg );
		}
		return 0;
	}

	public static int i( Class<?> clazz, String msg, Throwable tr ) {
		return i( getTag( clazz ), msg, tr );
	}


	public static int i( String tag, String msg, Throwable tr ) {
		if ( LOG_LEVEL <= LOG_INFO ) {
			return Log.i( tag, msg, tr );
		}
		return 0;
	}

	public static int w( Class<?> clazz, String msg ) {
		return w( getTag( clazz ), msg );
	}

	public static int w( String tag, String msg ) {
		if ( LOG_LEVEL <= LOG_WARN ) {
			return Log.w( tag, msg );
		}
		return 0;
	}

	public static int w( Class<?> clazz, String msg, Throwable tr ) {
		return w( getTag( clazz ), msg, tr );
	}


	public static int w( String tag, String msg, Throwable tr ) {
		if ( LOG_LEVEL <= LOG_WARN ) {
			return Log.w( tag, msg, tr );
		}
		return 0;
	}

	public static int e( Class<?> clazz, String msg ) {
		return e( getTag( clazz ), msg );
	}

	public static int e( String tag, String msg ) {
		if ( LOG_LEVEL <= LOG_ERROR ) {
			return Log.e( tag, msg );
		}
		return 0;
	}

	public static int e( Class<?> clazz, String msg, Throwable tr ) {
		return e( getTag( clazz ), msg, tr );
	}


	public static int e( String tag, String msg, Throwable tr ) {
		if ( LOG_LEVEL <= LOG_ERROR ) {
			return Log.e( tag, msg, tr );
		}
		return 0;
	}

	/**
	 * Gated at error level but written at warning priority under a fixed tag. Numbers, strings and
	 * booleans get a ">>" prefix, while anything else, including null, gets "  >>".
	 */
	public static int temp( Object... msg ) {
		if ( LOG_LEVEL <= LOG_ERROR ) {
			StringBuilder str = new StringBuilder();
			for( Object obj : msg ) {
				if ( obj instanceof Number ||
						obj instanceof String ||
						obj instanceof Boolean
						) {
					str.append( ">>" +obj + "   ");
				} else {
					str.append( "  >>" +obj + "   ");
				}
			}
			return Log.w("<<Temp>>", str.toString() );
		}
		return 0;
	}


	public static int wtf(Class<?> clazz, String msg) {
		return wtf( getTag( clazz ), msg);
	}



	/**
	 * Gated by LOG_FETAL (7), so only LOG_NONE suppresses it.
	 */
	public static int wtf(String tag, String msg) {
		if ( LOG_LEVEL <= LOG_FETAL ) {
			return Log.wtf( tag, msg );
		}
		return 0;
	}

	public static int wtf(Class<?> clazz, String msg, Throwable tr) {
		return wtf( getTag( clazz ), msg, tr);
	}


	public static int wtf(String tag, String msg, Throwable tr) {
		if ( LOG_LEVEL <= LOG_FETAL ) {
			return Log.wtf( tag, msg, tr );
		}
		return 0;
	}






	/**
	 * Callers can test these before building a costly message, since the log calls build their
	 * arguments even when filtered.
	 */
	public static boolean enableVerbose() {
		return LOG_LEVEL <= LOG_VERVOSE;
	}

	public static boolean enableDebugging() {
		return LOG_LEVEL <= LOG_DEBUG;
	}

	public static boolean enableInfo() {
		return LOG_LEVEL <= LOG_INFO;
	}

	public static boolean enableWarning() {
		return LOG_LEVEL <= LOG_WARN;
	}

	public static boolean enableError() {
		return LOG_LEVEL <= LOG_ERROR;
	}

	public static boolean enableWtf() {
		return LOG_LEVEL <= LOG_FETAL;
	}

	/**
	 * Gives "AK_" plus the simple class name, so AKLog.class yields "AK_AKLog". A null class, or
	 * an anonymous class with an empty simple name, falls back to TAG.
	 */
	public static String getTag( Class<?> clazz) {
		return ( clazz != null && StringUtil.notEmpty( clazz.getSimpleName() ) ) ? TAG_PRIFIX + clazz.getSimpleName() : TAG;
	}
}
