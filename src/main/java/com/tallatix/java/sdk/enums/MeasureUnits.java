/*
 * Defines two unit-system constants, each holding the lowercase string that getMeasureUnitString
 * returns, for example "metric" for METRIC.
 */
package com.tallatix.java.sdk.enums;

public class MeasureUnits {
    public static final MeasureUnits US = new MeasureUnits("us");
    public static final MeasureUnits METRIC = new MeasureUnits("metric");
   

    private final String unitString;

    private MeasureUnits(String unit) {
       this.unitString = unit;
    }

    public String getMeasureUnitString() {
        return unitString;
    }

}
