/*
 * Exercises the app's HTTP layer in four ways: the ApiUrls builders against exact strings, the
 * WebApi and ServiceFactory interfaces by inspecting unsent requests, real calls parsed into
 * beans, and DataRequester's NetFirst cache policy. serve and via let a test aim the app at a
 * throwaway local HttpServer by swapping the learnhub.server system property around a block of
 * work.
 */
package com.tellenix.api;

import com.sun.net.httpserver.HttpServer;
import com.tellenix.bean.TimeCodeResult;
import com.tellenix.bean.VideoPlayInfoFromServer;
import com.tellenix.enumerate.TopicMode;
import com.tellenix.global.UserInfo;
import com.tellenix.testing.AppTest;
import com.tellenix.util.DataRequester;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ApiTest extends AppTest {

    private static final String WWW_HOST = "http://www.learnhub.example";

    /** A server giving every request this answer. */
    public static HttpServer serve(final int code, String body) throws Exception {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Port 0 takes a free port, and one context at / catches every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The fixed length is sent before the body, and close ends the exchange so the
            // client's read completes.
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    /** Runs the work with the app's requests sent to that server. */
    public static <T> T via(HttpServer server, Callable<T> work) throws Exception {
        // The previous value is restored in finally, so a failing assertion does not leave other
        // tests talking to this server.
        String stand = System.getProperty("learnhub.server");
        System.setProperty("learnhub.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            return work.call();
        } finally {
            System.setProperty("learnhub.server", stand);
        }
    }

    @Test
    public void urlBuildersFollowTheirFormats() {
        // Expected strings are compared whole, so query order, percent-encoding and parameter
        // names are all fixed.
        assertEquals(WWW_HOST + "/getAd.jspx?profession=SIJIRENLIZIYUAN&phone=", ApiUrls.AD_URL);
        assertEquals(WWW_HOST + "/catalog/12.do?username=PT", ApiUrls.getCatalogUrl(12, "PT"));
        assertEquals(WWW_HOST + "/note/user/del.do?phoneId=p1&dbType=2&time=99", ApiUrls.getNoteUserUrl("del", "p1", 2, 99L));
        // An empty username leaves out the query; a non-empty one adds username and sdk.
        assertEquals(WWW_HOST + "/xtk/prices/PT.do", ApiUrls.getPricesUrl("PT", ""));
        assertEquals(WWW_HOST + "/xtk/prices/PT.do?username=u&sdk=cc", ApiUrls.getPricesUrl("PT", "u"));
        assertEquals("http://Download.learnhub.example/PT/everstarversion.xml", ApiUrls.getVersionXmlUrl("PT"));
        // The callback URL and the search keyword are percent-encoded, so "a b&c" becomes
        // a%20b%26c.
        assertEquals(WWW_HOST + "/xtklogin.jspx?username=a&phoneid=b&productType=c&callbackUrl=http%3A%2F%2Fx%2Fy%3Fz%3D1",
                ApiUrls.getLoginUrl("a", "b", "c", "http://x/y?z=1"));
        assertEquals(WWW_HOST + "/webq/targetans.jspx?username=b&productType=a&charpterId=5&kstype=1",
                ApiUrls.getTopicAnswerUrl("a", "5", "b", TopicMode.Practice));
        assertEquals(WWW_HOST + "/qinfomation/PT/search.do?downloadUserId=d&pageNo=2&channelId=c&keyword=a%20b%26c",
                ApiUrls.getNewsSearchUrl("PT", "d", 2, "c", "a b&c"));
        assertEquals(WWW_HOST + "/user/PT/3133/unbind.do", ApiUrls.getUnbindUrl("PT", "13"));
        assertEquals(WWW_HOST + "/webq/P/3.html?questionId=4", ApiUrls.getWebQuestionUrl("P", 3, 4));
        // After login, getWebQuestionUrl adds ShareUserName. UserInfo is a singleton, so later
        // tests in the same run see this login too.
        UserInfo.getInstance().setPhoneNum("13");
        UserInfo.getInstance().login();
        assertEquals(WWW_HOST + "/webq/P/3.html?questionId=4&ShareUserName=3133", ApiUrls.getWebQuestionUrl("P", 3, 4));
    }

    @Test
    public void callsSendWhatTheirAnnotationsSay() throws Exception {
        // request() on a call builds its Request without sending it, so these checks need no
        // server.
        WebApi api = ServiceFactory.getApi();
        Request r = api.searchNews("PT", "k", "d1", "c2", 3).request();
        String got = r.method() + " " + r.url().encodedPath();
        for (String name : new String[]{"keyword", "downloadUserId", "channelId", "pageNo"}) {
            // searchNews is checked parameter by parameter, so the test does not depend on the
            // order of the query.
            got += " " + r.url().queryParameter(name);
        }
        assertEquals("GET /qinfomation/PT/search.do k d1 c2 3", got);
        assertEquals("GET " + WWW_HOST + "/xtk/u1/map.do?productType=PT", line(api.getClassMap("u1", "PT").request()));
        assertEquals("PUT " + WWW_HOST + "/testpaper/PT/u1.do?chapterId=c&classId=k",
                line(api.getExtractModeChapterInfo("PT", "u1", "c", "k").request()));
        r = ServiceFactory.getApiNoCache().submitVideoRecord("u1", "d1", "PT", "[]").request();
        FormBody form = (FormBody) r.body();
        // Form fields are read by position, so phoneId, productType and videos must keep that
        // order.
        assertEquals("POST " + WWW_HOST + "/video/user/u1.do phoneId=d1 productType=PT videos=[]", line(r) + " "
                + form.name(0) + "=" + form.value(0) + " " + form.name(1) + "=" + form.value(1) + " " + form.name(2) + "=" + form.value(2));
        r = ServiceFactory.getCloudApi().getClassMapJson().request();
        // The cloud map request must carry Cache-Control: no-store.
        assertEquals("GET http://files.learnhub.example/MapCLass12.json no-store", line(r) + " " + r.header("Cache-Control"));
        assertNotNull(ServiceFactory.getCourseApi());
        assertNotNull(ServiceFactory.getMobileApi());
    }

    private static String line(Request r) { return r.method() + " " + r.url(); }

    @Test
    public void callsParseTheServersAnswersIntoBeans() throws Exception {
        // These calls are executed, so the configured server must answer them; each assertion
        // reads one field of the parsed bean.
        assertEquals("学完上一章解锁下一章", ServiceFactory.getCloudApi().getClassMapJson().execute().body().getLockSetting());
        WebApi api = ServiceFactory.getApi();
        // toBlocking().first() waits for the Observable's first item.
        assertEquals("顺丰速运", api.getStuffOrders("PT", "13800000000").toBlocking().first().getList().get(0).getLogisticName());
        assertEquals(80, api.getTopicRecords("PT", "13800000000").toBlocking().first().getList().get(0).getDf());
        String user = "13700000009";
        // A record submitted for this user is read back: position 42 and endTime 5 for chapter 3
        // return as position and lastTime.
        TimeCodeResult sent = api.submitVideoRecord(user, "d", "PT",
                "[{\"chapterId\":3,\"videoId\":\"api-v\",\"position\":42,\"endTime\":5}]").execute().body();
        assertEquals(200, sent.getCode());
        assertNotNull(sent.getTime());
        VideoPlayInfoFromServer got = api.getVideoPlayInfo(user, "d", "PT", "0").execute().body();
        assertEquals("200", got.getCode());
        VideoPlayInfoFromServer.VideoPlayInfo info = got.getList().get(0);
        assertEquals("api-v 3 42 5", info.getVideoId() + " " + info.getChapterId() + " " + info.getPosition() + " " + info.getLastTime());
    }

    @Test
    public void netFirstReturnsTheAnswerAndItsCachedCopyWhenTheNetworkFails() throws Exception {
        final DataRequester requester = DataRequester.getInstance();
        final String url = WWW_HOST + "/net-first/notice.txt";
        final HttpServer server = serve(HttpURLConnection.HTTP_OK, "v1");
        via(server, () -> {
            assertEquals("v1", requester.request(DataRequester.CachePolicy.NetFirst, url));
            // stop(0) shuts the server down at once, so the next NetFirst call fails on the
            // network and must return the copy cached by the first call. A URL never fetched has
            // no copy and gives null.
            server.stop(0);
            assertEquals("v1", requester.request(DataRequester.CachePolicy.NetFirst, url));
            assertNull(requester.request(DataRequester.CachePolicy.NetFirst, url + "?never"));
            return null;
        });
    }
}
