/*
 * Runs the main screen under Robolectric with native graphics and checks the banner pager, its dot
 * indicator, the tile grid built from data.json, clicks that open WebviewActivity, the timed
 * banner rotation and handleJson's error on a missing key. setUp builds a resumed MainActivity for
 * each test and finds the pager, indicator and row container, and tearDown pauses it. The helpers
 * read back what was drawn: dotColors records the colour of each circle, assertShows compares
 * bitmaps, and turn waits past one rotation period.
 */
package com.elraro.huihesheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elraro.core.utils.JsonUtil;
import com.elraro.huihesheng.fragments.MainFragment;
import com.elraro.huihesheng.view.CirclePageIndicator;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * The colour expected for the current page's dot; every other dot is expected to be white.
	 */
	private static final int FILL = Color.parseColor("#DC293B");

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ViewPager pager;
	private CirclePageIndicator indicator;
	private LinearLayout rows;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the fragment's views
		// exist before the lookups below.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.vp_pager);
		indicator = (CirclePageIndicator) activity.findViewById(R.id.cpi_indicator);
		rows = (LinearLayout) activity.findViewById(R.id.linear_container);
	}

	@After
	public void tearDown() {
		// Pausing stops the banner's page turns, as bannerTurnsEveryTwoSecondsAndStopsWhilePaused
		// shows.
		controller.pause();
	}

	@Test
	public void startShowsBannerAndTileRows() {
		// The bundled data gives three banner pages, with the first one current, and three grid
		// rows.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(Arrays.asList(FILL, Color.WHITE, Color.WHITE), dotColors());
		assertEquals(3, rows.getChildCount());
	}

	@Test
	public void gridUsesRowLayoutsHidesSpareSlotsAndLooksUpPictures() {
		// A single tile in the three-single row sets the unit width, and a 2x2 tile must be twice
		// that width.
		int third = tile(1, R.id.iv_image1).getLayoutParams().width;
		// Row 0 puts the 2x2 image first, row 1 holds three single images, row 2 puts it last.
		assertEquals(2 * third, tile(0, R.id.iv_image1).getLayoutParams().width);
		assertSame(rows.getChildAt(0), tile(0, R.id.iv_image1).getParent());
		assertSame(rows.getChildAt(1), tile(1, R.id.iv_image3).getParent());
		assertEquals(2 * third, tile(2, R.id.iv_image3).getLayoutParams().width);
		assertSame(rows.getChildAt(2), tile(2, R.id.iv_image3).getParent());
		// 7 tiles fill 7 of the 9 slots.
		assertEquals(View.VISIBLE, tile(2, R.id.iv_image1).getVisibility());
		assertEquals(View.GONE, tile(2, R.id.iv_image2).getVisibility());
		assertEquals(View.GONE, tile(2, R.id.iv_image3).getVisibility());
		// img "News.png", type "weather", "ic_" + type "map", then ic_default.
		assertShows(R.drawable.news, tile(0, R.id.iv_image1));
		assertShows(R.drawable.weather, tile(0, R.id.iv_image2));
		assertShows(R.drawable.ic_map, tile(0, R.id.iv_image3));
		assertShows(R.drawable.ic_default, tile(1, R.id.iv_image1));
	}

	@Test
	public void twentyEightTilesFillTenRows() throws Exception {
		// A data.json beside the test classes comes first on the class path: 28 plain tiles.
		File data = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParent(), "data.json");
		String tiles = "{\"img\":\"\",\"type\":\"\",\"url\":\"\",\"desc\":\"\"}";
		// Writes 28 identical tiles with empty strings, joined by commas, under "datas", together
		// with an empty "ads" array.
		Files.write(data.toPath(), ("{\"ads\":[],\"datas\":[" + tiles + ("," + tiles).repeat(27) + "]}").getBytes());
		try {
			// Calling setUp again builds a second activity that loads the new file. The finally
			// block deletes the file so other tests read the bundled data.
			setUp();
		} finally {
			data.delete();
		}
		// Every row holds three tiles, so 28 tiles need ceil(28 / 3) = 10 rows, and the last row
		// uses one slot.
		assertEquals(10, rows.getChildCount());
		// Row 9 holds three single images, as row 1 does.
		assertEquals(tile(1, R.id.iv_image1).getLayoutParams().width, tile(9, R.id.iv_image3).getLayoutParams().width);
	}

	@Test
	public void tileClickOpensItsPageInWebview() {
		// Row 0's second tile is the weather tile, so its click must open the weather page.
		tile(0, R.id.iv_image2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());

		// Starting WebviewActivity with the captured intent checks the uri and title extras from
		// end to end.
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		// The WebView passed to setContentView is the first child of android.R.id.content.
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.example.com/weather", shadowOf(webView).getLastLoadedUrl());
		assertEquals("天气", web.getTitle());
	}

	@Test
	public void bannerClickOpensAdUrl() {
		// The first banner page shows banner_1, and its click sends the first ad's URL as the uri
		// extra.
		assertShows(R.drawable.banner_1, (ImageView) pager.getChildAt(0));
		pager.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://www.example.com/ad/1", intent.getStringExtra("uri"));
	}

	@Test
	public void bannerTurnsEveryTwoSecondsAndStopsWhilePaused() throws Exception {
		// One turn moves the banner from page 0 to page 1, and the filled dot moves with it.
		turn();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Arrays.asList(Color.WHITE, FILL, Color.WHITE), dotColors());

		controller.pause();
		// While the activity is paused, a full rotation period passes with no page change.
		turn();
		assertEquals(1, pager.getCurrentItem());

		controller.resume();
		// After resume, rotation continues from page 1.
		turn();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void leavingTheScreenEndsTheRotation() throws Exception {
		// Reads the fragment's private rotation thread by reflection, so renaming that field
		// breaks this test.
		Field field = MainFragment.class.getDeclaredField("mRotateThread");
		field.setAccessible(true);
		// This test uses its own activity because it destroys it, while tearDown still pauses the
		// activity from setUp.
		ActivityController<MainActivity> leaving = Robolectric.buildActivity(MainActivity.class).setup();
		Thread rotation = (Thread) field.get(leaving.get().getSupportFragmentManager().findFragmentById(android.R.id.content));
		leaving.pause().stop().destroy();
		// Gives the thread up to one second to finish after destroy.
		rotation.join(1000);
		assertFalse(rotation.isAlive());
	}

	@Test
	public void swipeMovesIndicatorAndNextTurnWrapsFromThere() throws Exception {
		// Moving the pager directly, as a swipe would, must also move the filled dot.
		pager.setCurrentItem(2);
		assertEquals(Arrays.asList(Color.WHITE, Color.WHITE, FILL), dotColors());
		// The next turn starts from the page the pager is on, so it wraps from the last page, 2,
		// back to 0.
		turn();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(Arrays.asList(FILL, Color.WHITE, Color.WHITE), dotColors());
	}

	@Test
	public void handleJsonThrowsOnMissingKey() {
		// data.json has no "missing" array, so getJSONArray throws JSONException.
		assertThrows(JSONException.class, () -> JsonUtil.handleJson("missing"));
	}

	private ImageView tile(int row, int id) {
		return (ImageView) rows.getChildAt(row).findViewById(id);
	}

	private void assertShows(int drawableId, ImageView view) {
		// Compares bitmap pixels rather than drawable identity, so the check holds whichever
		// drawable instance the view holds.
		Drawable expected = activity.getResources().getDrawable(drawableId);
		assertTrue(bitmap(expected).sameAs(bitmap(view.getDrawable())));
	}

	private static Bitmap bitmap(Drawable drawable) {
		// Both drawables must be BitmapDrawable, or this cast throws ClassCastException.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/** Lets RotateThread post its next index, then runs it on the main looper. */
	private static void turn() throws InterruptedException {
		// 2200 ms covers one two-second rotation period plus a margin.
		Thread.sleep(2200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour of each dot that the indicator draws, in order. */
	private List<Integer> dotColors() {
		final List<Integer> colors = new ArrayList<Integer>();
		// A Canvas subclass records each circle's paint colour instead of drawing it. Stroke rings
		// would be recorded too, so the three-entry lists also require the indicator's stroke
		// width to be zero.
		indicator.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		return colors;
	}
}
