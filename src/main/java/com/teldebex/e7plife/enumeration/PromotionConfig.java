/*
 * Groups four int-backed enums for voucher promotions, each pairing every constant with a fixed
 * integer code. Each enum fills a static code-to-constant map once its constants exist, so getKey
 * turns a code, such as one read from server data, back into its constant. For a code no constant
 * uses, getKey gives null. VoucherEventMode also gives each mode a fixed Chinese description
 * through toString.
 */
package com.teldebex.e7plife.enumeration;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps Android lint from flagging the Integer-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class PromotionConfig 
{
    public static enum VoucherPromoType
    {
    	Seller(0),
    	Voucher(1);
    	
    	private int value;
    	/**
    	 * Codes must stay unique across constants; a duplicate would leave only the later constant
    	 * reachable through getKey.
    	 */
    	private static final Map<Integer, VoucherPromoType> valueMap = new HashMap<Integer, VoucherPromoType>();
    	
    	/**
    	 * Filled here rather than in the constructor, because enum constants are built before the
    	 * static map field is initialized.
    	 */
    	static
    	{
    		for ( VoucherPromoType item : EnumSet.allOf(VoucherPromoType.class))
    		{
    			valueMap.put(item.getValue(), item);
    		}
    	}

    	private VoucherPromoType(int value)
    	{
    		this.value = value;
        }
    	public int getValue() { return this.value; }
    	
    	/**
    	 * An unknown code, for example 5, gives null, so callers must check the result before
    	 * switching on it.
    	 */
    	public static VoucherPromoType getKey(int value){
        	return valueMap.get(value);
        }
    }
    
    public static enum VoucherEventMode
    {
        None(0),
        NoEventLimitQuantyOnlyOneTime(1),
    	EventLimitQuantityOnlyOneTime(2),
    	EventLimitQuantityNoUsingTimes(3);
    	
    	private int value;
    	/**
    	 * Same code-to-constant map as in VoucherPromoType; codes 0 to 3 are valid here.
    	 */
    	private static final Map<Integer, VoucherEventMode> valueMap = new HashMap<Integer, VoucherEventMode>();
    	
    	static
    	{
    		for ( VoucherEventMode item : EnumSet.allOf(VoucherEventMode.class))
    		{
    			valueMap.put(item.getValue(), item);
    		}
    	}

    	private VoucherEventMode(int value)
    	{
    		this.value = value;
        }
    	public int getValue() { return this.value; }
    	
    	public static VoucherEventMode getKey(int value){
        	return valueMap.get(value);
        }
    	
    	@Override
    	public String toString()
    	{
    		// Looking up this constant's own code always finds a constant while codes stay unique.
    		// The default branch only runs for a constant added without a case, and then it gives
    		// the constant's name.
    		switch(VoucherEventMode.getKey(value))
    		{
    		case None:
    			return "起訖區間，無其他規則";
    		case NoEventLimitQuantyOnlyOneTime:
    			return "不限發送總量，但限制每人一次";
    		case EventLimitQuantityOnlyOneTime:
    			return "以活動做發送總量限制，並限制每人使用一次";
    		case EventLimitQuantityNoUsingTimes:
    			return "以活動做發送總量限制，不限制每人使用次數";
    			default:
    			return super.toString();		}
    	}
    }
    
    public static enum VoucherOrderStatus
    {
    	Initial(0),
    	Used(1);
    	
    	private int value;
    	/**
    	 * Maps codes 0 and 1; getKey gives null for anything else.
    	 */
    	private static final Map<Integer, VoucherOrderStatus> valueMap = new HashMap<Integer, VoucherOrderStatus>();

    	static
    	{
    		for ( VoucherOrderStatus item : EnumSet.allOf(VoucherOrderStatus.class))
    		{
    			valueMap.put(item.getValue(), item);
    		}
    	}

    	private VoucherOrderStatus(int value)
    	{
    		this.value = value;
        }
    	public int getValue() { return this.value; }
    	
    	public static VoucherOrderStatus getKey(int value){
        	return valueMap.get(value);
        }
    }
    
    public static enum VoucherCollectStatus
    {
    	Initial(0),
    	Disabled(1);
    	
    	private int value;
    	/**
    	 * Maps codes 0 and 1; getKey gives null for anything else.
    	 */
    	private static final Map<Integer, VoucherCollectStatus> valueMap = new HashMap<Integer, VoucherCollectStatus>();
    	
    	static
    	{
    		for ( VoucherCollectStatus item : EnumSet.allOf(VoucherCollectStatus.class))
    		{
    			valueMap.put(item.getValue(), item);
    		}
    	}

    	private VoucherCollectStatus(int value)
    	{
    		this.value = value;
        }
    	public int getValue() { return this.value; }
    	
    	public static VoucherCollectStatus getKey(int value){
        	return valueMap.get(value);
        }
    }
}
