package com.lannoren.appmakerstorenative.gadgets.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void explore() throws Exception {
        Activity goods = AppHost.openGadget(AppHost.launchToGadgetList(), "goods");
        System.out.println(AppHost.screen(goods));
        ListView list = (ListView) goods.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        AppHost.settle(2000);
        System.out.println(AppHost.screen(goods));
        MenuBuilder menu = new MenuBuilder(goods);
        goods.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem share = menu.findItem(R.id.menu_item_share);
        System.out.println("provider " + MenuItemCompat.getActionProvider(share));
        System.out.println("view " + MenuItemCompat.getActionProvider(share).onCreateActionView());
    }
}
