/*
 * A dialog that lists the built-in pixel font plus each .ttf or .otf file in a fonts folder, with
 * every entry drawn in its own typeface. The fonts folder is HUDclock/Fonts on external storage
 * when it is mounted, otherwise the app's files directory, and it is created if missing. onCreate
 * sets up the list with an empty adapter and starts FontLoadTask. The task reads the folder on a
 * background thread and publishes entries one at a time, and each one is added to the adapter on
 * the UI thread, so the list fills while loading. Tapping an entry passes its name and path to the
 * FontSelectionListener and closes the dialog.
 */
package pl.meltatix.hudclock.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import pl.meltatix.hudclock.R;
import pl.meltatix.hudclock.listeners.ScrollListenerAdapter;
import pl.meltatix.hudclock.helpers.FileNameComparator;
import pl.meltatix.hudclock.helpers.Logger;

public class FontPickerDialog extends AlertDialog implements AdapterView.OnItemClickListener {
    private static final String logTag = FontPickerDialog.class.getSimpleName();

    /**
     * Compared with each entry's path to decide which row is highlighted as the current font.
     */
    private String selectedFontPath;
    private FontSelectionListener listener;

    public FontPickerDialog(Context context, FontSelectionListener listener, String selectedFontPath) {
        super(context);
        this.selectedFontPath = selectedFontPath;
        this.listener = listener;
    }

    /**
     * Returns the text after the last dot, in upper case. With no dot, lastIndexOf gives -1, so
     * the whole name comes back; for example "README" gives "README".
     */
    private String getExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toUpperCase();
    }

    /**
     * Upper-casing makes the test case-insensitive, so "a.ttf" and "b.Otf" both count as fonts.
     */
    private boolean isFontFile(File file) {
        return getExtension(file.getName()).equals("TTF") || getExtension(file.getName()).equals("OTF");
    }

    /**
     * Requiring pos > 0 keeps a name that starts with its only dot whole. For example "Arial.ttf"
     * becomes "Arial", while ".ttf" stays ".ttf".
     */
    private String stripExtension(String str) {
        int pos = str.lastIndexOf(".");
        if (pos > 0) {
            str = str.substring(0, pos);
        }

        return str;
    }

    /**
     * The adapter starts empty; FontLoadTask fills it.
     */
    private FontListAdapter createAdapter() {
        FontListAdapter adapter = new FontListAdapter(getContext(), R.layout.font_list_entry, new ArrayList<FontEntry>());
        adapter.setSelectedPath(selectedFontPath);

        return adapter;
    }

    /**
     * Called both on the UI thread from onCreate, where the path is shown to the user, and from
     * the background task.
     */
    private File getFontsDirectory() {
        File result;

        // check availabilty of SD card
        if (isExternalStorageMounted()) {
            result = new File(Environment.getExternalStorageDirectory() + "/HUDclock/Fonts");
        } else {
            result = new File(getContext().getFilesDir().getPath());
        }

        // The folder is created so the user has a place to copy fonts into; the message shows this
        // path either way.
        if (!result.isDirectory()) {
            result.mkdirs();
        }

        return result;
    }

    private boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_font_picker);
        TextView message = (TextView)findViewById(R.id.message);
        message.setText(getContext().getString(R.string.pref_font_path_message, getFontsDirectory()));

        final View topDivider = findViewById(R.id.listTopDivider);
        final View bottomDivider = findViewById(R.id.listBottomDivider);
        final ListView list = (ListView)findViewById(R.id.fontsList);
        final FontListAdapter adapter = createAdapter();

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The dividers show only while list content is hidden past that edge.
        list.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The top divider is hidden only when the first row is visible and its top sits at
                // 0, meaning the list is scrolled fully up. While the first row is off screen, the
                // divider is left as last set.
                if (firstVisibleItem == 0) {
                    View topChild = view.getChildAt(0);
                    int top = topChild == null ? 0 : topChild.getTop();
                    topDivider.setVisibility(top == 0 ? View.INVISIBLE : View.VISIBLE);
                }

                // When the last row is visible, the bottom divider is hidden only if that row ends
                // exactly at the list's bottom edge. An empty list has no child, which counts as 0
                // and also hides it.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View bottomChild = view.getChildAt(view.getChildCount() - 1);
                    int bottom = bottomChild == null ? 0 : bottomChild.getBottom() - view.getHeight();
                    bottomDivider.setVisibility(bottom == 0 ? View.INVISIBLE : View.VISIBLE);
                } else {
                    bottomDivider.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The loader view is shown in onPreExecute and hidden in onPostExecute.
        FontLoadTask task = new FontLoadTask(adapter, findViewById(R.id.fontsLoader));
        task.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Items are FontEntry objects from the adapter. The built-in entry reports the path
        // "pixel_default", which is not a file path.
        FontEntry font = (FontEntry)adapterView.getItemAtPosition(position);
        Logger.debug(logTag, "selected font: " + font.path);
        listener.onFontSelected(font.name, font.path);
        dismiss();
    }

    public interface FontSelectionListener {

        void onFontSelected(String fontName, String fontPath);

    }

    /**
     * Background loader that fills the adapter. Progress values are FontEntry objects, and each
     * one is delivered to onProgressUpdate on the UI thread.
     */
    private class FontLoadTask extends AsyncTask<Void, FontEntry, Void> {

        private final FontListAdapter adapter;
        private View loader;

        FontLoadTask(FontListAdapter adapter, View loader) {
            this.adapter = adapter;
            this.loader = loader;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // listFiles returns null when the folder is not a directory or cannot be read.
            File fontsDir = getFontsDirectory();
            File[] fonts = fontsDir.listFiles();

            // The built-in font is published before the null check, so it is listed first even
            // when the folder cannot be read.
            publishProgress(new FontEntry(getContext().getString(R.string.default_value).toUpperCase(),
                    "pixel_default",
                    Typeface.createFromAsset(getContext().getAssets(), "fonts/PixelFont.TTF")));

            // directory may be unreadable
            if (fonts == null) {
                return null;
            }

            // First, sort them
            Arrays.sort(fonts, new FileNameComparator());

            for (File f : fonts) {
                // Files are chosen only by their extension; whether their contents are really a
                // font is tested below.
                if (!isFontFile(f)) {
                    continue;
                }

                Typeface font;
                try {
                    font = Typeface.createFromFile(f.getAbsolutePath());
                } catch (RuntimeException e) {
                    // A damaged file, or one that is not a font, is skipped.
                    continue;
                }

                // The display name drops the extension. The absolute path is what later gets
                // matched against selectedFontPath.
                FontEntry fe = new FontEntry(stripExtension(f.getName()), f.getAbsolutePath(), font);

                publishProgress(fe);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts, so a repeated load does not
            // duplicate entries.
            adapter.clear();
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(FontEntry... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call passes exactly one entry, so only values[0] is read.
            adapter.add(values[0]);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Orders entries by name using String.compareTo, which is case-sensitive.
     */
    private class FontEntry implements Comparable {
        String name;
        String path;
        Typeface typeface;

        FontEntry(String name, String path, Typeface typeface) {
            super();
            this.name = name;
            this.path = path;
            this.typeface = typeface;
        }

        public int compareByName(FontEntry entry) {
            return name.compareTo(entry.name);
        }

        @Override
        public int compareTo(Object anotherEntry) {
            return compareByName((FontEntry)anotherEntry);
        }
    }

    private class FontListAdapter extends ArrayAdapter<FontEntry> {
        /**
         * This is the same list given to ArrayAdapter, so entries added through adapter.add are
         * visible to getView through fonts.get(position).
         */
        private ArrayList<FontEntry> fonts;
        private int layoutResId;

        /**
         * Starts as an empty string so the equals check in getView always has a non-null argument.
         */
        private String selectedPath = "";

        FontListAdapter(Context context, int textViewResourceId, ArrayList<FontEntry> fonts) {
            super(context, textViewResourceId, fonts);
            this.layoutResId = textViewResourceId;
            this.fonts = fonts;
        }

        void setSelectedPath(String path) {
            this.selectedPath = path;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            ViewHolder vh;

            // Row views are recycled. A new row is inflated and its child views are cached in a
            // ViewHolder tag; a reused row takes the cached views from its tag.
            if (v == null) {
                vh = new ViewHolder();
                // This is the outer dialog's getLayoutInflater.
                LayoutInflater inflater = getLayoutInflater();
                v = inflater.inflate(layoutResId, parent, false);
                vh.nameView = (TextView)v.findViewById(R.id.tvFontName);
                vh.sampleView = (TextView)v.findViewById(R.id.tvFontSample);
                v.setTag(vh);
            } else {
                vh = (ViewHolder)v.getTag();
            }

            FontEntry fe = fonts.get(position);
            vh.nameView.setText(fe.name);
            vh.nameView.setTypeface(fe.typeface);

            vh.sampleView.setTypeface(fe.typeface);

            // Both branches set the colour, because a recycled row may still carry the highlight
            // colour from a previous entry.
            if (fe.path.equals(this.selectedPath)) {
                vh.nameView.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryAccent));
                vh.sampleView.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryAccent));
            } else {
                vh.nameView.setTextColor(0xFF323232);
                vh.sampleView.setTextColor(0xFF323232);
            }

            return v;
        }

        private class ViewHolder {
            TextView nameView;
            TextView sampleView;
        }
    }
}
