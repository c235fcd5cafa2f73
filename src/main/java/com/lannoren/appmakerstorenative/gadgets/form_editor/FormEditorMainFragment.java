/*
 * Builds a data-driven form screen for one gadget and posts the filled-in values as a multipart
 * request. onViewCreated reads the gadget id and token, loads the values stored from earlier
 * submissions, and starts the gadget loader. Each loader's finish starts the next: gadget header,
 * then form items, then conditional-logic rules. The last one runs setLayout, setShowField and
 * showLayout, which build one view per item, decide which conditional items are visible from the
 * current select and multiselect choices, and put the visible views on screen. sendData walks the
 * visible items, validates them, stores the kept values, hands the request builder to an async
 * task and rebuilds the form.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ConditionalLogicFormEditor;
import com.lannoren.appmakerstorenative.data.entity.FormEditorLocation;
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation;
import com.lannoren.appmakerstorenative.managers.LocationChecker;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Acts as the click listener for the reset, send and cancel buttons and as the callback for all
 * three cursor loaders, told apart by loader id.
 */
public class FormEditorMainFragment extends BaseAppFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Of these columns, the gadget branch of onLoadFinished reads info_title, photo_original,
     * info_description and title.
     */
    public static String[] PROJECTION = {"_id", "position", "info_title", "info_description"
            , "title", "photo_large", "photo_original"
            , "photo1_android_320"
            , "photo1_android_480"
            , "photo1_android_800"
            , "photo1_android_1280"
            , "photo1_android_1920"
            , "photo1_android_2560"
    };
    /**
     * The three loader ids run in the order 1, 2, 3, because each one is started from the finish
     * callback of the one before it.
     */
    private static final int LOADER_GADGET = 1;
    private static final int LOADER_FORM_EDITOR = 2;
    /**
     * These element_type values are matched in setLayout, setShowField and sendData; an item whose
     * type matches none of them gets no view from setLayout and sends nothing.
     */
    private static final String INPUT = "input";
    private static final String TEXTAREA = "textarea";
    private static final String SELECT = "select";
    private static final String MULTISELECT = "multiselect";
    private static final String DATESELECT = "dateselect";
    private static final String IMAGE = "image";
    private static final String LOCATION = "location";
    /**
     * Prefix of multipart part names: an item with id 42 is sent as "field[42]", and a location
     * item adds sub-keys such as "field[42][latitude]".
     */
    private static final String FIELD = "field[";
    private static final int LOADER_FORM_EDITOR_CONDITIONAL_LOGIC = 3;
    /**
     * Id of the "choose place" placeholder entry and the selection value that means nothing is
     * chosen; sendData leaves out the select part when the selection equals it.
     */
    public static final int CHOOSER_ITEM_ID = -1;
    /**
     * Request code for the location-settings screen; onActivityResult ignores results with this
     * code, so they never reach the image chooser helper.
     */
    private static final int REQUEST_CODE_GPS_SETTINGS = 1122;

    private TextView textViewTitle;
    private CustomWebView webViewDescription;
    private ImageView imageView;
    /**
     * Field id mapped to the value stored after the last submit; loadKeepData creates it only when
     * its query returns rows, so every builder checks it for null.
     */
    private HashMap<Long, String> keepAfterSubmitMap;
    private FrameLayout progressBar;
    /**
     * Either the logged-in user's token or, when no user is logged in, the api_key string
     * resource; it also scopes the stored keep-after-submit rows.
     */
    private String token;
    private long gadgetId;
    /**
     * Stays null when the gadget has no form items; setLayout, setShowField, showLayout and
     * sendData all do nothing in that case.
     */
    private ArrayList<FormEditorItem> formEditorItemArrayList;
    /**
     * Gadget title from the gadget row, used as the title of the reset and error dialogs and
     * passed to the send task.
     */
    private String title;
    /**
     * Scratch reference: each builder method overwrites it with the view it inflates and then
     * stores that view in the item, and sendData and onActivityResult reassign it while they work.
     */
    private LinearLayout linearLayoutType;
    private LinearLayout linearLayoutGadget;
    /**
     * Field id of a conditional item mapped to its logic, which holds every rule row loaded for
     * that field.
     */
    private HashMap<Long, ConditionalLogicFormEditor> logicFormEditorHashMap;
    /**
     * The image item whose "choose" button was tapped last; onActivityResult writes the chosen
     * path into this item's view.
     */
    private FormEditorItem formEditorItemImage;
    private ChooseImageHelper chooseImageHelper;
    private CheckBox checkBoxSendCopy;
    /**
     * Reset to false at the start of each sendData and set to true by checkMandatory or by an
     * empty mandatory location; any true value blocks the send.
     */
    private boolean mandatory;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the static frame; the form rows are added to linearLayoutGadget later by
        // showLayout.
        View rootView = inflater.inflate(R.layout.fragment_gadget_formeditor_main, container, false);

        textViewTitle = (TextView) rootView.findViewById(R.id.text_view_title);
        imageView = (ImageView) rootView.findViewById(R.id.image);
        webViewDescription = (CustomWebView) rootView.findViewById(R.id.text_view_description);
        linearLayoutGadget = (LinearLayout) rootView.findViewById(R.id.linear_layout);
        checkBoxSendCopy = (CheckBox) rootView.findViewById(R.id.send_copy);
        progressBar = (FrameLayout) rootView.findViewById(R.id.progressBarContainer);

        //listeners
        rootView.findViewById(R.id.button_reset).setOnClickListener(this);
        rootView.findViewById(R.id.button_send).setOnClickListener(this);
        rootView.findViewById(R.id.button_cancel).setOnClickListener(this);

        // The helper is given this fragment, and its results come back through onActivityResult,
        // where the helper turns them into a file path.
        chooseImageHelper = new ChooseImageHelper(this);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every loader query and every keep-after-submit row is scoped by this gadget id.
        gadgetId = GadgetParamBundle.getGadgetId(getArguments());

        // A logged-in user gets the "send me a copy" checkbox; sendData checks the box's
        // visibility to decide whether to add the send_copy_to_user part.
        token = DataStore.LoginUser.getToken();
        if (token == null) {
            token = getString(R.string.api_key);
        } else {
            checkBoxSendCopy.setVisibility(View.VISIBLE);
        }

        //load keep after submit
        loadKeepData();

        //load main form data
        getLoaderManager().initLoader(LOADER_GADGET, Bundle.EMPTY, this);
    }

    /**
     * Reads this gadget's rows stored for the current token into keepAfterSubmitMap, keyed by
     * field id.
     */
    private void loadKeepData() {
        Cursor cursor = getActivity().getContentResolver().query(AppProvider.contentUri("form_editor_keep_after_submit"),
                null,
                "gadget_id = ? AND token = ?",
                new String[]{String.valueOf(gadgetId), token}
                , null);
        // An empty result leaves keepAfterSubmitMap as it already was, which is null on the first
        // load.
        if (cursor.moveToFirst()) {
            keepAfterSubmitMap = new HashMap<>(cursor.getCount());
            int cursorFieldId = cursor.getColumnIndex("field_id");
            int cursorValue = cursor.getColumnIndex("value");
            do {
                // If two rows share a field_id, the later row's value replaces the earlier one.
                keepAfterSubmitMap.put(cursor.getLong(cursorFieldId), cursor.getString(cursorValue));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Builds the query for each of the three loader ids; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        CursorLoader cursorLoader = null;

        switch (loaderID) {

            case LOADER_GADGET: {
                cursorLoader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("gadget"),
                        PROJECTION,
                        "_id = ?",
                        new String[]{String.valueOf(gadgetId)},
                        "position");
                break;
            }

            case LOADER_FORM_EDITOR: {
                cursorLoader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("form_editor_item"),
                        null,
                        "parent_id = ?",
                        new String[]{String.valueOf(gadgetId)},
                        "position");
                break;
            }

            case LOADER_FORM_EDITOR_CONDITIONAL_LOGIC: {
                cursorLoader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("form_editor_conditional_logic"),
                        null,
                        "parent_id = ?",
                        new String[]{String.valueOf(gadgetId)},
                        null);
                break;
            }
        }
        return cursorLoader;
    }

    /**
     * Copies each cursor into plain fields and then starts the next loader, so the form is built
     * only once all three queries have finished.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {

            case LOADER_GADGET: {

                // With no gadget row the header stays as it is, but the item loader is still
                // started below.
                if (cursor.moveToFirst()) {

                    //set title
                    String title = CursorUtils.getString(cursor, "info_title");
                    // A missing info_title hides the title view instead of leaving it empty.
                    if (title != null) {
                        textViewTitle.setText(title);
                    } else {
                        textViewTitle.setVisibility(View.GONE);
                    }

                    //set image background
                    String urlImage = CursorUtils.getString(cursor, "photo_original");

                    // The original photo URL goes through LogoTransformation before it is shown in
                    // the header image.
                    Glide.with(getActivity())
                            .load(urlImage)
                            .asBitmap()
                            .transform(new LogoTransformation(getActivity()))
                            .into(imageView);

                    //set description
                    String description = cursor.getString(cursor.getColumnIndex("info_description"));
                    // The description is loaded only when the column is non-null.
                    if (description != null)
                        webViewDescription.loadData(description);

                    //get title
                    this.title = cursor.getString(cursor.getColumnIndex("title"));
                }

                //load form items
                getLoaderManager().initLoader(LOADER_FORM_EDITOR, Bundle.EMPTY, this);
                break;
            }

            case LOADER_FORM_EDITOR: {
                // Creates one FormEditorItem per row; the boolean flags are read as 1 = true and
                // any other value = false.
                if (cursor.moveToFirst()) {

                    formEditorItemArrayList = new ArrayList<>(cursor.getCount());
                    int cursorId = cursor.getColumnIndex("_id");
                    int cursorTitle = cursor.getColumnIndex("title");
                    int cursorTitleHelp = cursor.getColumnIndex("title_help");
                    int cursorPosition = cursor.getColumnIndex("position");
                    int cursorType = cursor.getColumnIndex("element_type");
                    int cursorIsMandatory = cursor.getColumnIndex("is_mandatory");
                    int cursorIsAddress = cursor.getColumnIndex("is_address");
                    int cursorIsSenderEmail = cursor.getColumnIndex("is_sender_email");
                    int cursorIsConditionalLogic = cursor.getColumnIndex("is_conditional");
                    int cursorIsKeep = cursor.getColumnIndex("keep_after_submit");

                    do {
                        // Each row's location_options JSON is parsed into that item's list of
                        // preset places; location() shows a spinner only when this list is not
                        // empty.
                        List<FormEditorLocation> locations = DataStore.FormEditorGadgetItem.getLocationsListFromJson(CursorUtils.getString(cursor, "location_options"));

                        formEditorItemArrayList.add(new FormEditorItem(
                                cursor.getLong(cursorId),
                                cursor.getString(cursorTitle),
                                cursor.getString(cursorTitleHelp),
                                cursor.getString(cursorType),
                                cursor.getInt(cursorPosition),
                                cursor.getInt(cursorIsMandatory) == 1,
                                cursor.getInt(cursorIsAddress) == 1,
                                cursor.getInt(cursorIsSenderEmail) == 1,
                                cursor.getInt(cursorIsConditionalLogic) == 1,
                                cursor.getInt(cursorIsKeep) == 1,
                                true,
                                locations
                        ));
                    } while (cursor.moveToNext());
                }

                //load conditional logic
                getLoaderManager().initLoader(LOADER_FORM_EDITOR_CONDITIONAL_LOGIC, Bundle.EMPTY, this);
                break;
            }

            // Groups rule rows by field_id: action_type and logic_type come from the first row for
            // a field, and each row adds one rule. For example, two rows for field 7 with rules on
            // fields 3 and 4 give one entry for 7 with two rules.
            case LOADER_FORM_EDITOR_CONDITIONAL_LOGIC: {
                if (cursor.moveToFirst()) {
                    // The map is created only when rule rows exist; setShowField skips all
                    // evaluation while it is null.
                    logicFormEditorHashMap = new HashMap<>();

                    int cursorFiledId = cursor.getColumnIndex("field_id");
                    int cursorActionType = cursor.getColumnIndex("action_type");
                    int cursorLogicType = cursor.getColumnIndex("logic_type");
                    int cursorRulesFiled = cursor.getColumnIndex("rules_field");
                    int cursorRulesOperator = cursor.getColumnIndex("rules_operator");
                    int cursorRulesInput = cursor.getColumnIndex("rules_input");

                    do {
                        long filedId = cursor.getLong(cursorFiledId);
                        ConditionalLogicFormEditor logicFormEditor;
                        ArrayList<ConditionalLogicFormEditor.Rules> rulesArrayList;
                        logicFormEditor = logicFormEditorHashMap.get(filedId);
                        //only create one time!!!
                        if (logicFormEditor == null) {
                            logicFormEditor = new ConditionalLogicFormEditor(String.valueOf(filedId), cursor.getString(cursorActionType), cursor.getString(cursorLogicType));
                            rulesArrayList = new ArrayList<>();
                        } else {
                            rulesArrayList = logicFormEditor.getRules();
                        }

                        rulesArrayList.add(new ConditionalLogicFormEditor.Rules(cursor.getLong(cursorRulesFiled), cursor.getString(cursorRulesOperator), cursor.getLong(cursorRulesInput)));
                        logicFormEditor.setRules(rulesArrayList);
                        logicFormEditorHashMap.put(filedId, logicFormEditor);
                    } while (cursor.moveToNext());
                }

                // The order matters: setLayout fills each item's selections and multiselect maps
                // from kept values, setShowField reads them to set visibility, and showLayout adds
                // only the visible views.
                setLayout();
                setShowField();
                showLayout();
                break;
            }
        }
    }

    /**
     * The cursors are copied into items and maps in onLoadFinished and no field holds on to them,
     * so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button_cancel: {
                if (getActivity() != null) {
                    // Cancel leaves the screen the same way the back key does; nothing is saved or
                    // sent.
                    getActivity().onBackPressed();
                }
                break;
            }

            case R.id.button_send: {
                sendData();
                break;
            }

            // Reset asks for confirmation first and then rebuilds every view from the items and
            // the kept values.
            case R.id.button_reset: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title)
                        .setMessage(getString(R.string.form_editor_reset_message))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                //reset data
                                setLayout();
                                setShowField();
                                showLayout();

                                // The title must be made focusable in touch mode before
                                // requestFocus can give it focus.
                                textViewTitle.setFocusableInTouchMode(true);
                                textViewTitle.requestFocus();
                            }
                        });
                builder.show();
                break;
            }
        }
    }

    /**
     * Builds one detached view per item with the builder that matches its type, and textarea
     * reuses the input builder; the views are stored in the items and only showLayout adds them to
     * the screen.
     */
    private void setLayout() {
        if (formEditorItemArrayList != null) {
            for (FormEditorItem formEditorItem : formEditorItemArrayList) {
                switch (formEditorItem.getType()) {
                    case MULTISELECT:
                        multiselect(formEditorItem);
                        break;
                    case DATESELECT:
                        dateselect(formEditorItem);
                        break;
                    case INPUT:
                        input(formEditorItem);
                        break;
                    case TEXTAREA:
                        textarea(formEditorItem);
                        break;
                    case SELECT:
                        select(formEditorItem);
                        break;
                    case IMAGE:
                        image(formEditorItem);
                        break;
                    case LOCATION:
                        location(formEditorItem);
                        break;
                }
            }
        }
    }

    /**
     * For each conditional item that has logic, the rules are checked in order. A rule is true
     * when its select or multiselect field matches the rule's option under "is", or does not match
     * under any other operator. The result is then kept for action "show" or inverted for any
     * other action.
     */
    private void setShowField() {
        if (formEditorItemArrayList != null && logicFormEditorHashMap != null) {
            for (FormEditorItem formEditorItem : formEditorItemArrayList) {
                if (formEditorItem.isConditionalLogic()) {
                    ConditionalLogicFormEditor conditionalLogicFormEditor = logicFormEditorHashMap.get(formEditorItem.getId());
                    if (conditionalLogicFormEditor != null) {

                        boolean get = "show".equals(conditionalLogicFormEditor.getActionType());
                        // Any logic type other than "any" is treated as "all".
                        boolean is_any = "any".equals(conditionalLogicFormEditor.getLogicType());

                        // An item whose logic has no rules ends with show = false, so it is hidden
                        // for action "show" and shown otherwise.
                        boolean show = false;
                        for (ConditionalLogicFormEditor.Rules rules : conditionalLogicFormEditor.getRules()) {
                            boolean rulesShow = false;

                            boolean is = "is".equals(rules.getOperator());
                            // Finds the field the rule refers to by id; a rule on a field of any
                            // other type, or on an id not in the list, stays false.
                            for (FormEditorItem formEditorItemFind : formEditorItemArrayList) {
                                if (formEditorItemFind.getId() == rules.getField()) {
                                    switch (formEditorItemFind.getType()) {
                                        case MULTISELECT: {
                                            // Multiselect rule: the checked state of the option
                                            // whose id is the rule's input. With option 11
                                            // checked, "is 11" is true and any other operator on
                                            // 11 is false.
                                            if (formEditorItemFind.getMultiselect().get(rules.getInput()) && is) {
                                                rulesShow = true;
                                            } else if (!formEditorItemFind.getMultiselect().get(rules.getInput()) && !is) {
                                                rulesShow = true;
                                            }
                                            break;
                                        }
                                        case SELECT: {
                                            // Select rule: compares the single selected option id
                                            // with the rule's input. With selection 11, "is 11" is
                                            // true, "is 12" is false, and another operator with
                                            // input 12 is true.
                                            if (formEditorItemFind.getSelected() == rules.getInput() && is) {
                                                rulesShow = true;
                                            } else if (formEditorItemFind.getSelected() != rules.getInput() && !is) {
                                                rulesShow = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            //"any" stops at the first matching rule, "all" at the first failing one
                            show = rulesShow;
                            // Because the loop stops at the first true rule under "any" and at the
                            // first false rule otherwise, the last rule checked gives the combined
                            // result. For example, under "all" with rules true then false, it
                            // stops at the second and show becomes false.
                            if (is_any) {
                                if (show) {
                                    break;
                                }
                            } else {
                                if (!show) {
                                    break;
                                }
                            }
                        }

                        // For example, with action "show" and a false result the item is hidden;
                        // with any other action the same false result makes it visible.
                        if (get) {
                            formEditorItem.setShow(show);
                        } else {
                            formEditorItem.setShow(!show);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the container and re-adds, in list order, each built view whose item is marked
     * visible.
     */
    private void showLayout() {
        if (formEditorItemArrayList != null) {
            // Clearing first is needed because re-adding a view that already has a parent throws
            // IllegalStateException, and because it removes items that have just become hidden.
            linearLayoutGadget.removeAllViews();
            for (FormEditorItem formEditorItem : formEditorItemArrayList) {
                if (formEditorItem.getLinearLayout() != null) {
                    if (formEditorItem.isShow()) {
                        linearLayoutGadget.addView(formEditorItem.getLinearLayout());
                    }
                }
            }
        }
    }

    /**
     * Clears the location text and error, then, only if network and GPS are both on, shows the
     * progress overlay and asks LocationChecker for a position and address; the callback fills the
     * text and the item.
     */
    private void setCurrentLocation(final FormEditorItem item, final TextView textView) {
        final LocationChecker locationChecker = new LocationChecker(getActivity());
        textView.setText("");
        textView.setTextColor(Color.BLACK);
        textView.setError(null);
        locationChecker.setCallback(new LocationChecker.LocationCheckerCallback() {
            @Override
            public void onError() {
                // On failure the field shows a red error text, and the check is run again so the
                // user is offered the GPS settings dialog if GPS is off.
                textView.setError("");
                textView.setText(R.string.form_editor_location_error);
                textView.setTextColor(Color.RED);
                progressBar.setVisibility(View.GONE);
                checkConnectionAndGps();
            }

            @Override
            public void onAddressReceived(String address) {
                progressBar.setVisibility(View.GONE);
                // The address alone is not enough: a location is stored only when the checker also
                // has a position, with latitude and longitude turned into strings for the request.
                Location currentLocation = locationChecker.getCurrentLocation();
                if (currentLocation != null) {
                    String lat = String.valueOf(currentLocation.getLatitude());
                    String lng = String.valueOf(currentLocation.getLongitude());
                    textView.setText(address);
                    // Built with the fixed title "Current location" and the received address;
                    // sendData sends these values as the title, address, latitude and longitude
                    // parts.
                    FormEditorLocation formEditorLocation = new FormEditorLocation("Current location", address, lat, lng);
                    item.setFormEditorLocation(formEditorLocation);
                } else {
                    checkConnectionAndGps();
                }
            }
        });

        if (checkConnectionAndGps()) {
            progressBar.setVisibility(View.VISIBLE);
            locationChecker.connect(false, true);
        }
    }

    /**
     * Returns true only when there is a network connection and the GPS provider is enabled. With a
     * connection but GPS off, it shows a dialog offering the location settings screen and returns
     * false. With no connection it returns false and shows nothing.
     */
    private boolean checkConnectionAndGps() {
        if (CheckInternetConnection.isConnect(getActivity())) {
            //gps enabled
            if (((android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                return true;
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.setting))
                        .setMessage(getString(R.string.now_gps_off_enable_it))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent gpsOptionsIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Started with REQUEST_CODE_GPS_SETTINGS so that onActivityResult
                                // does not treat the return from settings as an image result.
                                startActivityForResult(gpsOptionsIntent, REQUEST_CODE_GPS_SETTINGS);
                            }
                        }).show();
            }
        }
        return false;
    }

    /**
     * Builds a location field: a "use my location" button and, when the item has preset places, a
     * spinner of those places with a placeholder entry first.
     */
    private void location(final FormEditorItem formEditorItem) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_location, null);

        TextView textViewHeader = ((TextView) linearLayoutType.findViewById(R.id.header));
        textViewHeader.setText(formEditorItem.getTitle());

        TextView tvHelp = ((TextView) linearLayoutType.findViewById(R.id.tvHelp));
        tvHelp.setText(formEditorItem.getTitleHelp());

        final TextView tvCurrentLocation = (TextView) linearLayoutType.findViewById(R.id.tvCurrentLocation);

        final Spinner spinner = (Spinner) linearLayoutType.findViewById(R.id.spinner);

        //btnUseMyLocation
        linearLayoutType.findViewById(R.id.btnUseMyLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using the device location first moves the spinner back to the placeholder and
                // clears the stored location, so a failed lookup does not leave an older place to
                // be sent.
                spinner.setSelection(0);
                formEditorItem.setFormEditorLocation(null);
                setCurrentLocation(formEditorItem, tvCurrentLocation);
            }
        });

        // Without preset places, the choose-place container is hidden and only the
        // current-location option is left.
        if (formEditorItem.getFormEditorLocationList().size() > 0) {

            final ArrayAdapter<FormEditorLocation> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.support_simple_spinner_dropdown_item);

            List<FormEditorLocation> formEditorLocationList = new ArrayList<>();

            // The placeholder sits at index 0 with id CHOOSER_ITEM_ID, so position 0 always means
            // "no place chosen".
            formEditorLocationList.add(new FormEditorLocation(CHOOSER_ITEM_ID, getString(R.string.choose_place)));

            formEditorLocationList.addAll(formEditorItem.getFormEditorLocationList());

            arrayAdapter.addAll(formEditorLocationList);

            spinner.setAdapter(arrayAdapter);

            // The kept value is the selected place id saved by sendData, so it is matched against
            // each adapter entry's id, not used as an index. For example, kept "5" selects the
            // entry whose id is 5, and kept "-1" selects the placeholder.
            if (formEditorItem.isKeepAfterSubmit() && keepAfterSubmitMap != null) {
                String selected = keepAfterSubmitMap.get(formEditorItem.getId());
                if (!TextUtils.isEmpty(selected)) {
                    // A non-numeric kept value makes parseInt throw NumberFormatException.
                    int selectedPosition = Integer.parseInt(selected);
                    for (int i = 0; i < arrayAdapter.getCount(); i++) {
                        if (arrayAdapter.getItem(i).id == selectedPosition) {
                            spinner.setSelection(i);
                        }
                    }
                }
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A real place stores both the location object, which sendData sends, and its
                    // id, which sendData saves as the kept value; the placeholder only records
                    // CHOOSER_ITEM_ID as the selection.
                    if (position != 0) {
                        FormEditorLocation formEditorLocation = arrayAdapter.getItem(position);
                        formEditorItem.setFormEditorLocation(formEditorLocation);
                        formEditorItem.setSelected(formEditorLocation.id);
                    } else {
                        formEditorItem.setSelected(CHOOSER_ITEM_ID);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            linearLayoutType.findViewById(R.id.llChoosePlaceContainer).setVisibility(View.GONE);
        }

        formEditorItem.setLinearLayout(linearLayoutType);
    }

    /**
     * Builds an image field whose path label holds either the "file not chosen" text or the chosen
     * file path; sendData reads the path back from that label.
     */
    private void image(final FormEditorItem formEditorItem) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_image, null);

        TextView textViewHeader = ((TextView) linearLayoutType.findViewById(R.id.header));
        textViewHeader.setText(formEditorItem.getTitle());

        // The tapped item is remembered so that the result, which arrives later in
        // onActivityResult, updates the right field's path and preview.
        linearLayoutType.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chooseImageHelper != null)
                    chooseImageHelper.selectImage();

                formEditorItemImage = formEditorItem;
            }
        });

        // A kept path is restored only when it is not the "file not chosen" text and the file
        // still exists. When the keep branch is taken, the help text is not shown.
        if (formEditorItem.isKeepAfterSubmit() && keepAfterSubmitMap != null) {
            String photoPath = keepAfterSubmitMap.get(formEditorItem.getId());
            if (photoPath != null && !photoPath.equals(getString(R.string.file_not_chosen))) {
                File photoFile = new File(photoPath);
                if (photoFile.exists()) {
                    TextView textViewHelp = ((TextView) linearLayoutType.findViewById(R.id.text_view_path));
                    textViewHelp.setText(photoPath);

                    Glider.show(getActivity(), photoFile, ((ImageView) linearLayoutType.findViewById(R.id.imageView)));
                } else {
                    // A missing kept file is only logged, and the field stays in its empty state.
                    Log.e(getActivity().getPackageName(), "Keep image file not find!");
                }
            }
        } else if (!TextUtils.isEmpty(formEditorItem.getTitleHelp())) {
            TextView textViewHelp = ((TextView) linearLayoutType.findViewById(R.id.text_view_help));
            textViewHelp.setText(formEditorItem.getTitleHelp());
        }

        formEditorItem.setLinearLayout(linearLayoutType);
    }

    /**
     * Builds a single-choice field as an auto-complete box filled from this item's options, with
     * any kept choice restored.
     */
    private void select(final FormEditorItem formEditorItem) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_select_autocomplete, null);

        TextView textViewHeader = ((TextView) linearLayoutType.findViewById(R.id.header));
        textViewHeader.setText(formEditorItem.getTitle());

        final AutoCompleteTextView spinner = ((AutoCompleteTextView) linearLayoutType.findViewById(R.id.spinner));

        Cursor selectOptionsCursor = getActivity().getContentResolver().query(
                AppProvider.contentUri("form_editor_select_options"),
                null,
                "parentId = ?",
                new String[]{String.valueOf(formEditorItem.getId())},
                "_id");


        // -1 equals CHOOSER_ITEM_ID, so without a kept value the item counts as having nothing
        // selected.
        long selectedId = -1;
        if (formEditorItem.isKeepAfterSubmit() && keepAfterSubmitMap != null) {
            String selected = keepAfterSubmitMap.get(formEditorItem.getId());
            if (selected != null) {
                // sendData saves String.valueOf(selected), so kept "11" comes back as option 11,
                // and a kept "-1" means nothing selected.
                selectedId = Long.parseLong(selected);
            }
        }
        // The selection is set while the view is built so that setShowField, which runs next,
        // already sees the kept choice.
        formEditorItem.setSelected(selectedId);

        List<FormEditorSpinnerAdapter.SpinnerItem> data = new ArrayList<>();

        if (selectOptionsCursor != null) {
            while (selectOptionsCursor.moveToNext()) {
                String title = CursorUtils.getString(selectOptionsCursor, "title");
                long id = CursorUtils.getLong(selectOptionsCursor, "_id");

                data.add(new FormEditorSpinnerAdapter.SpinnerItem(id, title));

                // Shows the title of the kept option in the box; if no option id matches, the box
                // stays empty.
                if (selectedId == id) {
                    spinner.setText(title);
                }
            }
            selectOptionsCursor.close();
        }


        FormEditorSpinnerAdapter arrayAdapter = new FormEditorSpinnerAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, data);
        spinner.setAdapter(arrayAdapter);

        // A tap or gaining focus opens the full list, so the user can pick without typing.
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.showDropDown();
            }
        });

        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinner.showDropDown();
                }
            }
        });

        // Only picking an entry from the list changes the selection; typed text by itself does
        // not. The picked row's id is passed to selectedListener.
        spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedListener(formEditorItem, id);
            }
        });
        // Filtering starts after one typed character.
        spinner.setThreshold(1);

        formEditorItem.setLinearLayout(linearLayoutType);
    }

    /**
     * Uses the same layout and keep handling as input; the two types differ only in sendData,
     * where textarea gets no email validation.
     */
    private void textarea(FormEditorItem formEditorItem) {
        input(formEditorItem);
    }

    /**
     * Builds a text field. When the item keeps values and the map exists, the kept text is filled
     * in and the help hint is not set; otherwise a non-empty help text becomes the hint.
     */
    private void input(FormEditorItem formEditorItem) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_input, null);

        TextView textViewHeader = ((TextView) linearLayoutType.findViewById(R.id.header));
        textViewHeader.setText(formEditorItem.getTitle());

        if (formEditorItem.isKeepAfterSubmit() && keepAfterSubmitMap != null) {
            String input = keepAfterSubmitMap.get(formEditorItem.getId());
            if (!TextUtils.isEmpty(input)) {
                EditText editText = ((EditText) linearLayoutType.findViewById(R.id.edit_text_input));
                editText.setText(input);
            }
        } else if (!TextUtils.isEmpty(formEditorItem.getTitleHelp())) {
            EditText helpEditText = ((EditText) linearLayoutType.findViewById(R.id.edit_text_input));
            helpEditText.setHint(formEditorItem.getTitleHelp());
        }

        formEditorItem.setLinearLayout(linearLayoutType);
    }

    /**
     * Builds a date picker and, when a kept value exists, sets it to that date and stores it on
     * the item.
     */
    private void dateselect(FormEditorItem formEditorItem) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_dateselect, null);

        TextView textViewHeader = ((TextView) linearLayoutType.findViewById(R.id.header));
        textViewHeader.setText(formEditorItem.getTitle());

        if (formEditorItem.isKeepAfterSubmit() && keepAfterSubmitMap != null) {
            String mDate = keepAfterSubmitMap.get(formEditorItem.getId());
            if (!TextUtils.isEmpty(mDate)) {
                // The kept value is day, 1-based month and year separated by dots, as sendData
                // writes it; a value with fewer than three dot-separated parts makes nextToken
                // throw.
                StringTokenizer stringTokenizer = new StringTokenizer(mDate, ".");

                int day = Integer.parseInt(stringTokenizer.nextToken());
                int month = Integer.parseInt(stringTokenizer.nextToken());
                int year = Integer.parseInt(stringTokenizer.nextToken());

                CustomDatePicker datePicker = ((CustomDatePicker) linearLayoutType.findViewById(R.id.date_picker));
                // DatePicker months are 0-based, so the stored 1-based month is reduced by one
                // here, and sendData adds one back.
                datePicker.updateDate(year, month - 1, day);

                formEditorItem.setDate(mDate);
            }
        }

        formEditorItem.setLinearLayout(linearLayoutType);
    }

    /**
     * Builds one checkbox per option of this item and records each option's checked state in the
     * item's multiselect map.
     */
    private void multiselect(final FormEditorItem formEditorItem) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_multiselect, null);

        TextView textViewHeader = ((TextView) linearLayoutType.findViewById(R.id.header));
        textViewHeader.setText(formEditorItem.getTitle());

        HashMap<Long, Boolean> multiselectKeep = null;

        if (formEditorItem.isKeepAfterSubmit() && keepAfterSubmitMap != null) {
            String multiselectString = keepAfterSubmitMap.get(formEditorItem.getId());
            if (!TextUtils.isEmpty(multiselectString)) {
                // Both comma and space are delimiters, so kept "3, 8, 12" gives the ids 3, 8 and
                // 12, which become the set of options to pre-check.
                StringTokenizer stringTokenizer = new StringTokenizer(multiselectString, ", ");

                multiselectKeep = new HashMap<>();

                do {
                    multiselectKeep.put(Long.valueOf(stringTokenizer.nextToken()), true);
                } while (stringTokenizer.hasMoreTokens());
            }
        }

        LinearLayout linearLayoutCheckBox = (LinearLayout) linearLayoutType.findViewById(R.id.linear_layout_check_box);

        Cursor formEditorMultiselectCursor = getActivity().getContentResolver().query(

                AppProvider.contentUri("form_editor_select_options"),
                null,
                "parentId = ?",
                new String[]{String.valueOf(formEditorItem.getId())},
                "_id"
        );

        // With no options, no checkboxes are added and no multiselect map is set on the item here.
        if (formEditorMultiselectCursor.moveToFirst()) {

            HashMap<Long, Boolean> multiselect = new HashMap<>(formEditorMultiselectCursor.getCount());

            int cursorId = formEditorMultiselectCursor.getColumnIndex("_id");
            int cursorTitle = formEditorMultiselectCursor.getColumnIndex("title");

            do {
                CheckBox checkBox = (CheckBox) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_multiselect_item, null);

                checkBox.setText(formEditorMultiselectCursor.getString(cursorTitle));
                int id = formEditorMultiselectCursor.getInt(cursorId);
                // The option id becomes the checkbox's view id, and checkBoxListener reads it back
                // from the clicked view to know which option changed.
                checkBox.setId(id);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkBoxListener(formEditorItem, view);
                    }
                });

                // Every option gets an entry, true when it is in the kept set and false otherwise,
                // so setShowField and sendData see all options.
                if (multiselectKeep != null && multiselectKeep.get((long) id) != null) {
                    checkBox.setChecked(true);
                    multiselect.put((long) id, true);
                } else {
                    multiselect.put((long) id, false);
                }

                linearLayoutCheckBox.addView(checkBox);
            } while (formEditorMultiselectCursor.moveToNext());

            formEditorItem.setMultiselect(multiselect);
        }
        formEditorMultiselectCursor.close();

        formEditorItem.setLinearLayout(linearLayoutType);
    }

    /**
     * Every OK result except the return from GPS settings is passed to the image helper, which
     * gives back a file path or null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode != REQUEST_CODE_GPS_SETTINGS) {

            String imagePath = null;
            if (chooseImageHelper != null)
                imagePath = chooseImageHelper.onActivityResult(requestCode, data);

            if (imagePath != null) {
                // Updates the view of the image item remembered when its button was tapped; the
                // path label written here is what sendData later reads and sends.
                linearLayoutType = (LinearLayout) formEditorItemImage.getLinearLayout();
                TextView textViewPath = ((TextView) linearLayoutType.findViewById(R.id.text_view_path));
                textViewPath.setText(imagePath);

                Glider.show(getActivity(), new File(imagePath), ((ImageView) linearLayoutType.findViewById(R.id.imageView)));
            }
        }
    }

    /**
     * Records the clicked option's new checked state under its id, then works out visibility again
     * and redraws, because conditional items may depend on this field.
     */
    private void checkBoxListener(FormEditorItem formEditorItem, View checkBox) {
        HashMap<Long, Boolean> formEditorSelects = formEditorItem.getMultiselect();
        formEditorSelects.put((long) checkBox.getId(), ((CheckBox) checkBox).isChecked());
        formEditorItem.setMultiselect(formEditorSelects);

        setShowField();
        showLayout();
    }

    /**
     * Stores the picked option id and redraws, so conditional items that depend on this select
     * field update straight away.
     */
    private void selectedListener(FormEditorItem formEditorItem, long id) {
        formEditorItem.setSelected(id);
        setShowField();
        showLayout();
    }

    /**
     * Collects every visible item's value into a multipart builder, saves kept values, and then
     * either shows an error dialog or sends the request in the background and rebuilds the form.
     */
    private void sendData() {
        if (formEditorItemArrayList != null) {

            //create multipart request body
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            // BROWSER_COMPATIBLE mode writes the parts the way web browsers write form posts.
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // Every text part is sent as text/plain in UTF-8.
            final ContentType contentType = ContentType.create("text/plain", Charset.forName("UTF-8"));

            // Cleared here so an error from an earlier press does not block this one.
            mandatory = false;
            MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();

            //delete keep after submit before re-save it.
            getActivity().getContentResolver().delete(AppProvider.contentUri("form_editor_keep_after_submit"),
                    "gadget_id = ? AND token = ?",
                    new String[]{String.valueOf(gadgetId), token});


            //get all data
            for (FormEditorItem formEditorItem : formEditorItemArrayList) {

                // Hidden items add no part, and because the old rows were deleted above, their
                // kept values are dropped too.
                if (formEditorItem.isShow()) {

                    linearLayoutType = (LinearLayout) formEditorItem.getLinearLayout();
                    switch (formEditorItem.getType()) {
                        case MULTISELECT: {
                            StringBuilder stringBuilder = new StringBuilder();
                            // Joins the ids of checked options with ", ". For example, checked 3
                            // and 8 give "3, 8, ", which is trimmed to "3, 8"; the order follows
                            // HashMap iteration.
                            for (Map.Entry<Long, Boolean> entry : formEditorItem.getMultiselect().entrySet()) {
                                if (entry.getValue()) {
                                    stringBuilder.append(entry.getKey()).append(", ");
                                }
                            }

                            // Every non-empty result ends in ", ", so the length is at least two
                            // whenever charAt is reached and the trailing separator is always
                            // removed.
                            if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 2) == ',') {
                                stringBuilder.setLength(stringBuilder.length() - 2);
                            }

                            // Sent even when nothing is checked, as an empty value.
                            entityBuilder.addTextBody(FIELD + String.valueOf(formEditorItem.getId()) + "]", stringBuilder.toString(), contentType);

                            //save keep
                            if (formEditorItem.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(formEditorItem.getId(), MULTISELECT, stringBuilder.toString());
                            }
                            break;
                        }
                        case SELECT: {
                            long selected = formEditorItem.getSelected();
                            // With nothing chosen no part is sent, but the kept value is still
                            // saved, as "-1", which select() reads back as no selection.
                            if (selected != CHOOSER_ITEM_ID) {
                                entityBuilder.addTextBody(FIELD + String.valueOf(formEditorItem.getId()) + "]", String.valueOf(selected), contentType);
                            }

                            if (formEditorItem.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(formEditorItem.getId(), SELECT, String.valueOf(selected));
                            }
                            break;
                        }

                        case LOCATION: {
                            FormEditorLocation formEditorLocation = formEditorItem.getFormEditorLocation();
                            TextView tvCurrentLocation = (TextView) formEditorItem.getLinearLayout().findViewById(R.id.tvCurrentLocation);

                            // Any error from a previous press is cleared, and it is set again
                            // below if the field is still empty and mandatory.
                            tvCurrentLocation.setError(null);
                            if (formEditorLocation != null) {
                                String fieldName = FIELD + String.valueOf(formEditorItem.getId()) + "]";
                                entityBuilder.addTextBody(fieldName + "[title]", formEditorLocation.title, contentType);
                                entityBuilder.addTextBody(fieldName + "[latitude]", formEditorLocation.latitude, contentType);
                                entityBuilder.addTextBody(fieldName + "[longitude]", formEditorLocation.longitude, contentType);
                                entityBuilder.addTextBody(fieldName + "[address]", formEditorLocation.address, contentType);

                                // The id part is added only when the location's id is not -1.
                                if (formEditorLocation.id != -1) {
                                    entityBuilder.addTextBody(fieldName + "[id]", String.valueOf(formEditorLocation.id), contentType);
                                }
                            } else if (formEditorItem.isMandatory()) {
                                tvCurrentLocation.setError("");
                                mandatory = true;
                            }

                            if (formEditorItem.isKeepAfterSubmit()) {
                                // Only the selected place id is kept, not the coordinates, so
                                // location() can restore a chosen preset place but not a device
                                // location.
                                saveKeepAfterSubmit(formEditorItem.getId(), LOCATION, String.valueOf(formEditorItem.getSelected()));
                            }
                            break;
                        }

                        case DATESELECT: {
                            CustomDatePicker customDatePicker = ((CustomDatePicker) linearLayoutType.findViewById(R.id.date_picker));
                            // Always sends the picker's date as day.month.year with a 1-based
                            // month, the same format dateselect parses when restoring.
                            String date = String.valueOf(customDatePicker.getDayOfMonth())
                                    + "." + String.valueOf(customDatePicker.getMonth() + 1)
                                    + "." + customDatePicker.getYear();

                            formEditorItem.setDate(date);

                            entityBuilder.addTextBody(FIELD + String.valueOf(formEditorItem.getId()) + "]", date, contentType);
                            //save keep

                            if (formEditorItem.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(formEditorItem.getId(), DATESELECT, date);
                            }
                            break;
                        }
                        case INPUT: {
                            final MaterialEditText editText = (MaterialEditText) linearLayoutType.findViewById(R.id.edit_text_input);
                            // Address and sender-email inputs get empty and email-format
                            // validators. The mandatory check below is skipped for address fields,
                            // which the empty validator already covers, but still runs for
                            // sender-email fields.
                            if (formEditorItem.isAddress() || formEditorItem.isSenderEmail()) {
                                validator.add(editText, new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));
                                validator.add(editText, new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)));
                            }

                            String input = editText.getText().toString();
                            formEditorItem.setInput(input);
                            if (!TextUtils.isEmpty(input)) {
                                entityBuilder.addTextBody(FIELD + String.valueOf(formEditorItem.getId()) + "]", input, contentType);
                            } else {
                                if (!formEditorItem.isAddress()) {
                                    //check mandatory error
                                    checkMandatory(editText, formEditorItem);
                                }
                            }

                            //save keep
                            if (formEditorItem.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(formEditorItem.getId(), INPUT, input);
                            }
                            break;
                        }
                        case TEXTAREA: {
                            MaterialEditText editText = (MaterialEditText) linearLayoutType.findViewById(R.id.edit_text_input);
                            String input = editText.getText().toString();
                            formEditorItem.setInput(input);
                            if (!TextUtils.isEmpty(input)) {
                                entityBuilder.addTextBody(FIELD + String.valueOf(formEditorItem.getId()) + "]", input, contentType);
                            } else {
                                // Textarea has no validators; an empty value fails only when the
                                // item is mandatory.
                                checkMandatory(editText, formEditorItem);
                            }

                            //save keep
                            if (formEditorItem.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(formEditorItem.getId(), TEXTAREA, input);
                            }
                            break;
                        }
                        case IMAGE: {
                            TextView textViewFilePath = (TextView) linearLayoutType.findViewById(R.id.text_view_path);
                            String filePath = textViewFilePath.getText().toString();
                            formEditorItem.setImagePath(filePath);

                            // The "file not chosen" text is the label's empty state; any other
                            // text is treated as a file path and attached as a binary part with
                            // type image/png and a file name made from the part name plus ".png".
                            if (!getString(R.string.file_not_chosen).equals(filePath)) {
                                File file = new File(filePath);

                                String nameBinaryBody = FIELD + String.valueOf(formEditorItem.getId());
                                entityBuilder.addBinaryBody(nameBinaryBody, file, ContentType.create("image/png"), nameBinaryBody + ".png");
                            }

                            //save keep
                            if (formEditorItem.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(formEditorItem.getId(), IMAGE, filePath);
                            }
                            break;
                        }
                    }
                }
            }

            //validate empty fileds
            if (!validator.validate() | mandatory) {
                //show error dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title)
                        .setMessage(getString(R.string.please_fix_errors_and_try_again))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                builder.show();

            } else {

                FormEditorSendRequestAsyncTask task;
                // The checkbox is visible only for a logged-in user. A checked box sends "true"
                // and gives the task the user token; an unchecked box sends "false" without the
                // token; a hidden box adds no send_copy_to_user part.
                if (checkBoxSendCopy.getVisibility() == View.VISIBLE) {

                    if (checkBoxSendCopy.isChecked()) {
                        entityBuilder.addTextBody("send_copy_to_user", "true", contentType);

                        task = new FormEditorSendRequestAsyncTask(getActivity(), gadgetId, title, token);
                    } else {
                        entityBuilder.addTextBody("send_copy_to_user", "false", contentType);

                        task = new FormEditorSendRequestAsyncTask(getActivity(), gadgetId, title);
                    }

                } else {
                    task = new FormEditorSendRequestAsyncTask(getActivity(), gadgetId, title);
                }

                // With no connection nothing is sent and the form is not rebuilt, so the entered
                // values stay on screen, while the kept values saved above remain stored.
                if (CheckInternetConnection.isConnect(getActivity())) {
                    //run async task
                    task.execute(entityBuilder);

                    //load keep data. this must  init before setLayout(); method
                    loadKeepData();

                    // Rebuilding after the send clears every field that does not keep values and
                    // refills those that do from the rows just saved.
                    setLayout();
                    setShowField();
                    showLayout();
                }
            }
        }
    }

    /**
     * Only a mandatory item gets the error text on its field and blocks the send; an empty
     * optional field is accepted.
     */
    private void checkMandatory(EditText editText, FormEditorItem formEditorItem) {
        if (formEditorItem.isMandatory()) {
            editText.setError(getString(R.string.form_editor_check_mandatory));
            mandatory = true;
        }
    }

    /**
     * Inserts one row for this gadget and token, which loadKeepData later reads back as field id
     * mapped to value. The type argument is stored with it, but none of the reads here use it.
     */
    private void saveKeepAfterSubmit(long id, String type, String value) {
        FormEditorItem.FormEditorItemKeep formEditorItemKeep = new FormEditorItem.FormEditorItemKeep(gadgetId, token, id, type, value);

        getActivity().getContentResolver().insert(
                AppProvider.contentUri("form_editor_keep_after_submit"),
                formEditorItemKeep.toValues());
    }
}
