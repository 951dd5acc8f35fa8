/*
 * Builds the absolute URLs, and one bare path, that the app's network code requests. Each one is a
 * host constant plus either a fixed path or a String.format template filled from the caller's
 * arguments. Most methods depend only on their parameters, but getWebQuestionUrl also reads the
 * login state and phone number from EverStarApplication.userInfo. The AD_URL constants also read
 * the product type once, when the class is first loaded. Only a few values are escaped before
 * insertion (the search keyword, the login callback URL, the unbind user id and the sharer's phone
 * number). Every other argument goes into the URL as given, so callers must pass values that are
 * already valid there.
 */
package com.tellenix.api;

import android.net.Uri;
import android.text.TextUtils;

import com.tellenix.enumerate.TopicMode;
import com.tellenix.global.EverStarApplication;
import com.tellenix.util.tools.TextEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ApiUrls {

    /**
     * Every constant and template below is built on these host roots, so changing one moves every
     * URL derived from it; WebApi and ServiceFactory also reuse WWW_HOST and MOBILE_HOST as
     * Retrofit base URLs.
     */
    public static final String WWW_HOST = "http://www.learnhub.example";
    public static final String MOBILE_HOST = "http://mobile.learnhub.example";
    public static final String DOWNLOAD_HOST = "http://Download.learnhub.example";
    public static final String M_HOST = "http://m.learnhub.example";
    public static final String SOFTWARE_HOST = "http://software.learnhub.example";
    public static final String SHOW_PAGE_URL = WWW_HOST + "/showp.htm";
    public static final String UPLOAD_AVATAR_URL = WWW_HOST + "/member/uploadAvatar.do";
    public static final String RESET_ANSWER_URL = WWW_HOST + "/webq/resetans.do";
    /**
     * Ends at username= so the caller appends the name; getImgPathUrl builds the same URL through
     * a template instead.
     */
    public static final String AVATAR_PATH_URL = WWW_HOST + "/member/getImgPath.jspx?username=";
    public static final String M_DOWNLOAD_URL = WWW_HOST + "/product/mDownload.html";
    public static final String EXCHANGE_URL = WWW_HOST + "/exchange/";
    public static final String M_JOIN_URL = M_HOST + "/join.html";

    public static final String QUESTIONS_URL = WWW_HOST + "/note/questions.do";
    public static final String ANSWER_ANDROID_URL = WWW_HOST + "/product/answer_android.html";
    public static final String SYNC_ANSWER_URL = WWW_HOST + "/webq/synans.do";

    public static final String LOGIN_URL = MOBILE_HOST + "/mobileUser/login.do";
    public static final String REGISTER_URL = MOBILE_HOST + "/mobileUser/register.do";
    public static final String DELETE_WRONG_OPTION_URL = MOBILE_HOST + "/mobileUser/deleteMyWrongOption.do";
    public static final String DELETE_FAVORITE_OPTION_URL = MOBILE_HOST + "/mobileUser/deleteMyFavoriteOption.do";
    public static final String SUBMIT_FAVORITE_OPTION_URL = MOBILE_HOST + "/mobileUser/submitMyFavoriteOption.do";

    public static final String SUBMIT_ADVICE_URL = MOBILE_HOST + "/mobileUser/submitAdvice.do";
    /**
     * Evaluated once during class initialization, so EverStarApplication.productInfo must already
     * be set when ApiUrls is first used; a null there makes the class fail to initialize. The
     * product type is fixed into the string, and the caller appends the phone value after the
     * trailing phone=.
     */
    public static final String AD_URL = WWW_HOST + "/getAd.jspx?profession="+EverStarApplication.productInfo.getProductType()+"&phone=";

    public static final String AD_URL_BACKUP = WWW_HOST + "/getAd.jspx?profession="+EverStarApplication.productInfo.getProductType()+"&phone=";
    /**
     * Not final, so it can be reassigned at run time; it ends with ? so callers append their query
     * string directly.
     */
    public static String APP_LOG_URL = WWW_HOST + "/applog/logs.do?";

    public static String getModifyInfoUrl() {
        return WWW_HOST + "/member/modifyInformation.do?";
    }

    @Deprecated
    public static String getChapterNoteUrl(int charpterId, int dbType) {

        // Both ids are written as decimals with a fixed ESGUEST username, e.g. charpterId 12 and
        // dbType 1 give /note/charpter/12.do?dbType=1&username=ESGUEST; getGuestChapterNoteUrl
        // builds the same path with an extra phoneId.
        return String.format(WWW_HOST + "/note/charpter/%d.do?dbType=%d&username=ESGUEST", charpterId, dbType);
    }

    public static String getCatalogUrl(int productId, String productType) {
        return String.format(WWW_HOST + "/catalog/%d.do?username=%s",
                productId, productType);
    }

    public static String getVideoUrl(int productId, String productType, int sdk) {
        return String.format(WWW_HOST + "/vedio/%d.do?username=%s&sdk=cc&dbType=%d",
                productId, productType, sdk);
    }

    public static String getQuestionNoteUrl(int questionId, String phoneId, String productType,
           int dbType) {
        return String.format(WWW_HOST + "/note/question/%d.do?phoneId=%s&username=%s&dbType=%d",
                questionId, phoneId, productType, dbType);
    }

    public static String getShareUrl(String shareCode) {
        return String.format(WWW_HOST + "/webq/share/%s.html", shareCode);
    }

    public static String getFeedQuestionUrl(String productType, int dbType) {
        return String.format(WWW_HOST + "/feed/question/%s.do?dbType=%d",
                productType, dbType);
    }

    public static String getWebQuestionUrl(String paperId, int pagerId, int questionId) {
        // The template is chosen by login state: only a logged-in user gets ShareUserName, holding
        // the phone number passed through TextEncoder, appended before formatting.
        String url = EverStarApplication.userInfo.hasLogin() ? WWW_HOST + "/webq/%s/%d.html?questionId=%d&ShareUserName=" + new TextEncoder().encode(EverStarApplication.userInfo.getPhoneNum()) : WWW_HOST + "/webq/%s/%d.html?questionId=%d";
        // The same three placeholders exist in both templates, e.g. paperId abc, pagerId 3,
        // questionId 42 give /webq/abc/3.html?questionId=42 when logged out.
        return String.format(url, paperId, pagerId, questionId);
    }

    public static String getTargetAnswerUrl(String username, int charpterId,
            String productType) {
        return String.format(WWW_HOST + "/webq/targetans.jspx?username=%s&charpterId=%d&productType=%s&kstype=2",
                username, charpterId, productType);

    }

    public static String getUserUrl(String action, String phoneId) {
        return String.format(WWW_HOST + "/user/%s/%s.do",
                action, phoneId);
    }

    public static String getQinfomationUrl(String action, String phoneId, int pageNo) {
        return String.format(WWW_HOST + "/qinfomation/%s.do?username=%s&pageNo=%d",
                action, phoneId, pageNo);
    }

    public static String getNoteUserUrl(String action, String phoneId, int dbType, long time) {
        // The long time is written with %s, which yields its decimal text, so 1500 becomes
        // time=1500.
        return String.format(WWW_HOST + "/note/user/%s.do?phoneId=%s&dbType=%d&time=%s",
                action, phoneId, dbType, time);
    }

    public static final String getNewsSearchUrl(String productType,String downloadUserId, int page, String channelId,String keyword) {
        // Only the keyword is escaped: Uri.encode turns a b into a%20b, while productType,
        // downloadUserId and channelId go in unchanged.
        return String.format(WWW_HOST + "/qinfomation/%s/search.do?downloadUserId=%s&pageNo=%d&channelId=%s&keyword=%s",
                productType,downloadUserId, page, channelId, Uri.encode(keyword));
    }

    public static String getQidUrl(String action, String phoneId, String remindType) {
        // Uses its own host rather than the shared constants and repeats action in the last
        // segment, so action a, phoneId p and remindType r end in /a/p/a_r.
        return String.format("http://qid.learnhub.example/%s/%s/%s_%s",
                action, phoneId, action, remindType);
    }

    public static String getChannelUrl(String action, String channelId, String phoneId, int pageNo) {
        return String.format(WWW_HOST + "/qinfomation/%s/channel/%s.do?username=%s&pageNo=%d",
                action, channelId, phoneId, pageNo);
    }

    public static String getTopicAnswerUrl(String productType, String chapterId, String phoneId,
            TopicMode mode) {
        // kstype is the mode's getLocalId value formatted with %d, so it must be an integral
        // number; the chapter id is passed as text.
        return String.format(WWW_HOST + "/webq/targetans.jspx?username=%s&productType=%s&charpterId=%s&kstype=%d",
                phoneId, productType, chapterId, mode.getLocalId());
    }

    public static final String getUserNoteUrl(String username){
        return String.format(WWW_HOST + "/note/user/%s.do",username);
    }

    public static String getLoginUrl(String productType,String phoneId,String username, String url) {

        // Stays null if encoding throws, and String.format then writes the text null as the
        // callbackUrl.
        String encodedUrl = null;
        try {
            // URLEncoder uses form encoding, so a b/c becomes a+b%2Fc, unlike the %20 that
            // Uri.encode produces in getNewsSearchUrl.
            encodedUrl = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return String.format(WWW_HOST + "/xtklogin.jspx?username=%s&phoneid=%s&productType=%s&callbackUrl=%s",
                productType,phoneId,username,encodedUrl);
    }

    public static String getGuestChapterNoteUrl(int eptId, int dbType) {
        // Both phoneId and username are fixed to ESGUEST; only the chapter id and dbType vary.
        return String.format(WWW_HOST + "/note/charpter/%d.do?phoneId=ESGUEST&username=ESGUEST&dbType=%d",
                eptId, dbType);
    }

    public static String getImgPathUrl(String username) {
        return String.format(WWW_HOST + "/member/getImgPath.jspx?username=%s",
                username);
    }

    public static String getUserProfessionUrl(String action,String productType) {

        return String.format(WWW_HOST + "/user/%s.do?profession=%s",
                action, productType);
    }

    public static String getTestPaperUrl(String productType, String username, int pagerId) {
        return String.format(WWW_HOST + "/testpaper/%s.do?username=%s&pageNo=%d",
                productType, username, pagerId);
    }

    public static String getPricesAndAdsUrl(String productType, String source,String username) {
        return String.format(WWW_HOST+"/xtk/pricesAndAds.do?productType=%s&source=%s&username=%s",
                productType, source,username);
    }

    public static String getUserInfoUrl(String username) {
        return String.format(WWW_HOST + "/user/%s.do",
                username);
    }

    public static String getChapterUrl(String productType, String eptId) {
        // eptId fills the path and productType fills the query, so the format arguments are
        // ordered differently from the parameters.
        return String.format(WWW_HOST + "/chapter/%s.do?productType=%s",
                eptId, productType);
    }

    public static String getTestPaperSubmitUrl(String productType, String paperId, String username) {
        return String.format(WWW_HOST + "/testpaper/%s/%s.do?username=%s",
                productType, paperId, username);
    }

    public static String getTestPaperOverUrl(String productType, String username, int pageNo) {
        return String.format(WWW_HOST + "/testpaper/%s/over.do?username=%s&pageNo=%d",
                productType, username, pageNo);
    }

    public static String getQuestionPraiseUrl(String questionId) {
        return String.format(WWW_HOST + "/note/question/%s/praise.do",
                questionId);
    }

    public static String getShareCountUrl(String phoneId, String productType) {

        // chapterId is always sent empty; only the phone id in the path and the product type vary.
        return String.format(WWW_HOST + "/user/%s/sharec.do?chapterId=&productType=%s",
                phoneId, productType);
    }

    public static String getWrongsUrl(String productType, String username, int dbType) {
        return String.format(WWW_HOST + "/testpaper/%s/wrongs.do?username=%s&count=%d",
                productType, username, dbType);
    }

    public static String getFavoriteListUrl(String productType, String phoneId, String ProductType) {
        return String.format(MOBILE_HOST + "/mobileUser/favoriteList.do?username=%s&meId=%s&productType=%s",
                productType, phoneId, ProductType);
    }

    public static String getVersionXmlUrl(String productType) {
        return String.format(DOWNLOAD_HOST + "/%s/everstarversion.xml", productType);
    }

    public static String getPricesUrl(String productType, String username) {

        // With a null or empty username the template has only the productType placeholder;
        // otherwise it gains username and sdk=cc.
        String url = WWW_HOST + "/xtk/prices/%s.do" +
                (TextUtils.isEmpty(username) ? "" : "?username=%s&sdk=cc");

        // String.format ignores surplus arguments, so productType x with empty username gives
        // /xtk/prices/x.do, and with username u gives /xtk/prices/x.do?username=u&sdk=cc.
        return String.format(url, productType, username);
    }

    public static String getUserDatasUrl(String productType, String phoneId, String ProductType) {
        return String.format(MOBILE_HOST + "/mobileUser/userDatas.do?username=%s&meId=%s&productType=%s",
                productType, phoneId, ProductType);
    }

    public static String getResourceZipUrl(String productType) {
        return String.format(DOWNLOAD_HOST + "/%s/Resource.zip", productType);
    }

    public static String getPricesAndAdsProductUrl(String productType, String productId) {
        // The source parameter is always sent with an empty value.
        return String.format(WWW_HOST + "/xtk/pricesAndAds.do?productType=%s&username=%s&source=", productType, productId);
    }

    public static String getShareCUrl(String userId) {
        return String.format(WWW_HOST + "/user/%s/sharec.do?", userId);
    }

    public static String getPricesByTypeUrl(String action,String productType) {
        return String.format(WWW_HOST + "/xtk/%s/prices.do?productType=%s", action, productType);
    }

    public static String getPricesAndAdsSourceUrl(String productType) {
        return String.format(WWW_HOST + "/xtk/pricesAndAds.do?productType=%s&source=", productType);
    }

    public static String getContentUrl(String action, String articlesId) {
        return String.format(WWW_HOST + "/qinfomation/%s/content/%s.do", action, articlesId);
    }

    public static String getAnswerIndexUrl(String productType) {
        // Returns only a path and query with no host, so the caller must resolve it against a base
        // URL.
        return String.format("/answer/index.jspx?productType=%s&open=2", productType);
    }

    public static String getRemindUrl(String type, String phoneId) {
        return String.format(WWW_HOST + "/qinfomation/%s/remind.do?username=%s", phoneId, type);
    }

    public static String getFeedUrl(String productType) {
        return String.format(
                WWW_HOST + "/qinfomation/feed/%s.do", productType);
    }

    public static String getPriceAdUrl(String productType, String appType) {
        return String.format(WWW_HOST + "/xtk/pricead.do?productType=%s&username=%s", productType, appType);
    }

    public static String getPriceUrl(String productType) {
        // Built by concatenation, so a null productType becomes the text null.
        return WWW_HOST + "/xtk/price.do?productType=" + productType;
    }

    public static String getPriceOkUrl(String appType,String productType) {
        return String.format(WWW_HOST + "/xtk/prices/%s/ok.do?username=%s",
                appType, productType);
    }

    @Deprecated
    public static String getVersionUrl(String type) {
        return SOFTWARE_HOST + "/version/" + type;
    }

    public static String getTestPaperPageUrl(String productType, String id) {
        return String.format(WWW_HOST + "/testpaper/%s/%s.do",
                productType, id);
    }

    @Deprecated
    public static String getApkUrl(String type) {
        return SOFTWARE_HOST + "/" + type + ".apk";
    }

    /***
     * 解绑用户
     ***/
    public static String getUnbindUrl(String productType, String userId) {
        // Only userId goes through TextEncoder; productType is inserted as given.
        return String.format(WWW_HOST + "/user/%s/%s/unbind.do", productType,
                        new TextEncoder().encode(userId));
    }

    /***
     * 根据产品类型获取课件列表
     **/
    public static String getCoursewaresUrl(String productType) {
        // The only template here that passes an explicit locale; the others use the default format
        // locale implicitly.
        return String.format(Locale.getDefault(),WWW_HOST+"/xtk/coursewares.do?productType=%s",productType);
    }

    public static final String getBookIndexUrl(String productType,String bookId) {
        // Plain concatenation, so null arguments appear as the text null in the path.
        return WWW_HOST + "/books/"+productType+"/"+bookId+"/index.html";
    }

    /***
     *
     * @param productType 类型
     * @return 排行榜
     **/
    public static String getRankingUrl(String productType) {
        return String.format(
                MOBILE_HOST + "/mobileUser/rankingDatas.do?productType=%s",
                productType);
    }

    public static final String getWebqUrl(String productType,String id){
        // Returns the path with no file extension or query; callers add whatever follows.
        return WWW_HOST+"/webq/"+productType+"/"+id;
    }

}
