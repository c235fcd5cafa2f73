/*
 * Checks the goods gadget under Robolectric against a StandInServer started and stopped around
 * each test. The first test opens a product from the list and checks its name, its HTML
 * description in a WebView, its "Go to site" button and the share intent on the action bar. The
 * second test first removes the link of the second product in the server's data, then searches for
 * it and checks that the product page shows no button. tap selects a list row as a user tap would
 * and waits for the product page.
 */
package com.lannoren.appmakerstorenative.gadgets.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ActivityChooserView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.CustomShareProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void browsesAProductGoesToItsShopAndSharesIt() throws Exception {
        Activity goods = AppHost.openGadget(AppHost.launchToGadgetList(), "goods");
        // AppHost.rows gives each row's text ending in " |". The two products appear in server
        // order.
        assertEquals(Arrays.asList("Coffee beans 500 g |", "Café mug |"), AppHost.rows(goods, android.R.id.list));

        tap(goods, 0);
        assertEquals("Coffee beans 500 g", ((TextView) goods.findViewById(R.id.textViewNameGoodsContent)).getText().toString());
        // The description is shown through loadDataWithBaseURL, so the shadow's last loaded data
        // holds the HTML text.
        assertTrue(shadowOf((android.webkit.WebView) goods.findViewById(R.id.htmlTextViewGoodsContent)).getLastLoadDataWithBaseURL().data
                .contains("Roasted in Bergen."));
        // the stored link has no scheme: the button adds http://
        AppHost.find(goods.findViewById(R.id.linearLayoutBottomGoodsContent), "Go to site").performClick();
        Intent site = shadowOf(goods).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The intent must be ACTION_VIEW with an http URL, which proves the button sent the link
        // on with a scheme.
        assertEquals("http://harbour-cafe.example/shop/beans", site.getDataString());

        // the share item of the action bar, as the app built it
        Toolbar bar = (Toolbar) goods.findViewById(R.id.action_bar);
        // The share item's action provider must be the app's CustomShareProvider.
        assertTrue(MenuItemCompat.getActionProvider(bar.getMenu().findItem(R.id.menu_item_share)) instanceof CustomShareProvider);
        ActivityChooserView chooser = AppHost.find(bar, ActivityChooserView.class);
        assertNotNull(chooser);
        // The chooser only exposes its data model. getIntent is looked up on the model's runtime
        // class and made accessible so invoke works even if that class is not public.
        Object model = chooser.getDataModel();
        java.lang.reflect.Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the host_share_links string followed by the app path and the item's
        // anchor.
        assertEquals(goods.getString(R.string.host_share_links) + "/appm/demo-app#goods-1111", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchesByTitleAndShowsNoButtonWithoutALink() throws Exception {
        // The server data is edited in place before the app is launched, so the gadget loads the
        // product without a "link" key.
        for (JsonElement g : StandInServer.data().getAsJsonObject("content").getAsJsonArray("gadgets")) {
            if ("goods".equals(((JsonObject) g).get("key").getAsString())) {
                ((JsonObject) g).getAsJsonArray("items").get(1).getAsJsonObject().remove("link");
            }
        }
        Activity goods = AppHost.openGadget(AppHost.launchToGadgetList(), "goods");
        AppHost.find(goods.findViewById(R.id.action_bar), SearchView.class).setQuery("mug", false);
        // Filtering after setQuery is not immediate, so the rows are polled for up to 5 s until
        // only the mug is left.
        assertTrue(AppHost.runUntil(() -> AppHost.rows(goods, android.R.id.list).equals(Arrays.asList("Café mug |")), 5000));

        tap(goods, 0);
        assertEquals("Café mug", ((TextView) goods.findViewById(R.id.textViewNameGoodsContent)).getText().toString());
        // Without a link, the bottom bar has no children and no "Go to site" view exists anywhere
        // in the window.
        assertEquals(0, ((ViewGroup) goods.findViewById(R.id.linearLayoutBottomGoodsContent)).getChildCount());
        assertNull(AppHost.find(goods.getWindow().getDecorView(), "Go to site"));
    }

    private static void tap(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The row view comes from the adapter for that position. performItemClick then runs the
        // list's item click listener with that row's id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Gives the product page 1 s to be built.
        AppHost.settle(1000);
    }
}
