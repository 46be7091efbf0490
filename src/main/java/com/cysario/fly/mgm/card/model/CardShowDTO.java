/*
 * Serializable view state for showing a card page: style, gift message, gift and quantity, sender
 * and receiver, plus flags for preview, receiving, a bottom description and the reply or send
 * buttons. Unlike CardDataDTO it has no Gson annotations. Its fields are package-private, so
 * same-package code can set them directly, and the send time is a Date rather than a string. Unset
 * flags default to false and quantity to zero.
 */
package com.cysario.fly.mgm.card.model;

import com.cysario.fly.mgm.model.GiftInfoDTO;

import java.io.Serializable;
import java.util.Date;

public class CardShowDTO implements Serializable
{
	String id;
	String accessCode;
	String pageTitle;
	CardStyleDTO cardStyleDTO;

	/**
	 * Gift message
	 */
	String content;
	/**
	 * setGiftInfoDTO writes both this field and quantity in one call.
	 */
	GiftInfoDTO giftInfoDTO;
	int quantity;

	/**
	 * Sender message
	 */
	Date sendTime;
	String senderName;
	String receiverName;

	/**
	 * Display whether current page is displayed in preview mode
	 */
	boolean isPreview;

	/**
	 * Display whether card can be received
	 */
	boolean isReceiveable;

	/**
	 * Flag and text for the bottom description are independent fields, so setting one never
	 * changes the other.
	 */
	boolean isShowBottomDescTitle;
	String bottomDescString;

	/**
	 * Reply and send button flags, each independent and false until set.
	 */
	boolean isShowReplyBtn;
	boolean isShowSendBtn;

	public String getAccessCode()
	{
		return accessCode;
	}

	public String getBottomDescString()
	{
		return bottomDescString;
	}

	public CardStyleDTO getCardStyleDTO()
	{
		return cardStyleDTO;
	}

	public String getContent()
	{
		return content;
	}

	public GiftInfoDTO getGiftInfoDTO()
	{
		return giftInfoDTO;
	}

	public String getId()
	{
		return id;
	}

	public String getPageTitle()
	{
		return pageTitle;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public String getReceiverName()
	{
		return receiverName;
	}

	public Date getSendTime()
	{
		return sendTime;
	}

	public String getSenderName()
	{
		return senderName;
	}

	public boolean isPreview()
	{
		return isPreview;
	}

	public boolean isReceiveable()
	{
		return isReceiveable;
	}

	public boolean isShowBottomDescTitle()
	{
		return isShowBottomDescTitle;
	}

	public boolean isShowReplyBtn()
	{
		return isShowReplyBtn;
	}

	public boolean isShowSendBtn()
	{
		return isShowSendBtn;
	}

	public void setAccessCode(String accessCode)
	{
		this.accessCode = accessCode;
	}

	public void setBottomDescString(String bottomDescString)
	{
		this.bottomDescString = bottomDescString;
	}

	public void setCardStyleDTO(CardStyleDTO cardStyleDTO)
	{
		this.cardStyleDTO = cardStyleDTO;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * Writes the gift, then routes quantity through setQuantity so both change together; a null
	 * gift is stored as given.
	 */
	public void setGiftInfoDTO(GiftInfoDTO giftInfoDTO, int quantity)
	{
		this.giftInfoDTO = giftInfoDTO;
		this.setQuantity(quantity);
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setPageTitle(String pageTitle)
	{
		this.pageTitle = pageTitle;
	}

	public void setPreview(boolean isPreview)
	{
		this.isPreview = isPreview;
	}

	/**
	 * Also called by setGiftInfoDTO; stores any int, including zero or negative, with no check.
	 */
	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	public void setReceiveable(boolean isReceiveable)
	{
		this.isReceiveable = isReceiveable;
	}

	public void setReceiverName(String receiverName)
	{
		this.receiverName = receiverName;
	}

	public void setSendTime(Date sendTime)
	{
		this.sendTime = sendTime;
	}

	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}

	public void setShowBottomDescTitle(boolean isShowBottomDescTitle)
	{
		this.isShowBottomDescTitle = isShowBottomDescTitle;
	}

	public void setShowReplyBtn(boolean isShowReplyBtn)
	{
		this.isShowReplyBtn = isShowReplyBtn;
	}

	public void setShowSendBtn(boolean isShowSendBtn)
	{
		this.isShowSendBtn = isShowSendBtn;
	}
}
