/*
 * Robolectric smoke tests for Compose and WorkManager. One test renders a Text in a
 * ComponentActivity and finds it on screen. The other enqueues a worker that does nothing on the
 * test WorkManager and checks that it succeeded.
 */
package org.lanritra.isstag

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Compose (with the test manifest's ComponentActivity) and WorkManager's test helper load under Robolectric. */
@RunWith(AndroidJUnit4::class)
class LibrariesTest {
    /**
     * Launches a ComponentActivity for each test; setContent may be called only once per test.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The default WorkerFactory creates workers by reflection through this (Context,
     * WorkerParameters) constructor, so the class and its constructor must stay public.
     */
    class NoopWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork() = Result.success()
    }

    @Test
    fun composeRendersText() {
        compose.setContent { Text("hello") }
        compose.onNodeWithText("hello").assertIsDisplayed()
    }

    @Test
    fun workManagerRunsWork() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The test initializer runs work on a synchronous executor, so the worker has finished
        // once enqueue completes.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val request = OneTimeWorkRequest.from(NoopWorker::class.java)
        // result.get() blocks until the enqueue operation is done.
        WorkManager.getInstance(context).enqueue(request).result.get()
        // The !! holds because the request was just enqueued under this id.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(request.id).get()!!.state)
    }
}
