/*
 * Subclasses Robolectric's runner and hooks each test's lifecycle through reflection, because the
 * objects it touches live in the sandbox's class loader rather than the runner's. beforeTest
 * resets state and enables provider installation before Robolectric sets up the application, then
 * renames the process once the application exists; afterTest drains the main looper before
 * Robolectric tears the test down. The sandbox saved in beforeTest is what afterTest uses, so
 * afterTest needs beforeTest to have run first.
 */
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
    private lateinit var sandbox: Sandbox

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        this.sandbox = sandbox
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // Called by name on the environment and set before super.beforeTest, so the application's
        // setup already installs the providers.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        // A new process has no WorkManager yet; the sandbox still holds the one of its last test.
        val workManager = sandbox.robolectricClassLoader.loadClass("androidx.work.impl.WorkManagerImpl")
        // Both static fields are nulled, so the next WorkManager lookup builds a new instance for
        // this test's application.
        listOf("sDelegatedInstance", "sDefaultInstance")
            .forEach { workManager.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        // Order matters: the resets above must come before this call, and the rename below needs
        // the application it creates.
        super.beforeTest(sandbox, method, bootstrappedMethod)
        // Android names the default process after the package; Robolectric leaves it unnamed, and
        // WorkManager would then take the app for a secondary process and run no work.
        val app = sandbox.robolectricClassLoader.loadClass("org.robolectric.RuntimeEnvironment")
            .getMethod("getApplication").invoke(null)
        val info = app.javaClass.getMethod("getApplicationInfo").invoke(app)
        // Sets ApplicationInfo.processName to the package name of that same application.
        info.javaClass.getField("processName").set(info, app.javaClass.getMethod("getPackageName").invoke(app))
    }

    /**
     * The process ends with its test: what its background threads still hand to the main thread
     * (a late image load, a late reply) runs now, not in the next test's start.
     */
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        val looper = sandbox.robolectricClassLoader.loadClass("org.robolectric.shadows.ShadowLooper").getMethod("idleMainLooper")
        // Twenty idle passes with 50 ms sleeps give about one second of real time for background
        // threads to post their last results.
        repeat(20) {
            looper.invoke(null)
            Thread.sleep(50)
        }
        super.afterTest(method, bootstrappedMethod)
    }
}
