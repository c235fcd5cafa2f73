/*
 * Shows one goods item in full, looked up by the parent id passed in the fragment arguments.
 * onCreateView reads the item's row to fill the title, image and HTML description, and adds a
 * button that opens the item's link when it has one. It also builds a share URL from the app's
 * view uid and the item id. onCreateOptionsMenu later puts that URL into the share action, so the
 * two methods communicate only through the shareUrl field.
 */
package com.lannoren.appmakerstorenative.gadgets.goods;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;

public class GoodsContentFragment extends Fragment {

    /**
     * link is kept as a field because the button's click listener reads it after onCreateView has
     * normalised it. shareUrl carries the value built in onCreateView over to the options menu.
     */
    private String link = null, urlImage, shareUrl;
    /**
     * Path pieces used to build the share URL.
     */
    public static final String APPM = "/appm/", GOODS = "#goods-";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_goods_content, container, false);
        // Without this call onCreateOptionsMenu is never called, and the share action is not
        // shown.
        setHasOptionsMenu(true);
        //Get argument bundle
        Bundle bundle = getArguments();

        // Id of the goods row to show, matched against _id in the query below.
        long id = GadgetParamBundle.getParentId(bundle);

        //Find views
        TextView textViewName = (TextView) rootView.findViewById(R.id.textViewNameGoodsContent);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageViewGoodsContent);
        CustomWebView htmlTextViewDescription = (CustomWebView) rootView.findViewById(R.id.htmlTextViewGoodsContent);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutBottomGoodsContent);

        //Make query for get item data
        Cursor cursor = getActivity().getContentResolver().query(AppProvider.contentUri("goods_item"),
                null, "_id = ?", new String[]{Long.toString(id)}, null);

        // If no row matches the id, the views stay empty and no button is added, but the share URL
        // is still built below.
        if (cursor.moveToFirst()) {

            String name = cursor.getString(cursor.getColumnIndex("title"));
            urlImage = cursor.getString(cursor.getColumnIndex("photo_original"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            link = cursor.getString(cursor.getColumnIndex("link"));

            textViewName.setText(name);
            // The image is loaded as a bitmap so that LogoTransformation can be applied before it
            // is shown.
            Glide.with(getActivity())
                    .load(urlImage)
                    .asBitmap()
                    .transform(new LogoTransformation(getActivity()))
                    .into(imageView);
            htmlTextViewDescription.loadData(description);

            // A null or empty link adds no button, so the bottom layout stays as inflated.
            if (link != null && !link.equals("")) {
                Button buttonAction = new Button(getActivity());
                buttonAction.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                buttonAction.setText(getString(R.string.go_site));

                if (!link.startsWith("http") && !link.startsWith("https")) {
                    link = "http://" + link;
                }
                buttonAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    }
                });
                linearLayout.addView(buttonAction);
            }
        }
        cursor.close();
        // Only the first row of app_content is used, to supply the view uid for the share link.
        cursor = getActivity().getContentResolver().query(AppProvider.contentUri("app_content"), null, null, null, null);
        String viewUid = null;
        if (cursor.moveToFirst()) {
            viewUid = cursor.getString(cursor.getColumnIndex("viewuid"));
        }
        // For example, with viewUid "abc" and id 42 this gives the host_share_links string
        // followed by "/appm/abc#goods-42".
        shareUrl = getString(R.string.host_share_links) + APPM + viewUid + GOODS + String.valueOf(id);
        // Both cursors are closed before returning. The first one is closed above, before this
        // variable is reused.
        cursor.close();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_action, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        final ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        // Reads shareUrl as onCreateView left it, so the shared text is the link built there.
        shareActionProvider.setShareIntent(getDefaultShareIntent());
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Plain-text send intent whose body is only the share URL.
     */
    private Intent getDefaultShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        return intent;
    }
}
