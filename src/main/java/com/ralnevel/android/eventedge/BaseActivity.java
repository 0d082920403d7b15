/*
 * Provides the shared activity shell that each screen subclass inherits. onCreate applies the
 * event's language resources and theme, inflates a common layout with a top bar, a middle content
 * area and a flipper of sponsor logos, and makes this class the click listener of four image
 * buttons and a right-hand text view. Taps on the buttons are routed by view id to four abstract
 * callbacks, and many setters let a subclass show, hide or re-skin those buttons after
 * super.onCreate has run. onResume and onPause register and unregister the optional beacon
 * receiver, and onPause picks the closing transition from isJumpToDashboard.
 */
package com.ralnevel.android.eventedge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralnevel.android.eventedge.about.AboutSponsorsDAO;
import com.ralnevel.android.eventedge.beacon.BeaconBroadcastReceiver;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.dashboard.DashBoardDAO;
import com.ralnevel.android.eventedge.dashboard.ModuleVO;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.universalsearch.UniversalSearchActivity;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.ui.CustomImageButton;
import com.ralnevel.android.ui.CustomTextView;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, RemoteBitmapCallback {
	/**
	 * Static, so it is created once from the first activity that reaches onCreate and is then
	 * reused by every later instance.
	 */
	protected static LayoutInflater inflater;
	/**
	 * Created lazily by showProgressDialog and reused for each later message in this activity.
	 */
	protected ProgressDialog pd;
	protected Handler handler = new Handler();
	/**
	 * Static list of sponsor logo names, each appended to imageUrl; updateSponsors asks
	 * AboutSponsorsDAO to load it only while it is still null.
	 */
	public static ArrayList<String> sponsorsList;
	private LinearLayout middlelayout;
	private ViewFlipper viewFlipper;
	/**
	 * Base URL for sponsor logos, built in onCreate before updateSponsors reads it.
	 */
	private String imageUrl;
	protected CustomImageButton leftActionBtn1, leftActionBtn2, rightActionBtn1, rightActionBtn2;
	private int textColor = Color.WHITE;
	protected ViewGroup topBar;
	protected CustomTextView txtRightText;
	protected TextView txtModuletitle;
	protected ProgressBar topProgressBar;
	/**
	 * Set just before leaving for the dashboard so that onPause picks the dashboard exit
	 * transition instead of the default one.
	 */
	protected boolean isJumpToDashboard;
	/**
	 * Stays null unless feature 40 is present, in which case onResume and onPause skip
	 * registration entirely.
	 */
	private BeaconBroadcastReceiver beaconBroadcastReceiver;

	/**
	 * lpwrap wraps both dimensions for buttons drawn as a background; lpfill keeps a wrapped width
	 * but fills the parent's height for buttons drawn as an image.
	 */
	private LinearLayout.LayoutParams lpwrap, lpfill;
	private ViewGroup rightpanel;
	private LinearLayout leftpanel;
	private CustomTextView leftTextView;
	/**
	 * Read only in onCreate, where true skips both starting the flipper and loading the sponsor
	 * logos.
	 */
	private boolean noSponsors;
	/**
	 * Cached on first use by getModuleTitleByFeature or getModuleEmptyText; later calls reuse it
	 * whatever feature id they pass.
	 */
	private ModuleVO moduleVo;

	protected static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	protected static void showMessage(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog can be cancelled, and its single OK button only closes it.
	 */
	protected static void showAlert(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(R.string.alert_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {

							}
						}).show();
	}


	/**
	 * Returns the module's listing menu title, or "" when there is no module record or its title
	 * is empty, so the caller never gets null.
	 */
	public String getModuleTitleByFeature(int feature) {
		String moduleTitle = null;
		if (moduleVo == null)
			moduleVo = DashBoardDAO.getModuleVO(feature, EventEdgeApplication.EVENT_ID);
		if (moduleVo != null)
			moduleTitle = moduleVo.getListing_menu_title();
		if (TextUtils.isEmpty(moduleTitle))
			moduleTitle = "";
		return moduleTitle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any layout is inflated, so the views below are
		// built with the event's language resources.
		LanguagesDAO.updateResources(getBaseContext(), EventEdgeApplication.EVENT_ID);

		// Sets the transition for this activity appearing; subclasses change it by overriding
		// getEnterAnimation and getExitAnimation.
		overridePendingTransition(getEnterAnimation(), getExitAnimation());
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the layout and the back and home
		// attributes read later resolve against it; base theme 0 selects the light style, and any
		// other value selects the dark one.
		if (ThemeUtil.getInstance().getBaseTheme() == 0)
			setTheme(com.artifex.mupdflib.R.style.AppBaseTheme);
		else
			setTheme(R.style.AppBaseThemeDark);
		setContentView(R.layout.baselayout);
		// inflating view
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		lpwrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpfill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		middlelayout = (LinearLayout) findViewById(R.id.middlelayout);
		topProgressBar = (ProgressBar) findViewById(R.id.topProgressBar);
		txtRightText = (CustomTextView) findViewById(R.id.customButton);
		txtModuletitle = (TextView) findViewById(R.id.moduleName);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		// When sponsors are shown, the flipper slides a new logo up every 3000 ms.
		if (!noSponsors) {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_out));
			viewFlipper.setFlipInterval(3000);
			viewFlipper.startFlipping();
		}

		leftpanel = (LinearLayout) findViewById(R.id.leftpanel);
		rightpanel = (ViewGroup) findViewById(R.id.rightpanel);
		topBar = (ViewGroup) findViewById(R.id.toplayout);
		// Runs before every draw of the top bar and pads the flipper equally on both sides by the
		// wider side panel plus 8 px, so the centred logo clears both panels. Example: left panel
		// 96 px and right panel 140 px give 148 px of padding on each side. Returning true lets
		// the draw go ahead.
		ViewTreeObserver vto = topBar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int finalPadding;
				finalPadding = Math.max(leftpanel.getWidth(),
						rightpanel.getWidth());
				finalPadding = finalPadding + 8;
				viewFlipper.setPadding(finalPadding, 0, finalPadding, 0);
				return true;
			}
		});

		leftActionBtn1 = (CustomImageButton) findViewById(R.id.img_left_1);
		leftActionBtn2 = (CustomImageButton) findViewById(R.id.img_left_2);
		rightActionBtn1 = (CustomImageButton) findViewById(R.id.img_right_1);
		rightActionBtn2 = (CustomImageButton) findViewById(R.id.img_right_2);
		leftTextView = (CustomTextView) findViewById(R.id.leftTextView);

		// Until a setter such as setBackButton replaces a listener, these views all report to
		// onClick below.
		leftActionBtn1.setOnClickListener(this);
		leftActionBtn2.setOnClickListener(this);
		rightActionBtn1.setOnClickListener(this);
		rightActionBtn2.setOnClickListener(this);
		txtRightText.setOnClickListener(this);

		imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.sponsorsimageurl);

		// The top bar gradient and the status bar colour both come from the current theme's
		// settings.
		updateGradient();
		GraphicsUtil.setStatusBarColor(this, ThemeUtil.getInstance().getTopColor());
		if (!noSponsors) {
			updateSponsors();
		}

		// Registration is deferred to onResume so that the receiver is active only while the
		// activity is in the foreground.
		if (CommonsDAO.hasFeature(40))
			beaconBroadcastReceiver = new BeaconBroadcastReceiver(this);
	}

	/**
	 * Uses GONE, so the top bar also gives up its space in the layout.
	 */
	public void hideTopBar() {
		topBar.setVisibility(View.GONE);

	}

	public void setLeftActionBtn1Visibility(boolean visibility) {
		if (visibility)
			leftActionBtn1.setVisibility(View.VISIBLE);
		else
			leftActionBtn1.setVisibility(View.GONE);
	}

	public void setLeftActionBtn2Visibility(boolean visibility) {
		if (visibility)
			leftActionBtn2.setVisibility(View.VISIBLE);
		else
			leftActionBtn2.setVisibility(View.GONE);
	}

	public void setRightActionBtn1Visibility(boolean visibility) {
		if (visibility)
			rightActionBtn1.setVisibility(View.VISIBLE);
		else
			rightActionBtn1.setVisibility(View.GONE);
	}

	/**
	 * When isdrawableback is true, resid is drawn as a background with wrapped sizing; otherwise
	 * it is set as the image with fill-height sizing.
	 */
	public void setRightActionBtn2Resource(int resid, boolean isdrawableback) {
		rightActionBtn2.setVisibility(View.VISIBLE);
		if (isdrawableback) {
			rightActionBtn2.setLayoutParams(lpwrap);
			rightActionBtn2.setBackgroundResource(resid);
		} else {
			rightActionBtn2.setLayoutParams(lpfill);
			rightActionBtn2.setImageResource(resid);
		}

		rightActionBtn2.setDrawableAsBackground(isdrawableback);

	}

	public void setRightActionTextVisible(boolean visible) {
		if (visible) {
			txtRightText.setVisibility(View.VISIBLE);
		} else {
			txtRightText.setVisibility(View.GONE);
		}
	}


	public void setRightActionBtn1Enabled(boolean enable) {
		rightActionBtn1.setEnabled(enable);
	}

	public void setRightActionBtn2Enabled(boolean enable) {
		rightActionBtn2.setEnabled(enable);
	}


	public void setRightActionBtn1Visible(boolean visible) {
		if (visible) {
			rightActionBtn1.setVisibility(View.VISIBLE);
		} else {
			rightActionBtn1.setVisibility(View.GONE);
		}
	}


	public void setRightActionBtn2Visible(boolean visible) {
		if (visible) {
			rightActionBtn2.setVisibility(View.VISIBLE);
		} else {
			rightActionBtn2.setVisibility(View.GONE);
		}
	}



	public void showKeyBoard(EditText view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, 0);
	}

	/**
	 * Does nothing for a null token; any exception from the input method manager is printed and
	 * then swallowed.
	 */
	public void hideKeyBoard(IBinder windowtoken) {
		if (windowtoken != null) {
			try {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(windowtoken, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the flipper's children in order: first the event's small logo, with the launcher icon
	 * shown until it loads or when the event has no logo, then one image per sponsor name.
	 */
	private void updateSponsors() {
		ImageView imageViewSmallLogo = new ImageView(this);
		imageViewSmallLogo.setPadding(0, 5, 0, 5);
		imageViewSmallLogo.setImageResource(R.drawable.ic_launcher);
		String logo = EventDAO.getEventLogo(EventEdgeApplication.EVENT_ID);
		if (!TextUtils.isEmpty(logo))
			EventEdgeApplication.mImageLoader
					.get(UrlUtil.EE_BASE_URL + getString(R.string.smalllogourl) + logo,
							imageViewSmallLogo,
							ContextCompat.getDrawable(this, R.drawable.ic_launcher));
		viewFlipper.addView(imageViewSmallLogo);

		// The list is checked again after loading, because the load can leave it null, and in that
		// case only the event logo is shown.
		if (sponsorsList == null) {
			AboutSponsorsDAO.loadSponsorsListForTopBar();
		}
		if (sponsorsList != null) {
			for (int i = 0; i < sponsorsList.size(); i++) {
				String logoName = sponsorsList.get(i);
				ImageView image = new ImageView(this);
				image.setPadding(0, 5, 0, 5);
				EventEdgeApplication.mImageLoader.get(imageUrl + logoName, image);
				viewFlipper.addView(image);
			}
		}
	}

	/**
	 * If the gradient cannot be applied, the top bar keeps the background from the layout.
	 */
	protected void updateGradient() {
		try {
			GraphicsUtil.setBackground(topBar, ThemeUtil.getInstance().getTopBarGradient());
		} catch (Exception e) {
		}
	}

	/**
	 * As with updateGradient, a failure here leaves the current background in place.
	 */
	protected void setTopBarColor(int color) {
		try {
			topBar.setBackgroundColor(color);
		} catch (Exception e) {


		}
	}

	/**
	 * Each of these is called from onClick for its button, unless a setter such as setBackButton
	 * has already replaced that button's listener.
	 */
	public abstract void onLeftActionButton1Click();

	public abstract void onLeftActionButton2Click();

	public abstract void onRightActionButton1Click();

	public abstract void onRightActionButton2Click();

	/**
	 * Dispatches on the view id; a view whose id matches none of the four buttons triggers no
	 * callback.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_left_1)
			onLeftActionButton1Click();
		if (v.getId() == R.id.img_left_2)
			onLeftActionButton2Click();
		if (v.getId() == R.id.img_right_1)
			onRightActionButton1Click();
		else if (v.getId() == R.id.img_right_2)
			onRightActionButton2Click();

	}

	/**
	 * Shows both left buttons with the theme's back and home icons. Back finishes this activity
	 * and home calls jumpToDashboard, and both new listeners take the place of the onClick routing
	 * for these two buttons.
	 */
	public void setBackButton() {
		leftActionBtn1.setVisibility(View.VISIBLE);
		TypedArray attribute = getTheme().obtainStyledAttributes(
				new int[]{R.attr.back, R.attr.home});
		leftActionBtn1.setImageResource(attribute.getResourceId(0, -1));
		leftActionBtn2.setImageResource(attribute.getResourceId(1, -1));
		// Recycled once both ids have been read, since a TypedArray must not be used after
		// recycle.
		attribute.recycle();
		leftActionBtn2.setVisibility(View.VISIBLE);
		leftActionBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToDashboard();
			}
		});
		leftActionBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	/**
	 * The flag is set before finish, so the onPause that follows uses the dashboard transition.
	 * CLEAR_TOP removes the activities above an existing dashboard, and the "sync" extra is passed
	 * as false.
	 */
	public void jumpToDashboard() {
		isJumpToDashboard = true;
		Intent i = new Intent(this, DashBoardActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("sync", false);
		startActivity(i);
		finish();
	}

	/**
	 * Hiding affects only leftActionBtn1, and leftActionBtn2 keeps its visibility. In both cases
	 * leftActionBtn2 is rewired to jumpToDashboard.
	 */
	public void setBackButtonVisibility(boolean isVisible) {
		if (isVisible) {
			TypedArray attribute = getTheme().obtainStyledAttributes(
					new int[]{R.attr.back, R.attr.home});
			leftActionBtn1.setVisibility(View.VISIBLE);
			leftActionBtn1.setImageResource(attribute.getResourceId(0, -1));
			leftActionBtn2.setImageResource(attribute.getResourceId(1, -1));
			attribute.recycle();
			leftActionBtn2.setVisibility(View.VISIBLE);
		} else {
			leftActionBtn1.setVisibility(View.GONE);
		}
		leftActionBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToDashboard();
			}
		});

	}

	/**
	 * Navigates up to the dashboard through NavUtils with ARG_HOME_MENU set, rather than starting
	 * it with jumpToDashboard; the flag is still set so that the dashboard transition is used.
	 */
	public void setHomeButton() {
		leftActionBtn2.setVisibility(View.VISIBLE);
		leftActionBtn2.setImageDrawable(getDrawableByTheme(R.drawable.home,
				R.drawable.home_black));
		leftActionBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isJumpToDashboard = true;
				Intent intent = new Intent(BaseActivity.this,
						DashBoardActivity.class);
				intent.putExtra("ARG_HOME_MENU", true);
				NavUtils.navigateUpTo(BaseActivity.this, intent);

			}
		});
	}

	/**
	 * When isAttr is true, resid names a theme attribute and is resolved to its resource id, or to
	 * -1 if the theme lacks it. Only an id above 0 is applied, yet the button is made visible
	 * first in every case. Background mode clears the image, and image mode sets a transparent
	 * background.
	 */
	public void setLeftActionBtn1Resource(int resid, boolean isdrawableback,
										  boolean isAttr) {
		leftActionBtn1.setVisibility(View.VISIBLE);
		if (isAttr) {
			TypedArray attribute = getTheme().obtainStyledAttributes(
					new int[]{resid});
			resid = attribute.getResourceId(0, -1);
			attribute.recycle();
		}
		if (resid > 0) {
			if (isdrawableback) {
				leftActionBtn1.setLayoutParams(lpwrap);
				leftActionBtn1.setBackgroundResource(resid);

				leftActionBtn1.setImageDrawable(null);
			} else {
				leftActionBtn1.setLayoutParams(lpfill);
				leftActionBtn1.setImageResource(resid);
				leftActionBtn1.setBackgroundColor(0);
			}
			leftActionBtn1.setDrawableAsBackground(isdrawableback);
		}
	}

	/**
	 * Follows the same steps as setLeftActionBtn1Resource, applied to the second left button.
	 */
	public void setLeftActionBtn2Resource(int resid, boolean isdrawableback,
										  boolean isAttr) {
		leftActionBtn2.setVisibility(View.VISIBLE);
		if (isAttr) {
			TypedArray attribute = getTheme().obtainStyledAttributes(
					new int[]{resid});
			resid = attribute.getResourceId(0, -1);
			attribute.recycle();
		}
		if (resid > 0) {
			if (isdrawableback) {
				leftActionBtn2.setLayoutParams(lpwrap);
				leftActionBtn2.setBackgroundResource(resid);
				leftActionBtn2.setImageDrawable(null);
			} else {
				leftActionBtn2.setLayoutParams(lpfill);
				leftActionBtn2.setImageResource(resid);
				leftActionBtn2.setBackgroundColor(0);
			}

			leftActionBtn2.setDrawableAsBackground(isdrawableback);
		}

	}

	/**
	 * Follows the same steps as setLeftActionBtn1Resource, applied to the first right button.
	 */
	public void setRightActionBtn1Resource(int resid, boolean isdrawableback,
										   boolean isAttr) {
		rightActionBtn1.setVisibility(View.VISIBLE);
		if (isAttr) {
			TypedArray attribute = getTheme().obtainStyledAttributes(
					new int[]{resid});
			resid = attribute.getResourceId(0, -1);
			attribute.recycle();
		}
		if (resid > 0) {
			if (isdrawableback) {
				rightActionBtn1.setLayoutParams(lpwrap);
				rightActionBtn1.setBackgroundResource(resid);
				rightActionBtn1.setImageDrawable(null);
			} else {
				rightActionBtn1.setLayoutParams(lpfill);
				rightActionBtn1.setImageResource(resid);
				rightActionBtn1.setBackgroundColor(0);
			}
			rightActionBtn1.setDrawableAsBackground(isdrawableback);
		}

	}

	/**
	 * Same steps again, for the second right button; unlike the two-argument overload, it also
	 * clears the layer it does not use.
	 */
	public void setRightActionBtn2Resource(int resid, boolean isdrawableback,
										   boolean isAttr) {
		rightActionBtn2.setVisibility(View.VISIBLE);
		if (isAttr) {
			TypedArray attribute = getTheme().obtainStyledAttributes(
					new int[]{resid});
			resid = attribute.getResourceId(0, -1);
			attribute.recycle();
		}
		if (resid > 0) {
			if (isdrawableback) {
				rightActionBtn2.setLayoutParams(lpwrap);
				rightActionBtn2.setBackgroundResource(resid);
				rightActionBtn2.setImageDrawable(null);
			} else {
				rightActionBtn2.setLayoutParams(lpfill);
				rightActionBtn2.setImageResource(resid);
				rightActionBtn2.setBackgroundColor(0);
			}

			rightActionBtn2.setDrawableAsBackground(isdrawableback);
		}

	}

	/**
	 * A non-zero base theme (the dark style) selects whiteIcon, and 0 selects blackIcon. Example:
	 * with base theme 1, whiteIcon is shown.
	 */
	public void setRightActionBtn2Resource(int whiteIcon, int blackIcon) {
		rightActionBtn2.setVisibility(View.VISIBLE);
		rightActionBtn2.setImageResource(ThemeUtil.getInstance().getBaseTheme() != 0 ? whiteIcon : blackIcon);
	}

	/**
	 * Applies the same theme rule as the icon setters, but returns the drawable for the caller to
	 * place.
	 */
	public Drawable getDrawableByTheme(int whiteIcon, int blackIcon) {
		return ContextCompat.getDrawable(this, ThemeUtil.getInstance().getBaseTheme() != 0 ? whiteIcon : blackIcon);
	}

	public void setRightActionBtn1Resource(int whiteIcon, int blackIcon) {
		rightActionBtn1.setVisibility(View.VISIBLE);
		rightActionBtn1.setImageResource(ThemeUtil.getInstance().getBaseTheme() != 0 ? whiteIcon : blackIcon);

	}

	public void setLeftActionBtn1Resource(int whiteIcon, int blackIcon) {
		leftActionBtn1.setVisibility(View.VISIBLE);
		leftActionBtn1.setImageResource(ThemeUtil.getInstance().getBaseTheme() != 0 ? whiteIcon : blackIcon);

	}

	public void setLeftActionBtn2Resource(int whiteIcon, int blackIcon) {
		leftActionBtn2.setVisibility(View.VISIBLE);
		leftActionBtn2.setImageResource(ThemeUtil.getInstance().getBaseTheme() != 0 ? whiteIcon : blackIcon);
	}


	public CustomImageButton getRightActionBtn2() {
		return rightActionBtn2;
	}

	public CustomImageButton getRightActionBtn1() {
		return rightActionBtn1;
	}

	protected LinearLayout getLeftPanel() {
		return leftpanel;
	}

	protected ViewGroup getRightPanel() {
		return rightpanel;
	}

	public LinearLayout getMiddleContent() {
		return middlelayout;
	}

	/**
	 * Takes a string resource id and, unlike the String overload, does not check for null.
	 */
	public void setModuleName(int moduleName) {
		txtModuletitle.setText(moduleName);
	}

	/**
	 * Goes through the cached moduleVo, so the title comes from the first feature looked up in
	 * this activity.
	 */
	public void setModuleNameByFeature(int feature) {
		txtModuletitle.setText(getModuleTitleByFeature(feature));
	}


	/**
	 * Returns the module's empty-list text, or defaultName when there is no module record or its
	 * text is empty; it shares the moduleVo cache with getModuleTitleByFeature.
	 */
	public String getModuleEmptyText(int feature, String defaultName) {
		String emptyText;
		if (moduleVo == null)
			moduleVo = DashBoardDAO.getModuleVO(feature, EventEdgeApplication.EVENT_ID);
		if (moduleVo != null) {
			emptyText = moduleVo.getEmptyText();
			if (TextUtils.isEmpty(emptyText))
				emptyText = defaultName;
		} else
			emptyText = defaultName;
		return emptyText;
	}


	public void setDetailModuleName() {
		if (txtModuletitle != null)
			txtModuletitle.setText(getString(R.string.module_detail));
	}

	/**
	 * Reads back whatever title the top bar is currently showing.
	 */
	public String getModuleName() {

		return txtModuletitle.getText().toString();
	}

	/**
	 * A null or empty name leaves the current title unchanged.
	 */
	public void setModuleName(String moduleName) {
		if (txtModuletitle != null && !TextUtils.isEmpty(moduleName))
			txtModuletitle.setText(moduleName);
	}

	public void startFlipping() {
		viewFlipper.startFlipping();
	}

	public void stopFlipping() {
		viewFlipper.stopFlipping();
	}

	/**
	 * Reuses the single dialog and replaces its message on each call.
	 */
	public void showProgressDialog(String msg) {
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setMessage(msg);
		pd.show();
	}

	/**
	 * Does nothing if showProgressDialog has never been called.
	 */
	public void stopProgressDialog() {
		if (pd != null)
			pd.dismiss();
	}

	public void showProgressBar() {
		if (topProgressBar != null)
			topProgressBar.setVisibility(View.VISIBLE);
	}

	public void stopProgressBar() {
		if (topProgressBar != null)
			topProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Does nothing by default; subclasses override it to react when a remote image has downloaded.
	 */
	@Override
	public void onImageDownload(int fieldIndex) {

	}

	/**
	 * Reads the default display's metrics fresh on each call.
	 */
	protected int getDisplayWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		return width;
	}

	protected int getDisplayHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		return height;
	}

	/**
	 * Sets the text and makes the view visible in one step; hideLeftText undoes only the
	 * visibility.
	 */
	public void setLeftText(String text) {
		leftTextView.setText(text);
		leftTextView.setVisibility(View.VISIBLE);
	}

	public void hideLeftText() {
		leftTextView.setVisibility(View.GONE);
	}

	/**
	 * Subclasses override these two to change the transition that onCreate applies.
	 */
	protected int getEnterAnimation() {
		return R.anim.activity_open_translate;
	}

	protected int getExitAnimation() {
		return R.anim.activity_close_translate_left;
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
	 * Has an effect only when called before super.onCreate, because the sponsor setup happens
	 * there.
	 */
	public void setNoSponsors(boolean noSponsors) {
		this.noSponsors = noSponsors;
	}

	/**
	 * Transitions are chosen only when the activity is finishing: the search screen slides in from
	 * the right, a jump to the dashboard slides in from the left, and any other close uses the
	 * default. The beacon receiver is unregistered on every pause, matching its registration in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			if (this instanceof UniversalSearchActivity) {
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else if (isJumpToDashboard) {
				overridePendingTransition(R.anim.slide_in_left, R.anim.activity_close_translate);
			} else {
				overridePendingTransition(R.anim.activity_open_translate_right, R.anim.activity_close_translate);
			}
		}
		if (beaconBroadcastReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(beaconBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		// Registers the receiver with its static intent filter on every resume while the activity
		// is in the foreground.
		super.onResume();
		if (beaconBroadcastReceiver != null)
			LocalBroadcastManager.getInstance(this).registerReceiver(beaconBroadcastReceiver,
					BeaconBroadcastReceiver.intentFilter);
	}

	/**
	 * Shows the no-internet snackbar anchored to the middle layout, and skips it if that layout
	 * was never found.
	 */
	public void showOfflineError() {
		if (middlelayout != null)
			CommonUtil.showSnackbar(this, middlelayout, getString(R.string.err_msg_no_internet));

	}
}
