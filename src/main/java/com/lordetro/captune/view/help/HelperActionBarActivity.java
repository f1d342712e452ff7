/*
 * Shows a help overlay for the action bar: a translucent dark layer with a header and body text
 * taken from the launching intent's extras, coloured from AppThemeUtils. After the window first
 * gets focus, each of two target views (the add icon and the description text) reports its screen
 * rectangle once from a global layout listener. When every view has reported, a MyView is added
 * that draws a curve with an arrow from the icon to a filled dot beside the description. While
 * resumed, a local theme broadcast relaunches the activity so the colours are applied again. Close
 * and back both finish with a slide animation.
 */
package com.lordetro.captune.view.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AnalyticsWrapper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelperActionBarActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Screen rectangles keyed by target view. The layout listeners in getViewsPosition fill it,
	 * and MyView.onDraw reads it, expecting entries for both imgAdd and mHelperDesc.
	 */
	private Map<View, Rect> view_to_rect = new HashMap<View, Rect>();
	private Context mContext;
	/**
	 * Number of target views whose rectangle has been stored; when it reaches the list size the
	 * drawing view is added.
	 */
	private int pos = 0;
	/**
	 * Radius in pixels of the filled dot at the end of the curve, loaded from a dimension
	 * resource.
	 */
	private int circleRadius = 0;
	private TextView mHelperHeader, mHelperContent1, mHelperDesc,
			mHelperContent2;
	private String mHeading = "";
	private String mContent1 = "";
	private String mDesc = "";
	private String mContent2 = "";
	private ImageView imgClose, imgAdd;
	private ArrayList<View> viewsList = new ArrayList<View>();
	private RelativeLayout mHelper_actionbar;
	/**
	 * Stroke width in pixels; 0 means not loaded yet, and onDraw reloads it in that case.
	 */
	private int strokeWidth = 0;
	private BroadcastReceiver mThemeChangeReceiver;
	/**
	 * Focus changes can repeat, so this keeps getViewsPosition to a single call and MyView is
	 * added only once.
	 */
	private boolean mPositionsRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper_actionbar);
		strokeWidth = (int) getResources().getDimension(
				R.dimen.helpscreen_stroke_width);
		mHelper_actionbar = (RelativeLayout) findViewById(R.id.rlly_helper_actionbar);
		mHelper_actionbar.setBackgroundColor(Color
				.parseColor(AppThemeUtils.smDarkTrans80Color));
		mContext = this;

		circleRadius = (int) mContext.getResources().getDimension(
				R.dimen.helpscreen_circle_radius);
		imgClose = (ImageView) findViewById(R.id.img_soundcheck_help_close);
		imgClose.setOnClickListener(this);

		imgAdd = (ImageView) findViewById(R.id.img_actionbar_profileadd);
		mHelperHeader = (TextView) findViewById(R.id.txt_helperHeader);
		mHelperContent1 = (TextView) findViewById(R.id.txt_helperContent1);
		
		mHelperDesc = (TextView) findViewById(R.id.txt_helper_imgdesc);
		mHelperContent2 = (TextView) findViewById(R.id.txt_helperContent2);

		// When the default locale's display language name is not "english" (case ignored), the
		// header and text blocks get the non-English margin dimensions instead of the layout's
		// own.
		if (!Locale.getDefault().getDisplayLanguage()
				.equalsIgnoreCase("english")) {
			RelativeLayout.LayoutParams rlLPHeader = (RelativeLayout.LayoutParams) mHelperHeader
					.getLayoutParams();
			rlLPHeader.topMargin = (int) getResources().getDimension(R.dimen.helpscreen_header_top_margin_non_english);
			rlLPHeader.bottomMargin = (int) getResources().getDimension(R.dimen.helpscreen_top_bottom_margin_non_english);
			mHelperHeader.setLayoutParams(rlLPHeader);
			
			RelativeLayout.LayoutParams rlLPUtilement1 = (RelativeLayout.LayoutParams) mHelperContent1.getLayoutParams();
			rlLPUtilement1.topMargin = (int) getResources().getDimension(R.dimen.helpscreen_top_bottom_margin_non_english);
			mHelperContent1.setLayoutParams(rlLPUtilement1);

			RelativeLayout.LayoutParams rlLPDesc = (RelativeLayout.LayoutParams) mHelperDesc
					.getLayoutParams();
			rlLPDesc.topMargin = (int) getResources().getDimension(R.dimen.helpscreen_top_bottom_margin_non_english);
			mHelperDesc.setLayoutParams(rlLPDesc);

			RelativeLayout.LayoutParams rlLPContent2 = (RelativeLayout.LayoutParams) mHelperContent2.getLayoutParams();
			rlLPContent2.topMargin = (int) getResources().getDimension(R.dimen.helpscreen_top_bottom_margin_non_english);
			mHelperContent2.setLayoutParams(rlLPContent2);

		}
		AppUtils.setActiveFilter(imgClose);
		AppUtils.setActiveFilter(imgAdd);

		// Stays "unknown" when there are no extras or no "category" key; it is only sent to
		// analytics.
		String category = "unknown";
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			if (bundle.containsKey("Heading")) {
				mHeading = bundle.getString("Heading");
			}

			if (bundle.containsKey("Content1")) {
				mContent1 = bundle.getString("Content1");
			}

			if (bundle.containsKey("Desc")) {
				mDesc = bundle.getString("Desc");
			}

			if (bundle.containsKey("Content2")) {
				mContent2 = bundle.getString("Content2");
			}

			if (bundle.containsKey("category")) {
				 category = bundle.getString("category");
			}
		}
		mHelperHeader.setText(mHeading);
		// Both content strings are parsed as HTML, while the header and description are set as
		// plain text.
		mHelperContent1.setText(Html.fromHtml(mContent1));
		mHelperDesc.setText(mDesc);
		// The second content block is hidden with GONE when it is null, empty or only whitespace,
		// so it takes no space in the layout.
		if (mContent2 != null && mContent2.trim().length() > 0) {
			mHelperContent2.setText(Html.fromHtml(mContent2));
			mHelperContent2.setVisibility(View.VISIBLE);
		} else {
			mHelperContent2.setVisibility(View.GONE);
		}

		mHelperHeader.setTextColor(Color.parseColor(AppThemeUtils.smHighlightColor));
		mHelperContent1.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		mHelperDesc.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		mHelperContent2.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		// Apply actionbar background coloring here
		final RelativeLayout actionbarRLLY = (RelativeLayout) findViewById(R.id.rlly_actionbar);
		actionbarRLLY.setBackgroundColor(Color
				.parseColor(AppThemeUtils.smDarkColor));

		View actionbarDividerView = (View) findViewById(R.id.actionbar_divider);
		actionbarDividerView.setBackgroundColor(Color
				.parseColor(AppThemeUtils.smBrightColorActionbar));
		
		// Created here but registered only in onResume and unregistered in onPause, so theme
		// broadcasts sent while paused are not received.
		mThemeChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleThemeChange();
			}
		};

		// The drawing looks rectangles up by view, so this order does not matter; the list size
		// decides when MyView is added.
		viewsList.add(imgAdd);
		viewsList.add(mHelperDesc);
		AnalyticsWrapper.createAnalyticsWrapper(this).sendEventHelpScreenView(
				category, 1);
	}

	private void handleThemeChange() {
		// Posting defers the relaunch until after onReceive has returned.
		new Handler().post(new Runnable() {
		     public void run() {
		          recreate();
		     }
		});
	}

	/**
	 * Replaces the platform recreate with finish plus a fresh start of the same intent under a
	 * fade, so onCreate runs again and reads the current theme colours and extras.
	 */
	@Override
	public void recreate() {
	    finish();
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    startActivity(getIntent());
	}
	/**
	 * Adds a one-shot layout listener to each view. Example: a 48x48 view whose top-left is at
	 * (40,10) on screen is stored as Rect(40,10,88,58). An empty list registers nothing, so no
	 * drawing view appears.
	 */
	public void getViewsPosition(ArrayList<View> views) {

		final int size = views.size();
		for (final View v : views) {
			final ViewTreeObserver vto = v.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					// View points
					Point origin = new Point(location[0], location[1]);
					Point corner = new Point(location[0] + v.getWidth(),
							location[1] + v.getHeight());
					Rect rect = new Rect(origin.x, origin.y, corner.x, corner.y);

					view_to_rect.put(v, rect);

					ViewTreeObserver obs = v.getViewTreeObserver();
					// Removing the listener after its first call counts each view once; otherwise
					// every later layout pass would increment pos and add another MyView.
					obs.removeOnGlobalLayoutListener(this);

					pos++;
					if (pos >= size) {
						MyView mv = new MyView(mContext);
						mHelper_actionbar.addView(mv);
					}
				}

			});
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on the first focus change, when the window is attached and the views have positions
		// to report.
		if (!mPositionsRequested) {
			mPositionsRequested = true;
			getViewsPosition(viewsList);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		// The transition is set right after finish so the slide replaces the default exit
		// animation.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

	}
	
	@Override
	protected void onResume() {
		LocalBroadcastManager.getInstance(this).registerReceiver(mThemeChangeReceiver,
				new IntentFilter("com.lordetro.captune.action.BROADCAST_CONFIGURATION_CHANGED"));
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mThemeChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeChangeReceiver);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Drops references to the views, receiver and maps once the activity is destroyed.
		super.onDestroy();
		mThemeChangeReceiver = null;
		mContext = null;
		mHelperHeader = null;
		mHelperContent1 = null;
		mHelperDesc = null;
		mHelperContent2 = null;
		mHelper_actionbar = null;

		view_to_rect = null;
		viewsList = null;
	}

	/**
	 * Full-size overlay view that draws the pointer. It reads the activity's rectangles, stroke
	 * width and radius, so it must be created only after both rectangles are stored.
	 */
	class MyView extends View {

		Context context;
		private Path path = new Path();
		private Paint borderPaint;

		public MyView(Context context) {
			super(context);
			this.context = context;

			borderPaint = new Paint();
			borderPaint.setColor(Color.parseColor(AppThemeUtils.smHighlightColor));
			borderPaint.setStyle(Paint.Style.STROKE);

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

		}

		/**
		 * Start point: x is the icon's centre plus 5, and y is the icon's vertical centre. For
		 * example, icon top 10 and bottom 58 give a height of 48 and a midRadius of 24, so y1=10
		 * and osY=34. End point: x is the description's right edge plus 12, and y is its top edge,
		 * raised by half its height under an English display language. The curve's control point
		 * is the sum of the two points divided by 1.75; osX 69 and x2 300 give a control x of
		 * 369/1.75, about 210.9.
		 */
		@Override
		protected void onDraw(Canvas canvas) {

			float x1, y1, x2, y2, osX, osY;

			// Reloads the stroke width if it was not set in onCreate.
			if (strokeWidth <= 0)
				strokeWidth = (int) mContext.getResources().getDimension(
						R.dimen.helpscreen_stroke_width);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(strokeWidth);

			Rect rect = view_to_rect.get(imgAdd);
			int popoverHeight = rect.bottom - rect.top;
			int viewXCenter = rect.centerX();
			int viewYCenter = rect.centerY();
			float midRadius = popoverHeight / 2;

			x1 = viewXCenter + 5;
			y1 = viewYCenter - midRadius;

			osX = x1;
			osY = y1 + popoverHeight / 2;

			rect = view_to_rect.get(mHelperDesc);
			x2 = rect.right;

			if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")){
			 y2 = rect.top - rect.height()/2;
			}
			else{
				y2 = rect.top;
			}

			x2 = x2 + 12;

			path.moveTo(osX, osY);
			path.quadTo(
					(float) (((x2 + osX) / 1.75)),
					(float) (((y2 + osY) / 1.75)),
					x2,
					y2);

			canvas.drawPath(path, borderPaint);

			// Switched to fill for the dot; the next onDraw sets the style back to stroke before
			// drawing the curve.
			borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(x2, y2, circleRadius, borderPaint);

			// Hands HelperViewUtil the same control point as the curve together with the start
			// point at the icon, so the arrow lines up with the curve's start.
			HelperViewUtil.drawArrow(
					mContext,
					(float) ((osX + x2) / 1.75),
					(float) ((osY + y2) / 1.75),
					osX,
					osY,
					false,
					canvas,
					strokeWidth);

		}
	}
}
