/*
 * Fragment base with no members beyond the support library's BaseFragment.
 */
package com.welnolio.cgw.base

abstract class BaseFragment : com.milavio.android.support.base.BaseFragment()
