package com.fenbebex.androidbilling;

/**
 * Configuration context class for the AndroidBilling ANE package. Contains 
 * static logging options that can be toggled.
 * 
 */
public class AndroidBillingConfig {
    
    /*
     * These boolean constants are used to toggle between the enabled and
     * disabled logging modes.
     */
    public static final boolean LOGGING_ENABLED = false;
    /**
     * Passed to IabHelper.enableDebugLogging() in AndroidBilling.startBillingService().
     */
    public static final boolean LOGGING_ENABLED_IAB_HELPER = false;
    
    public static final boolean DEBUG_VERIFY_PURCHASE = false;
    
}
