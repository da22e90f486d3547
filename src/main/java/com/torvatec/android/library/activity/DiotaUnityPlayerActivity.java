/*
 * Hosts the Unity player view and layers Android features over it: an ad banner layer, Facebook
 * and Twitter sharing, in-app billing that removes ads, rating, exit and integrity dialogs, and
 * analytics events. onCreate moves the Unity player into its own FrameLayout below the banner
 * layer. onPause detaches that layout and onWindowFocusChanged puts it back. The public show and
 * share methods hand their UI work to runOnUiThread, and the sharing steps that need an account go
 * through SocialActivity and resume in onActivityResult. Shared preferences keep the purchase
 * flag, the share timestamp, account flags and the launch count across launches, and the inner
 * observer turns billing callbacks into those flags and removes the banner.
 */
package com.torvatec.android.library.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvatec.android.library.Identifier;
import com.torvatec.android.library.R;
import com.torvatec.android.library.billing.BillingService;
import com.torvatec.android.library.billing.PurchaseDatabase;
import com.torvatec.android.library.billing.PurchaseObserver;
import com.torvatec.android.library.billing.ResponseHandler;
import com.torvatec.android.library.service.IntegrityIntentService;
import com.torvatec.android.library.system.AppInfo;
import com.torvatec.android.library.system.DeviceInfo;
import com.torvatec.android.library.system.DiotaDialogBuilder;
import com.torvatec.android.library.thirdparty.admob.Admob;
import com.torvatec.android.library.thirdparty.connection.SynetixReferenceList;
import com.torvatec.android.library.thirdparty.connection.SocialActivity;
import com.torvatec.android.library.thirdparty.facebook.FacebookShare;
import com.torvatec.android.library.thirdparty.twitter.TwitterAuth;
import com.torvatec.android.library.thirdparty.twitter.TwitterPost;
import com.torvatec.android.library.thirdparty.twitter.TwitterShare;
import com.torvatec.android.library.util.MyDate;
import com.torvatec.android.library.util.Security;
import com.torvatec.android.library.util.Utils;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that the Unity runtime runs in. It is also the listener for the library dialog builder
 * and for the Twitter and Facebook post helpers, and both post callbacks hide the banner.
 */
public class DiotaUnityPlayerActivity extends UnityPlayerActivity implements DiotaDialogBuilder.DiotaDialogListener, TwitterPost.TwitterPostListener, FacebookShare.FacebookPostListener
{
	/**
	 * Serves both as the log tag and as the tag of the wake lock created in onResume.
	 */
	protected static String LOG_TAG = DiotaUnityPlayerActivity.class.getSimpleName();
	
	protected static final boolean DEBUG_LOGS_ENABLED = false;
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	/**
	 * Set to each new instance in onCreate, so it refers to the activity created most recently.
	 */
	public static DiotaUnityPlayerActivity mCurrentDiotaUnityPlayerActivity;
	
	/**
	 * Key in the activity-private preferences (getPreferences), not in the named preference files.
	 * It is set once a transaction restore succeeds.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	
	/**
	 * Ids for the managed dialogs built in onCreateDialog. They must differ from each other and
	 * from the ids that the default branch passes to DiotaDialogBuilder. SHARE_FACEBOOK and
	 * SHARE_TWITTER are also reused as request codes for startActivityForResult.
	 */
	protected static final int INAPPS_DIALOG = 106;
	protected static final int DISABLE_BANNER = 109;
	private static final int INTEGRITY_DIALOG  = 105;
	private static final int ADBLOCK_DIALOG = 104;
	private static final int RECOMANDATION_DIALOG  = 103;
	/**
	 * Value written into the launch-count preference to stop the rating prompt for good.
	 * postShowRatePopup shows the dialog for any other value.
	 */
	private static final int RECOMANDATION_DISABLE  = -1;
	private static final int EXIT_POPUP = 102;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 107;
	private static final int DIALOG_CANNOT_CONNECT_ID = 108;
	private static final int SHARE_TWITTER = 101;
	private static final int SHARE_FACEBOOK = 110;
	
	/**
	 * The share payload is cached in fields because the post can be deferred. When no account
	 * exists, the post only happens after SocialActivity returns through onActivityResult, and by
	 * then the original arguments are gone.
	 */
	private String mDescritpionFacebook;
	private String mLinkFacebook;
	private String mPictureFacebook;
	private String mMsgFacebook;
	/**
	 * Starts as an empty string so that postShareOnTwitter can call contains on it even if no
	 * message has been set yet.
	 */
	private String mMsgTwitter = "";
	/**
	 * The same preference file that the share paths read for the Facebook and Twitter account
	 * flags.
	 */
	private SharedPreferences settings;
	/**
	 * Added after the Unity layout, so it draws on top. It holds the current ad view, and
	 * removeAllAds empties it before each new banner is added.
	 */
	private RelativeLayout mBannerLayout = null;
	/**
	 * Parent of the Unity player view. It is detached in onPause and reattached on focus gain.
	 */
	private FrameLayout mUnityLayout = null;
	private PurchaseDatabase mPurchaseDatabase;
	private TorvatecPurchaseObserver mTorvatecPurchaseObserver;
	private Handler mHandler;
	private BillingService mBillingService;
	private boolean mBillingSupported = false;
	private TwitterAuth mTwitterAuth;
	private TwitterPost mTwitterPost;
	/**
	 * Library preference file with the purchase flag, the launch count and the first-launch flag.
	 */
	private SharedPreferences mLocalPreferences;
	/**
	 * Content frame that both layers were added to. It is taken from mUnityLayout's parent after
	 * addContentView.
	 */
	private FrameLayout mRootView;
	/**
	 * The first UnityPlayer found while walking the view tree in findAndRemoveUnityGlSurfaceView.
	 * It stays null if none is found.
	 */
	private UnityPlayer mUnityPlayerView = null;
	private GLSurfaceView mUnityGLSurfaceView = null;
	
	/**
	 * The order matters here. super.onCreate installs the Unity player, then the two layers are
	 * added (Unity first, banner on top), then the tree walk detaches the player from its old
	 * parent so it can be re-added inside mUnityLayout.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The tracker gets this context before any trackEvent call in the class.
        EasyTracker.getTracker().setContext(this);
        
        mCurrentDiotaUnityPlayerActivity = this;

        // Get Settings
      	settings = getSharedPreferences("nelph", 0);
      	
      	// Add Unity layout
      	mUnityLayout = new FrameLayout(this);
        addContentView(mUnityLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Add banner layout on top
        mBannerLayout = new RelativeLayout(this);
        addContentView(mBannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        mLocalPreferences = getSharedPreferences("com.torvatec.library.preferences", 0);
       
        // The integrity service is started on every creation. onResume separately checks the
        // integrity.failed preference.
        Intent serviceIntent = new Intent(this, IntegrityIntentService.class);
        startService(serviceIntent);
        
        // The decor view is cast to FrameLayout, and the recursive walk starts from the top of the
        // window's view tree.
        FrameLayout fl = (FrameLayout)getWindow().getDecorView().getRootView();
        findAndRemoveUnityGlSurfaceView(fl);
        
        // This must run after addContentView, because only then does mUnityLayout have a parent.
        mRootView = (FrameLayout)mUnityLayout.getParent();
        
        // If no UnityPlayer was found in the tree, the Unity layout stays empty and nothing is
        // re-added.
        if(mUnityPlayerView != null)
        {
        	mUnityLayout.addView(mUnityPlayerView);	
        }
    }
	
	/**
	 * Created lazily in onResume and released and nulled in onPause, so each resume acquires it
	 * once and each pause releases it once.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * The Unity layout is detached before super.onPause runs. The flag tells onWindowFocusChanged
	 * to add it back on the next focus gain.
	 */
	@Override
	protected void onPause()
	{		
		// Remove Unity layout
		mRootView.removeView(mUnityLayout);
		mUnityLayoutRemoved = true;
		
		// Release wakelock
		if (wakeLock != null)
		{
			// It is set to null after release so that onResume builds a fresh wake lock rather
			// than reusing a released one.
			wakeLock.release();
			wakeLock = null;
		}
		
		super.onPause();
	}
	
	private boolean mUnityLayoutRemoved = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Re-attaching waits for focus rather than onResume; the flag ensures the layout is added
		// only once per removal, since adding a view that already has a parent throws. It goes back
		// under the banner layer.
		if (hasFocus)
		{
			if(mUnityLayoutRemoved)
			{
				mRootView.addView(mUnityLayout, mRootView.indexOfChild(mBannerLayout));
				mUnityLayoutRemoved = false;
			}
		}
	}
	
	
    /**
     * New billing objects are built on every start and torn down in onStop. The dialog buttons
     * that call mBillingService therefore rely on the activity being between onStart and onStop.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        mHandler = new Handler();
        mTorvatecPurchaseObserver = new TorvatecPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        mPurchaseDatabase = new PurchaseDatabase(this);
        ResponseHandler.register(mTorvatecPurchaseObserver);
        
        // A false result shows the cannot-connect dialog right away. The actual support result
        // arrives later through the observer's onBillingSupported.
        if (!mBillingService.checkBillingSupported())
        {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }

        ResponseHandler.register(mTorvatecPurchaseObserver);
        
        EasyTracker.getTracker().trackActivityStart(this);
    }
    
    /**
     * Mirrors onStart. The observer is unregistered, the purchase database is closed and the
     * billing service is unbound, so onStart has to build them again.
     */
    @Override
    protected void onStop()
    {
    	super.onStop();
    	ResponseHandler.unregister(mTorvatecPurchaseObserver);
        mPurchaseDatabase.close();
        mBillingService.unbind();
        EasyTracker.getTracker().trackActivityStop(this);
    }
    
    /**
     * Stores the share content so that the Facebook and Twitter buttons of the disable-banner
     * dialog can post it. removeDialog drops the cached managed dialog, so showDialog goes back
     * through onCreateDialog and builds it again.
     */
    public void postShowPopupDisableBanner(String pictureFacbook, String linkFacbook, String descriptionFacbook, String msgFacbook, String msgTwitter)
    {
    	trackEvent(getString(R.string.app_name), "NoMoreAds", "Launch");
    	
    	mPictureFacebook = pictureFacbook;
    	mLinkFacebook = linkFacbook;
    	mDescritpionFacebook = descriptionFacbook;
    	mMsgFacebook = msgFacbook;
    	mMsgTwitter = msgTwitter;
    	
    	Runnable runnable = new Runnable() 
	    {
	    	public void run() 
	    	{
	    		removeDialog(DISABLE_BANNER);
	    		showDialog(DISABLE_BANNER);
	    	}
	    };
	    
	    this.runOnUiThread(runnable);
    }
    
    /**
     * Ads count as removed if the paid flag is set or if any nonzero share timestamp is stored.
     * The five-day limit is not checked here; postShowBanner is the method that resets the
     * timestamp to 0.
     */
    public boolean isBannerRemoved()
    {
    	SharedPreferences sp = this.getSharedPreferences("com.torvatec.library.preferences", 0);
    	boolean booleanPrefPurchased = sp.getBoolean("com.torvatec.library.preferences.local_inapps_paid", false);
    	long lastTime = sp.getLong("timestamp_after_share", 0);
    	
    	return booleanPrefPurchased || lastTime != 0;
    }
    
    /**
     * If the Facebook account flag is false, the connect dialog opens SocialActivity, and
     * onActivityResult calls postShareOnFacebook on RESULT_OK. Otherwise the post goes ahead at
     * once with the cached fields.
     */
    public void shareOnFacebook(String pictureFacbook, String linkFacbook, String descriptionFacbook, String msgFacbook)
    {
    	mPictureFacebook = pictureFacbook;
	    mLinkFacebook = linkFacbook;
	    mDescritpionFacebook = descriptionFacbook;
	    mMsgFacebook = msgFacbook;
	    
	    Runnable runnable = new Runnable() 
	    {
	    	public void run() 
	    	{		    	
		    		// Get Settings
	    			SharedPreferences settings = getSharedPreferences("nelph", 0);
			    	boolean  facebook_exist = settings.getBoolean("nelph_fb_account_exist", false);
			    	if (!facebook_exist)
			    	{
			    		showDialog(SHARE_FACEBOOK);
			    	}
			    	else
			    	{
			    		postShareOnFacebook();
			    	}
	    	}
	    };
	    
	    this.runOnUiThread(runnable);
    }
    
    /**
     * Builds a new Facebook client from the key resource on each call. The activity is passed as
     * the post listener, and onFinishFacebookPostListener hides the banner.
     */
    protected void postShareOnFacebook()
	{
		Facebook facebook = new Facebook(getString(R.constants.facebook_key));
	    FacebookShare facebookShare = new FacebookShare(this, facebook, EasyTracker.getTracker(), this);
	    facebookShare.init(mPictureFacebook, mLinkFacebook, mDescritpionFacebook, mMsgFacebook);
	}
    
	public void shareOnTwitter(String msgTwitter)
    {	    
    	mMsgTwitter = msgTwitter;
    	 
    	Runnable runnable = new Runnable() 
	    {
	    	public void run() 
	    	{
    			SharedPreferences settings = getSharedPreferences("nelph", 0);
		    	boolean twitter_exist = settings.getBoolean("nelph_tw_account_exist", false);
		    	if (!twitter_exist)
		    	{
		    		showDialog(SHARE_TWITTER);
		    	}
		    	else
		    	{
		    		postShareOnTwitter();
		    	}
	    	}
    	};
    	
    	this.runOnUiThread(runnable);
	}
    
	protected void postShareOnTwitter()
	{
		// Append the game link when the message has none
		if(!mMsgTwitter.contains("http"))
		{
			if(mMsgTwitter.contains("CrazyShuttle"))
			{
				mMsgTwitter = mMsgTwitter + " http://s.games.example/crat";
			}
			else if(mMsgTwitter.contains("HeavenHell"))
			{
				mMsgTwitter = mMsgTwitter + " http://s.games.example/hhat";
			}
			else if(mMsgTwitter.contains("Santa Roll") || mMsgTwitter.contains("SantaRoll"))
			{
				mMsgTwitter = mMsgTwitter + " http://s.games.example/srat";
			}
			else if(mMsgTwitter.contains("Christmas Slice") || mMsgTwitter.contains("ChristmasSlice"))
			{
				mMsgTwitter = mMsgTwitter + " http://s.games.example/csat";
			}
			else if(mMsgTwitter.contains("Sliceween"))
			{
				mMsgTwitter = mMsgTwitter + " http://s.games.example/swat";
			}
		}
		
			// New auth and post helpers are built on every share, both from the same consumer key
			// and secret resources.
			mTwitterAuth = new TwitterAuth(getString(R.constants.twitter_consumer_key), getString(R.constants.twitter_consumer_secret));
			mTwitterPost = new TwitterPost(getString(R.constants.twitter_consumer_key), getString(R.constants.twitter_consumer_secret));
			
		    TwitterShare btTwitterLogin = new TwitterShare();
			btTwitterLogin.init(this, mTwitterAuth, mTwitterPost, mMsgTwitter, EasyTracker.getTracker(), this);
	}
    
    public FileInputStream getApkAsByte()
    {
    	return Security.getApkAsByte(this);
	}
    
    public String getDeviceId_2()
    {
    	return DeviceInfo.GetDeviceId(this);
    }
    
    public String getDeviceModel()
    {
    	return DeviceInfo.GetDeviceModel();
    }
    
    public String getLanguage()
    {
    	// Returns the three-letter ISO language code. For a French locale this is "fra", and
    	// getCountry gives "FRA" for France.
    	return getResources().getConfiguration().locale.getISO3Language();
    }
    
    public String getCountry()
    {
    	return getResources().getConfiguration().locale.getISO3Country();
    }
    
    public String getSecurityName()
    {
    	return Security.getSecurityName(this, getPackageName());
    }
    
    public String getAppPackageName()
    {
    	return getPackageName();
    }
    
    public String getVersionName()
    {
    	return AppInfo.GetAppVersion(this);
    }
    
    public int getVersionCode()
    {
    	return AppInfo.GetAppVersionCode(this);
    }

    /**
     * Only RESULT_OK results with the two share request codes trigger the deferred post. A
     * cancelled connection, or any other request code, is ignored after the call to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) 
        {
            if (requestCode == SHARE_FACEBOOK) 
            {
            	postShareOnFacebook();
            }
        	else if(requestCode == SHARE_TWITTER) 
        	{
        		postShareOnTwitter();
        	}
        }
    }
    
    
    
    /**
     * The dialog shows only when the market app is installed and the stored count is not -1. The
     * count is not incremented here, so any value other than -1, including the default 0, shows
     * the prompt.
     */
    public void postShowRatePopup()
    {
    	// If the user doesn't have any market we don't show the rate popup
    	if (Utils.isApplicationInstalled(this, "com.android.vending"))
    	{
    		// Get the number of launch
        	final int countLaunch = mLocalPreferences.getInt("com.torvatec.library.preferences.application.countlaunch", 0);
        	
        	if (countLaunch != RECOMANDATION_DISABLE)
        	{
        		Runnable runnable = new Runnable() 
        	    {
        	    	public void run() 
        	    	{
        	    		showDialog(RECOMANDATION_DIALOG);
        	    	}
        	    };
        	    
        	    this.runOnUiThread(runnable);
        	}
    	}
    }
    
    public void startSocialActivity()
    {
    	Intent i = new Intent(this, SocialActivity.class);
        startActivity(i);
    }
    
    public void displayNelphReferenceList()
    {
    	trackEvent(getString(R.string.app_name), "MoreGames", "Launch");
    	
    	Intent i = new Intent(this, SynetixReferenceList.class);
        startActivity(i);
    }
    
    /**
     * market_package_uri is a format resource that takes the package name as its argument. Without
     * the market app, the in-app reference list is opened instead.
     */
    public void searchMarketForApplication(String packageName)
    {
    	// If the user doesn't have any market we display the other apps
    	if (Utils.isApplicationInstalled(this, "com.android.vending"))
    	{
    		String uri = getString(R.string.market_package_uri, packageName);
    		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
    		startActivity(intent);
    	}
    	else
    	{
    		displayNelphReferenceList();
    	}
    }
    
    public boolean isNetworkReachable()
    {
    	return Utils.checkConnection(this);
    }
    
    public String getInstallerPName()
    {
    	return Utils.getInstallerPName(this, getAppPackageName());
    }
    
    /**
     * True if any one of the three account flags is set. Each flag defaults to false when it is
     * missing.
     */
    public boolean isAccountCreated()
    {
    	return settings.getBoolean("nelph_fb_account_exist", false) || settings.getBoolean("nelph_tw_account_exist", false) || settings.getBoolean("nelph_account_exist", false) ;
    }
    
    /**
     * Sends the email text with the package name appended through a chooser. If no activity can
     * handle it, a toast is posted through runOnUiThread, because this method may be called off
     * the UI thread.
     */
    public void sendEmail()
    {
    	Intent i = new Intent(Intent.ACTION_SEND);
    	i.setType("text/plain");
    	i.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text) + getPackageName());

    	try
    	{
    	    startActivity(Intent.createChooser(i, "Send mail..."));
    	}
    	catch (ActivityNotFoundException ex)
    	{
    	    // Display popup on UI thread
    	    runOnUiThread(new Runnable() 
    	    {
    	        public void run()
    	        {
    	            Toast.makeText(DiotaUnityPlayerActivity.this, getString(R.string.mail_client_not_found), Toast.LENGTH_SHORT).show();
    	        }
    	    });
    	}
    }
    
    /**
     * Does nothing once ads are paid for. Otherwise, on the UI thread, it clears the old ad view
     * so that repeated calls replace the banner instead of stacking them, sets the gravity that
     * places the ad inside the banner layer, and adds a new ad of the given size.
     */
    public void postCreateBanner(final int adsize, final int gravity)
    {
    	 // Get the local preference
    	SharedPreferences sp = this.getSharedPreferences("com.torvatec.library.preferences", 0);
    	boolean booleanPrefPurchased = sp.getBoolean("com.torvatec.library.preferences.local_inapps_paid", false);

    	
	    if(!booleanPrefPurchased)
	    { 
		    Runnable runnable = new Runnable() 
		    {
		    	public void run() 
		    	{
		    		// Remove to replace
		    		removeAllAds();
		    		
		    		mBannerLayout.setGravity(gravity);
		    		
			    	Admob banner = new Admob(DiotaUnityPlayerActivity.this, adsize);
			    	mBannerLayout.addView(banner.mAdView);
		    	}
		    };
		    
		    this.runOnUiThread(runnable);
	    }
    }
    
    /**
     * Same as the two-argument version, except that the given padding is applied to the ad view
     * before it is added.
     */
    public void postCreateBanner(final int adsize, final int gravity, final int left, final int top, final int right, final int bottom)
    {
    	 // Get the local preference
    	SharedPreferences sp = this.getSharedPreferences("com.torvatec.library.preferences", 0);
    	boolean booleanPrefPurchased = sp.getBoolean("com.torvatec.library.preferences.local_inapps_paid", false);

    	
	    if(!booleanPrefPurchased)
	    { 
		    Runnable runnable = new Runnable() 
		    {
		    	public void run() 
		    	{
		    		// Remove to replace
		    		removeAllAds();
		    		
		    		mBannerLayout.setGravity(gravity);
		    		
			    	Admob banner = new Admob(DiotaUnityPlayerActivity.this, adsize);
			    	
			    	banner.mAdView.setPadding(left, top, right, bottom);
			    	mBannerLayout.addView(banner.mAdView);
		    	}
		    };
		    
		    this.runOnUiThread(runnable);
	    }
    }
    
    /**
     * Changes the view directly without runOnUiThread, so it has to be called on the UI thread.
     * Use postShowBanner or postHideBanner from other threads.
     */
    public void showBanner()
    {
    	mBannerLayout.setVisibility(View.VISIBLE);
    }
    
    public void hideBanner()
    {
    	mBannerLayout.setVisibility(View.INVISIBLE);
    }
    

    /**
     * The decision goes as follows. If ads are paid for, nothing happens. If no share timestamp is
     * stored, the banner is shown. Otherwise the banner is shown, and the timestamp cleared, only
     * after more than five days have passed since the stored time.
     */
    public void postShowBanner()
    {
    	Runnable runnable = new Runnable() 
 	    {
 	    	public void run() 
 	    	{
 	    		SharedPreferences prefs = getSharedPreferences("com.torvatec.library.preferences", MODE_PRIVATE);
 	    		long stockedTimeStamp = prefs.getLong("timestamp_after_share", 0);
 	    		boolean removeAds = prefs.getBoolean("com.torvatec.library.preferences.local_inapps_paid", false);
 	    		
 	    		if(!removeAds)
 	    		{
	 	    		if (stockedTimeStamp != 0)
	 	    		{
		 	    		long currentTimeStamp = MyDate.getCurrentDate();
		 	    		long diffTimeStamp = currentTimeStamp - stockedTimeStamp;
		 	    		
		 	    		// The banner comes back five days after a share
		 	    		long fiveDays = 86400000 * 5;
		 	    		// Timestamps are compared in milliseconds: 86400000 × 5 = 432000000. A
		 	    		// share stored three days ago gives a difference of 259200000, so the
		 	    		// banner stays hidden and the timestamp is kept.
		 	    		if(diffTimeStamp > fiveDays)
			 	    	{
			 	    		mBannerLayout.setVisibility(View.VISIBLE);
			 	    		SharedPreferences.Editor editor = prefs.edit();
		 	    			editor.putLong("timestamp_after_share", 0);
		 	    		    editor.commit();
			 	    	}
	 	    		}
	 	    		else
	 	    		{
	 	    			mBannerLayout.setVisibility(View.VISIBLE);
	 	    		}
 	    		}
 	    	}
 	    };
 	    
 	    this.runOnUiThread(runnable);
    }
    
    public void postHideBanner()
    {
    	Runnable runnable = new Runnable() 
 	    {
 	    	public void run() 
 	    	{
 	    		mBannerLayout.setVisibility(View.INVISIBLE);
 	    	}
 	    };
 	    
 	    this.runOnUiThread(runnable);
    }
    
    /**
     * Empties the banner layer. Child views are removed only when there are any.
     */
    private void removeAllAds()
    {
    	int count = mBannerLayout.getChildCount();
    	
    	if(count > 0)
    	{
    		mBannerLayout.removeAllViews();	
    	}
    	
    }
    
    public void startExitPopUp()
    {
    	Runnable runnable = new Runnable() 
    	{
    	    public void run() 
    	    {
    	    	showDialog(EXIT_POPUP);
    	    }
    	};
    	
    	this.runOnUiThread(runnable);
    }
    
	/**
	 * Callback from the library dialog builder. It closes the activity.
	 */
	@Override
	public void onFinishActivityDiotaDialogListener()
	{		
		finish();
	}
	
	/**
	 * Sends analytics events, handles first launch, shows the disabled and integrity dialogs, and
	 * acquires the wake lock, all before super.onResume. The wake lock is paired with the release
	 * in onPause.
	 */
	@Override
    protected void onResume()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		// The three-letter country code followed by the local hour in 24-hour form, for example
		// "FRA14" for France at two in the afternoon.
		String countryHour = getCountry() + sdf.format(new Date());
		String language = getLanguage();
		String versionName = getVersionName();
		
		boolean isNetworkReachable = isNetworkReachable();
		String network = "False";
		
		if(isNetworkReachable) network = "True";
		
		trackEvent(getString(R.string.app_name), "UnityActivityOnResume", "Launch");
		
		trackEvent(getString(R.string.app_name), "UnityActivityOnResumeCountryHour", countryHour);
		trackEvent(getString(R.string.app_name), "UnityActivityOnResumeLanguage", language);
		trackEvent(getString(R.string.app_name), "UnityActivityOnResumeNetwork", network);
		trackEvent(getString(R.string.app_name), "UnityActivityOnResumeApplicationVersionName", versionName);
		
		SharedPreferences preferences = getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
		boolean firstLaunch = preferences.getBoolean("com.torvatec.library.preferences.application.firstlaunch", true);
		
		// Check if new user (to track)
		if(firstLaunch)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("com.torvatec.library.preferences.application.firstlaunch", false);
			editor.commit();
			
			trackEvent(getString(R.string.app_name), "NewUser", "Launch");
			trackEvent(getString(R.string.app_name), "NewUserCountryHour", countryHour);
			trackEvent(getString(R.string.app_name), "NewUserLanguage", language);
			trackEvent(getString(R.string.app_name), "NewUserApplicationVersionName", versionName);
			
			String packageName = "Unknow";
			// An installer name that is null or empty is reported as the literal "Unknow".
			if(getInstallerPName() != null && getInstallerPName().compareTo("") != 0)
			{
				packageName = getInstallerPName();
			}
			
			trackEvent(getString(R.string.app_name), "NewUserInstalFrom", packageName);
			
			// Alert if Market is available
			if (Utils.isApplicationInstalled(this, "com.android.vending"))
			{
				NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				
				Notification notification = new Notification(R.drawable.heavenhell_app_icon, "Discover HeavenHell", System.currentTimeMillis());
				String uri = getString(R.string.market_package_uri, "com.synetix.android.heavenhell");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
	    		
				notification.setLatestEventInfo(this, "Discover HeavenHell", "4.5 stars and more than 600 ratings!", contentIntent); 
				notification.flags |= Notification.FLAG_AUTO_CANCEL; 
				mNM.notify(R.string.title_no_internet, notification);
			}
		
	    }
		
		// Check if the app is enabled
		boolean isEnabled = preferences.getBoolean("com.torvatec.library.preferences.application.enabled", true);
    	// The disabled dialog id is not one of the cases in onCreateDialog, so it is built through
    	// the default branch by DiotaDialogBuilder.
    	if (!isEnabled)
    	{
    		showDialog(DiotaDialogBuilder.LICENCEMANAGER_DISABLE_APPLICATION);
    	}
    	
    	// Check if the app is integre
    	boolean integrityFailed = preferences.getBoolean("com.torvatec.library.preferences.integrity.failed", false);
    	if (integrityFailed)
    	{
    		showDialog(INTEGRITY_DIALOG);
    	}
    	
    	// Keep screen on
	    if (wakeLock == null)
	    {
	    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, LOG_TAG);
		}
				
		wakeLock.acquire();
		
        super.onResume();
    }
	
	/**
	 * Retry callback required by the dialog listener interface. It does nothing here.
	 */
	@Override
	public void onRetryRequestDiotaDialogListener()
	{
	}

    /**
     * Managed dialogs: each id is built once and then cached until removeDialog is called. Any id
     * that has no case here is passed to DiotaDialogBuilder with the context from getContext.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {   
    	Dialog dialog;
    	
    	switch (id) 
    	{
    		case SHARE_FACEBOOK:
	    		// BUTTON1, BUTTON2 and BUTTON3 are the older names for the positive, negative and
	    		// neutral buttons. Each dismiss call catches IllegalArgumentException and logs it,
	    		// so the click handler does not crash.
	    		AlertDialog facebookDialog = new AlertDialog.Builder(this).create();
		    	facebookDialog.setTitle(getString(R.string.app_name));
		    	facebookDialog.setMessage(getString(R.string.connect_to_facebook));
		    	facebookDialog.setCancelable(false);
		    	facebookDialog.setButton(DialogInterface.BUTTON1, getString(R.string.ok),new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int whichButton)
		    	    {
		    	    	// The from_unity extra is sent to SocialActivity. The SHARE_FACEBOOK
		    	    	// request code brings the result back to onActivityResult, which then
		    	    	// posts.
		    	    	Intent i = new Intent(DiotaUnityPlayerActivity.this, SocialActivity.class);
		    			i.putExtra("from_unity", true);
		    	    	startActivityForResult(i, SHARE_FACEBOOK);
		    	    	try
		    	    	{
		    	    		facebookDialog.dismiss();
		    	    	}
		    	    	catch(IllegalArgumentException ex)
		    	    	{
		    	    		Log.e(LOG_TAG, ex.toString());
		    	    	}
		    	    }
		    	});
		    	
		    	facebookDialog.setButton(DialogInterface.BUTTON2, getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int which)
		    	    {
		    	    	try
		    	    	{
		    	    		facebookDialog.dismiss();
		    	    	}
		    	    	catch(IllegalArgumentException ex)
		    	    	{
		    	    		Log.e(LOG_TAG, ex.toString());
		    	    	}
		    	    	
		    	    	trackEvent(getString(R.string.app_name), "AccountFacebook", "Cancel");
		    	    }
		    	});
		    	
		    	dialog = facebookDialog;
	    	break;
	    	
    		// Same flow as the Facebook case, but with the Twitter message and request code.
    		case SHARE_TWITTER:
    			AlertDialog twitterDialog = new AlertDialog.Builder(this).create();
    			twitterDialog.setTitle(getString(R.string.app_name));
    			twitterDialog.setMessage(getString(R.string.connect_to_twitter));
    			twitterDialog.setCancelable(false);
    			twitterDialog.setButton(DialogInterface.BUTTON1, getString(R.string.ok),new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int whichButton)
		    	    {
		    	    	Intent i = new Intent(DiotaUnityPlayerActivity.this, SocialActivity.class);
		    			i.putExtra("from_unity", true);
		    	    	startActivityForResult(i, SHARE_TWITTER);
		    	    	try
		    	    	{
		    	    		twitterDialog.dismiss();
		    	    	}
		    	    	catch(IllegalArgumentException ex)
		    	    	{
		    	    		Log.e(LOG_TAG, ex.toString());
		    	    	}
		    	    }
		    	});
		    	
    			twitterDialog.setButton(DialogInterface.BUTTON2, getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int which)
		    	    {
		    	    	try
		    	    	{
		    	    		twitterDialog.dismiss();
		    	    	}
		    	    	catch(IllegalArgumentException ex)
		    	    	{
		    	    		Log.e(LOG_TAG, ex.toString());
		    	    	}
		    	    	
		    	    	trackEvent(getString(R.string.app_name), "AccountTwitter", "Cancel");
		    	    }
		    	});
		    	
    			dialog = twitterDialog;
    		break;
    	
	    	// Yes closes the activity and cancel dismisses the dialog. The negative slot is used
	    	// for "other games", which opens a publisher search in the market app, or the
	    	// reference list when the market app is missing.
	    	case EXIT_POPUP:
	    		AlertDialog exitDialog = new AlertDialog.Builder(this).create();
		    	exitDialog.setTitle(getString(R.string.app_name));
		    	exitDialog.setMessage(getString(R.string.exit_popup));
		    	
		    	exitDialog.setCancelable(false);
		    	exitDialog.setButton(DialogInterface.BUTTON1, getString(R.string.btn_yes),new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int whichButton)
		    	    {
		    	    	finish();
		    	    }
		    	});
		    	
		    	exitDialog.setButton(DialogInterface.BUTTON3, getString(R.string.cancel), new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int which)
		    	    {
		    	    	try
		    	    	{
		    	    		exitDialog.dismiss();
		    	    	}
		    	    	catch(IllegalArgumentException ex)
		    	    	{
		    	    		Log.e(LOG_TAG, ex.toString());
		    	    	}
		    	    }
		    	});
		    	
		    	exitDialog.setButton(DialogInterface.BUTTON2, getString(R.string.other_games), new DialogInterface.OnClickListener()
    	    	{
	    	    	public void onClick(DialogInterface dialog, int whichButton)
	    	    	{		    	    	    
	    	    		// If the user doesn't have any market we display the other apps
	    				if (!Utils.isApplicationInstalled(DiotaUnityPlayerActivity.this, "com.android.vending"))
	    				{
	    					displayNelphReferenceList();
	    				}
	    				else
	    				{
	    					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Synetix Games"));
	    					startActivity(intent);
	    				}
	    	    	}
	    	    });
		    	
		    	dialog = exitDialog;
	    	break;
	    	
	    	// Rate opens this app's market page and writes -1 so that the prompt never returns.
	    	// The event is tracked before startActivity, so if no activity can open the page, the
	    	// exception skips the preference write and the prompt can show again.
	    	case RECOMANDATION_DIALOG:
	    		
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle(R.string.recomandation_dialog_title);
	    		String message = getString(R.string.recomandation_dialog_message, getString(R.string.app_name));
	    		builder.setMessage(message);
	    		builder.setCancelable(false);
	    		
	    		builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener()
	            {
	    	           public void onClick(DialogInterface dialog, int which)
	    	           {
	    	        	   try
	    	        	   {
	    	        		   trackEvent(getString(R.string.app_name), "DialogRating", "Rate");
	    	        		   
	    	        		   String uri = getString(R.string.market_package_uri, getPackageName());
	    					   Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
	    					   startActivity(intent);
	    					   
	    					   SharedPreferences.Editor editor = mLocalPreferences.edit();
	    					   editor.putInt("com.torvatec.library.preferences.application.countlaunch", RECOMANDATION_DISABLE);
	    				       editor.commit();
	    	        	   }
	    	        	   catch (ActivityNotFoundException e){}
	    	           }
	    		});
	    		
	    		// Later resets the count to 0, which is not the -1 sentinel, so the next
	    		// postShowRatePopup call shows the dialog again.
	    		builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener()
	    		{
	    			public void onClick(DialogInterface dialog, int which)
	    			{
	    				trackEvent(getString(R.string.app_name), "DialogRating", "RateLater");
	    				
	    				SharedPreferences.Editor editor = mLocalPreferences.edit();
					    editor.putInt("com.torvatec.library.preferences.application.countlaunch", 0);
				       	editor.commit();
	    			}
	    		});
	    		
	    		builder.setNegativeButton(R.string.never, new DialogInterface.OnClickListener()
	            {
	    	           public void onClick(DialogInterface dialog, int which)
	    	           {
	    	        	   trackEvent(getString(R.string.app_name), "DialogRating", "RateNever");
	    	        	   
	    	        	   SharedPreferences.Editor editor = mLocalPreferences.edit();
						   editor.putInt("com.torvatec.library.preferences.application.countlaunch", RECOMANDATION_DISABLE);
					       editor.commit();
	    	           }
	    	    });
	    		
	    		dialog = builder.create();
	    	break;
	    	
	    	// Not cancelable, and its one button closes the activity.
	    	case ADBLOCK_DIALOG:
	    		AlertDialog adBlockDialog = new AlertDialog.Builder(this).create();
	    		adBlockDialog.setTitle(getString(R.string.app_name));
	    		adBlockDialog.setMessage(getString(R.string.adblock_popup));
	    		adBlockDialog.setCancelable(false);
	    		adBlockDialog.setButton(DialogInterface.BUTTON1, getString(R.string.close), new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int whichButton)
		    	    {
		    	    	finish();
		    	    }
		    	});
		    	
		    	dialog = adBlockDialog;
	    	break;
	    	
	    	// Go to market and Close both finish the activity. Go to market only finishes if the
	    	// market page opened, because ActivityNotFoundException skips finish. Direct download
	    	// opens the URL from the constants resource and then finishes.
	    	case INTEGRITY_DIALOG:
	    		AlertDialog.Builder integritybuilder = new AlertDialog.Builder(this);
	    		integritybuilder.setTitle(R.string.integrity_dialog_title);
	    		String integritymessage = getString(R.string.integrity_dialog_message, getString(R.string.app_name));
	    		integritybuilder.setMessage(integritymessage);
	    		integritybuilder.setCancelable(false);
	    		
	    		integritybuilder.setPositiveButton(R.string.go_to_market, new DialogInterface.OnClickListener()
	            {
	    	           public void onClick(DialogInterface dialog, int which)
	    	           {
	    	        	   try
	    	        	   {
	    	        		   String uri = getString(R.string.market_package_uri,  getPackageName());
	    	        		   Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
	    	        		   startActivity(intent);
	    	        		   
	    	        		   // Close the app
	    	        		   finish();
	    	        	   }
	    	        	   catch (ActivityNotFoundException e)
	    	        	   {
	    	        		   
	    	        	   }
	    	           }
	    		});
			    		
	    		integritybuilder.setNeutralButton(R.string.direct_download, new DialogInterface.OnClickListener()
	    		{
	    			 public void onClick(DialogInterface dialog, int which)
	    				{
	    					Intent intent = new Intent(Intent.ACTION_VIEW);
		        			intent.setData(Uri.parse(getString(R.constants.direct_download_url)));
		        			startActivity(intent);
		        			finish();  
	    				}
	    		});
	    		
	    		integritybuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
	            {
	    	           public void onClick(DialogInterface dialog, int which)
	    	           {
	    	        	   // Close the app
	    	        	   finish();  
	    	           }
	    	    });
	    		
	    		dialog = integritybuilder.create();
	    	break;  
	    	
	    	case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createSimpleDialog(R.string.billing_not_supported_title,
                       R.string.billing_not_supported_message);
            break;

            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createSimpleDialog(R.string.cannot_connect_title,
                       R.string.cannot_connect_message);
            break;
            
            // Builds a custom view with three buttons: donate, Facebook and Twitter. Each button
            // tracks an event, starts its flow, and then dismisses this dialog. The donate row is
            // hidden when the market app is missing.
            case DISABLE_BANNER:
            	// Read once when the dialog is built and captured by the listeners. The account
            	// flags themselves are read at click time.
            	final SharedPreferences settings = getSharedPreferences("nelph", 0);
            	AlertDialog.Builder disableBanner = new AlertDialog.Builder(this);
            	
            	LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
            	View view = inflater.inflate(R.layout.dialog_disable_banner, null);
            	disableBanner.setView(view);
            	disableBanner.setTitle(R.string.disable_banner);

            	LinearLayout llDonate = (LinearLayout) view.findViewById(R.id.ll_donate);
            	
                Button donate = (Button) view.findViewById(R.id.donate);
                Button facebook = (Button) view.findViewById(R.id.facebook);
                Button twitter = (Button) view.findViewById(R.id.twitter);
                
                if (!Utils.isApplicationInstalled(this, "com.android.vending"))
                {
                	llDonate.setVisibility(View.GONE);
                }
    		    
                donate.setOnClickListener(new View.OnClickListener() 
        	    {
        	        public void onClick(View v) 
        	        {
        	        	trackEvent(getString(R.string.app_name), "RemoveAdInapps", "Launch");
        	        	
	        	        try
	        	        {
	        	        	// A false result or a NullPointerException is treated the same way and
	        	        	// shows the billing-not-supported dialog. When a purchase is reported
	        	        	// as purchased, the observer sets the paid flag without checking the
	        	        	// item id.
	        	        	if(!mBillingService.requestPurchase("inapps_remove_ad")) 
		        	        {
		        	            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		        	        }
	        	        }
	        	        catch(NullPointerException ex)
	        	        {
	        	        	showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	        	        }
	        	        
	                    try
	                    {
	                    	dismissDialog(DISABLE_BANNER);
	                    }
	                    catch(IllegalArgumentException ex)
	                    {
	                    	Log.e(LOG_TAG, ex.toString());
	                    }
        	        }
        	    });

                facebook.setOnClickListener(new View.OnClickListener() 
        	    {
        	        public void onClick(View v) 
        	        { 
        	        	trackEvent(getString(R.string.app_name), "RemoveAdFacebook", "Launch");
        	        	
	    	        	boolean  facebook_exist = settings.getBoolean("nelph_fb_account_exist", false);
	    	    	    if (!facebook_exist)
	    	    	    {
	    	    	    	showDialog(SHARE_FACEBOOK);
	    	    	    }
	    	    	    else
	    	    	    {
	    	    	    	postShareOnFacebook();
	    	    	    }
	    	    	    
	                    try
	                    {
	                    	dismissDialog(DISABLE_BANNER);
	                    }
	                    catch(IllegalArgumentException ex)
	                    {
	                    	Log.e(LOG_TAG, ex.toString());
	                    }
        	        }
        	    });

                twitter.setOnClickListener(new View.OnClickListener() 
        	    {
        	        public void onClick(View v) 
        	        {
        	        	trackEvent(getString(R.string.app_name), "RemoveAdTwitter", "Launch");
        	        	
        	        	boolean twitter_exist = settings.getBoolean("nelph_tw_account_exist", false);
	        	        if (!twitter_exist)
	        	        {
	        	            showDialog(SHARE_TWITTER);
	        	        }
	        	        else
	        	        {
	        	        	postShareOnTwitter();
	        	        }
        	        	
	                    try
	                    {
	                    	dismissDialog(DISABLE_BANNER);
	                    }
	                    catch(IllegalArgumentException ex)
	                    {
	                    	Log.e(LOG_TAG, ex.toString());
	                    }
        	        }
        	    });
                
                // The empty listener still gives the dialog a cancel button, and clicking it
                // dismisses the dialog.
                disableBanner.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int whichButton)
        			{
        				
        			}
        		});
                
                dialog = disableBanner.create();
                break;
	    	  
	    	default:
	    		dialog =  DiotaDialogBuilder.AlertDialogBuild(id, getContext(), this);
    	}
    	
    	return dialog;
    }
    
    /**
     * Builds a non-cancelable warning dialog. OK has no listener and only closes the dialog, while
     * Learn more opens the help URL after the locale placeholders in it have been filled in.
     */
    private Dialog createSimpleDialog(int title, int message) 
    {
    	String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
    	final Uri helpUri = Uri.parse(helpUrl);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	return builder
        	.setTitle(title)
        	.setIcon(android.R.drawable.stat_sys_warning)
        	.setMessage(message)
        	.setCancelable(false)
        	.setPositiveButton(android.R.string.ok, null)
        	.setNegativeButton(R.string.learn_more,
        	    new DialogInterface.OnClickListener() 
        	    {
	        	    @Override
		            public void onClick(DialogInterface dialog, int which)
		            {
		                Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
		                startActivity(intent);
		            }
		        }).create();
	}
    
    
    
    /**
     * Supplies the context passed to DiotaDialogBuilder in onCreateDialog. It is protected, so a
     * subclass can supply another one.
     */
    protected Context getContext()
	{
		return this;
	}

	/**
	 * The three-argument form sends an event value of 0.
	 */
	public void trackEvent(String category, String action, String label)
	{
		EasyTracker.getTracker().trackEvent(category, action, label, 0);
	}
	
	public void trackEvent(String category, String action, String label, int value)
	{
		EasyTracker.getTracker().trackEvent(category, action, label, value);
	}
	
	private void prependLogEntry(CharSequence cs) 
    {
        SpannableStringBuilder contents = new SpannableStringBuilder(cs);
    }

    /**
     * Formats an entry as the product name in bold, then a colon, then the activity text.
     */
    private void logProductActivity(String product, String activity) 
    {
        SpannableStringBuilder contents = new SpannableStringBuilder();
        contents.append(Html.fromHtml("<b>" + product + "</b>: "));
        contents.append(activity);
        prependLogEntry(contents);
    }

    /**
     * Placeholders are replaced with the lowercase language and country of the default locale. For
     * example, "help/%lang%_%region%" under a French locale in France becomes "help/fr_fr".
     * Strings without placeholders are returned unchanged.
     */
    private String replaceLanguageAndRegion(String str) 
    {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) 
       	{
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
    
    /**
     * Restores transactions only until a restore response returns RESULT_OK and sets
     * DB_INITIALIZED. A failed restore leaves the flag false, so the next report that billing is
     * supported tries again.
     */
    private void restoreDatabase() 
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) 
        {
            mBillingService.restoreTransactions();
        }
    }
    
    
    /**
     * An {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application so that we can update the UI.
     */
    private class TorvatecPurchaseObserver extends PurchaseObserver 
    {
        /**
         * Built in onStart with a new Handler, which is passed to the PurchaseObserver superclass
         * along with this activity.
         */
        public TorvatecPurchaseObserver(Handler handler) 
        {
            super(DiotaUnityPlayerActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) 
        {
            // If billing is supported, transactions are restored and the support flag is set. If
            // not, the billing-not-supported dialog is shown.
            if (supported)
            {
                restoreDatabase();
                mBillingSupported = true;
            }
            else
            {
            	 showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(Identifier.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) 
        {
        	
            // The developer payload is added on a new indented line only when it is present.
            if (developerPayload == null) 
            {
                logProductActivity(itemId, purchaseState.toString());
            } 
            else 
            {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }
            
            // Purchased sets the paid flag, and Canceled clears it; any other state leaves the
            // flag unchanged. On purchase, the banner layer is also collapsed to height 0, hidden
            // and emptied. From then on postCreateBanner skips creating ads because the flag is
            // set.
            if (purchaseState == Identifier.PurchaseState.PURCHASED) 
            {
	            	 // Save purchase in local preferences
	           	    SharedPreferences localPreferences = getSharedPreferences("com.torvatec.library.preferences", 0);
	                SharedPreferences.Editor editor = localPreferences.edit();
	      	      	editor.putBoolean("com.torvatec.library.preferences.local_inapps_paid", true);
	      	   		editor.commit();
	      	   
	      	   		// Remove the banner if available
	                if(mBannerLayout != null)
	                {
	                	ViewGroup.LayoutParams params = mBannerLayout.getLayoutParams();
	                	params.height = 0;
	                	mBannerLayout.setLayoutParams(params);
		    
	                	mBannerLayout.setVisibility(View.INVISIBLE);
		    
	                	removeAllAds();
	                }
            } 
            else if(purchaseState == Identifier.PurchaseState.CANCELED)
            {
                // Save purchase in local preferences
           	    SharedPreferences localPreferences = getSharedPreferences("com.torvatec.library.preferences", 0);
                SharedPreferences.Editor editor = localPreferences.edit();
      	      	editor.putBoolean("com.torvatec.library.preferences.local_inapps_paid", false);
      	   		editor.commit();
            }
        }

        /**
         * Only logs the response. The paid flag changes only in onPurchaseStateChange.
         */
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Identifier.ResponseCode responseCode) 
        {
            
            if (responseCode == Identifier.ResponseCode.RESULT_OK) 
            {
                logProductActivity(request.mProductId, "sending purchase request");
            } 
            else if (responseCode == Identifier.ResponseCode.RESULT_USER_CANCELED) 
            {
                logProductActivity(request.mProductId, "dismissed purchase dialog");
            } 
            else 
            {
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Identifier.ResponseCode responseCode) 
        {
            // Only RESULT_OK sets the flag. Any other response code leaves it unset, so
            // restoreDatabase runs again the next time billing is reported as supported.
            if (responseCode == Identifier.ResponseCode.RESULT_OK) 
            {
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } 
        }
    }

	/**
	 * Hides the banner after a Twitter post. No timestamp or preference is written here.
	 */
	@Override
	public void onFinishTwitterPostListener()
	{
		mBannerLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onFinishFacebookPostListener()
	{
		mBannerLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Casts the view to FrameLayout, RelativeLayout, LinearLayout and UnityPlayer. Each failed
	 * cast is caught, so only the matching types stay non-null. The walk recurses into the
	 * children of each container and keeps the first UnityPlayer found. For a view that is not a
	 * LinearLayout, once a player is known, it takes the player's first child as the GL surface
	 * and detaches the player from its parent. Once the player has no parent, later visits skip
	 * the removal.
	 */
	private void findAndRemoveUnityGlSurfaceView(View v)
	{
		FrameLayout frameLayout = null;
		try
	    {
	    	frameLayout = (FrameLayout)v;
	    }
	    catch(ClassCastException ex)
	    {
	    	
	    }
		
		RelativeLayout relativeLayout = null;
		try
	    {
	    	relativeLayout = (RelativeLayout)v;
	    }
	    catch(ClassCastException ex)
	    {
	    	
	    }
		
		LinearLayout linearLayout = null;
		try
	    {
	    	linearLayout = (LinearLayout)v;
	    }
	    catch(ClassCastException ex)
	    {
	    	
	    }
		
		try
	    {
			// The first match wins. Later UnityPlayer instances in the tree do not replace it.
			if(mUnityPlayerView == null) mUnityPlayerView = (UnityPlayer)v;
	    	
	    }
	    catch(ClassCastException ex)
	    {
	    	
	    }
		
		if(frameLayout != null)
		{
			int count = frameLayout.getChildCount();
			for(int i = 0; i < count; i++)
			{
				View childView = frameLayout.getChildAt(i);
				findAndRemoveUnityGlSurfaceView(childView);
			}
		}
		else if(relativeLayout != null)
		{
			int count = relativeLayout.getChildCount();
			for(int i = 0; i < count; i++)
			{
				View childView = relativeLayout.getChildAt(i);
				findAndRemoveUnityGlSurfaceView(childView);
			}
		}
		
		if(linearLayout != null)
		{
			int count = linearLayout.getChildCount();
			for(int i = 0; i < count; i++)
			{
				View childView = linearLayout.getChildAt(i);
				findAndRemoveUnityGlSurfaceView(childView);
			}
		}
		else if(mUnityPlayerView != null)
		{
			// Assumes the player's first child is a GLSurfaceView, because this cast has no catch
			// around it.
			mUnityGLSurfaceView = (GLSurfaceView) mUnityPlayerView.getChildAt(0);
			FrameLayout view = (FrameLayout)mUnityPlayerView.getParent();
			if(view != null) view.removeView(mUnityPlayerView);
		}
	}
}
