/*
 * Walks the profile editor, opened from the signed-in account screen, against a local Backend, and
 * plays the other apps' part itself. It registers handlers for the camera and gallery intents,
 * writes the camera's picture, runs the cropper activity and hands results back with
 * receiveResult. After each save, the profile is read straight from the backend with the account
 * token to check what was stored. start returns the activity, while setUp returns an activity
 * controller, used where the editor has to be recreated.
 */
package com.ixroro.ui.user.profile

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.click
import com.ixroro.setUp
import com.ixroro.settle
import com.ixroro.start
import com.ixroro.texts
import com.ixroro.persistence.PrefManager
import com.ixroro.ui.account.AppFlow
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class ProfileEditJobTest {

    private val app = ApplicationProvider.getApplicationContext<App>()

    /** Job 18: from My account's edit row: fields, a photo taken and cropped, save; then pick and delete. */
    @Test
    fun editFieldsTakeAndCropPhotoSave_thenPickAndDeleteAvatar() {
        Backend().use { backend ->
            val account = AppFlow.signedInAccount(app, backend)
            // The token is read once, after sign-in, and reused for the direct backend reads after
            // each save.
            val token = PrefManager(app).accountToken
            listOf(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).forEach {
                // Without these entries the package manager finds no camera or gallery app for the
                // intents of the avatar buttons.
                shadowOf(app.packageManager).addResolveInfoForIntent(it, handler())
            }

            var edit = openEditor(account)
            assertEquals("Ada Lovelace", edit.findViewById<EditText>(R.id.input_name).text.toString())
            edit.findViewById<EditText>(R.id.input_company).setText("Difference Engines")
            // Take a photo: the camera writes into the app's file, the cropper returns a square copy.
            val camera = avatarAction(edit, R.id.button_take_photo)
            // The editor chose the EXTRA_OUTPUT uri; writing a 900×600 PNG there through the
            // content resolver plays the camera app.
            app.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use {
                Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            // Passing the started intent back lets the shadow match the pending request and
            // deliver RESULT_OK to the editor.
            shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null)
            // For a square crop, the cropper keeps 600×600 of the 900×600 picture, starting at x =
            // (900 − 600) / 2 = 150.
            crop(edit)
            save(edit)
            // The editor set RESULT_OK before finishing, and save has already checked that it is
            // finishing.
            assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
            val me = AppFlow.me(backend, token)
            assertEquals("Difference Engines", me.getString("company"))
            assertTrue(me.optString("avatar").contains("/avatars/u1"))
            // The account screen gets the editor's result by hand, matched by the editor's own
            // intent, and then has to show the new company.
            shadowOf(account).receiveResult(edit.intent, Activity.RESULT_OK, null)
            settle(1000)
            assertTrue(texts(account.window.decorView).contains("Difference Engines, Programmer"))

            // The editor is recreated while the camera app is open: the photo still goes to the cropper.
            click(account, R.id.button_edit_profile, 300)
            // setUp returns the controller, so this same editor can be recreated below.
            val editor = setUp(shadowOf(account).nextStartedActivity, 1000)
            val retake = avatarAction(editor.get(), R.id.button_take_photo)
            // Recreation stands for the system rebuilding the editor while the camera is in front;
            // the photo's result then reaches the new instance through editor.get().
            editor.recreate()
            shadowOf(editor.get()).receiveResult(retake, Activity.RESULT_OK, null)
            settle(300)
            // The cropper request comes from the recreated instance, so the photo's target must
            // survive recreation.
            assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(editor.get()).nextStartedActivityForResult.requestCode)

            // Pick one from the gallery: it goes to the cropper; then delete the avatar and save.
            edit = openEditor(account)
            // Nothing is written at this path: only the uri handed to the cropper is checked, and
            // this crop is never run.
            val picked = Uri.fromFile(File(app.cacheDir, "picked.png"))
            val gallery = avatarAction(edit, R.id.button_select_photo)
            shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))
            settle(300)
            val cropper = shadowOf(edit).nextStartedActivityForResult
            assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, cropper.requestCode)
            // The key is spelled out because the cropper's EXTRA_SOURCE is internal to its module.
            assertEquals(picked, cropper.intent.getParcelableExtra<Uri>("CROP_IMAGE_EXTRA_SOURCE"))
            // Delete starts nothing, so started = false skips popping and an empty Intent comes
            // back.
            avatarAction(edit, R.id.button_delete_photo, started = false)
            save(edit)
            // After delete and save, the backend holds an empty avatar.
            assertEquals("", AppFlow.me(backend, token).optString("avatar"))
        }
    }

    private fun openEditor(account: Activity): Activity {
        click(account, R.id.button_edit_profile, 300)
        // start launches the recorded intent; the extra settle gives the editor time to fill its
        // fields.
        return start(shadowOf(account).nextStartedActivity, 300).also { settle(1000) }
    }

    /** Taps the avatar, then [button] in its dialog; the intent it started. */
    private fun avatarAction(edit: Activity, button: Int, started: Boolean = true): Intent {
        click(edit, R.id.user_item, 300)
        // The latest dialog is the avatar options dialog, opened by the tap above.
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        settle(500)
        return if (started) shadowOf(edit).nextStartedActivity else Intent()
    }

    /** Runs the cropper the editor started and hands its answer back. */
    private fun crop(edit: Activity) {
        settle(300)
        // The cropper was started for a result, so it is taken from the for-result queue together
        // with its request code.
        val request = shadowOf(edit).nextStartedActivityForResult
        // create() alone is enough, because the cropper does all its work and sets its result in
        // onCreate.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).create().get()
        // The cropper's result code and intent go back to the editor as the answer to the original
        // request.
        shadowOf(edit).receiveResult(request.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        settle(300)
    }

    private fun save(edit: Activity) {
        // Taps the save item of the options menu; three seconds of settling cover the save request
        // to the backend.
        shadowOf(edit).clickMenuItem(R.id.menu_save)
        settle(3000)
        assertTrue(edit.isFinishing)
    }

    /**
     * A made-up handler entry; only its presence matters to the package manager lookup.
     */
    private fun handler() = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other"; name = "Other" } }
}
