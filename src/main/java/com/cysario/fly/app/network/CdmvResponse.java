/*
 * Generic envelope for a response with Code, Data, Message and version info. Its Deserializer
 * fills the envelope by hand instead of by field mapping, keeping Data as raw JSON text and
 * reading version info only when it is present.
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
public class CdmvResponse<T>
{
    @SerializedName("Code")
    public Integer code;
    
    @SerializedName("Data")
    public T data;
    
    @SerializedName("Message")
    public String message;
    
    @SerializedName("DataVersion")
    public ResponseInfo dataVersion;

    public static class Deserializer implements JsonDeserializer<CdmvResponse>
    {
        @Override
        public CdmvResponse deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException
        {
            // Anything other than a JSON object, such as an array or a JSON null, yields a null
            // response instead of an error.
            if (!json.isJsonObject())
                return null;
            
            CdmvResponse response = new CdmvResponse();
            final JsonObject jObj = (JsonObject) json;
            // Code, Data and Message are required: an absent key makes get return null, and the
            // call after it throws.
            response.code = jObj.get("Code").getAsInt();
            // Data is stored as its JSON text whatever T is, so {"a":1} is stored as that text and
            // a string value keeps its quotes.
            response.data = jObj.get("Data").toString();
            response.message = jObj.get("Message").getAsString();
            
            final JsonElement jsVersion = jObj.get("Version");
            if (jsVersion != null)
            {
                final JsonObject jsObj = jsVersion.getAsJsonObject();
                
                final String item = jsObj.get("Item").getAsString();
                final String version = jsObj.get("Version").getAsString();
                
                response.dataVersion = new ResponseInfo(item, version);
            }

            return response;
        }
    }

}
