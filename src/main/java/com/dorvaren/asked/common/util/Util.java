/*
 * Static helpers for an Android app: they release drawables and tags from views, convert between
 * dp and px, map content-type and level codes to tab indexes and hex color strings, format dates
 * and counts into TextViews, and store a list of MemberDTO accounts as '|'-joined JSON in the
 * account preferences. setAccountMembers writes the string that getAccountMembers tokenizes and
 * parses, and removeAccountMember chains the two. The shared static state is the view-id counter
 * and the screen size cached on first lookup. setTimeCountUI posts its text update through
 * UIHandler so the caller need not be on the UI thread.
 */
package com.dorvaren.asked.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.dto.member.MemberDTO;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * @Class Name : Util.java
 * @Description : 공통 유틸
 */
@SuppressLint("SimpleDateFormat")
public class Util {
	/**
	 * An ImageView loses its drawable's callback and the drawable itself. An AdapterView only
	 * loses its adapter, and other ViewGroups are left alone with their children not visited. Any
	 * other view has its background and tag cleared.
	 */
	public static void releaseImages(View v) {
		if (v instanceof ImageView) {
			if (((ImageView) v).getDrawable() != null)
				((ImageView) v).getDrawable().setCallback(null);
			((ImageView) v).setImageDrawable(null);
			Util.removeFromParent(v);
		} else if (v instanceof ViewGroup) {
			if (v instanceof AdapterView)
				((AdapterView<?>) v).setAdapter(null);

		} else {
			Util.removeFromParent(v);
		}
	}
	
	/**
	 * Does not detach the view from a parent; it drops the background's callback and the
	 * background, then the tag. setBackground only exists from API 16, so older versions use
	 * setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	public static void removeFromParent(View v) {
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(null);
			} else {
				v.setBackground(null);
			}
		}
		if (v.getTag() != null) {
			v.setTag(null);
		}
	}
	
	/**
	 * Returns the current counter and advances it with compareAndSet, retrying if another thread
	 * changed it between get and set. Values stay in 1..0x00FFFFFF, so after handing out
	 * 0x00FFFFFF the next call returns 1.
	 */
	public static synchronized int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();

			// aapt-generated IDs have the high byte nonzero; clamp to the
			// range under that.
			int newValue = result + 1;

			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.

			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Scales by scaledDensity, which includes the user's font scale, and the cast truncates: 10 dp
	 * at 1.5 gives 15, and 3 dp at 1.5 gives 4 (4.5 truncated).
	 */
	public static int dpToPx(Context context, int dp) {
		float scaleFactor = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (dp * scaleFactor);
	}

	public static int dpToPx(Context context, float dp) {
		float scaleFactor = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (dp * scaleFactor);
	}

	/**
	 * Inverse of dpToPx with the same scaledDensity and truncation, so a round trip can lose one
	 * unit.
	 */
	public static int pxToDp(Context context, int px) {
		float scaleFactor = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (px / scaleFactor);
	}
	
	/**
	 * Builds a new map on each call; the language entry is fixed to Korean whatever the device
	 * locale.
	 */
	public static Map<String, String> getDeviceInfo(Context context) {
		Map<String, String> deviceMap = new HashMap<String, String>();
		deviceMap.put("AK_DEV_MODEL", Build.MODEL);
		deviceMap.put("AK_DEV_SERIAL", Build.SERIAL);
		deviceMap.put("AK_PLATFORM", "Android");
		deviceMap.put("AK_PLATFORM_VER", Build.VERSION.RELEASE);
		deviceMap.put("AK_DEV_TOK", AKApplication.getDeviceToken());
		deviceMap.put("Accept-Language", "ko-KR;q=1");
		return deviceMap;
	}
	
	/**
	 * Levels 3 to 7 get a fixed color; any other level gets "#00000000", fully transparent in
	 * Android's #AARRGGBB form.
	 */
	public static String findLevelColor(int level) {
		String color = "#00000000";
		switch (level) {
		case 3:
			color = "#ffc13b";
			break;
		case 4:
			color = "#58e389";
			break;
		case 5:
			color = "#d799ff";
			break;
		case 6:
			color = "#c0c0c0";
			break;
		case 7:
			color = "#d5b96e";
			break;
		}
		return color;
	}	
	
	/**
	 * Content type 200 uses the stored "my feed" color and 300 the user feed color; 100 and every
	 * other value fall back to the general feed color. The stored value is only prefixed with "#".
	 */
	public static String findFeedColor(int contentsType, Context context) {
		String color;
		switch (contentsType) {
		case 100:
			color = "#" + AKApplication.getFeedColor(context);
			break;
		case 200:
			color = "#" + AKApplication.getMyFeedColor(context);
			break;
		case 300:
			color = "#" + AKApplication.getUserFeedColor(context);
			break;
		default:
			color = "#" + AKApplication.getFeedColor(context);
			break;
		}
		return color;
	}
	
	/**
	 * Same mapping as findFeedColor, but "99" goes before the stored color; with a six-digit
	 * stored color this reads as #AARRGGBB at alpha 0x99 (153 of 255).
	 */
	public static String findOpacityFeedColor(int contentsType, Context context) {
		String color;
		switch (contentsType) {
		case 100:
			color = "#99" + AKApplication.getFeedColor(context);
			break;
		case 200:
			color = "#99" + AKApplication.getMyFeedColor(context);
			break;
		case 300:
			color = "#99" + AKApplication.getUserFeedColor(context);
			break;
		default:
			color = "#99" + AKApplication.getFeedColor(context);
			break;
		}
		return color;
	}
	
	/**
	 * Maps 100, 200, 300, 400, 500 to tabs 0 to 4; unknown types fall to tab 0, like 100.
	 */
	public static int findTab(int contentsType) {
		int tab = 0;
		switch (contentsType) {
		case 100:
			tab = 0;
			break;
		case 200:
			tab = 1;
			break;
		case 300:
			tab = 2;
			break;
		case 400:
			tab = 3;
			break;
		case 500:
			tab = 4;
			break;
		}
		return tab;
	}

	/**
	 * A null date means the current day; each weekday gets its own color.
	 */
	public static String findDayOfWeekTextColor(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date != null ? date : (new Date()));
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		String color ;
		switch(dow){
        case Calendar.SUNDAY:
        	color = "#7a9eb5";
            break;
        case Calendar.MONDAY:
        	color = "#ff8686";
            break;
        case Calendar.TUESDAY:
        	color = "#ffae00";
            break;
        case Calendar.WEDNESDAY:
        	color = "#71b68e";
            break;
        case Calendar.THURSDAY:
        	color = "#8698c5";
            break;
        case Calendar.FRIDAY:
        	color = "#a282b0";
            break;
        case Calendar.SATURDAY:
        	color = "#7e9f6c";
            break;
        default:
        	color = "#ff8686";
            break;
		}
		return color;
	}
	

	/**
	 * Formats with US English so the month is an English abbreviation, upper-cased before display;
	 * the string is split on '-' into day, month and four-digit year. A null date shows today.
	 */
	@SuppressLint("DefaultLocale")
	public static void setDate(TextView day, TextView month, TextView year, Date regDtm) {
		SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy",new Locale("en", "US"));
		String[] result = f.format(regDtm != null ? regDtm : new Date()).split("-");
		for (int i = 0; i < result.length; i++) {
			if(i == 0){
				day.setText(result[i]);
			}else if(i == 1){
				month.setText(result[i].toUpperCase());
			}else{
				year.setText(result[i]);
			}
		}
	}
	
	/**
	 * The pattern's only '-' separates the dotted date from the AM/PM marker and 12-hour time, so
	 * split yields two parts; the marker uses the default locale. A null date shows now.
	 */
	public static void setTalkDate(TextView date, TextView time, Date regDtm) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd-a hh:mm");
		String[] result = f.format(regDtm != null ? regDtm : new Date()).split("-");
		for (int i = 0; i < result.length; i++) {
			if(i == 0){
				date.setText(result[i]);
			}else{
				time.setText(result[i]);
			}
		}
	}
	
	/**
	 * Only the '-' splits the string: the spaced "yyyy / MM / dd" date goes to date and the
	 * 24-hour time with seconds goes to time.
	 */
	public static void setWriteDate(TextView date, TextView time, Date regDtm) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy / MM / dd-HH:mm:ss");
		String[] result = f.format(regDtm != null ? regDtm : new Date()).split("-");
		for (int i = 0; i < result.length; i++) {
			if(i == 0){
				date.setText(result[i]);
			}else{
				time.setText(result[i]);
			}
		}
	}

	/**
	 * Shows only the text before the first '='; a null string leaves the view unchanged.
	 */
	public static void setAutoContentList(TextView tvAutoContent, String autoContent) {
		if(autoContent!=null) {
			String[] result = autoContent.split("=");
			for (int x=0; x<result.length; x++) {
				autoContent = result[0];
			}
			tvAutoContent.setText(autoContent);
		}
	}

	/**
	 * With no '=' the text shows as is; with one '=' the part after it is added in blue under two
	 * line breaks. The result is rendered as HTML, so markup in the input is interpreted too.
	 */
	public static void setAutoContent(TextView tvAutoContent, String autoContent) {
		if(autoContent!=null) {
			String[] result = autoContent.split("=");
			for (int x=0; x<result.length; x++) {
				if(x==0)
					autoContent = result[0];
				else {
					autoContent = autoContent + "<br><br><font color=\"#5aa4ff\">" + result[1] + "</font>";
				}
			}
			tvAutoContent.setText(Html.fromHtml(autoContent));
		}
	}
	
	public enum CountType {
		VIEW, RECOMMEND, COMMENT, BANNER
	}

	/**
	 * number must be non-null, and so must type when isComments is false, since they are unboxed
	 * and switched on. Division truncates: VIEW 2,500,000 gives "2M"; RECOMMEND 150,000 gives
	 * "150K"; COMMENT 12,345 gives "12K"; BANNER 2,500,000 gives "2500K". With isComments set, any
	 * value from 1,000 up is shown in K whatever the type. Smaller values use the default locale's
	 * grouping.
	 */
	public static String getNumber(Long number, boolean isComments, CountType type) {
		if(!isComments) {
			switch (type) {
			case VIEW:
				if(number >= 1000000) {
					number = number/1000000;
					return String.valueOf(number)+"M";
				}
				break;
			case RECOMMEND:
				if(number >= 100000) {
					number = number/1000;
					return String.valueOf(number)+"K";
				}
				break;
			case COMMENT:
				if(number >= 10000) {
					number = number/1000;
					return String.valueOf(number)+"K";
				}
				break;
			case BANNER:
				if(number >= 1000000) {
					number = number/1000;
					return String.valueOf(number)+"K";
				}	
			}
		}else{
			if(number >= 1000) {
				number = number/1000;
				return String.valueOf(number)+"K";
			}
		}
		NumberFormat format = NumberFormat.getNumberInstance();
		return format.format(number);
	}
	
	/**
	 * Drops a trailing ".0": 12.0f gives "12", while 12.5f stays "12.5".
	 */
	public static String getLevelPoint(float exp) {
		String[] result = String.valueOf(exp).split("\\.");
		if(result[1].equals("0")){
			return result[0];
		} else {
			return String.valueOf(exp);
		}
	}
	
	/**
	 * Preference key under which the joined member JSON is stored.
	 */
	private static final String AK_ACCOUNT_MEMBERS = "AKAcountMembers";

	/**
	 * Serializes each member to JSON and joins them with DELIMITER_MAIN. The string is saved only
	 * if memberStr, the last member serialized, is non-empty, so a failure on the first member
	 * saves nothing. When CollectionUtil.notEmpty rejects the list, null is stored under the key.
	 */
	public static void setAccountMembers(ArrayList<MemberDTO> members, Context context) {
		AKPreferences preferences = AKPreferences.getAccountPreferences(context);
		if (CollectionUtil.notEmpty(members)) {
			ObjectMapper mapper = new AKObjectMapper();
			StringBuffer buffer = new StringBuffer();
			String memberStr = null;
			try {
				for (int i = 0; i < members.size(); i++) {
					MemberDTO member = members.get(i);
					if (i > 0) {
						buffer.append(DELIMITER_MAIN);
					}
					memberStr = mapper.writeValueAsString(member);
					buffer.append(memberStr);
				}
			} catch (IOException e) {
				AKLog.i(AKApplication.class, "setAccountMembers failure", e);
			}
			if (StringUtil.notEmpty(memberStr)) {
				AKLog.i(AKApplication.class, "setAccountMembers");
				preferences.putString(true, AK_ACCOUNT_MEMBERS, buffer.toString());
			}
		} else {
			preferences.putString(true, AK_ACCOUNT_MEMBERS, null);
		}
	}

	/**
	 * Separator between member JSON strings, shared by the writer and by the StringTokenizer in
	 * getAccountMembers.
	 */
	private static String DELIMITER_MAIN = "|";

	/**
	 * Splits the stored string on '|' and parses each piece as a MemberDTO. A piece that fails to
	 * parse is logged and skipped, so the result may be shorter than what was saved. Returns an
	 * empty list when nothing is stored.
	 */
	public static ArrayList<MemberDTO> getAccountMembers(Context context) {
		ArrayList<MemberDTO> result = new ArrayList<MemberDTO>();
		String membersStr = AKPreferences.getAccountPreferences(context).getString(AK_ACCOUNT_MEMBERS);
		if (StringUtil.notEmpty(membersStr)) {
			StringTokenizer tokenizer = new StringTokenizer(membersStr, DELIMITER_MAIN);
			while (tokenizer.hasMoreTokens()) {
				String memberString = tokenizer.nextToken();
				if (StringUtil.notEmpty(memberString)) {
					ObjectMapper mapper = new AKObjectMapper();
					try {
						MemberDTO member = mapper.readValue(memberString, MemberDTO.class);
						result.add(member);
					} catch (IOException e) {
						AKLog.i(AKApplication.class, "account parse error", e);
					}
				} else {
					AKLog.i(AKApplication.class, "account member was empty...");
				}
			}
		}
		return result;
	}

	/**
	 * Reloads the saved list and removes the member matched by MemberDTO's equals. It rewrites the
	 * list only when that member was present, and removing the last member stores null.
	 */
	public static void removeAccountMember(MemberDTO member, Context context) {
		ArrayList<MemberDTO> currentMembers = getAccountMembers(context);
		if (CollectionUtil.notEmpty(currentMembers)) {
			if (currentMembers.contains(member)) {
				currentMembers.remove(member);
				setAccountMembers(currentMembers, context);
			}
		}
	}
	
	/**
	 * Starts at 1; generateViewId keeps it below 0x01000000.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * 86,400,000 ms; setTimeCountUI compares its input against this and HOUR_1 (3,600,000 ms).
	 */
	private static long HOUR_24 = 24*60*60*1000;
	private static long HOUR_1 = 1*60*60*1000;
	
	/**
	 * -1 means not yet measured; after the first call the cached size is returned for the rest of
	 * the process.
	 */
	private static int screenWidth = -1, screenHeight = -1;

	/**
	 * The context must be an Activity, since it is cast to reach the window manager.
	 */
	public static int getScreenWidth(Context context) {
		if(screenWidth == -1){
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			Point realsize = new Point();
			display.getSize(realsize);
			screenWidth = realsize.x;
		}
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		if(screenHeight == -1){
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			Point realsize = new Point();
			display.getSize(realsize);
			screenHeight = realsize.y;
		}
		return screenHeight;
	}

    /**
     * totalSec is read as milliseconds. Between one and 24 hours inclusive, the text shows the
     * hour part plus one: 5,400,000 ms gives hour 1, shown as 2, and exactly 86,400,000 gives hour
     * 0 (24 % 24), shown as 24. Otherwise the minute part is shown, e.g. 1,800,000 ms gives 30.
     * hour and min are computed before posting so the Runnable only reads final values.
     */
    public static void setTimeCountUI(final Context context, final TextView textView, final Long totalSec, final Long macaronCount) {
    	final int hour = (int)((totalSec/(1000*60*60)) % 24);
    	final int min = (int)((totalSec/(1000*60)) % 60);
    	UIHandler.postUiThread(new Runnable() {

    		@Override
    		public void run() {
    			if (totalSec <= HOUR_24 && totalSec >= HOUR_1) {
    				int viewHour;
    				if (hour <= 0) {
    					viewHour = 24;
    				} else {
    					viewHour = hour + 1;
    				}
    				textView.setText(Html.fromHtml(context.getString(R.string.newAskMacaronCountTxt,
    						Util.findFeedColor(200, context),
    						String.format("%2d"+context.getString(R.string.timeTxt), viewHour), 
    						Util.findFeedColor(200, context),
    						context.getString(R.string.feedMacaronUseTxt, String.valueOf(macaronCount)))));
    			} else {
    				textView.setText(Html.fromHtml(context.getString(R.string.newAskMacaronCountTxt,
    						Util.findFeedColor(200, context),
    						String.format("%2d"+context.getString(R.string.minuteTxt), min), 
    						Util.findFeedColor(200, context),
    						context.getString(R.string.feedMacaronUseTxt, String.valueOf(macaronCount)))));
    			}
    		}
    	});
    }
    
	/**
	 * From API 19 the file's URI is sent to the media scanner, with no data when file is null.
	 * Older versions broadcast MEDIA_MOUNTED for the whole external storage root.
	 */
	public static void refreshGallery(Context context, File file) {
		if (Build.VERSION.SDK_INT >= 19) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = null;
			if (file != null) {
				contentUri = Uri.fromFile(file);
				intent.setData(contentUri);
			}
			context.sendBroadcast(intent);
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}
}
