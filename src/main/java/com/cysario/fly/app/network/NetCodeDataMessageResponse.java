/*
 * Envelope for a response with Code, Data, Message and optional version info, where Data is held
 * as unparsed JSON text for a handler to decode later with its own type. When the nested
 * Deserializer is registered with the Gson in use, it fills these fields by hand.
 */
package com.cysario.fly.app.network;

import com.cysario.fly.common.model.ResponseInfo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/*
 * {
 * 	"Code" : 0
 * 	, "Data" : {..data..}
 * 	, "Message" : "Message String"
 * 	, "Version" : { "Item":"item name", Version" : "1.0.0" }
 * }
 */
public class NetCodeDataMessageResponse
{
    @SerializedName("Code")
    public Integer code;
    /**
     * Raw JSON of the Data member; TypedResponseHandler and DataErrorResponseHandler parse it into
     * their target type.
     */
    @SerializedName("Data")
    public String data;
    @SerializedName("Message")
    public String message;
    @SerializedName("DataVersion")
    public ResponseInfo dataVersion;

    public static class Deserializer implements JsonDeserializer<NetCodeDataMessageResponse>
    {
        @Override
        public NetCodeDataMessageResponse deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException
        {
            if (!json.isJsonObject())
                return null;

            final NetCodeDataMessageResponse response = new NetCodeDataMessageResponse();
            final JsonObject jObj = (JsonObject) json;
            response.code = jObj.get("Code").getAsInt();
            // toString yields JSON text, so a Data string such as ok is stored with its
            // surrounding quotes and needs a JSON decode to drop them.
            response.data = jObj.get("Data").toString();
            response.message = jObj.get("Message").getAsString();
            
            // Version info is optional, but when a Version object is present, its Item and Version
            // keys must both be there.
            JsonElement jsVersion = jObj.get("Version");
            if (jsVersion != null)
            {
                JsonObject jsObj = jsVersion.getAsJsonObject();
                
                String item = jsObj.get("Item").getAsString();
                String version = jsObj.get("Version").getAsString();
                
                response.dataVersion = new ResponseInfo(item, version);
            }

            return response;
        }
    }

}
