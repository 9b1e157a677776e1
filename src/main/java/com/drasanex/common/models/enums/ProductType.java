package com.drasanex.common.models.enums;
/**
 * Product type, stored by ordinal: LightListFragment indexes its lists by it, so keep the order.
 * The value is the default name of a found light.
 */
public enum ProductType {
    BLUEII("Drasanex Blue II"),
    BLUE("Drasanex Blue"),
    BLUESTRIPS("LightStrips"),
    OTHERS("Others");

    private final String value;

    ProductType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
