package com.beldalix.plugin

/**
 * Options of the fft extension
 */
public interface FFTOptions {

    /**
     * if enabled
     */
    public boolean isEnabled()

    /**
     * if Android support CircleView should be replaced
     */
    public boolean isReplaceCircleView()

    /**
     * if print log
     */
    public boolean isPrintLog()

}
