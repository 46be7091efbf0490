package com.cysario.fly.e7lifepay.model;

import com.cysario.fly.app.utility.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 17LifePay setting local data.<br>
 */

public class CysaRioPaySettingDTO implements Serializable {

    String TAG = getClass().getSimpleName();

    @SerializedName("defaultCard")
    private CysaRioPayCreditSaveDTO defaultCard;
    @SerializedName("savedCards")
    private List<CysaRioPayCreditSaveDTO> saveDTOList;
    public boolean isSoundOn = true;

    private int ErrorCount;

    /**
     * Add credit card.
     *
     * @param cardDTO the card dto
     */
    public void addCreditCard(CysaRioPayCreditSaveDTO cardDTO) {
        if (getDefaultCardKey() == null) {
            // if empty then set default card
            setDefaultCreditCard(cardDTO);
        }
        cardDTO.setStatus(CreditCardStatusEnum.Active);
        getAllCreditCard().add(cardDTO);
    }

    /**
     * Update All Credit Cards and merges the previously stored cards.
     *
     * @param cardDTOList the card dto list
     */
    public void updateAllCreditCard(List<CreditCardResponseDTO> cardDTOList) {
        if (saveDTOList == null) {
            saveDTOList = new ArrayList<>();
        }
        if (cardDTOList != null && cardDTOList.size() != 0) {
            List<CysaRioPayCreditSaveDTO> disabledList = new ArrayList<>();
            List<CysaRioPayCreditSaveDTO> newList = new ArrayList<>();
            List<CysaRioPayCreditSaveDTO> activeList = new ArrayList<>();

            boolean[] isExistArray = new boolean[cardDTOList.size()];

            for (int i = 0; i < saveDTOList.size(); i++) {
                CysaRioPayCreditSaveDTO creditCardSaveDTO = saveDTOList.get(i);

                // if saveDTO cardKey exists, set status as Active
                // and put in activeList
                boolean isExist = false;
                String cardKey = creditCardSaveDTO.getCardKey();
                for (int j = 0; j < cardDTOList.size(); j++) {
                    if (cardKey.equals(cardDTOList.get(j).getCardKey())) {
                        isExist = true;
                        isExistArray[j] = true;
                        creditCardSaveDTO.setStatus(CreditCardStatusEnum.Active);
                        activeList.add(creditCardSaveDTO);
                        break;
                    }
                }

                // if saveDTO cardKey does not exist, set status as Disabled
                // and put in disabled list to put after active list
                if (!isExist) {
                    creditCardSaveDTO.setStatus(CreditCardStatusEnum.Disable);
                    disabledList.add(creditCardSaveDTO);
                    // if it is the default card, clear the default card.
                    if (getDefaultCardKey() != null && cardKey.equals(getDefaultCardKey())) {
                        setDefaultCreditCard(null);
                    }
                }
            }

            // add the new non-registered cards to saveDTOList
            for (int i = 0; i < isExistArray.length; i++) {
                if (!isExistArray[i]) {
                    CysaRioPayCreditSaveDTO creditCardSaveDTO = new CysaRioPayCreditSaveDTO();
                    creditCardSaveDTO.toCysaRioPayCreditSaveDTO(cardDTOList.get(i));
                    creditCardSaveDTO.setStatus(CreditCardStatusEnum.Active);
                    newList.add(creditCardSaveDTO);
                }
            }

            // order: active cards, then new cards, then disabled cards.
            saveDTOList.clear();
            saveDTOList.addAll(activeList);
            saveDTOList.addAll(newList);
            saveDTOList.addAll(disabledList);
        } else {
            for (int i = 0; i < saveDTOList.size(); i++) {
                saveDTOList.get(i).setStatus(CreditCardStatusEnum.Disable);
            }
            setDefaultCreditCard(null);
        }
    }

    /**
     * Gets all credit card.
     *
     * @return the all credit card
     */
    public List<CysaRioPayCreditSaveDTO> getAllCreditCard() {
        if (saveDTOList == null) {
            saveDTOList = new ArrayList<>();
        }
        return saveDTOList;
    }

    /**
     * Remove credit card.
     *
     * @param cardDTO the card dto
     */
    public void removeCreditCard(CysaRioPayCreditSaveDTO cardDTO) {
        try {
            for (int i = 0; i < saveDTOList.size(); i++) {
                String cardKey = saveDTOList.get(i).getCardKey();
                // remove
                if (cardKey.equals(cardDTO.getCardKey())) {
                    saveDTOList.remove(i);
                    if (getDefaultCardKey() != null && cardKey.equals(getDefaultCardKey())) {
                        removeDefaultCreditCard();
                    }
                    break;
                }
            }
        }
        catch (Exception | Error exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Remove credit card.
     * @param cardKey the card key
     */
    public void removeCreditCard(String cardKey) {
        try {
            for (int i = 0; i < saveDTOList.size(); i++) {
                String keyTemp = saveDTOList.get(i).getCardKey();
                // remove
                if (keyTemp.equals(cardKey)) {
                    if (getDefaultCardKey() != null && keyTemp.equals(getDefaultCardKey())) {
                        removeDefaultCreditCard();
                    }
                    saveDTOList.remove(i);
                    break;
                }
            }
        }
        catch (Exception | Error exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Clears the default credit card.
     */
    public void removeDefaultCreditCard() {
        this.defaultCard = null;
    }

    /**
     * Gets default credit card.
     *
     * @return the default credit card
     */
    public CysaRioPayCreditSaveDTO getDefaultCreditCard() {
        return this.defaultCard;
    }

    /**
     * Set default credit card.
     *
     * @param defaultCard the default card
     */
    public void setDefaultCreditCard(CysaRioPayCreditSaveDTO defaultCard) {
        this.defaultCard = defaultCard;
    }

    /**
     * Gets default card key.
     *
     * @return the default card key
     */
    public String getDefaultCardKey() {
        return defaultCard == null ? null : defaultCard.getCardKey();
    }

    /**
     * Returns whether a default credit card is set.
     *
     * @return boolean
     */
    public boolean isHasCreditCardSet() {
        return defaultCard != null;
    }

    /**
     * Gets error count.
     *
     * @return the error count
     */
    public int getErrorCount() {
        return ErrorCount;
    }

    /**
     * Sets error count.
     *
     * @param errorCount the error count
     */
    public void setErrorCount(int errorCount) {
        ErrorCount = errorCount;
    }

    public boolean isSoundEnable() {
        return isSoundOn;
    }

    /**
     * Controls whether sound is enabled.
     *
     * @param soundOn the sound on
     */
    public void setIsSoundOn(boolean soundOn) {
        this.isSoundOn = soundOn;
    }

    /**
     * Returns if the credit card of default is about to expire in the next three months.
     *
     * @return boolean
     */
    public boolean willExpiredAfter3Month() {
        CysaRioPayCreditSaveDTO setting = getDefaultCreditCard();

        if (setting != null) {
            if (setting.getYear().isEmpty() || setting.getMonth().isEmpty()) {
                return false;
            }

            try {//check ExpireDate
                boolean isExpired;
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int year_2 = year / 100 * 100;
                year = year - year_2;
                int month = cal.get(Calendar.MONTH) + 1;
                int cardYear = Integer.parseInt(setting.getYear()) - year;
                int cardMonth = Integer.parseInt(setting.getMonth());
                isExpired = cardYear * 12 + cardMonth - month <= 3;

                return isExpired;
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
    }
}
