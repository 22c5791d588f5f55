/*
 * Drives the profile screens starting from MainActivity's drawer: showing fields, editing them in
 * EditActivity, and picking, cropping and uploading an avatar. Results are checked on the server's
 * Account and in UserManager. profile() registers the device and waits until UserManager's user
 * matches the server account, so each test starts with a known user id. edit() opens a row's
 * editor, fills in the value, taps OK, and waits until the editor finishes (saved) or a toast
 * appears (refused). The pick and crop activities are answered with PNG files written to disk.
 */
package com.dratazo.cashreward;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.stub.Account;
import com.moneyreward.fun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile: drawer -> profile -> edits and avatar, and the rules the edits rest on. */
public class ProfileTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private Account account() {
        // Looked up by device id, so this is null until the device has registered.
        return server.findAccount(DeviceInfo.getDeviceId(app));
    }

    /** Registers as the app's start does, then drawer -> Profile. */
    private ProfileActivity profile() throws Exception {
        UserManager.getInstance().fetchProfile(app, null);
        // Both the server account and UserManager's cached user must exist with the same id.
        // Otherwise assertions that compare ids could run before the profile arrives.
        waitFor(() -> account() != null && UserManager.getInstance().getUserInfo(app) != null
                && UserManager.getInstance().getUserInfo(app).userId == account().userId);
        // Each call builds a new MainActivity and opens the profile through the drawer item.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.nav_profile).performClick();
        return next(ProfileActivity.class);
    }

    /** Opens the row's editor, enters the value and taps OK. */
    private static EditActivity edit(ProfileActivity profile, int row, String value) throws Exception {
        profile.findViewById(row).performClick();
        EditActivity edit = next(EditActivity.class);
        ((EditText) edit.findViewById(R.id.edit_text)).setText(value);
        // Toasts are cleared first, so a toast from an earlier edit cannot end the wait below.
        ShadowToast.reset();
        edit.findViewById(R.id.ok_button).performClick();
        waitFor(() -> edit.isFinishing() || ShadowToast.getLatestToast() != null);
        return edit;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes a blank square bitmap, size pixels on each side, as a PNG. Returns an intent carrying
     * the file's Uri, in the form an image picker returns.
     */
    private static Intent picture(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** The fields show, a new nickname is saved on the stand-in, a picked avatar is cropped, scaled and uploaded. */
    @Test
    public void profileAndAvatar() throws Exception {
        ProfileActivity profile = profile();
        // The default nickname is "User" plus the id. For example, user 42 shows "User42".
        assertEquals("User" + account().userId, text(profile, R.id.nickname_value));
        assertEquals(String.valueOf(account().userId), text(profile, R.id.id_value));
        assertTrue(edit(profile, R.id.nickname, "Alice").isFinishing());
        assertEquals("Alice", account().fields.get("nickname"));
        assertEquals("Alice", text(profile, R.id.nickname_value));

        profile.findViewById(R.id.avatar_container).performClick();
        // Choosing from the dialog starts ACTION_PICK for a result. Answering it with a 300-pixel
        // image leads the app to start a crop.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick();
        ShadowActivity shadow = shadowOf(profile);
        Intent pick = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, picture(new File(profile.getCacheDir(), "pick.png"), 300));
        Intent crop = shadow.peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes a 280-pixel image to the path named in the crop's EXTRA_OUTPUT, as a crop app
        // would, before reporting success.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 280);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // Waits until the uploaded avatar on the server equals the avatar UserManager holds.
        waitFor(() -> account().fields.get("avatar") != null
                && account().fields.get("avatar").equals(UserManager.getInstance().getUserInfo(app).avatar));
        // The file saved at localNote is 120 pixels wide, scaled down from the 280-pixel crop.
        assertEquals(120, BitmapFactory.decodeFile(UserManager.getInstance().getUserInfo(app).localNote).getWidth());
        assertEquals(app.getString(R.string.msg_update_success), ShadowToast.getTextOfLatestToast());
    }

    /** Refusals (ValidateUtils, zero code, own id) never reach the stand-in; the stand-in's own refusal is shown. */
    @Test
    public void refusals() throws Exception {
        ProfileActivity profile = profile();
        // Each case holds the row, the input and the expected message. The editor must stay open,
        // and nothing may reach the server.
        Object[][] cases = {
                {R.id.nickname, "   ", R.string.error_content_empty},
                {R.id.email, "someone@", R.string.error_email_invalid_message},
                {R.id.invite, "12a", R.string.error_invalid_code},
                {R.id.invite, "0", R.string.error_invalid_code},
                {R.id.invite, String.valueOf(account().userId), R.string.error_invalid_code_no_self},
        };
        for (Object[] c : cases) {
            assertFalse(edit(profile, (Integer) c[0], (String) c[1]).isFinishing());
            // The input is used as the assertion message, so a failure names the case.
            assertEquals((String) c[1], app.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
        }
        // An id that passes the local checks but that the server refuses. The server's own text is
        // shown.
        assertFalse(edit(profile, R.id.invite, "99999999").isFinishing());
        assertEquals("Invalid invitation code", ShadowToast.getTextOfLatestToast());
        // After every refusal, the email is still unset and the inviter is still 0.
        assertNull(account().fields.get("email"));
        assertEquals(0, account().inviterId);
    }

    /** Each row's type picks its title and field; a set inviter locks its row; an unknown type closes the editor. */
    @Test
    public void editTypes() throws Exception {
        ProfileActivity profile = profile();
        // Each row holds the row id, the expected editor title, the server field name, and the
        // profile view showing the value.
        Object[][] rows = {
                {R.id.facebook, R.string.facebook, "facebook_id", R.id.facebook_value},
                {R.id.paypal, R.string.paypal, "paypal_id", R.id.paypal_value},
        };
        for (Object[] r : rows) {
            EditActivity edit = edit(profile, (Integer) r[0], "me@example.com");
            assertEquals(app.getString((Integer) r[1]), text(edit, R.id.base_title));
            assertTrue(edit.isFinishing());
            assertEquals("me@example.com", account().fields.get(r[2]));
            assertEquals("me@example.com", text(profile, (Integer) r[3]));
        }
        // A second account is created to act as a valid inviter.
        Account inviter = server.createAccount("imei-inviter", "anid-inviter");
        assertTrue(edit(profile, R.id.invite, String.valueOf(inviter.userId)).isFinishing());
        assertEquals(inviter.userId, account().inviterId);
        assertEquals(String.valueOf(inviter.userId), text(profile, R.id.invite_value));
        assertEquals(View.GONE, profile.findViewById(R.id.invite_arrow).getVisibility());
        // Empties the queue of started activities, so the check after the click sees only what
        // that click started.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        profile.findViewById(R.id.invite).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Type 7 matches none of the rows here, and an editor built with it finishes during setup.
        assertTrue(Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("extra_edit_type", 7))
                .setup().get().isFinishing());
    }
}
