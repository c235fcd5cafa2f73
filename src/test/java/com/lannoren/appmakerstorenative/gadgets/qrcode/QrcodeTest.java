/*
 * Exercises the QR code gadget under Robolectric against StandInServer: opening a code from the
 * list, the image it loads, the action button added for the code's type and the intents those
 * buttons start, and search filtering of the list. open and tap pick a row by its rendered title
 * and return the same activity, because the content is then read from that same activity. action
 * finds the type's button by its label, and field reads private fields by reflection, so the tests
 * can inspect image and share state that has no public getter.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QrcodeTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void opensACodeCallsItAndSharesIt() throws Exception {
        Activity qr = open("Call us");
        ImageView image = (ImageView) qr.findViewById(R.id.imageViewQrCodeContentFragment);
        // The image view gets a tag once its load is set up; the tag's private model field holds
        // the requested URL, built from the server host.
        assertTrue(AppHost.runUntil(() -> image.getTag() != null, 5000));
        assertEquals(StandInServer.getHost() + "/images/qr-phone.png", field(image.getTag(), "model"));
        assertEquals("Call us", qr.getTitle().toString());

        action(qr, R.string.call).performClick();
        // Robolectric records started activities instead of launching them, so the call intent is
        // read back from the shadow: a VIEW of a tel: URI, not a direct dial.
        Intent call = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+4930123456", call.getDataString());

        // The share intent lives in the support ShareActionProvider's chooser model, not on the
        // menu item. So the menu is built into a MenuBuilder, the provider's private history file
        // name is read, and ActivityChooserModel.get is called by reflection for the model
        // registered under that name, whose getIntent is the share intent.
        MenuBuilder menu = new MenuBuilder(qr);
        qr.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        Object provider = MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", android.content.Context.class, String.class);
        get.setAccessible(true);
        Method intentOf = model.getMethod("getIntent");
        intentOf.setAccessible(true);
        Intent share = (Intent) intentOf.invoke(get.invoke(null, qr, field(provider, "mShareHistoryFileName")));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // the app content's viewuid, and the code's id (the row id is the server's id)
        assertEquals(qr.getString(R.string.host_share_links) + "/appm/demo-app#qrcode-1182",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void urlAndEmailActions() throws Exception {
        Activity qr = open("Our website");
        action(qr, R.string.go_site).performClick();
        assertEquals("https://shop.example/menu", shadowOf(qr).getNextStartedActivity().getDataString());

        // Back leaves the content and returns to the list in the same activity, so tap can pick
        // another row.
        qr.onBackPressed();
        qr = tap(qr, "Newsletter");
        // no e-mail app on this device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        action(qr, R.string.send_mail).performClick();
        // The lambda needs an effectively final copy because qr was reassigned above.
        Activity shown = qr;
        assertTrue(AppHost.runUntil(() -> AppHost.screen(shown).contains(shown.getString(R.string.no_installed_email_client)), 5000));
    }

    @Test
    public void searchOpenAndBackShowsTheRowsAgain() throws Exception {
        Activity qr = AppHost.openGadget(AppHost.launchToGadgetList(), "qrcode");
        assertTrue(AppHost.runUntil(() -> qr.findViewById(android.R.id.list) != null, 5000));
        // The query "e" must leave only the two titles containing it and drop "Call us".
        AppHost.find(qr.getWindow().getDecorView(), SearchView.class).setQuery("e", false);
        assertTrue(AppHost.runUntil(() -> AppHost.rows(qr, android.R.id.list).equals(List.of("Our website |", "Newsletter |")), 5000));
        tap(qr, "Newsletter");
        // After a hit is opened and back is pressed, the list must show all three rows again in
        // their unfiltered order, not the filtered set.
        qr.onBackPressed();
        assertTrue(AppHost.runUntil(() -> qr.findViewById(android.R.id.list) != null
                && AppHost.rows(qr, android.R.id.list).equals(List.of("Our website |", "Call us |", "Newsletter |")), 5000));
    }

    private Activity open(String title) throws Exception {
        return tap(AppHost.openGadget(AppHost.launchToGadgetList(), "qrcode"), title);
    }

    private static Activity tap(Activity list, String title) {
        // Waits until the list exists and shows the title, then clicks that row, passing a row
        // view built with getView as the clicked view.
        assertTrue(title + " is listed", AppHost.runUntil(() -> list.findViewById(android.R.id.list) != null
                && AppHost.rows(list, android.R.id.list).contains(title + " |"), 5000));
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        int i = AppHost.rows(list, android.R.id.list).indexOf(title + " |");
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getAdapter().getItemId(i));
        // Gives the content screen time to load before the caller inspects it.
        AppHost.settle(1500);
        return list;
    }

    /** The action button the content screen added for the code's type. */
    private static Button action(Activity qr, int textRes) {
        String text = qr.getString(textRes);
        // Only direct children of the bottom bar are searched, and the first button whose text
        // equals the label wins.
        ViewGroup bottom = (ViewGroup) qr.findViewById(R.id.linearLayoutBottomContentFragment);
        for (int i = 0; i < bottom.getChildCount(); i++) {
            View child = bottom.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text + " in " + AppHost.screen(qr));
    }

    private static Object field(Object o, String name) throws Exception {
        // Climbs from the object's class through its superclasses, because getDeclaredField sees
        // only fields declared on that exact class; throws NoSuchFieldException when no class in
        // the chain declares the name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
