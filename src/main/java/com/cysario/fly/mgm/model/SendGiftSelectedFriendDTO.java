/*
 * Groups selected recipients into four lists: typed-in entries, Google contacts, SIM contacts and
 * Facebook friends.
 */
package com.cysario.fly.mgm.model;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class SendGiftSelectedFriendDTO implements Serializable {
    /**
     * Each list starts empty, so getters return a non-null list unless a setter has stored null.
     */
    private ArrayList<SendGiftFriendDTO> inputList = new ArrayList<SendGiftFriendDTO>();
    private ArrayList<SendGiftFriendDTO> googleList = new ArrayList<SendGiftFriendDTO>();
    private ArrayList<SendGiftFriendDTO> simList = new ArrayList<SendGiftFriendDTO>();
    private ArrayList<SendGiftFriendDTO> facebookList = new ArrayList<SendGiftFriendDTO>();
    
    /**
     * Returns the stored list itself, so adding to or removing from it changes this object's
     * selection.
     */
    public ArrayList<SendGiftFriendDTO> getFacebookList() {
        return facebookList;
    }
    public ArrayList<SendGiftFriendDTO> getGoogleList() {
        return googleList;
    }
    public ArrayList<SendGiftFriendDTO> getInputList() {
        return inputList;
    }
    public ArrayList<SendGiftFriendDTO> getSimList() {
        return simList;
    }
    
    /**
     * Replaces the stored reference without copying. Later changes made by the caller to the
     * passed list show up here.
     */
    public void setFacebookList(ArrayList<SendGiftFriendDTO> facebookList) {
        this.facebookList = facebookList;
    }
    public void setGoogleList(ArrayList<SendGiftFriendDTO> googleList) {
        this.googleList = googleList;
    }
    public void setInputList(ArrayList<SendGiftFriendDTO> inputList) {
        this.inputList = inputList;
    }
    public void setSimList(ArrayList<SendGiftFriendDTO> simList) {
        this.simList = simList;
    }
    
}
