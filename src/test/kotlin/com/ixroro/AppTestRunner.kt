package com.ixroro

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the app's host, doing what Android does at a process start: it creates the
 * manifest's content providers (Firebase's init provider among them) before Application.onCreate,
 * starts with no WorkManager of an earlier test, and names the process after the package.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        // A new process has no WorkManager yet; the sandbox still holds the one of its last test.
        val workManager = sandbox.robolectricClassLoader.loadClass("androidx.work.impl.WorkManagerImpl")
        listOf("sDelegatedInstance", "sDefaultInstance")
            .forEach { workManager.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        super.beforeTest(sandbox, method, bootstrappedMethod)
        // Android names the default process after the package; Robolectric leaves it unnamed, and
        // WorkManager would then take the app for a secondary process and run no work.
        val app = sandbox.robolectricClassLoader.loadClass("org.robolectric.RuntimeEnvironment")
            .getMethod("getApplication").invoke(null)
        val info = app.javaClass.getMethod("getApplicationInfo").invoke(app)
        info.javaClass.getField("processName").set(info, app.javaClass.getMethod("getPackageName").invoke(app))
    }
}
