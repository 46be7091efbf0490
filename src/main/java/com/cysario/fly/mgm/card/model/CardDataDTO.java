/*
 * Serializable card message record filled from JSON by Gson, where each field's SerializedName
 * gives its PascalCase JSON key. Sender, receiver and reference ids and the send, receive and read
 * times arrive as raw strings and are stored unparsed. The card's look is a nested CardStyleDTO.
 * The accessors only read and write fields, with no checks or conversion.
 */
package com.cysario.fly.mgm.card.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardDataDTO implements Serializable
{
	@SerializedName("Id")
	private String Id;
	@SerializedName("SenderName")
	private String SenderName;
	@SerializedName("SenderId")
	private String SenderId;
	/**
	 * Times stay as the JSON strings; nothing here parses or validates their format.
	 */
	@SerializedName("ReceiveTime")
	private String ReceiveTime;
	@SerializedName("SendTime")
	private String SendTime;
	@SerializedName("ReadTime")
	private String ReadTime;
	@SerializedName("ReceiverId")
	private String ReceiverId;
	/**
	 * Primitive flags read false, and MessageType reads zero, when their keys are absent from the
	 * JSON.
	 */
	@SerializedName("IsRead")
	private boolean IsRead;
	@SerializedName("IsDeleted")
	private boolean IsDeleted;
	/**
	 * The JSON key is TemplateCard although the field and its accessors say Template; changing the
	 * annotation would stop Gson filling it.
	 */
	@SerializedName("TemplateCard")
	private CardStyleDTO Template;
	@SerializedName("MessageType")
	private int MessageType;
	@SerializedName("ReferTargetGuid")
	private String ReferTargetGuid;
	@SerializedName("ReferMessageId")
	private String ReferMessageId;
	@SerializedName("Message")
	private String Message;

	public String getId()
	{
		return Id;
	}

	public String getMessage()
	{
		return Message;
	}

	public int getMessageType()
	{
		return MessageType;
	}

	public String getReadTime()
	{
		return ReadTime;
	}

	public String getReceiveTime()
	{
		return ReceiveTime;
	}

	public String getReceiverId()
	{
		return ReceiverId;
	}

	public String getReferMessageId()
	{
		return ReferMessageId;
	}

	public String getReferTargetGuid()
	{
		return ReferTargetGuid;
	}

	public String getSendTime()
	{
		return SendTime;
	}

	public String getSenderId()
	{
		return SenderId;
	}

	public String getSenderName()
	{
		return SenderName;
	}

	public CardStyleDTO getTemplate()
	{
		return Template;
	}

	/**
	 * The boolean accessors drop the Is prefix, so isDeleted/setDeleted and isRead/setRead pair
	 * with IsDeleted and IsRead.
	 */
	public boolean isDeleted()
	{
		return IsDeleted;
	}

	public boolean isRead()
	{
		return IsRead;
	}

	public void setDeleted(boolean isDeleted)
	{
		IsDeleted = isDeleted;
	}

	public void setId(String id)
	{
		Id = id;
	}

	public void setMessage(String message)
	{
		Message = message;
	}

	public void setMessageType(int messageType)
	{
		MessageType = messageType;
	}

	public void setRead(boolean isRead)
	{
		IsRead = isRead;
	}

	public void setReadTime(String readTime)
	{
		ReadTime = readTime;
	}

	public void setReceiveTime(String receiveTime)
	{
		ReceiveTime = receiveTime;
	}

	public void setReceiverId(String receiverId)
	{
		ReceiverId = receiverId;
	}

	public void setReferMessageId(String referMessageId)
	{
		ReferMessageId = referMessageId;
	}

	public void setReferTargetGuid(String referTargetGuid)
	{
		ReferTargetGuid = referTargetGuid;
	}

	public void setSendTime(String sendTime)
	{
		SendTime = sendTime;
	}

	public void setSenderId(String senderId)
	{
		SenderId = senderId;
	}

	public void setSenderName(String senderName)
	{
		SenderName = senderName;
	}

	public void setTemplate(CardStyleDTO cardTemplate)
	{
		Template = cardTemplate;
	}
}
