/*
 * Checks the Query objects that ApiFacade hands to its transport: headers, response class, silent
 * flag, method, URL and form params. RecordingApi stands in for the transport and only records
 * each query. setUp installs the test localization and the token tok-1 before each test, and
 * tearDown clears the token again.
 */
package com.galleza.ralmevel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galleza.localization.LFTest;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Token;
import com.galleza.ralmevel.api.impl.ApiInterface;
import com.galleza.ralmevel.api.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The request rules of ApiFacade.lighthouseRequest*: what reaches the transport.
 */
public class ApiFacadeTest {

    /** Records every query handed to the transport. */
    static class RecordingApi implements ApiInterface {
        /**
         * Queries in the order request received them; the tests index into this list or compare it
         * whole.
         */
        final List<Query> sent = new ArrayList<Query>();
        public void register(Observer observer) { }
        public void unregister(Observer observer) { }
        public void unregisterAll() { }
        public void cancelAllRequest() { }
        public void clearCache() { }
        public void request(Query query) { sent.add(query); }
    }

    /**
     * setUp replaces this object's transport with a fresh RecordingApi before each test.
     */
    private final ApiFacade api = ApiFacade.api();
    private RecordingApi transport;

    @Before
    public void setUp() throws Exception {
        LFTest.useTestLocalization();
        transport = new RecordingApi();
        api.setImpl(transport);
        api.setToken("tok-1");
    }

    @After
    public void tearDown() {
        api.setToken(null);
    }

    @Test
    public void requestCarriesTokenAndLanguageAndAResponseClass() {
        Object tag = new Object();
        // lighthouseRequest2 sends the built query itself, keeps the endpoint's response class,
        // and adds the token and language headers.
        Query q = api.lighthouseRequest2(ApiQuery.getChannels().tag(tag));
        assertSame(q, transport.sent.get(0));
        assertEquals("tok-1", q.headers.get("X-Auth-Token"));
        // en-test is the header of the test localization file, as read by LF.header() in LFTest.
        assertEquals("en-test", q.headers.get("Accept-Language"));
        assertSame(tag, q.tag);
        assertEquals(Channel.Channels.class, q.responseClass); // the endpoint's own class is kept
        assertFalse(q.isSilent);

        // A plain builder with no response class falls back to String. lighthouseRequest with no
        // class also gives String, even for getChannels, unlike lighthouseRequest2.
        assertEquals(String.class, api.lighthouseRequest2(new Query.QueryBuilder().url(ApiQuery.API)).responseClass);
        assertEquals(Token.class, api.lighthouseRequest(ApiQuery.getChannels(), Token.class).responseClass);
        assertEquals(String.class, api.lighthouseRequest(ApiQuery.getChannels()).responseClass);

        api.setToken(null);
        // Without a token the X-Auth-Token header is left out, not sent empty.
        assertFalse(api.lighthouseRequest2(ApiQuery.getChannels()).headers.containsKey("X-Auth-Token"));
    }

    @Test
    public void silentAndExternalRequests() {
        // A silent request still carries the token but no Accept-Language, and keeps the class
        // passed in.
        Query silent = api.lighthouseRequestSilent(ApiQuery.getShareEventsList(), Token.class);
        assertTrue(silent.isSilent);
        assertEquals("tok-1", silent.headers.get("X-Auth-Token"));
        assertFalse(silent.headers.containsKey("Accept-Language"));
        assertEquals(Token.class, silent.responseClass);

        Query external = api.externalRequest(new Query.QueryBuilder().url("https://cdn.example/v.json"));
        // External requests get no headers map at all, not an empty one.
        assertNull(external.headers);
        assertEquals(String.class, external.responseClass);
        // Both the silent and the external request reach the transport, in call order.
        assertEquals(Arrays.asList(silent, external), transport.sent);
    }

    @Test
    public void urlAndParamsAsBuilt() {
        // The arguments 7, title, null, 0 and 20 become category_id, sort, (view, omitted), offset
        // and limit in the query string.
        Query get = api.lighthouseRequest2(
                ApiQuery.getCollectionByCategoryForShowcase(7, "title", null, 0, 20));
        assertEquals(Query.GET, get.method);
        assertEquals("https://discovery-api.example/assets/collection?category_id=7&sort=title&offset=0&limit=20",
                get.url); // the null view is left out
        // A GET carries its values in the URL, so params is null.
        assertNull(get.params);

        Query post = api.lighthouseRequest2(ApiQuery.rdvrSetSheduleByLcn(3, 12, 1000, 60));
        assertEquals(Query.POST, post.method);
        assertEquals("https://discovery-api.example/rdvr/recordings", post.url);
        // Only device_id and lcn are asserted, from the first two arguments 3 and 12.
        assertEquals("3", post.params.get("device_id")); // form values go as strings
        assertEquals("12", post.params.get("lcn"));

        // Path pieces join with exactly one slash whether or not they start or end with one, and
        // the trailing slash of the last piece is kept. urlParam is form-encoded: space becomes +
        // and & becomes %26.
        Query joined = api.lighthouseRequest2(new Query.QueryBuilder().url("https://discovery.cloud-service.example")
                .path("cloud/ssoauth/cloud:user@mail.example").path("/1/subscriber/auth")
                .path("rect/").path("0,0-2,2/").urlParam("q", "a b&c"));
        assertEquals("https://discovery.cloud-service.example/cloud/ssoauth/cloud:user@mail.example"
                + "/1/subscriber/auth/rect/0,0-2,2/?q=a+b%26c", joined.url);

        // a builder builds alike twice: same hash (ReminderManager keys by it), distinct identity
        Query.QueryBuilder b = ApiQuery.removeReminder(5);
        Query first = b.build();
        Query sent = api.lighthouseRequest(b, Token.class);
        assertEquals(first.hashCode(), sent.hashCode());
        assertNotSame(first, sent);
        // Equal hashes but unequal equals, so a HashMap keyed by the Query objects themselves
        // would keep them as two entries.
        assertFalse(first.equals(sent));
    }
}
