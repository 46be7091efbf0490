/*
 * Serializable holder whose public Messages list carries the loaded message records.
 */
package com.cysario.fly.message.model;

import java.io.Serializable;
import java.util.List;

public class MessageCollectionDTO implements Serializable {
  public List<MessageLoadDTO> Messages;
}
