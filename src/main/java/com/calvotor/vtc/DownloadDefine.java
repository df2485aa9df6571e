/*
 * Holds two fixed integer constants, res_ver and res_size, as static finals.
 */
package com.calvotor.vtc;

public class DownloadDefine {
    public static final int    res_ver = 3;
    public static final int    res_size = 427199097;
}
