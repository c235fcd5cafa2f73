/*
 * Shows a dialog form for booking one time slot and sends the booking to the server. onCreateView
 * reads the fragment arguments: the slot's date and time, the parent id, and flags for which
 * optional fields to show. It also decides whether the urgent checkbox appears. Pressing send runs
 * createBooking, which validates the inputs, packs them into a BookingCreateJson and executes a
 * BookingCreateRequest through the spice manager. On success the dialog closes and a confirmation
 * alert appears, whose OK button reports back to the target fragment; on failure a toast is shown
 * and the form stays open.
 */
package com.lannoren.appmakerstorenative.gadgets.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lannoren.appmakerstorenative.BaseDialogFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.request.BookingCreateRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BookingFormEditorFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Slot date and time copied from the arguments in onCreateView; month is 1-based there, since
     * getUrgent subtracts one for Calendar.
     */
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minutes;
    private long parentId;
    /**
     * phone, born and text switch optional form sections on; the same flags later decide both
     * validation and which values are sent.
     */
    private boolean phone;
    private boolean born;
    private boolean text;
    private String title;
    /**
     * Count that getUrgent multiplies to size the urgent window; read from the urgent_days
     * argument.
     */
    private int urgentDays;
    private MaterialEditText editTextName;
    private MaterialEditText editTextEmail;
    private MaterialEditText editTextPhone;
    private MaterialEditText editTextText;
    private CheckBox checkBoxIsUrgent;
    private CustomDatePicker datePicker;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_booking_form_editor_freagment, container, false);

        getDialog().setTitle(getString(R.string.create_book));

        // getArguments() must be non-null. A missing int or boolean key reads as 0 or false, and a
        // missing title leaves null.
        Bundle bundle = getArguments();
        day = bundle.getInt("day");
        month = bundle.getInt("month");
        year = bundle.getInt("year");
        hour = bundle.getInt("hour");
        minutes = bundle.getInt("minutes");
        parentId = bundle.getLong("parent_id");
        phone = bundle.getBoolean("phone");
        born = bundle.getBoolean("born");
        text = bundle.getBoolean("text");
        title = bundle.getString("title");
        urgentDays = bundle.getInt("urgent_days");

        checkBoxIsUrgent = (CheckBox) rootView.findViewById(R.id.check_box_is_urgent);
        editTextName = (MaterialEditText) rootView.findViewById(R.id.edit_text_name);
        editTextEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_email);
        LinearLayout linearLayoutPhone = (LinearLayout) rootView.findViewById(R.id.linear_layout_phone);
        LinearLayout linearLayoutBirthdate = (LinearLayout) rootView.findViewById(R.id.linear_layout_birthdate);
        LinearLayout linearLayoutText = (LinearLayout) rootView.findViewById(R.id.linear_layout_text);
        editTextPhone = (MaterialEditText) rootView.findViewById(R.id.edit_text_phone);
        editTextText = (MaterialEditText) rootView.findViewById(R.id.edit_text_text);
        datePicker = (CustomDatePicker) rootView.findViewById(R.id.date_picker_birthdate);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Blocks picking a birth date later than the moment the dialog is built.
        datePicker.setMaxDate(new Date().getTime());
        // The urgent option is offered only when the picked slot falls within the window computed
        // from urgentDays.
        if (getUrgent()) {
            checkBoxIsUrgent.setVisibility(View.VISIBLE);
        } else {
            checkBoxIsUrgent.setVisibility(View.GONE);
        }

        setVisibility(phone, linearLayoutPhone);
        setVisibility(born, linearLayoutBirthdate);
        setVisibility(text, linearLayoutText);

        rootView.findViewById(R.id.button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.button_send).setOnClickListener(this);

        return rootView;
    }

    /**
     * Compares today's midnight with the last second of the picked day, both in seconds, against
     * the limit urgentDays * 86440. Picking today gives a difference of 86399. With urgentDays 0
     * the limit is 0, so 86399 > 0 and it returns false; with urgentDays 1 the limit is 86440, so
     * it returns true. A picked day in the past gives a negative difference, so it returns true.
     */
    private boolean getUrgent() {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Only hours, minutes and seconds are zeroed; milliseconds stay, but the same value
        // carries into pickedSeconds, so the difference is unaffected.
        long nowSeconds = calendar.getTimeInMillis() / 1000;

        // Reuses the same calendar, so the time zone and leftover milliseconds match the midnight
        // value above.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long pickedSeconds = calendar.getTimeInMillis() / 1000;

        long urgentSeconds = urgentDays * 86440;

        return !(pickedSeconds - nowSeconds > urgentSeconds);
    }

    /**
     * Only ever makes a section visible; a false flag leaves the section as it was after
     * inflation.
     */
    private void setVisibility(boolean field, LinearLayout linearLayout) {
        if (field) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a required-value check for an optional field only when that field is shown, so hidden
     * fields never block sending.
     */
    private void setValidateIsEmpty(boolean field, MaterialEditTextMassValidator materialEditTextMassValidator,
                                    MaterialEditText materialEditText) {
        if (field) {
            materialEditTextMassValidator.add(materialEditText, new MaterialEditTextMassValidator
                    .EmptyValidator(getString(R.string.formvalidations_empty)));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and send buttons register this listener in onCreateView; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.button_cancel:
                getDialog().dismiss();
                break;
            case R.id.button_send:
                createBooking();
                break;
        }
    }

    private void createBooking() {
        // A new validator is built on every send, so rules do not pile up across repeated presses.
        MaterialEditTextMassValidator materialEditTextMassValidator = new MaterialEditTextMassValidator();

        MaterialEditTextMassValidator.EmptyValidator emptyValidator =
                new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        MaterialEditTextMassValidator.EmailValidator emailValidator =
                new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email));

        // Name must be non-empty, and email gets two rules, empty and format; the birth date gets
        // no rule.
        materialEditTextMassValidator.add(editTextName, emptyValidator);
        materialEditTextMassValidator.add(editTextEmail, emptyValidator);
        materialEditTextMassValidator.add(editTextEmail, emailValidator);

        setValidateIsEmpty(phone, materialEditTextMassValidator, editTextPhone);
        setValidateIsEmpty(text, materialEditTextMassValidator, editTextText);

        // If any rule fails, nothing is sent; an alert titled with the argument title asks the
        // user to fix the errors.
        if (!materialEditTextMassValidator.validate()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder
                    .setTitle(title)
                    .setMessage(getString(R.string.please_fix_errors_and_try_again))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            alertDialogBuilder.show();
        } else {
            // Argument order matches the constructor (day, month, year, min, hour), so minutes
            // lands in min.
            BookingCreateJson bookingCreateJson = new BookingCreateJson(day, month, year, minutes, hour);
            BookingCreateJson.Request request = new BookingCreateJson.Request();
            // The device id travels in the nested request object, apart from the form data.
            request.setDeviceUdid(AndroidIdDeviceParameter.generateAndroidId(getActivity()));
            bookingCreateJson.setRequest(request);
            BookingCreateJson.WidgetBookingData widgetBookingData = new BookingCreateJson.WidgetBookingData();
            // is_urgent stays at its default 0 unless the box is ticked.
            if (checkBoxIsUrgent.isChecked()) {
                widgetBookingData.setIsUrgent(1);
            }
            widgetBookingData.setClientName(editTextName.getText().toString());
            widgetBookingData.setClientEmail(editTextEmail.getText().toString());
            // Optional values are set only for shown sections; the others stay null in the payload
            // object.
            if (phone) {
                widgetBookingData.setClientPhone(editTextPhone.getText().toString());
            }
            if (born) {
                widgetBookingData.setClientBornYear(String.valueOf(datePicker.getYear()));
                // One is added to the picker's month before sending, while its year and day are
                // sent unchanged.
                widgetBookingData.setClientBornMonth(String.valueOf(datePicker.getMonth() + 1));
                widgetBookingData.setClientBornDay(String.valueOf(datePicker.getDayOfMonth()));
            }
            if (text) {
                widgetBookingData.setClientText(editTextText.getText().toString());
            }
            bookingCreateJson.setWidgetBookingData(widgetBookingData);

            // Progress becomes visible before the request starts; both callbacks hide it again.
            progressBar.setVisibility(View.VISIBLE);
            getSpiceManager().execute(new BookingCreateRequest(getActivity(), parentId, bookingCreateJson),
                    new RequestListener<Void>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // Callbacks can arrive after the fragment is detached, so UI work runs
                            // only while it is still added.
                            if (BookingFormEditorFragment.this.isAdded()) {
                                hideProgress();
                                // Every failure, whatever its cause, is reported as the interval
                                // being unavailable.
                                Toaster.showLongAndGravity(getActivity(), getString(R.string.this_interval_is_not_available), Gravity.TOP);
                            }
                        }

                        @Override
                        public void onRequestSuccess(Void aVoid) {
                            if (BookingFormEditorFragment.this.isAdded()) {
                                hideProgress();
                                // The form dialog closes first, then a separate confirmation alert
                                // is built on the activity.
                                getDialog().dismiss();

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder
                                        .setTitle(title)
                                        .setMessage(getString(R.string.your_request_has_been_sent))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.putExtra("request", true);
                                                // Reports back with result code 10 and a
                                                // request=true extra. The caller must have set a
                                                // target fragment, because getTargetFragment() is
                                                // used here without a null check.
                                                getTargetFragment().onActivityResult(getTargetRequestCode(), 10, intent);
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialogBuilder.show();
                            }
                        }
                    });
        }
    }

    /**
     * Guards against callbacks that run after the view or activity is gone.
     */
    private void hideProgress() {
        if (getActivity() != null && progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Payload for the create request: the slot date and time as plain ints, the device id in
     * request, and the form answers under widget_booking_data.
     */
    public static class BookingCreateJson {

        private Request request;
        @SerializedName("widget_booking_data")
        private WidgetBookingData widgetBookingData;
        /**
         * day, month, year, min and hour have no annotation, so they use their field names as
         * keys; month is 1-based, as received from the arguments.
         */
        private int day;
        private int month;
        private int year;
        private int min;
        private int hour;

        /**
         * Private, yet reachable from the enclosing fragment, where createBooking is the only
         * caller.
         */
        private BookingCreateJson(int day, int month, int year, int min, int hour) {
            this.day = day;
            this.month = month;
            this.year = year;
            this.min = min;
            this.hour = hour;
        }

        public Request getRequest() {
            return request;
        }

        public void setRequest(Request request) {
            this.request = request;
        }

        public WidgetBookingData getWidgetBookingData() {
            return widgetBookingData;
        }

        public void setWidgetBookingData(WidgetBookingData widgetBookingData) {
            this.widgetBookingData = widgetBookingData;
        }

        /**
         * Form answers; every field except isUrgent starts null and is filled only by the setters
         * that createBooking calls.
         */
        public static class WidgetBookingData {

            @SerializedName("is_urgent")
            private int isUrgent = 0;
            @SerializedName("client_name")
            private String clientName;
            @SerializedName("client_email")
            private String clientEmail;
            @SerializedName("client_phone")
            private String clientPhone;
            /**
             * The birth date is split across three keys, suffixed (1i), (2i) and (3i), for year,
             * month and day, each sent as a string.
             */
            @SerializedName("client_born(1i)")
            private String clientBornYear;
            @SerializedName("client_born(2i)")
            private String clientBornMonth;
            @SerializedName("client_born(3i)")
            private String clientBornDay;
            @SerializedName("client_text")
            private String clientText;

            public void setClientText(String clientText) {
                this.clientText = clientText;
            }

            public void setClientBornYear(String clientBornYear) {
                this.clientBornYear = clientBornYear;
            }

            public void setClientBornMonth(String clientBornMonth) {
                this.clientBornMonth = clientBornMonth;
            }

            public void setClientBornDay(String clientBornDay) {
                this.clientBornDay = clientBornDay;
            }

            public void setIsUrgent(int isUrgent) {
                this.isUrgent = isUrgent;
            }

            public void setClientEmail(String clientEmail) {
                this.clientEmail = clientEmail;
            }

            public void setClientName(String clientName) {
                this.clientName = clientName;
            }

            public void setClientPhone(String clientPhone) {
                this.clientPhone = clientPhone;
            }
        }

        /**
         * Wrapper carrying only the device_udid key.
         */
        public static class Request {

            @SerializedName("device_udid")
            private String deviceUdid;

            public void setDeviceUdid(String deviceUdid) {
                this.deviceUdid = deviceUdid;
            }
        }
    }
}
