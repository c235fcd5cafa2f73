/*
 * Calls the podcasts proxy directly, without any screen, to check how ProxyApi.getPodcastsRequest
 * maps a feed served by the StandInServer into PodcastsItemRequest. A Retrofit RestAdapter is
 * built on the host_app_server endpoint with SimpleXMLConverter, so the reply is parsed as XML.
 * The asynchronous callback stores either the parsed feed or the error, and the test polls until
 * one arrives and then checks the channel title and both episodes.
 */
package com.lannoren.appmakerstorenative.gadgets.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.ProxyApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PodcastsTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void readsAPodcastFeedThroughTheProxy() {
        // The test expects the host_app_server string to reach the StandInServer started in setUp.
        ProxyApi api = new RestAdapter.Builder()
                .setEndpoint(RuntimeEnvironment.getApplication().getString(R.string.host_app_server))
                .setConverter(new SimpleXMLConverter())
                .build().create(ProxyApi.class);
        // Holds either a PodcastsItemRequest or a RetrofitError. An AtomicReference makes the
        // value written in the callback visible to the polling test.
        AtomicReference<Object> answer = new AtomicReference<>();
        api.getPodcastsRequest("http://podcasts.example/cafe.rss", new Callback<PodcastsItemRequest>() {
            @Override
            public void success(PodcastsItemRequest feed, Response response) {
                answer.set(feed);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(error);
            }
        });
        // Polls for up to 5 s. If the call failed, the cast below throws ClassCastException and
        // fails the test.
        assertTrue(AppHost.runUntil(() -> answer.get() != null, 5000));
        PodcastsItemRequest.Channel channel = ((PodcastsItemRequest) answer.get()).getChannel();
        assertEquals("Café talks", channel.getTitle());
        List<PodcastsItemRequest.PodcastItem> episodes = channel.getItemList();
        assertEquals(2, episodes.size());
        assertEquals("Episode 2: Milk", episodes.get(1).getTitle());
        assertEquals("Mon, 06 Jun 2016 10:00:00 +0200", episodes.get(1).getPubDate());
        // The enclosure URL points at the server's own host, and the episodes keep their feed
        // order.
        assertEquals(StandInServer.getHost() + "/images/episode1.mp3", episodes.get(0).getEnclosure().getUrl());
        assertEquals("audio/mpeg", episodes.get(1).getEnclosure().getType());
        // The enclosure length is kept as a String, not a number.
        assertEquals("2097152", episodes.get(1).getEnclosure().getLength());
    }
}
