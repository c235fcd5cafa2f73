/*
 * Feeds JSON through the app's own network layer with no network: api builds a proxy
 * AppmakerstoreApi whose every method parses the given text with ApiSpiceService's converter, and
 * a request given it by setService runs loadDataFromNetwork directly on the test thread. The saved
 * data is then read back through AppProvider, which setUp registers, using the projections,
 * selections and orders of the screens, and through KeyValueSaveable's loader for gadget settings.
 * CONTENT, api and loadAppContent are public so other tests can seed the database the same way.
 */
package com.lannoren.appmakerstorenative.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.lannoren.appmakerstorenative.adapters.GadgetListAdapterLondon;
import com.lannoren.appmakerstorenative.data.DataStore.KeyValueSaveable;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.data.network.request.AppContentRequest;
import com.lannoren.appmakerstorenative.data.network.request.LoginShowProfileRequest;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.converter.Converter;
import retrofit.mime.TypedString;

/** Content parsed with the app's converter, saved by its requests, read back as the screens read it. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    /** App content with extra fields and gadgets; ' for quotes. */
    public static final String CONTENT = "{'id':1,'updated_at':1,'vertical_align':'center','horizontal_align':'center',"
            + "'banners':[]%s,'gadgets':[%s]}";
    /**
     * Shared by each test gadget so none is dropped by the blocked = 0 filter of the list query.
     */
    private static final String FLAGS = "'blocked':false,'icon_is_dynamic_svg':false,";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppProvider.class, AppProvider.AUTHORITY);
    }

    /** The API as a request sees it: each call answers json through ApiSpiceService's converter. */
    public static AppmakerstoreApi api(String json) {
        // An anonymous subclass reaches createConverter through a package-visible method, so
        // parsing uses the same converter the app's requests use.
        Converter converter = new ApiSpiceService() {
            Converter converter() {
                return createConverter();
            }
        }.converter();
        // Every call, whatever its arguments, parses the same json, with single quotes turned into
        // double quotes, into the method's generic return type.
        return (AppmakerstoreApi) Proxy.newProxyInstance(AppmakerstoreApi.class.getClassLoader(), new Class<?>[]{AppmakerstoreApi.class},
                (proxy, method, args) -> converter.fromBody(new TypedString(json.replace('\'', '"')), method.getGenericReturnType()));
    }

    /** Runs the app's AppContentRequest on the given content (the extra fields and the gadgets). */
    public static void loadAppContent(Context context, String fields, String gadgets) {
        AppContentRequest request = new AppContentRequest(context);
        // The first %s follows banners, so fields must begin with a comma when not empty; the
        // second %s receives the gadget objects.
        request.setService(api(String.format(CONTENT, fields, gadgets)));
        request.loadDataFromNetwork();
    }

    /**
     * Queries path and joins each row's columns with |, so columns _id and key on a row (21, blog)
     * give 21|blog; args fill the ? placeholders in order.
     */
    private List<String> rows(String path, String[] columns, String selection, String order, String... args) {
        List<String> rows = new ArrayList<>();
        Cursor c = context.getContentResolver().query(AppProvider.contentUri(path), columns, selection, args, order);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    private KeyValueSaveable.Result settings(long gadgetId) {
        // loadInBackground runs the loader on this thread; the cursor is closed right after Result
        // is built, and only Result is read afterwards.
        Cursor c = new KeyValueSaveable.Loader(context, gadgetId).loadInBackground();
        KeyValueSaveable.Result result = new KeyValueSaveable.Result(c);
        c.close();
        return result;
    }

    @Test
    public void appContentIsReadBackThroughTheScreensUris() {
        // Blog is top-level at position 2 with sub-gadget 22, booking is a sub-gadget at position
        // 1 with settings; only blog may pass the list filter, and its items' created_at of 200
        // and 100 put New before Old under DESC.
        loadAppContent(context, "", "{'id':21,'key':'blog','position':2,'title':'Blog','is_sub':false," + FLAGS
                + "'icon':{'large':'http://img/blog.png'},'sub_gadget_ids':[22],'items':["
                + "{'id':211,'position':1,'title':'Old','body':'b1','created_at':100,'sub_gadget_ids':[]},"
                + "{'id':212,'position':2,'title':'New','body':'b2','created_at':200,'sub_gadget_ids':[]}]},"
                + "{'id':22,'key':'booking','position':1,'title':'Book','is_sub':true," + FLAGS + "'sub_gadget_ids':[],'items':[],"
                + "'settings':{'day_start_hour':9,'is_field_phone':true,'banner_text':'Call us'}}");

        // as GadgetListFragment, SubGadgetFragment (blog screen) and BlogMainFragment query
        assertEquals(Arrays.asList("21|blog|Blog|0|http://img/blog.png|0"), rows("gadget", GadgetListAdapterLondon.PROJECTION,
                "is_sub = 0 AND blocked = 0 AND is_finished = 1", "position"));
        // The sub-gadget join matches both parent id and parent gadget id, 21 each here, and must
        // return booking as blog's only child.
        assertEquals(Arrays.asList("22|booking|Book"), rows("subgadget_with_gadget",
                new String[]{"sub_gadget_gadget_id", "Gadget_key", "Gadget_title"},
                "sub_gadget_parent_id = ? AND sub_gadget_parent_gadget_id = ?", "Gadget_position", "21", "21"));
        assertEquals(Arrays.asList("212|New|b2", "211|Old|b1"), rows("blog_item", new String[]{"_id", "title", "body"},
                "parent_id = ?", "created_at DESC", "21"));

        // Booking's settings come back with their types: integer 9, boolean true and the banner
        // string.
        KeyValueSaveable.Result booking = settings(22);
        assertEquals(9, booking.get("day_start_hour").getAsInteger());
        assertEquals(true, booking.get("is_field_phone").getAsBoolean());
        assertEquals("Call us", booking.get("banner_text").getAsString());
    }

    /** An app with no banners and no background alignment: its content and gadgets are saved all the same. */
    @Test
    public void contentWithoutBannersOrAlignmentIsSaved() {
        AppContentRequest request = new AppContentRequest(context);
        request.setService(api("{'id':1,'updated_at':1,'gadgets':[{'id':21,'key':'blog','position':1,'title':'Blog','is_sub':false,"
                + FLAGS + "'sub_gadget_ids':[],'items':[]}]}"));
        request.loadDataFromNetwork();

        // Without banners or alignment the content row is still saved and reads 1 in both
        // alignment columns.
        assertEquals(Arrays.asList("1|1"), rows("app_content", new String[]{"vertical_align", "horizontal_align"}, null, null));
        assertEquals(Arrays.asList("21|blog"), rows("gadget", new String[]{"_id", "key"}, null, null));
    }

    @Test
    public void nestedSettingsKeepTheirParentsAcrossReloads() {
        String takeAway = "{'id':31,'key':'take_away','position':1,'title':'Order','is_sub':false," + FLAGS
                + "'sub_gadget_ids':[],'items':[],'settings':{'currency':{'code':'EUR'},"
                + "'delivery_options':[{'name':'pickup','price':0},{'name':'courier','price':5}],"
                + "'obligatory_fields':{'order':['text','delivery_type']}}}";
        // Loading the same content twice checks that the second save leaves one copy of each
        // nested setting: an object, an array of objects and an array inside an object must still
        // resolve under their parents, with two delivery options, not four.
        loadAppContent(context, "", takeAway);
        loadAppContent(context, "", takeAway);

        KeyValueSaveable.Result result = settings(31);
        assertEquals("EUR", result.get("currency").getAsChildrenObject().get("code").getAsString());
        List<String> delivery = new ArrayList<>();
        for (KeyValueSaveable option : result.get("delivery_options").getAsChildrenArray()) {
            delivery.add(option.getAsChildrenObject().get("name").getAsString() + ":" + option.getAsChildrenObject().get("price").getAsInteger());
        }
        assertEquals(Arrays.asList("pickup:0", "courier:5"), delivery);
        List<String> order = new ArrayList<>();
        for (KeyValueSaveable field : result.get("obligatory_fields").getAsChildrenObject().get("order").getAsChildrenArray()) {
            order.add(field.getAsString());
        }
        assertEquals(Arrays.asList("text", "delivery_type"), order);
    }

    @Test
    public void profileRefreshKeepsTheStoredToken() throws Exception {
        // The token is saved first, as the login screen does; the profile reply carries no token,
        // so the stored row must keep tok-1 beside the refreshed login, first_name (read as name)
        // and city.
        LoginFragment.saveUserToken(Robolectric.buildActivity(Activity.class).get(), "tok-1");
        LoginShowProfileRequest request = new LoginShowProfileRequest(context, "tok-1");
        request.setService(api("{'id':5,'login':'anna','email':'anna@example.com','first_name':'Anna','city':'Bergen'}"));
        request.loadDataFromNetwork();

        assertEquals(Arrays.asList("tok-1|anna|Anna|Bergen"), rows("login_user",
                new String[]{"token", "login", "name", "city"}, null, null));
    }
}
