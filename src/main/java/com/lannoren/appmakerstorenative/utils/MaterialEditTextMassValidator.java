/*
 * Collects MaterialEditText fields and validates them together. Small validators cover common form
 * rules: not empty, email, minimum length, optional email and login characters. validate runs each
 * field's own validators, so rules attached through add(view, validator) take part.
 */
package com.lannoren.appmakerstorenative.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Patterns;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MaterialEditTextMassValidator {

    private ArrayList<MaterialEditText> mViews = new ArrayList<>();

    public void add(MaterialEditText mView) {
        mViews.add(mView);
    }

    public void add(MaterialEditText mView, METValidator validator) {
        mView.addValidator(validator);
        add(mView);
    }

    public boolean validate() {
        boolean result = true;
        // There is no early exit: every field is validated even after one fails. The result is
        // true only if all pass, and an empty list gives true.
        for (MaterialEditText view: mViews) {
            if(!view.validate())
                result = false;
        }
        return result;
    }

    public static class EmptyValidator extends METValidator{


        public EmptyValidator(String errorMessage) {
            super(errorMessage);
        }

        /**
         * The boolean argument is not used by these validators.
         */
        @Override
        public boolean isValid(CharSequence charSequence, boolean b) {
            // Fails for null or zero-length text; text of only spaces passes.
            return !TextUtils.isEmpty(charSequence);
        }
    }

    public static class EmailValidator extends METValidator {

        public EmailValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        public boolean isValid(CharSequence charSequence, boolean b) {
            return Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
        }
    }

    public static class LengthValidator extends METValidator {

        private int length;

        public LengthValidator(@NonNull String errorMessage, int length) {
            super(errorMessage);
            this.length = length;
        }

        @Override
        public boolean isValid(@NonNull CharSequence charSequence, boolean b) {
            // This is a minimum, not an exact, length: with length 6, "abc12" fails and "abc123"
            // passes.
            return charSequence.length() >= length;
        }
    }


    public static class EmptyOrIsEmailValidator extends METValidator {

        public EmptyOrIsEmailValidator(@NonNull String errorMessage) {
            super(errorMessage);
        }

        @Override
        public boolean isValid(@NonNull CharSequence charSequence, boolean b) {
            // An empty field passes, which makes the field optional, but any text entered must be
            // an email.
            return TextUtils.isEmpty(charSequence) || Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
        }
    }

    public static class LoginLettersValidator extends  METValidator{

        public LoginLettersValidator(@NonNull String errorMessage) {
            super(errorMessage);
        }
        @Override
        public boolean isValid(@NonNull CharSequence charSequence, boolean b) {
            // Allows 3 to 100 characters, each an ASCII letter, digit, underscore or hyphen: "ab"
            // and "a.b" fail, and "user_1" passes.
            Pattern p = Pattern.compile("^[a-zA-Z0-9_-]{3,100}$");
            return p.matcher(charSequence).matches();
        }
    }
}
