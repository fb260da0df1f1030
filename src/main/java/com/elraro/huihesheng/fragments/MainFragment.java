/*
 * Builds a home screen from two item lists loaded through JsonUtil: a top ViewPager carousel of
 * "ads" items with a circle indicator, and below it a grid of image tiles from "datas" items,
 * where each tile or page opens WebviewActivity when clicked. onCreateView fills the grid,
 * onActivityCreated sets the pager adapter, indicator, Handler and page listener, and onResume
 * then starts RotateThread. Every 2 seconds that thread advances mCurrentIndex and posts it to the
 * Handler, which hands it to the indicator. mCurrentIndex is shared between the page listener and
 * the thread, and both guard it by synchronizing on the fragment.
 */
package com.elraro.huihesheng.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elraro.core.model.Item;
import com.elraro.core.utils.JsonUtil;
import com.elraro.huihesheng.R;
import com.elraro.huihesheng.WebviewActivity;
import com.elraro.huihesheng.view.CirclePageIndicator;

import java.util.LinkedList;

public class MainFragment extends Fragment {
	public static MainFragment newInstance() {
		return new MainFragment();
	}

	private ViewPager mViewPager;
	private RotateThread mRotateThread;

	/**
	 * Current carousel page. The page listener writes it on the main thread and RotateThread
	 * writes it in the background, always while holding the fragment's monitor.
	 */
	private int mCurrentIndex = 0;

	/**
	 * Prepended to item.type for the third drawable lookup in getPositionDrawable.
	 */
	private static final String PREFIX_IC = "ic_";

	private CirclePageIndicator mIndicator;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		customIndicator();
		initHandler();
		setListener();
	}

	private void setListener() {
		// Keeps mCurrentIndex in step with swipes, so the next automatic step starts from the page
		// the user reached.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				synchronized (MainFragment.this) {
					mCurrentIndex = position;
				}
				mIndicator.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_main, null);
		initView(mainView);
		return mainView;
	}

	/**
	 * params1 is a square two tiles wide, for the large tile; params2 is a square one tile wide.
	 * Each instance is shared by many image views.
	 */
	private LinearLayout.LayoutParams params1;
	private LinearLayout.LayoutParams params2;
	private DisplayMetrics mDisplayMetrics;
	private int mThirdWidth = 0;
	private LinearLayout mLinearContainer;
	private Handler mHandler;
	private ScrollView mScrollView;

	private void initView(View mainView) {
		mLinearContainer = (LinearLayout) mainView
				.findViewById(R.id.linear_container);
		mDisplayMetrics = getResources().getDisplayMetrics();
		// Takes 8 dp off the screen width, then splits the rest in three. For example, 1080 px at
		// density 3 gives (1080 - 24) / 3 = 352.
		mThirdWidth = (int) ((mDisplayMetrics.widthPixels - 8 * mDisplayMetrics.density) / 3);
		mViewPager = (ViewPager) mainView.findViewById(R.id.vp_pager);
		mIndicator = (CirclePageIndicator) mainView
				.findViewById(R.id.cpi_indicator);
		mScrollView = (ScrollView) mainView.findViewById(R.id.sv_scrollview);
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
		params1 = new LinearLayout.LayoutParams(mThirdWidth * 2,
				mThirdWidth * 2);
		params2 = new LinearLayout.LayoutParams(mThirdWidth, mThirdWidth);
		// Runs last because it needs mThirdWidth, params1 and params2.
		fillView();
	}
	/**
	 * Ad items that back the carousel. initData sets this field, and it stays null if loading
	 * fails.
	 */
	private LinkedList<Item> topItems = null;
	private void fillView() {
		LinkedList<Item> normalItems = null;
		try {
			// If this throws, normalItems stays null and no rows are built.
			normalItems = JsonUtil.handleJson("datas");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (normalItems != null && normalItems.size() > 0) {
			LayoutInflater in = LayoutInflater.from(getActivity());
			int linearNums;

			// Rounds up, so a partial last row still gets a row: 7 items give 7 / 3 = 2 with a
			// remainder, so 3 rows.
			if (normalItems.size() % 3 == 0) {
				linearNums = normalItems.size() / 3;
			} else {
				linearNums = normalItems.size() / 3 + 1;
			}
			// Collects three images per row in row order, so image i pairs with item i.
			LinkedList<ImageView> iLinkedList = new LinkedList<ImageView>();
			System.out.println("linearNums = " + linearNums);
			for (int i = 0; i < linearNums; i++) {
				LinearLayout ll = null;
				ImageView iv1 = null;
				ImageView iv2 = null;
				ImageView iv3 = null;
				// The row index picks the layout, repeating every four rows. Rows 0, 4, 8... put the
				// 2x2 image first, odd rows hold three single images, and rows 2, 6, 10... put the
				// 2x2 image last.
				if (i % 4 == 0) {
					ll = (LinearLayout) in.inflate(R.layout.layout_linearlayout_1, null);
					iv1 = (ImageView) ll.findViewById(R.id.iv_image1);
					iv2 = (ImageView) ll.findViewById(R.id.iv_image2);
					iv3 = (ImageView) ll.findViewById(R.id.iv_image3);
					iv1.setLayoutParams(params1);
					((View)iv2.getParent()).setLayoutParams(new LinearLayout.LayoutParams(mThirdWidth, mThirdWidth*2));
					iv2.setLayoutParams(params2);
					iv3.setLayoutParams(params2);
				} else if (i % 2 == 1) {
					ll = (LinearLayout) in.inflate(R.layout.layout_linearlayout_2, null);
					iv1 = (ImageView) ll.findViewById(R.id.iv_image1);
					iv2 = (ImageView) ll.findViewById(R.id.iv_image2);
					iv3 = (ImageView) ll.findViewById(R.id.iv_image3);
					iv1.setLayoutParams(params2);
					iv2.setLayoutParams(params2);
					iv3.setLayoutParams(params2);
				} else if (i % 4 == 2) {
					ll = (LinearLayout) in.inflate(R.layout.layout_linearlayout_3, null);
					iv1 = (ImageView) ll.findViewById(R.id.iv_image1);
					iv2 = (ImageView) ll.findViewById(R.id.iv_image2);
					iv3 = (ImageView) ll.findViewById(R.id.iv_image3);
					iv1.setLayoutParams(params2);
					((View)iv2.getParent()).setLayoutParams(new LinearLayout.LayoutParams(mThirdWidth, mThirdWidth*2));
					iv2.setLayoutParams(params2);
					iv3.setLayoutParams(params1);
					
				}
				iLinkedList.add(iv1);
				iLinkedList.add(iv2);
				iLinkedList.add(iv3);
				mLinearContainer.addView(ll);
			}
			// Images beyond the item count are hidden. With 7 items there are 3 rows and 9 images,
			// so the last 2 are set to GONE.
			for (int i = 0; i < iLinkedList.size(); i++) {
				ImageView view = iLinkedList.get(i);
				if (i < normalItems.size()) {
					Item item = normalItems.get(i);
					view.setImageDrawable(getPositionDrawable(item));
					view.setOnClickListener(new ImageClickListener(item));
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Tries, in order, item.img with ".png" removed and the name lowercased, then item.type, then
	 * "ic_" plus item.type, and finally ic_default. getIdentifier returns 0 when a name is not
	 * found. The stripped name is written back into item.img.
	 */
	private Drawable getPositionDrawable(Item item) {
		if (item != null) {
			if (item.img.contains(".png")) {
				item.img = item.img.replace(".png", "");
				item.img = item.img.toLowerCase();
			}
		}
		int id = getResources().getIdentifier(item.img, "drawable", getActivity().getPackageName());
		if (id == 0) {
			id = getResources().getIdentifier(item.type, "drawable", getActivity().getPackageName());
		}
		if (id == 0) {
			id = getResources().getIdentifier(PREFIX_IC + item.type, "drawable", getActivity().getPackageName());
		}
		if (id == 0) {
			id = R.drawable.ic_default;
		}
		return getResources().getDrawable(id);
	}
	
	
	/**
	 * 图片点击，打开网页
	 */
	private class ImageClickListener implements View.OnClickListener {
		private Item item;

		public ImageClickListener(Item item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Passes both the item's url and desc, whereas a carousel click passes only the url.
			WebviewActivity.actionWebView(getActivity(), item.url, item.desc);
		}

	}

	/**
	 * Wakes every 2 seconds and advances the page unless paused. With 3 items the index runs 0, 1,
	 * 2, 0, because any index above size - 2 wraps to 0.
	 */
	private class RotateThread extends Thread {
		/**
		 * onPause and onResume set this flag, which stops only the posting while the thread keeps
		 * sleeping. It is volatile so the thread sees writes from the main thread.
		 */
		public volatile boolean isShouldFinish = false;

		@Override
		public void run() {
			try {
				// If topItems is empty, the loop body never runs and the thread ends at once.
				int i = 0;
				// i wraps back to 0, so while topItems is unchanged and not empty the loop ends
				// only on interruption, which onDestroy sends.
				while (i < topItems.size()) {
					Thread.sleep(2000);
					i++;
					if (i >= topItems.size()) {
						i = 0;
					}
					if (!isShouldFinish) {
						Message msg = new Message();
						// The read and the update happen under one lock, so a concurrent
						// onPageSelected cannot interleave between them.
						synchronized (MainFragment.this) {
							mCurrentIndex = (mCurrentIndex > topItems.size() - 2) ? 0
									: mCurrentIndex + 1;
							msg.arg1 = mCurrentIndex;
						}
						// The Handler was created on the main thread in initHandler, so
						// handleMessage runs there.
						mHandler.sendMessage(msg);
					}
				}
			} catch (InterruptedException e) {
				// An interrupt from onDestroy during sleep lands here and ends the loop.
				e.printStackTrace();
			}
			if (isShouldFinish) {
				System.out.println("应该结束");
			} else {
				System.out.println("继续执行");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only sets the flag; the same thread instance stays alive so onResume can reuse it.
		if (mRotateThread != null) {
			mRotateThread.isShouldFinish = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRotateThread != null) {
			// The interrupt wakes the thread from sleep. Clearing the field makes any later
			// onResume start a new thread.
			mRotateThread.interrupt();
			mRotateThread = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume starts the thread; later resumes only clear the pause flag.
		if (mRotateThread != null) {
			mRotateThread.isShouldFinish = false;
		} else {
			mRotateThread = new RotateThread();
			mRotateThread.start();
		}
	}

	/**
	 * Builds one full-size ImageView per ad item when a page is needed and removes it when the
	 * page is destroyed. The page object is the view itself, so isViewFromObject compares by
	 * identity.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		private LinkedList<Item> mData;


		public ImagePagerAdapter(LinkedList<Item> data) {
			mData = data;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				int position) {
			ImageView image = new ImageView(container.getContext());
			image.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			final Item item = mData.get(position);
			// Falls back to ic_default when there is no item or no drawable of that name. Unlike
			// getPositionDrawable, this path strips ".png" but does not lowercase the name.
			int drawableId = R.drawable.ic_default;
			if (item != null) {
				if (item.img.contains(".png")) {
					item.img = item.img.replace(".png", "");
				}
				drawableId = getResources().getIdentifier(
						item.img, "drawable",
						getActivity().getPackageName());
			}
			if (drawableId == 0) {
				drawableId = R.drawable.ic_default;
			}
			image.setImageResource(drawableId);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebviewActivity.class);
					// The url is passed under the "uri" extra.
					intent.putExtra("uri", item.url);
					startActivity(intent);
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	/**
	 * 自定义indicator
	 */
	private void customIndicator() {
		mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLUE));
		mIndicator.setFillColor(Color.parseColor("#DC293B"));
		mIndicator.setStrokeColor(Color.WHITE);
		mIndicator.setPageColor(Color.WHITE);
		mIndicator.setStrokeWidth(0f);
		// Binds the indicator to the pager only after the colors are set.
		mIndicator.setViewPager(mViewPager);
	}

	private void initData() {
		try {
			// If this throws, no adapter is set and topItems stays null.
			topItems = JsonUtil.handleJson("ads");
			ImagePagerAdapter adapter = new ImagePagerAdapter(topItems);
			mViewPager.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Receives the index that RotateThread put in arg1.
				mIndicator.setCurrentItem(msg.arg1);
			}
		};
	}

	
}
