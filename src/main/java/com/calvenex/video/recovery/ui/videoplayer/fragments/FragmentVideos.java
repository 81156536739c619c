/*
 * Lists the device's videos from MediaStore in a grid, leaving out ids recorded as hidden in a
 * local database, and lets the user re-sort, share and drop hidden entries from the list.
 * onCreateView builds the grid and an adapter over two parallel lists, then askPermission, once
 * storage access is available, calls populateHiddenData, which loads hidden and history ids from
 * the database and starts the populateRecyclerView background task. That task posts each video
 * model to the UI thread, where it is added and the list re-sorted by the order saved in
 * preferences. A second pass then fills in thumbnails and card colours. When the scan completes,
 * database rows whose ids are gone from MediaStore are deleted, and the column indexes are saved
 * in preferences for the next scan.
 */
package com.calvenex.video.recovery.ui.videoplayer.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenex.video.recovery.R;
import com.calvenex.video.recovery.ui.videoplayer.adapters.AdapterVideos;
import com.calvenex.video.recovery.ui.videoplayer.helpers.DatabaseClass;
import com.calvenex.video.recovery.ui.videoplayer.models.ModelVideos;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class FragmentVideos extends Fragment {

    /**
     * The one column read from the thumbnails table in the thumbnail pass, giving the path of a
     * stored thumbnail file.
     */
    public static String[] thumbColumns = new String[]{MediaStore.Video.Thumbnails.DATA};
    // The manifest's FileProvider, through which shared videos are handed out as content URIs.
    static final String FILE_PROVIDER = "com.calvenex.video.recovery.fileprovider";
    View rootView;
    RecyclerView recyclerView_videos;
    GridLayoutManager mGridLayoutManagerDef;
    populateRecyclerView populateRecyclerView;
    AdapterVideos adapterRecoverVideos;
    GridLayoutManager currentLayoutManager;
    /**
     * Opened and closed inside doInBackground; it is not used elsewhere.
     */
    Cursor videoCursor;
    /**
     * Kept in a field so the choice listener inside showSortingDialog can dismiss the dialog it
     * belongs to.
     */
    AlertDialog alertDialog;
    DatabaseClass database;
    /**
     * Every id the scan reads, hidden ones included, so that onPostExecute keeps database rows for
     * hidden videos that still exist.
     */
    ArrayList<Integer> allVideosIdList = new ArrayList<>();
    /**
     * Filled from the database before the scan, which skips these ids. After onPostExecute it
     * holds only ids that were not found.
     */
    ArrayList<Integer> hiddenIdList = new ArrayList<>();
    /**
     * Loaded only so that onPostExecute can drop history rows for videos that no longer exist.
     */
    ArrayList<Integer> historyIdList = new ArrayList<>();
    /**
     * Preferences file "sortingPrefs", whose "sortBy" key (0 to 3, default 3) selects the order in
     * sortVideos.
     */
    SharedPreferences sharedPreferences;
    /**
     * Columns read for each video. Indexes are found by name through ColumnIndexCache and saved to
     * preferences, so reordering this array while "My_map" still holds old positions would read
     * the wrong columns.
     */
    String[] mProjection = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.VideoColumns.DATA
    };
    /**
     * modelVideosList and videoIdList stay parallel: entry k of the second is the id of
     * entry k of the first. Both are the same instances the adapter holds, so they are changed in
     * place and never reassigned.
     */
    ArrayList<ModelVideos> modelVideosList = new ArrayList<>();
    ArrayList<Integer> videoIdList = new ArrayList<>();
    ArrayList<ModelVideos> selToDelete = new ArrayList<>();

    /**
     * The "#" pattern prints no decimals, and DecimalFormat rounds half-even by default: 1.5 gives
     * "2", 2.5 gives "2".
     */
    public static String floatForm(final double d) {
        return new DecimalFormat("#").format(d);
    }

    /**
     * Picks the largest unit the size reaches and rounds the quotient to a whole number. For
     * example, 1536 bytes is 1.5 KB, which prints as "2 KB". 1536000 bytes is 1.46 MB, which
     * prints as "1 MB". Negative sizes fall in the first branch. Eb is 2^60, which still fits in a
     * long.
     */
    public static String bytesToHuman(long size) {
        final long Kb = 1024;
        final long Mb = 1024 * Kb;
        final long Gb = 1024 * Mb;
        final long Tb = 1024 * Gb;
        final long Pb = 1024 * Tb;
        final long Eb = 1024 * Pb;

        if (size < Kb) return floatForm(size) + " BYTE";
        if (size >= Kb && size < Mb)
            return floatForm((double) size / Kb) + " KB";
        if (size >= Mb && size < Gb)
            return floatForm((double) size / Mb) + " MB";
        if (size >= Gb && size < Tb)
            return floatForm((double) size / Gb) + " GB";
        if (size >= Tb && size < Pb)
            return floatForm((double) size / Tb) + " TB";
        if (size >= Pb && size < Eb)
            return floatForm((double) size / Pb) + " PB";
        if (size >= Eb) return floatForm((double) size / Eb) + " EB";
        return "???";
    }

    /**
     * Converts the screen width to dp and fits whole 115 dp columns. A 1080 px width at density
     * 2.625 is about 411 dp, which truncates to 3 columns.
     */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (dpWidth / 115);
    }

    public void sayHello() {
        Toast.makeText(getActivity(), "Helloo", Toast.LENGTH_SHORT).show();
    }

    /**
     * The database helper and preferences are created here because onCreateView, which runs later,
     * starts the scan that uses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = new DatabaseClass(getActivity());

        sharedPreferences = getActivity().getSharedPreferences("sortingPrefs", Context.MODE_PRIVATE);

        // Needed for onCreateOptionsMenu to be called, which is what adds the sort action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videos, container, false);
        // The column count is fixed from the width at creation time. onConfigurationChanged
        // recomputes it.
        mGridLayoutManagerDef = new GridLayoutManager(getActivity(), calculateNoOfColumns(getActivity()));

        recyclerView_videos = rootView.findViewById(R.id.recyclerView_videosList);

        recyclerView_videos.setLayoutManager(currentLayoutManager = mGridLayoutManagerDef);
        recyclerView_videos.setItemAnimator(new DefaultItemAnimator());
        recyclerView_videos.setItemViewCacheSize(20);
        recyclerView_videos.setDrawingCacheEnabled(true);
        recyclerView_videos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        // The adapter gets the same list instances this fragment edits, plus the fragment itself,
        // so changes here appear after a notify call.
        adapterRecoverVideos = new AdapterVideos(modelVideosList, videoIdList, getActivity(), recyclerView_videos, FragmentVideos.this);
        recyclerView_videos.setAdapter(adapterRecoverVideos);

        // Constructed here so that its activity field captures the activity while the fragment is
        // attached. As with any AsyncTask, this instance can be executed only once.
        populateRecyclerView = new populateRecyclerView();


        // Hidden ids must be loaded before the scan starts, since the scan checks each video
        // against hiddenIdList: askPermission starts the scan through populateHiddenData.
        askPermission();
        return rootView;
    }

    /**
     * Both id lists are rebuilt from scratch before the scan starts, because the scan and
     * onPostExecute read them.
     */
    public void populateHiddenData(){
        hiddenIdList.clear();

        Cursor hiddenCursor = database.getAllHiddenData();
        // An empty cursor skips the do-while, which would otherwise read a row before checking
        // that one exists.
        if(hiddenCursor.getCount() == 0){
        }else{
            hiddenCursor.moveToFirst();
            do {
                hiddenIdList.add(hiddenCursor.getInt(hiddenCursor.getColumnIndex("video_id")));

            } while(hiddenCursor.moveToNext());
        }
        hiddenCursor.close();

        historyIdList.clear();

        Cursor historyCursor = database.getAllHistoryData();
        if(historyCursor.getCount() == 0){
        }else{
            historyCursor.moveToFirst();
            do {
                historyIdList.add(historyCursor.getInt(historyCursor.getColumnIndex("video_id")));

            } while(historyCursor.moveToNext());
        }

        historyCursor.close();

        // The empty string argument is not read by doInBackground.
        populateRecyclerView.execute("");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Serializes the column-name-to-index map as JSON under "My_map" in the "MyVariables"
     * preferences file, writing synchronously with commit().
     */
    private void saveMap(ArrayMap<String, Integer> inputMap){
        SharedPreferences pSharedPref = getActivity().getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
        if (pSharedPref != null){
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            editor.remove("My_map").commit();
            editor.putString("My_map", jsonString);
            editor.commit();
        }
    }

    /**
     * Returns an empty map when nothing is saved, since the default is "{}". The Integer cast
     * holds for values that parse as int. On any exception, the map holds only the keys read
     * before it.
     */
    private ArrayMap<String, Integer> loadMap(){
        ArrayMap<String, Integer> outputMap = new ArrayMap<String, Integer>();
        SharedPreferences pSharedPref = getActivity().getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
        try{
            if (pSharedPref != null){
                String jsonString = pSharedPref.getString("My_map", (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while(keysItr.hasNext()) {
                    String key = keysItr.next();
                    Integer value = (Integer) jsonObject.get(key);
                    outputMap.put(key, value);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return outputMap;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the grid with a column count computed from the new screen width.
        recyclerView_videos.setLayoutManager(new GridLayoutManager(getActivity(), calculateNoOfColumns(requireContext())));
    }

    /**
     * Below API 23 permissions are granted at install, so the scan starts at once. Otherwise both
     * read and write access must already be held, or a request is made and the outcome arrives in
     * onRequestPermissionsResult under code 597.
     */
    public void askPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            populateHiddenData();
        } else {
            if ((ContextCompat.checkSelfPermission( requireActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED )
                    && (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ) ) {

                populateHiddenData();
            } else {
                requestPermissions(
                        new String[]{
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        597);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == 597) {
            // Only the first result, the read permission, decides whether the scan starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Avoids starting the task a second time while it is still running.
                if(populateRecyclerView.getStatus() != AsyncTask.Status.RUNNING){
                    populateHiddenData();
                }

            } else {
                Toast.makeText(getActivity(), "Permission was not granted. :(", Toast.LENGTH_SHORT).show();

            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the background thread. The scan and thumbnail loops both test
        // isCancelled and stop, and onPostExecute is not called for a cancelled task.
        populateRecyclerView.cancel(true);
        adapterRecoverVideos.finishActionMode();
        super.onDestroy();
    }

    public void shareFile(boolean isMultiple, ArrayList<ModelVideos> selectedFiles){
        Intent sharingIntent = new Intent();

        if(isMultiple){
            ArrayList<Uri> internalSharedList = new ArrayList<>();
            for(int i=0; i<selectedFiles.size(); i++){
                internalSharedList.add(FileProvider.getUriForFile(requireContext(), FILE_PROVIDER, new File(selectedFiles.get(i).getData())));
            }
            sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, internalSharedList);
            sharingIntent.setType("video/*");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent,"Share"));
        }else{
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType(selectedFiles.get(0).getMimeType());
            sharingIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(requireContext(), FILE_PROVIDER, new File(selectedFiles.get(0).getData())));
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(Intent.createChooser(sharingIntent,"Share"));
        }
    }

    /**
     * The index is taken before the model is removed so that the id at the same position can be
     * removed too. With an int argument, ArrayList<Integer>.remove removes by position, not by
     * value. The model must be in the list; otherwise indexOf gives -1 and remove(-1) throws.
     */
    public void justHidden(final ModelVideos collectionName){
        int positionToRemove = modelVideosList.indexOf(collectionName);
        modelVideosList.remove(collectionName);
        videoIdList.remove(positionToRemove);
        // The list refresh is posted to the UI thread, where the adapter must be notified.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterRecoverVideos.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_player_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the sort action is handled here; other items go to the superclass.
        if (id == R.id.action_sort) {
            showSortingDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showSortingDialog(){
        // Item positions 0 to 3 are the sortBy values handled in sortVideos; the default 3 matches
        // the query's DATE_TAKEN DESC order.
        final CharSequence[] items = {"Title", "Length", "Date added(Ascending)", "Date added(Descending)"};

        AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
        alert.setTitle("Sort by");

        int checkedItem = sharedPreferences.getInt("sortBy", 3);

        alert.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int previousItem = sharedPreferences.getInt("sortBy", 3);
                SharedPreferences.Editor spe = sharedPreferences.edit();
                spe.putInt("sortBy",which);
                // Saved with commit() before sortVideos() runs, because sortVideos reads the chosen
                // order back from the preferences.
                spe.commit();
                // Picking the already active order only closes the dialog, with no re-sort.
                if(which != previousItem){
                    sortVideos();
                }
                alertDialog.dismiss();
            }
        });

        alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Does nothing on an empty list. Title order is case-sensitive. Length compares the
     * zero-padded HH:MM:SS strings, so text order matches time order, longest first. Videos with
     * no date taken go last in either date order. Runs on the UI thread only.
     */
    public void sortVideos(){
        if(modelVideosList.size() != 0){
            int sortBy = sharedPreferences.getInt("sortBy", 3);
            if(sortBy == 0){
                Collections.sort(modelVideosList, new Comparator<ModelVideos>(){
                    public int compare(ModelVideos video1, ModelVideos video2) {
                        return video1.getTitle().compareTo(video2.getTitle());
                    }
                });
            }else if(sortBy == 1){
                Collections.sort(modelVideosList, new Comparator<ModelVideos>(){
                    public int compare(ModelVideos video1, ModelVideos video2) {
                        return video2.getDuration().compareTo(video1.getDuration());
                    }
                });
            }else if(sortBy == 2){
                Collections.sort(modelVideosList, new Comparator<ModelVideos>(){
                    public int compare(ModelVideos video1, ModelVideos video2) {
                        return video1.getDateTaken() == null || video2.getDateTaken() == null ? Boolean.compare(video1.getDateTaken() == null, video2.getDateTaken() == null) : video1.getDateTaken().compareTo(video2.getDateTaken());
                    }
                });
            }else if(sortBy == 3){
                Collections.sort(modelVideosList, new Comparator<ModelVideos>(){
                    public int compare(ModelVideos video1, ModelVideos video2) {
                        return video1.getDateTaken() == null || video2.getDateTaken() == null ? Boolean.compare(video1.getDateTaken() == null, video2.getDateTaken() == null) : video2.getDateTaken().compareTo(video1.getDateTaken());
                    }
                });
            }
            // Sorting moves only the models, so the id list is rebuilt to stay parallel with them.
            videoIdList.clear();
            for(int k=0; k<modelVideosList.size(); k++){
                videoIdList.add(modelVideosList.get(k).getId());
            }
            adapterRecoverVideos.notifyDataSetChanged();
        }
    }

    private class populateRecyclerView extends AsyncTask<String, Void, String> {
        // Taken in onCreateView, as getActivity() is null once the fragment is detached. A scan that
        // onDestroy cancels stops at its next check and saves no column indexes.
        final FragmentActivity activity = requireActivity();

        @Override
        protected String doInBackground(String... strings) {
            // MediaStore returns the newest videos first, which matches the default sort order.
            videoCursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection, null ,null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            // The adapter's lists are changed on the UI thread only; this thread keeps its own list
            // of the same models for the thumbnail pass.
            ArrayList<ModelVideos> scanned = new ArrayList<>();
            // Posts to the UI thread run in the order they are sent, so this clear always runs
            // before the adds posted later in the loop.
            activity.runOnUiThread(() -> {
                modelVideosList.clear();
                videoIdList.clear();
            });
            // A null cursor, or one with no rows, leaves the list empty and saves no column
            // indexes.
            if(videoCursor != null) {
                if(videoCursor.moveToFirst()) {
                    // The cache starts from the indexes saved by the last completed scan, so known
                    // columns are not looked up on the cursor again.
                    ColumnIndexCache cache = new ColumnIndexCache();
                    cache.mMap = loadMap();
                    Log.d("kkkk","" + cache.mMap.size());
                    do {
                        int id = videoCursor.getInt(cache.getColumnIndex(videoCursor,MediaStore.Video.Media._ID));
                        // Recorded before the hidden check, so that hidden videos still present
                        // count as existing in onPostExecute.
                        allVideosIdList.add(id);
                        if(hiddenIdList.contains(id)){
                            Log.d("executeddd","chaina sir");
                        }else{
                            long size = videoCursor.getLong(cache.getColumnIndex(videoCursor,MediaStore.Video.Media.SIZE));
                            String date = videoCursor.getString(cache.getColumnIndex(videoCursor,MediaStore.Video.Media.DATE_TAKEN));
                            String title = videoCursor.getString(cache.getColumnIndex(videoCursor,MediaStore.Video.Media.TITLE));
                            String mimeType = videoCursor.getString(cache.getColumnIndex(videoCursor,MediaStore.Video.Media.MIME_TYPE));
                            String duration = videoCursor.getString(cache.getColumnIndex(videoCursor,MediaStore.Video.Media.DURATION));
                            String path = videoCursor.getString(cache.getColumnIndex(videoCursor,MediaStore.Video.VideoColumns.DATA));
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            Log.d("vvideoos",""+duration);
                            String formatDuration = "";
                            // A missing or blank duration is shown as 00:00:00.
                            if(duration == null || duration.trim().equals("")){
                                duration = "0";
                            }
                            // Splits milliseconds into fields. For example, 3725000 ms gives 3725
                            // s, so 5 seconds, 62 minutes mod 60 gives 2 minutes, and 1 hour,
                            // shown as "01:02:05".
                            int durationMillis = Integer.parseInt(duration);
                            int seconds = (durationMillis / 1000) % 60;
                            int minutes = (durationMillis / (1000*60)) % 60;
                            int hours = (durationMillis / (1000*60*60)) % 24;
                            formatDuration = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                            String formatSize = bytesToHuman(size);
                            // The card colour starts at the same fallback that the thumbnail pass
                            // uses when no bitmap is available. Bitmap and path stay null until
                            // that pass.
                            ModelVideos video = new ModelVideos(id, formatSize,0,0,title+"."+extension,date, path, null, formatDuration, 13158600, "", mimeType);
                            scanned.add(video);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Re-sorting after each add keeps the visible list in the
                                    // chosen order as it grows, at the cost of a full sort per
                                    // video.
                                    modelVideosList.add(video);
                                    sortVideos();
                                }
                            });
                        }
                    } while(videoCursor.moveToNext() && !isCancelled());
                    for(int i=0; i<scanned.size() && !isCancelled(); i++){
                        ModelVideos video = scanned.get(i);
                        String bmpPath = "";
                        Bitmap reducedbmp = null;

                        // Looks up a stored thumbnail for this video id in the MediaStore
                        // thumbnails table.
                        Cursor cursor =activity.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + video.getId(), null, null);

                        if(cursor != null && cursor.moveToFirst()) {
                            bmpPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                        }else{

                        }
                        if(cursor != null)
                            cursor.close();
                        if(bmpPath.equals("")){
                            // With no stored thumbnail, MediaStore is asked for a MINI_KIND
                            // thumbnail instead, which can block this thread while it is made.
                            reducedbmp = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(),video.getId(),MediaStore.Images.Thumbnails.MINI_KIND,null);
                        }else{
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            // Decodes at one sixteenth of each side, so a 512x384 thumbnail
                            // becomes a 32x24 bitmap.
                            options.inSampleSize = 16;
                            reducedbmp = BitmapFactory.decodeFile(bmpPath, options);
                        }
                        int backgroundColor = 0;
                        if (reducedbmp != null && reducedbmp.isRecycled() == false) {
                            Palette palette = Palette.from(reducedbmp).generate();
                            int defaultColor = ContextCompat.getColor(activity, R.color.colorPrimary);
                            int vibrantColor = palette.getVibrantColor(defaultColor);
                            int vibrantLightColor = palette.getLightVibrantColor(defaultColor);
                            // The dark vibrant swatch is the first choice. Each getter returns
                            // defaultColor when its swatch is missing, which is what the fallback
                            // chain below tests for.
                            backgroundColor = palette.getDarkVibrantColor(defaultColor);
                            int mutedColor = palette.getMutedColor(defaultColor);
                            int mutedLightColor = palette.getLightMutedColor(defaultColor);
                            int mutedDarkColor = palette.getDarkMutedColor(defaultColor);
                            // Take the first swatch that differs from the default color
                            if (backgroundColor == defaultColor) {
                                backgroundColor = mutedDarkColor;
                                if (backgroundColor == defaultColor) {
                                    backgroundColor = mutedColor;
                                    if (backgroundColor == defaultColor) {
                                        backgroundColor = vibrantLightColor;
                                        if (backgroundColor == defaultColor) {
                                            backgroundColor = vibrantColor;
                                            if (backgroundColor == defaultColor) {
                                                backgroundColor = mutedLightColor;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            backgroundColor = 13158600;
                        }
                        // These setters change the same model object that the UI list holds, so
                        // the adapter shows the new values once notified.
                        video.setBmpPath(bmpPath);
                        video.setBmp(reducedbmp);
                        video.setCardColor(backgroundColor);
                        // The model's row is looked up on the UI thread, where the list may be sorted.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                adapterRecoverVideos.notifyItemChanged(modelVideosList.indexOf(video));
                            }
                        });
                    }

                    // Column indexes are saved only after a full, uncancelled scan.
                    if(!isCancelled())
                        saveMap(cache.mMap);

                    cache.clear();
                }
                videoCursor.close();
            }

            Log.d("vvideoos",""+modelVideosList.size());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // After these removals both lists hold only ids no longer in MediaStore, and those rows
            // are deleted from the database.
            hiddenIdList.removeAll(allVideosIdList);
            // For example, if hidden holds 5 and 9 and the scan saw 5 and 7, only 9 remains, and
            // its row is deleted.
            historyIdList.removeAll(allVideosIdList);

            for(int i=0; i<hiddenIdList.size(); i++){
                database.deleteAHiddenData(hiddenIdList.get(i));
            }
            for(int i=0; i<historyIdList.size(); i++){
                database.deleteAHistoryData(historyIdList.get(i));
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Looks up each column index by name once and reuses it. The map is seeded from preferences,
     * so a cached name never touches the cursor passed in.
     */
    public class ColumnIndexCache {
        private ArrayMap<String, Integer> mMap = new ArrayMap<>();

        public int getColumnIndex(Cursor cursor, String columnName) {
            if (!mMap.containsKey(columnName))
                mMap.put(columnName, cursor.getColumnIndex(columnName));
            return mMap.get(columnName);
        }
        public void clear(){
            mMap.clear();
        }
    }
}
