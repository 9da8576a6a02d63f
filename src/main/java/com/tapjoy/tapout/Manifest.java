/*
 * Exposes the app's own message permission name as a string constant.
 */
package com.tapjoy.tapout;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.tapjoy.tapout.permission.C2D_MESSAGE";
    }
}
