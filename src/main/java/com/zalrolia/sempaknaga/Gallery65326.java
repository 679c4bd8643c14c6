/*
 * Shows a grid of thumbnails for photos bundled as app assets, opens a detail activity when one is
 * tapped, and offers set-as-wallpaper and share from a long-press context menu. onCreate sizes the
 * cells from the display and installs a PhotoAdapter. Its view holders send taps back through
 * onPhotoClick and build context menus whose group id picks the action and whose item id carries
 * the adapter position. For the wallpaper action, onContextItemSelected may first request
 * external-storage write permission, keeping the position in pendingPosition until
 * onRequestPermissionsResult resumes. applyWallpaper either streams the asset straight to
 * WallpaperManager or copies it to public Pictures storage, registers the copy with MediaStore and
 * opens a "set as" chooser. The wallpaperPending flag is shared with a receiver registered in
 * onCreate and unregistered in onDestroy, and turns the next wallpaper-changed broadcast into a
 * success toast.
 */
package com.zalrolia.sempaknaga;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery65326 extends AndromoActivity implements PhotoClickListener {

    /**
     * Always true in this class; it gates the share menu entry and whether holders register a
     * context menu listener. It is static because the static nested PhotoViewHolder reads it.
     */
    private static boolean canShare = true;
    /**
     * Computed once, when the class loads, as the negation of DeviceUtil.isWallpaperRestricted().
     * It is static so the nested holder can read it, and it gates both the wallpaper menu entry
     * and applyWallpaper.
     */
    private static boolean canSetWallpaper = !DeviceUtil.isWallpaperRestricted();
    private static AdPolicy adPolicy = new AdPolicy();
    /**
     * One receiver per activity instance, so the registerReceiver in onCreate and the
     * unregisterReceiver in onDestroy act on the same object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    PhotoAdapter adapter;
    /**
     * Stays -1 until onCreate fills it from IdResolver, and it is resolved only while still -1.
     */
    int resolvedId = -1;
    /**
     * Set to 2 before the permission request. The rationale dialog's listener reads it later, so
     * the request it sends carries the code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Adapter position waiting for the storage permission; applyWallpaper reads it right away or
     * after the grant.
     */
    private int pendingPosition;
    private int cachedPosition = -1;
    /**
     * True from just before a direct WallpaperManager.setStream until the wallpaper-changed
     * broadcast arrives or the stream fails.
     */
    private boolean wallpaperPending = false;
    /**
     * Square cell edge in pixels and grid column count, both derived from the display in onCreate.
     */
    private int thumbSize = 0;
    private int spanCount = 0;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView mRecyclerView;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a plain vertical
     * list.
     */
    private int layoutType = 1;

    /**
     * ------------------------------------------------------------------------------------------------------------
     * Wallpaper Methods
     * ------------------------------------------------------------------------------------------------------------
     */
    @SuppressLint("NewApi")
    private Uri createWallpaperUri(int position, boolean dialog) {

        String uri = null;
        String filePrefix = "";
        String fileExtension = "";
        File wallpaperFile = null;
        Uri wallpaperUri = null;

        String fullUri = photoPath(position);
        if (fullUri != "") {
            Uri baseUri = Uri.parse(fullUri);
            if (baseUri != null) {
                String fileName = baseUri.getLastPathSegment();
                // The extension keeps its dot, so an asset named sunset.jpg gives ".jpg".
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                // set default
                if (dialog == true) {

                    filePrefix = "wallpaper";
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        fileExtension = ".jpg";
                    }

                } else {

                    if (fileName != null && !"".equals(fileName)) {
                        filePrefix = fileName;
                    } else {
                        filePrefix = "image";
                        fileExtension = ".jpg";
                    }
                }
                File wallpaperFolder;
                // From Froyo on, the public Pictures directory comes from the platform; older
                // builds assemble the same path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator
                            + "Inspirational Wallpaper");
                } else {
                    wallpaperFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + Environment.DIRECTORY_PICTURES + File.separator
                            + "Inspirational Wallpaper");
                }
                // The mkdirs result is not checked. If the folder still does not exist, opening
                // the output file in copyAsset throws an IOException, which is caught below.
                if (!wallpaperFolder.exists()) {
                    wallpaperFolder.mkdirs();
                }
                String folder = wallpaperFolder.getAbsolutePath();
                // check unique
                if (folder != null) {
                    uri = uniqueFileUri(folder, filePrefix, fileExtension);
                }
                if (uri != null) {
                    wallpaperUri = Uri.parse(uri);
                    if (wallpaperUri != null) {
                        wallpaperFile = new File(wallpaperUri.getPath());
                    }
                }
                if (wallpaperFile != null) {
                    AssetFileDescriptor assetFileDescriptor = null;
                    // An IOException here is logged and the partial copy deleted, and the URI is
                    // still returned. The caller's MediaStore lookup and exists() check decide
                    // whether the copy is used.
                    try {
                        // openFd only works for assets stored uncompressed in the package; a
                        // compressed asset makes it throw, landing in the catch that deletes the
                        // file.
                        assetFileDescriptor = getResources().getAssets().openFd(fullUri);
                        copyAsset(assetFileDescriptor, wallpaperFile);
                        // notify the image database if its enabled
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                wallpaperUri);
                        sendBroadcast(scanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        wallpaperFile.delete();
                    }
                }
                return wallpaperUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String dir, String fileName, String fileExtension) {
        String result = fileName + fileExtension;
        File check = new File(dir, result);
        int index = 0;

        while (check.exists()) {
            index++;
            result = fileName + index + fileExtension;
            check = new File(dir, result);
        }
        return "file://" + dir + File.separator + result;
    }

    /**
     * Streams the descriptor's bytes into dst through an 8 KB buffer and closes both streams in
     * the finally block. Any IOException is printed and rethrown, so createWallpaperUri can delete
     * the partial file.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());

            byte[] buf = new byte[8192];
            int len;
            out = new BufferedOutputStream(new FileOutputStream(dst));
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Return the asset path of the photo at the given index in this image set, or an empty
     * string if there is none.
     */
    private String photoPath(int index) {
        String url = "";
        // The array is reread from resources on every call, and index must be within its bounds.
        // Positions come from the adapter, which reads Gallery65326_photo_index_files, so the two
        // arrays must list the photos in the same order for thumbnails and actions to match.
        String[] photos = getResources().getStringArray(R.array.Gallery65326_photo_files);
        if (photos[index] != "") {
            url = "Gallery65326/gallery_492985_499341_65326/" + photos[index];
        }
        return url;
    }

    /**
     * Does nothing when canSetWallpaper is false. Below Gingerbread, when WallpaperSupport reports
     * no "set as" support, it streams the asset directly to WallpaperManager. Otherwise it makes a
     * MediaStore content Uri for a copied file and opens an ACTION_ATTACH_DATA chooser, falling
     * back to WallpaperSupport's fallback or to the direct stream if the chooser cannot start.
     */
    private void applyWallpaper(final int position) {
        if (canSetWallpaper) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.isSetAsAvailable()) {
                // - Direct set method
                String wallpaperPath = photoPath(position);
                if (wallpaperPath != "") {
                    try {
                        // Set before setStream because the wallpaper-changed broadcast that
                        // follows reads this flag to decide whether to show the success toast.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(wallpaperPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else {

                if (canSetWallpaper) {
                    // - Set As Wallpaper method
                    String wallpaperPath = photoPath(position);
                    if (wallpaperPath != "") {
                        Uri wallpaperUri = createWallpaperUri(position, canSetWallpaper);

                        File wallpaperFile = new File(wallpaperUri.getPath());
                        String wallpaperAbsPath = wallpaperFile.getAbsolutePath();

                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // absolute path. If one is found, its _ID is appended to the images Uri.
                        // If not, a new row is inserted, but only when the copy exists. If neither
                        // happens, uri stays null and no chooser opens.
                        Cursor c = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{wallpaperAbsPath}, null);

                        Uri uri = null;
                        if (c != null && c.moveToFirst()) {
                            int id = c
                                    .getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "" + id);

                        } else if (wallpaperFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, wallpaperAbsPath);
                            uri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }
                        if (uri != null) {
                            // ACTION_ATTACH_DATA with an image type reaches apps that offer "set
                            // as" handling, and the grant flags give the chosen app access to the
                            // content Uri.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            // The chooser is started with NEW_TASK so the picked app runs in its
                            // own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // If WallpaperSupport supplies a fallback, it takes priority.
                                // Otherwise the asset is streamed directly to WallpaperManager,
                                // the same way as the first branch.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                    return;
                                }
                                // - Default to direct method
                                try {
                                    if (wallpaperPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream in = getResources()
                                                    .getAssets().open(wallpaperPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(in);
                                            } finally {
                                                in.close();
                                            }
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }

                            }
                        }
                    }

                    return;
                }
                return;
            }
        }
    }

    /**
     * Opens the detail activity, looked up by class name, and passes the tapped position as
     * "index_position". CLEAR_TOP brings an existing instance forward and drops the activities
     * above it. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {

        Intent startIntent;
        try {
            Class<?> activity = Class.forName(
                    "com.zalrolia.sempaknaga.Gallery65326_Content");
            startIntent = new Intent(this, activity);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, startIntent);

        } catch (ClassNotFoundException cnfe) {

        }
    }

    @Override
    protected final boolean hasExtendedFeatures() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery65326_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads are shown according to AdPolicy, queried with the key "none" for this screen.
        return adPolicy.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);

    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        // After the superclass reload, the ad is loaded again into this layout's contentAdLayout
        // view.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position, and the group id is the action: 1 for wallpaper and
        // 3 for share, matching PhotoViewHolder.onCreateContextMenu. An id of -1 means the holder
        // had no position, so the item is passed to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (canSetWallpaper) {
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        // If the write permission is missing, nothing is applied here;
                        // applyWallpaper runs from onRequestPermissionsResult once the user grants
                        // it. If the permission is already held, control falls through to
                        // applyWallpaper at once.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                DialogInterface.OnClickListener listener;
                                listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Cancelling leaves pendingPosition set, but no
                                                // request is sent, so the wallpaper is never
                                                // applied.
                                                return;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        Gallery65326.this,
                                                        new String[]{
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(R.string.file_save_permission_request)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                                return true;

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return true;
                            }
                        }
                        applyWallpaper(pendingPosition);
                        return true;
                    }
                }
                // The wallpaper item is consumed even when canSetWallpaper is false.
                return true;
                // Group 2 is consumed without any action.
                case 2: {
                    return true;
                }

                case 3: {
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare) {
                            // Shares as image/jpeg. The stream Uri is the package's
                            // FileAssetProvider authority followed by the asset path from
                            // photoPath, so other apps read the photo through that provider.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photo = this.photoPath(position);
                            if (photo != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.zalrolia.sempaknaga.provider.FileAssetProvider/"
                                                + photo));
                                shareIntent = Intent.createChooser(shareIntent,
                                        this.getString(R.string.share_using));
                            } else {
                                // An empty asset path leaves shareIntent null, so no chooser is
                                // shown but the item is still consumed.
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                            return true;
                        }
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * ------------------------------------------------------------------------------------------------------------
     * Activity Lifecycle
     * ------------------------------------------------------------------------------------------------------------
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (resolvedId == -1) {
            resolvedId = IdResolver.resolve(this);
        }
        setupViews();

        // --------------------------
        // Used for displaying layout
        // --------------------------

        mRecyclerView = findViewById(R.id.recycler);
        if (mRecyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // The cell edge starts as a third of the shorter side. The column count is rounded up
            // so the columns fill the width, and the edge is then recomputed to width/spanCount.
            // For 1080x1920: min(360,640)=360, 1080/360=3 columns, edge 360. For 1920x1080
            // landscape: min(640,360)=360, 1920/360=5, and since 5<5.33 there are 6 columns of
            // 320.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbSize;
            if (spanCount < ((double) display.getWidth()) / thumbSize) {
                spanCount++;
            }
            thumbSize = display.getWidth() / spanCount;
            mRecyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            mRecyclerView.setLayoutManager(layoutManager);
            // The activity is the click listener, so holder taps reach onPhotoClick.
            adapter = new PhotoAdapter(this, thumbSize, this);
            if (layoutType == 1) {
                // Spacing is added only in grid mode.
                mRecyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }
            mRecyclerView.setAdapter(adapter);
        }

        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 2 is the wallpaper storage request. On a grant it applies the wallpaper for
        // pendingPosition; a denial, or an empty result from a cancelled request, does nothing.
        // Other codes are passed to the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPosition);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The thumbnail list adapter.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        @SuppressWarnings("unused")
        private final LayoutInflater inflater;
        Resources resources;
        String[] files;

        /**
         * Thumbnails come from this array, not from Gallery65326_photo_files, which the wallpaper
         * and share actions read by the same position.
         */
        int arrayResId = R.array.Gallery65326_photo_index_files;
        /**
         * The cache image factory for the thumbnails.
         */
        private ImageCacheFactory imageCache = null;
        /**
         * The device bounded thumbnail width and height in pixels.
         */
        private int thumbSize;
        /**
         * Handed to every holder this adapter creates, so all cells report taps to the same
         * listener.
         */
        private PhotoClickListener clickListener;

        /**
         * Construct the adapter initalizing immutables
         *
         * @param context The context which holds the resources
         */
        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
            // The file list is read once here, so the item count stays fixed for the life of the
            // adapter.
            inflater = LayoutInflater.from(context);
            imageCache = ImageCacheFactory.getInstance(context);
            resources = context.getResources();
            files = resources.getStringArray(arrayResId);
            // bounding
            this.thumbSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return files.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                // The thumbnail view is tagged with the requested path before the cache lookup. If
                // the cache returns a drawable at once, it is shown and the tag is cleared;
                // otherwise the tag stays while the ThumbnailTask is left with the cache.
                String photo = "Gallery65326/gallery_492985_499341_65326/" + files[position];

                ThumbnailTask task = new ThumbnailTask(photoHolder.thumbnail, photo);
                photoHolder.thumbnail.setTag(photo);
                BitmapDrawable drawable = imageCache.getDrawable(photo, task);
                if (drawable != null) {
                    photoHolder.thumbnail.setImageDrawable(drawable);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Inflates the items in the list.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false so the RecyclerView attaches the cell itself; each
            // holder then sizes its thumbnail to a thumbSize square.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbSize, clickListener);
        }

        /**
         * A list item, or cell
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View item, int thumbSize, PhotoClickListener listener) {
                super(item);
                clickListener = listener;
                item.setOnClickListener(this);
                // A context menu listener is attached only when at least one menu action is
                // enabled, so long press does nothing otherwise.
                if (canSetWallpaper || canShare) {
                    item.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = item.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be -1 while the holder is being removed, and that
                    // value is passed on as is.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id, and the group id, 1 for wallpaper
                // and 3 for share, tells onContextItemSelected which action to take.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * A BroadcastReceiver to notify on wallpaper change
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The toast appears only for a wallpaper change that follows this activity's direct
            // set. Clearing the flag keeps later changes from other sources silent. As an inner
            // class, the receiver reads and writes the activity's own flag.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

}
