/*
 * Defines four server-target constants with integer ids 0 to 3, readable through
 * getTargetServerID, and the private constructor stops code outside the class from adding targets.
 */
package com.tallatix.java.sdk.enums;

/**
 * Target server can be  production, staging1,  staging2, IP
 * 
 */
public class TargetServer {
    public static final TargetServer PRODUCTION = new TargetServer(0);

    public static final TargetServer STAGING1 = new TargetServer(1);

    public static final TargetServer STAGING2 = new TargetServer(2);
    
    public static final TargetServer IP = new TargetServer(3);

    int targetServerID;

    private TargetServer(int target) {
        this.targetServerID = target;
    }

    public int getTargetServerID() {
        return targetServerID;
    }
}
