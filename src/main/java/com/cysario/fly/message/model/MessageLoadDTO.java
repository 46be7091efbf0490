/*
 * Serializable bean for one message: subject, content, send time, read flag, id and a list of
 * PokeballDTO items, each with a getter and setter that read or replace the field directly.
 */
package com.cysario.fly.message.model;

import com.cysario.fly.pokeball.model.PokeballDTO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MessageLoadDTO implements Serializable {
  private String Content;
  private int Id;
  /**
   * A Boolean object rather than a boolean, so it is null until set; unboxing a null getIsRead()
   * into a boolean throws NullPointerException.
   */
  private Boolean IsRead;
  /**
   * The setter stores the caller's list itself, so later changes to that list show through the
   * getter; Java serialization also needs the list and its elements to be serializable.
   */
  private List<PokeballDTO> PokeballList;
  private Date SendTime;
  private String Subject;

  public String getContent() {
    return this.Content;
  }

  public int getId() {
    return this.Id;
  }

  public Boolean getIsRead() {
    return this.IsRead;
  }

  public List<PokeballDTO> getPokeballList() {
    return this.PokeballList;
  }

  public Date getSendTime() {
    return this.SendTime;
  }

  public String getSubject() {
    return this.Subject;
  }

  public void setContent(String paramString) {
    this.Content = paramString;
  }

  public void setId(int paramInt) {
    this.Id = paramInt;
  }

  public void setIsRead(Boolean paramBoolean) {
    this.IsRead = paramBoolean;
  }

  public void setPokeballList(List<PokeballDTO> paramList) {
    this.PokeballList = paramList;
  }

  public void setSendTime(Date paramDate) {
    this.SendTime = paramDate;
  }

  public void setSubject(String paramString) {
    this.Subject = paramString;
  }
}
