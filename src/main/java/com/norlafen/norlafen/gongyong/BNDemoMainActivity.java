package com.norlafen.norlafen.gongyong;

/**
 * Navigation to a booked store, as BNDemoJustDestinationActivity.
 */
public class BNDemoMainActivity extends BNDemoJustDestinationActivity {
}
