/*
 * Android build transform that copies every compiled-class input to its output location, and can
 * swap one class inside jar inputs. transform reads the "fft" extension on each run. Each
 * directory and jar input is then either copied straight to the location outputProvider gives for
 * its name, content types and scopes, or passed to handleDirectoryInputs or handleJarInputs.
 * Directory handling only logs the class files before copying. Jar handling, when replacement is
 * on and the jar holds className, rebuilds the jar into a temporary file with that entry replaced
 * by FFTCircleViewDump.dump(), then copies that file. mFFTExtension is set in transform and read
 * by both handlers, so they depend on transform having run first.
 */
package com.beldalix.plugin

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformException
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformInvocation
import com.android.build.api.transform.TransformOutputProvider
import com.android.build.gradle.internal.pipeline.TransformManager
import com.android.utils.FileUtils
import com.beldalix.plugin.utils.Log

import groovy.io.FileType

import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarInputStream
import java.util.jar.JarOutputStream

import org.gradle.api.Project

class FFTTransform extends Transform {
    private final static String TAG = "FFTTransform"

    /**
     * The slash-separated entry path, with its .class suffix, is compared exactly against jar
     * entry names, so a dotted name or one without the suffix would never match.
     */
    public final static String className = "com/froad/eid/view/CircleView.class"
    private Project mProject
    /**
     * Holds null until transform fills it from the "fft" project extension.
     */
    FFTOptionsImp mFFTExtension

    FFTTransform(Project project) {
        this.mProject = project
    }

    /**
     * Transform中获取
     * @return String "FFTTransform"
     */
    @Override
    String getName() {
        return "FFTTransform"
    }


    /**
     * 指定输入的类型，通过这里的设定，可以指定我们要处理的文件类型
     * 这样确保其他类型的文件不会传入
     */
    @Override
    Set<QualifiedContent.ContentType> getInputTypes() {
        return TransformManager.CONTENT_CLASS
    }

    /**
     * 指定Transform要操作的内容范围，返回TransformManager.SCOPE_FULL_PROJECT
     */
    @Override
    Set<? super QualifiedContent.Scope> getScopes() {
        // This scope covers the project, its subprojects and external libraries, so dependency
        // jars also arrive as jar inputs.
        return TransformManager.SCOPE_FULL_PROJECT
    }

    /**
     * 指明当前Transform是否支持增量编译
     */
    @Override
    boolean isIncremental() {
        // The transform is not incremental, so every input is handled on every build, and any
        // input left uncopied would be missing from the output.
        return false
    }


    @Override
    void transform(TransformInvocation transformInvocation) throws TransformException, InterruptedException, IOException {
        // Gradle's getByName throws if no extension named "fft" is registered.
        this.mFFTExtension = mProject.extensions.getByName("fft")
        println "----------- ${mFFTExtension} --------------"

        def outputProvider = transformInvocation.outputProvider
        // Both branches copy each input to its content location, so enabling or disabling the
        // plugin never drops classes from the build.
        transformInvocation.inputs.each({ TransformInput transformInput ->
            transformInput.directoryInputs.each({ DirectoryInput directoryInput ->

                if (mFFTExtension.isEnabled()) {
                    handleDirectoryInputs(directoryInput, outputProvider)
                } else {
                    def dir = directoryInput.file
                    def dest = outputProvider.getContentLocation(directoryInput.name,
                            directoryInput.contentTypes, directoryInput.scopes,
                            Format.DIRECTORY)
                    FileUtils.copyDirectory(dir, dest)
                }

            })

            transformInput.jarInputs.each({ JarInput jarInput ->
                if (mFFTExtension.isEnabled()) {
                    Log.d(TAG, "transform() called with: transformInvocation = [" + transformInvocation + "]")
                    handleJarInputs(jarInput, outputProvider)
                } else {
                    def jar = jarInput.file
                    def dest = outputProvider.getContentLocation(jarInput.name, jarInput.contentTypes, jarInput.scopes, Format.JAR)
                    FileUtils.mkdirs(dest.parentFile)
                    FileUtils.copyFile(jar, dest)
                }
            })
        })
    }


    private void handleDirectoryInputs(DirectoryInput directoryInput, TransformOutputProvider outputProvider) {
        def dir = directoryInput.file
        Log.d(TAG, "dir : name = ${dir.name}")
        if (dir) {
            // The traversal only logs matching files; nothing is changed, so the copy below
            // carries the directory unchanged.
            dir.traverse(type: FileType.FILES, nameFilter: ~/.*\.class/) { File file ->
                Log.d(TAG, "find class: name = ${file.name}")
            }
        }

        def dest = outputProvider.getContentLocation(directoryInput.name,
                directoryInput.contentTypes, directoryInput.scopes,
                Format.DIRECTORY)
        // 将input的目录复制到output指定目录
        FileUtils.copyDirectory(dir, dest)
    }

    private void handleJarInputs(JarInput jarInput, TransformOutputProvider outputProvider) {
        println "----------- ${mFFTExtension} --------------"

        def jar = jarInput.file
        // When replacement is off, jar still refers to the original file, which is copied as it is
        // at the end.
        if (mFFTExtension.isReplaceCircleView()) {
            println "jarInput jar : name = ${jar.name} , ${jar.toString()} ,isDirectory = ${jar.isDirectory()}"
            JarFile jarFile = new JarFile(jar)
            File file = null
            // The entry lookup is a quick presence check, so jars without the target class are
            // copied without being rebuilt.
            JarEntry entry = jarFile.getEntry(className)
            if (entry != null) {
                println "entry != null ${entry.name}"
                JarOutputStream jos = null
                JarInputStream jarInputStream = null
                try {

                    // jar包生成一个临时文件
                    file = new File(jarFile.getName() + ".dex")
                    println "file.size() jarFile : ${file.size()}"
                    // The file is opened in append mode below, so deleting and recreating it keeps
                    // output from an earlier build from staying in front of the new entries.
                    if (file.exists()) {
                        file.delete()
                    }
                    file.createNewFile()

                    FileOutputStream fos = new FileOutputStream(file, true)
                    jos = new JarOutputStream(fos)

                    jarInputStream = new JarInputStream(new FileInputStream(jar))
                    // JarInputStream reads the manifest itself instead of returning it as an entry.
                    if (jarInputStream.manifest != null) {
                        jos.putNextEntry(new JarEntry(JarFile.MANIFEST_NAME))
                        jarInputStream.manifest.write(jos)
                        jos.closeEntry()
                    }

                    JarEntry je = null
                    // Each entry is written under a new JarEntry that carries only its name, and
                    // entries keep their order in the source jar.
                    while ((je = jarInputStream.nextJarEntry) != null) {
                        if (className.equals(je.name)) {
                            // 用FFTCircleViewDump生成的字节码替换目标类
                            println "className : ${je.name}"
                            jos.putNextEntry(new JarEntry(className))
                            byte[] bytes = FFTCircleViewDump.dump()
                            jos.write(bytes)
                            jos.closeEntry()
                        } else {
                            // 将jar包中其他的文件复制到临时jar包中
                            println " other className : ${je.name}"
                            jos.putNextEntry(new JarEntry(je.name))
                            // Entry bytes are read through jarFile by entry rather than from
                            // jarInputStream.
                            jos.write(BytesUtils.streamToByte(jarFile.getInputStream(je)))
                            jos.closeEntry()
                        }
                    }

                    jos.flush()
                    println "file.size() change : ${file.size()}"
                    // This line is reached only if every entry was written without an exception,
                    // and only then does the final copy use the rebuilt jar.
                    jar = file
                } catch (Exception e) {
                    println "JarOutputStream IOException ${e.getMessage()}"
                    e.printStackTrace()
                } finally {
                    if (jos != null) {
                        jos.close()
                    }
                    if (jarInputStream != null) {
                        jarInputStream.close()
                    }
                }
            }
            jarFile.close()

        }


        // The copy uses whichever file jar refers to at this point: the rebuilt temporary jar or
        // the original.
        def dest = outputProvider.getContentLocation(jarInput.name,
                jarInput.contentTypes, jarInput.scopes, Format.JAR)
        FileUtils.mkdirs(dest.parentFile)
        FileUtils.copyFile(jar, dest)

    }


}
