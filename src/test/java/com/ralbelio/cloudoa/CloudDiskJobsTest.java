/*
 * Exercises the cloud disk through AppDriver. The first test checks the home page's space figures
 * and latest change, then the change feed, then a department file opened in the web preview. The
 * second test works in a user's own space. It makes a folder and uploads files written to external
 * storage, with a shell script refused. It then downloads one file and compares it byte for byte,
 * previews, renames and deletes, and steps in and out of nested folders. The private helpers read
 * views by id and walk the upload chooser.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.ui.fragments.FileChooserFragment;
import com.ralbelio.cloudoa.fragments.CloudDiskFragment;
import com.ralbelio.cloudoa.fragments.CloudDiskMyFilesFragment;
import com.ralbelio.cloudoa.fragments.FilesChangeHistoryFragment;
import com.ralbelio.cloudoa.fragments.URLFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The cloud-disk home, browsing and managing files, the change feed. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskJobsTest {

    /** The home shows the own space's use and the latest change, the feed and a department's files. */
    @Test
    public void homeShowsTheSpacesTheChangeFeedAndADepartmentsFiles() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("云盘");
        app.page(CloudDiskFragment.class);
        // the seeded 季度目标.txt (64 bytes) is all of 张伟's own space, of the 1 GiB a person has
        app.runUntil(() -> "64 B".equals(text(app, R.id.tv_used_size)) && "1.07 GB".equals(text(app, R.id.tv_total_size)), "the own space");
        app.runUntil(() -> text(app, R.id.tv_changes_content).contains("上传了文件"), "the latest change");
        String latest = text(app, R.id.tv_changes_content);

        app.tap("最新动态");
        ListView feed = (ListView) app.page(FilesChangeHistoryFragment.class).getView().findViewById(R.id.lv_content);
        // The feed must hold at least six changes before its text is searched.
        app.runUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() >= 6, "the change feed");
        // The latest change read from the home page must be one of the feed's entries.
        assertTrue(app.screen().contains(latest));
        app.runUntil(() -> app.screen().contains("张伟在“示例科技有限公司”新建了文件夹“规章制度”"), "the first change in the feed");
        app.back();

        app.page(CloudDiskFragment.class);
        app.tap("公司文件");
        app.tap("综合办公室");
        app.page(CloudDiskMyFilesFragment.class);
        app.tap("办公用品采购清单.txt");
        app.page(URLFragment.class);
        // A department's file opens in the URL page, whose web content holds the file's text.
        assertTrue(app.webPage().contains("A4 打印纸 20 包"));
    }

    /** A folder, uploads (one refused), download, preview, rename and delete in the own space. */
    @Test
    public void myFilesFolderUploadDownloadRenameAndDelete() throws Exception {
        AppDriver app = AppDriver.loggedIn("chenjie", "123456");
        app.workMenu("云盘");
        app.tap("我的文件");
        app.page(CloudDiskMyFilesFragment.class);
        String folder = "资料" + System.nanoTime() % 100000;

        app.click(R.id.iv_right_2);
        MaterialDialog ask = (MaterialDialog) AppDriver.dialog();
        // With nothing typed yet, the dialog's confirm button stays disabled.
        assertFalse("an empty name cannot be confirmed", ask.getActionButton(DialogAction.POSITIVE).isEnabled());
        app.typeInDialog(folder);
        app.tapInDialog("确定");
        app.tap(folder);
        app.runUntil(() -> folder.equals(title(app)), "the new folder open");

        File card = Environment.getExternalStorageDirectory();
        byte[] plan = "PDF 计划书 v1".getBytes(StandardCharsets.UTF_8);
        // All three files are written to the external storage root before the chooser is opened.
        Files.write(new File(card, "plan.pdf").toPath(), plan);
        Files.write(new File(card, "notes.txt").toPath(), "会议纪要：下周一开会".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(card, "setup.sh").toPath(), "echo hi".getBytes(StandardCharsets.UTF_8));
        upload(app, "setup.sh");
        // The .sh file is refused by toast and must not show in the folder afterwards.
        assertEquals("不支持上传的文件格式", AppDriver.lastToast());
        upload(app, "plan.pdf");
        // The second upload starts only after the first one's success toast.
        app.runUntil(() -> "上传成功".equals(AppDriver.lastToast()), "the first upload");
        upload(app, "notes.txt");
        app.see("notes.txt");
        app.see("plan.pdf");
        assertFalse(app.screen().contains("setup.sh"));

        app.longPress("plan.pdf");
        app.tapInDialog("下载");
        // Downloads land in vito_download under external storage, and the saved bytes must equal
        // those uploaded.
        File saved = new File(card, "vito_download/plan.pdf");
        app.runUntil(saved::exists, "the download");
        assertArrayEquals(plan, Files.readAllBytes(saved.toPath()));

        app.tap("notes.txt");
        app.page(URLFragment.class);
        assertTrue(app.webPage().contains("会议纪要：下周一开会"));
        app.back();

        app.longPress("plan.pdf");
        app.tapInDialog("重命名");
        app.typeInDialog("计划书.pdf");
        app.tapInDialog("确定");
        app.see("计划书.pdf");
        app.longPress("notes.txt");
        app.tapInDialog("删除");
        // Delete asks for confirmation in a second dialog before the row goes.
        app.tapInDialog("确定");
        app.runUntil(() -> !app.screen().contains("notes.txt"), "the file deleted");
        assertTrue(app.screen().contains("计划书.pdf"));

        String inner = "草稿" + folder;
        app.click(R.id.iv_right_2);
        app.typeInDialog(inner);
        app.tapInDialog("确定");
        app.tap(inner);
        app.runUntil(() -> inner.equals(title(app)), "the folder inside open");
        app.back();
        // Back from the inner folder, the header title must name the outer folder again.
        app.runUntil(() -> folder.equals(title(app)), "back up in the folder");

        app.back();
        app.runUntil(() -> "我的文件".equals(title(app)), "the top of the own space");
        app.see(folder);
        // At the top of the own space the renamed file is not shown, since it lives inside the
        // folder.
        assertNull(AppDriver.findText(app.page().getView(), "计划书.pdf", false));
    }

    /**
     * The first right-hand icon opens the file chooser, and tapping a name returns to the file
     * list; every call ends on that list, the refused upload included.
     */
    private static void upload(AppDriver app, String name) {
        app.click(R.id.iv_right_1);
        app.page(FileChooserFragment.class);
        app.tap(name);
        app.page(CloudDiskMyFilesFragment.class);
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /**
     * The header title names the folder that is open at the moment.
     */
    private static String title(AppDriver app) {
        return text(app, R.id.title);
    }
}
