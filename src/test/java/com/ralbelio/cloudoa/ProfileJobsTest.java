/*
 * Drives the 我的 tab and the pages under it through AppDriver against the stub server, with a
 * seeded user logged in for each test. Each test opens the tab with me(), optionally taps a menu
 * entry, then checks pages, toasts and what the server now holds. Tests that change seeded data
 * (the name, the password) change it back at the end, so later tests still find the seeded values.
 * DevicePictures is registered under the MediaStore authority, so the gallery page lists only the
 * files a test puts in its static array.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbelio.base.ui.fragments.GalleryFragment;
import com.ralbelio.base.widget.CustomeHeader;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.fragments.ChangePwdFragment;
import com.ralbelio.cloudoa.fragments.ChangeUserInfoFragment;
import com.ralbelio.cloudoa.fragments.ContactDetailFragment;
import com.ralbelio.cloudoa.fragments.FeedbackFragment;
import com.ralbelio.cloudoa.fragments.LoginFragment;
import com.ralbelio.cloudoa.fragments.MainActivityFragment;
import com.ralbelio.cloudoa.fragments.MyInfoFragment;
import com.ralbelio.cloudoa.fragments.MySetFragment;
import com.ralbelio.cloudoa.fragments.ProfileFragment;
import com.ralbelio.cloudoa.fragments.SignSettingFragment;
import com.ralbelio.tim.ui.ChatMessageCheckFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Profile, settings and feedback: the 我的 tab and the pages of its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** The device's picture library: the pictures of the files given. */
    public static class DevicePictures extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric creates the provider instance; while
         * empty, query returns a cursor with no rows and the gallery shows no pictures.
         */
        static File[] pictures = {};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it has nothing to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor gets exactly the columns the caller asked for, so any projection the
            // gallery uses gets an answer.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File picture : pictures) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The DATA column gets the absolute path, which lets the gallery open the
                    // file; every other column gets the bare name. For projection {_data,
                    // _display_name} and portrait.png, the row is {"<filesDir>/portrait.png",
                    // "portrait.png"}.
                    row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? picture.getAbsolutePath() : picture.getName();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, matching the only kind of file the avatar test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing, so the picture list is only what the test
            // set.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Switches to the 我的 tab and waits for MyInfoFragment before tapping, so the entry label is on
     * screen; a null entry leaves the tab showing.
     */
    private static void me(AppDriver app, String entry) {
        app.tab("我的");
        app.page(MyInfoFragment.class);
        if (entry != null) {
            app.tap(entry);
        }
    }

    private static String text(AppDriver app, int id) {
        // The cast means the id must be a TextView or one of its subclasses.
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void meTabSharesTheAppAndTakesANewAvatar() throws Exception {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        me(app, null);
        app.see("示例科技有限公司");
        assertEquals("综合办公室", text(app, R.id.tv_department));

        app.tap("分享");
        app.tap("WEIXIN");
        // The share result comes back asynchronously, so the test polls until the success toast
        // replaces whatever toast came before.
        app.runUntil(() -> "微信 分享成功啦".equals(AppDriver.lastToast()), "the share");

        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        // One coloured pixel keeps the image from being uniform; the exact PNG bytes are compared
        // with the server's copy at the end.
        image.setRGB(3, 5, 0xCC3300);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Written to the app's own files directory; DevicePictures reports this path in the DATA
        // column.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "portrait.png");
        Files.write(picture.toPath(), png.toByteArray());
        DevicePictures.pictures = new File[]{picture};
        // Registered only after the array is set, so the gallery's first query already sees the
        // picture.
        Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);

        app.click(R.id.civ_touxiang);
        app.page(GalleryFragment.class);
        GridView grid = (GridView) app.view(R.id.base_gv_images);
        // Two cells means the grid is loaded: cell 0 is the camera cell, cell 1 the picture, which
        // is why the click below uses position 1.
        app.runUntil(() -> grid.getChildCount() == 2, "the camera cell and the picture");
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The avatar is replaced once the login data's image path carries the server's upload
        // prefix.
        app.runUntil(() -> LoginResult.getInstance().getLoginData().getUserImg().startsWith("upload/file/"), "the new avatar");
        try (InputStream served = new URL("http://127.0.0.1:8089/" + LoginResult.getInstance().getLoginData().getUserImg()).openStream()) {
            // The file served from that path must match the written PNG byte for byte, so the
            // upload sent the picture unchanged.
            assertArrayEquals(png.toByteArray(), served.readAllBytes());
        }
    }

    @Test
    public void aNewNameIsWhatTheMeTabAndTheContactsShow() {
        AppDriver app = AppDriver.loggedIn("sunli", "123456");
        me(app, "个人资料");
        app.page(ProfileFragment.class);
        app.see("孙丽");
        app.click(R.id.profile_userName);
        ChangeUserInfoFragment edit = app.page(ChangeUserInfoFragment.class);
        // A single character is refused by the save action (the header's right image) with the
        // minimum-length toast, and the page stays open.
        app.type(R.id.et_info, "孙");
        // The CustomeHeader is taken as the first child of the page's root view.
        CustomeHeader header = (CustomeHeader) ((android.view.ViewGroup) edit.getView()).getChildAt(0);
        header.mRightImage.performClick();
        assertEquals("输入的字数不能少于2", AppDriver.lastToast());
        app.type(R.id.et_info, "孙小丽");
        header.mRightImage.performClick();
        app.page(ProfileFragment.class);
        // The save goes to the server, so the profile page is polled until it shows the new name.
        app.runUntil(() -> "孙小丽".equals(text(app, R.id.tv_name)), "the new name");

        app.back();
        app.page(MyInfoFragment.class);
        // The new name must also reach the 我的 tab and the contact detail page in the department's
        // list.
        assertEquals("孙小丽", text(app, R.id.tv_nick));
        app.tab("通讯录");
        app.tap("组织架构");
        app.tap("综合办公室");
        app.tap("孙小丽");
        app.page(ContactDetailFragment.class);
        app.see("孙小丽");

        // the seeded name again, for the other tests
        app.back();
        // Two steps back leave the contacts pages before the profile page is opened again.
        app.back();
        me(app, "个人资料");
        app.click(R.id.profile_userName);
        edit = app.page(ChangeUserInfoFragment.class);
        app.type(R.id.et_info, "孙丽");
        ((CustomeHeader) ((android.view.ViewGroup) edit.getView()).getChildAt(0)).mRightImage.performClick();
        app.page(ProfileFragment.class);
        // Waiting for the seeded name makes the restore finish before the test ends.
        app.runUntil(() -> "孙丽".equals(text(app, R.id.tv_name)), "the seeded name");
    }

    @Test
    public void theNewPasswordIsTheOnlyOneTheLoginTakes() {
        AppDriver app = AppDriver.loggedIn("liuyang", "123456");
        me(app, "修改密码");
        app.page(ChangePwdFragment.class);
        // The password page also lists 签名设置; that page must open and return here.
        app.tap("签名设置");
        app.page(SignSettingFragment.class);
        app.back();
        app.page(ChangePwdFragment.class);

        // This row opens the old/new/confirm form.
        app.click(R.id.rl_change_pwd);
        app.type(R.id.et_old_pwd, "111111");
        app.type(R.id.et_new_pwd, "654321");
        app.type(R.id.et_confirm_pwd, "654321");
        app.click(R.id.btn_next);
        // A wrong old password is refused with a toast and the page stays; the new and confirm
        // fields keep their text, so only the old one is typed again.
        app.runUntil(() -> "密码修改失败".equals(AppDriver.lastToast()), "the refusal of a wrong old password");
        app.type(R.id.et_old_pwd, "123456");
        app.click(R.id.btn_next);
        // A successful change logs the user out to the login page, with the toast asking for a new
        // login.
        app.page(LoginFragment.class);
        assertEquals("密码修改成功，请重新登录", AppDriver.lastToast());

        app.login("liuyang", "123456");
        // After three seconds on the old password, the app must still be on the login page.
        app.run(3000);
        assertTrue(app.page() instanceof LoginFragment);
        app.login("liuyang", "654321");
        app.page(MainActivityFragment.class);

        // back to the seeded password, the same way
        me(app, "修改密码");
        // The password goes back to its seeded value, so other tests can log in with it.
        app.page(ChangePwdFragment.class);
        app.click(R.id.rl_change_pwd);
        app.type(R.id.et_old_pwd, "654321");
        app.type(R.id.et_new_pwd, "123456");
        app.type(R.id.et_confirm_pwd, "123456");
        app.click(R.id.btn_next);
        app.page(LoginFragment.class);
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws Exception {
        AppDriver app = AppDriver.loggedIn("lina", "123456");
        // Twenty KB of zeros in the cache directory, so the settings page shows a size in KB
        // before clearing.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.json");
        Files.write(cached.toPath(), new byte[20 * 1024]);
        me(app, "设置");
        app.page(MySetFragment.class);
        assertTrue(text(app, R.id.text_view).endsWith("KB"));
        app.click(R.id.ll_cache);
        // Clearing must reset the label to zero bytes and delete the file.
        assertEquals("0.00B", text(app, R.id.text_view));
        assertFalse(cached.exists());

        app.tap("消息检查");
        app.page(ChatMessageCheckFragment.class);
        app.back();
        app.page(MySetFragment.class);
        app.tap("退出登录");
        // Cancelling the logout dialog leaves the settings page open; only confirming returns to
        // the login page.
        app.tap("取消");
        app.page(MySetFragment.class);
        app.tap("退出登录");
        app.tap("确定");
        app.page(LoginFragment.class);
    }

    @Test
    public void feedbackIsSentAndThePageCloses() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        me(app, "意见反馈");
        app.page(FeedbackFragment.class);
        // A text of spaces only counts as empty and is refused at once with the toast.
        app.type(R.id.et_feed_back, "   ");
        app.click(R.id.btn_submit_feedback);
        assertEquals("请输入意见", AppDriver.lastToast());
        app.type(R.id.et_feed_back, "希望增加公文的批量处理");
        app.click(R.id.btn_submit_feedback);
        app.runUntil(() -> "感谢您的反馈".equals(AppDriver.lastToast()), "the answer");
        // After the thank-you toast, the feedback page closes back to the main screen.
        app.page(MainActivityFragment.class);
    }
}
