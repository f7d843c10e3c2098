/*
 * Lets the user browse external storage and pick one file, returning its full path and bare name
 * to the caller. loadDirectory rebuilds the list for a directory path and clears the highlight. A
 * tap on an entry ending in "/" descends into that directory; a tap on a file records it as the
 * selection. The title-bar confirm button hands the selection back with RESULT_OK. Back climbs one
 * level until the storage root is reached and then leaves the screen.
 */
package cn.ixbenix.instrument.vibration.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OpenFileActivity extends BaseActivity implements View.OnClickListener, EditTitleBar.Listener, AdapterView.OnItemClickListener {

    private EditTitleBar titleBar;
    ArrayList<String> fileItems = new ArrayList<String>();
    public ArrayAdapter<String> adapter;
    ListView listView;
    /**
     * Stays null until onCreate loads the storage root, and onBackPressed dereferences it. Every
     * value loadDirectory receives ends with "/", so entry names can be appended directly.
     */
    String currentDir = null;
    /**
     * Both selection fields stay null until a file row is tapped, and onSave passes them on
     * unchanged.
     */
    String selectedFilePath = null;
    String selectedFileName = null;
    /**
     * The adapter position of the highlighted file, or -1 when none is highlighted; getView
     * compares each row against it.
     */
    private int selectedIndex = -1;

    @Override
    public void onSave() {
        Intent i = new Intent();
        // The caller reads the full path from "filePath" and only the entry name from
        // "shortFileName".
        i.putExtra("filePath", selectedFilePath);
        i.putExtra("shortFileName", selectedFileName);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // This is a plain string comparison, so the root only matches when written with its
        // trailing "/", as onCreate loads it.
        if (!currentDir.equals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
            File file = new File(currentDir);
            // For example, "/sdcard/Music/" has the parent "/sdcard", which reloads as "/sdcard/".
            loadDirectory(file.getParent() + "/");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_file);

        titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
        titleBar.setListener(this);
        titleBar.setSaveButtonTitle(StringResourceIds.confirm);
        // If finding the list or loading the first directory throws, a toast shows the message and
        // the activity stays open.
        try {
            listView = (ListView) findViewById(ViewIds.LvList);
            listView.setOnItemClickListener(this);

            loadDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
        } catch (Exception ex) {
            Toast toast = Toast.makeText(this, "Error in OpenFileActivity.onCreate: " + ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        String selectedFileString = (String) arg0.getItemAtPosition(position);
        // Directory entries carry the trailing "/" that loadDirectory adds. Appending one to
        // currentDir therefore gives the next path, already ending in "/".
        if (selectedFileString.endsWith("/")) {
            loadDirectory(currentDir + selectedFileString);
        } else {
            selectedFilePath = currentDir + selectedFileString;
            selectedFileName = selectedFileString;
            selectedIndex = position;
            // Forces getView to redraw rows so the new selectedIndex gets the highlight colour.
            adapter.notifyDataSetChanged();
        }
    }

    void loadDirectory(String path) {
        ArrayList<String> dirs = new ArrayList<String>();
        ArrayList<String> files = new ArrayList<String>();

        currentDir = path;
        File f = new File(currentDir);
        File[] files0 = f.listFiles();
        // listFiles returns null when the path is not a readable directory. An empty array then
        // yields an empty list instead of a crash.
        if (files0 == null) files0 = new File[0];
        // Positions from the previous listing no longer apply, so the highlight is cleared.
        selectedIndex = -1;

        // hidden entries are skipped
        for (File file : files0) {
            if (file.isDirectory()) {
                if(file.getName().startsWith(".")) continue;
                dirs.add(file.getName());
            }
            else if(file.isFile())
            {
                if(file.getName().startsWith(".")) continue;
                files.add(file.getName());
            }
        }

        // Sorts case-insensitively, so "apple" comes before "Banana".
        Comparator<String> cmp = new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        };

        Collections.sort(dirs, cmp);
        Collections.sort(files, cmp);

        fileItems.clear();
        // directories are marked with a trailing "/" and listed first
        for (int i = 0; i < dirs.size(); ++i) {
            fileItems.add(dirs.get(i) + "/");
        }
        for(int i =0;i<files.size();++i)
        {
            fileItems.add(files.get(i));
        }
        // The adapter is built on the first load and attached to listView. Later loads refill the
        // same adapter instead of replacing it.
        if (adapter == null) {
            adapter = new ArrayAdapter<String>(this, R.layout.list_file_item, ViewIds.item_file) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    String item = getItem(position);
                    ImageView imgView = (ImageView) view.findViewById(ViewIds.item_icon);
                    ImageView nextImgView = (ImageView) view.findViewById(ViewIds.nextImageView);

                    // Folders get the folder icon and the arrow and are never highlighted. Files
                    // get the file icon and are tinted only at selectedIndex.
                    if (item.endsWith("/")) {
                        imgView.setImageResource(DrawableIds.ic_folder_blue);
                        nextImgView.setVisibility(View.VISIBLE);
                        view.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        imgView.setImageResource(DrawableIds.ic_file_green);
                        nextImgView.setVisibility(View.INVISIBLE);
                        if (selectedIndex == position) {
                            view.setBackgroundColor(Color.parseColor("#8DB6CD"));
                        } else {
                            // Recycled row views may still carry the highlight colour, so every
                            // non-selected row resets it.
                            view.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }


                    return view;
                }
            };
            adapter.addAll(fileItems);
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(fileItems);
            adapter.notifyDataSetChanged();
        }
    }
}
