/*
 * Shows a card number with its first twelve digits hidden. getTransformation wraps the shown text
 * in a CharSequence that puts the character with code 8226 in place of each masked position
 * whenever a character is read, and passes length and subSequence through to the original text.
 */
package com.cysario.fly.membercenter.setting.creditcard;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class CardNumberMaskTransformation extends PasswordTransformationMethod {

    private class MaskedCharSequence implements CharSequence {
        private CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            this.source = source;
        }

        // Masks the first three groups of four digits; separators and the last character stay visible.
        public char charAt(int index) {
            // Example for "1234 5678 9012 3456" (length 19): indices 0–3, 5–8 and 10–13 are
            // masked, while 4, 9, 14 and 15–18 pass through. The last-index test comes first, so
            // in a four-character text index 3 shows even though it lies in a masked range.
            if (index == this.source.length() - 1 || ((index <= -1 || index >= 4) && (index <= 4 || index >= 9) && (index <= 9 || index >= 14))) {
                return this.source.charAt(index);
            }
            return 8226;
        }

        public int length() {
            return this.source.length();
        }

        public CharSequence subSequence(int start, int end) {
            return this.source.subSequence(start, end);
        }
    }

    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }
}
