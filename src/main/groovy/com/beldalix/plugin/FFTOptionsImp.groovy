/*
 * Holds the three on/off switches of the fft build extension, each false until set, and Gradle
 * fills them through the setters from the build script. Setting the log switch also turns the
 * shared Log printing on or off.
 */
package com.beldalix.plugin

import com.beldalix.plugin.utils.Log

public class FFTOptionsImp implements FFTOptions {

    private static final String TAG = "FFTOptionsImp"

    /**
     * The transform feature enabled switcher
     */
    private boolean enabled = false

    /**
     * Replace android support CircleView
     */
    private boolean replaceCircleView = false
    /**
     * if print log, default is false
     */
    private boolean printLog = false

    public FFTOptionsImp() {
    }

    @Override
    boolean isEnabled() {
        return enabled
    }

    @Override
    boolean isReplaceCircleView() {
        return replaceCircleView
    }

    @Override
    boolean isPrintLog() {
        return printLog
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled
    }

    public void setReplaceCircleView(boolean replaceCircleView) {
        this.replaceCircleView = replaceCircleView
    }

    /**
     * Besides storing the flag, this copies it into the static Log.isPrintLog so that logging
     * elsewhere follows this option; the other setters only store their field.
     */
    public void setPrintLog(boolean printLog) {
        this.printLog = printLog

        //set log print
        Log.isPrintLog = printLog
    }

    @Override
    public String toString() {
        // The plugin prints this right after creating the extension, before the build script has
        // set anything, so it shows the false defaults.
        return "FFTOptionsImp{" +
                "enabled=" + enabled +
                ", replaceCircleView=" + replaceCircleView +
                ", printLog=" + printLog +
                '}'
    }
}
