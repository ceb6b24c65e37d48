package com.norlafen.norlafen.shouye;

import com.norlafen.norlafen.gongyong.BNDemoJustDestinationActivity;

/**
 * Navigation to a value package's store, as BNDemoJustDestinationActivity.
 */
public class ChaoZhiTaocanBNDemoActivity extends BNDemoJustDestinationActivity {
}
