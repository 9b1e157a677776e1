package com.drasanex.common.models.enums;
/**
 * The lamp's main GATT service and one constant per characteristic, with its UUID.
 */
public enum BLEServiceType {
    MAIN("0000fff0-0000-1000-8000-00805f9b34fb"),
    CONTROL("0000fff1-0000-1000-8000-00805f9b34fb"),
    STATE_QUERY("0000fff2-0000-1000-8000-00805f9b34fb"),
    STATE_NOTIFICATION("0000fff3-0000-1000-8000-00805f9b34fb"),
    DELAY("0000fff4-0000-1000-8000-00805f9b34fb"),
    DELAY_QUERY("0000fff5-0000-1000-8000-00805f9b34fb"),
    DELAY_NOTIFICATION("0000fff6-0000-1000-8000-00805f9b34fb"),
    COLORFLOW("0000fff7-0000-1000-8000-00805f9b34fb"),
    COLORFLOW_QUERY("0000fff8-0000-1000-8000-00805f9b34fb"),
    COLORFLOW_NOTIFICATION("0000fff9-0000-1000-8000-00805f9b34fb"),
    NAME("0000fffa-0000-1000-8000-00805f9b34fb"),
    LIGHT_SETTING("0000fffb-0000-1000-8000-00805f9b34fb"),
    BEACON("0000fffc-0000-1000-8000-00805f9b34fb"),
    BEACON_NOTIFICATION("0000fffd-0000-1000-8000-00805f9b34fb");

    private final String uuid;

    BLEServiceType(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The type of a characteristic's UUID; any other UUID (the 0x2902 descriptor among them)
     * belongs to the main service.
     */
    public static BLEServiceType getServiceType(String uuid) {
        for (BLEServiceType type : values()) {
            if (type.uuid.equalsIgnoreCase(uuid)) {
                return type;
            }
        }
        return MAIN;
    }
}
