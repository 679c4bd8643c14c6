/*
 * Drives the Gallery65326 grid under Robolectric: first layout, thumbnail loading, tapping, the
 * long-press menu, wallpaper setting and sharing. Each test starts from a fresh activity built in
 * start(). The helpers find cells by adapter position and pump the main looper so that posted work
 * and AsyncTask results land. They also read the strongest colour of a bitmap to tell the three
 * photos apart. Menu items are picked by group id: group 1 sets a wallpaper and group 3 shares.
 * Storage permission is granted or withheld per test, and copies land under the public Pictures
 * directory.
 */
package com.zalrolia.sempaknaga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * NATIVE graphics gives decoded bitmaps real pixels, which channel reads to tell the photos apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery65326Test {
    /**
     * The asset folder shared by the grid, the detail screen and the provider.
     */
    private static final String FOLDER = "Gallery65326/gallery_492985_499341_65326/";
    /** The dominant colour channel of each placeholder photo: red, green, blue. */
    private static final int RED = 0, GREEN = 1, BLUE = 2;

    private Gallery65326 activity;
    private RecyclerView recycler;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so the grid gets
        // laid out.
        activity = Robolectric.buildActivity(Gallery65326.class).setup().get();
        recycler = activity.findViewById(R.id.recycler);
        // Runs the work posted to the main thread during start-up before any test looks at the
        // cells.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTitledGridOfPhotosWithoutAdArea() {
        assertEquals(activity.getString(R.string.Gallery65326_activity_title),
                activity.getSupportActionBar().getTitle());
        GridLayoutManager grid = (GridLayoutManager) recycler.getLayoutManager();
        assertEquals(4, grid.getSpanCount());
        assertEquals(3, recycler.getAdapter().getItemCount());
        // All three cells fit on screen, so each one has a child view to inspect.
        assertEquals(3, recycler.getChildCount());
        View cell = recycler.getChildAt(0);
        // Each side gets halfSpace, so a left plus right inset of 4 means halfSpace is 2 px.
        assertEquals(4, grid.getLeftDecorationWidth(cell) + grid.getRightDecorationWidth(cell));
        // The ad area must be GONE, not merely invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void cellsShowTheirOwnPhotosAndRebindFromCache() throws Exception {
        int[] colours = {RED, GREEN, BLUE};
        for (int i = 0; i < colours.length; i++) {
            // Each thumbnail loads on the thread pool; positions 0, 1 and 2 must come out red,
            // green and blue.
            assertEquals(colours[i], channel(awaitDrawable(thumbnail(i))));
        }
        Gallery65326.PhotoAdapter adapter = (Gallery65326.PhotoAdapter) recycler.getAdapter();
        Gallery65326.PhotoAdapter.PhotoViewHolder holder =
                (Gallery65326.PhotoAdapter.PhotoViewHolder) adapter.createViewHolder(recycler, 0);
        // A fresh holder bound to position 1 after the load must take the cached drawable, the
        // very same instance, instead of starting another task.
        adapter.bindViewHolder(holder, 1);
        assertSame(thumbnail(1).getDrawable(), holder.thumbnail.getDrawable());
        // A cache hit leaves no pending tag on the view.
        assertNull(holder.thumbnail.getTag());
    }

    @Test
    public void thumbnailTaskLeavesRecycledOrUnreadableCellAsItWas() throws Exception {
        ImageView recycled = thumbnail(0);
        awaitDrawable(recycled);
        Drawable shown = recycled.getDrawable();
        // The cell now waits for the blue photo, so a finished task for green must not touch it.
        recycled.setTag(FOLDER + "photo_blue.jpg");
        finish(new ThumbnailTask(recycled, FOLDER + "photo_green.jpg"));
        // A missing asset fails to decode, so onPostExecute returns early.
        finish(new ThumbnailTask(recycled, FOLDER + "missing.jpg"));
        assertSame(shown, recycled.getDrawable());
    }

    @Test
    public void tapOpensDetailScreenOfThatPhoto() {
        recycler.getLayoutManager().findViewByPosition(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery65326_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index_position", -1));
        // CLEAR_TOP is one bit among other flags, so it is masked out rather than compared.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Gallery65326_Content content =
                Robolectric.buildActivity(Gallery65326_Content.class, intent).setup().get();
        // The detail screen built from that same intent must decode photo 1, the green one.
        assertEquals(GREEN, channel(((ImageView) content.findViewById(R.id.photo)).getDrawable()));
    }

    @Test
    public void longPressMenuHasTitleAndBothItems() {
        ContextMenuBuilder menu = contextMenu(2);
        assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        assertEquals(2, menu.size());
        // Groups tell the actions apart: 1 for the wallpaper item and 3 for the other. Both items
        // share id 2, so select matches on group.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper),
                menu.getItem(0).getTitle());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void setAsWallpaperCopiesEachPhotoUniquelyAndOffersIt() throws Exception {
        grantStorage();
        // Two set-as runs in a row: the second copy gets the name wallpaper1.jpg instead of
        // overwriting wallpaper.jpg.
        select(0, 1);
        select(1, 1);
        // Each copy must match its asset byte for byte, as read by asset().
        assertArrayEquals(asset(0), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        assertArrayEquals(asset(1), Files.readAllBytes(copy("wallpaper1.jpg").toPath()));
        // The first broadcast asks the media scanner to index the copy.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication())
                .getBroadcastIntents().get(0).getAction());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual intent sits in the chooser's EXTRA_INTENT.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The photo travels as a content URI with a wildcard image type.
        assertEquals(ContentResolver.SCHEME_CONTENT, attach.getData().getScheme());
        assertEquals("image/*", attach.getType());
    }

    @Test
    public void setAsWallpaperAsksForStorageFirst() throws Exception {
        // Without the storage grant, selecting only requests WRITE_EXTERNAL_STORAGE with request
        // code 2 and writes nothing.
        select(2, 1);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(copy("wallpaper.jpg").exists());

        grantStorage();
        // Feeding the grant back through the result callback with the same code resumes the
        // pending copy of photo 2.
        activity.onRequestPermissionsResult(2,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(2), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
    }

    @Test
    public void rationaleDialogAsksAgainOnlyOnItsPositiveButton() {
        // With a rationale due, selecting shows a dialog before any permission request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        select(0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses without asking, so no request has been recorded.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second attempt's positive button does request, with code 2.
        select(0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutSetAsHandlerTheSystemPickerOpens() {
        grantStorage();
        ComponentName picker = new ComponentName("system.picker", "system.picker.Picker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        // checkActivities makes startActivity throw ActivityNotFoundException for any intent that
        // no registered activity resolves. Here only the picker resolves, registered for
        // SET_WALLPAPER with the default category.
        shadowOf(activity.getApplication()).checkActivities(true);

        select(0, 1);
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void directSetShowsToastOnItsOwnWallpaperChangeOnly() {
        grantStorage();
        shadowOf(activity.getApplication()).checkActivities(true);
        // A wallpaper change before any set by the app must not show a toast.
        changeWallpaperElsewhere();
        assertEquals(0, ShadowToast.shownToastCount());

        // A platform without the system picker, so the stream goes to WallpaperManager.
        int sdk = Build.VERSION.SDK_INT;
        // ECLAIR is API 5, where isSetAsAvailable is true but hasFallback is false.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR);
        try {
            select(0, 1);
        } finally {
            // Restored in finally so that a failure cannot carry the changed level into later
            // tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The wallpaper the shadow holds must be photo 0, the red one.
        assertEquals(RED, channel(new BitmapDrawable(activity.getResources(), shadowOf(
                WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM))));
        changeWallpaperElsewhere();
        changeWallpaperElsewhere();
        // Two broadcasts after the set give one toast in all, so only one change after the app's
        // own set is answered.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsAssetUriThatOpensThePhoto() throws Exception {
        // Group 3 on cell 2 shares photo 2.
        select(2, 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = activity.getContentResolver();
        // Opening the sent URI goes through FileAssetProvider and must yield the asset's exact
        // bytes.
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(asset(2), in.readAllBytes());
        }
        assertEquals("image/jpeg", resolver.getType(stream));
        // A missing asset must surface from the resolver as a FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(
                Uri.parse("content://com.zalrolia.sempaknaga.provider.FileAssetProvider/"
                        + FOLDER + "missing.jpg")));
    }

    private ImageView thumbnail(int position) {
        return recycler.getLayoutManager().findViewByPosition(position).findViewById(R.id.thumbnail);
    }

    private static Drawable awaitDrawable(ImageView view) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper so that onPostExecute
        // can run. Returns null if the drawable never arrived.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getDrawable();
    }

    private static void finish(ThumbnailTask task) throws Exception {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // get() blocks until doInBackground ends; the idle after it delivers onPostExecute.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** RED, GREEN or BLUE: the strongest channel at the middle of the drawable's bitmap. */
    private static int channel(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // Ties fall through: for (100, 100, 0), red is not strictly greatest and green beats blue,
        // so the result is GREEN.
        return r > g && r > b ? RED : g > b ? GREEN : BLUE;
    }

    private ContextMenuBuilder contextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Builds the long-press menu the cell would show, without a real long press.
        recycler.getLayoutManager().findViewByPosition(position).createContextMenu(menu);
        return menu;
    }

    /** Long-presses the cell and picks the menu item of that group. */
    private void select(int position, int group) {
        ContextMenuBuilder menu = contextMenu(position);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Every item in the group is selected, in menu order.
            if (item.getGroupId() == group) {
                activity.onContextItemSelected(item);
            }
        }
        // Runs the work that the selection posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void changeWallpaperElsewhere() {
        // Sent from outside the app's own wallpaper call, as another app's change would be.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] asset(int position) throws IOException {
        String file = activity.getResources().getStringArray(R.array.Gallery65326_photo_files)[position];
        // Reads the bundled bytes of the photo at that position, through the same file-name array
        // the detail screen uses.
        try (InputStream in = activity.getAssets().open(FOLDER + file)) {
            return in.readAllBytes();
        }
    }

    private static File copy(String name) {
        // Where the app's copies go: the Inspirational Wallpaper folder inside the public Pictures
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Inspirational Wallpaper/" + name);
    }
}
