/*
 * Generates the class file that FFTTransform writes in place of com/froad/eid/view/CircleView: a
 * public android.view.View subclass whose three View constructors only call the matching super
 * constructor. Java 7 class file version, so Android's dexer takes it.
 */
package com.beldalix.plugin

import org.objectweb.asm.ClassWriter
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import org.objectweb.asm.Type

public class FFTCircleViewDump implements Opcodes {

    private static final String SUPER_NAME = "android/view/View"

    private static final List<String> CONSTRUCTORS = [
            "(Landroid/content/Context;)V",
            "(Landroid/content/Context;Landroid/util/AttributeSet;)V",
            "(Landroid/content/Context;Landroid/util/AttributeSet;I)V"]

    public static byte[] dump() {
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS)
        cw.visit(V1_7, ACC_PUBLIC | ACC_SUPER, "com/froad/eid/view/CircleView", null, SUPER_NAME, null)
        CONSTRUCTORS.each { String descriptor ->
            MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "<init>", descriptor, null, null)
            mv.visitCode()
            mv.visitVarInsn(ALOAD, 0)
            Type.getArgumentTypes(descriptor).eachWithIndex { Type type, int i ->
                mv.visitVarInsn(type.getOpcode(ILOAD), i + 1)
            }
            mv.visitMethodInsn(INVOKESPECIAL, SUPER_NAME, "<init>", descriptor, false)
            mv.visitInsn(RETURN)
            mv.visitMaxs(0, 0)
            mv.visitEnd()
        }
        cw.visitEnd()
        return cw.toByteArray()
    }
}
