/*
 * Example host: does the part of an Android build that this plugin relies on, and no more. It
 * makes a Gradle project, adds the AppExtension stand-in as "android", applies the plugin by its
 * id, sets the fft options as a build script's fft { } block does, and runs every registered
 * transform on a classes folder and jars, printing where each output goes.
 *
 * Arguments: CLASSES_DIR OUTPUT_DIR [JAR ...] [enabled=true] [replaceCircleView=true] [printLog=true]
 */
package com.beldalix.example

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Status
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformOutputProvider
import com.android.build.gradle.AppExtension
import com.android.build.gradle.internal.pipeline.IntermediateFolderUtils
import com.android.build.gradle.internal.pipeline.TransformInvocationBuilder
import com.android.build.gradle.internal.pipeline.TransformManager
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder

class FFTExample {

    static void main(String[] args) {
        def (options, paths) = args.split { it.contains('=') }
        Project project = createProject()
        project.fft {
            options.each { String option ->
                def (key, value) = option.split('=', 2)
                setProperty(key, value.toBoolean())
            }
        }
        runTransforms(project, new File(paths[0]), paths.drop(2).collect { new File(it) }, new File(paths[1]))
    }

    static Project createProject() {
        Project project = ProjectBuilder.builder().build()
        project.extensions.add('android', new AppExtension())
        project.pluginManager.apply('com.beldalix.fft')
        return project
    }

    static void runTransforms(Project project, File classesDir, List<File> jars, File outputDir) {
        def input = [getDirectoryInputs: { [new Input(classesDir, [QualifiedContent.Scope.PROJECT])] },
                     getJarInputs      : { jars.collect { new Input(it, [QualifiedContent.Scope.EXTERNAL_LIBRARIES]) } }]
        def outputProvider = [deleteAll         : { outputDir.deleteDir() },
                              getContentLocation: { String name, Set types, Set scopes, Format format ->
                                  File location = IntermediateFolderUtils.getContentLocation(outputDir, name, types, scopes, format)
                                  println "${name} -> ${location}"
                                  return location
                              }]
        def invocation = new TransformInvocationBuilder(null)
                .addInputs([input as TransformInput])
                .addOutputProvider(outputProvider as TransformOutputProvider)
                .build()
        project.extensions.getByType(AppExtension).transforms.each { it.transform(invocation) }
    }

    /** A class folder or jar handed to the transform, as gradle-core's package-private inputs are. */
    static class Input implements DirectoryInput, JarInput {
        final File file
        final String name
        final Set<QualifiedContent.ContentType> contentTypes = TransformManager.CONTENT_CLASS
        final Set<QualifiedContent.Scope> scopes

        Input(File file, List<QualifiedContent.Scope> scopes) {
            this.file = file
            this.name = file.name - ~/\.jar$/
            this.scopes = scopes as Set
        }

        Map<File, Status> getChangedFiles() { [:] }

        Status getStatus() { Status.NOTCHANGED }
    }
}
