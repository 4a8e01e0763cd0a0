/*
 * Serves as the app's top screen. It opens LoadActivity or WriteActivity from two buttons or a
 * FlickCheck swipe, and shows an optional wallpaper taken from the skin preference. When the
 * list_lock preference is 1, it blocks entry with a four-digit PIN dialog. Login state lives in
 * the static LoginService.is_login: the dialog sets it, logout and onDestroy clear it, and a
 * settings result sets it after relaunching the screen. An interstitial ad is requested in each
 * onStart and may be shown, with a one-in-Interval chance, whenever a started activity returns.
 */
package clear.todo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import clear.todo.R;
import clear.todo.model.LoginService;
import clear.todo.util.FlickCheck;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Random;

public class StartActivity extends MyActivity {
	/**
	 * Default shared preferences, read in onCreate and reused by both PIN checks to fetch the
	 * stored pass.
	 */
	SharedPreferences pref_;
	/**
	 * Copy of list_lock taken in onCreate; 1 turns on the PIN dialog, and 0 also hides the logout
	 * menu item.
	 */
	int is_lock_ = 0;
	/**
	 * Latest PIN dialog; each call to showLogin replaces it, so the text watcher dismisses
	 * whichever dialog is current.
	 */
	private AlertDialog passDialog_;
	/**
	 * Compared with the entered text, alongside the stored pass, in both PIN checks.
	 */
	private String masterkey = "YOUR_MASTER_KEY";
	/**
	 * Request code for SettingActivity; only this code together with RESULT_OK triggers the
	 * relaunch in onActivityResult.
	 */
	static final int REQUEST_CONFIG = 100;

	// AD
	private String AdMobID = "ca-app-pub-0000000000000000/0000000000";
	private InterstitialAd interstitialAd;
	/**
	 * Divisor for showInterstitial: with 10, each return from a child activity shows a loaded ad
	 * with a 1 in 10 chance.
	 */
	private int Interval = 10;

	// TOP画面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AD
		// インタースティシャル広告のインスタンスを作成する。
		interstitialAd = new InterstitialAd(this.getBaseContext());
		interstitialAd.setAdUnitId(AdMobID);

		// インタースティシャル広告のイベントリスナを設定する。
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Log.d("debug", "onAdLoaded()");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = String.format(
						"onAdFailedToLoad (%s)", getErrorReason(errorCode));
				Log.d("debug", "onAdFailedToLoad()");
			}

			@Override
			public void onAdOpened() {
				Log.d("debug", "onAdOpened()");
			}

			@Override
			public void onAdLeftApplication() {
				Log.d("debug", "");
			}

			@Override
			public void onAdClosed() {
				Log.d("debug", "onAdClosed()");

			}
		});
		// Preferences are read before setContentView so the PIN dialog can be raised at once when
		// the lock is on.
		pref_ = PreferenceManager.getDefaultSharedPreferences(this);
        is_lock_ = pref_.getInt("list_lock", 0);
		// The dialog appears only when no login has happened yet and list_lock is exactly 1; any
		// other stored value skips it.
		if (!LoginService.is_login && is_lock_ == 1) {
			showLogin();
		}
		
		setContentView(R.layout.activity_start);
		
		Button load = (Button) this.findViewById(R.id.load);
		load.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 別の画面
				Intent intent = new Intent(StartActivity.this, LoadActivity.class);
				// Request code 0 gets no special handling in onActivityResult, so coming back only
				// gives the ad a chance to show.
				startActivityForResult(intent, 0);
			}
		});
		Button save = (Button) this.findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 別の画面
				Intent intent = new Intent(StartActivity.this, WriteActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		// 壁紙
		String path_ = pref_.getString("skin",null);
		if (path_!=null&&!"".equals(path_)){
			ImageView preview_ = ((ImageView)this.findViewById(R.id.wall));
			preview_.setVisibility(View.VISIBLE);
			Picasso.with(this).load(new File(path_)).
			into(preview_);
		}

		//フリック Swipe画面切り替え
		new FlickCheck(getWindow().getDecorView(),150,150){
	        @Override
	        public void getFlick(int flickData){
	        	switch(flickData){
	                case 0:
						// 別の画面
						Intent intent0 = new Intent(StartActivity.this, WriteActivity.class);
						startActivityForResult(intent0, 0);
	                    break;

	                case 1:
						// 別の画面
						Intent intent1 = new Intent(StartActivity.this, LoadActivity.class);
						startActivityForResult(intent1, 0);
	                    break;

	        	}
	        }
		};
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After a settings change the screen relaunches itself, so onCreate reads the lock and
        // wallpaper preferences again. is_login is raised after finish() and startActivity(), and
        // this instance's onDestroy clears it again once it runs.
        if (requestCode == REQUEST_CONFIG && resultCode == RESULT_OK) {
        	// 設定変更があった場合は画面を再起動
    		finish();
    		startActivity(new Intent(this,StartActivity.class));
        	LoginService.is_login = true;
        }
		// Runs for every returning activity, settings included, so each return counts as one draw
		// for the ad.
		showInterstitial(Interval);
    }


    // ********************** 
    // オプションメニューを作成
    // ********************** 
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
            // xmlに記述したMenuを画面に設定
            getMenuInflater().inflate(R.menu.start, menu);
    		// Without a lock there is nothing to log out of, so the logout item is hidden.
    		if (is_lock_==0){
    			menu.findItem(R.id.logout).setVisible(false);  			
    		}
            return true; 
    } 
    // ************** 
    // アイテム選択時 
    // ************** 
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 

            switch (item.getItemId()) { 
            // Logout relaunches the screen with is_login false, so if list_lock is 1 the new
            // instance's onCreate shows the PIN dialog again.
            case R.id.logout: 
            	// スタート画面に戻る
            	finish();
        		startActivity(new Intent(this,StartActivity.class));
            	LoginService.is_login = false;
                    break; 
            case R.id.config: 
        		// 設定メニュー
                Intent intent = new Intent(this, SettingActivity.class);
                startActivityForResult(intent, REQUEST_CONFIG);
                    break; 
            } 
            // Both handled cases still fall through to the superclass call, and its return value
            // is passed back.
            return super.onOptionsItemSelected(item); 
    } 	

	/**
	 * Builds and shows a dialog whose input is limited to four masked digits. The entry is checked
	 * in two places: when the fourth digit is typed, and when OK is pressed. A wrong entry shows a
	 * toast and calls showLogin again, which creates a fresh dialog, so the prompt repeats until a
	 * match sets LoginService.is_login.
	 */
	private void showLogin() {
		final EditText editView = new EditText(this);
		InputFilter[] _inputFilter = { new InputFilter.LengthFilter(4) };
        editView.setFilters(_inputFilter);
        editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        
        editView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reaching the length filter's limit of 4 counts as submitting: typing 1, 2, 3, 4
				// checks "1234" without pressing OK.
				if (s.length()==4){
					if (passDialog_ != null){
						passDialog_.dismiss();
					}
		            String enter = ((EditText) editView).getText().toString();
		        	String pass = pref_.getString("pass", "");
		            if (pass.equals(enter)||masterkey.equals(enter)){
		        		LoginService.is_login = true;
		            }else{
		            	Toast.makeText(StartActivity.this, getString(R.string.wrong), Toast.LENGTH_LONG).show();
		            	// The recursive call builds a new dialog and overwrites passDialog_; the
		            	// dismissed dialog is not reused.
		            	showLogin();
		            }
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
		passDialog_ = new AlertDialog.Builder(StartActivity.this)
		.setTitle(getString(R.string.login))
		.setView(editView)
		.setCancelable(false)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
	            String enter = ((EditText) editView).getText().toString();
	        	String pass = pref_.getString("pass", "");
	            // Same check as the text watcher. AlertDialog closes itself after a button press,
	            // so a wrong entry relies on the new dialog from showLogin.
	            if (pass.equals(enter)||masterkey.equals(enter)){
	        		LoginService.is_login = true;
	            }else{
	            	Toast.makeText(StartActivity.this, getString(R.string.wrong), Toast.LENGTH_LONG).show();
	            	showLogin();
	            }
			}
		})
		.create();
		// Forces the soft keyboard open when the field gains focus; passDialog_ already holds the
		// created dialog by then, so its window is available.
		editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passDialog_.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		passDialog_.show();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static flag means a recreated StartActivity asks for the PIN again when the
		// lock is on.
		LoginService.is_login = false;
	}
	
	// AD
	public void loadInterstitial() {
		// 広告をリクエストする。（1回読み込めば1回は表示できる。）
		AdRequest adRequest = new AdRequest.Builder().build();
		// A loaded ad can be shown once; onStart calls this every time, so a new ad is requested
		// whenever the screen starts again.
		interstitialAd.loadAd(adRequest);
	}

	public void showInterstitial(int interval) {
		// An interval of 0 turns ads off and also avoids Random.nextInt(0), which throws.
		// nextInt(interval) returns 0 to interval-1, and only 0 shows the ad.
		if (interval != 0) {
			Random r = new Random();
			int rand = r.nextInt(interval);
			Log.d("debug", "random=" + rand);
			if (rand == 0) {
				// A draw of 0 is lost when the ad has not finished loading; nothing is queued for
				// later.
				if (interstitialAd.isLoaded()) {
					// 保持している広告を表示
					interstitialAd.show();
				} else {
					Log.d("debug", "Interstitial ad was not ready to be shown...... ");
				}
			}
		}
	}

	/**
	 * Maps the four listed AdRequest error codes to their names; any other code gives an empty
	 * string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "ERROR_CODE_INTERNAL_ERROR";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "ERROR_CODE_INVALID_REQUEST";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "ERROR_CODE_NETWORK_ERROR";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "ERROR_CODE_NO_FILL";
			break;
		}
		return errorReason;
	}

	@Override
	protected void onStart() {
		// Loading here, before any button is pressed, gives the ad time to be ready before
		// onActivityResult makes its draw.
		super.onStart();
		// ここでインタースティシャル広告を読み込む。（表示までに時間がかかるため、
		// できるだけ、ボタンを押す前の段階で読み込むのが望ましい。）
		loadInterstitial();
	}

}
