/*
 * Backs a FragmentPagerAdapter with one list of title and fragment pairs. The secondary
 * constructors build that list either by resolving string resource ids through the context or by
 * giving every fragment an empty title. Each position indexes that list for both its fragment and
 * its title.
 */
package com.milavio.android.support.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

open class BaseFragmentPagerAdapter(
                            fm: FragmentManager,
                            private val data: ArrayList<Pair<String, Fragment>>
) : FragmentPagerAdapter(fm) {
	
	constructor(
		            context: Context,
		            fm: FragmentManager,
		            data: List<Pair<Int, Fragment>>
	) : this(fm, createDataFromStringRes(context, data))
	
	constructor(
		            fragments: List<Fragment>,
		            fm: FragmentManager
	) : this(fm, createData(fragments))
	
	
	/**
	 * The position must be in 0 until getCount(), or the list index throws.
	 */
	override fun getItem(position: Int): Fragment =
		            data[position].second
	
	override fun getCount(): Int =
		            data.size
	
	override fun getPageTitle(position: Int): CharSequence =
		            data[position].first
	
	companion object {
		
		private fun createData(fragments: List<Fragment>): ArrayList<Pair<String, Fragment>> =
			            ArrayList<Pair<String, Fragment>>().apply {
				            fragments.forEach {
					            // No titles are given here, so every page title is an empty
					            // string.
					            add(Pair("", it))
				            }
			            }
		
		private fun createDataFromStringRes(context: Context, fragments: List<Pair<Int, Fragment>>): ArrayList<Pair<String, Fragment>> =
			            ArrayList<Pair<String, Fragment>>().apply {
				            fragments.forEach {
					            // Each string is resolved once, at construction; getPageTitle
					            // returns the stored text.
					            add(Pair(context.getString(it.first), it.second))
				            }
			            }
	}
	
}
