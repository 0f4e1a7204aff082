/*
 * Serves as the app's Android Application object and a static hub for process-wide state. onCreate
 * runs init, which captures the application context, reads the app mode from a properties file,
 * chooses logging levels and wipes preferences after a version upgrade; onCreate then starts
 * Firebase and notification-channel setup. Most static helpers read or write keys in AKPreferences
 * groups, so they need init to have stored the context first. The app mode picked here steers
 * getNetworkUrl, the image URL builders and isDebugMode. The signed-in member is cached in a
 * static field and mirrored as JSON in member preferences, while the access token and its expiry
 * live in network preferences.
 */
package com.dorvaren.asked;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.igaworks.IgawCommon;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.util.AKLog;
import com.dorvaren.asked.common.util.AKObjectMapper;
import com.dorvaren.asked.common.util.AKPreferences;
import com.dorvaren.asked.common.util.ImageUtil;
import com.dorvaren.asked.common.util.ResourceUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.VersionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.notification.handler.AKNotificationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import okhttp3.logging.HttpLoggingInterceptor;

import org.codehaus.jackson.map.ObjectMapper;

public class AKApplication extends Application {

  
  /**
   * Key in the static preference group recording whether the notification channel exists; onCreate
   * reads it before creating the channel.
   */
  private static final String    CREATE_CHANNEL             = "create_channel";


  /**
   * Created lazily by getDefaultTracker and reused afterwards, one per Application instance.
   */
  private Tracker tracker;


  /**
   * Set in init; every static helper that takes no Context argument uses this one, so those
   * helpers need onCreate to have run first.
   */
  private static Context context;



  /**
   * Fetched once in init; holds the access token, its expiry and the certification id and password
   * keys.
   */
  protected static AKPreferences networkPreferences;

  private static final String AK_CURRENT_MEMBER  = "AKCurrentMember";
  private static final String AK_FOLLOW_FF       = "AKFollowFFVisible";
  private static final String AK_FOLLOW_KF       = "AKFollowKFVisible";
  private static final String APP_VERSION        = "app_version";
  private static final String AK_NOTIFICATION_WRITE        = "AKNotificationWrite";
  private static final String AK_PREVIOUS_MEMBER_ID       = "AKPreviousMemberId";

  /// theme
  private static final String AK_THEME_TYPE         = "AKThemeType";
  private static final String AK_FOLLOW_COLOR       = "AKFollowColor";
  private static final String AK_FEED_COLOR         = "AKFeedColor";
  private static final String AK_MY_FEED_COLOR      = "AKMyFeedColor";
  private static final String AK_USER_FEED_COLOR    = "AKUserFeedColor";
  private static final String AK_USER_SELECT_COLOR    = "AKUserSelectColor";

  /// auth
  public static final String AK_ACCESS_TOKEN         = "AK_ACCESS_TOKEN";
  public static final String AK_ACCESS_TOKEN_EXPIRED_DATE = "AK_ACCESS_TOKEN_EXPIRED_DATE";
  public static final String AK_CT_ID         = "AK_CT_ID";
  public static final String AK_CT_PW         = "AK_CT_PW";

  static final   private String AK_GUIDE_VIEW = "AKGuideView";
   private static final String BASE_URL     = "https://api.service.example";
  private static final String BASE_URL_US     = "https://us.service.example";
  private static final String BASE_URL_JP     = "https://jp.service.example";
  /**
   * Only used when appMode is QA; setTestUrl reassigns it, which is why it is not final.
   */
  private static String BASE_URL_DEV     = "http://devs.service-dev.example:8080";
  private static final String IMG_BASE_URL     = "http://cf.service.example/media";
  private static String IMG_BASE_URL_DEV = "http://cf.service.example/media";


  /**
   * Null until init assigns NONE or BODY depending on isDebugMode.
   */
  private static  HttpLoggingInterceptor.Level LOG_LEVEL ;



      /**
       * The app mode.
       */
      private static AppMode appMode = AppMode.getDefault();
      /**
       * device token (for push).
       */
      private static String deviceToken = "";


      private static AKBaseActivity mainActivity = null;


  /**
   * In-memory copy of the signed-in member; null means not loaded yet or signed out, and
   * getCurrentMember then reloads it from preferences.
   */
  private static MemberDTO currentMember = null;
  private static boolean isPwChanged = false;




  /*
   * (non-Javadoc)
   * @see android.app.Application#onCreate()
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // init must come first, because it stores the static context that FirebaseApp.initializeApp
    // below and every preference helper rely on.
    init();
    FirebaseApp.initializeApp(context);

    // Replaces the empty default device token with whatever the Firebase instance-ID call returns
    // at this point.
    AKApplication.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
    IgawCommon.autoSessionTracking(this);

      // Notification channels exist only from API 26; the stored flag is checked so that once
      // setCreateChannel has recorded true the channel is not created again.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          if(!AKApplication.isCreateChannel(this)) {
              AKNotificationManager.createChannel(this);
          }
      }
  }

  /**
   * Order matters: the context first, since preference and property reads need it; then the app
   * mode, since isDebugMode reads it when choosing log levels; the version check last.
   */
  private void init() {
    AKLog.d(getClass(), "Application initialize.....");

    context = getApplicationContext();
    networkPreferences = AKPreferences.getNetworkPreferences(context);
    ResourceUtil.init(getApplicationContext());

      setAppLevelWithReadFile();


    // QA mode enables strict mode and full HTTP body logging; Release turns HTTP logging off.
    if(!isDebugMode()){
      AKLog.setLogLevel(8);
      AKApplication.setLogLevel(HttpLoggingInterceptor.Level.NONE);
    } else {
      VersionUtil.enableStrictMode();
      AKLog.setLogLevel(1);
      AKApplication.setLogLevel(HttpLoggingInterceptor.Level.BODY);
    }

    AKLog.setLogLevel();
    // With nothing stored the saved version is Integer.MIN_VALUE, so a first launch also counts as
    // an update. Example: stored 41 and installed 42 clears the four groups, then stores 42 so the
    // wipe happens once per upgrade.
    if (AKApplication.isVersionUpdated(this)) {
      AKPreferences.getAppPreferences(this).clear(true);
      AKPreferences.getMediaPostPreferences(this).clear(true);
      AKPreferences.getNetworkPreferences(this).clear(true);
      AKPreferences.getGCMPreferences(this).clear(true);
      AKApplication.storeAppVersion(this, AKApplication.getAppVersion(this));
    }


  }
    /**
     * Only changes the dev base used in QA mode; the release bases are constants, and the image
     * dev base is assigned the same value in both branches.
     */
    public static void setTestUrl(boolean isTestUrl) {



        if(isTestUrl) {
            BASE_URL_DEV = "http://test-lb.service-test.example";

        } else {
            BASE_URL_DEV = "https://api.service.example";

        }


        IMG_BASE_URL_DEV = "http://cf.service.example/media";

    }


    public static AppMode getAppMode() {
        return appMode;
   }

   public static Context getContext() {
       return context;

   }

  /**
   * Synchronized so that concurrent first calls create only one tracker; later calls return the
   * cached one.
   */
  synchronized public Tracker getDefaultTracker() {
    if (tracker == null) {
      tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics_tracker);
    }

    return tracker;
  }

  /**
   * QA gets the dev base as last set by setTestUrl; every other mode gets the production base.
   */
  public static String getNetworkUrl() {
      return appMode == AppMode.QA ? BASE_URL_DEV : BASE_URL;

  }

  public static void setLogLevel(HttpLoggingInterceptor.Level logLevel) {
    LOG_LEVEL =  logLevel;
  }

  public static  HttpLoggingInterceptor.Level getLogLevel() {
    return  LOG_LEVEL;
  }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void setDeviceToken(String deviceToken) {
        AKApplication.deviceToken = deviceToken;
    }


    /**
     * Because the stored value defaults to Integer.MIN_VALUE, any real version code counts as
     * newer when nothing is stored; an equal or lower installed version returns false.
     */
    public static boolean isVersionUpdated(Context context) {
        int registeredVersion = getStoredAppVersion(context);
        int currentVersion = getAppVersion(context);

        return registeredVersion < currentVersion;
    }

    /**
     * Reads this package's versionCode; the checked NameNotFoundException is rethrown unchecked,
     * so callers need no try block.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static int getStoredAppVersion(Context context) {
        return AKPreferences.getStaticPreferences(context).getInt(APP_VERSION, Integer.MIN_VALUE);
    }

    public static void storeAppVersion(Context context, int appVersion) {
        AKPreferences.getStaticPreferences(context).putInt(true, APP_VERSION, appVersion);
    }

    public static Properties getAKProperties() {
        return getAKProperties("asked.properties");
    }

  /**
   * app_level may be a number or an enum name. "1" gives QA through valueOf(int), "2" gives
   * Release because only 1 maps to QA, and "QA" fails parseInt and is matched by name. A missing
   * file, a missing key (null reaches both parses) or an unknown name throws inside the outer try
   * and falls back to getDefault, which is Release.
   */
  private void setAppLevelWithReadFile() {
    Properties props = getAKProperties();
    Integer level;
    try {
      String strLevel = (String) props.get("app_level");
      try {
        level = Integer.parseInt(strLevel);
        appMode = AppMode.valueOf(level);
      } catch (NumberFormatException e) {
        appMode = AppMode.valueOf(strLevel);
      }
    } catch (Exception e) {
      appMode = AppMode.getDefault();
    }

  }

  /**
   * Uses the static context, so init must have set it. Returns null if the asset cannot be opened;
   * the stream is closed whenever it was opened, and close errors are ignored.
   */
  public static Properties getAKPropertiesFromAsset(String propertyFilename) {
    AssetManager assetManager = context.getAssets();
    Properties properties = null;
    InputStream inputStream = null;

    try {
      inputStream = assetManager.open(propertyFilename);

      properties = new Properties();
      properties.load(inputStream);
    } catch (IOException e) {
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception e) {
        }
      }
    }

    return properties;
  }


    /**
     * On a debuggable build, a file of the same name in the data/com.dorvaren folder of external
     * storage takes precedence over the bundled asset. If reading that file fails, the result is
     * null when the stream could not be opened, or whatever was loaded before the error.
     */
    public static Properties getAKProperties(String propertyFilename) {
        File path = new File(Environment.getExternalStorageDirectory(), "/data/com.dorvaren");
        File file = new File(path, propertyFilename);

        Properties properties = null;
        InputStream inputStream = null;

        if (isDebuggableBuild() && file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                properties = new Properties();
                properties.load(inputStream);

                //print properties file(in SDcard) for debug
                if (AKLog.enableDebugging()) {
                    // Each key and value is logged only when AKLog debugging is enabled.
                    for (Map.Entry entry : properties.entrySet()) {
                        AKLog.d(AKApplication.class, String.format("%s:%s", entry.getKey(), entry.getValue()));
                    }
                }
            } catch (Exception e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            properties = getAKPropertiesFromAsset(propertyFilename);
        }

        return properties;
    }

    /**
     * False while the context is still null, that is before init has run.
     */
    private static boolean isDebuggableBuild() {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

  /**
   * Only QA counts as debug mode; Release returns false.
   */
  public static boolean isDebugMode() {
    boolean withLoggerLog = false;

    switch (appMode) {
      case QA:
        withLoggerLog = true;
        break;
      default:
        withLoggerLog = false;
        break;
    }
    return withLoggerLog;
  }

  /**
   * Null stays null, and absolute URLs (anything starting with "http", https included) pass
   * through unchanged; a relative path gets the image base for the current mode prepended.
   */
  public static String getImageUrl(String url) {
     String modifiedUrl;

     if (url == null) {
      modifiedUrl = null;
    } else if (url.startsWith("http")) {
      modifiedUrl = url;
    } else {

        if(appMode == AppMode.QA) {
            modifiedUrl = IMG_BASE_URL_DEV + url;
        } else {
        modifiedUrl = IMG_BASE_URL + url;
      }
    }

      return modifiedUrl;
  }

    /**
     * Same rule as getImageUrl, but "_L" is appended to relative paths: "/p/1.jpg" becomes the
     * image base + "/p/1.jpg_L". Absolute URLs get no suffix.
     */
    public static String getLargeImageUrl(String url) {
        String modifiedUrl;

        if (url == null) {
            modifiedUrl = null;
        } else if (url.startsWith("http")) {

            modifiedUrl = url;
        } else {

            if(appMode == AppMode.QA) {
                modifiedUrl = IMG_BASE_URL_DEV + url + "_L";
            } else {
                modifiedUrl = IMG_BASE_URL + url + "_L";
            }
        }

        return modifiedUrl;
    }

  /**
   * Like getLargeImageUrl, except a relative path whose extension matches gif in any letter case
   * keeps its name: "/p/a.GIF" maps to base + "/p/a.GIF".
   */
  public static String getDetailImageUrl(String url) {
    String modifiedUrl;

    if (url == null) {
      modifiedUrl = null;
    } else if (url.startsWith("http")) {
      modifiedUrl = url;
    } else {
        if(appMode == AppMode.QA) {
            // gif images are used as is, without the large-size suffix
            if(ImageUtil.getExtension(url).equalsIgnoreCase("gif")){
                modifiedUrl = IMG_BASE_URL_DEV + url;
            } else {
                modifiedUrl = IMG_BASE_URL_DEV + url + "_L";
            }
        } else {
            if(ImageUtil.getExtension(url).equalsIgnoreCase("gif")){
                modifiedUrl = IMG_BASE_URL + url;
            } else {
                modifiedUrl = IMG_BASE_URL + url + "_L";
            }

        }
    }


    return modifiedUrl;
  }


    public static boolean isPwChanged() {
        return isPwChanged;
    }

    public static void setIsPwChanged(boolean isPwChanged) {
        AKApplication.isPwChanged = isPwChanged;
    }

  /**
   * Checks only the in-memory field without restoring from preferences, so it returns false until
   * getCurrentMember or setCurrentMember has filled it; it is also false when the member has no
   * id.
   */
  public static boolean isCurrentUser(Long memberId) {
    return currentMember != null && currentMember.getId() != null ? currentMember.getId().equals(memberId) : false;
  }

  /**
   * Lazy restore; when restoring yields null, the field stays null and the next call reads
   * preferences again.
   */
  public static MemberDTO getCurrentMember() {
    if (currentMember == null) {
      currentMember = restoreCurrentMember();
    }
    return currentMember;
  }

  /**
   * Updates the cache and persists it; passing null stores null, so a later restore finds nothing
   * and returns null.
   */
  public static void setCurrentMember(MemberDTO member) {
    AKApplication.currentMember = member;
    storeCurrentMember(member);
  }

  public static void setFollowFFVisible(boolean isFFVisible) {
    AKPreferences preferences = AKPreferences.getUserInfoPreferences(context);
    preferences.putBoolean(true, AK_FOLLOW_FF, isFFVisible);
  }

  /**
   * Defaults to true when never set; isFollowKFVisible follows the same rule.
   */
  public static boolean isFollowFFVisible() {
    AKPreferences preferences = AKPreferences.getUserInfoPreferences(context);
    return preferences.getBoolean(AK_FOLLOW_FF, true);
  }

  public static void setFollowKFVisible(boolean isKFVisible) {
    AKPreferences preferences = AKPreferences.getUserInfoPreferences(context);
    preferences.putBoolean(true, AK_FOLLOW_KF, isKFVisible);
  }

  public static boolean isFollowKFVisible() {
    AKPreferences preferences = AKPreferences.getUserInfoPreferences(context);
    return preferences.getBoolean(AK_FOLLOW_KF, true);
  }
  public static void setAkNotificationWrite(boolean isNotificationWrite) {
    AKPreferences preferences = AKPreferences.getUserInfoPreferences(context);
    preferences.putBoolean(true, AK_NOTIFICATION_WRITE, isNotificationWrite);
  }


  /**
   * Defaults to false when never set.
   */
  public static boolean isNotificationWrite() {
    AKPreferences preferences = AKPreferences.getUserInfoPreferences(context);
    return preferences.getBoolean(AK_NOTIFICATION_WRITE, false);
  }


    public static void setCreateChannel(Context context, boolean isCreate) {

        AKPreferences.getStaticPreferences(context).putBoolean(true, CREATE_CHANNEL, isCreate);
    }

    public static boolean isCreateChannel(Context context) {
        return AKPreferences.getStaticPreferences(context).getBoolean(CREATE_CHANNEL, false);
    }


    static public void setPreviousMemberId(Context context, Long memberId) {
        AKPreferences pref = AKPreferences.getMemberPreferences(context);
        pref.putLong(true, AK_PREVIOUS_MEMBER_ID, memberId);
    }

    /**
     * Returns -1 when no previous member id has been stored.
     */
    static public Long getPreviousMemberId(Context context) {
        return AKPreferences.getMemberPreferences(context).getLong(AK_PREVIOUS_MEMBER_ID, -1L);
    }

    static  public void setGuideView(Context context, boolean isViewed) {
      AKPreferences.getMemberPreferences(context).putBoolean(true, AK_GUIDE_VIEW, isViewed);
    }

    static public boolean isGuideView(Context context) {
      return AKPreferences.getMemberPreferences(context).getBoolean(AK_GUIDE_VIEW, false);
    }


  static  public void setThemeType(Context context, int type) {
    AKPreferences.getAppThemePreferences(context).putInt(true, AK_THEME_TYPE, type);
  }

   /**
    * Returns 100 when no theme type has been stored.
    */
   static public int getThemeType(Context context) {
    return AKPreferences.getAppThemePreferences(context).getInt(AK_THEME_TYPE, 100);
  }


  static  public void setFollowColor(Context context, String color) {
    AKPreferences.getAppThemePreferences(context).putString(true, AK_FOLLOW_COLOR, color);
  }

  /**
   * Each color getter returns a six-digit hex string without a leading '#' when no color has been
   * stored.
   */
  static public String getFollowColor(Context context) {
    return AKPreferences.getAppThemePreferences(context).getString(AK_FOLLOW_COLOR, "a154d0");
  }

  static  public void setFeedColor(Context context, String color) {
    AKPreferences.getAppThemePreferences(context).putString(true, AK_FEED_COLOR, color);
  }


  static public String getFeedColor(Context context) {
    return AKPreferences.getAppThemePreferences(context).getString(AK_FEED_COLOR, "08a8f4");
  }

  static  public void setMyFeedColor(Context context, String color) {
    AKPreferences.getAppThemePreferences(context).putString(true, AK_MY_FEED_COLOR, color);
  }


  static public String getMyFeedColor(Context context) {
    return AKPreferences.getAppThemePreferences(context).getString(AK_MY_FEED_COLOR, "f93759");
  }
  static  public void setUserFeedColor(Context context, String color) {
    AKPreferences.getAppThemePreferences(context).putString(true, AK_USER_FEED_COLOR, color);
  }


  static public String getUserFeedColor(Context context) {
    return AKPreferences.getAppThemePreferences(context).getString(AK_USER_FEED_COLOR, "02a589");
  }
    static  public void setUserSelectColor(Context context, String color) {
        AKPreferences.getUserSelectColorPreferences(context).putString(true, AK_USER_SELECT_COLOR, color);
    }


    /**
     * Read from getUserSelectColorPreferences rather than the theme group that clearTheme empties.
     */
    static public String getUserSelectColor(Context context) {
        return AKPreferences.getUserSelectColorPreferences(context).getString(AK_USER_SELECT_COLOR, "000000");
    }


  /**
   * If serialization throws, memberJson stays null, nothing is written, and any previously stored
   * member JSON is kept.
   */
  private static void storeCurrentMember(MemberDTO member) {
    AKPreferences preferences = AKPreferences.getMemberPreferences(context);
    if (member != null) {
      ObjectMapper mapper = new AKObjectMapper();
      String memberJson = null;

      try {
        memberJson = mapper.writeValueAsString(member);
      } catch (IOException e) {
         AKLog.i(AKApplication.class, "store member failure", e);
      }

      if (StringUtil.notEmpty(memberJson)) {
        AKLog.i(AKApplication.class, "storeMember");
        preferences.putString(true, AK_CURRENT_MEMBER, memberJson);
      }
    } else {
      preferences.putString(true, AK_CURRENT_MEMBER, null);
    }
  }

  /**
   * Returns null when nothing is stored or the JSON does not parse as MemberDTO; parse errors are
   * logged, not thrown.
   */
  private static MemberDTO restoreCurrentMember() {
    MemberDTO member = null;

    String memberJson = AKPreferences.getMemberPreferences(context).getString(AK_CURRENT_MEMBER, null);
    AKLog.i(AKApplication.class, "stored Member loaded");
    if (StringUtil.notEmpty(memberJson)) {
      ObjectMapper mapper = new AKObjectMapper();

      try {
        member = mapper.readValue(memberJson, MemberDTO.class);
      } catch (IOException e) {
         AKLog.i(AKApplication.class, "member parse error", e);
      }
    } else {
      AKLog.i(AKApplication.class, "stored member was empty...");
    }

    return member;
  }

  public static void logout() {
    AKApplication.clearData();
  }

  /**
   * Drops the cached member and hands clearing of the stored preferences to
   * AKPreferences.clearAllPreference.
   */
  public static void clearData() {
    AKApplication.currentMember = null;
    AKPreferences.clearAllPreference(context);
  }

  public static AKBaseActivity getMainActivity() {
    return mainActivity;
  }

  public static void setMainActivity(AKBaseActivity activity) {
    mainActivity = activity;
  }

  /**
   * True when the loaded member has a non-empty sign-in id or password; false when no member can
   * be loaded.
   */
  public static boolean isAutoLogin() {
    // 자동회원가입 여부 체크 (회원가입ID 있는 경우)
      MemberDTO mb=  getCurrentMember();
      boolean autoLogin = false;
      if(mb != null) {
           autoLogin = (StringUtil.notEmpty(mb.getSigninId()) || StringUtil.notEmpty(mb.getSigninPw()));
      }
    return autoLogin;
  }

  /**
   * Needs both an expiry that passes isValidAuthToken and a non-empty stored token string.
   */
  public static boolean hasAuthToken() {
    boolean hasAuthToken = false;
    long currentTimeMillis  = System.currentTimeMillis();
    if (isValidAuthToken(currentTimeMillis)) {
      String authToken = networkPreferences.getString(AK_ACCESS_TOKEN);
      hasAuthToken = StringUtil.notEmpty(authToken);
    }

    return hasAuthToken;
  }

  public static String getAuthToken() {
    return networkPreferences.getString(AK_ACCESS_TOKEN);
  }

    // valid only if the token expires more than one day from now
    public static boolean isValidAuthToken(long currentTimeMillis) {
    // With no expiry stored, the default equals the current time and the check fails. Example: an
    // expiry 48 hours ahead passes; one 12 hours ahead fails because it is under the 86,400,000 ms
    // margin.
    Long expiredTime = networkPreferences.getLong(AK_ACCESS_TOKEN_EXPIRED_DATE, currentTimeMillis);
        return expiredTime > currentTimeMillis + 86400000L;
  }

  /**
   * A null expiredDate leaves any previously stored expiry in place, so the new token is judged by
   * the old expiry.
   */
  public static void saveAuthToken(String accessToken, Date expiredDate) {
    networkPreferences.putString(true, AK_ACCESS_TOKEN, accessToken);
    if (expiredDate != null) {
      networkPreferences.putLong(true, AK_ACCESS_TOKEN_EXPIRED_DATE, expiredDate.getTime());
    }
  }

  public static void setCertificationId(Long memberId) {
    // String.valueOf on a null Long stores the text "null" rather than removing the key.
    networkPreferences.putString(true, AK_CT_ID, String.valueOf(memberId));
  }

  public static String getCertificationId()
  {
    return networkPreferences.getString(AK_CT_ID, null);
  }

  public static void setCertificationPw(String password) {
    networkPreferences.putString(true, AK_CT_PW, password);
  }

  public static String getCertificationPw() {
    return networkPreferences.getString(AK_CT_PW, null);
  }


  /**
   * Clears the whole network group, so the certification id and password are removed along with
   * the token and its expiry.
   */
  public static void clearAuthToken() {
    AKPreferences.getNetworkPreferences(context).clear(true);
  }

    public static void clearTheme() {
        AKPreferences.getAppThemePreferences(context).clear(true);
    }

  @Override
  public void onLowMemory() {
    super.onLowMemory();

    //Glide Library 캐시 초기화
    Glide.get(AKApplication.context).clearMemory();

  }
  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Passes the system trim level through so Glide can trim its caches for that level.
    Glide.get(AKApplication.context).trimMemory(level);
  }

  @Override
  protected void attachBaseContext(Context base) {
    // Runs before super and before onCreate, so classes in secondary dex files can be loaded by
    // the time init runs.
    MultiDex.install(base);
    super.attachBaseContext(base);
  }
}
