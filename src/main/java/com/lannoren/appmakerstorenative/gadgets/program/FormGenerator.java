/*
 * Builds the rows of a form editor from FormElement definitions. Each builder inflates a layout,
 * sets the title and help text, and prefills the row from the FormValue whose id matches the
 * element's id. Values must be supplied through setFormValues before rows are built. Image rows
 * share one ChooseImageHelper: tapping a row's button records that row in currentImageLayout and
 * starts selection, and the hosting fragment then passes the activity result to
 * processActivityResult, which shows the chosen image in the recorded row.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;
import com.lannoren.appmakerstorenative.data.entity.program.FormElement;
import com.lannoren.appmakerstorenative.data.entity.program.FormValue;
import com.lannoren.appmakerstorenative.data.entity.program.SelectOption;
import com.lannoren.appmakerstorenative.data.entity.program.Value;
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.bumptech.glide.Glide;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FormGenerator {

    private Context context;
    private List<FormValue> formValues;
    /**
     * Created from the fragment, so the image picker's result comes back through that fragment and
     * must be forwarded to processActivityResult.
     */
    private ChooseImageHelper chooseImageHelper;
    /**
     * The image row whose button was tapped last; processActivityResult updates only this row, and
     * it stays null until a button is tapped.
     */
    private LinearLayout currentImageLayout;

    /**
     * The context is taken from the fragment's activity at construction, so the fragment has to be
     * attached by then for the later inflate calls to work.
     */
    public FormGenerator(Fragment fragment) {
        this.context = fragment.getActivity();
        this.chooseImageHelper = new ChooseImageHelper(fragment);
    }

    /**
     * Linear search that returns the first value with a matching id, so with duplicate ids the
     * earlier entry wins; null when no list was set or nothing matches.
     */
    public FormValue getFormValue(long formElementId) {
        if (formValues != null) {
            for (FormValue formValue : formValues) {
                if (formValue.id == formElementId) {
                    return formValue;
                }
            }
        }
        return null;
    }

    public void setFormValues(List<FormValue> userFormValues) {
        this.formValues = userFormValues;
    }

    public List<FormValue> getFormValues() {
        return this.formValues;
    }

    /**
     * A text field whose text is the stored valueString; it stays empty when no value exists.
     */
    public LinearLayout getInput(FormElement formElement) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.fragment_gadget_formeditor_input, null);
        setTitle(linearLayout, formElement);
        MaterialEditText materialEditText = (MaterialEditText) linearLayout.findViewById(R.id.edit_text_input);
        FormValue formValue = getFormValue(formElement.id);
        if (formValue != null) {
            materialEditText.setText(formValue.valueString);
        }
        return linearLayout;
    }

    /**
     * The stored string is parsed as day.month.year with dots; Calendar.MONTH is zero-based, so a
     * March value is passed to updateDate as 2, just as the picker expects.
     */
    public LinearLayout getDateselect(FormElement formElement) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.fragment_gadget_formeditor_dateselect, null);
        setTitle(linearLayout, formElement);
        FormValue formValue = getFormValue(formElement.id);
        if (formValue != null) {
            CustomDatePicker customDatePicker = (CustomDatePicker) linearLayout.findViewById(R.id.date_picker);
            Calendar calendar = Calendar.getInstance();

            Date date = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                date = sdf.parse(formValue.valueString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                calendar.setTime(date);
                customDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
        return linearLayout;
    }

    /**
     * The spinner lists the element's options and is moved to the position whose adapter item id
     * equals the stored valueObject id; with no match it stays at its default position.
     */
    public LinearLayout getSelect(FormElement formElement) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.fragment_gadget_formeditor_select, null);
        setTitle(linearLayout, formElement);
        Spinner spinner = (Spinner) linearLayout.findViewById(R.id.spinner);
        ProgramSpinnerAdapter spinnerAdapter = new ProgramSpinnerAdapter(context);
        spinnerAdapter.setData(formElement.selectOptions);
        spinner.setAdapter(spinnerAdapter);

        FormValue formValue = getFormValue(formElement.id);
        if (formValue == null) return linearLayout;

        Value valueObject = formValue.valueObject;
        if (valueObject != null) {
            for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                if (spinnerAdapter.getItemId(i) == valueObject.id) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }

        return linearLayout;
    }

    /**
     * One checkbox per option, with the view id set to the option id; a box is checked when any
     * stored value has the same id, and stays unchecked when there is no stored value.
     */
    public LinearLayout getMultiselect(FormElement formElement) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.fragment_gadget_formeditor_multiselect, null);
        setTitle(linearLayout, formElement);
        List<Value> valueList = null;

        FormValue formValue = getFormValue(formElement.id);
        if (formValue != null) {
            valueList = formValue.valueList;
        }


        LinearLayout linearLayoutCheckBox = (LinearLayout) linearLayout.findViewById(R.id.linear_layout_check_box);
        if (formElement.selectOptions != null) {
            for (SelectOption selectOption : formElement.selectOptions) {
                CheckBox checkBox = (CheckBox) View.inflate(context, R.layout.fragment_gadget_formeditor_multiselect_item, null);
                checkBox.setText(selectOption.title);
                checkBox.setId((int) selectOption.id);
                linearLayoutCheckBox.addView(checkBox);

                if (valueList != null) {
                    for (Value element : valueList) {
                        if (element.id == selectOption.id) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            }
        }

        return linearLayout;
    }

    /**
     * Besides prefilling, this copies the stored path into the FormItem as its image link and
     * loads it into the preview with Glide.
     */
    public LinearLayout getImage(final FormItem formItem) {
        FormElement formElement = formItem.getFormElement();
        final LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.fragment_gadget_formeditor_image, null);
        setTitle(linearLayout, formElement);

        FormValue formValue = getFormValue(formElement.id);
        if (formValue != null) {
            String imagePath = formValue.valueString;

            formItem.setImageLink(imagePath);

            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imageView);
            Glide.with(context).load(imagePath).into(imageView);
        }

        linearLayout.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is recorded before selection starts so that the result later lands in
                // this row and not in another image row.
                currentImageLayout = linearLayout;
                if (chooseImageHelper != null) {
                    chooseImageHelper.selectImage();
                }
            }
        });

        return linearLayout;
    }

    /**
     * The button shows the element title and runs the caller's listener; a stored valueObject is
     * cast to CalendarData and handed to the FormItem.
     */
    public LinearLayout getAlert(FormItem formItem, View.OnClickListener listener) {
        FormElement formElement = formItem.getFormElement();
        final LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.fragment_gadget_formeditor_alert, null);
        setTitle(linearLayout, formElement);
        Button button = (Button) linearLayout.findViewById(R.id.button);
        button.setText(formElement.title);
        button.setOnClickListener(listener);

        FormValue formValue = getFormValue(formElement.id);
        if (formValue != null) {
            CalendarDataModel.CalendarData calendarData = (CalendarDataModel.CalendarData) formValue.valueObject;
            formItem.setCalendarData(calendarData);
        }

        return linearLayout;
    }


    /**
     * The helper turns the request code and intent into a file path or null; nothing changes when
     * it returns null or no image row was tapped yet.
     */
    public void processActivityResult(int requestCode, Intent data) {
        String tempImagePath = null;
        if (chooseImageHelper != null) {
            tempImagePath = chooseImageHelper.onActivityResult(requestCode, data);
        }

        if (tempImagePath != null && currentImageLayout != null) {
            ((TextView) currentImageLayout.findViewById(R.id.text_view_path)).setText(tempImagePath);

            ImageView imageView = (ImageView) currentImageLayout.findViewById(R.id.imageView);
            Glider.show(context, new File(tempImagePath), imageView);
        }
    }

    public LinearLayout getDivider() {
        return (LinearLayout) View.inflate(context, R.layout.divider, null);
    }

    /**
     * The header is set only if the layout has one; help text is shown only when titleHelp is
     * non-empty, otherwise the help view keeps the layout's visibility.
     */
    private void setTitle(LinearLayout linearLayout, FormElement formElement) {
        TextView tvHeader = (TextView) linearLayout.findViewById(R.id.header);
        if (tvHeader != null) {
            tvHeader.setText(formElement.title);
        }

        if (!TextUtils.isEmpty(formElement.titleHelp)) {
            TextView tvHelp = (TextView) linearLayout.findViewById(R.id.help);
            if (tvHelp != null) {
                tvHelp.setText(formElement.titleHelp);
                tvHelp.setVisibility(View.VISIBLE);
            }
        }
    }

}
