package com.cysario.fly.mgm.send.model;

/**
 * 預設的存取資料模型
 */
public class DefaultSendGiftModel implements SendGiftModel {
}
