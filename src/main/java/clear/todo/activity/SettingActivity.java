/*
 * Provides the settings screen, which loads saved preferences into six spinners, a password field,
 * a skin-image preview and twenty editable labels (ten data and ten review), lets the user change
 * them, and writes them back to the default SharedPreferences. Spinner positions, the password and
 * the skin path are written only by save, which runs when the Save button is pressed. The labels
 * live in fields: setItems fills them from preferences, the two dialogs edit them, and save writes
 * them. Export copies the stored labels into the single Comf row before ExportImportDB.exportDB
 * runs, and import copies that row back into preferences and the fields. The skin path comes from
 * an image picker whose result arrives in onActivityResult under request code 200.
 */
package clear.todo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import clear.todo.R;
import clear.todo.model.Comf;
import clear.todo.util.ExportImportDB;
import clear.todo.util.GetFilePathFromDevice;
import clear.todo.util.S;

import com.activeandroid.query.Select;

/**
 * All screen state sits in fields shared by the click handlers, so the values that save writes are
 * whatever the handlers last left in these fields.
 */
public class SettingActivity extends MyActivity {
    /**
     * One preferences object and one editor, created in onCreate, serve both save and the import
     * callback; each apply commits everything put on the editor up to that point.
     */
    private SharedPreferences pref_;
    private SharedPreferences.Editor editor_;
    private Spinner list_fonttype_;
    private Spinner list_font_;
    private Spinner list_theme_;
    private Spinner list_lock_;
    private Spinner list_cal_;
    private Spinner card_width_;
    private EditText pass_;
    private Button skin_;
    private ImageView preview_;
    static final int REQUEST_CONFIG = 100;
    /**
     * Holds the skin image path, where null means no skin. The picker sets it, the preview dialog
     * clears it, and save stores it under "skin".
     */
    private String path_ = null;
    /**
     * Working copies of the ten data labels; edits made in the dialog stay here until save writes
     * them to the "data1".."data10" keys.
     */
    private String data_item1_;
    private String data_item2_;
    private String data_item3_;
    private String data_item4_;
    private String data_item5_;
    private String data_item6_;
    private String data_item7_;
    private String data_item8_;
    private String data_item9_;
    private String data_item10_;
    /**
     * Working copies of the ten review labels, handled the same way as the data labels under the
     * "review1".."review10" keys.
     */
    private String review_item1_;
    private String review_item2_;
    private String review_item3_;
    private String review_item4_;
    private String review_item5_;
    private String review_item6_;
    private String review_item7_;
    private String review_item8_;
    private String review_item9_;
    private String review_item10_;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref_ = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is taken once here and reused, so later puts build on the same editor
        // instance.
        editor_ = pref_.edit();
        setContentView(R.layout.activity_config);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Settings are persisted before the result is set, so a caller that sees RESULT_OK
                // can read the new preference values at once.
                save();
                setResult(RESULT_OK);
                finish();
            }
        });

        // フォントタイプ
        list_fonttype_ = (Spinner) findViewById(R.id.fonttypes);
        ArrayAdapter<CharSequence> adapter_fonttype = ArrayAdapter.createFromResource(this,
                R.array.list_fonttype, android.R.layout.simple_spinner_item);
        adapter_fonttype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        list_fonttype_.setAdapter(adapter_fonttype);
        // Each spinner stores its selection as an array index, default 1 here, so reordering
        // R.array.list_fonttype would change what saved values mean.
        list_fonttype_.setSelection(pref_.getInt("list_fonttype", 1));

        // フォント
        list_font_ = (Spinner) findViewById(R.id.fonts);
        ArrayAdapter<CharSequence> adapter_font = ArrayAdapter.createFromResource(this,
                R.array.list_font, android.R.layout.simple_spinner_item);
        adapter_font.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        list_font_.setAdapter(adapter_font);
        // The font index defaults to 2 when "list_font" has never been saved.
        list_font_.setSelection(pref_.getInt("list_font", 2));

        // テーマ
        list_theme_ = (Spinner) findViewById(R.id.themes);
        // The names and colors are parallel arrays: entry i of colors colours theme i, so colors
        // must be at least as long as themes and each entry must be a format that Color.parseColor
        // accepts.
        final String[] themes = getResources().getStringArray(R.array.list_theme);
        final String[] colors = getResources().getStringArray(R.array.list_color);
        CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, themes, colors);
        list_theme_.setAdapter(customAdapter);
        // The theme index defaults to 6 on first run.
        list_theme_.setSelection(pref_.getInt("list_theme", 6));

        // ロック
        list_lock_ = (Spinner) findViewById(R.id.lock);
        ArrayAdapter<CharSequence> adapter_lock = ArrayAdapter.createFromResource(this,
                R.array.list_lock, android.R.layout.simple_spinner_item);
        adapter_lock.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        list_lock_.setAdapter(adapter_lock);
        // Lock and calendar selections default to index 0 when no value has been saved.
        list_lock_.setSelection(pref_.getInt("list_lock", 0));

        // カレンダー
        list_cal_ = (Spinner) findViewById(R.id.cal);
        ArrayAdapter<CharSequence> adapter_cal = ArrayAdapter.createFromResource(this,
                R.array.list_cal, android.R.layout.simple_spinner_item);
        adapter_cal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        list_cal_.setAdapter(adapter_cal);
        list_cal_.setSelection(pref_.getInt("list_cal", 0));

        // カード幅
        card_width_ = (Spinner) findViewById(R.id.card_width);
        ArrayAdapter<CharSequence> adapter_width = ArrayAdapter.createFromResource(this,
                R.array.card_width, android.R.layout.simple_spinner_item);
        adapter_width.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        card_width_.setAdapter(adapter_width);
        // The card width index defaults to 2.
        card_width_.setSelection(pref_.getInt("card_width", 2));

        pass_ = (EditText) findViewById(R.id.pass);
        // The field shows the stored password, or stays empty when none was saved; it is read back
        // only in save.
        pass_.setText(pref_.getString("pass", ""));

        skin_ = (Button) findViewById(R.id.skin);
        skin_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the system image picker, whose result is handled in onActivityResult.
                picture();
            }
        });


        // プレビュー
        preview_ = (ImageView) findViewById(R.id.preview);
        preview_.setVisibility(View.GONE);
        // An empty stored path is handled like null, so the preview stays hidden in both cases.
        path_ = pref_.getString("skin", null);
        if (path_ != null && !"".equals(path_)) {
            preview_.setVisibility(View.VISIBLE);
            S.show_picture(this, preview_, path_);
        } else {
            preview_.setVisibility(View.GONE);
        }
        preview_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing changes only path_ and the preview. The stored "skin" value stays until
                // save writes the null path.
                if (path_ != null) {
                    new AlertDialog.Builder(SettingActivity.this).setMessage(getString(R.string.cancel_pic))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    path_ = null;
                                    preview_.setImageBitmap(null);
                                    preview_.setVisibility(View.GONE);
                                }
                            })
                            .setNegativeButton("Cancel", null).show();
                }
            }
        });
        Button out = (Button) findViewById(R.id.out);
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Comf is used as a single row, so executeSingle takes the first row or returns
                // null, in which case a new row is created.
                Comf c = new Select().from(Comf.class).executeSingle();
                if (c == null) c = new Comf();
                // The exported values come from preferences and not from the in-memory fields, so
                // dialog edits are exported only after Save has stored them.
                c.d1 = pref_.getString("data1", getString(R.string.data1_item_def));
                c.d2 = pref_.getString("data2", getString(R.string.data2_item_def));
                c.d3 = pref_.getString("data3", getString(R.string.data3_item_def));
                c.d4 = pref_.getString("data4", getString(R.string.data4_item_def));
                c.d5 = pref_.getString("data5", getString(R.string.data5_item_def));
                c.d6 = pref_.getString("data6", getString(R.string.data6_item_def));
                c.d7 = pref_.getString("data7", getString(R.string.data7_item_def));
                c.d8 = pref_.getString("data8", getString(R.string.data8_item_def));
                c.d9 = pref_.getString("data9", getString(R.string.data9_item_def));
                c.d10 = pref_.getString("data10", getString(R.string.data10_item_def));
                c.r1 = pref_.getString("review1", getString(R.string.review1_item_def));
                c.r2 = pref_.getString("review2", getString(R.string.review2_item_def));
                c.r3 = pref_.getString("review3", getString(R.string.review3_item_def));
                c.r4 = pref_.getString("review4", getString(R.string.review4_item_def));
                c.r5 = pref_.getString("review5", getString(R.string.review5_item_def));
                c.r6 = pref_.getString("review6", getString(R.string.review6_item_def));
                c.r7 = pref_.getString("review7", getString(R.string.review7_item_def));
                c.r8 = pref_.getString("review8", getString(R.string.review8_item_def));
                c.r9 = pref_.getString("review9", getString(R.string.review9_item_def));
                c.r10 = pref_.getString("review10", getString(R.string.review10_item_def));
                // The row must be saved before exportDB so that the exported database already
                // holds the current labels.
                c.save();
                new ExportImportDB(SettingActivity.this).exportDB();
            }
        });
        Button in = (Button) findViewById(R.id.in);
        in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // importDB is given a callback, and finish runs once the import has completed.
                new ExportImportDB(SettingActivity.this).importDB(new ExportImportDB.Complete() {
                    @Override
                    public void finish() {
                        // The labels are read from the imported database. If it has no Comf row,
                        // preferences and fields stay as they were.
                        Comf c = new Select().from(Comf.class).executeSingle();
                        if (c != null) {
                            editor_.putString("data1", c.d1);
                            editor_.putString("data2", c.d2);
                            editor_.putString("data3", c.d3);
                            editor_.putString("data4", c.d4);
                            editor_.putString("data5", c.d5);
                            editor_.putString("data6", c.d6);
                            editor_.putString("data7", c.d7);
                            editor_.putString("data8", c.d8);
                            editor_.putString("data9", c.d9);
                            editor_.putString("data10", c.d10);
                            editor_.putString("review1", c.r1);
                            editor_.putString("review2", c.r2);
                            editor_.putString("review3", c.r3);
                            editor_.putString("review4", c.r4);
                            editor_.putString("review5", c.r5);
                            editor_.putString("review6", c.r6);
                            editor_.putString("review7", c.r7);
                            editor_.putString("review8", c.r8);
                            editor_.putString("review9", c.r9);
                            editor_.putString("review10", c.r10);
                            // The imported labels go straight to preferences here, without waiting
                            // for the Save button.
                            editor_.apply();
                            // This refreshes the in-memory label fields, so the dialogs and a
                            // later save use the imported values and not the older ones.
                            setItems();
                        }
                    }
                });
            }
        });
        Button review = (Button) findViewById(R.id.review);
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    String pack = getPackageName();
                    Uri uri = Uri.parse("market://details?id=" + pack);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        Button share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String url = "#" + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName();
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    intent.setType("text/plain");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // ユーザー作成アイテム
        setItems();
        Button datas = (Button) findViewById(R.id.datas);
        datas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDataDialog();
            }
        });
        Button reviews = (Button) findViewById(R.id.reviews);
        reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showReviewDialog();
            }
        });
    }

    /**
     * The adapter draws each theme name in its matching color, both in the closed spinner and in
     * the drop-down list.
     */
    class CustomAdapter extends ArrayAdapter<String> {
        String[] colors;

        public CustomAdapter(Context context, int resource, String[] strings, String[] colors) {
            super(context, resource, strings);
            this.colors = colors;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is passed in; otherwise the standard drop-down row
            // layout is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            setCustomTextView((TextView) convertView, position);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner uses the standard single-item layout; both of these platform
            // layouts have a TextView root, which allows the cast below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            setCustomTextView((TextView) convertView, position);
            return convertView;
        }

        private void setCustomTextView(TextView textView, int position) {
            textView.setText(super.getItem(position));
            // Color.parseColor throws IllegalArgumentException for an unparseable entry, and an
            // index past the end of colors throws ArrayIndexOutOfBoundsException.
            textView.setTextColor(Color.parseColor(colors[position]));
        }

    }

    /**
     * Reloads all twenty labels from preferences, using the string resource defaults for keys
     * never stored, and overwrites any unsaved dialog edits.
     */
    private void setItems() {
        data_item1_ = pref_.getString("data1", getString(R.string.data1_item_def));
        data_item2_ = pref_.getString("data2", getString(R.string.data2_item_def));
        data_item3_ = pref_.getString("data3", getString(R.string.data3_item_def));
        data_item4_ = pref_.getString("data4", getString(R.string.data4_item_def));
        data_item5_ = pref_.getString("data5", getString(R.string.data5_item_def));
        data_item6_ = pref_.getString("data6", getString(R.string.data6_item_def));
        data_item7_ = pref_.getString("data7", getString(R.string.data7_item_def));
        data_item8_ = pref_.getString("data8", getString(R.string.data8_item_def));
        data_item9_ = pref_.getString("data9", getString(R.string.data9_item_def));
        data_item10_ = pref_.getString("data10", getString(R.string.data10_item_def));
        review_item1_ = pref_.getString("review1", getString(R.string.review1_item_def));
        review_item2_ = pref_.getString("review2", getString(R.string.review2_item_def));
        review_item3_ = pref_.getString("review3", getString(R.string.review3_item_def));
        review_item4_ = pref_.getString("review4", getString(R.string.review4_item_def));
        review_item5_ = pref_.getString("review5", getString(R.string.review5_item_def));
        review_item6_ = pref_.getString("review6", getString(R.string.review6_item_def));
        review_item7_ = pref_.getString("review7", getString(R.string.review7_item_def));
        review_item8_ = pref_.getString("review8", getString(R.string.review8_item_def));
        review_item9_ = pref_.getString("review9", getString(R.string.review9_item_def));
        review_item10_ = pref_.getString("review10", getString(R.string.review10_item_def));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes without calling save or setResult, so changes are dropped and the
        // caller gets the default RESULT_CANCELED.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // The item is still passed to the superclass, even for home, and the superclass decides
        // the return value.
        return super.onOptionsItemSelected(item);
    }

    private void picture() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 200 is the value onActivityResult checks for; a change here must be matched
        // there.
        startActivityForResult(i, 200);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code, or with a result other than RESULT_OK, are ignored.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            try {
                ImageView iv = (ImageView) findViewById(R.id.preview);
                iv.setVisibility(View.VISIBLE);
                // The content URI is turned into a file path. A null intent, or any failure while
                // resolving or showing the image, lands in the catch, which shows a toast.
                String realPath = GetFilePathFromDevice.getPath(this, data.getData());
                // The new path is kept only in memory; it reaches preferences when save runs.
                path_ = realPath;
                S.show_picture(this, iv, realPath);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.image_wrong), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Writes every setting in one batch: spinner indexes, password, skin path and all twenty
     * labels.
     */
    private void save() {
        editor_.putInt("list_font", list_font_.getSelectedItemPosition());
        editor_.putInt("list_fonttype", list_fonttype_.getSelectedItemPosition());
        editor_.putInt("list_cal", list_cal_.getSelectedItemPosition());
        editor_.putInt("list_theme", list_theme_.getSelectedItemPosition());
        editor_.putInt("list_lock", list_lock_.getSelectedItemPosition());
        editor_.putInt("card_width", card_width_.getSelectedItemPosition());
        editor_.putString("pass", pass_.getEditableText().toString());
        // A null path_ removes the "skin" key, since putString with null acts like remove, so the
        // next onCreate reads null and hides the preview.
        editor_.putString("skin", path_);
        // The labels come from the fields, so dialog edits and imported values both end up stored
        // here.
        editor_.putString("data1", data_item1_);
        editor_.putString("data2", data_item2_);
        editor_.putString("data3", data_item3_);
        editor_.putString("data4", data_item4_);
        editor_.putString("data5", data_item5_);
        editor_.putString("data6", data_item6_);
        editor_.putString("data7", data_item7_);
        editor_.putString("data8", data_item8_);
        editor_.putString("data9", data_item9_);
        editor_.putString("data10", data_item10_);
        editor_.putString("review1", review_item1_);
        editor_.putString("review2", review_item2_);
        editor_.putString("review3", review_item3_);
        editor_.putString("review4", review_item4_);
        editor_.putString("review5", review_item5_);
        editor_.putString("review6", review_item6_);
        editor_.putString("review7", review_item7_);
        editor_.putString("review8", review_item8_);
        editor_.putString("review9", review_item9_);
        editor_.putString("review10", review_item10_);
        // apply writes the values to the in-memory preferences at once and saves them to disk in
        // the background.
        editor_.apply();
    }

    /**
     * Builds the data-label dialog, with the ten inputs prefilled from the current fields.
     */
    private void showDataDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_data, null);
        final EditText data1 = (EditText) view.findViewById(R.id.data1);
        final EditText data2 = (EditText) view.findViewById(R.id.data2);
        final EditText data3 = (EditText) view.findViewById(R.id.data3);
        final EditText data4 = (EditText) view.findViewById(R.id.data4);
        final EditText data5 = (EditText) view.findViewById(R.id.data5);
        final EditText data6 = (EditText) view.findViewById(R.id.data6);
        final EditText data7 = (EditText) view.findViewById(R.id.data7);
        final EditText data8 = (EditText) view.findViewById(R.id.data8);
        final EditText data9 = (EditText) view.findViewById(R.id.data9);
        final EditText data10 = (EditText) view.findViewById(R.id.data10);
        data1.setText(data_item1_);
        data2.setText(data_item2_);
        data3.setText(data_item3_);
        data4.setText(data_item4_);
        data5.setText(data_item5_);
        data6.setText(data_item6_);
        data7.setText(data_item7_);
        data8.setText(data_item8_);
        data9.setText(data_item9_);
        data10.setText(data_item10_);
        new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK copies all ten inputs into the fields, and Cancel leaves them
                        // untouched. In both cases preferences change only when save runs.
                        data_item1_ = data1.getText().toString();
                        data_item2_ = data2.getText().toString();
                        data_item3_ = data3.getText().toString();
                        data_item4_ = data4.getText().toString();
                        data_item5_ = data5.getText().toString();
                        data_item6_ = data6.getText().toString();
                        data_item7_ = data7.getText().toString();
                        data_item8_ = data8.getText().toString();
                        data_item9_ = data9.getText().toString();
                        data_item10_ = data10.getText().toString();
                    }
                })
                .show();
    }

    /**
     * Builds the review-label dialog, which works like the data-label dialog but uses the review
     * fields and layout.
     */
    private void showReviewDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_review, null);
        final EditText review1 = (EditText) view.findViewById(R.id.review1);
        final EditText review2 = (EditText) view.findViewById(R.id.review2);
        final EditText review3 = (EditText) view.findViewById(R.id.review3);
        final EditText review4 = (EditText) view.findViewById(R.id.review4);
        final EditText review5 = (EditText) view.findViewById(R.id.review5);
        final EditText review6 = (EditText) view.findViewById(R.id.review6);
        final EditText review7 = (EditText) view.findViewById(R.id.review7);
        final EditText review8 = (EditText) view.findViewById(R.id.review8);
        final EditText review9 = (EditText) view.findViewById(R.id.review9);
        final EditText review10 = (EditText) view.findViewById(R.id.review10);
        review1.setText(review_item1_);
        review2.setText(review_item2_);
        review3.setText(review_item3_);
        review4.setText(review_item4_);
        review5.setText(review_item5_);
        review6.setText(review_item6_);
        review7.setText(review_item7_);
        review8.setText(review_item8_);
        review9.setText(review_item9_);
        review10.setText(review_item10_);
        new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK copies all ten review inputs into the fields; they reach preferences
                        // only through save.
                        review_item1_ = review1.getText().toString();
                        review_item2_ = review2.getText().toString();
                        review_item3_ = review3.getText().toString();
                        review_item4_ = review4.getText().toString();
                        review_item5_ = review5.getText().toString();
                        review_item6_ = review6.getText().toString();
                        review_item7_ = review7.getText().toString();
                        review_item8_ = review8.getText().toString();
                        review_item9_ = review9.getText().toString();
                        review_item10_ = review10.getText().toString();
                    }
                })
                .show();
    }

}
