/*
 * Lets the user pick local images from a grid that can be switched between folders. onCreate reads
 * the request extras and builds the grid, then starts a worker thread. That thread gathers paths
 * from the media store, or from a folder scan if the store gives none, adds the save folder, and
 * groups everything by folder. The map is swapped in on the main thread and its first entry is
 * shown. Each tap goes through onImageClick, which edits the selected list; the adapter's tick
 * numbers and the done button both read that list, and returnResult joins it and finishes.
 */
package com.seldarel.imagefolder.Image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seldarel.nabel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片选择：列出手机图片（按文件夹分组），勾选后以逗号连接的路径返回。
 * <p>
 * Extras: choose_type 1 picks one image (a tap returns it), 2 picks several; max is the most a
 * post may hold and size how many it already has, so at most max - size can be ticked; save_dir
 * is the app's own image folder, listed as well; flag is handed back with the result.
 * Result (RESULT_OK): choose_images, the picked paths joined by commas, and flag.
 */
public class ImageFolderActivity extends AppCompatActivity {
    public static final String CHOOSE_TYPE = "choose_type";
    public static final String MAX = "max";
    public static final String SIZE = "size";
    public static final String SAVE_DIR = "save_dir";
    public static final String FLAG = "flag";
    public static final String CHOOSE_IMAGES = "choose_images";
    /**
     * Also the default when choose_type is missing; any other value behaves as multiple choice.
     */
    private static final int TYPE_SINGLE = 1;
    private static final int SPAN_COUNT = 3;

    private int chooseType;
    /**
     * In multiple mode this is max - size, so it can be zero or negative when the post is already
     * full; the texts then show 0 and every new tick is refused.
     */
    private int limit;
    private String saveDir;
    private String flag;

    private TextView tv_title;
    private TextView tv_done;
    private TextView tv_folder;
    private TextView tv_empty;
    private ImageAdapter adapter;

    /**
     * Folder name to its images; the first entry holds every image.
     */
    private Map<String, List<String>> folders = new LinkedHashMap<>();
    /**
     * Paths in the order they were ticked, so a path's index + 1 is the number drawn on its cell.
     */
    private List<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_folder);

        Intent intent = getIntent();
        chooseType = intent.getIntExtra(CHOOSE_TYPE, TYPE_SINGLE);
        int max = intent.getIntExtra(MAX, 9);
        int size = intent.getIntExtra(SIZE, 0);
        // Example: max 9 and size 4 allow 5 more picks; max 9 and size 9 give 0.
        limit = chooseType == TYPE_SINGLE ? 1 : max - size;
        saveDir = intent.getStringExtra(SAVE_DIR);
        flag = intent.getStringExtra(FLAG);

        tv_title = findViewById(R.id.tv_title);
        tv_done = findViewById(R.id.tv_done);
        tv_folder = findViewById(R.id.tv_folder);
        tv_empty = findViewById(R.id.tv_empty);
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        tv_done.setOnClickListener(v -> returnResult());
        tv_folder.setOnClickListener(v -> showFolders());
        // One image needs no done button: the tap returns it.
        tv_done.setVisibility(chooseType == TYPE_SINGLE ? View.GONE : View.VISIBLE);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);
        // Before anything loads, the button reads 完成(0/limit) and stays disabled.
        updateDone();

        // Reading the media store and the folders may take a while, so it runs off the main
        // thread.
        new Thread(() -> {
            Map<String, List<String>> result = loadImages();
            runOnUiThread(() -> {
                // The screen may have closed during the scan, and then the result is dropped.
                if (isFinishing()) return;
                folders = result;
                // loadImages always puts the all-images entry first, even with no images, so
                // next() has a key and the grid opens on the full list.
                showFolder(folders.keySet().iterator().next());
            });
        }).start();
    }

    /**
     * The device's images, newest first, grouped by folder.
     */
    private Map<String, List<String>> loadImages() {
        // The LinkedHashSet keeps the media store's newest-first order and ignores a scanned path
        // that is already present, such as a file in the save folder that the store also indexed.
        Set<String> paths = new LinkedHashSet<>(queryMediaStore());
        if (paths.isEmpty()) {
            // No media store answer: look through the usual picture folders.
            scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths, 0);
            scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths, 0);
            scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), paths, 0);
        }
        // The save folder is scanned whether or not the media store answered; its files not seen
        // before are appended at the end.
        if (!TextUtils.isEmpty(saveDir)) {
            scanFolder(new File(saveDir), paths, 0);
        }

        Map<String, List<String>> result = new LinkedHashMap<>();
        List<String> all = new ArrayList<>(paths);
        // Put in before the loop so that it stays first in the map's order and in the folder
        // dialog.
        result.put("全部图片", all);
        for (String path : all) {
            File parent = new File(path).getParentFile();
            // Grouping uses only the parent folder's own name, so /a/Camera/x.jpg and
            // /b/Camera/y.jpg land in one Camera list; a path with no parent goes under "/".
            String folder = parent == null ? "/" : parent.getName();
            List<String> list = result.get(folder);
            if (list == null) {
                list = new ArrayList<>();
                result.put(folder, list);
            }
            list.add(path);
        }
        return result;
    }

    private List<String> queryMediaStore() {
        List<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only JPEG and PNG rows, the same kinds that isImage accepts by extension during a scan.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] args = {"image/jpeg", "image/png"};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file no longer exists are dropped, so the grid shows no broken
                    // cells.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        paths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            // A failed query returns whatever rows were read before it; an empty list sends
            // loadImages to the folder scan.
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Adds the images under dir, three folder levels deep at most; hidden folders (such as the
     * app's .nomedia cache) are skipped.
     */
    private void scanFolder(File dir, Set<String> paths, int depth) {
        // The first call passes depth 0 for the given folder, and each subfolder adds one.
        if (dir == null || depth > 3) return;
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a folder or cannot be read.
        if (files == null) return;
        for (File file : files) {
            // Hidden files are skipped as well as hidden folders.
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                scanFolder(file, paths, depth + 1);
            } else if (isImage(file.getName())) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private boolean isImage(String name) {
        // Lower-casing lets names such as IMG.JPG match.
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    private void showFolder(String folder) {
        // An unknown name gives null; setImages turns that into an empty list, and the empty view
        // is shown.
        List<String> images = folders.get(folder);
        tv_title.setText(folder);
        tv_folder.setText(folder + " ▾");
        adapter.setImages(images);
        tv_empty.setVisibility(images == null || images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showFolders() {
        // The map stays empty until the loader finishes, so the button does nothing before then.
        if (folders.isEmpty()) return;
        final List<String> names = new ArrayList<>(folders.keySet());
        String[] labels = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            // Each label is the folder name with its image count, for example Camera（12）.
            labels[i] = names.get(i) + "（" + folders.get(names.get(i)).size() + "）";
        }
        new AlertDialog.Builder(this)
                .setTitle("选择相册")
                .setItems(labels, (dialog, which) -> showFolder(names.get(which)))
                .show();
    }

    private void onImageClick(String path) {
        // In single mode a tap replaces any earlier pick and returns it at once.
        if (chooseType == TYPE_SINGLE) {
            selected.clear();
            selected.add(path);
            returnResult();
            return;
        }
        if (selected.contains(path)) {
            // Unticking shifts the numbers of images ticked later, because cells read their number
            // from indexOf.
            selected.remove(path);
        } else if (selected.size() >= limit) {
            Toast.makeText(this, "最多只能选择" + Math.max(limit, 0) + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        // The whole grid is redrawn because one change can renumber several cells.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        tv_done.setText("完成(" + selected.size() + "/" + Math.max(limit, 0) + ")");
        tv_done.setEnabled(!selected.isEmpty());
        // Grey while nothing is picked, red otherwise.
        tv_done.setTextColor(selected.isEmpty() ? 0xFF999999 : 0xFFCF000F);
    }

    private void returnResult() {
        // Guards both the done button and single mode, so an empty result is never returned.
        if (selected.isEmpty()) return;
        Intent data = new Intent();
        // Paths appear in tick order, for example /a/1.jpg,/a/2.jpg.
        data.putExtra(CHOOSE_IMAGES, TextUtils.join(",", selected));
        // The caller's flag is returned as given, or null when none was sent.
        data.putExtra(FLAG, flag);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
        private List<String> images = new ArrayList<>();
        private RequestOptions options = new RequestOptions().centerCrop();

        void setImages(List<String> images) {
            // The list is kept by reference from the folder map rather than copied, and null
            // becomes an empty list so getItemCount always has a size.
            this.images = images == null ? new ArrayList<>() : images;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_folder, parent, false);
            // Square cells: the width of one column.
            view.getLayoutParams().height = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() / SPAN_COUNT
                    : getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            String path = images.get(position);
            Glide.with(ImageFolderActivity.this).load(new File(path)).apply(options).into(holder.iv_image);
            int index = selected.indexOf(path);
            // A ticked image shows its order in the selection.
            holder.tv_check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            holder.tv_check.setBackgroundColor(index >= 0 ? 0xFFCF000F : 0x66000000);
            // Single mode has no tick badge, since a tap returns straight away.
            holder.tv_check.setVisibility(chooseType == TYPE_SINGLE ? View.GONE : View.VISIBLE);
            // Holders are reused for other positions, so the listener is set again on every bind
            // with the current path.
            holder.itemView.setOnClickListener(v -> onImageClick(path));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView iv_image;
            TextView tv_check;

            Holder(View itemView) {
                super(itemView);
                iv_image = itemView.findViewById(R.id.iv_image);
                tv_check = itemView.findViewById(R.id.tv_check);
            }
        }
    }
}
