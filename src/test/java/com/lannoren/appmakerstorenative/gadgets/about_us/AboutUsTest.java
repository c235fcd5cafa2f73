/*
 * Checks the about_us gadget against data served by StandInServer, which is started before each
 * test and stopped after it. The first test waits for the three contact rows and the sub-gadget
 * strip, then checks the rendered text, the VIEW intents the rows start, the contact-insert intent
 * and the sub-gadget launch. Robolectric only records the activities an app starts, so each intent
 * check reads the last started intent from the page's shadow. The second test calls
 * ContactsValueNormalizer directly.
 */
package com.lannoren.appmakerstorenative.gadgets.about_us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import it.sephiroth.android.library.widget.HListView;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void companyPageOpensEachContactInItsApp() throws Exception {
        Activity page = AppHost.openGadget(AppHost.launchToGadgetList(), "about_us");
        ViewGroup contacts = (ViewGroup) page.findViewById(R.id.linearLayoutContactsAboutUs);
        HListView strip = (HListView) page.findViewById(R.id.subgadgets).findViewById(android.R.id.list);
        // The contact rows and the strip's adapter fill in asynchronously, so the test polls for
        // up to five seconds before reading either.
        assertTrue(AppHost.runUntil(() -> contacts.getChildCount() == 3 && strip.getAdapter() != null, 5000));
        // The dumped screen text serves as the failure message, so a failing check shows what was
        // actually rendered.
        String screen = AppHost.screen(page);
        // The about text reaches the WebView through loadDataWithBaseURL, and its shadow keeps the
        // last data passed.
        assertTrue(screen, shadowOf((WebView) page.findViewById(R.id.htmlTextViewAboutUs)).getLastLoadDataWithBaseURL().data
                .contains("A café on the quay since 1921."));
        assertTrue(screen, screen.contains("\"The quay\"") && screen.contains("Bryggen 1, Bergen")
                && screen.contains("\"http://harbour-cafe.example\"") && screen.contains("\"Partners\""));

        // Each row click must start ACTION_VIEW; the data strings show tel: added to the phone
        // number and mailto: added to the e-mail address.
        assertEquals("tel:+47 555 00 000", tap(page, contacts, "Phone").getDataString());
        assertEquals("mailto:hello@harbour-cafe.example", tap(page, contacts, "E-mail").getDataString());
        assertEquals("http://www.facebook.com/harbourcafe", tap(page, contacts, "Facebook").getDataString());

        // The add-contact button builds one ACTION_INSERT intent whose DATA extra holds one row
        // per contact, in phone, e-mail, website order.
        page.findViewById(R.id.buttonAddContactAboutUs).performClick();
        Intent insert = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        ArrayList<ContentValues> data = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals(3, data.size());
        assertRow(data.get(0), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER, "+47 555 00 000");
        assertRow(data.get(1), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.DATA, "hello@harbour-cafe.example");
        assertRow(data.get(2), ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.URL, "http://www.facebook.com/harbourcafe");

        // Clicking the first strip item opens GadgetActivity, with the sub-gadget's fragment class
        // named in ARG_FRAGMENT_NAME.
        strip.performItemClick(strip.getChildAt(0), 0, strip.getAdapter().getItemId(0));
        Intent subGadget = shadowOf(page).getNextStartedActivity();
        assertEquals(GadgetActivity.class.getName(), subGadget.getComponent().getClassName());
        assertEquals("com.lannoren.appmakerstorenative.gadgets.links.LinksMainFragment",
                subGadget.getStringExtra(GadgetActivity.ARG_FRAGMENT_NAME));

        // a link in the text that no installed app opens is passed over
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when an intent resolves to no activity, so
        // shouldOverrideUrlLoading returning true without an exception shows that the client
        // handles the link itself.
        WebView text = (WebView) page.findViewById(R.id.htmlTextViewAboutUs);
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "magnet:?xt=urn:btih:c12fe1"));
    }

    @Test
    public void valueWithItsPrefixIsNotPrefixedAgain() {
        // A scheme is added only where it is missing: an e-mail that already starts with mailto:
        // comes back unchanged, a bare phone number gains tel:, and a www link is returned as is.
        assertEquals("mailto:info@example.org", ContactsValueNormalizer.email.normalize("mailto:info@example.org"));
        assertEquals("tel:+4712345678", ContactsValueNormalizer.phone.normalize("+4712345678"));
        assertEquals("www.example.org", ContactsValueNormalizer.link.normalize("www.example.org"));
    }

    /**
     * Finds the contact row whose text1 equals the title, clicks it, and returns the intent it
     * started after checking that it is ACTION_VIEW. Fails when no row has that title.
     */
    private static Intent tap(Activity page, ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                row.performClick();
                Intent intent = shadowOf(page).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                return intent;
            }
        }
        throw new AssertionError("no contact " + title);
    }

    /**
     * Checks one DATA row: its MIMETYPE and the value held in the column that this mime type uses.
     */
    private static void assertRow(ContentValues row, String mimeType, String column, String value) {
        assertEquals(mimeType, row.getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals(value, row.getAsString(column));
    }
}
