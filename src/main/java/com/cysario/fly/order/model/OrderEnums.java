/*
 * Five enums map the integer codes used for orders and coupons to named constants: delivery
 * method, order status, list filter, coupon kind and coupon use state. Each constant stores its
 * code, and each enum builds a static HashMap from code to constant once, at class initialisation,
 * so getKey is a single map lookup. The enums differ in what getKey returns for a code that has no
 * constant. DeliveryType falls back to ToShop, and OrderStatus and OrderFilterType fall back to
 * None, while CouponType and CouponUsedType return null, which callers must check.
 */
package com.cysario.fly.order.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a holder for the nested enums; it has no state of its own.
 */
public class OrderEnums {
	/**
	 * 配送方式
	 *
	 */
	public enum DeliveryType
	{
		/**
		 * Codes must stay unique within each enum: the static block puts every constant into
		 * valueToType by its code, so a second constant with the same code would replace the first
		 * and getKey could never return it.
		 */
		ToShop(1),			// 至分店取貨
		ToHouse(2);			// 宅配

		private static final Map<Integer,DeliveryType> valueToType = new HashMap<Integer,DeliveryType>();
		/**
		 * Java initialises enum constants before the enum's other static members, so every
		 * constant exists when this loop runs, and the map is full before any getKey call can
		 * reach it.
		 */
		static
		{
			for (DeliveryType type : EnumSet.allOf(DeliveryType.class)) {valueToType.put(type.getValue(), type);}
		}

		private int value;

		private DeliveryType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{            
			return this.value;
		}

		/**
		 * An unrecognised code, for example 0 or 3, falls back to ToShop rather than null, so
		 * callers cannot tell a bad code from a real ToShop.
		 */
		public static DeliveryType getKey(int value)
		{
			if (valueToType.containsKey(value))
				return valueToType.get(value);
			else
				return DeliveryType.ToShop;
		}
	};
	
	
	public enum OrderStatus
	{
		None(0), 
		NotStart(1), 
		FailDeal(2), 
		AtmNotPay(3), 
		AtmOverdue(4), 
		Unused(5), 
		AllUsed(6),
		Overdue(7),
		ToHouse(8),
		WaitForRefund(9), 
		RefundComplete(10),
		Shipped(11),
		TrialPeriodExpired(12),
		Unreturnable(13),
		ExchangeProcessing(14),
		ExchangeSuccess(15),
		ExchangeFailure(16),
		ExchangeCancel(17)
		;

		private static final Map<Integer,OrderStatus> valueToType = new HashMap<Integer,OrderStatus>();
		static
		{
			for (OrderStatus type : EnumSet.allOf(OrderStatus.class)) {valueToType.put(type.getValue(), type);}
		}

		private int value;

		private OrderStatus(int value)
		{
			this.value = value;
		}

		public int getValue()
		{            
			return this.value;
		}

		/**
		 * Any code outside 0 to 17 yields None, the same constant as code 0.
		 */
		public static OrderStatus getKey(int value)
		{
			if (valueToType.containsKey(value))
				return valueToType.get(value);
			else
				return OrderStatus.None;
		}
	};
	
	/**
	 * 過濾類型.
	 *
	 */
	public enum OrderFilterType {
		None(0), // 不篩選狀態
		NotUsed(1), // 未使用
		NotArrived(2), // 未到貨
		FamilyMart(3), // 未使用 FamilyMart
		PPon(4), // 未退貨 P好康
		Product(5), //實體商品
		Event(6), //熟客/方案
		Cancel(7), // 全家提早取消
		Overdue(8), // 超過有效期
		Coupons(9), //未使用+未到貨+未過期 -- 提供給Widget使用
		CouponsWaitToUse(10), //即將在30天內過期尚未使用的ALL可用在遮罩檔次的檔次
		CouponsOverdue(11),//在遮罩狀態下已經過期的ALL檔次;
		Shin_Kong(12),//新光影城檔次; 遮罩用
		FamilyMartCoffee(15), //ppon Coffee
		DepositCoffee(17); //hi life Coffee

		private static final Map<Integer,OrderFilterType> valueToType = new HashMap<Integer,OrderFilterType>();
		static
		{
			for (OrderFilterType type : EnumSet.allOf(OrderFilterType.class)) {valueToType.put(type.getValue(), type);}
		}

		private int value;

		private OrderFilterType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{            
			return this.value;
		}

		/**
		 * Codes 13, 14 and 16 have no constant, so getKey(13) returns None, as does any other
		 * unknown code.
		 */
		public static OrderFilterType getKey(int value)
		{
			if (valueToType.containsKey(value))
				return valueToType.get(value);
			else
				return OrderFilterType.None;
		}
	}
	
	/**
	 * 抵用券種類
	 *
	 */
	public enum CouponType {
		
		NotCounpnDeal(0), //不是抵用券檔次
		ContactCoupon(1), //有聯絡電話顯示PINCode
		FamiPinCode(2), //非系統類商品，超商PIN碼
		FamiBarCode(3), //非系統類商品，超商Barcode
		SellerProvided(4), //提供者自訂
		FamiThreeStageCode(5), //Fami系統類商品
		Shin_Kong(6), //新光影城
		FamilyMartCoffee(7), //API
		DepositCoffee(8), //ExtranetCoupon HiLifeCoffee
		HiLifeCoffee(9),
		FamilyMartCoffeeOne(10), // 全家二維條碼（ MVAR），藍色底
		B2BCoupon(11), // 企業票券
		UrlCoupon(12); // 網址憑證
		
		private static final Map<Integer,CouponType> valueToType = new HashMap<Integer,CouponType>();
		static
		{
			for (CouponType type : EnumSet.allOf(CouponType.class)) {valueToType.put(type.getValue(), type);}
		}

		private int value;

		private CouponType(int value)
		{
			this.value = value;
		}

		/**
		 * Returns null for any code without a constant, for example 13, because this getKey has no
		 * fallback.
		 */
		public static CouponType getKey(int value)
		{
			return valueToType.get(value);
		}
		public int getValue()
		{            
			return this.value;
		}
	}
	
	/**
	 * 費現券使用狀態;
	 *
	 */
	public enum CouponUsedType
	{
		WaitToPass(0), //未達門檻、販賣中
		CanUsed(1), //可使用
		FailDeal(2), //不能使用-檔次未成立
		CouponRefund(3), //退貨
		CouponExpired(4), //憑證過期
		ATMRefund(5), //ATM退款中
		Used(6), //已使用
		WaitForRefund(7), //退貨中, 不可使用
		SpecialCoupon(8), //特殊活動-不可使用(遮罩用)
		FamilyMartCoffee(9); //Ppon Coffee/FamilyMartCoffee
		
		private static final Map<Integer,CouponUsedType> valueToType = new HashMap<Integer,CouponUsedType>();
		static
		{
			for (CouponUsedType type : EnumSet.allOf(CouponUsedType.class)) {valueToType.put(type.getValue(), type);}
		}

		private int value;
		
		private CouponUsedType(int value)
		{
			this.value = value;
		}

		public static CouponUsedType getKey(int value)
		{
			return valueToType.get(value);
		}

		/**
		 * Looks the code up with getKey and maps the constant to its display text; an unknown code
		 * gives the empty string instead of failing.
		 */
		public static String getDescribe(int couponUsedType)
		{
			String desc = "";
			
			CouponUsedType type = getKey(couponUsedType);
			if (type == null) return desc;
			switch(type)
	        {
				case WaitToPass:
					desc = "未達門檻、販賣中";
					break;
				case CanUsed:
					desc = "未使用";
					break;
				case FailDeal:
					desc = "不能使用-檔次未成立";
					break;
				case CouponRefund:
					desc = "退貨";
					break;
				case CouponExpired:
					desc = "憑證過期";
					break;
				case ATMRefund:
					desc = "ATM退款中";
					break;
				case Used:
					desc = "已使用";
					break;
				case WaitForRefund:
					desc = "退貨中";
					break;
				case SpecialCoupon:
					desc = "特殊活動-不能使用";
					break;
				// FamilyMartCoffee gives the empty string, the same result as an unknown code.
				case FamilyMartCoffee:
					desc = "";
					break;
					
	    	}
	        
	        return desc;
		}
		
		public int getValue()
		{            
			return this.value;
		}
		
		/**
		 * Because toString returns the display text rather than the constant name, concatenation
		 * and logging show that text, and FamilyMartCoffee prints as an empty string; use name()
		 * to get the identifier.
		 */
		@Override
        public String toString()
        {
            return getDescribe(this.value);
        }
	}
}
