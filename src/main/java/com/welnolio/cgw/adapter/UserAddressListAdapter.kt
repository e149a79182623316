/*
 * Lists user addresses with name, phone, full address and a default-address button, and forwards
 * four kinds of row action to a listener the owner supplies. The holder reports only adapter
 * positions. The owner looks up the address in its own list and updates it, since nothing here
 * changes the data or the checked state of other rows.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.api.resp.UserAddressResp

import kotlinx.android.synthetic.main.item_user_address.view.*

import java.util.ArrayList

class UserAddressListAdapter(private val activity: Activity,
                             private val data: ArrayList<UserAddressResp>,
                             private val onAddressClickListener: OnAddressClickListener) :
        BaseRecyclerAdapter<UserAddressListAdapter.AddressViewHolder>(activity, "暂无地址") {

    init {
        updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW)
    }

    override fun getAdapterItemCount(): Int = data.size

    override fun onBindAdapterViewHolder(holder: AddressViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): AddressViewHolder {
        return AddressViewHolder(activity, parent, onAddressClickListener)
    }

    /**
     * Each callback gets the holder's adapterPosition at the moment of the event, which may be
     * NO_POSITION (-1) for a row being removed.
     */
    interface OnAddressClickListener{
        fun onDefaultSelcted(position: Int)
        fun onDelClicked(position: Int)
        fun onEditClicked(position: Int)
        fun onAddressClicked(position: Int)
    }

    class AddressViewHolder(private val activity: Activity,
                            parent: ViewGroup?,
                            private val onAddressClickListener: OnAddressClickListener) :
            BaseViewHolder(activity, parent, R.layout.item_user_address), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private var data: HelpProjectResp? = null

        init {
            itemView.setOnClickListener(this)
            itemView.rbDefault.setOnCheckedChangeListener(this)
            itemView.btnDel.setOnClickListener(this)
            itemView.btnEdit.setOnClickListener(this)
        }

        fun setData(data: UserAddressResp){
            itemView.tvName.text = data.realname
            itemView.tvPhone.text = data.mobile
            // The parts are joined with no separator, so province, city, district and street run
            // together as one string.
            itemView.tvAddress.text = "${data.province}${data.city}${data.district}${data.address}"

            // The listener is detached while the checked state is set from the data. Otherwise
            // binding a recycled row would fire onDefaultSelcted as if the user had tapped it. It
            // is attached again right after.
            itemView.rbDefault.setOnCheckedChangeListener(null)
            itemView.rbDefault.isChecked = data.isDefaultAddress
            itemView.rbDefault.setOnCheckedChangeListener(this)
        }

        /**
         * isChecked is not forwarded; the owner gets only the position.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            onAddressClickListener.onDefaultSelcted(adapterPosition)
        }

        override fun onClick(v: View?) {
            v?.let {
                when(it.id){
                    R.id.btnEdit -> {
                        onAddressClickListener.onEditClicked(adapterPosition)
                    }

                    R.id.btnDel -> {
                        onAddressClickListener.onDelClicked(adapterPosition)

                    }

                    else -> {
                        onAddressClickListener.onAddressClicked(adapterPosition)
                    }
                }
            }
        }
    }
}
