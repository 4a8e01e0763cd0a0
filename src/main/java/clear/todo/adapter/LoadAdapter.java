/*
 * Shows a list of Item records as cards in a RecyclerView, with sizes and font choices read from
 * the default SharedPreferences when the adapter is constructed. Each card shows a status, title,
 * body and time, plus up to ten labelled text fields, ten rating fields, comma-separated tags and
 * a row of images. A text or rating field appears only when its label preference is non-empty and
 * the item has a value. Binding the last position calls Rewrite.more(), and the Edit menu action
 * calls Rewrite.rewrite(); the other menu actions change the ActiveAndroid table and dataList_
 * together and then notify the adapter. The constructor writes static fields on ViewHolder, so it
 * must run before any holder is created, and the most recently constructed adapter decides the
 * typeface for every holder created after it.
 */
package clear.todo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import clear.todo.R;
import clear.todo.model.Item;
import clear.todo.util.D;
import clear.todo.util.S;
import clear.todo.util.SquareImageView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

public class LoadAdapter extends RecyclerView.Adapter<LoadAdapter.ViewHolder> {
    private LayoutInflater layoutInflater_;
    /**
     * The caller's list itself is stored, not a copy, so the removals made by the delete actions
     * are seen by the caller, and items the caller appends show up once the adapter is notified.
     */
    private ArrayList<Item> dataList_;
    /**
     * Host callbacks: more() is called when the last row is bound, and rewrite() is called by the
     * Edit menu action.
     */
    public Rewrite callback_;
    private Context context_;
    /**
     * Chooses the time format for every card: the year-month-day variant when true, the
     * day-hour-minute variant when false.
     */
    private boolean needYM_;
    private SharedPreferences pref_;
    /**
     * Base text size in sp, from font_size(); each view in a card uses a fixed offset below this
     * value.
     */
    private int font_;
    /**
     * Horizontal card margin in dp, from card_size(). It is converted to pixels on each bind.
     */
    private int card_width_;
    /**
     * True only when the list_fonttype preference is 1 and the device language is Japanese or
     * English. It controls setFont() and is copied into ViewHolder.oshare.
     */
    private boolean is_oshare_;

    /**
     * Only font size, card width and the font choice are read here, so changing those preferences
     * has no effect until a new adapter is built. The data and review labels, by contrast, are
     * re-read from pref_ on every bind.
     */
    public LoadAdapter(Context context, ArrayList<Item> dataList, Rewrite callback, boolean needYM) {
        layoutInflater_ = LayoutInflater.from(context);
        dataList_ = dataList;
        callback_ = callback;
        context_ = context;
        needYM_ = needYM;
        pref_ = PreferenceManager.getDefaultSharedPreferences(context_);
        // The default index 2 gives a base size of 20.
        font_ = font_size(pref_.getInt("list_font", 2));
        card_width_ = card_size(pref_.getInt("card_width", 2));
        is_oshare_ = pref_.getInt("list_fonttype", 1) == 1;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Any language other than ja or en turns the custom font off, whatever the preference
        // says.
        if(!"ja".equals(language) && !"en".equals(language)) is_oshare_ = false;
        // These are static, so this call affects holders created by any adapter instance from now
        // on. Holders that already exist keep the typeface they were given.
        ViewHolder.face = Typeface.createFromAsset(context_.getAssets(), "font.otf");
        ViewHolder.oshare = is_oshare_;
    }

    /**
     * Maps a preference index to a base size in sp: 0→28, 1→24, 2→20, 3→16, 4→14. Any other index,
     * including a negative one, falls through to 20. For example, index 3 gives 16, so the title
     * is drawn at 12.
     */
    private int font_size(int position) {
        int size = 20;
        switch (position) {
            case 0:
                size = 28;
                break;
            case 1:
                size = 24;
                break;
            case 2:
                size = 20;
                break;
            case 3:
                size = 16;
                break;
            case 4:
                size = 14;
                break;
        }
        return size;
    }

    /**
     * Maps a preference index to a side margin in dp, rising by 20 per step: 0→10, 1→30, 2→50,
     * 3→70, 4→90. Any other index gives 50, so a larger index gives a narrower card.
     */
    private int card_size(int position) {
        int size = 50;
        switch (position) {
            case 0:
                size = 10;
                break;
            case 1:
                size = 30;
                break;
            case 2:
                size = 50;
                break;
            case 3:
                size = 70;
                break;
            case 4:
                size = 90;
                break;
        }
        return size;
    }
    /**
     * Looks up every child view of the card once, so binding needs no further lookups. The
     * typeface is applied only here, so a recycled holder keeps the font that was chosen when it
     * was created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static and shared by all holders. It is set by the LoadAdapter constructor and read in
         * this constructor.
         */
        public static Typeface face;
        public static boolean oshare;
        Button status;
        ImageView menu;
        TextView title;
        TextView folder;
        TextView folder_item;
        TextView body;
        FlowLayout tag_bag;
        TextView time;
        ImageView image;
        CardView cardView;
        LinearLayout image_bag;
        LinearLayout menu_base;
        TextView data1;
        TextView data1_item;
        TextView data2;
        TextView data2_item;
        TextView data3;
        TextView data3_item;
        TextView data4;
        TextView data4_item;
        TextView data5;
        TextView data5_item;
        TextView data6;
        TextView data6_item;
        TextView data7;
        TextView data7_item;
        TextView data8;
        TextView data8_item;
        TextView data9;
        TextView data9_item;
        TextView data10;
        TextView data10_item;
        TextView review1;
        TextView review1_item;
        TextView review2;
        TextView review2_item;
        TextView review3;
        TextView review3_item;
        TextView review4;
        TextView review4_item;
        TextView review5;
        TextView review5_item;
        TextView review6;
        TextView review6_item;
        TextView review7;
        TextView review7_item;
        TextView review8;
        TextView review8_item;
        TextView review9;
        TextView review9_item;
        TextView review10;
        TextView review10_item;
        LinearLayout folder_item_base;
        LinearLayout data1_item_base;
        LinearLayout data2_item_base;
        LinearLayout data3_item_base;
        LinearLayout data4_item_base;
        LinearLayout data5_item_base;
        LinearLayout data6_item_base;
        LinearLayout data7_item_base;
        LinearLayout data8_item_base;
        LinearLayout data9_item_base;
        LinearLayout data10_item_base;
        LinearLayout review1_item_base;
        LinearLayout review2_item_base;
        LinearLayout review3_item_base;
        LinearLayout review4_item_base;
        LinearLayout review5_item_base;
        LinearLayout review6_item_base;
        LinearLayout review7_item_base;
        LinearLayout review8_item_base;
        LinearLayout review9_item_base;
        LinearLayout review10_item_base;

        /**
         * R.layout.card must define each of these ids with the view type it is cast to. A missing
         * id leaves the field null, and a later call on it fails with a NullPointerException.
         */
        public ViewHolder(View v) {
            super(v);
            status = (Button) v.findViewById(R.id.status);
            menu = (ImageView)v.findViewById(R.id.card_menu);
            title = (TextView)v.findViewById(R.id.title);
            folder = (TextView)v.findViewById(R.id.folder);
            folder_item = (TextView)v.findViewById(R.id.folder_item);
            body = (TextView)v.findViewById(R.id.body);
            tag_bag = (FlowLayout)v.findViewById(R.id.tag_bag);
            time = (TextView)v.findViewById(R.id.time);
            image = (ImageView)v.findViewById(R.id.image);
            cardView = (CardView)v.findViewById(R.id.cardView);
            image_bag = (LinearLayout)v.findViewById(R.id.image_bag);
            menu_base = (LinearLayout)v.findViewById(R.id.menu_base);
            data1 = (TextView)v.findViewById(R.id.data1);
            data1_item = (TextView)v.findViewById(R.id.data1_item);
            data2 = (TextView)v.findViewById(R.id.data2);
            data2_item = (TextView)v.findViewById(R.id.data2_item);
            data3 = (TextView)v.findViewById(R.id.data3);
            data3_item = (TextView)v.findViewById(R.id.data3_item);
            data4 = (TextView)v.findViewById(R.id.data4);
            data4_item = (TextView)v.findViewById(R.id.data4_item);
            data5 = (TextView)v.findViewById(R.id.data5);
            data5_item = (TextView)v.findViewById(R.id.data5_item);
            data6 = (TextView)v.findViewById(R.id.data6);
            data6_item = (TextView)v.findViewById(R.id.data6_item);
            data7 = (TextView)v.findViewById(R.id.data7);
            data7_item = (TextView)v.findViewById(R.id.data7_item);
            data8 = (TextView)v.findViewById(R.id.data8);
            data8_item = (TextView)v.findViewById(R.id.data8_item);
            data9 = (TextView)v.findViewById(R.id.data9);
            data9_item = (TextView)v.findViewById(R.id.data9_item);
            data10 = (TextView)v.findViewById(R.id.data10);
            data10_item = (TextView)v.findViewById(R.id.data10_item);
            review1 = (TextView)v.findViewById(R.id.review1);
            review1_item = (TextView)v.findViewById(R.id.review1_item);
            review2 = (TextView)v.findViewById(R.id.review2);
            review2_item = (TextView)v.findViewById(R.id.review2_item);
            review3 = (TextView)v.findViewById(R.id.review3);
            review3_item = (TextView)v.findViewById(R.id.review3_item);
            review4 = (TextView)v.findViewById(R.id.review4);
            review4_item = (TextView)v.findViewById(R.id.review4_item);
            review5 = (TextView)v.findViewById(R.id.review5);
            review5_item = (TextView)v.findViewById(R.id.review5_item);
            review6 = (TextView)v.findViewById(R.id.review6);
            review6_item = (TextView)v.findViewById(R.id.review6_item);
            review7 = (TextView)v.findViewById(R.id.review7);
            review7_item = (TextView)v.findViewById(R.id.review7_item);
            review8 = (TextView)v.findViewById(R.id.review8);
            review8_item = (TextView)v.findViewById(R.id.review8_item);
            review9 = (TextView)v.findViewById(R.id.review9);
            review9_item = (TextView)v.findViewById(R.id.review9_item);
            review10 = (TextView)v.findViewById(R.id.review10);
            review10_item = (TextView)v.findViewById(R.id.review10_item);
            folder_item_base = (LinearLayout)v.findViewById(R.id.folder_item_base);
            data1_item_base = (LinearLayout)v.findViewById(R.id.data1_item_base);
            data2_item_base = (LinearLayout)v.findViewById(R.id.data2_item_base);
            data3_item_base = (LinearLayout)v.findViewById(R.id.data3_item_base);
            data4_item_base = (LinearLayout)v.findViewById(R.id.data4_item_base);
            data5_item_base = (LinearLayout)v.findViewById(R.id.data5_item_base);
            data6_item_base = (LinearLayout)v.findViewById(R.id.data6_item_base);
            data7_item_base = (LinearLayout)v.findViewById(R.id.data7_item_base);
            data8_item_base = (LinearLayout)v.findViewById(R.id.data8_item_base);
            data9_item_base = (LinearLayout)v.findViewById(R.id.data9_item_base);
            data10_item_base = (LinearLayout)v.findViewById(R.id.data10_item_base);
            review1_item_base = (LinearLayout)v.findViewById(R.id.review1_item_base);
            review2_item_base = (LinearLayout)v.findViewById(R.id.review2_item_base);
            review3_item_base = (LinearLayout)v.findViewById(R.id.review3_item_base);
            review4_item_base = (LinearLayout)v.findViewById(R.id.review4_item_base);
            review5_item_base = (LinearLayout)v.findViewById(R.id.review5_item_base);
            review6_item_base = (LinearLayout)v.findViewById(R.id.review6_item_base);
            review7_item_base = (LinearLayout)v.findViewById(R.id.review7_item_base);
            review8_item_base = (LinearLayout)v.findViewById(R.id.review8_item_base);
            review9_item_base = (LinearLayout)v.findViewById(R.id.review9_item_base);
            review10_item_base = (LinearLayout)v.findViewById(R.id.review10_item_base);
            // Only the status, title, body, time, data and review views get the face. folder and
            // folder_item keep the layout's typeface, and tag views are handled separately by
            // setFont().
            if(oshare) {
                status.setTypeface(face);
                title.setTypeface(face);
                body.setTypeface(face);
                time.setTypeface(face);
                data1.setTypeface(face);
                data1_item.setTypeface(face);
                data2.setTypeface(face);
                data2_item.setTypeface(face);
                data3.setTypeface(face);
                data3_item.setTypeface(face);
                data4.setTypeface(face);
                data4_item.setTypeface(face);
                data5.setTypeface(face);
                data5_item.setTypeface(face);
                data6.setTypeface(face);
                data6_item.setTypeface(face);
                data7.setTypeface(face);
                data7_item.setTypeface(face);
                data8.setTypeface(face);
                data8_item.setTypeface(face);
                data9.setTypeface(face);
                data9_item.setTypeface(face);
                data10.setTypeface(face);
                data10_item.setTypeface(face);
                review1.setTypeface(face);
                review1_item.setTypeface(face);
                review2.setTypeface(face);
                review2_item.setTypeface(face);
                review3.setTypeface(face);
                review3_item.setTypeface(face);
                review4.setTypeface(face);
                review4_item.setTypeface(face);
                review5.setTypeface(face);
                review5_item.setTypeface(face);
                review6.setTypeface(face);
                review6_item.setTypeface(face);
                review7.setTypeface(face);
                review7_item.setTypeface(face);
                review8.setTypeface(face);
                review8_item.setTypeface(face);
                review9.setTypeface(face);
                review9_item.setTypeface(face);
                review10.setTypeface(face);
                review10_item.setTypeface(face);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent lets the XML layout params resolve. false leaves attaching the view to
        // the RecyclerView itself.
        View v = layoutInflater_.inflate(R.layout.card, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Converts dp to pixels using the display density, adding 0.5 before truncation so the result
     * is rounded. For example, 50 dp at density 1.5 gives 75.5, which becomes 75; 10 dp at 2.625
     * gives 26.75, which becomes 26.
     */
    public int convertDpToPx(int dp){
        float d = context_.getResources().getDisplayMetrics().density;
        return (int)(dp * d + 0.5);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The same margin is used on the left and right. With the default index 2 (50 dp) at
        // density 2, each side is 100 px, so wider margins make the card narrower.
        final int card_margin = convertDpToPx(card_width_);
        final int card_top = convertDpToPx(10);
        final int card_bottom = convertDpToPx(5);


        // New params are built on each bind and replace the card's layout params from the XML.
        // FILL_PARENT is the older name for MATCH_PARENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(card_margin, card_top, card_margin, card_bottom);
        holder.cardView.setLayoutParams(layoutParams);

        // setTextSize(float) is in sp. With font_ 20, the status is 14, the title 16, the body 17,
        // and the time and field rows 12. With index 4 (14), the time drops to 6.
        holder.status.setTextSize(font_ - 6);
        holder.title.setTextSize(font_ - 4);
        holder.body.setTextSize(font_ - 3);
        holder.time.setTextSize(font_ - 8);
        holder.folder.setTextSize(font_ - 8);
        holder.folder_item.setTextSize(font_ - 8);
        holder.data1.setTextSize(font_ - 8);
        holder.data1_item.setTextSize(font_ - 8);
        holder.data2.setTextSize(font_ - 8);
        holder.data2_item.setTextSize(font_ - 8);
        holder.data3.setTextSize(font_ - 8);
        holder.data3_item.setTextSize(font_ - 8);
        holder.data4.setTextSize(font_ - 8);
        holder.data4_item.setTextSize(font_ - 8);
        holder.data5.setTextSize(font_ - 8);
        holder.data5_item.setTextSize(font_ - 8);
        holder.review1.setTextSize(font_ - 8);
        holder.review1_item.setTextSize(font_ - 8);
        holder.review2.setTextSize(font_ - 8);
        holder.review2_item.setTextSize(font_ - 8);
        holder.review3.setTextSize(font_ - 8);
        holder.review3_item.setTextSize(font_ - 8);
        holder.review4.setTextSize(font_ - 8);
        holder.review4_item.setTextSize(font_ - 8);
        holder.review5.setTextSize(font_ - 8);
        holder.review5_item.setTextSize(font_ - 8);

        // The listeners below capture this bind-time position. After a deletion, the later rows
        // are rebound so that their captured positions move down with them.
        final Item item = dataList_.get(position);
        // A null entry binds nothing, so the views and listeners keep what the holder last showed.
        if (item != null) {
            holder.status.setText(S.getStatus(context_, item.status));
            holder.title.setText(item.title);
            holder.body.setText(S.rm_tag(item.body));
            // Both branches format item.time; the format is chosen by needYM_.
            holder.time.setText(needYM_ ? D.to_timeYMDHM_WEEK_LOCALE(item.time, context_) : D.to_timeDHM_WEEK_LOCALE(item.time, context_));
            // The folder row is hidden on every card in this adapter.
            holder.folder_item_base.setVisibility(LinearLayout.GONE);
            // The label comes from the data1 preference (defaulting to a string resource) and the
            // value from the item. The row shows only when both are non-empty. For example, label
            // "Place" with item.data1 "Home" shows the row, while an empty label or a null value
            // hides the text views and their container.
            if (!"".equals(pref_.getString("data1",context_.getString(R.string.data1_item_def))) && (item.data1 != null && !"".equals(item.data1))) {
                holder.data1.setVisibility(TextView.VISIBLE);
                holder.data1_item.setVisibility(TextView.VISIBLE);
                holder.data1_item.setText(pref_.getString("data1", context_.getString(R.string.data1_item_def)));
                holder.data1.setText(item.data1);
                holder.data1_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data1.setVisibility(TextView.GONE);
                holder.data1_item.setVisibility(TextView.GONE);
                holder.data1_item_base.setVisibility(LinearLayout.GONE);
            }
            // Same rule as data1, keyed on the data2 preference and item.data2.
            if (!"".equals(pref_.getString("data2",context_.getString(R.string.data2_item_def))) && (item.data2 != null && !"".equals(item.data2))) {
                holder.data2.setVisibility(TextView.VISIBLE);
                holder.data2_item.setVisibility(TextView.VISIBLE);
                holder.data2_item.setText(pref_.getString("data2", context_.getString(R.string.data2_item_def)));
                holder.data2.setText(item.data2);
                holder.data2_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data2.setVisibility(TextView.GONE);
                holder.data2_item.setVisibility(TextView.GONE);
                holder.data2_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("data3", context_.getString(R.string.data3_item_def))) && (item.data3 != null && !"".equals(item.data3))) {
                holder.data3.setVisibility(TextView.VISIBLE);
                holder.data3_item.setVisibility(TextView.VISIBLE);
                holder.data3_item.setText(pref_.getString("data3", context_.getString(R.string.data3_item_def)));
                holder.data3.setText(item.data3);
                holder.data3_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data3.setVisibility(TextView.GONE);
                holder.data3_item.setVisibility(TextView.GONE);
                holder.data3_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("data4", context_.getString(R.string.data4_item_def))) && (item.data4 != null && !"".equals(item.data4))) {
                holder.data4.setVisibility(TextView.VISIBLE);
                holder.data4_item.setVisibility(TextView.VISIBLE);
                holder.data4_item.setText(pref_.getString("data4", context_.getString(R.string.data4_item_def)));
                holder.data4.setText(item.data4);
                holder.data4_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data4.setVisibility(TextView.GONE);
                holder.data4_item.setVisibility(TextView.GONE);
                holder.data4_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("data5", context_.getString(R.string.data5_item_def))) && (item.data5 != null && !"".equals(item.data5))) {
                holder.data5.setVisibility(TextView.VISIBLE);
                holder.data5_item.setVisibility(TextView.VISIBLE);
                holder.data5_item.setText(pref_.getString("data5", context_.getString(R.string.data5_item_def)));
                holder.data5.setText(item.data5);
                holder.data5_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data5.setVisibility(TextView.GONE);
                holder.data5_item.setVisibility(TextView.GONE);
                holder.data5_item_base.setVisibility(LinearLayout.GONE);
            }
            // data6 to data10 follow the same rule. Their sizes are not set in the size block
            // above, so they keep the size from the layout.
            if (!"".equals(pref_.getString("data6", context_.getString(R.string.data6_item_def))) && (item.data6 != null && !"".equals(item.data6))) {
                holder.data6.setVisibility(TextView.VISIBLE);
                holder.data6_item.setVisibility(TextView.VISIBLE);
                holder.data6_item.setText(pref_.getString("data6", context_.getString(R.string.data6_item_def)));
                holder.data6.setText(item.data6);
                holder.data6_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data6.setVisibility(TextView.GONE);
                holder.data6_item.setVisibility(TextView.GONE);
                holder.data6_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("data7", context_.getString(R.string.data7_item_def))) && (item.data7 != null && !"".equals(item.data7))) {
                holder.data7.setVisibility(TextView.VISIBLE);
                holder.data7_item.setVisibility(TextView.VISIBLE);
                holder.data7_item.setText(pref_.getString("data7", context_.getString(R.string.data7_item_def)));
                holder.data7.setText(item.data7);
                holder.data7_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data7.setVisibility(TextView.GONE);
                holder.data7_item.setVisibility(TextView.GONE);
                holder.data7_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("data8", context_.getString(R.string.data8_item_def))) && (item.data8 != null && !"".equals(item.data8))) {
                holder.data8.setVisibility(TextView.VISIBLE);
                holder.data8_item.setVisibility(TextView.VISIBLE);
                holder.data8_item.setText(pref_.getString("data8", context_.getString(R.string.data8_item_def)));
                holder.data8.setText(item.data8);
                holder.data8_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data8.setVisibility(TextView.GONE);
                holder.data8_item.setVisibility(TextView.GONE);
                holder.data8_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("data9", context_.getString(R.string.data9_item_def))) && (item.data9 != null && !"".equals(item.data9))) {
                holder.data9.setVisibility(TextView.VISIBLE);
                holder.data9_item.setVisibility(TextView.VISIBLE);
                holder.data9_item.setText(pref_.getString("data9", context_.getString(R.string.data9_item_def)));
                holder.data9.setText(item.data9);
                holder.data9_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data9.setVisibility(TextView.GONE);
                holder.data9_item.setVisibility(TextView.GONE);
                holder.data9_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("data10", context_.getString(R.string.data10_item_def))) && (item.data10 != null && !"".equals(item.data10))) {
                holder.data10.setVisibility(TextView.VISIBLE);
                holder.data10_item.setVisibility(TextView.VISIBLE);
                holder.data10_item.setText(pref_.getString("data10", context_.getString(R.string.data10_item_def)));
                holder.data10.setText(item.data10);
                holder.data10_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.data10.setVisibility(TextView.GONE);
                holder.data10_item.setVisibility(TextView.GONE);
                holder.data10_item_base.setVisibility(LinearLayout.GONE);
            }
            // Rating rows follow the label rule, but the value is an int and 0 hides the row. A
            // shown value is the text returned by S.to_rate for that number.
            if (!"".equals(pref_.getString("review1", context_.getString(R.string.review1_item_def)))
                    && item.review1 != 0) {
                holder.review1.setVisibility(TextView.VISIBLE);
                holder.review1_item.setVisibility(TextView.VISIBLE);
                holder.review1_item.setText(pref_.getString("review1", context_.getString(R.string.review1_item_def)));
                holder.review1.setText(S.to_rate(item.review1));
                holder.review1_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review1.setVisibility(TextView.GONE);
                holder.review1_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("review2", context_.getString(R.string.review2_item_def)))
                    && item.review2 != 0) {
                holder.review2.setVisibility(TextView.VISIBLE);
                holder.review2_item.setVisibility(TextView.VISIBLE);
                holder.review2_item.setText(pref_.getString("review2", context_.getString(R.string.review2_item_def)));
                holder.review2.setText(S.to_rate(item.review2));
                holder.review2_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review2.setVisibility(TextView.GONE);
                holder.review2_item.setVisibility(TextView.GONE);
                holder.review2_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("review3", context_.getString(R.string.review3_item_def)))
                    && item.review3 != 0) {
                holder.review3.setVisibility(TextView.VISIBLE);
                holder.review3_item.setVisibility(TextView.VISIBLE);
                holder.review3_item.setText(pref_.getString("review3", context_.getString(R.string.review3_item_def)));
                holder.review3.setText(S.to_rate(item.review3));
                holder.review3_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review3.setVisibility(TextView.GONE);
                holder.review3_item.setVisibility(TextView.GONE);
                holder.review3_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("review4", context_.getString(R.string.review4_item_def)))
                    && item.review4 != 0) {
                holder.review4.setVisibility(TextView.VISIBLE);
                holder.review4_item.setVisibility(TextView.VISIBLE);
                holder.review4_item.setText(pref_.getString("review4", context_.getString(R.string.review4_item_def)));
                holder.review4.setText(S.to_rate(item.review4));
                holder.review4_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review4.setVisibility(TextView.GONE);
                holder.review4_item.setVisibility(TextView.GONE);
                holder.review4_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("review5", context_.getString(R.string.review5_item_def)))
                    && item.review5 != 0) {
                holder.review5.setVisibility(TextView.VISIBLE);
                holder.review5_item.setVisibility(TextView.VISIBLE);
                holder.review5_item.setText(pref_.getString("review5", context_.getString(R.string.review5_item_def)));
                holder.review5.setText(S.to_rate(item.review5));
                holder.review5_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review5.setVisibility(TextView.GONE);
                holder.review5_item.setVisibility(TextView.GONE);
                holder.review5_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("review6", context_.getString(R.string.review6_item_def)))
                    && item.review6 != 0) {
                holder.review6.setVisibility(TextView.VISIBLE);
                holder.review6_item.setVisibility(TextView.VISIBLE);
                holder.review6_item.setText(pref_.getString("review6", context_.getString(R.string.review6_item_def)));
                holder.review6.setText(S.to_rate(item.review6));
                holder.review6_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review6.setVisibility(TextView.GONE);
                holder.review6_item.setVisibility(TextView.GONE);
                holder.review6_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("review7", context_.getString(R.string.review7_item_def)))
                    && item.review7 != 0) {
                holder.review7.setVisibility(TextView.VISIBLE);
                holder.review7_item.setVisibility(TextView.VISIBLE);
                holder.review7_item.setText(pref_.getString("review7", context_.getString(R.string.review7_item_def)));
                holder.review7.setText(S.to_rate(item.review7));
                holder.review7_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review7.setVisibility(TextView.GONE);
                holder.review7_item.setVisibility(TextView.GONE);
                holder.review7_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("review8", context_.getString(R.string.review8_item_def)))
                    && item.review8 != 0) {
                holder.review8.setVisibility(TextView.VISIBLE);
                holder.review8_item.setVisibility(TextView.VISIBLE);
                holder.review8_item.setText(pref_.getString("review8", context_.getString(R.string.review8_item_def)));
                holder.review8.setText(S.to_rate(item.review8));
                holder.review8_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review8.setVisibility(TextView.GONE);
                holder.review8_item.setVisibility(TextView.GONE);
                holder.review8_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("review9", context_.getString(R.string.review9_item_def)))
                    && item.review9 != 0) {
                holder.review9.setVisibility(TextView.VISIBLE);
                holder.review9_item.setVisibility(TextView.VISIBLE);
                holder.review9_item.setText(pref_.getString("review9", context_.getString(R.string.review9_item_def)));
                holder.review9.setText(S.to_rate(item.review9));
                holder.review9_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review9.setVisibility(TextView.GONE);
                holder.review9_item.setVisibility(TextView.GONE);
                holder.review9_item_base.setVisibility(LinearLayout.GONE);
            }
            if (!"".equals(pref_.getString("review10", context_.getString(R.string.review10_item_def)))
                    && item.review10 != 0) {
                holder.review10.setVisibility(TextView.VISIBLE);
                holder.review10_item.setVisibility(TextView.VISIBLE);
                holder.review10_item.setText(pref_.getString("review10", context_.getString(R.string.review10_item_def)));
                holder.review10.setText(S.to_rate(item.review10));
                holder.review10_item_base.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.review10.setVisibility(TextView.GONE);
                holder.review10_item.setVisibility(TextView.GONE);
                holder.review10_item_base.setVisibility(LinearLayout.GONE);
            }

            // Old tag views from a recycled holder are removed first; without this, tags would
            // pile up across binds.
            holder.tag_bag.removeAllViews();
            // A null tag string becomes one empty entry, which the loop skips. Since "".split(",")
            // also yields one empty string, null and empty both add no tags. For "a,,b" the middle
            // empty entry is skipped, while spaces are kept, so "a, b" gives " b".
            String[] tags = null;
            if(item.tag != null) {
                tags = item.tag.split(",");
            } else {
                tags = new String[1];
                tags[0] = "";
            }
            for (final String tag : tags) {
                if (!"".equals(tag)) {
                    // Each tag is a plain TextView in white text, given the custom font when
                    // is_oshare_ is set and a 3 dp margin on every side.
                    final TextView btn = new TextView(context_);
                    setFont(btn);
                    btn.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT));

                    // The cast depends on the params just set being margin params.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
                    final int margin = convertDpToPx(3);
                    mlp.setMargins(margin, margin, margin, margin);
                    btn.setLayoutParams(mlp);
                    // One sp larger than the field rows; with font_ 20 this is 13.
                    btn.setTextSize(font_ - 7);
                    btn.setText(tag);
                    btn.setTextColor(context_.getResources().getColor(android.R.color.white));
                    btn.setBackgroundResource(R.drawable.tag_shape);

                    TypedValue typedValue = new TypedValue();
                    // With resolveRefs true, typedValue.data holds the resolved accent color
                    // itself. It fills the tag shape, which keeps its rounded corners.
                    context_.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                    btn.getBackground().setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);

                    // Inserting at index 0 puts each new tag first, so tags show in the reverse of
                    // their stored order: "a,b,c" shows c, b, a.
                    holder.tag_bag.addView(btn, 0);
                }
            }
            // Cleared for the same recycling reason as the tags.
            holder.image_bag.removeAllViews();
            // Each path returned by S.from_path gets its own square view. The path is stored as
            // the view's tag so the long-press handler in createView() can open that file.
            final List<String> pathes = S.from_path(item.path);
            for(final String path: pathes) {
                final ImageView v = createView();
                v.setTag(path);
                S.show_picture(context_, v, path);
                holder.image_bag.addView(v);
            }

            // The menu icon and menu_base open the same popup for this row's position.
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, position);
                }
            });

            // Fires every time the last row is bound, including rebinds after a deletion, and only
            // for a non-null item. The host decides whether it loads more.
            if (position == getItemCount() - 1) {
                callback_.more();
            }

            holder.menu_base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, position);
                }
            });

            // Captures this item and this button, so the dialog updates this card directly.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStatus(item, holder.status);
                }
            });
        }
    }

    /**
     * The index tapped in R.array.list_status is stored as the status, so the order of that array
     * defines the status codes. The list is a plain ListView set as the dialog's view, which is
     * why the click handler closes the dialog itself.
     */
    private void showStatus(final Item item, final Button bt) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context_, R.array.list_status,
                android.R.layout.simple_list_item_1);
        ListView listView = new ListView(context_);
        listView.setAdapter(adapter);
        final AlertDialog pastdialog = new AlertDialog.Builder(context_)
                .setView(listView)
                .setNegativeButton("cancel", null)
                .create();
        listView.setDrawSelectorOnTop(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // The button label is updated in place, without a rebind.
                bt.setText(S.getStatus(context_, position));
                // The row is re-read by guid and saved; the Item held in dataList_ takes the new
                // status too.
                Item i = new Select().from(Item.class).where("guid=?", item.guid).executeSingle();
                i.status = position;
                item.status = position;
                i.save();
                // Shows a confirmation after the row is saved.
                Toast.makeText(context_, context_.getString(R.string.update_status), Toast.LENGTH_LONG).show();
                // Tapping a row of a custom ListView does not close the dialog, so without this
                // call it would stay open.
                pastdialog.dismiss();
            }
        });
        pastdialog.show();
    }
    /**
     * Builds a fresh popup anchored to the tapped view for each click. The listener holds the
     * position that was passed in when the popup was built.
     */
    private void showPopupMenu(View v, int position) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.card_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        popup.show();
    }
    @Override
    public int getItemCount() {
        // This count also drives the last-position check that triggers more().
        return dataList_.size();
    }

    /**
     * Opens the system chooser with a text/plain share intent. The menu action in this class
     * passes empty strings for the title and subject.
     */
    public void shareText(final Activity activity, final String chooserTitle, final String subject, final String text) {
        final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setChooserTitle(chooserTitle);
        builder.setSubject(subject);
        builder.setText(text);
        builder.setType("text/plain");
        builder.startChooser();
    }

    /**
     * Shares one stream typed as image/jpeg, with no text.
     */
    public void shareImage(final Activity activity, final String chooserTitle, final String subject, final Uri uri) {
        final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setChooserTitle(chooserTitle);
        builder.setSubject(subject);
        builder.setStream(uri);
        builder.setType("image/jpeg");
        builder.startChooser();
    }

    /**
     * Adds each Uri as a separate stream alongside the text, and types the whole share as
     * image/jpeg.
     */
    public void shareImageAndText(final Activity activity, final String chooserTitle, final String subject, final String text,final List<Uri> uris) {
        final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setChooserTitle(chooserTitle);
        builder.setSubject(subject);
        builder.setText(text);
        for(final Uri uri: uris) {
            builder.addStream(uri);
        }
        builder.setType("image/jpeg");
        builder.startChooser();
    }

    /**
     * Creates a SquareImageView with 20 dp margins on the sides, none on top and 5 dp at the
     * bottom. The long-press handler reads the view's tag at press time, so the tag must be set
     * before the view is shown, as onBindViewHolder does.
     */
    private ImageView createView() {
        final SquareImageView v = new SquareImageView(context_);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        final int margin = convertDpToPx(20);
        final int margin_h = convertDpToPx(5);
        mlp.setMargins(margin, 0, margin, margin_h);
        v.setLayoutParams(mlp);

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v_) {
                // The tag holds the file path set during binding, and it is turned into a file Uri
                // for both the data and the EXTRA_STREAM.
                File file = new File(v.getTag().toString());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                context_.startActivity(intent);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return v;
    }

    /**
     * The position is fixed when the popup is built; each action looks up dataList_ at that index
     * again when it runs.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private int position;
        public MyMenuItemClickListener(int position) {
            this.position = position;
        }
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.edit:
                    // The host receives the Item object itself from dataList_.
                    callback_.rewrite(dataList_.get(position));
                    return true;
                case R.id.delete:
                    // Nothing is deleted until OK is pressed. Cancel and dismissing the dialog
                    // leave both the table and the list unchanged.
                    new AlertDialog.Builder(context_)
                            .setMessage(context_.getString(R.string.delete_diary))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Read at confirmation time, using the position captured when
                                    // the popup opened.
                                    Item item = dataList_.get(position);
                                    // The database row is removed first, matched by guid, and then
                                    // the list entry at the same index.
                                    new Delete().from(Item.class).where("guid = ?", item.guid).execute();
                                    dataList_.remove(position);
                                    // notifyItemRemoved runs the removal animation. The
                                    // range-changed call rebinds the rows that moved up, so their
                                    // click listeners capture their new positions. For example,
                                    // deleting index 2 of 5 leaves 4 rows, and indexes 2 and 3 are
                                    // rebound.
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, dataList_.size());
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                    return true;
                case R.id.tweet:
                    // Only the first image path of the item is shared, even when the item has
                    // several.
                    final Item tweetItem = dataList_.get(position);
                    final List<Uri> urls = new ArrayList<>();
                    if(tweetItem.path != null && !"".equals(tweetItem.path)) {
                        // Takes index 0 of the list from S.from_path, which must hold at least one
                        // entry when path is non-empty.
                        final String path = S.from_path(tweetItem.path).get(0);
                        File sendFile = new File(path);
                        urls.add(Uri.fromFile(sendFile));
                    }
                    // The chooser needs an Activity, so the Context given to the constructor must
                    // be one, or these casts throw. With no image, only text is shared; otherwise
                    // the text and the one image Uri are shared.
                    if(urls.size() == 0) {
                        shareText((Activity)context_, "", "", tweetItem.toString(pref_, context_));
                    } else {
                        shareImageAndText((Activity)context_, "", "", tweetItem.toString(pref_, context_), urls);
                    }
                    return true;
                case R.id.delete_folder:
                    // Read when the menu item is chosen so the folder name can appear in the
                    // confirmation message.
                    final Item i = dataList_.get(position);
                    new AlertDialog.Builder(context_)
                            .setMessage(i.folder + context_.getString(R.string.delete_folder_message))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Item item = dataList_.get(position);
                                    // Deletes every stored item whose folder matches this one, not
                                    // just the rows in this list, then this folder's rows of the list.
                                    new Delete().from(Item.class).where("folder = ?", item.folder).execute();
                                    // Removing through the iterator lets entries be dropped during
                                    // the walk without a ConcurrentModificationException.
                                    // item.folder must be non-null here, because equals is called
                                    // on it.
                                    for (Iterator<Item> it = dataList_.iterator(); it.hasNext(); ) {
                                        if (item.folder.equals(it.next().folder)) {
                                            it.remove();
                                        }
                                    }
                                    // The removed rows can be anywhere in the list, so the whole
                                    // list is refreshed rather than single positions.
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                    return true;
                default:
            }
            // Menu ids not handled above return false, leaving the click unconsumed.
            return false;
        }
    }

    /**
     * Implemented by the host. rewrite() receives the Item chosen for editing, and more() is
     * called whenever the last row is bound.
     */
    public interface Rewrite {
        void rewrite(Item item);
        void more();
    }

    /**
     * Applies the asset font only when is_oshare_ is true, loading a new Typeface from the asset
     * on each call. Otherwise the view keeps its default typeface.
     */
    public void setFont(TextView txt) {
        if (is_oshare_) {
            txt.setTypeface(Typeface.createFromAsset(context_.getAssets(), "font.otf"));
        }
    }
}
