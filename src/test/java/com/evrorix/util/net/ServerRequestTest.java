package com.evrorix.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrorix.kbox.Config;
import com.evrorix.kbox.StandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    private final String[] body = new String[1];
    private final int[] status = {0};

    private ServerResponse recorder() {
        return new ServerResponse() {
            @Override
            public void onSuccess(String response) {
                body[0] = response;
            }

            @Override
            public void onError(int responseCode) {
                status[0] = responseCode;
            }
        };
    }

    @Test
    public void postsFormOverHttpsAndReadsTheJsonBack() throws Exception {
        StandIn.start();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("query", "moon"));
        params.add(new BasicNameValuePair("page", "0"));
        new ServerRequest("localhost", "", "", Config.Server.PORT, Config.Server.SECURE_PORT, true)
                .post("/songs/list.json", true, params, new HashMap<String, String>(), recorder());
        StandIn.waitFor(() -> body[0] != null || status[0] != 0);

        JSONObject answer = new JSONObject(body[0]);
        assertEquals(1, answer.getInt("total"));
        assertEquals("Paper Moon Avenue", answer.getJSONArray("contents").getJSONObject(0).getString("name"));
    }

    @Test
    public void aStatusOtherThan200ReachesOnError() throws Exception {
        StandIn.start();
        new ServerRequest("localhost", "", "", Config.Server.PORT, Config.Server.SECURE_PORT, true)
                .post("/my/info.json", false, new ArrayList<NameValuePair>(), new HashMap<String, String>(), recorder());
        StandIn.waitFor(() -> body[0] != null || status[0] != 0);

        assertEquals(401, status[0]);
        assertTrue(body[0] == null);
    }
}
