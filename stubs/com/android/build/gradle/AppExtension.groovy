/*
 * Stand-in for the Android Gradle plugin's app extension, which is not served in a form that runs
 * here. It keeps the transforms registered with it, in order; it is compiled with the plugin but
 * left out of the plugin jar, since a real Android build supplies the real class.
 */
package com.android.build.gradle

import com.android.build.api.transform.Transform

public class AppExtension {

    private final List<Transform> transforms = []

    public void registerTransform(Transform transform, Object... dependencies) {
        transforms.add(transform)
    }

    public List<Transform> getTransforms() {
        return transforms
    }
}
