/*
 * Parameters for one page of an event's promo deal list, serialized by Gson under the listed keys
 * on top of DefaultParams. Instances come only from Builder, whose non-null defaults mean every
 * field has a value even when its setter is not called. Numbers are carried as strings, so the
 * page offset passed as an int is converted once in the builder.
 */
package com.cysario.fly.event.model;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetEventPromoDealListRequest extends DefaultParams implements Serializable {


    /**
     * eventId  活動Id
     */
    @SerializedName("eventId")
    private String eventId;
    /**
     * category  第二層分類
     */
    @SerializedName("category")
    private String category;
    /**
     * subCategory  第三層分類
     */
    @SerializedName("subCategory")
    private String subCategory;
    /**
     * type 分類type(是否為策展大雷)
     */
    @SerializedName("type")
    private String type;
    /**
     * getAll 是否請求所有資料
     */
    @SerializedName("getAll")
    private Boolean getAll;
    /**
     * startIndex 從幾的index開始取
     */
    @SerializedName("startIndex")
    private String startIndex;

    /**
     * Copies the builder's values once, so changing the builder afterwards does not alter an
     * already built request.
     */
    private GetEventPromoDealListRequest(Builder builder) {

        eventId = builder.eventId;
        category = builder.category;
        subCategory = builder.subCategory;
        type = builder.type;
        getAll = builder.getAll;
        startIndex = builder.startIndex;
    }

    /**
     * Builder for {@code GetEventPromoDealListRequest} instances.
     */
    public static class Builder {

        /**
         * Defaults used when a setter is skipped; getAll starts false.
         */
        private String eventId = "";
        private String category = "";
        private String subCategory = "";
        private String type = "";
        private Boolean getAll = false;
        private String startIndex = "";

        /**
         * Can be called more than once; each call yields a separate request with the builder's
         * current values.
         */
        public GetEventPromoDealListRequest build() {
            return new GetEventPromoDealListRequest(this);
        }

        public GetEventPromoDealListRequest.Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public GetEventPromoDealListRequest.Builder setEventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public GetEventPromoDealListRequest.Builder setGetAll(boolean getAll) {
            this.getAll = getAll;
            return this;
        }

        /**
         * Converts the offset to text, for example 20 becomes "20".
         */
        public GetEventPromoDealListRequest.Builder setStartIndex(int startIndex) {
            this.startIndex = String.valueOf(startIndex);
            return this;
        }

        public GetEventPromoDealListRequest.Builder setSubCategory(String subCategory) {
            this.subCategory = subCategory;
            return this;
        }

        public GetEventPromoDealListRequest.Builder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
