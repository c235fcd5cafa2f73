/*
 * RoboSpice request that downloads the whole app content through the Retrofit API and stores it
 * locally before returning it. loadDataFromNetwork first stamps each take-away item tree with its
 * gadget's id. It then collects content provider operations for the content, applies them as one
 * batch and writes back event statuses that were read before the batch. The api version and key
 * come from string resources at construction, and the held Context serves every storage call, all
 * of which run on RoboSpice's worker thread.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppContent;
import com.lannoren.appmakerstorenative.data.entity.Banner;
import com.lannoren.appmakerstorenative.data.entity.ConditionalLogicFormEditor;
import com.lannoren.appmakerstorenative.data.entity.ItemSaveable;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.data.network.util.ContentSaveableSaver;
import com.lannoren.appmakerstorenative.gadgets.events.EventsCheckAndSaveStatus;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.temp.Ln;

public class AppContentRequest extends RetrofitSpiceRequest<AppContent, AppmakerstoreApi> {

    public static final String CACHE_KEY = AppContentRequest.class.getCanonicalName();
    private String apiVersion;
    private String appUid;

    private Context context;

    public AppContentRequest(Context context) {
        super(AppContent.class, AppmakerstoreApi.class);
        this.context = context;
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
    }

    /**
     * Sets rootId on the item and, depth first, on every nested item. For a gadget with id 7 whose
     * item A holds B, and B holds C, A, B and C all end with rootId 7. A null child list ends the
     * recursion.
     */
    private void setGadgetRootIds(long rootId, DataStore.TakeAwayGadgetItem item) {
        item.setRootId(rootId);
        List<DataStore.TakeAwayGadgetItem> takeAwayGadgetItemList = item.getItems();
        if (takeAwayGadgetItemList != null) {
            for (DataStore.TakeAwayGadgetItem takeAwayGadgetItem : takeAwayGadgetItemList) {
                setGadgetRootIds(rootId, takeAwayGadgetItem);
            }
        }
    }

    @Override
    public AppContent loadDataFromNetwork() {
        AppContent appContent = getService().getAppContent(apiVersion, appUid);
        List<DataStore.Gadget> gadgetList = appContent.getGadgets();
        if (gadgetList != null) {
            for (DataStore.Gadget gadget : gadgetList) {
                long rootId = gadget.getId();
                List<ItemSaveable> itemSaveableList = gadget.getItems();
                if (itemSaveableList != null) {
                    for (ItemSaveable itemSaveable : itemSaveableList) {
                        if (itemSaveable instanceof DataStore.TakeAwayGadgetItem) {
                            DataStore.TakeAwayGadgetItem item = (DataStore.TakeAwayGadgetItem) itemSaveable;
                            setGadgetRootIds(rootId, item);
                        }
                    }
                }
            }
        }
        // Event statuses are read here, before the batch is applied, and written back by
        // saveOldStatusInDB after it, so this call must stay ahead of applyBatch.
        ArrayList<Long> eventsStatusArrayList = EventsCheckAndSaveStatus.getEventsStatusList(context);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentSaveableSaver saveableSaver = new ContentSaveableSaver();
        saveableSaver.saveItemToOperations(appContent, operations);
        ConditionalLogicFormEditor.toValues(context, appContent);
        Banner.Banners.toValues(context, appContent.getBanners());

        // A failed batch is only logged; the event status steps still run and the downloaded
        // content is still returned.
        try {
            this.context.getContentResolver().applyBatch(AppProvider.AUTHORITY, operations);
        } catch (Exception e) {
            Ln.e(e, "error storing gadget items for org.example.storeapp.provider.data");
        }
        EventsCheckAndSaveStatus.saveOldStatusInDB(eventsStatusArrayList, context);
        EventsCheckAndSaveStatus.copyEventsCountToGadgetList(context);

        return appContent;
    }
}
