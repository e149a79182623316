/*
 * Lets a signed-in user submit a friend's proof for a help project, identified by the project and
 * category ids in the launch intent. On creation it checks those ids and builds the view. It then
 * asks the server whether the user has real-name authentication and either fills and locks the
 * name field or redirects the user. A bottom sheet sets the relationship code, and submit
 * validates the name, message and relationship before sending them with the ids and user id. Each
 * server call shows a progress dialog that both of its callbacks dismiss.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.cocosw.bottomsheet.BottomSheet
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.user.PersonalRealNameAuthActivity

class FriendsProveActivity : BaseActivity() {
    /**
     * Relationship code sent to the server. -1 means nothing has been chosen yet, which submit
     * rejects, so only a bottom-sheet choice (0 to 4) makes it valid.
     */
    var relationship: Int = -1
    private var projectId: String = ""
    private var categoryId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are written by the companion's startActivity. A missing extra becomes an
        // empty string, which the check below treats as absent, closing the screen before any
        // layout is set.
        projectId = intent.getStringExtra("id") ?: ""
        categoryId = intent.getStringExtra("categoryId") ?: ""
        if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(categoryId)) {
            finish()
            return
        }

        setContentView(R.layout.activity_help_friends_prove)
        displayHomeAsUpEnabled()
        initViews()

        // Posting to the button delays the real-name check until after onCreate returns and the
        // view is attached, so dialogs appear on a running screen.
        findViewById<Button>(R.id.btnSubmit).post {
            val user = UserDataManager.getInstance().getUserResp(this)
            if (user == null) {
                finish()
                return@post
            }
            showProgressDialog("实名验证中")
            ApiManager.getInstance().checkIsHasRealNameAuth(user.id,
                    { realName ->
                        dismissProgressDialog()
                        // An empty name leaves the field editable. A non-empty one is shown and
                        // locked, so the submitted name matches the authenticated one.
                        if (realName.isNotEmpty()) {
                            findViewById<EditText>(R.id.etName).setText(realName)
                            findViewById<EditText>(R.id.etName).isEnabled = false
                        }
                    },
                    { errorCode, message ->
                        dismissProgressDialog()
                        // Only error code 0 with this exact message opens the auth screen, and
                        // this screen stays open behind it. Any other failure shows the message
                        // and closes this screen once the dialog is dismissed.
                        if (errorCode == 0 && "您还未提交过实名认证材料".equals(message)) {
                            //未实名认证, 跳转至认证页面
                            PersonalRealNameAuthActivity.startActivity(this)
                        } else {
                            showNoticeDialog("实名认证", message) {
                                it.dismiss()
                                finish()
                            }
                        }
                    }, this)
        }
    }

    override fun initViews() {
        findViewById<LinearLayout>(R.id.btnRelationShip).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    /**
     * Built on the first tap and reused afterwards. The codes are workmate 0, friend 1, relative
     * 2, neighbor 3 and townee 4, and the label text follows the choice.
     */
    private val relationShipBottomSheet: BottomSheet by lazy {
        BottomSheet.Builder(activity!!)
                .title("与受助者的关系")
                .sheet(R.menu.menu_friends_prove_relation_ship)
                .listener { _, which ->
                    when (which) {
                        R.id.menu_relation_ship_friend -> {
                            relationship = 1
                            findViewById<TextView>(R.id.tvRelationShip).setText(R.string.friend)
                        }
                        R.id.menu_relation_ship_relative -> {
                            relationship = 2
                            findViewById<TextView>(R.id.tvRelationShip).setText(R.string.relative)
                        }
                        R.id.menu_relation_ship_neighbor -> {
                            relationship = 3
                            findViewById<TextView>(R.id.tvRelationShip).setText(R.string.neighbor)
                        }
                        R.id.menu_relation_ship_townee -> {
                            relationship = 4
                            findViewById<TextView>(R.id.tvRelationShip).setText(R.string.townee)
                        }
                        R.id.menu_relation_ship_workmate -> {
                            relationship = 0
                            findViewById<TextView>(R.id.tvRelationShip).setText(R.string.workmate)
                        }
                    }
                }.build()
    }

    /**
     * The checks run in the order login, name, message, relationship, and the first failure toasts
     * and returns. For example, an empty name with a message typed reports only the name.
     */
    private fun submit() {
        val user = UserDataManager.getInstance().getUserResp(this)
        if (user == null) {
            startLoginActivity()
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etName).text.toString())) {
            toast(R.string.notice_real_name_empty)
            findViewById<EditText>(R.id.etName).requestFocus()
            return
        }
        val message = findViewById<EditText>(R.id.etMsg).text.toString()
        if (TextUtils.isEmpty(message)) {
            toast("请输入留言信息")
            findViewById<EditText>(R.id.etMsg).requestFocus()
            return
        }
        if (relationship < 0) {
            toast("请选择与受助者的关系")
            return
        }

        showProgressDialog("提交证明中")
        // Success only shows a toast, so the screen stays open and the inputs keep their values.
        // Failure toasts the server's message.
        ApiManager.getInstance().addHelpProjectFriendVerily(categoryId, projectId, user.id, relationship, message,
                {
                    dismissProgressDialog()
                    toast("提交证明成功")
                },
                { _, msg ->
                    dismissProgressDialog()
                    toast(msg)
                }, this)
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against the views found by id; any other view is ignored.
        when (v) {
            findViewById<LinearLayout>(R.id.btnRelationShip) -> {
                relationShipBottomSheet.show()
            }

            findViewById<Button>(R.id.btnSubmit) -> {
                submit()
            }

            else -> {
            }
        }
    }

    private val exitDialog by lazy {

    }

    companion object {
        fun startActivity(activity: Activity, projectId: String, categoryId: String) {
            val intent = Intent(activity, FriendsProveActivity::class.java)
            intent.putExtra("id", projectId)
            intent.putExtra("categoryId", categoryId)
            BaseActivity.startActivity(activity, intent, true)
        }
    }
}
