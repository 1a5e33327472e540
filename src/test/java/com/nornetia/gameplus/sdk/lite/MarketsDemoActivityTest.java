package com.nornetia.gameplus.sdk.lite;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.LinearLayout;

import com.nornetia.gameplus.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketsDemoActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void startsWithTheThreeMarketButtons() {
		MarketsDemoActivity demo = Robolectric.buildActivity(MarketsDemoActivity.class).setup().get();
		LinearLayout layout = (LinearLayout) demo.findViewById(R.id.mylayout);
		assertEquals(3, layout.getChildCount());
		assertEquals("盛大通行证", ((Button) layout.getChildAt(0)).getText().toString());
		assertEquals("UC简化版", ((Button) layout.getChildAt(1)).getText().toString());
		assertEquals("一号通简化版", ((Button) layout.getChildAt(2)).getText().toString());
	}
}
