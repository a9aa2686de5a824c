/*
 * Builds a four-field numeric passcode pad. Each on-screen digit button writes into whichever
 * field has focus and moves focus to the next field, and the erase button steps focus back. Once
 * all four fields hold a digit, the subclass hook onPasscodeEntered runs. onCreate must finish
 * before any listener fires, because it looks up the fields and builds the filter array they
 * share. The fields accept no keyboard input type, each keeps at most one digit, and touching a
 * field clears it.
 */
package com.jalbero.mobileplatform.lockapp;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

/**
 * Generic activity which shows numeric keyboard for passcode input
 */
public abstract class AbstractPasscodeKeyboardActivity extends BaseActivity {
    /**
     * Four passcode input editors
     */
    protected EditText pincodeField1 = null;
    protected EditText pincodeField2 = null;
    protected EditText pincodeField3 = null;
    protected EditText pincodeField4 = null;
    /**
     * Filter to accept only one digit
     */
    protected InputFilter[] pincodeFilters = null;
    /**
     * Message label
     */
    protected TextView topMessage = null;
    protected TextView errorMessage = null;
    protected LinearLayout backButton = null;
    protected TextView submitButton = null;
    protected TextView titleView = null;

    /**
     * Digit buttons listener
     */
    private View.OnClickListener digitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Maps the pressed button's id to its digit; onCreate attaches this listener only to
            // button0 through button9.
            int digit;
            switch (view.getId()) {
                case R.id.button0:
                    digit = 0;
                    break;
                case R.id.button1:
                    digit = 1;
                    break;
                case R.id.button2:
                    digit = 2;
                    break;
                case R.id.button3:
                    digit = 3;
                    break;
                case R.id.button4:
                    digit = 4;
                    break;
                case R.id.button5:
                    digit = 5;
                    break;
                case R.id.button6:
                    digit = 6;
                    break;
                case R.id.button7:
                    digit = 7;
                    break;
                case R.id.button8:
                    digit = 8;
                    break;
                case R.id.button9:
                    digit = 9;
                    break;
                default:
                    digit = -1;
                    break;
            }
            // Focus marks the current position: the digit goes into the focused field, then focus
            // moves on and the next field is emptied so it can take a fresh digit. The fourth
            // field keeps focus, so a further press overwrites its digit. Example: with focus on
            // field 1, pressing 1, 2, 3, 4 fills each field in turn and leaves focus on field 4.
            if (pincodeField1.isFocused()) {
                pincodeField1.setText(String.valueOf(digit));
                pincodeField2.requestFocus();
                pincodeField2.setText("");
            } else if (pincodeField2.isFocused()) {
                pincodeField2.setText(String.valueOf(digit));
                pincodeField3.requestFocus();
                pincodeField3.setText("");
            } else if (pincodeField3.isFocused()) {
                pincodeField3.setText(String.valueOf(digit));
                pincodeField4.requestFocus();
                pincodeField4.setText("");
            } else if (pincodeField4.isFocused()) {
                pincodeField4.setText(String.valueOf(digit));
            }
            // Checked after every press, not only when field 4 is written, because a touch can
            // empty an earlier field. The hook runs when the last empty field is filled, and again
            // on later presses while all four stay filled, unless the subclass clears them.
            if (pincodeField4.getText().toString().length() > 0
                    && pincodeField3.getText().toString().length() > 0
                    && pincodeField2.getText().toString().length() > 0
                    && pincodeField1.getText().toString().length() > 0) {
                onPasscodeEntered();
            }
        }
    };
    /**
     * Runs after the one-character LengthFilter in pincodeFilters. Returning "" rejects the
     * inserted text and null keeps it unchanged. Example: "7" parses to 7 and is kept, "a" throws
     * NumberFormatException and is dropped, and an empty source (a deletion) passes through.
     */
    private InputFilter digitFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            if (charSequence.length() > 1) {
                return "";
            } else if (charSequence.length() == 0) {
                return null;
            } else {
                try {
                    int digit = Integer.parseInt(charSequence.toString());
                    if (digit >= 0 && digit <= 9) {
                        return String.valueOf(digit);
                    } else {
                        return "";
                    }
                } catch (NumberFormatException e) {
                    return "";
                }
            }
        }
    };

    /**
     * Touch listener to clear current passcode digit on touch
     */
    private View.OnTouchListener clearOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Clears on every touch event delivered, not only the first.
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
            // Returning false leaves the event unconsumed, so the field's normal touch handling,
            // such as taking focus, still runs.
            return false;
        }
    };

    /**
     * pincodeFilters must already be built, as onCreate does, before this is called. TYPE_NULL
     * means input comes only from the on-screen buttons, and the password transformation masks
     * each digit.
     */
    protected void configurePinField(EditText field) {
        field.setInputType(InputType.TYPE_NULL);
        field.setFilters(pincodeFilters);
        field.setOnTouchListener(clearOnTouchListener);
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Activity creation routine
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        setContentLayout(R.layout.app_passcode_keyboard);
        topMessage = (TextView) findViewById(R.id.top_message);
        errorMessage = (TextView) findViewById(R.id.error_message);
        // Starts with an empty error line; subclasses fill it on failures.
        errorMessage.setText("");
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        titleView = (TextView) findViewById(R.id.title);

        // An optional "message" extra replaces the layout's default prompt.
        Bundle params = getIntent().getExtras();
        if (params != null) {
            String message = params.getString("message");
            if (message != null) {
                topMessage.setText(message);
            }
        }
        // Order matters: the length limit cuts input to one character before digitFilter checks
        // that it is a digit.
        pincodeFilters = new InputFilter[2];
        pincodeFilters[0] = new InputFilter.LengthFilter(1);
        pincodeFilters[1] = digitFilter;
        pincodeField1 = (EditText) findViewById(R.id.pincode_1);
        configurePinField(pincodeField1);
        pincodeField2 = (EditText) findViewById(R.id.pincode_2);
        configurePinField(pincodeField2);
        pincodeField3 = (EditText) findViewById(R.id.pincode_3);
        configurePinField(pincodeField3);
        pincodeField4 = (EditText) findViewById(R.id.pincode_4);
        configurePinField(pincodeField4);

        ((Button) findViewById(R.id.button0)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button1)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button2)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button3)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button4)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button5)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button6)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button7)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button8)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button9)).setOnClickListener(digitListener);
        ((Button) findViewById(R.id.button_erase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Erase clears the field before the focused one and moves focus there. With focus
                // on field 4, a digit already in field 4 stays until it is overwritten or touched.
                if (pincodeField1.isFocused()) {
                    // nothing to erase before the first field
                } else if (pincodeField2.isFocused()) {
                    pincodeField1.requestFocus();
                    pincodeField1.setText("");
                } else if (pincodeField3.isFocused()) {
                    pincodeField2.requestFocus();
                    pincodeField2.setText("");
                } else if (pincodeField4.isFocused()) {
                    pincodeField3.requestFocus();
                    pincodeField3.setText("");
                }
            }
        });
    }

    /**
     * Called once all four fields are non-empty; implementations read the digits from
     * pincodeField1 to pincodeField4.
     */
    protected abstract void onPasscodeEntered();

    /**
     * Short-duration toast bound to this activity.
     */
    protected void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }
}
