/*
 * Serializable Gson record that pairs a receiver display name with the full card message under the
 * JSON key CardData.
 */
package com.cysario.fly.mgm.card.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardDetailDTO implements Serializable
{
	@SerializedName("ReceiveName")
	private String ReceiveName;
	/**
	 * The field is named like its type; the accessors read and write this nested record directly.
	 */
	@SerializedName("CardData")
	private CardDataDTO CardDataDTO;

	public CardDataDTO getCardDataDTO()
	{
		return CardDataDTO;
	}

	public String getReceiveName()
	{
		return ReceiveName;
	}

	public void setCardDataDTO(CardDataDTO cardData)
	{
		CardDataDTO = cardData;
	}

	public void setReceiveName(String receiveName)
	{
		ReceiveName = receiveName;
	}
}
