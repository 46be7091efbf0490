package com.cysario.fly;

/**
 * Values are item indexes in the drawer menu. None (-1) means no item is selected.
 */
public enum NavigationEnum {
    None(-1),
    Home(0),
    MemberCenter(1),
    Box(2),
    Message(3),
    FAVORITE(4),
    Other(5),
    /** The "my RF cards" page of the older drawer (NavigationActivity); not in the current menu. */
    RfCard(-2);

    private int value;

    NavigationEnum(int value){
        this.value = value;
    }

    /**
     * Unknown values give None.
     */
    public static NavigationEnum getNavigationEnum(int value){
        for(NavigationEnum navigationEnum : NavigationEnum.values()){
            if(value == navigationEnum.getValue()){
                return navigationEnum;
            }
        }
        return NavigationEnum.None;
    }

    public int getValue() {
        return value;
    }
}
