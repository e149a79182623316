/*
 * Base for pages that inflate a layout id and load their data lazily. initViews runs as soon as
 * the view exists. lazyLoadData runs then if the page is already visible, and again each time the
 * page becomes visible while a view is present. It can therefore run more than once and must cope
 * with repeats.
 */
package com.milavio.android.support.base

import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * Inflates getLayoutId(), calls initViews() once the view exists, and lazyLoadData() whenever the
 * page is visible to the user with its view created.
 */
abstract class BaseFragment : Fragment(), View.OnClickListener {

    lateinit var mContext: Context

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun lazyLoadData()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws if attached with a null context. The toasts rely on this field.
        mContext = context!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Covers pages that never get setUserVisibleHint(true), such as one outside a pager,
        // because the hint is true by default.
        if (userVisibleHint) {
            lazyLoadData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && view != null) {
            lazyLoadData()
        }
    }

    override fun onClick(v: View?) {
    }

    fun toast(msg: String) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    fun toast(@StringRes resId: Int) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Does nothing when the host is not a BaseActivity.
     */
    fun showProgressDialog(msg: String) {
        (activity as? BaseActivity)?.showProgressDialog(msg)
    }

    fun dismissProgressDialog() {
        (activity as? BaseActivity)?.dismissProgressDialog()
    }
}
