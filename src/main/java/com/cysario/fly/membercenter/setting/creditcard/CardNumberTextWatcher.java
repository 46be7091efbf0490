package com.cysario.fly.membercenter.setting.creditcard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a card number field in groups of four digits ("1234 5678 9012 3456"), at most sixteen
 * digits (a stored card's hidden digits are X); the readers strip everything but digits again.
 */
public class CardNumberTextWatcher implements TextWatcher {
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // A stored card shows only its tail, the rest as X.
        String digits = s.toString().replaceAll("[^0-9X]", "");
        if (digits.length() > 16) {
            digits = digits.substring(0, 16);
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }
}
