/*
 * Wraps every server call the app makes in callback methods on one lazily created singleton. Each
 * method gets an Observable from the Retrofit-made CGWApi and unwraps the server response with a
 * result function chosen by the payload's shape. It binds the stream to a LifecycleOwner so it is
 * dropped on ON_DESTROY, runs the request on the io scheduler and delivers results on the main
 * thread. Failures always reach the caller as code -1 plus the throwable's message. Image work
 * goes through compressImageAndupload, whose saved paths feed later calls such as profile updates,
 * identity checks and clue pictures.
 */
package com.welnolio.cgw.api

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.text.TextUtils

import com.bilibili.boxing.model.entity.BaseMedia
import com.welnolio.cgw.api.resp.AreaResp
import com.welnolio.cgw.api.resp.AtricleResp
import com.welnolio.cgw.api.resp.BannerResp
import com.welnolio.cgw.api.resp.ChamberResp
import com.welnolio.cgw.api.resp.CommentResp
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.api.resp.LoveRankResp
import com.welnolio.cgw.api.resp.OrderDetailResp
import com.welnolio.cgw.api.resp.OrderResp
import com.welnolio.cgw.api.resp.SelfRankInfoResp
import com.welnolio.cgw.api.resp.UploadFileResp
import com.welnolio.cgw.api.resp.UserAddressResp
import com.welnolio.cgw.api.resp.UserResp
import com.welnolio.cgw.api.resp.WeChatPayEncodedInfoResp
import com.welnolio.cgw.api.resp.WechatLoginResp
import com.welnolio.cgw.api.retrofit2.BaseApiManager
import com.welnolio.cgw.api.retrofit2.bean.OperaterResponse
import com.welnolio.cgw.api.retrofit2.converter.gson.GsonConverterFactory
import com.welnolio.cgw.api.retrofit2.function.HttpListRespResultFunction
import com.welnolio.cgw.api.retrofit2.function.HttpResultFunction
import com.welnolio.cgw.api.retrofit2.function.OperaterRespResultFunction
import com.welnolio.cgw.api.retrofit2.function.ServerResultFunction
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.utils.AppCompat
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import mlxy.utils.MD5

import okhttp3.MediaType
import kotlin.jvm.internal.Ref
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * The private constructor plus Holder means every caller shares one instance, reached through
 * getInstance, and with it one OkHttpClient, one Retrofit and one CGWApi proxy. Properties are set
 * in declaration order. okhttpClient must therefore stay above retrofit, and retrofit above
 * cgwApi. If one moved below the property that uses it, it would be read before it is set.
 */
class ApiManager private constructor() : BaseApiManager() {

    /**
     * INSTANCE is created the first time Holder is touched. The JVM does that once, under its
     * class-initialisation lock, so getInstance needs no locking of its own.
     */
    internal object Holder {
        val INSTANCE = ApiManager()
    }

    /**
     * This is a getter, not a stored list: every read builds a new list holding the two fixed
     * addresses. Any change a caller makes to the returned list is lost on the next read. It
     * overrides the property declared in BaseApiManager.
     */
    override val filterUrls: ArrayList<String>
        get() {
            val filterList = ArrayList<String>()
            filterList.add("https://server.example/cgw/api/user/signUp")
            filterList.add("https://server.example/cgw/api/user/signIn")
            return filterList
        }

    /**
     * Built from the builder BaseApiManager supplies, with nothing added here; getOkhttpClient
     * hands out this same instance.
     */
    private val okhttpClient: OkHttpClient = getOkHttpClientBuilder()
            .build()

    /**
     * The base URL ends in a slash because Retrofit rejects base URLs that do not, and CGWApi's
     * relative paths resolve beneath the api/ segment. The Gson converter factory is imported from
     * this app's own package rather than Retrofit's. The RxJava2 adapter is what lets CGWApi
     * methods return Observable.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .client(okhttpClient)
            .baseUrl(UrlConstant.serverUrl + "api/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Retrofit proxy for CGWApi. Each call on it returns a cold Observable, so no request is sent
     * until one of the methods below subscribes.
     */
    internal val cgwApi: CGWApi = retrofit.create(CGWApi::class.java)

    /**
     * Sets the pattern every request method here follows. HttpListRespResultFunction unwraps a
     * list payload. onErrorResumeNext passes any error to HttpResultFunction, whose returned
     * source replaces the failed stream. bindUntilEvent disposes the subscription on ON_DESTROY,
     * so neither callback runs for a destroyed owner. The request is subscribed and disposed on
     * the io scheduler, and callbacks run on the main thread. The error callback always receives
     * -1 and the throwable's message, or an empty string when the message is null.
     */
    fun getAreaList(grade: String, onSuccessListener: (ArrayList<AreaResp>) -> Unit,
                    onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getAreaList(grade)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Paged list: page and rows pass straight through, so where numbering starts and what a page
     * past the end returns are decided by the server.
     */
    fun getUserAddress(userId: String, page: Int, rows: Int,
                       onSuccessListener: (ArrayList<UserAddressResp>) -> Unit,
                       onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getUserAddressList(userId, page, rows)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * isDefault travels as an Int, true as 1 and false as 0. OperaterRespResultFunction checks an
     * operation that carries no payload, which is why the success callback takes no arguments.
     */
    fun addUserAddress(userId: String, realname: String, mobile: String,
                       province: String, city: String, district: String, address: String, isDefault: Boolean,
                       onSuccessListener: () -> Unit, onFailListener: (Int, String) -> Unit,
                       lifecycleOwner: LifecycleOwner) {
        cgwApi.addUserAddress(userId, realname, mobile, province, city, district, address, if (isDefault) 1 else 0)
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Partial update: userId and id are always sent, and each other field only when it is
     * non-null. For example, when only mobile is given, the map holds userId, id and mobile and
     * nothing else.
     */
    fun updateUserAddress(userId: String, id: String, realname: String?, mobile: String?,
                          province: String?, city: String?, district: String?, address: String?, isDefault: Boolean?,
                          onSuccessListener: () -> Unit, onFailListener: (Int, String) -> Unit,
                          lifecycleOwner: LifecycleOwner) {
        val pairMap = HashMap<String, String>()
        pairMap.put("userId", userId)
        pairMap.put("id", id)
        // Each nullable field is added only when it has a value; a null argument leaves that key
        // out of the map entirely.
        realname?.let { pairMap.put("realname", it) }
        mobile?.let { pairMap.put("mobile", it) }
        province?.let { pairMap.put("province", it) }
        city?.let { pairMap.put("city", it) }
        district?.let { pairMap.put("district", it) }
        address?.let { pairMap.put("address", it) }
        // isDefault becomes the text "1" or "0" here, unlike addUserAddress, which sends an Int.
        // Inside let, the smart cast lets the nullable Boolean be tested directly.
        isDefault?.let { pairMap.put("isDefault", if (isDefault) "1" else "0") }
        cgwApi.updateUserAddress(pairMap)
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Removes one address, identified by id for the given user; success carries nothing back.
     */
    fun delUserAddress(userId: String, id: String, onSuccessListener: () -> Unit, onFailListener: (Int, String) -> Unit,
                       lifecycleOwner: LifecycleOwner) {
        cgwApi.delUserAddress(userId, id)
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * ServerResultFunction unwraps a single-object payload. It is used wherever the callback takes
     * one value instead of a list.
     */
    fun getUserDefaultAddress(userId: String, onSuccessListener: (UserAddressResp) -> Unit,
                              onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getUserDefaultAddress(userId)
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Takes no arguments. Lower levels come from the separate child-area endpoint used by
     * getChildAreaList and getHomeFilterAreaList.
     */
    fun getProvinceList(onSuccessListener: (ArrayList<AreaResp>) -> Unit, onFailListener: (Int, String) -> Unit,
                        lifecycleOwner: LifecycleOwner) {
        cgwApi.getProvinceList()
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * pid passes through unchanged; getHomeFilterAreaList calls the same endpoint with a fixed
     * value.
     */
    fun getChildAreaList(pid: String, onSuccessListener: (ArrayList<AreaResp>) -> Unit,
                         onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getChildAreaList(pid)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Plain list fetch with no parameters, following the same pipeline as getAreaList.
     */
    fun getHomeBannerList(onSuccessListener: (ArrayList<BannerResp>) -> Unit,
                          onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getHomeBannerList()
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * categoryId chooses among three endpoints. "1" and "2" each pick their own, and every other
     * value, including an empty or unknown one, falls to the industry endpoint. The test is exact
     * string equality, so " 1" or "01" also fall through to industry.
     */
    fun getUserCollectList(categoryId: String, userId: String, page: Int, pageRows: Int,
                           onSuccessListener: (ArrayList<HelpProjectResp>) -> Unit,
                           onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.getUserEducationCollectList(userId, page, pageRows)
        else if (categoryId == "2")
            cgwApi.getUserMedicalCollectList(userId, page, pageRows)
        else
            cgwApi.getUserIndustryCollectList(userId, page, pageRows)
        observable
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Paged history list for one user. It has no category choice, unlike the collection list
     * above.
     */
    fun getUserHistoryList(userId: String, page: Int, pageRows: Int,
                           onSuccessListener: (ArrayList<HelpProjectResp>) -> Unit,
                           onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getUserHistoryList(userId, page, pageRows)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * isRecommend is turned into the text "1" or "0" before the call.
     */
    fun getAtricleList(isRecommend: Boolean, page: Int, pageRows: Int,
                       onSuccessListener: (ArrayList<AtricleResp>) -> Unit,
                       onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getAtricleList(if (isRecommend) "1" else "0", page, pageRows)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Always asks for page 1 with 20 rows, using fixed filters. The search key and location fields
     * are empty, the recommend flag is "1", category and child category are "0", and order type is
     * 0. It calls CGWApi directly, so AppConstant.DEFAULT_PAGE_SIZE does not apply here.
     */
    fun getHomeHotHelpProject(onSuccessListener: (ArrayList<HelpProjectResp>) -> Unit,
                              onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getHelpProjectList("", "1", "0", "0",
                "", "", "", "", 0, 1, 20)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Convenience overload that fills pageRows with AppConstant.DEFAULT_PAGE_SIZE and defers to
     * the full version below.
     */
    fun getHelpProject(searchKey: String, isRecommend: Boolean, category: String, childCategory: String,
                       province: String, city: String, district: String, street: String, orderType: Int, page: Int,
                       onSuccessListener: (ArrayList<HelpProjectResp>) -> Unit,
                       onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        getHelpProject(searchKey, isRecommend, category, childCategory, province, city, district, street, orderType,
                page, AppConstant.DEFAULT_PAGE_SIZE, onSuccessListener, onFailListener, lifecycleOwner)
    }

    /**
     * Every filter argument passes through unchanged except isRecommend, which becomes "1" or "0".
     * Empty strings are handed on as they are.
     */
    fun getHelpProject(searchKey: String, isRecommend: Boolean, category: String, childCategory: String,
                       province: String, city: String, district: String, street: String, orderType: Int, page: Int,
                       pageRows: Int, onSuccessListener: (ArrayList<HelpProjectResp>) -> Unit,
                       onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getHelpProjectList(searchKey, if (isRecommend) "1" else "0",
                category, childCategory, province, city,
                district, street, orderType, page, pageRows)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Asks for the children of one fixed area id, unlike getChildAreaList, which takes the id from
     * its caller. The result goes to HomeFilterAreaListParentListener instead of a lambda. That
     * listener receives this manager, a Ref.ObjectRef whose element is set to a new empty list
     * first, an empty HashMap, the owner and onSuccessListener. Only the failure path is handled
     * inline, with the usual -1 and message.
     */
    fun getHomeFilterAreaList(onSuccessListener: (ArrayList<AreaResp>) -> Unit,
                              onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getChildAreaList("154")
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(HomeFilterAreaListParentListener(this, Ref.ObjectRef<ArrayList<AreaResp>>().apply { element = ArrayList() },
                        HashMap(), lifecycleOwner, onSuccessListener), { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Uses the same three-way category choice as getUserCollectList; the detail request also
     * carries userId.
     */
    fun getHelpProjectDetail(categoryId: String, id: String, userId: String,
                             onSuccessListener: (HelpProjectResp) -> Unit,
                             onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.getEduHelpProjectDetail(id, userId)
        else if (categoryId == "2")
            cgwApi.getMedicalHelpProjectDetail(id, userId)
        else
            cgwApi.getIndustryHelpProjectDetail(id, userId)
        observable
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Paged love-rank list for one project, with the same category choice as getUserCollectList,
     * so any value other than "1" or "2" goes to the industry endpoint.
     */
    fun getHelpProjectLoveRankList(categoryId: String, projectId: String, page: Int, rows: Int,
                                   onSuccessListener: (ArrayList<LoveRankResp>) -> Unit,
                                   onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.getEduHelpProjectLoveRankList(projectId, page, rows)
        else if (categoryId == "2")
            cgwApi.getMedicalHelpProjectLoveRankList(projectId, page, rows)
        else
            cgwApi.getIndustryHelpProjectLoveRankList(projectId, page, rows)

        observable
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * relationship and msg pass through unchanged to the chosen endpoint. Any category other than
     * "1" or "2" uses the industry one, and success carries no payload.
     */
    fun addHelpProjectFriendVerily(categoryId: String, projectId: String, userId: String,
                                   relationship: Int, msg: String,
                                   onSuccessListener: () -> Unit,
                                   onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.addEduHelpProjectFriendVerily(projectId, userId, relationship, msg)
        else if (categoryId == "2")
            cgwApi.addMedicalHelpProjectFriendVerily(projectId, userId, relationship, msg)
        else
            cgwApi.addIndustryHelpProjectFriendVerily(projectId, userId, relationship, msg)

        observable
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Paged comment list for one project, using the same category choice and list unwrapping as
     * the other per-category lists.
     */
    fun getHelpProjectCommentList(categoryId: String, projectId: String, page: Int, rows: Int,
                                  onSuccessListener: (ArrayList<CommentResp>) -> Unit,
                                  onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.getEduHelpProjectCommentList(projectId, page, rows)
        else if (categoryId == "2")
            cgwApi.getMedicalHelpProjectCommentList(projectId, page, rows)
        else
            cgwApi.getIndustryHelpProjectCommentList(projectId, page, rows)

        observable
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * searchKey, page and rows pass through unchanged. categoryId picks the endpoint exactly as in
     * getUserCollectList.
     */
    fun getUserOrderList(categoryId: String, userId: String, searchKey: String, page: Int, rows: Int,
                         onSuccessListener: (ArrayList<OrderDetailResp>) -> Unit,
                         onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.getEducationOrderList(userId, searchKey, page, rows)
        else if (categoryId == "2")
            cgwApi.getMedicalOrderList(userId, searchKey, page, rows)
        else
            cgwApi.getIndustryOrderList(userId, searchKey, page, rows)
        observable
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Single order fetched by userId and orderId; ServerResultFunction unwraps one
     * OrderDetailResp.
     */
    fun getUserOrderDetail(categoryId: String, userId: String, orderId: String,
                           onSuccessListener: (OrderDetailResp) -> Unit,
                           onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.getEducationOrderDetail(userId, orderId)
        else if (categoryId == "2")
            cgwApi.getMedicalOrderDetail(userId, orderId)
        else
            cgwApi.getIndustryOrderDetail(userId, orderId)
        observable
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Unlike the other add calls, this one unwraps a String payload with ServerResultFunction and
     * passes it to the success callback as received.
     */
    fun addHelpProjectCollection(categoryId: String, projectId: String, userId: String,
                                 onSuccessListener: (String) -> Unit,
                                 onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.addEduHelpProjectCollection(projectId, userId)
        else if (categoryId == "2")
            cgwApi.addMedicalHelpProjectCollection(projectId, userId)
        else
            cgwApi.addIndustryHelpProjectCollection(projectId, userId)
        observable
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Takes collectId rather than a project id. categoryId only chooses which endpoint receives
     * that id.
     */
    fun delHelpProjectCollection(categoryId: String, collectId: String,
                                 onSuccessListener: () -> Unit, onFailListener: (Int, String) -> Unit,
                                 lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.delEduHelpProjectCollection(collectId)
        else if (categoryId == "2")
            cgwApi.delMedicalHelpProjectCollection(collectId)
        else
            cgwApi.delIndustryHelpProjectCollection(collectId)
        observable
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Sends a reply to msgId. The endpoint is chosen by category as elsewhere, and success carries
     * no payload.
     */
    fun addHelpProjectCommentReply(categoryId: String, msgId: String, userId: String,
                                   msg: String, onSuccessListener: () -> Unit,
                                   onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1")
            cgwApi.addEduHelpProjectCommentReply(msgId, userId, msg)
        else if (categoryId == "2")
            cgwApi.addMedicalHelpProjectCommentReply(msgId, userId, msg)
        else
            cgwApi.addIndustryHelpProjectCommentReply(msgId, userId, msg)

        observable
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Industry orders have their own call, carrying a delivery address and a number. Here token
     * sits third in the argument list, while the education and medical calls in
     * addHelpProjectOrder take it last. anymous becomes 1 or 0. AddIndustryAssistOrderMapper turns
     * the response into the OrderResp given to the success callback.
     */
    fun addIndustryAssistOrder(projectId: String, userId: String, token: String, name: String, mobile: String,
                               province: String, city: String, district: String, address: String, number: Int,
                               msg: String, anymous: Boolean,
                               onSuccessListener: (OrderResp) -> Unit, onFailListener: (Int, String) -> Unit,
                               lifecycleOwner: LifecycleOwner) {
        cgwApi.addIndustryHelpProjectOrder(projectId, userId, token, name, mobile,
                province, city, district, address, number, msg, if (anymous) 1 else 0)
                .map(AddIndustryAssistOrderMapper())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Only categories "1" and "2" are accepted here. anymous becomes 1 or 0 and money goes through
     * as text.
     */
    fun addHelpProjectOrder(categoryId: String, projectId: String, userId: String, token: String, money: String,
                            msg: String, anymous: Boolean,
                            onSuccessListener: (OrderResp) -> Unit,
                            onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val observable = if (categoryId == "1") {
            cgwApi.addEduHelpProjectOrder(projectId, userId, money, msg, if (anymous) 1 else 0, token)
        } else if (categoryId == "2") {
            cgwApi.addMedicalHelpProjectOrder(projectId, userId, money, msg, if (anymous) 1 else 0, token)
        } else {
            // Any other category fails at once, on the calling thread, before any request or
            // lifecycle binding is made. The early return skips the chain below.
            onFailListener(-1, "方法调用出错")
            return
        }

        // AddHelpProjectOrderMapper turns either category's response into the OrderResp passed to
        // onSuccessListener.
        observable
                .map(AddHelpProjectOrderMapper())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * month and week are sent as text, and any value of 0 or below becomes an empty string. For
     * example, month 3 with week 0 sends "3" and "", while year always goes as the Int it is
     * given.
     */
    fun getPersonalRankList(searchKey: String, year: Int, month: Int, week: Int,
                            page: Int, rows: Int,
                            onSuccessListener: (ArrayList<LoveRankResp>) -> Unit,
                            onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getPersonalRankList(searchKey, year, if (month > 0) month.toString() else "",
                if (week > 0) week.toString() else "", page, rows)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) },
                        { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Follows the same month and week rule as getPersonalRankList, against the chamber endpoint.
     */
    fun getChamberCommerceRankList(searchKey: String, year: Int, month: Int, week: Int,
                                   page: Int, rows: Int,
                                   onSuccessListener: (ArrayList<LoveRankResp>) -> Unit,
                                   onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getChamberCommerceRankList(searchKey, year, if (month > 0) month.toString() else "",
                if (week > 0) week.toString() else "", page, rows)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) },
                        { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Same month and week rule, with no paging. SelfRankInfoMapper builds the single
     * SelfRankInfoResp.
     */
    fun getSelfRankInfo(userId: String, year: Int, month: Int, week: Int,
                        onSuccessListener: (SelfRankInfoResp) -> Unit,
                        onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getSelfRankInfo(userId, year, if (month > 0) month.toString() else "",
                if (week > 0) week.toString() else "")
                .map(SelfRankInfoMapper())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) },
                        { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Filtered only by searchKey, with no paging; the whole list comes back in one response.
     */
    fun getChamberCommerceList(searchKey: String,
                               onSuccessListener: (ArrayList<ChamberResp>) -> Unit,
                               onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getChamberCommerceList(searchKey)
                .map(HttpListRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) },
                        { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Asks the server to send a code to mobile; OperaterRespResultFunction reports success without
     * a payload.
     */
    fun getSmsCode(mobile: String, type: Int, onSuccessListener: () -> Unit,
                   onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getSmsCode(mobile)
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * The server receives the lowercased string from MD5.encode, never the typed password.
     * register and resetPassword derive it the same way, so all three must change together or the
     * submitted and stored values stop matching.
     */
    fun login(mobile: String, password: String, onSuccessListener: (UserResp) -> Unit,
              onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val pwdMD5 = MD5.encode(password).toLowerCase()
        cgwApi.login(mobile, pwdMD5)
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Signs in with an id and a previously issued loginToken instead of a password. The user
     * object is unwrapped with ServerResultFunction.
     */
    fun loginByToken(id: String, loginToken: String, onSuccessListener: (UserResp) -> Unit,
                     onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.loginByToken(id, loginToken)
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * The map is an identity function: WechatLoginResp is delivered just as it was parsed, with no
     * envelope unwrapping. Any check of its contents is left to the caller.
     */
    fun loginByWeChatCode(code: String, onSuccessListener: (WechatLoginResp) -> Unit,
                          onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.loginByWeChatCode(code)
                .map { t: WechatLoginResp -> t }
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    fun loginByWechat(unionId: String, onSuccessListener: (UserResp) -> Unit,
                      onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
    }

    /**
     * Sends unionId, mobile and code together and unwraps the resulting user with
     * ServerResultFunction.
     */
    fun wechatBindMobile(unionId: String, mobile: String, code: String,
                         onSuccessListener: (UserResp) -> Unit,
                         onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.wechatBindMobile(unionId, mobile, code)
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * The password is hashed exactly as in login before sending. code goes through as given.
     */
    fun register(mobile: String, password: String, code: String, onSuccessListener: (UserResp) -> Unit,
                 onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val pwdMD5 = MD5.encode(password).toLowerCase()
        cgwApi.register(mobile, pwdMD5, code)
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Uses the same hashing as login; the operation returns no payload, so success carries
     * nothing.
     */
    fun resetPassword(mobile: String, password: String, code: String, onSuccessListener: () -> Unit,
                      onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val pwdMD5 = MD5.encode(password).toLowerCase()
        cgwApi.resetPassword(mobile, pwdMD5, code)
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * With no new avatar, the profile is saved with originalHeadImageUrl and that URL goes to the
     * success callback. With one, the picture is compressed and uploaded first, and the profile
     * update is chained after it. A failed upload therefore means the profile is never updated.
     */
    fun updateUserInfo(userId: String, name: String, gender: String, avaterMedia: BaseMedia?,
                       originalHeadImageUrl: String, onSuccessListener: (String) -> Unit,
                       onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        // Replaced by the uploaded avatar's path before the success callback reads it
        var headerImgUrl: String = originalHeadImageUrl
        if (avaterMedia == null) {
            cgwApi.updateUserInfo(userId, name, gender, headerImgUrl)
                    .map(OperaterRespResultFunction())
                    .onErrorResumeNext(HttpResultFunction())
                    .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onSuccessListener(headerImgUrl) }, { onFailListener(-1, it.message ?: "") })
        } else {
            val maxSize = AppConstant.FILE_UPLOAD_MAX_SIZE
            val imageFilePath = avaterMedia.path
            // compressImageAndupload only builds the work. Nothing runs until the subscribe below,
            // which also moves compression and upload onto the io scheduler.
            val uploadAvatarObservable = compressImageAndupload(imageFilePath, "file", maxSize)
                    .flatMap(fun(t: UploadFileResp): ObservableSource<OperaterResponse> {
                        // Written on the io thread inside flatMap and read in the success callback
                        // only after observeOn hands the result to the main thread. The callback
                        // therefore sees the uploaded savePath.
                        headerImgUrl = t.savePath
                        return cgwApi.updateUserInfo(userId, name, gender, t.savePath)
                    })

            uploadAvatarObservable
                    .map(OperaterRespResultFunction())
                    .onErrorResumeNext(HttpResultFunction())
                    .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onSuccessListener(headerImgUrl) }, { onFailListener(-1, it.message ?: "") })

        }
    }

    /**
     * Unwraps a String result with ServerResultFunction and passes it on without interpreting it.
     */
    fun checkIsHasRealNameAuth(userId: String, onSuccessListener: (String) -> Unit,
                               onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.checkIsHasRealNameAuth(userId)
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * The outcome shows only in which callback runs, since OperaterRespResultFunction yields no
     * payload.
     */
    fun checkIsHasChamberCommerceAuth(userId: String, onSuccessListener: () -> Unit,
                                      onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.checkIsHasChamberCommerceAuth(userId)
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Three pictures are compressed and uploaded, then their saved paths go to the identity
     * endpoint in a fixed order: front, back, then the held card. If any upload fails, zip ends
     * with that error. personalRealNameAuth is then never called, and onFailListener receives -1.
     */
    fun personalRealNameAuth(userId: String, realName: String, idCardNum: String,
                             idCardFrontMedia: BaseMedia, idCardBackMedia: BaseMedia,
                             holdIdCardMedia: BaseMedia, onSuccessListener: () -> Unit,
                             onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val maxSize = AppConstant.FILE_UPLOAD_MAX_SIZE
        // Each of these calls only builds a stream; all three start when the combined chain below
        // is subscribed.
        val idCardFrontObservable = compressImageAndupload(idCardFrontMedia.path, "file", maxSize)
        val idCardBackObservable = compressImageAndupload(idCardBackMedia.path, "file", maxSize)
        val holdIdCardObservable = compressImageAndupload(holdIdCardMedia.path, "file", maxSize)
        // The first zip pairs the front and back results into a new two-item list. zip matches
        // items by argument position, not by which upload finishes first, so index 0 is always the
        // front and index 1 the back.
        val uploadAllImgObservable = Observable.zip(idCardFrontObservable, idCardBackObservable,
                object : BiFunction<UploadFileResp, UploadFileResp, ArrayList<UploadFileResp>> {
                    override fun apply(t1: UploadFileResp, t2: UploadFileResp): ArrayList<UploadFileResp> {
                        val uploadFileResps = ArrayList<UploadFileResp>()
                        uploadFileResps.add(t1)
                        uploadFileResps.add(t2)
                        return uploadFileResps
                    }
                })
        // The second zip appends the held-card result to that same list, making three items. The
        // flatMap reads indexes 0, 1 and 2, so reordering either zip would send paths to the wrong
        // fields.
        Observable.zip(uploadAllImgObservable, holdIdCardObservable,
                object : BiFunction<ArrayList<UploadFileResp>, UploadFileResp, ArrayList<UploadFileResp>> {
                    override fun apply(t1: ArrayList<UploadFileResp>, t2: UploadFileResp): ArrayList<UploadFileResp> {
                        t1.add(t2)
                        return t1
                    }
                })
                .flatMap { uploadFileResps: ArrayList<UploadFileResp> ->
                    cgwApi.personalRealNameAuth(userId, realName, idCardNum,
                            uploadFileResps[0].savePath,
                            uploadFileResps[1].savePath,
                            uploadFileResps[2].savePath)
                }
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * position is an Int passed through untouched with the other fields; success carries no
     * payload.
     */
    fun chamberCommerceAuth(userId: String, chamberId: String, position: Int, name: String, mobile: String,
                            onSuccessListener: () -> Unit,
                            onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.chamberCommerceAuth(userId, chamberId, position, name, mobile)
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * File overload that only forwards file.path to the String version.
     */
    fun compressImageAndupload(file: File, name: String, maxSize: Int): Observable<UploadFileResp> {
        return compressImageAndupload(file.path, name, maxSize)
    }

    /**
     * Returns a cold stream that compresses the image to maxSize with AppCompat, then uploads the
     * result as one multipart part. The part uses the form field name and the compressed file's
     * own name as filename. The MIME type comes from AppCompat.getMimeType, falling back to
     * image/png when that is null or empty. No scheduler is set here; callers choose one when they
     * subscribe.
     */
    fun compressImageAndupload(filePath: String, name: String, maxSize: Int): Observable<UploadFileResp> {
        return AppCompat.compressImageFile(filePath, maxSize)
                .flatMap(fun(compressedFile: File): ObservableSource<UploadFileResp> {
                    val mimeType = AppCompat.getMimeType(compressedFile.path)
                    return cgwApi.uploadFile(MultipartBody.Part.createFormData(name,
                            compressedFile.name, MediaType.parse(
                            if (TextUtils.isEmpty(mimeType))
                                "image/png" else mimeType
                    ).let { RequestBody.create(it, compressedFile) }))
                            .map(ServerResultFunction())
                })
    }

    /**
     * Creates a clue first, then uploads the related pictures against its id. Only after every
     * related picture has succeeded or failed is the verification picture uploaded. A failed
     * related picture does not stop the others; it is counted and reported once the verification
     * picture is up. A failed clue creation ends everything before any upload starts.
     */
    fun publicHelpProject(userId: String, category: String, city: String, area: String,
                          relevantPicMedias: ArrayList<BaseMedia>, intro: String,
                          name: String, phone: String, verifyMedia: BaseMedia,
                          onSuccessListener: () -> Unit, onFailListener: (Int, String) -> Unit,
                          lifecycleOwner: LifecycleOwner) {
        // Fixed at call time; the completion check compares the sum of the two counters against
        // it.
        val uploadMediaCount = relevantPicMedias.size
        // Changed only in the per-picture callbacks, which all run on the main thread after
        // observeOn, so increments never overlap.
        var uploadedCount = 0
        var uploadFailedCount = 0
        val maxSize = AppConstant.FILE_UPLOAD_MAX_SIZE
        // Set from the addClue result before any picture upload starts, because the loop runs
        // inside that same success callback.
        var clueId = ""
        // Once the verification picture is up, a related picture that failed turns the result into
        // a failure
        val onVerifyUploaded = {
            if (uploadFailedCount == 0) onSuccessListener() else onFailListener(-1, "相关图片上传失败${uploadFailedCount}张")
        }
        // addClue's payload, unwrapped by ServerResultFunction, is the clue id that every later
        // picture call is attached to.
        cgwApi.addClue(userId, category, city, area, intro, name, phone)
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    clueId = result
                    // The verification picture is uploaded once every related picture has been handled
                    if (uploadMediaCount == 0) {
                        // With no related pictures the loop below does nothing. The verification
                        // picture then goes up at once and reports straight to onSuccessListener,
                        // since no failures can have been counted.
                        uploadClueVerifyImage(clueId, verifyMedia, onSuccessListener, onFailListener, lifecycleOwner)
                    }
                    // Each picture gets its own request, and all are started here without waiting
                    // for one another, so callbacks may arrive in any order.
                    for (media in relevantPicMedias) {
                        compressImageAndupload(media.path, "file", maxSize)
                                .flatMap { t ->
                                    cgwApi.addCluePhoto(clueId, t.savePath, 0)
                                }
                                .map(OperaterRespResultFunction())
                                .onErrorResumeNext(HttpResultFunction())
                                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Whichever callback brings uploadedCount plus
                                    // uploadFailedCount up to uploadMediaCount starts the
                                    // verification upload, so it happens once. For three pictures
                                    // where two succeed and one fails, the last callback sees 2 +
                                    // 1 == 3. It uploads the verification picture, and
                                    // onVerifyUploaded then reports one failed picture.
                                    uploadedCount++
                                    if (uploadedCount + uploadFailedCount == uploadMediaCount) {
                                        uploadClueVerifyImage(clueId, verifyMedia, onVerifyUploaded,
                                                onFailListener, lifecycleOwner)
                                    }
                                }, {
                                    // A failed picture still counts toward the total, so one bad
                                    // picture cannot keep the verification picture from going up.
                                    // If the owner is destroyed first, the remaining callbacks
                                    // never run and the total is never reached.
                                    uploadFailedCount++
                                    if (uploadedCount + uploadFailedCount == uploadMediaCount) {
                                        uploadClueVerifyImage(clueId, verifyMedia, onVerifyUploaded,
                                                onFailListener, lifecycleOwner)
                                    }
                                })
                    }
                }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Uploads the verification picture and attaches it to the clue with 1, where related pictures
     * pass 0 to the same addCluePhoto call.
     */
    internal fun uploadClueVerifyImage(clueId: String, verifyMedia: BaseMedia, onSuccessListener: () -> Unit,
                                      onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        val maxSize = AppConstant.FILE_UPLOAD_MAX_SIZE
        compressImageAndupload(verifyMedia.path, "file", maxSize)
                .flatMap { t ->
                    cgwApi.addCluePhoto(clueId, t.savePath, 1)
                }
                .map(OperaterRespResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener() }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Unwraps the encoded order info as a plain String for the caller to hand on.
     */
    fun getAliPayOrderInfoEncoded(orderId: String,
                                  orderType: String,
                                  token: String,
                                  onSuccessListener: (String) -> Unit,
                                  onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getAliPayOrderInfoEncoded(orderId, orderType, token)
                .map(ServerResultFunction())
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * WeChatPayOrderInfoMapper is passed as an object rather than constructed per call. It turns
     * the response into the WeChatPayEncodedInfoResp given to the success callback.
     */
    fun getWeChatPayOrderInfoEncoded(orderId: String,
                                     orderType: String,
                                     token: String,
                                     onSuccessListener: (WeChatPayEncodedInfoResp) -> Unit,
                                     onFailListener: (Int, String) -> Unit, lifecycleOwner: LifecycleOwner) {
        cgwApi.getWeChatPayOrderInfoEncoded(orderId, orderType, token)
                .map(WeChatPayOrderInfoMapper)
                .onErrorResumeNext(HttpResultFunction())
                .bindUntilEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccessListener(it) }, { onFailListener(-1, it.message ?: "") })
    }

    /**
     * Returns the same client Retrofit uses here, so other requests made with it share the
     * configuration built from BaseApiManager.
     */
    fun getOkhttpClient() = okhttpClient

    companion object {
        /**
         * The only way to reach the instance from outside. Reading Holder.INSTANCE triggers its
         * creation on first use.
         */
        fun getInstance(): ApiManager = Holder.INSTANCE
    }
}
