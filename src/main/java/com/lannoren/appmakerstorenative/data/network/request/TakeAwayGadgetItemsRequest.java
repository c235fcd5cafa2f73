/*
 * Loads take-away items for a widget, optionally limited to one category, writes them to the
 * content provider in one batch, and returns the wrapper. ContentSaveableSaver turns the items
 * into ContentProviderOperations, and applyBatch runs them under AppProvider's authority. Storage
 * errors are logged, not thrown, so the caller still gets the network data when local saving
 * fails.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.data.network.util.ContentSaveableSaver;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;

import roboguice.util.temp.Ln;

public class TakeAwayGadgetItemsRequest extends RetrofitSpiceRequest<DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper, AppmakerstoreApi> {

    /**
     * One key per class, identical for every widget and category.
     */
    public static final String CACHE_KEY = TakeAwayGadgetItemsRequest.class.getCanonicalName();
    private String apiVersion, appUid;
    /**
     * Kept for the content resolver, which is used after the network call.
     */
    private Context context;

    private final long widgetId;
    private final long categoryId;

    public TakeAwayGadgetItemsRequest(Context context, long widgetId, long categoryId) {
        super(DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper.class, AppmakerstoreApi.class);
        this.context = context;
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.widgetId = widgetId;
        this.categoryId = categoryId;
    }

    @Override
    public DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper loadDataFromNetwork() throws Exception {
        ContentSaveableSaver contentSaveableSaver = new ContentSaveableSaver();
        DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper items;
        // A positive categoryId selects the service overload that takes a category. Zero or a
        // negative id uses the overload without one, e.g. categoryId 0 makes the five-argument
        // call.
        if (categoryId > 0) {
            items = getService().getTakeAwayGadgetItems(
                    apiVersion,
                    appUid,
                    widgetId,
                    categoryId,
                    999,
                    999
            );
        } else {
            items = getService().getTakeAwayGadgetItems(
                    apiVersion,
                    appUid,
                    widgetId,
                    999,
                    999
            );
        }

        // The saver only appends operations to this list; nothing is written until applyBatch runs
        // them together.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        contentSaveableSaver.saveItemsToOperations(items.items, widgetId, operations);
        // Any exception from applyBatch is caught and logged, and execution continues to return
        // the fetched items.
        try {

            context.getContentResolver().applyBatch(AppProvider.AUTHORITY, operations);

        } catch (Exception e) {
            Ln.e(e, "error storing gadget items for org.appslink.appGoldenVillaJewellery.provider.data");
        }

        return items;
    }


}
