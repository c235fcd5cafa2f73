/*
 * Shows a single news entry whose data comes entirely from the fragment arguments filled by the
 * list screen. It sets the activity title, loads the image through Glider, renders the HTML body
 * in a WebView and wires a button that opens the entry's link in another app.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.WebViewUtils;

public class NewsContentFragment extends Fragment {
    
	public static final String ITEM_RSS = "itemRSS";
	private Bundle bundle;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_news_content, container, false);
        // Kept in a field so that the click listener can read the link later.
        bundle = getArguments();
        getActivity().setTitle(bundle.getString("title"));


        ImageView imageView = (ImageView)rootView.findViewById(R.id.imageView);
        Glider.show(getActivity(), bundle.getString("url_image"), imageView);

        WebView webView = (WebView)rootView.findViewById(R.id.webView);
        // The full "content" is preferred; "description" is shown only when content is null, not
        // when it is empty.
        if(bundle.getString("content") != null){
        	WebViewUtils.loadDataWithBaseUrl(webView, null, bundle.getString("content"));
        }else{
        	WebViewUtils.loadDataWithBaseUrl(webView, null, bundle.getString("description"));
        }
        Button buttGo = (Button)rootView.findViewById(R.id.button);
        buttGo.setText(getString(R.string.go_site));
        buttGo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserOpenIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("link")));
				startActivity(browserOpenIntent);
			}
		});

        return rootView;
    }
    

}
