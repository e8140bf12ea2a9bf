package com.design.app.widget

typealias ViewPager2 = androidx.viewpager2.widget.ViewPager2
