/*
 * Exercises the take-away shop gadget: browsing to a product, adding it to the cart, choosing
 * delivery and payment, the privacy and login dialogs, and each payment path. The helpers chain
 * together: addLatteAndOpenCart builds a cart and opens it, continueOrder presses Continue and
 * accepts the privacy policy, and signIn completes the login the cart asked for. signIn then
 * passes the login screen's result back to the cart by hand, because Robolectric does not deliver
 * activity results on its own. Server state is read by fetching the cart JSON over HTTP with the
 * session token the app stored. The login statics in DataStore are reset before each test.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ShowUserActivity;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TakeAwayTest {

    /**
     * Positions in the two spinners; INVOICE and PICK_UP are both 0 because they index different
     * spinners.
     */
    private static final int INVOICE = 0, PAYPAL = 1, STRIPE = 2, PICK_UP = 0, DELIVERY = 1;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // a new process: nobody signed in, no cart session yet (earlier tests share these statics)
        DataStore.LoginUser.setToken(null);
        // Clears the stored cart session so the first add to the cart gets a new one.
        DataStore.LoginUser.clearSessionToken(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void ordersByInvoiceAfterSigningIn() throws Exception {
        Activity shop = AppHost.openGadget(AppHost.launchToGadgetList(), "take_away");
        Activity cart = addLatteAndOpenCart(shop, "Lactose free");
        // The session token the add stored is used later to read this cart straight from the
        // server.
        String session = DataStore.LoginUser.getSessionToken(cart);
        assertEquals("1", ((TextView) shop.findViewById(R.id.tvCount)).getText().toString());
        assertTrue(AppHost.screen(cart), AppHost.screen(cart).contains("54.00"));
        // the 15 % VAT that the price includes: 54.00 - 54.00 / 1.15
        assertEquals("VAT: 7.04 NOK (15%)", ((TextView) cart.findViewById(R.id.take_away_tax)).getText().toString());

        // With nobody signed in, an invoice order asks for a login first.
        continueOrder(cart, PICK_UP, INVOICE);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login needed", shadowOf(login).getTitle().toString());
        // Nothing about the payment has reached the server before the login.
        assertTrue(cart(session).get("payment_solution").isJsonNull());
        signIn(cart, login);

        TextView done = (TextView) cart.findViewById(R.id.take_away_payed);
        assertTrue(AppHost.runUntil(() -> done != null && done.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Thank you for your order!", done.getText().toString());
        // A placed order empties the server's cart.
        assertEquals(0, cart(session).getAsJsonArray("items").size());
    }

    @Test
    public void checksTheAddressAndTheStripeKey() throws Exception {
        // An empty Stripe public key means card payment has no key to use.
        StandInServer.set("credentials.stripe_public_key", "");
        Activity shop = AppHost.openGadget(AppHost.launchToGadgetList(), "take_away");
        Activity cart = addLatteAndOpenCart(shop, "Vanilla syrup");
        String session = DataStore.LoginUser.getSessionToken(cart);

        // delivery with an empty address: the field says so and nothing is sent
        select(cart, R.id.take_away_delivery_type, DELIVERY);
        select(cart, R.id.take_away_payment_solution, STRIPE);
        // Keeping the latest dialog lets the check below show that no new dialog, such as the
        // privacy one, opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        cart.findViewById(R.id.button_continue).performClick();
        AppHost.settle(500);
        assertEquals("The address is required.", ((MaterialEditText) cart.findViewById(R.id.take_away_delivery_location)).getError().toString());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

        // no Stripe key: the order is not processed
        continueOrder(cart, PICK_UP, STRIPE);
        signIn(cart, ShadowAlertDialog.getLatestAlertDialog());
        TextView text = (TextView) cart.findViewById(R.id.take_away_payed);
        assertTrue(AppHost.runUntil(() -> text != null && text.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Card payment is not configured for this shop.", text.getText().toString());
        // The failed card order records no payment solution.
        assertTrue(cart(session).get("payment_solution").isJsonNull());
    }

    @Test
    public void payPalGetsTheTotalWithTwoDecimals() throws Exception {
        Activity shop = AppHost.openGadget(AppHost.launchToGadgetList(), "take_away");
        // The second call finds the product screen still open and skips navigating, so the same
        // latte is added twice.
        addLatteAndOpenCart(shop, "Vanilla syrup");
        Activity cart = addLatteAndOpenCart(shop, "Vanilla syrup");
        continueOrder(cart, PICK_UP, PAYPAL);
        signIn(cart, ShadowAlertDialog.getLatestAlertDialog());
        // The PayPal PaymentActivity is started for a result, and the payment travels as an extra.
        PayPalPayment payment = startedForResult(cart, PaymentActivity.class).getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // two lines of 54.90
        assertEquals("109.80", payment.toJSONObject().getString("amount"));
        assertTrue(payment.isProcessable());
    }

    /** Cancel in the card dialog while the card's token is still asked ends the payment; the late answer is dropped. */
    @Test
    public void cardPaymentCancelledWhileItsTokenIsAsked() throws Exception {
        Activity shop = AppHost.openGadget(AppHost.launchToGadgetList(), "take_away");
        Activity cart = addLatteAndOpenCart(shop, "Vanilla syrup");
        String session = DataStore.LoginUser.getSessionToken(cart);
        continueOrder(cart, PICK_UP, STRIPE);
        signIn(cart, ShadowAlertDialog.getLatestAlertDialog());
        // The card dialog is found by its tag, the simple name of StripeDialogFragment.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) cart).getSupportFragmentManager()
                .findFragmentByTag(StripeDialogFragment.class.getSimpleName());
        // The card fields live in the dialog's own window, not in the activity's views.
        View card = dialog.getDialog().getWindow().getDecorView();
        ((EditText) card.findViewById(R.id.etCardNumber)).setText("4242424242424242");
        ((EditText) card.findViewById(R.id.etMonth)).setText("12");
        ((EditText) card.findViewById(R.id.etYear)).setText("2040");
        ((EditText) card.findViewById(R.id.etCVC)).setText("123");
        // Cancel is pressed right after Purchase, while the token request is still pending.
        card.findViewById(R.id.btnPurchase).performClick();
        card.findViewById(R.id.btnCancel).performClick();
        // Stripe's servers can't be reached from here, so the token request fails after the cancel
        AppHost.settle(5000);
        assertEquals(cart.getString(R.string.take_away_error_payment_error),
                ((TextView) cart.findViewById(R.id.take_away_payed)).getText().toString());
        // The item stays in the server's cart, so nothing was ordered.
        assertEquals(1, cart(session).getAsJsonArray("items").size());
    }

    /** The cart can't be loaded: the server's message shows, and the first delivery choice totals no missing cart. */
    @Test
    public void cartThatCannotBeLoadedShowsTheError() throws Exception {
        // Every request to the cart JSON fails with status 503 and this message.
        StandInServer.failRequests(".*/take_away/cart\\.json", 503, "The shop is closed for a moment.");
        Activity shop = AppHost.openGadget(AppHost.launchToGadgetList(), "take_away");
        shop.findViewById(R.id.ivBucket).performClick();
        // Robolectric only records the started intent; open builds the cart activity from it.
        Activity cart = open(shadowOf(shop).getNextStartedActivity());
        // RoboSpice tries the cart three more times, 2.5 s apart, before it reports the failure
        assertTrue(AppHost.runUntil(() -> AppHost.find(cart.getWindow().getDecorView(), "The shop is closed for a moment.") != null, 20000));
        // With no cart loaded, the total stays empty.
        assertEquals("", ((TextView) cart.findViewById(R.id.take_away_total)).getText().toString());
    }

    /** Opens Drinks › Latte, picks Large and the option, adds it to the cart and opens the cart from the badge. */
    private static Activity addLatteAndOpenCart(Activity shop, String option) throws Exception {
        // Navigation happens only when the product screen is not already showing, so repeated
        // calls reuse it.
        if (shop.findViewById(R.id.take_away_add_cart) == null) {
            tapRow(shop, "Drinks");
            tapRow(shop, "Latte");
        }
        Spinner sizes = (Spinner) shop.findViewById(R.id.take_away_price_spinner);
        // Waits up to 5 s for both sizes to load; Large is then selected by its name column, and
        // the selection stays as it was if no row matches.
        assertTrue(AppHost.runUntil(() -> sizes.getAdapter() != null && sizes.getAdapter().getCount() == 2, 5000));
        for (int i = 0; i < sizes.getAdapter().getCount(); i++) {
            Cursor size = (Cursor) sizes.getAdapter().getItem(i);
            if ("Large".equals(size.getString(size.getColumnIndex("name")))) sizes.setSelection(i);
        }
        // withText matches a label that starts with the option followed by " - ".
        View choice = withText(shop.findViewById(R.id.take_away_subproducts), option);
        // The option is clicked only when unchecked, so a second add does not untick it.
        if (!((android.widget.CompoundButton) choice).isChecked()) choice.performClick();
        TextView badge = (TextView) shop.findViewById(R.id.tvCount);
        // Clearing the badge makes the wait below see the count set by this add, not an earlier
        // one.
        badge.setText("");
        shop.findViewById(R.id.take_away_add_cart).performClick();
        assertTrue(AppHost.runUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().length() > 0, 5000));

        shop.findViewById(R.id.ivBucket).performClick();
        Activity cart = open(shadowOf(shop).getNextStartedActivity());
        // A non-empty total shows the cart has loaded; the extra settle lets the remaining updates
        // run.
        assertTrue(AppHost.runUntil(() -> ((TextView) cart.findViewById(R.id.take_away_total)).getText().length() > 0, 5000));
        AppHost.settle(500);
        return cart;
    }

    /** Chooses the delivery and the payment, presses Continue and accepts the privacy policy. */
    private static void continueOrder(Activity cart, int delivery, int payment) {
        select(cart, R.id.take_away_delivery_type, delivery);
        select(cart, R.id.take_away_payment_solution, payment);
        cart.findViewById(R.id.button_continue).performClick();
        // The privacy dialog is the latest one, and its positive button accepts the policy.
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your order data is used only to prepare it.", shadowOf(privacy).getMessage().toString());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(1500);
    }

    /** Answers the login dialog and signs in as anna on the login screen it opens; the cart gets the result. */
    private static void signIn(Activity cart, AlertDialog login) throws Exception {
        // Accepting the login dialog starts ShowUserActivity for a result.
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent asked = startedForResult(cart, ShowUserActivity.class);
        Activity user = open(asked);
        assertTrue(AppHost.runUntil(() -> user.findViewById(R.id.editTextLogin) != null, 5000));
        ((EditText) user.findViewById(R.id.editTextLogin)).setText("anna");
        ((EditText) user.findViewById(R.id.editTextPassword)).setText("secret1");
        user.findViewById(R.id.buttonLogin).performClick();
        // The login screen finishes itself once the login succeeds, and a token is stored.
        assertTrue(AppHost.runUntil(user::isFinishing, 10000));
        assertNotNull(DataStore.LoginUser.getToken());
        // Passes the login screen's result to the cart, which Robolectric does not do itself.
        shadowOf(cart).receiveResult(asked, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
        AppHost.settle(1500);
    }

    /** Waits for an activity of that class started for a result (earlier starts of other activities are skipped). */
    private static Intent startedForResult(Activity activity, Class<? extends Activity> of) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        assertTrue(AppHost.runUntil(() -> {
            // Drains the queue of activities started for a result and drops those of other
            // classes; the loop stops as soon as a match is found.
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (of.getName().equals(i.intent.getComponent().getClassName())) found[0] = i.intent;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // The pause lets the spinner's selection listener run.
        AppHost.settle(200);
    }

    private static void tapRow(Activity activity, String title) {
        // Waits up to 5 s for the row to appear before looking up its position.
        AppHost.runUntil(() -> position(activity, title) >= 0, 5000);
        AdapterView<?> list = AppHost.findList(activity.getWindow().getDecorView());
        int at = position(activity, title);
        // The row's view is built from the adapter so the click passes a real view.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        AppHost.settle(1500);
    }

    private static int position(Activity activity, String title) {
        AdapterView<?> list = AppHost.findList(activity.getWindow().getDecorView());
        // A missing list, or no row whose take_away_item_title column matches, gives -1.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Cursor && title.equals(((Cursor) row).getString(((Cursor) row).getColumnIndex("take_away_item_title")))) return i;
        }
        return -1;
    }

    private static View withText(View view, String text) {
        // A depth-first search that returns the first matching view in child order, or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text + " - ")) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The cart as the stand-in server holds it for this session. */
    private static JsonObject cart(String session) throws Exception {
        // The session token in the query selects this cart on the server.
        URL url = new URL(StandInServer.getHost() + "/native/api/v2/apps/demo-app/gadgets/122/take_away/cart.json?api_session_token=" + session);
        return new JsonParser().parse(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded by the intent's component name and built through setup, so
        // it is created, started and resumed.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}
