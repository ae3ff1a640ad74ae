/*
 * Builds, once when the class loads, a table from each ProductId constant's ordinal to a fixed
 * case number from 1 to 9, so a product id can be looked up by ordinal as a small int.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class ProductIdSwitchMap {
    // Maps each product id ordinal to its switch case index.
    public static final int[] $SwitchMap$com$wdtl$scs$scscommunicationsdk$ProductId;

    static {
        // Sized by the number of ProductId constants; any ordinal not assigned below keeps 0, so a
        // lookup for it yields 0 rather than a case number.
        int[] ordinals = new int[ProductId.values().length];
        // Each assignment sits in its own try so a constant missing at run time, raising
        // NoSuchFieldError, skips only its own entry; for example PRODUCT_ID_SCS_FREEZER still
        // maps to 5.
        try {
            ordinals[ProductId.PRODUCT_ID_NOT_SUPPORTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ProductId.PRODUCT_ID_NOT_SET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ProductId.PRODUCT_ID_SCS_NO_DISPLAY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ProductId.PRODUCT_ID_SCS_BLACK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ProductId.PRODUCT_ID_SCS_FREEZER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ProductId.PRODUCT_ID_SCS_800.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ProductId.PRODUCT_ID_SCS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ProductId.PRODUCT_ID_MONITOR.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ProductId.PRODUCT_ID_CLICK.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // The public field is set only after every entry has been tried.
        $SwitchMap$com$wdtl$scs$scscommunicationsdk$ProductId = ordinals;
    }
}
