// Stand-in for com.rilixtech.widget.countrycodepicker.CountryCodePicker (CountryCodePicker, not
// served by the package registry): a Spinner of a few country calling codes, usable from XML.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

/** Lists the codes below as "+49 DE" etc.; 49 (Germany) is selected at first. */
public class CountryCodePicker extends Spinner {

    private static final String[] CODES = {"49", "43", "41", "48", "420", "380", "44", "1"};
    private static final String[] COUNTRIES = {"DE", "AT", "CH", "PL", "CZ", "UA", "GB", "US"};

    private EditText phoneNumberView;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] labels = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            labels[i] = "+" + CODES[i] + " " + COUNTRIES[i];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** Remembers the phone field; the stand-in does not format the number typed there. */
    public void registerPhoneNumberTextView(EditText editText) {
        phoneNumberView = editText;
    }

    /** Selects the code; an unknown code leaves the selection as it is. */
    public void setCountryForPhoneCode(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(String.valueOf(code))) {
                setSelection(i);
                return;
            }
        }
    }

    /** The selected calling code, digits only, e.g. "49". */
    public String getSelectedCountryCode() {
        return CODES[getSelectedItemPosition()];
    }
}
