/*
 * Shows the detail screen of one QR-code entry. It loads the qr_code_item row whose _id is the
 * parent id from the fragment arguments and sets the activity title from it. The code image is
 * loaded with Glide on the first layout pass, and the text and an optional action button are
 * filled according to the row's type column. The action methods and setDescription all read the
 * same cursor field, so they must run while it still holds that row. Afterwards the field is
 * replaced by an app_content query that is used only to build the share link.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;

public class QrcodeContentFragment extends Fragment {

  private View rootView;
  private ImageView imageViewQrCode;
  private TextView textView;
  private Button buttonAction;
  private LinearLayout linearLayout;
  private String phone;
  /**
   * Holds the qr_code_item row while onCreateView runs, and each action method and setDescription
   * read from it. It is then reassigned to the app_content cursor.
   */
  private Cursor cursor;
  /**
   * Guards the one-time image load, because the global layout listener fires on every layout pass
   * and is never removed.
   */
  private boolean globalLayout;
  /**
   * Set from image_original. It stays null when no row matches, and a null value also keeps the
   * share item out of the menu.
   */
  private String image = null;
  private String shareUrl;

  /**
   * APPM and QRCODE are the fixed pieces of the share URL built at the end of onCreateView.
   */
  public static final String APPM = "/appm/";
  public static final String QRCODE = "#qrcode-";
  /**
   * Values of the type column that choose an action method. Any other value leaves the screen with
   * only the image, title and description.
   */
  public static final String URL = "url";
  public static final String EMAIL = "email";
  public static final String TEXT = "text";
  public static final String PHONE = "phone";
  public static final String SMS = "sms";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_gadget_qrcode_content,
        container, false);
    imageViewQrCode = (ImageView) rootView
        .findViewById(R.id.imageViewQrCodeContentFragment);
    // Required so that onCreateOptionsMenu is called and the share item can be added.
    setHasOptionsMenu(true);

    final Bundle arguments = getArguments();
    final long id = GadgetParamBundle.getParentId(arguments);
    textView = (TextView) rootView.findViewById(R.id.textViewQrCodeContentFragment);
    linearLayout = (LinearLayout) rootView
        .findViewById(R.id.linearLayoutBottomContentFragment);

    String title = null;
    String type = null;
    cursor = getActivity().getContentResolver()
        .query(AppProvider.getContentUri("qr_code_item"), null, "_id = " + id,
            null, null);
    // When no row matches, title, image and type all stay null.
    if (cursor.moveToFirst()) {
      title = cursor.getString(cursor.getColumnIndex("title"));
      image = cursor.getString(cursor.getColumnIndex("image_original"));
      type = cursor.getString(cursor.getColumnIndex("type"));
    }

    getActivity().setTitle(title);

    globalLayout = false;
    imageViewQrCode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        // The first layout pass triggers the load, and the flag turns every later pass into a
        // no-op.
        if (!globalLayout) {
          globalLayout = true;

          // If the image cannot be loaded, ic_no_image is shown instead.
          Glide.with(QrcodeContentFragment.this.getActivity()).load(image)
              .error(R.drawable.ic_no_image).into(imageViewQrCode);
        }
      }
    });

    // Text only sets the label. URL, email, phone and SMS each also append one button to the
    // bottom layout.
    switch (type) {
      case URL:
        actionUrl();
        break;

      case EMAIL:
        actionEmail();
        break;

      case TEXT:
        actionText();
        break;

      case PHONE:
        actionPhone();
        break;

      case SMS:
        actionSms();
        break;
    }

    // Must run before the cursor is replaced below, because it reads the description column of the
    // qr_code_item row.
    setDescription();

    String viewUid = null;
    // Takes viewuid from the first app_content row. If that table is empty, viewUid stays null and
    // is concatenated as the text null.
    cursor = getActivity().getContentResolver()
        .query(AppProvider.getContentUri("app_content"), null, null,
            null, null);
    if (cursor.moveToFirst()) {
      viewUid = cursor.getString(cursor.getColumnIndex("viewuid"));
    }
    // For example, viewuid abc and id 7 give the host string followed by /appm/abc#qrcode-7.
    shareUrl = getString(R.string.host_share_links) + APPM + viewUid + QRCODE + id;

    cursor.close();

    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    // The link is what gets shared, not the image, but sharing is offered only when the row had an
    // image value.
    if (image != null) {
      inflater.inflate(R.menu.share_action, menu);

      MenuItem actionShare = menu.findItem(R.id.menu_item_share);
      ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat
          .getActionProvider(actionShare);
      shareActionProvider.setShareIntent(getDefaultShareIntent());
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * A plain-text ACTION_SEND carrying shareUrl, so the share provider lists apps that accept text.
   */
  private Intent getDefaultShareIntent() {
    Intent sendShareIntent = new Intent(Intent.ACTION_SEND);
    sendShareIntent.setType("text/plain");
    sendShareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
    return sendShareIntent;
  }

  private void actionUrl() {
    // Re-positions on the single matched row. Each action method does this, so none depends on
    // where an earlier read left the cursor.
    if (cursor.moveToFirst()) {
      final String url = cursor.getString(cursor.getColumnIndex("link"));
      textView.setText(url);

      addButton();
      buttonAction.setText(getString(R.string.go_site));

      View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            // no app can open this link
          }
        }
      };

      // Makes links inside the text tappable, in addition to the button.
      Linkify.addLinks(textView, Linkify.ALL);
      textView.getLinksClickable();
      buttonAction.setOnClickListener(click);
    }
  }

  private void actionEmail() {
    if (cursor.moveToFirst()) {
      final String email = cursor.getString(cursor.getColumnIndex("email"));
      textView.setText(email);

      addButton();
      buttonAction.setText(getString(R.string.send_mail));

      View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setType("message/rfc822");
          intent.setData(Uri.parse("mailto:" + email));
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            Toaster.showShort(getActivity(),
                getString(R.string.no_installed_email_client));
          }
        }
      };

      Linkify.addLinks(textView, Linkify.ALL);
      // Tapping the text and tapping the button both start the same mail intent.
      textView.setOnClickListener(click);
      buttonAction.setOnClickListener(click);
    }
  }

  /**
   * Only displays the stored text; no button is added for this type.
   */
  private void actionText() {
    if (cursor.moveToFirst()) {
      final String text = cursor.getString(cursor.getColumnIndex("text"));
      textView.setText(text);
    }
  }

  private void actionPhone() {
    if (cursor.moveToFirst()) {
      // Kept in a field and read only when the button is clicked.
      phone = cursor.getString(cursor.getColumnIndex("phone"));

      addButton();
      buttonAction.setText(getString(R.string.call));

      buttonAction.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String telUri;
          // Numbers are forced into international form: 12345 becomes tel:+12345, while +12345
          // stays tel:+12345.
          if (!phone.startsWith("+")) {
            telUri = "tel:+" + phone;
          } else {
            telUri = "tel:" + phone;
          }
          Intent callIntent = new Intent(Intent.ACTION_VIEW);
          callIntent.setData(Uri.parse(telUri));
          startActivity(callIntent);
        }
      });
    }
  }

  private void actionSms() {
    if (cursor.moveToFirst()) {
      final String smsPhone = cursor
          .getString(cursor.getColumnIndex("sms_phone"));
      final String smsText = cursor.getString(cursor.getColumnIndex("sms_text"));
      textView.setText(smsText);

      addButton();
      buttonAction.setText(getString(R.string.send_sms));
      buttonAction.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // A leading + is always prepended, so 12345 becomes smsto:+12345. The message text
          // travels in the sms_body extra so the messaging app can prefill it.
          Intent intent = new Intent(Intent.ACTION_SENDTO,
              Uri.parse("smsto:+" + smsPhone));
          intent.putExtra("sms_body", smsText);

          startActivity(intent);
        }
      });
    }
  }

  private void setDescription() {
    // Reads the qr_code_item cursor at its current position, which is the matched row after the
    // earlier moveToFirst calls.
    String description = cursor.getString(cursor.getColumnIndex("description"));

    CustomWebView htmlTextView = (CustomWebView) rootView.findViewById(R.id.htmlTextViewQrCodeContentFragment);

    htmlTextView.loadData(description);
  }

  private void addButton() {
    // Creates a new full-width button on each call and appends it to the bottom layout.
    // buttonAction then refers to the newest button.
    buttonAction = new Button(getActivity());
    buttonAction.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    linearLayout.addView(buttonAction);
  }
}
