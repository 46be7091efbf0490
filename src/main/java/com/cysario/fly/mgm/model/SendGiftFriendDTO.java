/*
 * Recipient entry that adds a contact id and an icon URL to the base friend fields. cloneBaseDTO
 * strips it back to a base object.
 */
package com.cysario.fly.mgm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendGiftFriendDTO extends SendGiftFriendBaseDTO  implements Serializable{
    
    /**
     * The JSON key is spelled "contaceId", so incoming and outgoing data must use that spelling.
     */
    @SerializedName("contaceId")
    private int contactId;
    public int getContactId() {
        return contactId;
    }
    public void setContactId(int pid) {
        this.contactId = pid;
    }
    
    @SerializedName("iconUrl")
    private String iconUrl;
    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String url) {
        this.iconUrl = url;
    }
    
    /**
     * Copies only name, value, type and count. The contact id and icon URL are left out of the new
     * base object.
     */
    public SendGiftFriendBaseDTO cloneBaseDTO() {
	    SendGiftFriendBaseDTO baseDTO = new SendGiftFriendBaseDTO();
	    baseDTO.setName(this.getName());
	    baseDTO.setValue(this.getValue());
	    baseDTO.setType(this.getType());
	    baseDTO.setCount(this.getCount());
	    
	    return baseDTO;
	}
}
