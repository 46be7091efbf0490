/*
 * Maps invoice choices to integer codes and to positions in a list of nine options, and translates
 * in both directions. Unknown codes, positions past the end and null all fall back to
 * getDefault(), which picks between two donation choices at random.
 */
package com.cysario.fly.pay;

public enum InvoiceSelectEnum {

    DuplexCode(0),          // 二聯紙本
    DreamDonate(9),
    KataraDonate(1),
    GenesisDonate(2),
    SunshineDonate(3),
    OtherDonate(4),         // 其他
    CellphoneCode(5),       // 手機條碼
    NaturalEvidence(6),     // 自然人憑證
    DuplexCodePaper(7),     // 二聯紙本
    TriplexCodePaper(8);    // 三聯紙本(公司行號)

    int mValue;

    InvoiceSelectEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Position i holds the code shown at text index i. DuplexCodePaper (7) is not in this list, so
     * it has no text index of its own.
     */
    private static final int[] textIndexValues = new int[] {
            DuplexCode.getValue(),
            DreamDonate.getValue(),
            KataraDonate.getValue(),
            GenesisDonate.getValue(),
            SunshineDonate.getValue(),
            OtherDonate.getValue(),
            CellphoneCode.getValue(),
            NaturalEvidence.getValue(),
            TriplexCodePaper.getValue()
    };

    /**
     * Each call draws again, so two calls in a row may return different constants.
     */
    public static InvoiceSelectEnum getDefault() {
        return (Math.random() < 0.5) ? DreamDonate : KataraDonate;
    }

    /**
     * Scans every constant in turn. For example, 8 gives TriplexCodePaper, while 42 falls through
     * to getDefault().
     */
    public static InvoiceSelectEnum getEnumByValue(int value) {
        for (InvoiceSelectEnum item: InvoiceSelectEnum.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return getDefault();
    }

    public static int getInvoiceEnumValueByTextIndex(int textIndex) {
        // Index 8 gives 8 (TriplexCodePaper). Index 9 or higher gives 9 or 1, depending on the
        // random default.
        return textIndex < textIndexValues.length ? textIndexValues[textIndex] : getDefault().getValue();
    }

    public static int getInvoiceTextIndexByEnum(InvoiceSelectEnum invo_type){
        if(invo_type == null){
            invo_type = getDefault();
        }
        int value = invo_type.getValue();
        for(int i = 0 ; i<textIndexValues.length;i++){
            if(textIndexValues[i] == value){
                return i;
            }
        }
        // Reached only for a code missing from textIndexValues, so DuplexCodePaper maps to index
        // 0.
        return 0;
    }
}
