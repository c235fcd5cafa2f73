/*
 * Shows one program step to a participant: its title, HTML description, photo and a form built
 * from the step's form elements, filled with the participant's saved values for that step. Save
 * and clear buttons stay visible only while the step is the participation's current, unfinished
 * step. Saving walks the built form items, gathers each widget's value into a JSON object under
 * "field", checks mandatory elements and sends a save request, then pops back on success. Alert
 * elements open a calendar dialog whose result returns through onActivityResult into the tapped
 * item, and other results go to the form generator. A separate form emails the step's results.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.entity.program.FormElement;
import com.lannoren.appmakerstorenative.data.entity.program.FormResult;
import com.lannoren.appmakerstorenative.data.entity.program.FormValue;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.entity.program.Step;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.ProgramSaveStepRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramSendFormResultsToUserRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.gadgets.calendar.CalendarMainFragment;
import com.lannoren.appmakerstorenative.gadgets.calendar.CreateCalendarDataDialogFragment;
import com.lannoren.appmakerstorenative.utils.CalendarUtils;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own button clicks through one listener that switches on the view id.
 */
public class ProgramStepFragment extends BaseGadgetFragment
    implements View.OnClickListener {

  /**
   * These strings are matched against FormElement.elementType in both generateLayout and
   * saveFormData; an element of any other type gets no view and is left out of the form and the
   * saved data.
   */
  public static final String INPUT = "input";
  public static final String TEXTAREA = "textarea";
  public static final String SELECT = "select";
  public static final String MULTISELECT = "multiselect";
  public static final String DATESELECT = "dateselect";
  public static final String IMAGE = "image";
  public static final String ALERT = "alert";

  private TextView tvTitle;
  private CustomWebView cstvDescription;
  private Button btnSaveStep;
  private Button btnClearStep;
  private ImageView ivIcon;

  private LinearLayout llFormContainer;
  private LinearLayout llEmailInnerContainer;
  private LinearLayout llSendResultsToUser;
  private CheckBox chbSendResults;
  private MaterialEditText etSendEmail;
  private Button btnSendOnEmail;

  private Step mStep;
  private Participation mParticipation;

  /**
   * Rebuilt by every generateLayout call and holding only items whose view was built, in the same
   * order as the container; saveFormData reads its values from these items' layouts.
   */
  private List<FormItem> formItems;
  /**
   * Set by an alert's click handler just before the calendar dialog opens, so onActivityResult
   * knows which item receives the chosen calendar data; only the last tapped alert is remembered.
   */
  private FormItem currentFormItem;

  /**
   * Created in onCreate so it exists before onCreateView builds the form; it also keeps the saved
   * values that adjustSendForm checks.
   */
  private FormGenerator mFormGenerator;
  /**
   * Maps each element's fieldId to its title so showError can print titles instead of raw keys; it
   * is null until the first generateLayout and rebuilt on every call.
   */
  private Map<String, String> fieldIdToTitleMap;

  /**
   * Stores the step and participation in the caller's bundle, which becomes the fragment's
   * arguments; onCreate reads them back under the same two keys.
   */
  public static ProgramStepFragment newInstance(Bundle args, Step step, Participation
      participation) {
    args.putParcelable("program_step_arg", step);
    args.putParcelable("program_participation_arg", participation);
    ProgramStepFragment fragment = new ProgramStepFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must exist before onCreateView, because processStep calls generateLayout, which hands saved
    // values to the generator.
    mFormGenerator = new FormGenerator(this);
    mStep = getArguments().getParcelable("program_step_arg");
    mParticipation = getArguments().getParcelable("program_participation_arg");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_gadget_program_step, container, false);
    tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    cstvDescription = (CustomWebView) view.findViewById(R.id.cstvDescription);
    btnSaveStep = (Button) view.findViewById(R.id.btnSaveStep);
    btnClearStep = (Button) view.findViewById(R.id.btnClearStep);
    ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

    llFormContainer = (LinearLayout) view.findViewById(R.id.llContainer);
    llEmailInnerContainer = (LinearLayout) view.findViewById(R.id.llEmailInnerContainer);

    llSendResultsToUser = (LinearLayout) view.findViewById(R.id.llSendResultsToUser);
    chbSendResults = (CheckBox) view.findViewById(R.id.chbSendResults);
    etSendEmail = (MaterialEditText) view.findViewById(R.id.etSendEmail);
    btnSendOnEmail = (Button) view.findViewById(R.id.btnSendOnEmail);

    // The email button's listener is set in adjustSendForm instead.
    btnSaveStep.setOnClickListener(this);
    btnClearStep.setOnClickListener(this);

    // processStep has to run first: adjustSendForm decides visibility from the values that
    // generateLayout gave the generator.
    processStep();
    adjustSendForm();

    return view;
  }

  private void processStep() {
    // The step counts as editable only when it is the participation's current step by id and the
    // participation has no finish time; for a finished participation or a past step both buttons
    // are hidden while the form is still built.
    if (mParticipation.currentStep != null && mParticipation.currentStep.id == mStep.id
        && mParticipation.finishedAt == null) {
      // nothing
    } else {
      btnSaveStep.setVisibility(View.GONE);
      btnClearStep.setVisibility(View.GONE);
    }

    tvTitle.setText(mStep.title);

    // An empty or null description hides the web view instead of loading empty content.
    if (TextUtils.isEmpty(mStep.description)) {
      cstvDescription.setVisibility(View.GONE);
    } else {
      cstvDescription.loadData(mStep.description);
    }

    Image photo = mStep.photo;
    // The photo is loaded only when it has a non-empty original address; otherwise the icon view
    // keeps whatever the layout gives it.
    if (photo != null && !TextUtils.isEmpty(photo.getOriginal())) {
      Glide.with(this)
          .load(photo.getOriginal())
          .into(ivIcon);
    }

    // false keeps the participant's saved values for this step.
    generateLayout(false);
  }

  private void adjustSendForm() {
    btnSendOnEmail.setOnClickListener(this);
    // The send-results section is shown only when the generator holds at least one saved value, so
    // a step without a saved result offers no sending.
    if (mFormGenerator.getFormValues() != null && mFormGenerator.getFormValues().size() > 0) {
      llSendResultsToUser.setVisibility(View.VISIBLE);
    } else {
      llSendResultsToUser.setVisibility(View.GONE);
    }
  }

  /**
   * Rebuilds the whole form: with clearData true the generator gets null values and widgets start
   * empty, otherwise it gets the values of the first FormResult whose stepId equals this step's
   * id. Views are removed first so repeated calls do not stack, and each built view is followed by
   * a divider.
   */
  private void generateLayout(boolean clearData) {
    if (mStep.formElements == null) {
      return;
    }
    List<FormValue> values = null;
    if (!clearData && mParticipation.formResults != null) {
      for (FormResult formResult : mParticipation.formResults) {
        if (formResult.stepId == mStep.id) {
          values = formResult.values;
          break;
        }
      }
    }
    mFormGenerator.setFormValues(values);
    llFormContainer.removeAllViews();

    formItems = new ArrayList<>(mStep.formElements.size());
    LinearLayout view;

    fieldIdToTitleMap = new HashMap<>(mStep.formElements.size());
    for (final FormElement element : mStep.formElements) {
      fieldIdToTitleMap.put(element.fieldId, element.title);
      // Image and alert builders receive the FormItem rather than the bare element, so they can
      // keep an image link or calendar data on it for saveFormData.
      final FormItem formItem = new FormItem(element);

      switch (element.elementType) {
        case INPUT:
        case TEXTAREA:
          view = mFormGenerator.getInput(element);
          break;
        case SELECT:
          view = mFormGenerator.getSelect(element);
          break;
        case MULTISELECT:
          view = mFormGenerator.getMultiselect(element);
          break;
        case DATESELECT:
          view = mFormGenerator.getDateselect(element);
          break;
        case IMAGE:
          view = mFormGenerator.getImage(formItem);
          break;
        case ALERT:
          // Remembers the item, then reopens the dialog with calendar data already chosen for it,
          // or builds default data from the step's saved start time.
          view = mFormGenerator.getAlert(formItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              currentFormItem = formItem;
              if (formItem.getCalendarData() != null) {
                openCalendarDialog(formItem.getCalendarData());
              } else {
                prepareCalendarData(element);
              }
            }
          });
          break;
        default:
          view = null;
          break;
      }
      // A null view means an unsupported type; such elements never enter formItems, so
      // saveFormData never reads them.
      if (view != null) {
        formItem.setLayout(view);
        formItems.add(formItem);

        llFormContainer.addView(view);
        llFormContainer.addView(mFormGenerator.getDivider());
      }
    }
  }

  /**
   * Builds default calendar data for the given alert element and opens the dialog with it; it
   * returns without a dialog when the participation has no results or none for this step.
   */
  private void prepareCalendarData(FormElement formItem) {
    FormResult formResult = null;
    // a step that has not started has no result, so its alerts have no start time yet
    if (mParticipation.formResults == null) {
      return;
    }
    // No break here, so when several results share the step id the last one is used.
    for (FormResult value : mParticipation.formResults) {
      if (value.stepId == mStep.id) {
        formResult = value;
      }
    }
    if (formResult == null) {
      return;
    }

    CalendarDataModel.CalendarData calendarData = new CalendarDataModel.CalendarData();
    List<FormElement> alerts = new ArrayList<>();
    for (FormElement item : mStep.formElements) {
      if (item.elementType.equals(ALERT)) {
        alerts.add(item);
      }
    }
    // Sorted by FormElement's natural order, so the offsets below accumulate in that order.
    Collections.sort(alerts);

    // Sums alertTimeOffset over the sorted alerts up to and including the one whose position
    // equals the tapped element's, treating null offsets as 0; offsets 3600, null and 7200 with
    // the third one tapped give 10800, so startAt is startedAt plus 10800. When no position
    // matches, every alert's offset is summed.
    long timeOffset = 0;
    for (FormElement anAlert : alerts) {
      if (anAlert.alertTimeOffset != null) {
        timeOffset += anAlert.alertTimeOffset;
      }
      if (anAlert.position == formItem.position) {
        break;
      }
    }
    calendarData.id = formItem.id;
    calendarData.title = formItem.title;
    calendarData.duration = String.valueOf(mStep.duration);
    if (formItem.alertRepeatOffset != null) {
      calendarData.repeatOffset = formItem.alertRepeatOffset.toString();
    }
    if (formItem.alertRepeatEndAtOffset != null) {
      // The repeat end is the result's start time plus this element's own offset, not the
      // accumulated one; startedAt 1000 and an offset of 500 give "1500".
      calendarData.repeatEndAt = String.valueOf(formResult.startedAt + formItem
          .alertRepeatEndAtOffset);
    }
    calendarData.startAt = String.valueOf(formResult.startedAt + timeOffset);
    // Push notification is preset on for defaults built here; data chosen earlier keeps its own
    // setting.
    calendarData.notifyByPush = true;
    openCalendarDialog(calendarData);
  }

  /**
   * Marks the data as coming from a program before showing the dialog; null is passed on
   * unchanged. Setting this fragment as target with the calendar request code routes the dialog's
   * result to onActivityResult.
   */
  private void openCalendarDialog(CalendarDataModel.CalendarData calendarData) {
    if (calendarData != null) {
      calendarData.isOpenedFromProgram = true;
    }
    CreateCalendarDataDialogFragment fragment = CreateCalendarDataDialogFragment.newInstance(calendarData, getGadgetId());
    fragment.setTargetFragment(ProgramStepFragment.this, CalendarMainFragment.CALENDAR_DIALOG_REQUEST_CODE);
    fragment.show(getFragmentManager(), "CreateCalendarDialog");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The calendar result goes to the alert item tapped last; every other request code is passed
    // on to the form generator.
    if (requestCode == CalendarMainFragment.CALENDAR_DIALOG_REQUEST_CODE) {
      CalendarDataModel.CalendarData calendarData = data.getParcelableExtra("calendar_data_arg");
      if (currentFormItem != null) {
        currentFormItem.setCalendarData(calendarData);
      }
    } else {
      mFormGenerator.processActivityResult(requestCode, data);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnSendOnEmail:
        processSendForm();
        break;
      case R.id.btnClearStep:
        clearFormData();
        break;
      case R.id.btnSaveStep:
        saveFormData();
        break;
    }
  }

  /**
   * Rebuilds the form with no saved values; new FormItems are created, so calendar data and image
   * links held by the old items are dropped. Nothing is sent to the server.
   */
  private void clearFormData() {
    generateLayout(true);
  }

  /**
   * May start two requests: one with a null email when the checkbox is ticked and one with the
   * typed address when it is non-empty; with neither set nothing is sent.
   */
  private void processSendForm() {
    if (chbSendResults.isChecked()) {
      sendFormResultsToUser(null);
    }
    String emailString = etSendEmail.getText().toString();
    if (!TextUtils.isEmpty(emailString)) {
      sendFormResultsToUser(emailString);
    }
  }

  /**
   * Each callback turns the loading state off again; a failure shows a toast only when the
   * response carries an error object.
   */
  private void sendFormResultsToUser(String email) {
    setLoadingEnabled(true);
    getSpiceManager().execute(new ProgramSendFormResultsToUserRequest(getActivity(), getGadgetId(), mParticipation.id, mStep.id, email), new AppSpiceManager.ErrorRequestListener<Void>() {
      @Override
      public void onRequestFailure(int errorCode, ErrorResponse errorResponse) {
        setLoadingEnabled(false);
        if (errorResponse != null && errorResponse.error != null) {
          Toaster.showError(getActivity(), errorResponse.error.message);
        }
      }

      @Override
      public void onRequestSuccess(Void aVoid) {
        setLoadingEnabled(false);
      }

      @Override
      public void onNoNetwork() {
        setLoadingEnabled(false);
      }
    });
  }

  /**
   * Builds {"field": {elementId: value}} from the form items. Inputs are checked by the validator;
   * selects, images and alerts clear isValid; multiselects and date pickers never block saving.
   * Nothing is sent when there are no items.
   */
  private void saveFormData() {
    if (formItems == null || formItems.isEmpty()) {
      return;
    }

    JsonObject data = new JsonObject();
    JsonObject field = new JsonObject();
    data.add("field", field);

    MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
    String emptyError = getString(R.string.formvalidations_empty);
    MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(emptyError);

    String fieldId;
    boolean isValid = true;
    for (FormItem formItem : formItems) {
      // Keys use the element's numeric id as a string, not the fieldId that the title map uses.
      fieldId = String.valueOf(formItem.getFormElement().id);
      switch (formItem.getFormElement().elementType) {
        case INPUT:
        case TEXTAREA:
          MaterialEditText etInput = (MaterialEditText) formItem.getLayout().findViewById(R.id.edit_text_input);
          String inputText = etInput.getText().toString();
          field.addProperty(fieldId, inputText);
          if (formItem.getFormElement().isMandatory) {
            validator.add(etInput, emptyValidator);
          }
          break;
        case SELECT:
          Spinner spinnerSelect = (Spinner) formItem.getLayout().findViewById(R.id.spinner);
          ProgramSpinnerAdapter adapter = (ProgramSpinnerAdapter) spinnerSelect.getAdapter();
          // An item id of -1 means no real option is selected; such an optional select is left out
          // of the JSON entirely.
          long id = adapter.getItemId(spinnerSelect.getSelectedItemPosition());
          if (id != -1) {
            String selectValue = String.valueOf(id);
            field.addProperty(fieldId, selectValue);
          } else {
            if (formItem.getFormElement().isMandatory) {
              isValid = false;
            }
          }
          break;
        case MULTISELECT:
          // The array is attached before it is filled, so an empty array is sent when no box is
          // ticked; each checkbox's view id serves as the option value.
          JsonArray array = new JsonArray();
          field.add(fieldId, array);

          LinearLayout llCheckBoxContainer = (LinearLayout) formItem.getLayout().findViewById(R.id.linear_layout_check_box);
          for (int i = 0; i < llCheckBoxContainer.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) llCheckBoxContainer.getChildAt(i);
            if (checkBox.isChecked()) {
              array.add(new JsonPrimitive(String.valueOf(checkBox.getId())));
            }
          }
          break;
        case DATESELECT:
          CustomDatePicker datePicker = (CustomDatePicker) formItem.getLayout().findViewById(R.id.date_picker);

          // The picker's month is zero-based, hence +1; day and month are not zero-padded, so
          // month index 0 becomes "1".
          String monthString = String.valueOf(datePicker.getMonth() + 1);
          String dateString = new StringBuilder()
              .append(datePicker.getDayOfMonth())
              .append(".")
              .append(monthString)
              .append(".")
              .append(datePicker.getYear())
              .toString();
          field.addProperty(fieldId, dateString);
          break;

        case IMAGE:
          TextView tvImagePath = (TextView) formItem.getLayout().findViewById(R.id.text_view_path);
          String path = tvImagePath.getText().toString();
          tvImagePath.setError(null);

          String base64 = null;
          // The path view shows a fixed placeholder when no file was picked; any other text is
          // read as a local file and encoded. With no new file but an existing link, {"keep":
          // true} is sent, and with neither the field is omitted.
          if (!getString(R.string.file_not_chosen).equals(path)) {
            base64 = getImageAsBase64(path, true);
            field.addProperty(fieldId, base64);
          }else if(!TextUtils.isEmpty(formItem.getImageLink())){
            JsonObject keepObject = new JsonObject();
            keepObject.addProperty("keep", true);
            field.add(fieldId, keepObject);
          }
          // A failed read leaves base64 null, so a mandatory image without an existing link is
          // flagged even when a path was shown.
          if (formItem.getFormElement().isMandatory && base64 == null && TextUtils.isEmpty(formItem.getImageLink())) {
            // An empty error string marks the view as invalid without showing message text.
            tvImagePath.setError("");
            isValid = false;
          }
          break;
        case ALERT:
          CalendarDataModel.CalendarData calendarData = formItem.getCalendarData();
          Button button = (Button) formItem.getLayout().findViewById(R.id.button);
          if (calendarData != null) {
            button.setError(null);
            JsonObject calendarObject = new JsonObject();
            field.add(fieldId, calendarObject);
            // Start and repeat end are held as strings of seconds and converted to UTC date
            // strings for the server.
            calendarObject.addProperty("start_at", CalendarUtils.secondsToUTCStringDate(calendarData.startAt));
            calendarObject.addProperty("duration", calendarData.duration);
            calendarObject.addProperty("title", calendarData.title);
            calendarObject.addProperty("alert_text", calendarData.alertText);
            calendarObject.addProperty("remind_before", calendarData.remindBefore);
            calendarObject.addProperty("notify_by_email", calendarData.notifyByEmail);
            calendarObject.addProperty("notify_by_push_message", calendarData.notifyByPush);
            calendarObject.addProperty("repeat_offset", calendarData.repeatOffset);
            calendarObject.addProperty("repeat_end_at", CalendarUtils.secondsToUTCStringDate(calendarData.repeatEndAt));
          } else {
            if (formItem.getFormElement().isMandatory) {
              button.setError("");
              isValid = false;
            }
          }
          break;
      }
    }

    // validate() is evaluated first, so mandatory inputs are marked even when another element has
    // already cleared isValid.
    if (validator.validate() && isValid) {
      sendSaveStepRequest(data);
    }
  }

  /**
   * Reads a whole local file or remote URL into memory in 8192-byte chunks and returns it
   * Base64-encoded with Base64.DEFAULT, which adds line breaks; any IOException is printed and
   * null is returned.
   */
  public static String getImageAsBase64(String fileName, boolean isLocalFile) {
    String base64 = null;
    InputStream inputStream = null;
    ByteArrayOutputStream outputStream = null;
    byte[] buf = new byte[8192];
    int cnt;

    try {
      outputStream = new ByteArrayOutputStream();

      if (isLocalFile) {
        inputStream = new FileInputStream(fileName);
      } else {
        URL url = new URL(fileName);

        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        // The remote branch disables caching so the content is fetched again on each call.
        uc.setUseCaches(false);
        uc.connect();
        inputStream = uc.getInputStream();
      }

      while ((cnt = inputStream.read(buf)) != -1) {
        outputStream.write(buf, 0, cnt);
      }
      base64 = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return base64;
  }

  /**
   * On success the fragment leaves the back stack, on failure the server's errors are shown, and
   * without network only the loading state is reset.
   */
  private void sendSaveStepRequest(JsonObject jsonObject) {
    setLoadingEnabled(true);
    getSpiceManager().execute(new ProgramSaveStepRequest(getActivity(), getGadgetId(), mParticipation.id, mStep.id, jsonObject), new AppSpiceManager.ErrorRequestListener<FormResult>() {
      @Override
      public void onRequestFailure(int errorCode, ErrorResponse errorResponse) {
        setLoadingEnabled(false);
        showError(errorResponse);
      }

      @Override
      public void onRequestSuccess(FormResult result) {
        setLoadingEnabled(false);
        // Popping needs the fragment to still be attached, since the response can arrive after it
        // was removed.
        if (isAdded()) {
          getFragmentManager().popBackStack();
        }
      }

      @Override
      public void onNoNetwork() {
        setLoadingEnabled(false);
      }
    });
  }

  /**
   * Joins the error message and each field's errors into one multiline toast; with {"12":
   * ["required"]} and "12" mapped to "Name", the field part reads "Name:\nrequired". Nothing is
   * shown when the response or its error is null.
   */
  private void showError(ErrorResponse errorResponse) {
    if (errorResponse == null || errorResponse.error == null) {
      return;
    }
    StringBuilder errorBuilder = new StringBuilder();
    if (errorResponse.error.message != null) {
      errorBuilder.append(errorResponse.error.message);
      errorBuilder.append("\n");
    }
    if (errorResponse.error.details != null
        && errorResponse.error.details.errorsMap != null) {
      Map<String, List<String>> errors = errorResponse.error.details.errorsMap;

      for (Map.Entry<String, List<String>> error : errors.entrySet()) {
        // show the field title instead of its id when it is known
        String key = error.getKey();
        // Keys without a known, non-empty title are shown as they are.
        if (fieldIdToTitleMap != null) {
          String titleFromFieldId = fieldIdToTitleMap.get(key);
          if (!TextUtils.isEmpty(titleFromFieldId)) {
            key = titleFromFieldId;
          }
        }
        List<String> elementErrors = error.getValue();
        errorBuilder.append(key);
        errorBuilder.append(":");
        for (String elementError : elementErrors) {
          errorBuilder.append("\n");
          errorBuilder.append(elementError);
        }
      }
    }

    Toaster.showMultilineError(getActivity(), errorBuilder.toString());
  }

  /**
   * No cursor loader is used by this fragment.
   */

  @Override
  public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

  }

}
