/*
 * Tests the fft plugin end to end through the example host. createInputs builds a classes folder
 * and two small jars of marker bytes. transform applies the plugin to a fresh project, sets the
 * options, runs every registered transform into a new temp folder and picks the outputs out by
 * file name. Comparing bytes then shows whether content was copied or rewritten. Log.isPrintLog is
 * static and outlives a project, so resetLog clears it after each test.
 */
package com.beldalix.plugin

import com.android.build.gradle.internal.pipeline.TransformManager
import com.beldalix.example.FFTExample
import com.beldalix.plugin.utils.Log
import org.gradle.api.UnknownDomainObjectException
import org.gradle.testfixtures.ProjectBuilder
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.objectweb.asm.ClassReader

import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarOutputStream

import static org.junit.Assert.assertThrows

class FFTPluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    File classes, circleJar, otherJar

    @Before
    void createInputs() {
        classes = tmp.newFolder('classes')
        new File(classes, 'a').mkdir()
        new File(classes, 'a/A.class').bytes = [1, 2, 3] as byte[]
        // circle.jar holds an entry at FFTTransform.className beside an ordinary class, so a
        // replacing run has something to swap; other.jar holds none and must pass through byte for
        // byte.
        circleJar = jar('circle.jar', ['a/B.class': [4, 5], (FFTTransform.className): [6]])
        otherJar = jar('other.jar', ['a/C.class': [7]])
    }

    @After
    void resetLog() {
        Log.isPrintLog = false
    }

    File jar(String name, Map<String, List<Integer>> entries) {
        File file = tmp.newFile(name)
        // Entries are written in map order, which a Groovy map literal keeps, so the order checked
        // later in the rebuilt jar is the order given here.
        file.withOutputStream { os ->
            new JarOutputStream(os).withCloseable { jos ->
                entries.each { entry, bytes -> jos.putNextEntry(new JarEntry(entry)); jos.write(bytes as byte[]) }
            }
        }
        return file
    }

    /** Runs the plugin's transforms as the example host does; returns the output of each input by name. */
    Map<String, File> transform(Map options) {
        def project = FFTExample.createProject()
        project.fft { options.each { key, value -> setProperty(key, value) } }
        File out = tmp.newFolder()
        FFTExample.runTransforms(project, classes, [circleJar, otherJar], out)
        def outputs = [:]
        // Outputs are matched by file name anywhere under out. A name found twice keeps the last
        // one visited, and an input with no output is simply absent, so later asserts meet null.
        out.eachFileRecurse { if (it.name in ['classes', 'circle.jar', 'other.jar']) outputs[it.name] = it }
        return outputs
    }

    String printed(Closure run) {
        def saved = System.out
        def buffer = new ByteArrayOutputStream()
        // With autoflush, every println reaches the buffer. The finally puts the real stream back
        // even when run throws.
        System.out = new PrintStream(buffer, true)
        try {
            run()
        } finally {
            System.out = saved
        }
        return buffer.toString()
    }

    void assertCopiedUnchanged(Map<String, File> outputs) {
        assert new File(outputs.classes, 'a/A.class').bytes == [1, 2, 3] as byte[]
        assert outputs['circle.jar'].bytes == circleJar.bytes
        assert outputs['other.jar'].bytes == otherJar.bytes
    }

    @Test
    void applyCreatesOptionsAndRegistersTransformOnAndroid() {
        def project = FFTExample.createProject()
        assert project.fft instanceof FFTOptionsImp
        def transforms = project.android.transforms
        assert transforms.size() == 1 && transforms[0] instanceof FFTTransform
        assert transforms[0].name == 'FFTTransform'
        assert transforms[0].inputTypes == TransformManager.CONTENT_CLASS
        assert transforms[0].scopes == TransformManager.SCOPE_FULL_PROJECT
        assert !transforms[0].incremental
    }

    @Test
    void applyWithoutAndroidExtensionFails() {
        // Without the android extension the plugin's lookup fails. Gradle wraps that in its own
        // apply failure, so the test checks the cause rather than the thrown type.
        def failure = assertThrows(Exception) { ProjectBuilder.builder().build().pluginManager.apply('com.beldalix.fft') }
        assert failure.cause instanceof UnknownDomainObjectException
    }

    @Test
    void printLogSwitchesLogLinesOfTheEnabledTransform() {
        String on = printed { transform(enabled: true, printLog: true) }
        assert on.contains('find class: name = A.class') && on.contains('transform() called with')
        String off = printed { transform(enabled: true, printLog: false) }
        // The second run must clear the static flag the first one set, which shows that printLog
        // false is written rather than left at its default.
        assert !off.contains('find class') && !off.contains('transform() called with')
    }

    @Test
    void inputsAreCopiedUnchangedUnlessReplacementIsOn() {
        assertCopiedUnchanged(transform(enabled: false, replaceCircleView: true))
        assertCopiedUnchanged(transform(enabled: true, replaceCircleView: false))
    }

    @Test
    void replacementRebuildsOnlyTheJarHoldingCircleView() {
        def outputs = transform(enabled: true, replaceCircleView: true)
        new JarFile(outputs['circle.jar']).withCloseable { jar ->
            assert jar.entries()*.name == ['a/B.class', FFTTransform.className]
            assert jar.getInputStream(jar.getEntry('a/B.class')).bytes == [4, 5] as byte[]
            byte[] circleView = jar.getInputStream(jar.getEntry(FFTTransform.className)).bytes
            assert circleView == FFTCircleViewDump.dump()
            def reader = new ClassReader(circleView)
            assert reader.className == 'com/froad/eid/view/CircleView' && reader.superName == 'android/view/View'
            // Bytes 6 and 7 of a class file hold the big-endian major version, so byte 7 is 51 for
            // Java 7.
            assert circleView[7] == 51 // Java 7 class file, which Android's dexer takes
        }
        assert outputs['other.jar'].bytes == otherJar.bytes
        assert new File(outputs.classes, 'a/A.class').bytes == [1, 2, 3] as byte[]
    }
}
