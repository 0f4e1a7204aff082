/*
 * Static text helpers: blank checks and trimming, URL decoding, HTML-to-text conversion, entity
 * replacement, regex validation driven by the TextPattern enum, first-URL search, and joining or
 * splitting of follower and tag lists. Blankness is always judged after trim, and nvl,
 * isEmptyReturnNull, validateForLength and getPlainText build on isEmpty and notEmpty. The
 * validators compile an enum pattern on each call and require the whole input to match.
 * findFirstOneUrl reports its hit as a MatchStringGroup. No method depends on another having been
 * called first.
 */
package com.dorvaren.asked.common.util;

import android.text.Html;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Separator placed between ids by serializeFollower, e.g. [3, 7] becomes "3,7".
     */
    private static String DELIMITER_MAIN = ",";
    /**
     * Token separator for extractTags; getTagUI and extractTags write the same character as a
     * literal prefix.
     */
    private static String TAG_DELIMITER_MAIN = "#";

    /**
     * Scheme and "://", then a run with no whitespace or dot, then any number of dot-led segments
     * that also exclude quotes; "^" inside the brackets is a literal excluded character, not an
     * anchor.
     */
    public static final String URL_REG_EX = "(http|https|ftp)://[^\\s^\\.]+(\\.[^\\s^\\.^\"^']+)*";
    /**
     * Appended only when fullText is true: the leading "+" makes the preceding group possessive,
     * and "[\s]" then requires one whitespace character, which becomes part of the matched group.
     */
    public static final String URL_REG_EX_APPENDIX = "+[\\s]$?";

    /** Pattern을 사용하여 기본 문자열 검증을 하자 */
    public enum TextPattern {
        /**
         * Each constant holds a regex source returned by toString; callers compile it and test
         * with Matcher.matches, so the entire input has to fit the pattern.
         */
        None            ("^[\u25d1]+$"),
        Korean          ("^[\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\u318d\u119e\u11a2\u2025]+$"),
        Number          ("^[0-9]"),
        Alpha           ("^[a-zA-Z]"),
        Eng_Num         ("^[a-zA-Z0-9]+$"),
        Eng_Num_KeyboradFunc ("^[a-zA-Z0-9`~!@#$%^&*()\\-\\_+=|\\\\{}\\[\\]:;\"'<>,./\u2661\u2665\u2606\u2605]+$"),
        Ko_Eng          ("^[\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\u318d\u119e\u11a2\u2025\u00b7a-zA-Z]+$"),
        Ko_Eng_Num      ("^[\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\u318d\u119e\u11a2\u2025\u00b7a-zA-Z0-9]+$"),
        Check_Ko_Eng_Complete   ("^[\uac00-\ud7a3a-zA-Z ]+$"),
        /**
         * Hyphens between the parts are optional, so "010-1234-5678" and "01012345678" both match.
         */
        Check_Phone     ("^(01[016789]{1}|02|0[3-9]{1}[0-9]{1})-?([0-9]{3,4})-?([0-9]{4})$"),
        Check_Mobile    ("^(01[016789]{1})-?([0-9]{3,4})-?([0-9]{4})$"),
        Check_Email     ("^[\\w\\-]([\\.\\@\\w]*[\\w_-]+)?@([\\w\\-]+\\.)+[A-Za-z]{2,}$"),
        Check_Id        ("^[_a-zA-Z0-9]*$"),
        Check_Name      ("^[\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\u318d\u119e\u11a2\u2025\u00b7a-zA-Z0-9`~!@#$%^&*()\\-\\_+=|\\\\{}\\[\\]:;\"'<>,./\u2661\u2665\u2606\u2605]+$"),
        Check_Tag       ("^[\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\u318d\u119e\u11a2\u2025\u00b7a-zA-Z0-9`]+$"),
        /**
         * The \x{...} syntax names code points, so characters outside the Basic Multilingual Plane
         * are matched whole rather than as surrogate halves.
         */
        Check_Emoji     ("^[\\x{1F000}-\\x{10FFFF}]+$"),
        Check_ACCOUNT ("^[0-9\\-]+$");


        /**
         * Regex source stored by the constructor and handed out by toString.
         */
        private String stringValue;

        TextPattern(String string)
        {
            stringValue = string;
        }

        @Override
        public String toString()
        {
            return stringValue;
        }
    }

    /** 빈 문자열인지 체크 */
    public static boolean isEmpty(CharSequence text){
        // Whitespace-only text counts as empty, so "  " returns true.
        return (text == null || "".equals(text.toString().trim()));
    }

    /** 빈 문자열이 아니면 true */
    public static boolean notEmpty(CharSequence text){
        return text != null && !"".equals(text.toString().trim());
    }

    /** 빈 문자열이면 "" 반환, 아니면 trim 한 문자열 반환 */
    public static String nvl(String text){
        // Null or blank gives "", otherwise the trimmed text, e.g. "  a " gives "a".
        return isEmpty(text) ? "" : text.trim();
    }

    /** 빈값이면 null 반환 */
    public static String isEmptyReturnNull(CharSequence text){
        return isEmpty(text)? null : text.toString().trim();
    }

    /** 입력길이 체크 */
    public static boolean validateForLength(CharSequence text, int leng){
        // Blank text fails whatever leng is; length is counted in UTF-16 units after trim, so "
        // abc " passes with leng 3.
        return notEmpty(text) && text.toString().trim().length() <= leng;
    }

    /** weburl 을 utf8 로 추출한다 */
    public static String getPlainText(String txt){
        // Null input becomes "" here and is returned unchanged by the else branch.
        txt = nvl(txt);
        if(notEmpty(txt)){
            try {
                // A "%" not followed by two hex digits is escaped to "%25" so URLDecoder does not
                // reject it; "50%off" decodes back to "50%off".
                txt = txt.replaceAll("%(?![0-9a-fA-F]{2})","%25");
                // URLDecoder turns "+" into a space; escaping it as "%2B" keeps a literal plus.
                txt = txt.replaceAll("\\+","%2B");
                txt = URLDecoder.decode(txt, "UTF-8");
            }catch (Exception e){
                // On a decode failure the string is returned with the two escapes above already
                // applied.
                return txt;
            }
            return txt;
        }else{
            return txt;
        }
    }


    /** HTML 태그 처리 */
    public static String fromHtml(String html) {
        // Raw newlines would be read as ordinary whitespace by the HTML parser, so they are turned
        // into <br> first to survive as line breaks.
        html = html.replace("\n","<br>");
        return Html.fromHtml(StringUtil.nvl(html)).toString();
    }

    /** 특수문자 변환 처리 */
    public static String replaceSpecialChars(String str){
        String resultStr = "";
        if(notEmpty(str)){
            // &amp; is decoded first, so "&amp;lt;" ends as "<". Null or blank input gives "", and
            // the result is trimmed.
            resultStr = str.replace("&amp;","&")
                    .replace("&quot;","\"")
                    .replace("&apos;","'")
                    .replace("&lt;","<")
                    .replace("&gt;",">")
                    .replace("&nbsp;"," ")
                    .replace("/&#8203;", "")
                    .replace("\u200b","")
                    .trim();
            return resultStr;
        }else{
            return resultStr;
        }
    }

    /** Text 만 글자 추출 (html 파싱 불필요할 때)*/
    public static String getText(String html) {
        // DOTALL lets a script body span lines, and the lazy ".*?" stops at the first closing tag;
        // "<noscript>" blocks are removed by the same pattern.
        Pattern SCRIPTS = Pattern.compile("<(no)?script[^>]*>.*?</(no)?script>", Pattern.DOTALL);
        // Scripts and styles are removed before the generic tag pass so their content is dropped
        // too. Each style block is removed up to its own </style>.
        Pattern STYLE = Pattern.compile("<style[^>]*>.*?</style>", Pattern.DOTALL);
        // Quoted attribute values may contain ">", so <a title="a>b"> is removed as one tag.
        Pattern TAGS = Pattern.compile("<(\"[^\"]*\"|\'[^\']*\'|[^\'\">])*>");
        // Entity references are dropped, not decoded: "a&amp;b" becomes "ab".
        Pattern ENTITY_REFS = Pattern.compile("&[^;]+;");
        // Only runs of two or more whitespace characters collapse to one space; a single newline
        // stays, and the ends are not trimmed.
        Pattern WHITESPACE = Pattern.compile("\\s\\s+");

        Matcher m;
        String text = html;

        m = SCRIPTS.matcher(text);
        text = m.replaceAll("");
        m = STYLE.matcher(text);
        text = m.replaceAll("");
        m = TAGS.matcher(text);
        text = m.replaceAll("");
        m = ENTITY_REFS.matcher(text);
        text = m.replaceAll("");
        m = WHITESPACE.matcher(text);
        text = m.replaceAll(" ");
        return text;
    }

    /**
     * 문자열에서 첫번째 URL String(http) 을 추출한다.
     */
    public static MatchStringGroup findFirstOneUrl(boolean fullText, String targetStr) {
        AKLog.d(StringUtil.class, String.format("findFirstOneUrl(%s)", targetStr));
        String regex = URL_REG_EX;
        if(fullText)
            regex += URL_REG_EX_APPENDIX;
        Pattern urlPattern = Pattern.compile(regex);
        Matcher matcher = urlPattern.matcher(targetStr);
        // The loop body returns on the first find, so at most one URL is reported; null when
        // nothing matches.
        while (matcher.find()) {
            // Start is inclusive and end exclusive, both offsets into targetStr, which is kept as
            // origin.
            return new MatchStringGroup(matcher.group(0), matcher.start(0), matcher.end(0), targetStr);
        }
        return null;
    }

    /** Email 검증 */
    public static boolean isValidEmail(String text){
        Pattern p = Pattern.compile(StringUtil.TextPattern.Check_Email.toString());
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /** Name 검증 */
    public static boolean isValidName(String text){
        Pattern p = Pattern.compile(StringUtil.TextPattern.Check_Name.toString());
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /** Tag 검증 */
    public static boolean isValidTag(String text){
        Pattern p = Pattern.compile(StringUtil.TextPattern.Check_Tag.toString());
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /** Id 검증 */
    public static boolean isValidId(String text){
        Pattern p = Pattern.compile(StringUtil.TextPattern.Check_Id.toString());
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /** 한글만 검증 */
    public static boolean isValidKorean(String text){
        Pattern p = Pattern.compile(StringUtil.TextPattern.Korean.toString());
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /** 패스워드 검증 */
    public static boolean isValidPassword(String text){
        // Accepts only ASCII letters, digits, the listed punctuation and a few heart and star
        // symbols; no length or character-mix rule is applied here.
        Pattern p = Pattern.compile(StringUtil.TextPattern.Eng_Num_KeyboradFunc.toString());
        Matcher m = p.matcher(text);
        return m.matches();
    }

    public static boolean isValidAccount(String text){
        // Digits and hyphens, at least one character: "123-45-6789" is true, "" is false.
        Pattern p = Pattern.compile(TextPattern.Check_ACCOUNT.toString());
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /** 이모지 검증 */
    public static boolean isValidEmoji(String text){
        // True if any character from U+1F000 upward appears, so such characters count even when
        // they are not emoji.
        return text.matches(".*[\\x{1F000}-\\x{10FFFF}]+.*");
    }

    /** 팔로워 목록을 문자열로 저장한다. */
    public static String serializeFollower(ArrayList<Long> followerList) {
        String returnStr = null;
        StringBuffer serializedText = new StringBuffer();
        // A null or empty list gives null, not "".
        if (followerList == null || followerList.size() <= 0)
            return returnStr;
        for (int i = 0; i < followerList.size(); i++) {
            long follower = followerList.get(i);
            if (i > 0)
                serializedText.append(DELIMITER_MAIN);
            serializedText.append(follower);
        }
        returnStr = serializedText.toString();
        return returnStr;
    }

    /**
     * Tags are appended with no separator, so ["#a", "#b"] gives "#a#b", which extractTags splits
     * back into the same list; a null or empty list gives null.
     */
    public static String serializeTags(ArrayList<String> tagList) {
        StringBuffer serializedText = new StringBuffer();
        if (tagList == null || tagList.size() <= 0)
            return null;
        for (int i = 0; i < tagList.size(); i++) {
            String tag = tagList.get(i);
            serializedText.append(tag);
        }
        return serializedText.toString();
    }

    public static String getTagUI(ArrayList<String> tagList){
        StringBuffer serializedText = new StringBuffer();
        if (tagList == null || tagList.size() <= 0)
            return null;
        for (int i = 0; i < tagList.size(); i++) {
            String tag = tagList.get(i);
            // Each tag gets a "#" prefix, e.g. ["a", "b"] gives "#a#b".
            serializedText.append("#"+tag);
        }
        return serializedText.toString();
    }

    /**
     * 태그를 문자열로 저장한 것을 다시 추출하여 태그 List 로 만듬
     */
    public static ArrayList<String> extractTags(String tags) {
        ArrayList<String> tagList = new ArrayList<String>();

        // StringTokenizer skips empty tokens, so "#a #b" gives ["#a", "#b"] and "##" gives an
        // empty list.
        StringTokenizer tagTokenizer = new StringTokenizer(tags, TAG_DELIMITER_MAIN);
        while(tagTokenizer.hasMoreTokens()){
            String tagText     = tagTokenizer.nextToken().trim();
            tagList.add("#" + tagText);
        }
        return tagList;
    }

    /** URL Match Group 을 저장한 메모리 tuple */
    public static class MatchStringGroup {
        /**
         * Matched text; start and end index it within origin.
         */
        private String group;
        private int start;
        private int end;
        private String origin;

        public MatchStringGroup(String group, int start, int end, String origin) {
            setGroup(group);
            setStart(start);
            setEnd(end);
            setOrigin(origin);
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }
    }

    /** String format 형식을 가진 것인지 검증 */
    public static boolean isFormattingString(String text) {
        if(notEmpty(text)){
            // Only the literal "%s" counts, so text holding only "%d" returns false.
            if(text.contains("%s")){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public static boolean hasHeartTag(String text){
        if(notEmpty(text)){
            // contains is a literal search, so the carets are plain characters, not regex anchors.
            if(text.contains("@^heart^@")){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }


}
