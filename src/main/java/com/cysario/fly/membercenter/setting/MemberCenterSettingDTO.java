/*
 * Holds a member's saved checkout settings: a versioned wrapper (Ver, Data) plus nested
 * serializable types for invoice choices, credit cards and invoice carrier entries.
 * MemberCenterSettingDataVer1 owns lists of cards, triplex and duplex entries, natural evidence
 * codes and cellphone codes, each created on first use. It also keeps a default delivery id, a
 * default card index, and a default invoice type with its index. getDefaultInvoice turns that
 * default into an InvoiceDTO, either through the chosen entry's toInvoiceDTO or through
 * InvoiceDTO.getDefaultDataByType, and wraps it in InvoiceWithType. CreditCardDTO.setNumber stores
 * the card number AES-encrypted with keys read from AppPrefs on every call, and getNumber decrypts
 * it again.
 */
package com.cysario.fly.membercenter.setting;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AesUtility;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.model.user.UserAddressDTO;
import com.cysario.fly.pay.InvoiceSelectEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Versioned container: Ver tags the layout and Data carries the payload as a string.
 */
public class MemberCenterSettingDTO implements Serializable {
    /**
     * Sentinel -1 meaning no default is selected; it seeds both the Integer delivery id and, after
     * unboxing, the int credit card index in MemberCenterSettingDataVer1.
     */
    final public static Integer DEFAULT_INDEX = -1;

    public int Ver = 1;
    public String Data;

    /**
     * Sets version and payload in one call so the two stay paired.
     */
    public void setData(int version, String data) {
        Ver = version;
        Data = data;
    }

    /**
     * Gives e.g. "Ver:1, Data:abc"; a null Data is appended as the text null by StringBuilder.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Ver:");
        sb.append(Ver);
        sb.append(", Data:");
        sb.append(Data);

        return sb.toString();
    }

    /**
     * Flat invoice record; its fields are public and also reachable through the getters and
     * setters, so both paths read and write the same state.
     */
    public static class InvoiceDTO implements Serializable {
        /**
         * Builds the preset invoice for the donation types and DuplexCode. Every supported case
         * sets invoice type "2" and carrier type 0 or 1. Any other type is logged and gives null,
         * so callers must handle null. type must not be null, since switching on a null enum
         * throws NullPointerException.
         */
        public static InvoiceDTO getDefaultDataByType(InvoiceSelectEnum type) {
            InvoiceDTO newDTO = null;

            switch(type) {
                case GenesisDonate:
                    newDTO = new InvoiceDTO();
                    newDTO.setInvoiceType("2");
                    newDTO.setLoveCode("919");
                    newDTO.setCarrierType(0);
                    break;

                // OtherDonate leaves the love code null; getDefaultInvoice fills in the saved love
                // code and name afterwards.
                case OtherDonate:
                    newDTO = new InvoiceDTO();
                    newDTO.setInvoiceType("2");
                    newDTO.setCarrierType(0);
                    break;

                case SunshineDonate:
                    newDTO = new InvoiceDTO();
                    newDTO.setInvoiceType("2");
                    newDTO.setLoveCode("13579");
                    newDTO.setCarrierType(0);
                    break;

                case KataraDonate:
                    newDTO = new InvoiceDTO();
                    newDTO.setInvoiceType("2");
                    newDTO.setLoveCode("23981");
                    newDTO.setCarrierType(0);
                    break;

                case DreamDonate:
                    newDTO = new InvoiceDTO();
                    newDTO.setInvoiceType("2");
                    newDTO.setLoveCode("510");
                    newDTO.setCarrierType(0);
                    break;

                // The only preset with carrier type 1, and it sets no love code.
                case DuplexCode:
                    newDTO = new InvoiceDTO();
                    newDTO.setInvoiceType("2");
                    newDTO.setCarrierType(1);
                    break;

                // Reached by the list-backed types such as CellphoneCode, NaturalEvidence,
                // TriplexCodePaper and DuplexCodePaper; newDTO stays null for them.
                default:
                    LogUtils.logAndRecordError("MemberCenterSettingDTO getDefaultDataByType doesn't support this type:" + type);
            }

            // Shared tail for every preset built above: an empty carrier id and receipts type 0,
            // applied once after the switch instead of in each case.
            if (null != newDTO) {
                newDTO.setCarrierId("");
                newDTO.setReceiptsType(0);
            }

            return newDTO;
        }

        public int mReceiptsType;
        public int mCarrierType;
        public String mCarrierId;              // 條碼
        public String mLoveCode;
        public String mLoveCodeCompanyName;

        public int mVersion = 1;
        public String mInvoiceType;
        public String mCompanyTitle;       // 抬頭
        public String mUnifiedSerialNumber;// 統編
        public boolean mIsEinvoice;        // 是否為電子發票
        public String mInvoiceBuyerName;   // 發票收件人名
        public String mInvoiceBuyerAddress;// 發票收件人地址

        public String getCarrierId() {
            return this.mCarrierId;
        }
        public int getCarrierType() {
            return this.mCarrierType;
        }
        public String getCompanyTitle() {
            return this.mCompanyTitle;
        }
        public String getInvoiceBuyerAddress() {
            return this.mInvoiceBuyerAddress;
        }
        public String getInvoiceBuyerName() {
            return this.mInvoiceBuyerName;
        }
        public String getInvoiceType() {
            return this.mInvoiceType;
        }
        public String getLoveCode() {
            return this.mLoveCode;
        }
        public String getLoveCodeCompanyName() {
            return this.mLoveCodeCompanyName;
        }
        public int getReceiptsType() {
            return this.mReceiptsType;
        }
        public String getUnifiedSerialNumber() {
            return this.mUnifiedSerialNumber;
        }
        public int getVersion() {
            return this.mVersion;
        }
        public boolean isIsEinvoice() {
            return this.mIsEinvoice;
        }

        public void setCarrierId(String carrierId) {
            this.mCarrierId = carrierId;
        }
        public void setCarrierType(int carrierType) {
            this.mCarrierType = carrierType;
        }
        public void setCompanyTitle(String companyTitle) {
            this.mCompanyTitle = companyTitle;
        }
        public void setInvoiceBuyerAddress(String invoiceBuyerAddress) {
            this.mInvoiceBuyerAddress = invoiceBuyerAddress;
        }
        public void setInvoiceBuyerName(String invoiceBuyerName) {
            this.mInvoiceBuyerName = invoiceBuyerName;
        }
        public void setInvoiceType(String invoiceType) {
            this.mInvoiceType = invoiceType;
        }
        public void setLoveCode(String loveCode) {
            this.mLoveCode = loveCode;
        }
        public void setLoveCodeCompanyName(String loveCodeCompanyName) {
            this.mLoveCodeCompanyName = loveCodeCompanyName;
        }
        public void setReceiptsType(int receiptsType) {
            this.mReceiptsType = receiptsType;
        }
        public void setUnifiedSerialNumber(String unifiedSerialNumber) {
            this.mUnifiedSerialNumber = unifiedSerialNumber;
        }
        public void setVersion(int version) {
            this.mVersion = version;
        }
        public void setIsEinvoice(boolean isEinvoice) {
            this.mIsEinvoice = isEinvoice;
        }

        /**
         * Overwrites each field assigned here with fixed sample values and returns this for
         * chaining; mLoveCodeCompanyName keeps its value.
         */
        public InvoiceDTO testData() {
            this.mReceiptsType = 1;
            this.mCarrierType = 1;
            this.mCarrierId = "ABCDE";
            this.mLoveCode = "000";

            this.mVersion = 1;
            this.mInvoiceType = "2";
            this.mCompanyTitle = "ExampleCorp";
            this.mUnifiedSerialNumber = "12345678";
            this.mIsEinvoice = false;
            this.mInvoiceBuyerName = "王小明";
            this.mInvoiceBuyerAddress = "台北市測試路1號1F";

            return this;
        }

        /**
         * Writes one "name = value" line per field through LogUtils.logObject, with null fields
         * shown as null; mLoveCodeCompanyName is not included.
         */
        public void logData() {
            StringBuilder sb = new StringBuilder();

            sb.append("mReceiptsType = ");
            sb.append(this.mReceiptsType);
            sb.append("\nmCarrierType = ");
            sb.append(this.mCarrierType);
            sb.append("\nmCarrierId = ");
            sb.append(this.mCarrierId);
            sb.append("\nmLoveCode = ");
            sb.append(this.mLoveCode);

            sb.append("\nmVersion = ");
            sb.append(this.mVersion);
            sb.append("\nmInvoiceType = ");
            sb.append(this.mInvoiceType);
            sb.append("\nmCompanyTitle = ");
            sb.append(this.mCompanyTitle);
            sb.append("\nmUnifiedSerialNumber = ");
            sb.append(this.mUnifiedSerialNumber);
            sb.append("\nmIsEinvoice = ");
            sb.append(this.mIsEinvoice);
            sb.append("\nmInvoiceBuyerName = ");
            sb.append(this.mInvoiceBuyerName);
            sb.append("\nmInvoiceBuyerAddress = ");
            sb.append(this.mInvoiceBuyerAddress);

            LogUtils.logObject(sb.toString());
        }
    }

    /**
     * Pairs an invoice type with its data, plus an emptiness flag that only setIsEmpty changes.
     */
    public static class InvoiceWithType implements Serializable {
        InvoiceSelectEnum mType = InvoiceSelectEnum.getDefault();
        InvoiceDTO mData = null;
        boolean mIsEmpty;

        /**
         * Package-private no-arg form: default type, null data, mIsEmpty false; getDefaultInvoice
         * returns it when no data could be built.
         */
        InvoiceWithType() {
        }

        /**
         * Data comes from the preset factory, so for a type without a preset mData is null.
         */
        public InvoiceWithType(InvoiceSelectEnum type) {
            this.mType = type;
            this.mData = InvoiceDTO.getDefaultDataByType(type);
        }

        public InvoiceWithType(InvoiceSelectEnum type, InvoiceDTO data) {
            this.mType = type;
            this.mData = data;
        }

        public InvoiceDTO getData() {
            return mData;
        }

        public InvoiceSelectEnum getType() {
            return mType;
        }

        public boolean isEmpty() {
            return mIsEmpty;
        }

        public void setData(InvoiceDTO data) {
            this.mData = data;
        }

        /**
         * Returns this so the flag can be set in the same expression that builds the wrapper.
         */
        public InvoiceWithType setIsEmpty(boolean isEmpty) {
            this.mIsEmpty = isEmpty;
            return this;
        }

        public void setType(InvoiceSelectEnum type) {
            this.mType = type;
        }
    }

    /**
     * Version-1 settings payload. Getters never return null because each list is created through
     * its ensure method. The setAll methods may still install any list, including null, and the
     * next access then replaces a null with a new empty list.
     */
    public static class MemberCenterSettingDataVer1 implements Serializable {
        /**
         * Holds a delivery id starting at DEFAULT_INDEX; it is stored and returned with no check
         * against other data here.
         */
        private Integer mDefaultDeliveryId = DEFAULT_INDEX;
        private int mDefatulCreditCardIndex = DEFAULT_INDEX;// 0 & above is valid, -1 means no default
        /**
         * Position within the list picked by mDefatulInvoiceSelectType; the preset types ignore
         * it.
         */
        private int mDefatulInvoiceIndex = 0;
        private InvoiceSelectEnum mDefatulInvoiceSelectType = InvoiceSelectEnum.getDefault();
        private List<CreditCardDTO> mCreditCardList;
        private List<TriplexCodeDTO> mTriplexCodeList;
        private List<DuplexCodeDTO> mDuplexCodeList;
        private List<NaturalEvidenceDTO> mNaturalEvidenceList;
        private List<CellphoneCodeDTO> mCellphoneCodeList;

        /**
         * Love code and name read only by the OtherDonate branch of getDefaultInvoice;
         * resetDefaultInvoice clears both to "".
         */
        private String mLoveCode = "";
        private String mLoveCodeName = "";

        /**
         * Same lazy pattern as the four ensure methods below: the field is filled on first use,
         * and the live field is returned, not a copy.
         */
        private List<CreditCardDTO> ensureCreditCardList() {
            if (null == mCreditCardList) {
                mCreditCardList = new ArrayList<>();
            }

            return mCreditCardList;
        }

        private List<TriplexCodeDTO> ensureTriplexCodeList() {
            if (null == mTriplexCodeList) {
                mTriplexCodeList = new ArrayList<>();
            }

            return mTriplexCodeList;
        }

        private List<CellphoneCodeDTO> ensureCellphoneCodeList() {
            if (null == mCellphoneCodeList) {
                mCellphoneCodeList = new ArrayList<>();
            }

            return mCellphoneCodeList;
        }

        private List<DuplexCodeDTO> ensureDuplexCodeList() {
            if (null == mDuplexCodeList) {
                mDuplexCodeList = new ArrayList<>();
            }

            return mDuplexCodeList;
        }

        private List<NaturalEvidenceDTO> ensureNaturalEvidenceList() {
            if (null == mNaturalEvidenceList) {
                mNaturalEvidenceList = new ArrayList<>();
            }

            return mNaturalEvidenceList;
        }

        /**
         * Appends at the end, so the new entry's index equals the list size before the call.
         */
        public void addCellphoneCode(CellphoneCodeDTO code) {
            this.ensureCellphoneCodeList().add(code);
        }

        public void addCreditCard(CreditCardDTO creditCard) {
            this.ensureCreditCardList().add(creditCard);
        }

        public void addDuplexCode(DuplexCodeDTO code) {
            this.ensureDuplexCodeList().add(code);
        }

        public void addNaturalEvidence(NaturalEvidenceDTO evidence) {
            this.ensureNaturalEvidenceList().add(evidence);
        }

        public void addTriplexCode(TriplexCodeDTO code) {
            this.ensureTriplexCodeList().add(code);
        }

        /**
         * Removes by position and shifts later entries down by one; an out-of-range index is
         * logged and ignored. The default indexes are not changed here, and the other del methods
         * behave the same way.
         */
        public void delCellphoneCode(int index) {
            try {
                this.ensureCellphoneCodeList().remove(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
            }
        }

        public void delCreditCard(int index) {
            try {
                this.ensureCreditCardList().remove(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
            }
        }

        public void delDuplexCode(int index) {
            try {
                this.ensureDuplexCodeList().remove(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
            }
        }

        public void delNaturalEvidence(int index) {
            try {
                this.ensureNaturalEvidenceList().remove(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
            }
        }

        public void delTriplexCode(int index) {
            try {
                this.ensureTriplexCodeList().remove(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
            }
        }

        /**
         * Returns the live list, so changes made through it land in this object and are saved with
         * it.
         */
        public List<CellphoneCodeDTO> getAllCellphoneCode() {
            return this.ensureCellphoneCodeList();
        }

        public List<CreditCardDTO> getAllCreditCard() {
            return this.ensureCreditCardList();
        }

        public List<DuplexCodeDTO> getAllDuplexCode() {
            return this.ensureDuplexCodeList();
        }

        public List<NaturalEvidenceDTO> getAllNaturalEvidence() {
            return this.ensureNaturalEvidenceList();
        }

        public List<TriplexCodeDTO> getAllTriplexCode() {
            return this.ensureTriplexCodeList();
        }

        /**
         * A negative index means no default and gives null. An out-of-range index also gives null
         * but resets the index to 0. For example, with two cards and index 5, this call returns
         * null and the next call returns the first card.
         */
        public CreditCardDTO getDefatulCreditCard() {
            if (this.mDefatulCreditCardIndex < 0) {
                return null;
            }

            try {
                return this.ensureCreditCardList().get(this.mDefatulCreditCardIndex);
            } catch (IndexOutOfBoundsException e) {
                this.mDefatulCreditCardIndex = 0;
                return null;
            }
        }

        public InvoiceSelectEnum getDefatulInvoiceSelectType() {
            return this.mDefatulInvoiceSelectType;
        }

        public Integer getDefaultDeliveryId() {
            return this.mDefaultDeliveryId;
        }

        /**
         * Builds the invoice for the stored default type. Only the cellphone, natural evidence,
         * triplex and duplex paper cases read mDefatulInvoiceIndex.
         */
        public InvoiceWithType getDefaultInvoice() {
            // Stays null when a list lookup fails or the type has no case; the return line then
            // picks the empty wrapper.
            InvoiceDTO data = null;

            switch (mDefatulInvoiceSelectType) {
                case CellphoneCode:
                    try {
                        // With no entry at the index, get throws. resetDefaultInvoice then sets
                        // the default type and index 0 and clears the love code, so later calls
                        // take the default type's branch.
                        CellphoneCodeDTO cellphone = this.ensureCellphoneCodeList().get(mDefatulInvoiceIndex);
                        data = cellphone.toInvoiceDTO();
                    } catch (IndexOutOfBoundsException e) {
                        resetDefaultInvoice();
                    }
                    break;

                // DuplexCode uses the preset with carrier type 1; the saved duplex entries are
                // read only by DuplexCodePaper below.
                case DuplexCode:
                    data = InvoiceDTO.getDefaultDataByType(mDefatulInvoiceSelectType);
                    break;

                case NaturalEvidence:
                    try {
                        NaturalEvidenceDTO natural = this.ensureNaturalEvidenceList().get(mDefatulInvoiceIndex);
                        data = natural.toInvoiceDTO();
                    } catch (IndexOutOfBoundsException e) {
                        resetDefaultInvoice();
                    }
                    break;

                case TriplexCodePaper:
                    try {
                        TriplexCodeDTO triplex = this.ensureTriplexCodeList().get(mDefatulInvoiceIndex);
                        data = triplex.toInvoiceDTO();
                    } catch (IndexOutOfBoundsException e) {
                        resetDefaultInvoice();
                    }
                    break;

                // The factory returns a non-null preset without a love code for OtherDonate, and
                // the saved code and name are applied to it.
                case OtherDonate:
                    data = InvoiceDTO.getDefaultDataByType(mDefatulInvoiceSelectType);
                    data.setLoveCode(mLoveCode);
                    data.setLoveCodeCompanyName(mLoveCodeName);
                    break;

                // Fixed presets; the factory sets each one's love code, except for types it does
                // not handle.
                case GenesisDonate:
                case SunshineDonate:
                case KataraDonate:
                case DreamDonate:
                    data = InvoiceDTO.getDefaultDataByType(mDefatulInvoiceSelectType);
                    break;

                case DuplexCodePaper:
                    try {
                        DuplexCodeDTO duplex = this.ensureDuplexCodeList().get(mDefatulInvoiceIndex);
                        data = duplex.toInvoiceDTO();
                    } catch (IndexOutOfBoundsException e) {
                        resetDefaultInvoice();
                    }
                    break;

                default:
                    break;
            }

            // On failure the wrapper carries the default type, not the stored one, and null data.
            return null == data ? new InvoiceWithType() : new InvoiceWithType(mDefatulInvoiceSelectType, data);
        }

        /**
         * Replaces the whole list by reference; passing null makes the next access create a new
         * empty list.
         */
        public void setAllCellphoneCode(List<CellphoneCodeDTO> cellphoneCode) {
            this.mCellphoneCodeList = cellphoneCode;
        }

        public void setAllCreditCard(List<CreditCardDTO> creditCard) {
            this.mCreditCardList = creditCard;
        }

        public void setAllDuplexCode(List<DuplexCodeDTO> duplexCode) {
            this.mDuplexCodeList = duplexCode;
        }

        public void setAllNaturalEvidence(List<NaturalEvidenceDTO> naturalEvidence) {
            this.mNaturalEvidenceList = naturalEvidence;
        }

        public void setAllTriplexCode(List<TriplexCodeDTO> triplexCode) {
            this.mTriplexCodeList = triplexCode;
        }

        /**
         * Logs and stores type and index as given; the index is checked only when
         * getDefaultInvoice reads it.
         */
        public void setDefatulInvoice(InvoiceSelectEnum type, int index) {
            LogUtils.logObject("MemberCenterSettingDTO setDefatulInvoice Enum:" + type + ", index:" + index);

            this.mDefatulInvoiceSelectType = type;
            this.mDefatulInvoiceIndex = index;
        }

        /**
         * Any int is stored; a negative value makes getDefatulCreditCard return null.
         */
        public void setDefaultCreditCardIndex(int creditCardIndex) {
            LogUtils.logObject("MemberCenterSettingDTO setDefaultCreditCardIndex index:" + creditCardIndex);

            this.mDefatulCreditCardIndex = creditCardIndex;
        }

        public void setDefaultDeliveryId(Integer id) {
            LogUtils.logObject("MemberCenterSettingDTO setDefaultDeliveryId deliveryId:" + id);

            this.mDefaultDeliveryId = id;
        }

        /**
         * Read only by the OtherDonate branch of getDefaultInvoice.
         */
        public void setLoveCodeInvoice(String loveCode, String loveCodeName) {
            this.mLoveCode = loveCode;
            this.mLoveCodeName = loveCodeName;
        }

        // IMPORTANT : Need to counter the situation when index is greater than
        // the list size due to unknown reason
        public void updateCellphoneCode(int index, CellphoneCodeDTO code) {
            CellphoneCodeDTO target;
            try {
                target = this.ensureCellphoneCodeList().get(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
                return;
            }
            // Changes the existing entry in place through its update method, so the list keeps its
            // size and order.
            target.update(code);
        }

        /**
         * Copies the card into the entry at index through CreditCardDTO.update, which decrypts the
         * source number and encrypts it again into the target. An out-of-range index is logged and
         * nothing changes.
         */
        public void updateCreditCard(int index, CreditCardDTO creditCard) {
            CreditCardDTO target;
            try {
                target = this.ensureCreditCardList().get(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
                return;
            }
            target.update(creditCard);
        }

        public void updateDuplexCode(int index, DuplexCodeDTO code) {
            DuplexCodeDTO target;
            try {
                target = this.ensureDuplexCodeList().get(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
                return;
            }
            target.update(code);
        }

        public void updateNaturalEvidence(int index, NaturalEvidenceDTO evidence) {
            NaturalEvidenceDTO target;
            try {
                target = this.ensureNaturalEvidenceList().get(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
                return;
            }
            target.update(evidence);
        }

        /**
         * TriplexCodeDTO.update copies the Address reference, so the stored entry then shares its
         * UserAddressDTO with the argument.
         */
        public void updateTriplexCode(int index, TriplexCodeDTO code) {
            TriplexCodeDTO target;
            try {
                target = this.ensureTriplexCodeList().get(index);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logException(e);
                return;
            }
            target.update(code);
        }

        /**
         * Prints the default indexes and the five lists, a null list as null; the invoice type and
         * love code fields are not included.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("==== MemberCenterSettingDataVer1 ====\n");
            sb.append("mDefaultDeliveryId:");
            sb.append(this.mDefaultDeliveryId);
            sb.append("\nmDefatulCreditCardIndex:");
            sb.append(this.mDefatulCreditCardIndex);
            sb.append("\nmDefatulInvoiceIndex:");
            sb.append(this.mDefatulInvoiceIndex);
            sb.append("\nmCreditCardList:");
            sb.append(this.mCreditCardList);
            sb.append("\nmTriplexCodeList:");
            sb.append(this.mTriplexCodeList);
            sb.append("\nmDuplexCodeList:");
            sb.append(this.mDuplexCodeList);
            sb.append("\nmNaturalEvidenceList:");
            sb.append(this.mNaturalEvidenceList);
            sb.append("\nmCellphoneCodeList:");
            sb.append(this.mCellphoneCodeList);

            return sb.toString();
        }

        /**
         * Used by getDefaultInvoice when the stored index has no entry. It goes back to the
         * default type with index 0 and an empty love code, through the logging setter.
         */
        private void resetDefaultInvoice() {
            this.setDefatulInvoice(InvoiceSelectEnum.getDefault(), 0);
            this.setLoveCodeInvoice("", "");
        }
    }

    /**
     * Card record. setNumber keeps mNumber as AES ciphertext, while name, year, month and bank
     * name are stored as plain strings.
     */
    public static class CreditCardDTO implements Serializable {
        private String mNumber = "";
        private String mName = "";
        private String mYear = "";
        private String mMonth = "";
        private String mBankName = "";

        /**
         * Looks the bank up from the first six digits of the decrypted number and caches the
         * result. This happens only when no name is cached and the number is longer than six
         * characters. A null name is returned as "". The getNumber call also rewrites mNumber
         * through setNumber.
         */
        public String getBankName() {
            String bankNumber = this.getNumber();
            if (this.mBankName.equals("") && bankNumber.length() > 6) {
                this.mBankName = FlyTextUtils.findBankName(bankNumber.substring(0, 6));
            }

            return null == this.mBankName ? "" : this.mBankName;
        }

        /**
         * Returns "" for empty, null or "{no data}" storage, or when the decrypted number fails
         * FlyTextUtils.isValidCreditCard. Otherwise it keeps the characters from index 12 on, e.g.
         * 4111111111111111 gives XXXX-XXXX-XXXX-1111.
         */
        public String getMaskedNumber() {
            String cardNumber;

            if (null == mNumber || mNumber.isEmpty() || "{no data}".equals(mNumber)) {
                return "";
            }
            cardNumber = getNumber();

            // mask only a valid credit card number
            if (!FlyTextUtils.isValidCreditCard(cardNumber)) {
                return "";
            }
            return "XXXX-XXXX-XXXX-" + cardNumber.substring(12);
        }

        public String getMonth() {
            return mMonth;
        }

        public String getName() {
            return mName;
        }

        /**
         * Decrypts mNumber with the member-id key pair from AppPrefs in up to three tries, each
         * with a different last argument. A try runs only if the previous one returned null. A
         * success is written back through setNumber. Empty or "{no data}" storage gives "" without
         * decrypting. An exception is logged and gives "" unless a try had already succeeded.
         */
        public String getNumber() {
            AppPrefs prefs = new AppPrefs(FlyApp.getInstance());
            String decryptCardNumber = "";
            // from encrypt
            try {
                if (FlyTextUtils.isNullOrEmpty(mNumber) || "{no data}".equals(mNumber)) return "";
                
                //first: use UTF8
                decryptCardNumber = AesUtility.decryptAesStrict(mNumber, prefs.getMemberIdKeyPadSeven(), prefs.getMemberIdKeyPadOne());

                // A null from the first try means it failed; the retry passes null as the last
                // argument.
                if (decryptCardNumber == null) {
                    LogUtils.logAndRecordMessage("Decrypt by using UTF-8 failed, to use default");
                    decryptCardNumber = AesUtility.decryptAesStrict(mNumber, prefs.getMemberIdKeyPadSeven(), null);
                }

                if (decryptCardNumber == null) {
                    LogUtils.logAndRecordMessage("Decrypt by using default failed, to use ASCII");
                    decryptCardNumber = AesUtility.decryptAesStrict(mNumber, prefs.getMemberIdKeyPadSeven(), "ASCII");
                }

                // store again, encrypted with the current key
                if (decryptCardNumber != null) {
                    setNumber(decryptCardNumber);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // If all three tries returned null, null is mapped to "" here.
            return FlyTextUtils.isNullOrEmpty(decryptCardNumber)? "" : decryptCardNumber;
        }
        
        /**
         * Variant that reads the account-id key pair and uses decryptAesStrictWithCharset for the
         * second and third tries. If all three return null, it makes one more try with the no-data
         * key pair. Each success is written back through setNumber, which encrypts with the
         * member-id pair, so mNumber ends up under that pair.
         */
        public String getNumber61219() {
            AppPrefs prefs = new AppPrefs(FlyApp.getInstance());
            String decryptCardNumber = "";
            // from encrypt
            try {
                if (FlyTextUtils.isNullOrEmpty(mNumber)) return "";
                if ("{no data}".equals(mNumber)) return "";

                //first: use UTF8 
                decryptCardNumber = AesUtility.decryptAesStrict(mNumber, prefs.getAccountIdKeyPadSeven(), prefs.getAccountIdKeyPadOne());
                if (decryptCardNumber == null) {
                    LogUtils.logAndRecordMessage("Decrypt by using UTF-8 failed, to use default");
                    decryptCardNumber = AesUtility.decryptAesStrictWithCharset(mNumber, prefs.getAccountIdKeyPadSeven(), prefs.getAccountIdKeyPadOne(), null);
                }

                if (decryptCardNumber == null) {
                    LogUtils.logAndRecordMessage("Decrypt by using default failed, to use ASCII");
                    decryptCardNumber = AesUtility.decryptAesStrictWithCharset(mNumber, prefs.getAccountIdKeyPadSeven(), prefs.getAccountIdKeyPadOne(), "ASCII");
                }

                // store again, encrypted with the current key
                if (decryptCardNumber != null) {
                    setNumber(decryptCardNumber);
                }
                
            } catch (Exception e) {
                // Here an exception returns at once and skips the no-data key try below.
                LogUtils.logException(e);
                return FlyTextUtils.isNullOrEmpty(decryptCardNumber)? "" : decryptCardNumber;
            }
            // Reached only without an exception; null means every try with the account-id pair
            // failed.
            if (decryptCardNumber == null) {
                try {
                    decryptCardNumber = AesUtility.decryptAesStrict(mNumber, prefs.getNoDataKeyPadSeven(), prefs.getNoDataKeyPadOne());
                    // store again, encrypted with the current key
                    if (decryptCardNumber != null) {
                        setNumber(decryptCardNumber);
                    }

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            return FlyTextUtils.isNullOrEmpty(decryptCardNumber)? "" :decryptCardNumber;

        }

        public String getYear() {
            return mYear;
        }

        /**
         * True when number, year or month is non-empty; unlike isEmpty, the name is not checked.
         */
        public boolean isDataValid() {
            return !FlyTextUtils.isNullOrEmpty(mNumber)
                    || !FlyTextUtils.isNullOrEmpty(mYear)
                    || !FlyTextUtils.isNullOrEmpty(mMonth);
        }

        /**
         * Returns true only when name, number, year and month are all empty, and false when at
         * least one of them is non-empty.
         */
        public boolean isEmpty() {
            return FlyTextUtils.isNullOrEmpty(mName)
                    && FlyTextUtils.isNullOrEmpty(mNumber)
                    && FlyTextUtils.isNullOrEmpty(mYear)
                    && FlyTextUtils.isNullOrEmpty(mMonth);

        }

        /**
         * Stores null as "", which keeps the equals check in getBankName from running on null.
         */
        public void setBankName(String bankName) {
            this.mBankName = (bankName == null) ? "" : bankName;
        }

        /**
         * 修改帳號設定
         */
        public void setCreditCard(String name, String number, String year, String month, String bankName) {
            // setNumber runs first and encrypts the number. The bank name is stored as given, and
            // an empty one lets getBankName fill it in from the number later.
            this.setNumber(number);
            this.setName(name);
            this.setMonth(month);
            this.setYear(year);
            this.setBankName(bankName);
        }

        public void setMonth(String month) {
            this.mMonth = month;
        }

        public void setName(String name) {
            this.mName = name;
        }

        /**
         * Empty, null or "{no data}" input stores "", and any other input is encrypted with the
         * member-id key pair. An encryption exception or a null or empty result also stores "", so
         * mNumber is never null after this call.
         */
        public void setNumber(String number) {
            AppPrefs prefs = new AppPrefs(FlyApp.getInstance());
            // AES
            try {
                if (FlyTextUtils.isNullOrEmpty(number) || "{no data}".equals(number)) {
                    mNumber = "";
                } else {
                    mNumber = AesUtility.encryptAesStrict(number, prefs.getMemberIdKeyPadSeven(), prefs.getMemberIdKeyPadOne());
                }
            } catch (Exception e) {
                this.mNumber = "";
                LogUtils.logException(e);
            }
            if (FlyTextUtils.isNullOrEmpty(mNumber)) {
                this.mNumber = "";
            }
        }

        public void setYear(String year) {
            this.mYear= year;
        }

        /**
         * Prints the stored ciphertext of the number, not the card number, with the other fields.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("mNumber[");
            sb.append(this.mNumber);
            sb.append("], mYear[");
            sb.append(this.mYear);
            sb.append("], mMonth[");
            sb.append(this.mMonth);
            sb.append("], mName[");
            sb.append(this.mName);
            sb.append("], mBankName[");
            sb.append(this.mBankName);
            sb.append(']');

            return sb.toString();
        }

        /**
         * Reads through data's getters, so the source number is decrypted (and written back in
         * data) and then encrypted again into this card. data.getBankName may look the name up
         * from the number before it is copied.
         */
        public void update(CreditCardDTO data) {
            this.setCreditCard(data.getName(), data.getNumber(), data.getYear(), data.getMonth(), data.getBankName());
        }
    }

    /**
     * Entry with title, serial, name and address that toInvoiceDTO turns into an invoice.
     */
    public static class TriplexCodeDTO implements Serializable {
        public UserAddressDTO getAddress() {
            return Address;
        }

        /**
         * Returns "" when Address is null, otherwise the address's complete form.
         */
        public String getCompletedAddress() {
            return null == Address ? "" : this.Address.getCompleteAddress();
        }

        public String getName() {
            return Name;
        }

        public String getSerial() {
            return Serial;
        }

        public String getTitle() {
            return Title;
        }

        /**
         * Fills fixed sample values, including a sample address, and returns this.
         */
        public TriplexCodeDTO testData() {
            this.Title = "SampleTitle";
            this.Serial = "26471747";
            this.Name = "MyName";
            this.Address = new UserAddressDTO().testData();

            return this;
        }

        /**
         * Maps title to company title and serial to unified serial number, and name and complete
         * address to the buyer fields. The carrier, invoice and receipts type codes are fixed
         * values here.
         */
        public InvoiceDTO toInvoiceDTO() {
            InvoiceDTO target = new InvoiceDTO();
            target.setCompanyTitle(this.Title);
            target.setUnifiedSerialNumber(this.Serial);
            target.setInvoiceBuyerName(this.Name);
            target.setInvoiceBuyerAddress(this.getCompletedAddress());
            target.setCarrierType(0);
            target.setInvoiceType("3");
            target.setReceiptsType(15);

            return target;
        }

        /**
         * Uses Object's toString, which gives the class name and hash, not the fields.
         */
        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Copies every field from data and returns this. Address is copied by reference, so both
         * entries then share one UserAddressDTO.
         */
        public TriplexCodeDTO update(TriplexCodeDTO data) {
            this.Title = data.Title;
            this.Serial = data.Serial;
            this.Name = data.Name;
            this.Address = data.Address;

            return this;
        }

        // address
        public UserAddressDTO Address = new UserAddressDTO();
        // name
        public String Name = "";
        // serial no
        public String Serial = "";
        // title
        public String Title = "";
    }

    /**
     * Holds a single carrier code string.
     */
    public static class NaturalEvidenceDTO implements Serializable {
        public String getCode() {
            return this.Code;
        }

        /**
         * Clears the code and returns this for chaining.
         */
        public NaturalEvidenceDTO resetCode() {
            this.Code = "";

            return this;
        }

        public NaturalEvidenceDTO testData() {
            this.Code = "AA12345678901234";

            return this;
        }

        /**
         * Puts the code into carrier id with carrier type 3 and receipts type 0; the other fields
         * of the result keep their defaults.
         */
        public InvoiceDTO toInvoiceDTO() {
            InvoiceDTO target = new InvoiceDTO();
            target.setCarrierId(this.Code);
            target.setCarrierType(3);
            target.setReceiptsType(0);

            return target;
        }

        /**
         * Uses Object's toString, not the code value.
         */
        @Override
        public String toString() {
            return super.toString();
        }

        public NaturalEvidenceDTO update(NaturalEvidenceDTO data) {
            this.Code = data.Code;

            return this;
        }

        public String Code = "";
    }

    /**
     * Entry with a name and address but no title or serial, unlike TriplexCodeDTO.
     */
    public static class DuplexCodeDTO implements Serializable {
        public UserAddressDTO getAddress() {
            return Address;
        }

        public String getCompletedAddress() {
            return null == this.Address ? "" : Address.getCompleteAddress();
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }

        public DuplexCodeDTO testData() {
            this.Name = "Name";
            this.Address = new UserAddressDTO().testData();

            return this;
        }

        /**
         * Maps the name and complete address to the buyer fields, with invoice type "2", carrier
         * type 0 and receipts type 0.
         */
        public InvoiceDTO toInvoiceDTO() {
            InvoiceDTO target = new InvoiceDTO();
            target.setInvoiceBuyerName(this.getName());
            target.setInvoiceBuyerAddress(this.getCompletedAddress());
            target.setCarrierType(0);
            target.setInvoiceType("2");
            target.setReceiptsType(0);

            return target;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Copies the name and the Address reference from data, so both entries share one address
         * object, and returns this.
         */
        public DuplexCodeDTO update(DuplexCodeDTO data) {
            this.Name = data.Name;
            this.Address = data.Address;

            return this;
        }

        // address
        public UserAddressDTO Address = new UserAddressDTO();
        // name
        public String Name = "";
    }

    /**
     * Holds a single carrier code string, like NaturalEvidenceDTO, but its conversion uses a
     * different carrier type.
     */
    public static class CellphoneCodeDTO implements Serializable {
        public String getCode() {
            return this.Code;
        }

        public CellphoneCodeDTO resetCode() {
            this.Code = "";

            return this;
        }

        public CellphoneCodeDTO testData() {
            this.Code = "/1234567";

            return this;
        }

        /**
         * The code becomes the carrier id with carrier type 2, where NaturalEvidenceDTO uses 3.
         */
        public InvoiceDTO toInvoiceDTO() {
            InvoiceDTO dto = new InvoiceDTO();
            dto.setCarrierId(this.Code);
            dto.setCarrierType(2);
            dto.setReceiptsType(0);

            return dto;
        }

        /**
         * Uses Object's toString, not the code value.
         */
        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Copies the code from data and returns this; updateCellphoneCode uses it to change a
         * stored entry in place.
         */
        public CellphoneCodeDTO update(CellphoneCodeDTO data) {
            this.Code = data.Code;

            return this;
        }

        public String Code = "";
    }
}
