/*
 * Debug log of the plugin: prints a line naming the tag and the message only while isPrintLog is
 * on, which the fft printLog option sets.
 */
package com.beldalix.plugin.utils

public class Log {

    public static boolean isPrintLog = false

    public static void d(String tag, String msg) {
        if (isPrintLog) {
            println "D/${tag}: ${msg}"
        }
    }
}
