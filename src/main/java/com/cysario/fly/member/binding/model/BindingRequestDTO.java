/*
 * Builds the request body for a binding call from an account id, password, token and sign type,
 * which Gson writes under the server's key names.
 */
package com.cysario.fly.member.binding.model;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindingRequestDTO extends DefaultParams implements Serializable {
    /**
     * The JSON key differs from the field name, so renaming the field is safe but changing the
     * annotation value changes the request.
     */
    @SerializedName("pezMemId")
    private String pezID;
    @SerializedName("pezPassword")
    private String pezPassword;
    @SerializedName("token")
    private String token;
    @SerializedName("SignType")
    private String type;

    /**
     * Copies all four builder values, so the DTO never holds a value the builder did not have.
     */
    public BindingRequestDTO(BindingRequestBuilder builder) {
        this.token = builder.token;
        this.pezID = builder.pezId;
        this.pezPassword = builder.pezPassword;
        this.type = builder.type;
    }

    public String getPezID() {
        return pezID;
    }

    public String getPezPassword() {
        return pezPassword;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public static class BindingRequestBuilder {
        /**
         * Defaults are empty strings, not null. Because Gson drops null fields by default, any
         * field left unset is still sent as "".
         */
        private String token = "";
        private String pezId = "";
        private String pezPassword = "";
        private String type = "";

        /**
         * Each call makes a new DTO from the builder's current values, so one builder can produce
         * several requests.
         */
        public BindingRequestDTO build() {
            return new BindingRequestDTO(this);
        }

        public BindingRequestBuilder withPezId(String pezId) {
            this.pezId = pezId;
            return this;
        }

        public BindingRequestBuilder withPezPassword(String pezPassword) {
            this.pezPassword = pezPassword;
            return this;
        }

        public BindingRequestBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public BindingRequestBuilder withToken(String token) {
            this.token = token;
            return this;
        }
    }
}
