package com.lannoren.appmakerstorenative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceHttpsService;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: what Android itself would do for the app (bind its services, grant the
 * permissions that the user grants, run the main looper while requests and loaders finish) and a text dump of the screen.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Binds the app's RoboSpice services and the Play Store's billing the way Android would, and grants the permissions
     * MainActivity asks for.
     */
    public static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no Snackbar of an earlier run still counts as the one on screen
        java.lang.reflect.Field snackbars = Class.forName("android.support.design.widget.SnackbarManager")
                .getDeclaredField("sSnackbarManager");
        // The field is private and static. Statics outlive each Robolectric test within one JVM,
        // so the held instance is dropped here.
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // Each service is created for real, and its binder is returned when the app binds an
        // intent for that class. Without this, bindService finds no service under Robolectric.
        for (Class<? extends Service> serviceClass : java.util.List.of(ApiSpiceService.class, ApiSpiceHttpsService.class)) {
            Service service = Robolectric.setupService(serviceClass);
            Intent intent = new Intent(app, serviceClass);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, serviceClass), service.onBind(intent));
        }
        // Default billing binder. A test can call bindBilling afterwards with a binder of its own.
        bindBilling(new InAppBillingService());
        // GET_PERMISSIONS fills requestedPermissions from the manifest. All of them are granted,
        // so no permission request stops the run.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        return app;
    }

    /** Binds the Play Store's billing service to that binder, as the Play Store app would. */
    public static void bindBilling(IBinder billing) {
        // The intent must match the one the app binds with, both action and package, or the binder
        // is never handed out.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    /** Starts MainActivity as a launcher does. */
    public static ActivityController<MainActivity> launch() throws Exception {
        prepare();
        return start();
    }

    /** Starts MainActivity as a launcher does, on a host that {@link #prepare()} made ready. */
    public static ActivityController<MainActivity> start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() carries the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Launches MainActivity against the running stand-in server and waits until the gadget list shows its rows. */
    public static MainActivity launchToGadgetList() throws Exception {
        MainActivity main = launch().get();
        // Waits up to 20 s, until a visible list with an adapter has at least one row.
        runUntil(() -> {
            AdapterView<?> list = findList(main.getWindow().getDecorView());
            return list != null && list.getAdapter().getCount() > 0;
        }, 20000);
        return main;
    }

    /** Runs the main looper until the condition holds (requests and loaders run on their own threads). */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The timeout is measured in wall-clock time. Each pass advances the main looper by 50 ms
        // and then sleeps 20 ms of real time, so worker threads can post their results. Returns
        // false on timeout or interrupt, and the caller decides what that means.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets every request and loader settle for the given time. */
    public static void settle(long millis) {
        // The condition never holds, so this always runs for the full time.
        runUntil(() -> false, millis);
    }

    /** The screen as text: the texts and ids of the visible views, list rows, and the dialog shown if any. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : "") + "\n");
        dump(activity.getWindow().getDecorView(), 1, out);
        // Only the most recent dialog is considered. It is dumped only if it is still showing and
        // belongs to this activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ownerOf(dialog.getContext()) == activity) {
            out.append("== dialog\n");
            dump(dialog.getWindow().getDecorView(), 1, out);
        }
        return out.toString();
    }

    private static Activity ownerOf(android.content.Context context) {
        // A dialog's context is usually a wrapper around the activity. Unwrapping stops at the
        // first Activity, or returns null when none is reached.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The texts of the rows of the first visible list-like view with that id. */
    public static java.util.List<String> rows(Activity activity, int id) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // The id must name an AdapterView in this activity, or the cast fails. A list without an
        // adapter yields an empty result.
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(id);
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // A null convertView builds a fresh row for every position, including rows scrolled
            // off screen. The texts come from the adapter, not from what is drawn. A row with
            // "Foo" and "Bar" reads "Foo | Bar |".
            collectTexts(adapter.getView(i, null, list), row);
            texts.add(row.toString().trim());
        }
        return texts;
    }

    /** Taps the gadget with that key in the gadget list and returns the activity it opens, once it has settled. */
    public static Activity openGadget(Activity main, String key) {
        AdapterView<?> list = findList(main.getWindow().getDecorView());
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.database.Cursor row = (android.database.Cursor) adapter.getItem(i);
            // The list items must be cursors with a "key" column. Only the first matching row is
            // tapped.
            if (key.equals(row.getString(row.getColumnIndex("key")))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Robolectric records the started activity instead of launching it, so it is built
                // here from the recorded intent.
                Intent next = shadowOf(main).getNextStartedActivity();
                Activity gadget = Robolectric.buildActivity(activityClass(next), next).setup().get();
                // The wait comes from the "settle" system property, 3000 ms if unset.
                settle(Long.getLong("settle", 3000));
                return gadget;
            }
        }
        throw new IllegalArgumentException("no gadget " + key + " in the list");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit component in the intent. An implicit intent has no component to
            // resolve.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first list or grid in the view tree (the gadget list, a gadget's item list). */
    public static AdapterView<?> findList(View view) {
        // Hidden lists and lists without an adapter are passed over. The search is depth-first, in
        // child order.
        if (view instanceof AdapterView && view.getVisibility() == View.VISIBLE && ((AdapterView<?>) view).getAdapter() != null) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of that type in the view tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(first(view, type::isInstance));
    }

    /** The first text view in the view tree that shows that text. */
    public static View find(View view, String text) {
        // contentEquals compares the characters whatever the CharSequence type, so styled text
        // matches too.
        return first(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static View first(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        // The view itself is tested before its children, depth-first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder out) {
        // INVISIBLE and GONE views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        // Lists are not descended into: their rows come from the adapter instead.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Views without an id (NO_ID is -1) show no id. Ids with no resource name fall back to the
        // number.
        if (view.getId() > 0) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        // Views with neither id nor text are not printed, but their children still are, one level
        // deeper.
        if (!id.isEmpty() || !text.isEmpty() || view instanceof AdapterView) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id)
                    .append(text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\"").append('\n');
        }
        // A list prints every adapter row, including off-screen ones, instead of its child views.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                collectTexts(adapter.getView(i, null, (ViewGroup) view), row);
                out.append("  ".repeat(depth + 1)).append("row ").append(i).append(": ").append(row).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }
}
