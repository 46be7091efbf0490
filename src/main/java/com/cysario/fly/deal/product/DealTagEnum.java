package com.cysario.fly.deal.product;

public enum DealTagEnum {

    None(-1),
    TwentFourHr(1), // old list and deal pages only; value fills the table's gap
    TwentFourHrSend(7), // old list and deal pages only; value fills the table's gap
    FiveStart(2),
    FourStast(3),
    UseAfterBuy(4),
    OverTenThousand(5),
    OverThousand(6),
    CanUseDiscountCode(34),
    StorePickUp(35),
    PiinStar(23),
    PiinVisa(24),
    PiinValentines(28),
    Piin88(29),
    PiinMoon(30),
    PiinFlower(31),
    PiinMonthly(32),
    CouponGroup(33),
    CoffeeDeposit(36),
    PCHome24H(37);

    private int value;

    private DealTagEnum(int value) {
        this.value = value;
    }

    /**
     * Looks up by the tag ID, not by ordinal or declaration order. Any unknown ID maps to None,
     * the same as an ID of -1.
     */
    public static DealTagEnum getDealTagEnum(int tagID) {
        DealTagEnum[] values = values();

        for (DealTagEnum value : values) {
            if (tagID == value.getValue()) {
                return value;
            }
        }

        return None;
    }

    public int getValue() {
        return value;
    }
}
