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
    Other(5);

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
