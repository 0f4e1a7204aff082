/*
 * Shared codes as public static final constants, grouped by name prefix. Values repeat across
 * groups, since most groups start at 100, so a value means something only together with its group,
 * and nothing here records which group a value belongs to. The int, long and String constants are
 * compile-time constants that callers build into their own code, so changing one means recompiling
 * its users; the Long ones are not. Groups differ in type, so comparisons must use the matching
 * type.
 */
package com.dorvaren.asked.dto.common.type;

public class Types {

    /**
     * Five codes stepping by 100 from 100 to 500.
     */
    public static final int EMOTION_TYPE_LK = 100;
    public static final int EMOTION_TYPE_HP = 200;
    public static final int EMOTION_TYPE_FN = 300;
    public static final int EMOTION_TYPE_NR = 400;
    public static final int EMOTION_TYPE_AD = 500;

    /**
     * These three values also appear in the EMOTION, POST_STATUS and NOTIFICATION_STATE groups
     * with other meanings.
     */
    public static final int MACARON_STATUS_TYPE_NM = 100;//일반
    public static final int MACARON_STATUS_TYPE_DU = 200;//낙찰아님
    public static final int MACARON_STATUS_TYPE_DA = 300;//답글쓰기해야함

    /**
     * Eighteen consecutive codes from 102 to 119 with no gaps; 100 and 101 are not used in this
     * group.
     */
    public static final int MACARON_TYPE_AA = 102;
    public static final int MACARON_TYPE_SA = 103;
    public static final int MACARON_TYPE_QC = 104;
    public static final int MACARON_TYPE_PU = 105;
    public static final int MACARON_TYPE_SU = 106;
    public static final int MACARON_TYPE_SQ = 107;
    public static final int MACARON_TYPE_SW = 108;
    public static final int MACARON_TYPE_RA = 109;
    public static final int MACARON_TYPE_RR = 110;
    public static final int MACARON_TYPE_FE = 111;
    public static final int MACARON_TYPE_CP = 112;
    public static final int MACARON_TYPE_CC = 113;
    public static final int MACARON_TYPE_CU = 114;
    public static final int MACARON_TYPE_WN = 115;
    public static final int MACARON_TYPE_NP = 116;
    public static final int MACARON_TYPE_PO = 117;
    public static final int MACARON_TYPE_PC = 118;
    public static final int MACARON_TYPE_RW = 119;

    /**
     * Nine codes stepping by 100 from 100 to 900.
     */
    public static final int POST_STATUS_TYPE_NM = 100;//답글 미채택
    public static final int POST_STATUS_TYPE_AC = 200;//답글 채택
    public static final int POST_STATUS_TYPE_DU = 300;//답글 채택 아님
    public static final int POST_STATUS_TYPE_NG = 400;//답글 부적절
    public static final int POST_STATUS_TYPE_RP = 500;//답글 신고
    public static final int POST_STATUS_TYPE_BR = 600;//재답글 부적절
    public static final int POST_STATUS_TYPE_WW = 700;//아만 답글
    public static final int POST_STATUS_TYPE_DA = 800;//답글 쓰기가능상태
    public static final int POST_STATUS_TYPE_RT = 900;//답글쓰기 재시도

    /**
     * A two-by-two grid: odd values are IN_TIME and even ones OVER_TIME, with 1 and 2 PRIVATE and
     * 3 and 4 OPEN. These are Long objects, so compare them with equals rather than ==.
     */
    public static final Long PROGRESS_END_TYPE_PRIVATE_IN_TIME = 1L;//아만답변 질문시간 안.
    public static final Long PROGRESS_END_TYPE_PRIVATE_OVER_TIME = 2L;//아만답변 질문시간 지남.
    public static final Long PROGRESS_END_TYPE_OPEN_IN_TIME = 3L;//일반답변 질문시간 안.
    public static final Long PROGRESS_END_TYPE_OPEN_OVER_TIME = 4L;//일반답변 질문시간 지남.

    /**
     * Matched as exact, case-sensitive strings. Most suffixes also name a NOTIFICATION_CONTENT
     * code, but NC exists only here.
     */
    public static final String NOTIFICATION_CATEGORY_PQ = "PostQuestion";
    public static final String NOTIFICATION_CATEGORY_OQ = "OpenPostQuestion";
    public static final String NOTIFICATION_CATEGORY_PA = "PostAnswer";
    public static final String NOTIFICATION_CATEGORY_NT = "Notice";
    public static final String NOTIFICATION_CATEGORY_PU = "PostUpdate";
    public static final String NOTIFICATION_CATEGORY_NN = "NotReadNotice";
    public static final String NOTIFICATION_CATEGORY_QP = "QuestionPost";
    public static final String NOTIFICATION_CATEGORY_PP = "QuestionPrivatePost";
    public static final String NOTIFICATION_CATEGORY_AC = "AnswerComment";
    public static final String NOTIFICATION_CATEGORY_PC = "AnswerPrivateComment";
    public static final String NOTIFICATION_CATEGORY_PN = "PostNotice";
    public static final String NOTIFICATION_CATEGORY_AI = "AdminIndividual";
    public static final String NOTIFICATION_CATEGORY_KP = "AskPoint";
    public static final String NOTIFICATION_CATEGORY_WP = "AnswerPoint";
    public static final String NOTIFICATION_CATEGORY_SK = "SneekAskPoint";
    public static final String NOTIFICATION_CATEGORY_SW = "SneekAnswerPoint";
    public static final String NOTIFICATION_CATEGORY_RA = "RefundApply";
    public static final String NOTIFICATION_CATEGORY_RC = "RefundComplete";
    public static final String NOTIFICATION_CATEGORY_TV = "TwelveAnswer";
    public static final String NOTIFICATION_CATEGORY_SX = "SixAnswer";
    public static final String NOTIFICATION_CATEGORY_TR = "ThirdAnswer";
    public static final String NOTIFICATION_CATEGORY_OC = "OnceAnswer";
    public static final String NOTIFICATION_CATEGORY_TM = "ThirtyMinuteAnswer";
    public static final String NOTIFICATION_CATEGORY_OK = "OpenAskPoint";
    public static final String NOTIFICATION_CATEGORY_NC = "NoCount";

	/**
	 * Numbered in hundreds with +1 variants (100 and 101, 600 and 601, 700 and 701), then 1000 to
	 * 1900 in steps of 100, then 2000 to 2012 consecutively. FQ through PE have no matching
	 * category string.
	 */
	public static final int NOTIFICATION_CONTENT_PQ = 100;
	public static final int NOTIFICATION_CONTENT_OQ = 101;
	public static final int NOTIFICATION_CONTENT_PA = 200;
    public static final int NOTIFICATION_CONTENT_NT = 300;
    public static final int NOTIFICATION_CONTENT_PU = 400;
    public static final int NOTIFICATION_CONTENT_NN = 500;
    public static final int NOTIFICATION_CONTENT_QP = 600;
    public static final int NOTIFICATION_CONTENT_PP = 601;
    public static final int NOTIFICATION_CONTENT_AC = 700;
    public static final int NOTIFICATION_CONTENT_PC = 701;
    public static final int NOTIFICATION_CONTENT_PN = 1000;
    public static final int NOTIFICATION_CONTENT_FQ = 1100;
    public static final int NOTIFICATION_CONTENT_FS = 1200;
    public static final int NOTIFICATION_CONTENT_NF = 1300;
    public static final int NOTIFICATION_CONTENT_US = 1400;
    public static final int NOTIFICATION_CONTENT_NP = 1500;
    public static final int NOTIFICATION_CONTENT_MF = 1600;
    public static final int NOTIFICATION_CONTENT_OF = 1700;
    public static final int NOTIFICATION_CONTENT_FL = 1800;
    public static final int NOTIFICATION_CONTENT_PE = 1900;
	public static final int NOTIFICATION_CONTENT_AI = 2000;
	public static final int NOTIFICATION_CONTENT_KP = 2001;
	public static final int NOTIFICATION_CONTENT_WP = 2002;
	public static final int NOTIFICATION_CONTENT_SK = 2003;
	public static final int NOTIFICATION_CONTENT_SW = 2004;
	public static final int NOTIFICATION_CONTENT_RA = 2005;
	public static final int NOTIFICATION_CONTENT_RC = 2006;
	public static final int NOTIFICATION_CONTENT_TV = 2007;
	public static final int NOTIFICATION_CONTENT_SX = 2008;
	public static final int NOTIFICATION_CONTENT_TR = 2009;
	public static final int NOTIFICATION_CONTENT_OC = 2010;
	public static final int NOTIFICATION_CONTENT_TM = 2011;
	public static final int NOTIFICATION_CONTENT_OK = 2012;

	/**
	 * Three feed codes: 100, 200 and 300.
	 */
	public static final int FEED_TYPE_NEWS = 100;
    public static final int FEED_TYPE_MY = 200;
    public static final int FEED_TYPE_OTHER = 300;

    /**
     * Primitive long values from 1 to 3, unlike the int groups around them.
     */
    public static final long NOTIFICATION_SETTING_ASK = 1;
    public static final long NOTIFICATION_SETTING_ANSWER = 2;
    public static final long NOTIFICATION_SETTING_NOTICE = 3;

    /**
     * DU and DA reuse suffixes from MACARON_STATUS, but with the values 300 and 400 here instead
     * of 200 and 300.
     */
    public static final int NOTIFICATION_STATE_NC = 100;
    public static final int NOTIFICATION_STATE_CC = 200;
    public static final int NOTIFICATION_STATE_DU = 300;
    public static final int NOTIFICATION_STATE_DA = 400;

	/**
	 * Two-letter uppercase strings compared by value; nothing links them to the LANGUAGE_CODE
	 * Longs.
	 */
	public static final String COUNTRY_TYPE_KR = "KR";
	public static final String COUNTRY_TYPE_JP = "JP";
	public static final String COUNTRY_TYPE_US = "US";
	public static final String COUNTRY_TYPE_NA = "NA";

    /**
     * The view, sort and report-menu groups each count up from 100 in steps of 100.
     */
    public static final int QNA_VIEW_TYPE_LIST = 100;
    public static final int QNA_VIEW_TYPE_DETAIL = 200;

    public static final int QNA_SORT_TYPE_POPULAR = 100;
    public static final int QNA_SORT_TYPE_NEW = 200;

    public static final int QNA_REPORT_MENU_TYPE_QUESTION = 100;
    public static final int QNA_REPORT_MENU_TYPE_ANSWER = 200;
    public static final int QNA_REPORT_MENU_TYPE_COMMENT = 300;

    /**
     * Five post codes from 100 to 500.
     */
    public static final int POST_TYPE_FR = 100;
    public static final int POST_TYPE_PA = 200;
    public static final int POST_TYPE_BF = 300;
    public static final int POST_TYPE_BP = 400;
    public static final int POST_TYPE_AT = 500;

    public static final int IMAGE_EDIT_TYPE_ASK = 100;
    public static final int IMAGE_EDIT_TYPE_QNA = 200;

    /**
     * Seven report codes from 100 to 700.
     */
    public static final int REPORT_TYPE_BU = 100;
    public static final int REPORT_TYPE_SC = 200;
    public static final int REPORT_TYPE_AB = 300;
    public static final int REPORT_TYPE_VL = 400;
    public static final int REPORT_TYPE_SX = 500;
    public static final int REPORT_TYPE_PM = 600;
    public static final int REPORT_TYPE_PV = 700;

    public static final int HISTORY_TYPE_ACCUMULATE = 100;
    public static final int HISTORY_TYPE_USE = 200;

    public static final int MY_QNA_TYPE_ASK = 100;
    public static final int MY_QNA_TYPE_ANSWER = 200;

    public static final int MEMBER_ASK_TYPE_IC = 100;
    public static final int MEMBER_ASK_TYPE_FR = 200;

    /**
     * Seven fixed themes from 100 to 700, followed by USER_SELECT at 800.
     */
    public static final int THEME_TYPE_DEFAULT = 100;
    public static final int THEME_TYPE_BLUE = 200;
    public static final int THEME_TYPE_RED = 300;
    public static final int THEME_TYPE_VIOLET = 400;
    public static final int THEME_TYPE_GREEN = 500;
    public static final int THEME_TYPE_CLASSIC = 600;
    public static final int THEME_TYPE_GRAY = 700;
    public static final int THEME_TYPE_USER_SELECT = 800;

    //환급 처리상태
    public static final int REFUND_STATUS_TYPE_WT = 100;
    /**
     * Together with WT above, the refund states use 100, 200 and 300.
     */
    public static final int REFUND_STATUS_TYPE_CT = 200;
    public static final int REFUND_STATUS_TYPE_CC = 300;

    //탈퇴 유형
    public static final int WITHDRAWAL_TYPE_WA = 100;
    /**
     * Eight withdrawal codes from 100 to 800, running WA to WH.
     */
    public static final int WITHDRAWAL_TYPE_WB = 200;
    public static final int WITHDRAWAL_TYPE_WC = 300;
    public static final int WITHDRAWAL_TYPE_WD = 400;
    public static final int WITHDRAWAL_TYPE_WE = 500;
    public static final int WITHDRAWAL_TYPE_WF = 600;
    public static final int WITHDRAWAL_TYPE_WG = 700;
    public static final int WITHDRAWAL_TYPE_WH = 800;

    /**
     * Two image-source codes: 100 for local and 200 for server.
     */
    public static final int IMAGE_TYPE_LOCAL = 100;
    public static final int IMAGE_TYPE_SERVER = 200;

    /**
     * Boxed Long codes, so use equals rather than ==: 200L and 300L fall outside the range
     * Long.valueOf caches, so == can fail on them.
     */
    public static final Long LANGUAGE_CODE_KR = 100L;
    public static final Long LANGUAGE_CODE_JP = 200L;
    public static final Long LANGUAGE_CODE_US = 300L;

    /**
     * Strings identical to their own suffixes.
     */
    public static final String REFUND_IMAGE_TYPE_IC = "IC";
    public static final String REFUND_IMAGE_TYPE_BB = "BB";
}
