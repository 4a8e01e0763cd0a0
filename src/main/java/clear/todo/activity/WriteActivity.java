/*
 * Provides the edit screen for one Item, used both to create a new record and, when the intent
 * carries rewrite=true with an item_id, to edit the stored row whose guid matches. onCreate wires
 * the widgets, hides data and review inputs whose label preference is an empty string, and fills
 * the form from item_ when a row was found. Menu actions add tags to the body, pick an image or
 * take a photo. Each image becomes a preview view whose tag holds its file path; that view is kept
 * both in the bag_ layout and in previews_. save copies the inputs, the preview list and time_
 * into the Item, stores it, sets RESULT_OK and finishes.
 */
package clear.todo.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import clear.todo.R;
import clear.todo.model.Item;
import clear.todo.model.ItemService;
import clear.todo.util.D;
import clear.todo.util.DateTimePickerDialog;
import clear.todo.util.GetFilePathFromDevice;
import clear.todo.util.S;
import clear.todo.util.SquareImageView;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WriteActivity extends MyActivity {

	/**
	 * Holds the image preview views; createView adds each one here, and its delete dialog removes
	 * it again.
	 */
	private LinearLayout bag_;
	private SharedPreferences pref_;
	private Button status_button_;
	/**
	 * Status code written to the Item: 0 for a new entry, the stored value when editing, and the
	 * list position picked in showStatus after that.
	 */
	private int status_ = 0;
	private EditText folder_, title_, body_, data1_, data2_, data3_, data4_,
			data5_, data6_, data7_, data8_, data9_, data10_;
	private ImageButton folder_ref_, title_ref_, data1_ref_, data2_ref_,
			data3_ref_, data4_ref_, data5_ref_, data6_ref_, data7_ref_,
			data8_ref_, data9_ref_, data10_ref_;
	private TextView count_;
	/**
	 * Date and time written to the Item on save: now for a new entry, parsed from item_.time when
	 * editing, and replaced whenever the picker reports a choice.
	 */
	private Date time_;
	/**
	 * Target file of the last camera request; see camera and onSaveInstanceState.
	 */
	private File picFile;
	/**
	 * Row being edited. It is null for a new entry, and also null when rewrite is set but no row
	 * has the given guid; in that case both onCreate and save behave as for a new entry.
	 */
	private Item item_;
	private RatingBar bar1_, bar2_, bar3_, bar4_, bar5_, bar6_, bar7_, bar8_,
			bar9_, bar10_;
	/**
	 * Preview views in the order they were added; save passes this list to S.to_path, and each
	 * view's tag holds its image path.
	 */
	private List<ImageView> previews_ = new ArrayList<ImageView>();
	private boolean rewrite_;
	private String item_id_;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target before anything else, so a photo result that arrives after
		// this screen was recreated can still locate its file.
		if (savedInstanceState != null) {
			picFile = (File) savedInstanceState.getSerializable("picFile");
		}

		rewrite_ = getIntent().getBooleanExtra("rewrite", false);
		if (rewrite_) {
			item_id_ = getIntent().getStringExtra("item_id");
			item_ = new Select().from(Item.class).where("guid = ?", item_id_)
					.executeSingle();
		}

		setContentView(R.layout.activity_write);
		pref_ = PreferenceManager.getDefaultSharedPreferences(this);

		TextInputLayout hint1 = (TextInputLayout) findViewById(R.id.hint_data1);
		TextInputLayout hint2 = (TextInputLayout) findViewById(R.id.hint_data2);
		TextInputLayout hint3 = (TextInputLayout) findViewById(R.id.hint_data3);
		TextInputLayout hint4 = (TextInputLayout) findViewById(R.id.hint_data4);
		TextInputLayout hint5 = (TextInputLayout) findViewById(R.id.hint_data5);
		TextInputLayout hint6 = (TextInputLayout) findViewById(R.id.hint_data6);
		TextInputLayout hint7 = (TextInputLayout) findViewById(R.id.hint_data7);
		TextInputLayout hint8 = (TextInputLayout) findViewById(R.id.hint_data8);
		TextInputLayout hint9 = (TextInputLayout) findViewById(R.id.hint_data9);
		TextInputLayout hint10 = (TextInputLayout) findViewById(R.id.hint_data10);

		data1_ = (EditText) findViewById(R.id.data1);
		data2_ = (EditText) findViewById(R.id.data2);
		data3_ = (EditText) findViewById(R.id.data3);
		data4_ = (EditText) findViewById(R.id.data4);
		data5_ = (EditText) findViewById(R.id.data5);
		data6_ = (EditText) findViewById(R.id.data6);
		data7_ = (EditText) findViewById(R.id.data7);
		data8_ = (EditText) findViewById(R.id.data8);
		data9_ = (EditText) findViewById(R.id.data9);
		data10_ = (EditText) findViewById(R.id.data10);

		status_button_ = (Button) findViewById(R.id.status);

		title_ref_ = (ImageButton) findViewById(R.id.ref_title);
		folder_ref_ = (ImageButton) findViewById(R.id.ref_folder);
		data1_ref_ = (ImageButton) findViewById(R.id.ref_data1);
		data2_ref_ = (ImageButton) findViewById(R.id.ref_data2);
		data3_ref_ = (ImageButton) findViewById(R.id.ref_data3);
		data4_ref_ = (ImageButton) findViewById(R.id.ref_data4);
		data5_ref_ = (ImageButton) findViewById(R.id.ref_data5);
		data6_ref_ = (ImageButton) findViewById(R.id.ref_data6);
		data7_ref_ = (ImageButton) findViewById(R.id.ref_data7);
		data8_ref_ = (ImageButton) findViewById(R.id.ref_data8);
		data9_ref_ = (ImageButton) findViewById(R.id.ref_data9);
		data10_ref_ = (ImageButton) findViewById(R.id.ref_data10);

		status_button_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStatus(status_button_);

			}
		});

		// These listeners read folder_ and title_ when clicked, so it does not matter that those
		// fields are only assigned further down; no click can arrive before onCreate returns.
		folder_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("folder", folder_);

			}
		});

		title_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("title", title_);

			}
		});

		data1_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data1", data1_);

			}
		});

		data2_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data2", data2_);

			}
		});

		data3_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data3", data3_);

			}
		});

		data4_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data4", data4_);

			}
		});

		data5_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data5", data5_);

			}
		});

		data6_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data6", data6_);

			}
		});

		data7_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data7", data7_);

			}
		});

		data8_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data8", data8_);

			}
		});

		data9_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data9", data9_);

			}
		});

		data10_ref_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPast("data10", data10_);

			}
		});

		// A data slot whose label preference is an empty string is hidden together with its
		// history button; otherwise the label becomes the hint. Without a stored preference the
		// string resource default is used. Hidden fields still receive item_ values and are still
		// written back by save, so hiding a slot does not clear its stored data.
		if ("".equals(pref_.getString("data1", getString(R.string.data1_item_def)))) {
			data1_.setVisibility(View.GONE);
			data1_ref_.setVisibility(View.GONE);
		} else {
			hint1.setHint(pref_.getString("data1", getString(R.string.data1_item_def)));
		}

		if ("".equals(pref_.getString("data2", getString(R.string.data2_item_def)))) {
			data2_.setVisibility(View.GONE);
			data2_ref_.setVisibility(View.GONE);
		} else {
			hint2.setHint(pref_.getString("data2", getString(R.string.data2_item_def)));
		}

		if ("".equals(pref_.getString("data3", getString(R.string.data3_item_def)))) {
			data3_.setVisibility(View.GONE);
			data3_ref_.setVisibility(View.GONE);
		} else {
			hint3.setHint(pref_.getString("data3", getString(R.string.data3_item_def)));
		}

		if ("".equals(pref_.getString("data4", getString(R.string.data4_item_def)))) {
			data4_.setVisibility(View.GONE);
			data4_ref_.setVisibility(View.GONE);
		} else {
			hint4.setHint(pref_.getString("data4", getString(R.string.data4_item_def)));
		}

		if ("".equals(pref_.getString("data5", getString(R.string.data5_item_def)))) {
			data5_.setVisibility(View.GONE);
			data5_ref_.setVisibility(View.GONE);
		} else {
			hint5.setHint(pref_.getString("data5", getString(R.string.data5_item_def)));
		}

		if ("".equals(pref_.getString("data6", getString(R.string.data6_item_def)))) {
			data6_.setVisibility(View.GONE);
			data6_ref_.setVisibility(View.GONE);
		} else {
			hint6.setHint(pref_.getString("data6", getString(R.string.data6_item_def)));
		}

		if ("".equals(pref_.getString("data7", getString(R.string.data7_item_def)))) {
			data7_.setVisibility(View.GONE);
			data7_ref_.setVisibility(View.GONE);
		} else {
			hint7.setHint(pref_.getString("data7", getString(R.string.data7_item_def)));
		}

		if ("".equals(pref_.getString("data8", getString(R.string.data8_item_def)))) {
			data8_.setVisibility(View.GONE);
			data8_ref_.setVisibility(View.GONE);
		} else {
			hint8.setHint(pref_.getString("data8", getString(R.string.data8_item_def)));
		}

		if ("".equals(pref_.getString("data9", getString(R.string.data9_item_def)))) {
			data9_.setVisibility(View.GONE);
			data9_ref_.setVisibility(View.GONE);
		} else {
			hint9.setHint(pref_.getString("data9", getString(R.string.data9_item_def)));
		}

		if ("".equals(pref_.getString("data10", getString(R.string.data10_item_def)))) {
			data10_.setVisibility(View.GONE);
			data10_ref_.setVisibility(View.GONE);
		} else {
			hint10.setHint(pref_.getString("data10", getString(R.string.data10_item_def)));
		}

		TextView review1 = (TextView) findViewById(R.id.rev1);
		TextView review2 = (TextView) findViewById(R.id.rev2);
		TextView review3 = (TextView) findViewById(R.id.rev3);
		TextView review4 = (TextView) findViewById(R.id.rev4);
		TextView review5 = (TextView) findViewById(R.id.rev5);
		TextView review6 = (TextView) findViewById(R.id.rev6);
		TextView review7 = (TextView) findViewById(R.id.rev7);
		TextView review8 = (TextView) findViewById(R.id.rev8);
		TextView review9 = (TextView) findViewById(R.id.rev9);
		TextView review10 = (TextView) findViewById(R.id.rev10);

		bar1_ = (RatingBar) findViewById(R.id.review1);
		bar2_ = (RatingBar) findViewById(R.id.review2);
		bar3_ = (RatingBar) findViewById(R.id.review3);
		bar4_ = (RatingBar) findViewById(R.id.review4);
		bar5_ = (RatingBar) findViewById(R.id.review5);
		bar6_ = (RatingBar) findViewById(R.id.review6);
		bar7_ = (RatingBar) findViewById(R.id.review7);
		bar8_ = (RatingBar) findViewById(R.id.review8);
		bar9_ = (RatingBar) findViewById(R.id.review9);
		bar10_ = (RatingBar) findViewById(R.id.review10);

		// Review slots follow the same rule: an empty label hides both the caption and the rating
		// bar, otherwise the caption shows the label. Hidden bars still keep and save their
		// ratings.
		if ("".equals(pref_.getString("review1", getString(R.string.review1_item_def)))) {
			review1.setVisibility(View.GONE);
			bar1_.setVisibility(View.GONE);
		} else {
			review1.setText(pref_.getString("review1",
					getString(R.string.review1_item_def)));
		}

		if ("".equals(pref_.getString("review2", getString(R.string.review2_item_def)))) {
			review2.setVisibility(View.GONE);
			bar2_.setVisibility(View.GONE);
		} else {
			review2.setText(pref_.getString("review2",
					getString(R.string.review2_item_def)));
		}

		if ("".equals(pref_.getString("review3", getString(R.string.review3_item_def)))) {
			review3.setVisibility(View.GONE);
			bar3_.setVisibility(View.GONE);
		} else {
			review3.setText(pref_.getString("review3",
					getString(R.string.review3_item_def)));
		}

		if ("".equals(pref_.getString("review4", getString(R.string.review4_item_def)))) {
			review4.setVisibility(View.GONE);
			bar4_.setVisibility(View.GONE);
		} else {
			review4.setText(pref_.getString("review4",
					getString(R.string.review4_item_def)));
		}

		if ("".equals(pref_.getString("review5", getString(R.string.review5_item_def)))) {
			review5.setVisibility(View.GONE);
			bar5_.setVisibility(View.GONE);
		} else {
			review5.setText(pref_.getString("review5",
					getString(R.string.review5_item_def)));
		}

		if ("".equals(pref_.getString("review6", getString(R.string.review6_item_def)))) {
			review6.setVisibility(View.GONE);
			bar6_.setVisibility(View.GONE);
		} else {
			review6.setText(pref_.getString("review6",
					getString(R.string.review6_item_def)));
		}

		if ("".equals(pref_.getString("review7", getString(R.string.review7_item_def)))) {
			review7.setVisibility(View.GONE);
			bar7_.setVisibility(View.GONE);
		} else {
			review7.setText(pref_.getString("review7",
					getString(R.string.review7_item_def)));
		}

		if ("".equals(pref_.getString("review8", getString(R.string.review8_item_def)))) {
			review8.setVisibility(View.GONE);
			bar8_.setVisibility(View.GONE);
		} else {
			review8.setText(pref_.getString("review8",
					getString(R.string.review8_item_def)));
		}

		if ("".equals(pref_.getString("review9", getString(R.string.review9_item_def)))) {
			review9.setVisibility(View.GONE);
			bar9_.setVisibility(View.GONE);
		} else {
			review9.setText(pref_.getString("review9",
					getString(R.string.review9_item_def)));
		}

		if ("".equals(pref_.getString("review10", getString(R.string.review10_item_def)))) {
			review10.setVisibility(View.GONE);
			bar10_.setVisibility(View.GONE);
		} else {
			review10.setText(pref_.getString("review10",
					getString(R.string.review10_item_def)));
		}

		// The home arrow is handled in onOptionsItemSelected, which finishes without calling
		// setResult.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		folder_ = (EditText) findViewById(R.id.folder);
		title_ = (EditText) findViewById(R.id.title);
		body_ = (EditText) findViewById(R.id.body);

		count_ = (TextView) findViewById(R.id.count);
		bag_ = (LinearLayout) findViewById(R.id.bag);

		// Registered before the form is filled, so setting item_.body below also updates the
		// counter; a 12-character body shows 12, a space and the letters string.
		body_.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int txtLength = s.length();
				count_.setText(new StringBuilder().append(txtLength).append(" ")
						.append(getString(R.string.letters)).toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		final Button time = (Button) findViewById(R.id.time);
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker opens at the current time_ value, which onCreate has already set on
				// both the new-entry and the edit path.
				DateTimePickerDialog picker = new DateTimePickerDialog(
						WriteActivity.this,
						new DateTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(
									DatePicker datePickerView,
									TimePicker timePickerView, int year,
									int monthOfYear, int dayOfMonth,
									int hourOfDay, int minute) {
								// Starts from the current moment, so seconds and milliseconds keep
								// their present values and only year, month, day, hour and minute
								// come from the picker. Calendar.MONTH counts from 0, so
								// monthOfYear must use the same base.
								Calendar cal = Calendar.getInstance();
								cal.set(Calendar.YEAR, year);
								cal.set(Calendar.MONTH, monthOfYear);
								cal.set(Calendar.DATE, dayOfMonth);
								cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal.set(Calendar.MINUTE, minute);

								time_ = cal.getTime();

								time.setText(D
										.to_timeYMDHM_WEEK_LOCALE(time_,
												WriteActivity.this));

							}
						}, time_, false);
				picker.show();

			}
		});

		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				save();

			}
		});

		// Starts from an empty preview list before any stored images are added.
		previews_.clear();

		if (item_ != null) {

			status_ = item_.status;
			status_button_.setText(S.getStatus(this, status_));

			folder_.setText(item_.folder);
			title_.setText(item_.title);
			body_.setText(item_.body);

			// Each stored path gets its own preview view tagged with that path, so save can
			// rebuild item_.path from previews_ in the same order.
			for (String path : S.from_path(item_.path)) {
				final ImageView v = createView();
				v.setTag(path);
				S.show_picture(this, v, path);
			}

			time.setText(D.to_timeYMDHM_WEEK_LOCALE(item_.time, this));

			// time_ is rebuilt from the stored string, so if the picker is never used, save writes
			// the original time back.
			time_ = D.from_s(item_.time);

			data1_.setText(item_.data1);
			data2_.setText(item_.data2);
			data3_.setText(item_.data3);
			data4_.setText(item_.data4);
			data5_.setText(item_.data5);
			data6_.setText(item_.data6);
			data7_.setText(item_.data7);
			data8_.setText(item_.data8);
			data9_.setText(item_.data9);
			data10_.setText(item_.data10);

			bar1_.setRating(item_.review1);
			bar2_.setRating(item_.review2);
			bar3_.setRating(item_.review3);
			bar4_.setRating(item_.review4);
			bar5_.setRating(item_.review5);
			bar6_.setRating(item_.review6);
			bar7_.setRating(item_.review7);
			bar8_.setRating(item_.review8);
			bar9_.setRating(item_.review9);
			bar10_.setRating(item_.review10);

		} else {
			// A new entry defaults to now and status 0.
			time_ = new Date();
			time.setText(D.to_timeYMDHM_WEEK_LOCALE(time_, this));
			status_button_.setText(S.getStatus(this, status_));
		}

	}

	/**
	 * Lists the tags from ItemService.findTags in a dialog. Picking one appends a space, a hash
	 * sign and the tag to the end of the body, so body "buy milk" and tag "shop" give "buy milk
	 * #shop". The dialog then closes and the caret moves to the start of the body.
	 */
	private void tag() {

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);

		for (String t : ItemService.findTags()) {
			adapter.add(t);
		}

		final ListView listView = new ListView(this);
		listView.setAdapter(adapter);

		// pastdialog is created before the click listener is set, so the listener can dismiss it;
		// the cancel button only closes it.
		final AlertDialog pastdialog = new AlertDialog.Builder(this)
				.setTitle("").setView(listView).setNegativeButton("cancel", null)
				.create();
		listView.setDrawSelectorOnTop(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> items, View v, int position,
					long id) {

				body_.setText(new StringBuilder().append(body_.getEditableText().toString()).append(" #")
						.append(adapter.getItem(position)).toString());

				pastdialog.dismiss();

				body_.requestFocus(View.FOCUS_UP);
				body_.setSelection(0);

			}
		});

		pastdialog.show();

	}

	/**
	 * Asks for any openable image through a content picker; request code 200 is the value
	 * onActivityResult checks for this path.
	 */
	private void picture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, 200);
	}

	/**
	 * picFile is kept in a field, and in the saved state for when this screen is made again while
	 * the camera is open, because onActivityResult reads the image location from it rather than
	 * from the result intent. Request code 100 must match the check there.
	 */
	private void camera() {

		// 保存フォルダ名作成
		File direct = new File(
				Environment.getExternalStorageDirectory() + "//" + getString(R.string.app_name));
		// mkdir creates only this last directory level under the external storage root.
		if (!direct.exists()) {
			direct.mkdir();
		}

		// 画像の保存先
		picFile = new File(direct, getPicFileName());

		Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// カメラで撮影した画像保存先を指定、カメラ実行
		in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(in, 100);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the read at the top of onCreate; picFile is still null here if no photo was
		// requested.
		outState.putSerializable("picFile", picFile);
	}

	/**
	 * Builds a name from local time as year_month_day_hour_minute_second.jpg with no zero padding.
	 * The month is incremented because Calendar.MONTH counts from 0, so January gives 1. Two
	 * photos taken within the same second get the same name.
	 */
	protected String getPicFileName() {
		Calendar c = Calendar.getInstance();
		return new StringBuilder().append(c.get(Calendar.YEAR)).append("_").append(c.get(Calendar.MONTH) + 1)
				.append("_").append(c.get(Calendar.DATE)).append("_").append(c.get(Calendar.HOUR_OF_DAY))
				.append("_").append(c.get(Calendar.MINUTE)).append("_").append(c.get(Calendar.SECOND))
				.append(".jpg").toString();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 100 && resultCode == RESULT_OK) {

				// For the camera, the image location comes from picFile, because the result intent
				// is not read on this path.
				final ImageView v = createView();

				v.setTag(picFile.getAbsolutePath());
				S.show_picture(this, v,
						picFile.getAbsolutePath());

			} else if (requestCode == 200 && resultCode == RESULT_OK) {

				// Resolves the picked content Uri to a file path before the view is created, so a
				// failure here adds no preview.
				final String realPath = GetFilePathFromDevice.getPath(this, data.getData());

				final ImageView v = createView();

				v.setTag(realPath);
				S.show_picture(this, v, realPath);

			}
			
		} catch (Exception e) {
			Toast.makeText(
					this,
					getString(R.string.image_wrong),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Copies every form input into either the loaded item_ or a new Item, stores it, reports
	 * RESULT_OK and closes the screen. The two branches differ only in that a new Item also gets a
	 * guid from D.to_guid for the current moment, while item_ keeps its own guid. The tag field is
	 * computed from the body text, so tags inserted with tag() reach it only through the body.
	 */
	private void save() {

		if (item_ != null) {
			
			item_.status = status_;
			item_.folder = folder_.getEditableText().toString();
			item_.title = title_.getEditableText().toString();

			item_.body = body_.getEditableText().toString();
			// previews_ reflects removals made through a preview's dialog, so deleted images are
			// left out of path.
			item_.path = S.to_path(previews_);
			item_.tag = S.to_t(item_.body);

			item_.time = D.to_s_d(time_);

			item_.data1 = data1_.getEditableText().toString();
			item_.data2 = data2_.getEditableText().toString();
			item_.data3 = data3_.getEditableText().toString();
			item_.data4 = data4_.getEditableText().toString();
			item_.data5 = data5_.getEditableText().toString();
			item_.data6 = data6_.getEditableText().toString();
			item_.data7 = data7_.getEditableText().toString();
			item_.data8 = data8_.getEditableText().toString();
			item_.data9 = data9_.getEditableText().toString();
			item_.data10 = data10_.getEditableText().toString();
			
			item_.review1 = bar1_.getRating();
			item_.review2 = bar2_.getRating();
			item_.review3 = bar3_.getRating();
			item_.review4 = bar4_.getRating();
			item_.review5 = bar5_.getRating();
			item_.review6 = bar6_.getRating();
			item_.review7 = bar7_.getRating();
			item_.review8 = bar8_.getRating();
			item_.review9 = bar9_.getRating();
			item_.review10 = bar10_.getRating();			
			
			item_.save();
			
			setResult(RESULT_OK);
			
		} else {

			Item item = new Item();

			item.guid = D.to_guid(new Date());
			item.time = D.to_s_d(time_);
			item.status = status_;
			item.folder = folder_.getEditableText().toString();
			item.title = title_.getEditableText().toString();

			item.body = body_.getEditableText().toString();
			item.path = S.to_path(previews_);
			item.tag = S.to_t(item.body);

			item.data1 = data1_.getEditableText().toString();
			item.data2 = data2_.getEditableText().toString();
			item.data3 = data3_.getEditableText().toString();
			item.data4 = data4_.getEditableText().toString();
			item.data5 = data5_.getEditableText().toString();
			item.data6 = data6_.getEditableText().toString();
			item.data7 = data7_.getEditableText().toString();
			item.data8 = data8_.getEditableText().toString();
			item.data9 = data9_.getEditableText().toString();
			item.data10 = data10_.getEditableText().toString();

			item.review1 = bar1_.getRating();
			item.review2 = bar2_.getRating();
			item.review3 = bar3_.getRating();
			item.review4 = bar4_.getRating();
			item.review5 = bar5_.getRating();
			item.review6 = bar6_.getRating();
			item.review7 = bar7_.getRating();
			item.review8 = bar8_.getRating();
			item.review9 = bar9_.getRating();
			item.review10 = bar10_.getRating();

			item.save();
			
			setResult(RESULT_OK);

		}

		// finish runs after setResult so the caller sees RESULT_OK; leaving through the home
		// button skips both, and the caller gets the default cancelled result.
		finish();

	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 5 dp at density 1.5 is 7.5, which
	 * becomes 8.0 and then 8; 20 dp at density 2 is 40.5 before truncation, giving 40.
	 */
	public int convertDpToPx(int dp) {
		float d = getResources().getDisplayMetrics().density;
		return (int) (dp * d + 0.5);
	}

	/**
	 * Creates a square preview and adds it to both bag_ and previews_, so display order and saved
	 * order stay the same; the caller sets its tag and shows the picture.
	 */
	private ImageView createView() {
		final SquareImageView v = new SquareImageView(this);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The cast holds because LinearLayout.LayoutParams extends MarginLayoutParams. The margins
		// are 20 dp on the left and right and 5 dp below.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

		int margin = convertDpToPx(20);
		int margin_h = convertDpToPx(5);
		mlp.setMargins(margin, 0, margin, margin_h);

		v.setLayoutParams(mlp);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				new AlertDialog.Builder(WriteActivity.this)
						.setMessage(getString(R.string.cancel_pic))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// OK drops the bitmap and removes the view from both the
										// layout and previews_, so its path is no longer saved;
										// Cancel keeps it.
										v.setImageBitmap(null);
										bag_.removeView(v);
										previews_.remove(v);

									}
								}).setNegativeButton("Cancel", null).show();
			}
		});
		bag_.addView(v);
		previews_.add(v);

		return v;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.write, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled action still reaches the superclass call, and its return value is passed
		// back.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.tag:
			tag();
			break;
		case R.id.picture:
			picture();
			break;
		case R.id.camera:
			camera();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the past values that ItemService.getPast returns for the column name col, which is one
	 * of the names the ref buttons pass, such as folder or data1. Choosing a value replaces the
	 * whole text of ed and puts the caret at the start.
	 */
	private void showPast(String col, final EditText ed) {

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);

		for (String t : ItemService.getPast(col)) {
			adapter.add(t);
		}

		final ListView listView = new ListView(this);
		listView.setAdapter(adapter);

		final AlertDialog pastdialog = new AlertDialog.Builder(this)
				.setView(listView).setNegativeButton("cancel", null).create();
		listView.setDrawSelectorOnTop(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> items, View v, int position,
					long id) {

				ed.setText(adapter.getItem(position));

				pastdialog.dismiss();

				ed.requestFocus(View.FOCUS_UP);
				ed.setSelection(0);

			}
		});

		pastdialog.show();

	}

	/**
	 * The position picked in the list_status array becomes status_ directly, so the array's order
	 * defines the stored status codes; the button shows the text S.getStatus returns for that same
	 * position.
	 */
	private void showStatus(final Button bt) {

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.list_status,
						android.R.layout.simple_list_item_1);

		final ListView listView = new ListView(this);
		listView.setAdapter(adapter);

		final AlertDialog pastdialog = new AlertDialog.Builder(this)
				.setView(listView).setNegativeButton("cancel", null).create();
		listView.setDrawSelectorOnTop(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> items, View v, int position,
					long id) {

				bt.setText(S.getStatus(WriteActivity.this, position));
				status_ = position;
				pastdialog.dismiss();

			}
		});

		pastdialog.show();

	}

}
