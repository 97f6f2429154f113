// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction (Places SDK,
// needs Google's servers): a row of the stand-in address list that matches the typed text.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String query;

    /** Made by the PlacesClient stand-in; query is the typed text, marked in the texts. */
    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** "Zeil 106"; as in the SDK, the style (may be null) is set on the part that matches the query. */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return mark(primaryText, matchStyle);
    }

    /** The city, e.g. "Frankfurt am Main", marked like the primary text. */
    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return mark(secondaryText, matchStyle);
    }

    private SpannableString mark(String text, CharacterStyle matchStyle) {
        SpannableString spannable = new SpannableString(text);
        if (matchStyle != null && !query.isEmpty()) {
            int start = text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
            if (start >= 0) {
                spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
