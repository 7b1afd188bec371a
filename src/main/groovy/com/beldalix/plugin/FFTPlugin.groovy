/*
 * Gradle plugin that creates the fft options extension for the build script and registers
 * FFTTransform with the Android app build.
 */
package com.beldalix.plugin

import com.android.build.gradle.AppExtension
import org.gradle.api.Plugin
import org.gradle.api.Project

public class FFTPlugin implements Plugin<Project> {

    @Override
    public void apply(Project target) {
        println " FFTPlugin is running..."
        //create fft options
        def options = target.extensions.create("fft", FFTOptionsImp)
        println "----------- $options --------------"

        // getByType throws when no Android application extension exists, so the app plugin must be
        // applied first.
        def android = target.extensions.getByType(AppExtension)
        println " --- registering FFTTransform ---"
        def transform = new FFTTransform(target)
        android.registerTransform(transform)

    }


}
