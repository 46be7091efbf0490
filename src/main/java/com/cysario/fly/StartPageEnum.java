/*
 * Maps start-page int codes to constants. getStartPageEnum scans every constant in turn and
 * returns None for any code without a match; getStartPageEnum(5) gives None.
 */
package com.cysario.fly;

public enum StartPageEnum {
  None(-1),
  Home(0),
  InStore(87),
  Delivery(88),
  Travel(90),
  Spa(89),
  FamilyMart(91),
  Coupon(999),
  RfCard(998);
  
  private int value;
  
  private StartPageEnum(int value) {
    this.value = value;
  }
  
  public int getValue() {
    return value;
  }
  
  public static StartPageEnum getStartPageEnum(int value){
    for(StartPageEnum spe : StartPageEnum.values()){
      if(value == spe.getValue()){
        return spe;
      }
    }
    return StartPageEnum.None;
  }
}
