/*
 * Runs NetInnerImpl against a local JDK HttpServer that echoes each request back as its body, so
 * the assertions read exactly what reached the wire. A RetrofitService built with a common-params
 * function supplies the IRetrofit the client wraps. A GET with a query map and a header goes
 * through first, then a POST form sent to a relative path.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.bytedance.ttgame.main.internal.net.IRetrofit;
import com.bytedance.ttgame.module.screenrecord.lib.common.INetClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

import gsdk.impl.core.DEFAULT.RetrofitService;

@RunWith(RobolectricTestRunner.class)
public class NetInnerImplTest {

    @Test
    public void getAddsCommonParamsAndHeadersAndPostSendsAForm() throws Exception {
        // the server answers with what it received
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Absent parts print as "null": a missing query, header or content type shows up
            // literally in the echo, and the expected strings rely on that.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                    + "?" + exchange.getRequestURI().getRawQuery()
                    + " role=" + exchange.getRequestHeaders().getFirst("X-Role")
                    + " type=" + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " body=" + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The common-params function appends aid=42 with "&" if the url already has a query,
            // else with "?"; for the GET, round_id=a%20b is already in place, giving
            // round_id=a%20b&aid=42.
            IRetrofit retrofit = new RetrofitService((url, isApi) -> url + (url.contains("?") ? "&" : "?") + "aid=42")
                    .createNewRetrofit(base);
            NetInnerImpl client = new NetInnerImpl(retrofit);

            INetClient.Response<String> got = client.get(base + "/gsdk/video_record/list",
                    Collections.singletonMap("round_id", "a b"), Collections.singletonMap("X-Role", "r1"));
            assertEquals(200, got.code);
            // The space in the query value is sent as %20, and the GET carries no body and no
            // content type.
            assertEquals("GET /gsdk/video_record/list?round_id=a%20b&aid=42 role=r1 type=null body=", got.data);

            INetClient.Response<String> posted = client.post("gsdk/video_record/del",
                    Collections.singletonMap("vid", "v&1"), null);
            // The POST arrives with no query string, so aid is not added to it, and the "&" in the
            // form value is encoded as %26.
            assertEquals("POST /gsdk/video_record/del?null role=null"
                    + " type=application/x-www-form-urlencoded body=vid=v%261", posted.data);
            // The relative path is resolved against the base url given to createNewRetrofit.
            assertEquals(base + "/gsdk/video_record/del", posted.url);
            assertEquals("OK", posted.message);
        } finally {
            server.stop(0);
        }
    }
}
