/*
 * Groups the option items a shopper picked with a quantity. The id grows by concatenating each
 * added option's id, so the same options added in the same order give the same id. The purchasable
 * limit is the smallest limit among the options.
 */
package com.cysario.fly.pay.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingItem implements Serializable {

    private String id;  //由多個 OptionItem 組成，所以是 OptionItemID 的累計
    private int quantity;
    private List<CheckOutDTO.OptionItemDTO> optionItems;

    public ShoppingItem() {
        this.id = "";
        this.optionItems = new ArrayList<CheckOutDTO.OptionItemDTO>();
    }

    public void addOptionItem(CheckOutDTO.OptionItemDTO optionItem) {
        // No separator is used and order matters: options A then B give "AB", while B then A give
        // "BA".
        id += optionItem.getId();
        optionItems.add(optionItem);
    }

    public void addQuantity(int quantity) {
        // Adds to the current count. setQuantity replaces it instead.
        this.quantity += quantity;
    }

    public String getId() {
        return id;
    }

    // 從選項中，取得各選項限制數量中的最小值
    public int getLimit() {
        // With no options the loop never runs and the limit is 0. Limits 5, 3 and 8 yield 3.
        int limit = 0;

        for (int idx = 0; idx < optionItems.size(); ++idx) {
            CheckOutDTO.OptionItemDTO optionItemDTO = optionItems.get(idx);

            if (idx == 0) {
                limit = optionItemDTO.getLimit();
            } else {
                limit = Math.min(limit, optionItemDTO.getLimit());
            }
        }

        return limit;
    }

    public List<CheckOutDTO.OptionItemDTO> getOptionItems() {
        return optionItems;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

}
