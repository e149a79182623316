/*
 * Declares the Retrofit service for the app's own server. Each abstract method maps to one
 * relative path under the Retrofit base URL and returns an RxJava Observable, so nothing is sent
 * until a caller subscribes. Most calls are form-encoded POSTs, and the @Field annotation values
 * are the wire keys, whatever the Kotlin parameter is named. Results come back in three shapes:
 * HttpListResponse for lists, HttpResponse for one payload, and OperaterResponse for plain
 * operations. A few calls return their response type unwrapped. The education, industry and
 * medical families repeat the same endpoint names under three controllers, so a change to one
 * usually needs the matching change in the other two.
 */
package com.welnolio.cgw.api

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
import com.welnolio.cgw.api.retrofit2.bean.HttpListResponse
import com.welnolio.cgw.api.retrofit2.bean.HttpResponse
import com.welnolio.cgw.api.retrofit2.bean.OperaterResponse

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Description: 服务端API
 */
interface CGWApi {

    @POST("AppBannerSlideController/appList.do")
    fun getHomeBannerList(): Observable<HttpListResponse<BannerResp>>


    /**
     * 公益项目（教育类、产业类、医疗类）相关API
     */
    @FormUrlEncoded
    @POST("AppBaseDataController/projectList.do")
    fun getHelpProjectList(@Field(value = "searchKey") searchKey: String,
                           @Field(value = "isRecommend") isRecommend: String,
                           @Field(value = "category") category: String,
                           @Field(value = "childCategory") childCategory: String,
                           @Field(value = "province") province: String,
                           @Field(value = "city") city: String,
                           @Field(value = "district") district: String,
                           @Field(value = "street") street: String,
                           @Field(value = "orderType") orderType: Int,
                           @Field(value = "page") page: Int,
                           @Field(value = "rows") rows: Int): Observable<HttpListResponse<HelpProjectResp>>

    /**
     * History list for one user, paged by page and rows. Retrofit writes both Ints into the form
     * as their decimal text through its default string conversion.
     */
    @FormUrlEncoded
    @POST("AppBaseDataController/projectHistoryList.do")
    fun getUserHistoryList(@Field(value = "userId") userId: String,
                           @Field(value = "page") page: Int,
                           @Field(value = "rows") rows: Int): Observable<HttpListResponse<HelpProjectResp>>

    /**
     * The three collectionList calls differ only in controller path. Each returns HelpProjectResp
     * items, the same element type as the project list, so callers can handle their results alike.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/collectionList.do")
    fun getUserEducationCollectList(@Field(value = "userId") userId: String,
                                    @Field(value = "page") page: Int,
                                    @Field(value = "rows") rows: Int): Observable<HttpListResponse<HelpProjectResp>>

    /**
     * Medical counterpart of the collection list above, with the same userId and paging fields.
     */
    @FormUrlEncoded
    @POST("AppMedicalAssistController/collectionList.do")
    fun getUserMedicalCollectList(@Field(value = "userId") userId: String,
                                  @Field(value = "page") page: Int,
                                  @Field(value = "rows") rows: Int): Observable<HttpListResponse<HelpProjectResp>>

    /**
     * Industry counterpart; keep its field set in step with the education and medical versions.
     */
    @FormUrlEncoded
    @POST("AppIndustryAssistController/collectionList.do")
    fun getUserIndustryCollectList(@Field(value = "userId") userId: String,
                                   @Field(value = "page") page: Int,
                                   @Field(value = "rows") rows: Int): Observable<HttpListResponse<HelpProjectResp>>

    /**
     * Detail of one project by id, with userId sent alongside. The result is a single HttpResponse
     * payload rather than a list.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/AppEducationAssistList.do")
    fun getEduHelpProjectDetail(@Field(value = "id") id: String,
                                @Field(value = "userId") userId: String): Observable<HttpResponse<HelpProjectResp>>

    /**
     * Industry detail, with the same id and userId form as the education call.
     */
    @FormUrlEncoded
    @POST("AppIndustryAssistController/AppIndustryAssistList.do")
    fun getIndustryHelpProjectDetail(@Field(value = "id") id: String,
                                     @Field(value = "userId") userId: String): Observable<HttpResponse<HelpProjectResp>>

    /**
     * Medical detail. The three detail calls share one request and response shape and differ only
     * in path.
     */
    @FormUrlEncoded
    @POST("AppMedicalAssistController/AppMedicalAssistList.do")
    fun getMedicalHelpProjectDetail(@Field(value = "id") id: String,
                                    @Field(value = "userId") userId: String): Observable<HttpResponse<HelpProjectResp>>

    /**
     * Comments are keyed by the form field projectId here, while loveOrder and verily send the
     * project under the key id. The server receives the annotation value, not the Kotlin name.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/CommentList.do")
    fun getEduHelpProjectCommentList(@Field(value = "projectId") projectId: String,
                                     @Field(value = "page") page: Int,
                                     @Field(value = "rows") rows: Int): Observable<HttpListResponse<CommentResp>>

    /**
     * Industry comment list, with the same projectId and paging fields.
     */
    @FormUrlEncoded
    @POST("AppIndustryAssistController/CommentList.do")
    fun getIndustryHelpProjectCommentList(@Field(value = "projectId") projectId: String,
                                          @Field(value = "page") page: Int,
                                          @Field(value = "rows") rows: Int): Observable<HttpListResponse<CommentResp>>

    /**
     * Medical comment list, with the same projectId and paging fields.
     */
    @FormUrlEncoded
    @POST("AppMedicalAssistController/CommentList.do")
    fun getMedicalHelpProjectCommentList(@Field(value = "projectId") projectId: String,
                                         @Field(value = "page") page: Int,
                                         @Field(value = "rows") rows: Int): Observable<HttpListResponse<CommentResp>>

    /**
     * The Kotlin parameter projectId goes out under the form key id. relationship is sent as an
     * Int and msg as text, and the call returns only an OperaterResponse.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/verily.do")
    fun addEduHelpProjectFriendVerily(@Field(value = "id") projectId: String,
                                      @Field(value = "userId") userId: String,
                                      @Field(value = "relationship") relationship: Int,
                                      @Field(value = "msg") msg: String): Observable<OperaterResponse>

    /**
     * Industry version of the verily call; same four keys, including id for the project.
     */
    @FormUrlEncoded
    @POST("AppIndustryAssistController/verily.do")
    fun addIndustryHelpProjectFriendVerily(@Field(value = "id") projectId: String,
                                           @Field(value = "userId") userId: String,
                                           @Field(value = "relationship") relationship: Int,
                                           @Field(value = "msg") msg: String): Observable<OperaterResponse>

    /**
     * Medical version of the verily call; same four keys, including id for the project.
     */
    @FormUrlEncoded
    @POST("AppMedicalAssistController/verily.do")
    fun addMedicalHelpProjectFriendVerily(@Field(value = "id") projectId: String,
                                          @Field(value = "userId") userId: String,
                                          @Field(value = "relationship") relationship: Int,
                                          @Field(value = "msg") msg: String): Observable<OperaterResponse>

    /**
     * Keyed by msgId rather than by any project id, with userId and msg completing the form.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/addComment.do")
    fun addEduHelpProjectCommentReply(@Field(value = "msgId") msgId: String,
                                      @Field(value = "userId") userId: String,
                                      @Field(value = "msg") msg: String): Observable<OperaterResponse>

    /**
     * Industry version of the reply call, with the same msgId, userId and msg keys.
     */
    @FormUrlEncoded
    @POST("AppIndustryAssistController/addComment.do")
    fun addIndustryHelpProjectCommentReply(@Field(value = "msgId") msgId: String,
                                           @Field(value = "userId") userId: String,
                                           @Field(value = "msg") msg: String): Observable<OperaterResponse>

    /**
     * Medical version of the reply call, with the same msgId, userId and msg keys.
     */
    @FormUrlEncoded
    @POST("AppMedicalAssistController/addComment.do")
    fun addMedicalHelpProjectCommentReply(@Field(value = "msgId") msgId: String,
                                          @Field(value = "userId") userId: String,
                                          @Field(value = "msg") msg: String): Observable<OperaterResponse>


    /**
     * Adding a collection returns HttpResponse<String>. Removal below is keyed by collectId
     * instead of projectId and userId, so a caller must hold the collection record's own id to
     * undo an add.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/addCollection.do")
    fun addEduHelpProjectCollection(@Field(value = "projectId") projectId: String,
                                    @Field(value = "userId") userId: String): Observable<HttpResponse<String>>

    /**
     * Removal sends only collectId; no userId is included in this form.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/delCollection.do")
    fun delEduHelpProjectCollection(@Field(value = "collectId") collectId: String): Observable<OperaterResponse>


    /**
     * Industry add, same projectId and userId form and String payload as the education add.
     */
    @FormUrlEncoded
    @POST("AppIndustryAssistController/addCollection.do")
    fun addIndustryHelpProjectCollection(@Field(value = "projectId") projectId: String,
                                         @Field(value = "userId") userId: String): Observable<HttpResponse<String>>

    /**
     * Industry removal, keyed by collectId alone.
     */
    @FormUrlEncoded
    @POST("AppIndustryAssistController/delCollection.do")
    fun delIndustryHelpProjectCollection(@Field(value = "collectId") collectId: String): Observable<OperaterResponse>


    /**
     * Medical add, same projectId and userId form and String payload as the education add.
     */
    @FormUrlEncoded
    @POST("AppMedicalAssistController/addCollection.do")
    fun addMedicalHelpProjectCollection(@Field(value = "projectId") projectId: String,
                                        @Field(value = "userId") userId: String): Observable<HttpResponse<String>>

    /**
     * Medical removal, keyed by collectId alone.
     */
    @FormUrlEncoded
    @POST("AppMedicalAssistController/delCollection.do")
    fun delMedicalHelpProjectCollection(@Field(value = "collectId") collectId: String): Observable<OperaterResponse>

    /**
     * Love ranking for one project. The Kotlin projectId is sent under the key id, and paging uses
     * page and rows like the other list calls.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/loveOrder.do")
    fun getEduHelpProjectLoveRankList(@Field(value = "id") projectId: String,
                                      @Field(value = "page") page: Int,
                                      @Field(value = "rows") rows: Int): Observable<HttpListResponse<LoveRankResp>>

    /**
     * Industry love ranking, same id and paging keys.
     */
    @FormUrlEncoded
    @POST("AppIndustryAssistController/loveOrder.do")
    fun getIndustryHelpProjectLoveRankList(@Field(value = "id") projectId: String,
                                           @Field(value = "page") page: Int,
                                           @Field(value = "rows") rows: Int): Observable<HttpListResponse<LoveRankResp>>

    /**
     * Medical love ranking, same id and paging keys.
     */
    @FormUrlEncoded
    @POST("AppMedicalAssistController/loveOrder.do")
    fun getMedicalHelpProjectLoveRankList(@Field(value = "id") projectId: String,
                                          @Field(value = "page") page: Int,
                                          @Field(value = "rows") rows: Int): Observable<HttpListResponse<LoveRankResp>>

    /**
     * Education order: money is sent as a String, anymous as an Int, and token last. Parameter
     * order differs between the three addOrder calls, and many arguments share the String type, so
     * named arguments guard against silently swapped fields. The result is the unwrapped
     * OrderResp.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/addOrder.do")
    fun addEduHelpProjectOrder(@Field(value = "projectId") projectId: String,
                               @Field(value = "userId") userId: String,
                               @Field(value = "money") money: String,
                               @Field(value = "msg") msg: String,
                               @Field(value = "anymous") anymous: Int,
                               @Field(value = "token") token: String): Observable<OrderResp>

    /**
     * Industry order carries province, city, district, address and an Int number in place of
     * money, with token third. The run of consecutive String parameters is easy to misorder, and
     * the compiler cannot catch it.
     */
    @FormUrlEncoded
    @POST("AppIndustryAssistController/addOrder.do")
    fun addIndustryHelpProjectOrder(@Field(value = "projectId") projectId: String,
                                    @Field(value = "userId") userId: String,
                                    @Field(value = "token") token: String,
                                    @Field(value = "name") name: String,
                                    @Field(value = "mobile") mobile: String,
                                    @Field(value = "province") province: String,
                                    @Field(value = "city") city: String,
                                    @Field(value = "district") district: String,
                                    @Field(value = "address") address: String,
                                    @Field(value = "number") number: Int,
                                    @Field(value = "msg") msg: String,
                                    @Field(value = "anymous") anymous: Int): Observable<OrderResp>

    /**
     * Medical order mirrors the education one field for field, including token as the last
     * argument.
     */
    @FormUrlEncoded
    @POST("AppMedicalAssistController/addOrder.do")
    fun addMedicalHelpProjectOrder(@Field(value = "projectId") projectId: String,
                                   @Field(value = "userId") userId: String,
                                   @Field(value = "money") money: String,
                                   @Field(value = "msg") msg: String,
                                   @Field(value = "anymous") anymous: Int,
                                   @Field(value = "token") token: String): Observable<OrderResp>


    /**
     * 获取订单相关API
     */
    @FormUrlEncoded
    @POST("AppEducationOrderController/userEduOrderList.do")
    fun getEducationOrderList(@Field(value = "userId") userId: String,
                              @Field(value = "searchKey") searchKey: String,
                              @Field(value = "page") page: Int,
                              @Field(value = "rows") rows: Int): Observable<HttpListResponse<OrderDetailResp>>

    /**
     * Industry order list, with the same userId, searchKey and paging fields as the education list
     * and OrderDetailResp items.
     */
    @FormUrlEncoded
    @POST("AppIndustryOrderController/userIndOrderList.do")
    fun getIndustryOrderList(@Field(value = "userId") userId: String,
                             @Field(value = "searchKey") searchKey: String,
                             @Field(value = "page") page: Int,
                             @Field(value = "rows") rows: Int): Observable<HttpListResponse<OrderDetailResp>>

    /**
     * Medical order list; only the path differs from the two calls above.
     */
    @FormUrlEncoded
    @POST("AppMedicalOrderController/userMedOrderList.do")
    fun getMedicalOrderList(@Field(value = "userId") userId: String,
                            @Field(value = "searchKey") searchKey: String,
                            @Field(value = "page") page: Int,
                            @Field(value = "rows") rows: Int): Observable<HttpListResponse<OrderDetailResp>>

    /**
     * A single order detail needs both userId and orderId. The same OrderDetailResp type serves
     * both the list items and the detail.
     */
    @FormUrlEncoded
    @POST("AppEducationOrderController/userEduOrderDetail.do")
    fun getEducationOrderDetail(@Field(value = "userId") userId: String,
                                @Field(value = "orderId") orderId: String): Observable<HttpResponse<OrderDetailResp>>

    /**
     * Industry order detail, same userId and orderId keys.
     */
    @FormUrlEncoded
    @POST("AppIndustryOrderController/userIndOrderDetail.do")
    fun getIndustryOrderDetail(@Field(value = "userId") userId: String,
                               @Field(value = "orderId") orderId: String): Observable<HttpResponse<OrderDetailResp>>

    /**
     * Medical order detail, same userId and orderId keys.
     */
    @FormUrlEncoded
    @POST("AppMedicalOrderController/userMedOrderDetail.do")
    fun getMedicalOrderDetail(@Field(value = "userId") userId: String,
                              @Field(value = "orderId") orderId: String): Observable<HttpResponse<OrderDetailResp>>

    /**
     * 用户相关API
     */
    @FormUrlEncoded
    @POST("AppUserVerifyController/addVerify.do")
    fun personalRealNameAuth(@Field(value = "userId") userId: String,
                             @Field(value = "name") name: String,
                             @Field(value = "number") number: String,
                             @Field(value = "frontImageUrl") frontImageUrl: String,
                             @Field(value = "backImageUrl") backImageUrl: String,
                             @Field(value = "holdImageUrl") holdImageUrl: String): Observable<OperaterResponse>

    /**
     * The answer arrives as an HttpResponse<String> payload. The chamber check below returns an
     * OperaterResponse instead, so callers read the two results differently.
     */
    @FormUrlEncoded
    @POST("AppUserVerifyController/queryVerify.do")
    fun checkIsHasRealNameAuth(@Field(value = "userId") userId: String): Observable<HttpResponse<String>>

    /**
     * position is sent as an Int alongside the String chamberId, name and mobile. The call yields
     * only an OperaterResponse.
     */
    @FormUrlEncoded
    @POST("AppChamberCommerceVerifyController/addVerify.do")
    fun chamberCommerceAuth(@Field(value = "userId") userId: String,
                            @Field(value = "chamberId") chamberId: String,
                            @Field(value = "position") position: Int,
                            @Field(value = "name") name: String,
                            @Field(value = "mobile") mobile: String): Observable<OperaterResponse>

    /**
     * Takes only userId and returns an OperaterResponse rather than a payload.
     */
    @FormUrlEncoded
    @POST("AppChamberCommerceVerifyController/queryVerify.do")
    fun checkIsHasChamberCommerceAuth(@Field(value = "userId") userId: String): Observable<OperaterResponse>

    /**
     * Registration sends mobile, password and code and returns the user as HttpResponse<UserResp>,
     * the same shape as login and token login.
     */
    @FormUrlEncoded
    @POST("AppUserlistController/regist.do")
    fun register(@Field(value = "mobile") mobile: String,
                 @Field(value = "password") password: String,
                 @Field(value = "code") code: String): Observable<HttpResponse<UserResp>>

    /**
     * Password login with mobile and password only; unlike register, it sends no code field.
     */
    @FormUrlEncoded
    @POST("AppUserlistController/login.do")
    fun login(@Field(value = "mobile") mobile: String,
              @Field(value = "password") password: String): Observable<HttpResponse<UserResp>>

    /**
     * Token login sends the user id under the key id together with loginToken, with no mobile or
     * password.
     */
    @FormUrlEncoded
    @POST("AppUserlistController/tokenLogin.do")
    fun loginByToken(@Field(value = "id") id: String,
                     @Field(value = "loginToken") loginToken: String): Observable<HttpResponse<UserResp>>

    /**
     * Same three fields as register, but it returns only an OperaterResponse with no user payload.
     */
    @FormUrlEncoded
    @POST("AppUserlistController/modifyPassword.do ")
    fun resetPassword(@Field(value = "mobile") mobile: String,
                      @Field(value = "password") password: String,
                      @Field(value = "code") code: String): Observable<OperaterResponse>

    /**
     * The Kotlin parameter name is sent as username, and userId is sent as id. All four fields are
     * Strings, gender included.
     */
    @FormUrlEncoded
    @POST("AppUserlistController/updateUserInfo.do")
    fun updateUserInfo(@Field(value = "id") userId: String,
                       @Field(value = "username") name: String,
                       @Field(value = "gender") gender: String,
                       @Field(value = "headImgUrl") headImgUrl: String): Observable<OperaterResponse>

    /**
     * Sends only the code and returns the unwrapped WechatLoginResp. The bind and login calls
     * below take a unionId instead of a code.
     */
    @FormUrlEncoded
    @POST("AppUserWechatController/wechatAuth.do")
    fun loginByWeChatCode(@Field(value = "code") code: String): Observable<WechatLoginResp>

    /**
     * Binding sends unionId, mobile and code together and returns HttpResponse<UserResp>, like a
     * normal login.
     */
    @FormUrlEncoded
    @POST("AppUserWechatController/wechatBindMobile.do")
    fun wechatBindMobile(@Field(value = "unionId") unionId: String,
                         @Field(value = "mobile") mobile: String,
                         @Field(value = "code") code: String): Observable<HttpResponse<UserResp>>

    /**
     * Login by unionId alone, with the same HttpResponse<UserResp> result as the other login
     * calls.
     */
    @FormUrlEncoded
    @POST("AppUserWechatController/wechatLogin.do")
    fun loginByWeChatUnionId(@Field(value = "unionId") unionId: String): Observable<HttpResponse<UserResp>>

    /**
     * Only the mobile number is sent, and the result is an OperaterResponse with no payload.
     */
    @FormUrlEncoded
    @POST("AppUserlistController/sendMobileCode.do ")
    fun getSmsCode(@Field(value = "mobile") mobile: String): Observable<OperaterResponse>

    /**
     * year is an Int while month and week are Strings. Retrofit writes each one into the form as
     * text, so the difference exists only on the Kotlin side.
     */
    @FormUrlEncoded
    @POST("AppIntegralRecordController/userIntegralRank.do")
    fun getPersonalRankList(@Field(value = "searchKey") searchKey: String,
                            @Field(value = "year") year: Int,
                            @Field(value = "month") month: String,
                            @Field(value = "week") week: String,
                            @Field(value = "page") page: Int,
                            @Field(value = "rows") rows: Int): Observable<HttpListResponse<LoveRankResp>>


    /**
     * Rank for a single user over the same year, month and week fields. It takes no searchKey or
     * paging, and the response is the unwrapped SelfRankInfoResp.
     */
    @FormUrlEncoded
    @POST("AppIntegralRecordController/userIntegralPersonalRank.do")
    fun getSelfRankInfo(@Field(value = "userId") userId: String,
                        @Field(value = "year") year: Int,
                        @Field(value = "month") month: String,
                        @Field(value = "week") week: String): Observable<SelfRankInfoResp>

    /**
     * The chamber ranking takes exactly the fields of the personal ranking and returns the same
     * LoveRankResp element type.
     */
    @FormUrlEncoded
    @POST("AppIntegralRecordController/chamberIntegralRank.do")
    fun getChamberCommerceRankList(@Field(value = "searchKey") searchKey: String,
                                   @Field(value = "year") year: Int,
                                   @Field(value = "month") month: String,
                                   @Field(value = "week") week: String,
                                   @Field(value = "page") page: Int,
                                   @Field(value = "rows") rows: Int): Observable<HttpListResponse<LoveRankResp>>

    @GET("AppChamberCommerceController/allChamberCommerce.do")
    fun getChamberCommerceList(@Query(value = "title") searchKey: String): Observable<HttpListResponse<ChamberResp>>

    /**
     * 用户收货地址相关API
     */
    @FormUrlEncoded
    @POST("AppUserAddressController/userAddressList.do")
    fun getUserAddressList(@Field(value = "userId") userId: String,
                           @Field(value = "page") page: Int,
                           @Field(value = "rows") rows: Int): Observable<HttpListResponse<UserAddressResp>>

    /**
     * isDefault is sent as an Int and every other field as a String. Each Kotlin name matches its
     * wire key one to one.
     */
    @FormUrlEncoded
    @POST("AppUserAddressController/addUserAddress.do")
    fun addUserAddress(@Field(value = "userId") userId: String,
                       @Field(value = "realname") realname: String,
                       @Field(value = "mobile") mobile: String,
                       @Field(value = "province") province: String,
                       @Field(value = "city") city: String,
                       @Field(value = "district") district: String,
                       @Field(value = "address") address: String,
                       @Field(value = "isDefault") isDefault: Int): Observable<OperaterResponse>

    @FormUrlEncoded
    @POST("AppUserAddressController/updateUserAddress.do")
    fun updateUserAddress(@FieldMap map: HashMap<String, String>): Observable<OperaterResponse>

    /**
     * Deleting an address needs both userId and the address id.
     */
    @FormUrlEncoded
    @POST("AppUserAddressController/delUserAddress.do")
    fun delUserAddress(@Field(value = "userId") userId: String,
                       @Field(value = "id") id: String): Observable<OperaterResponse>


    /**
     * Default address for one user, returned as a single HttpResponse payload rather than a list.
     */
    @FormUrlEncoded
    @POST("AppUserAddressController/userAddressisDefault.do")
    fun getUserDefaultAddress(@Field(value = "userId") userId: String): Observable<HttpResponse<UserAddressResp>>


    /**
     * 资讯相关API
     */
    @FormUrlEncoded
    @POST("AppCmsAtricleController/atricleList.do")
    fun getAtricleList(@Field(value = "isRecommend") isRecommend: String,
                       @Field(value = "page") page: Int,
                       @Field(value = "rows") rows: Int): Observable<HttpListResponse<AtricleResp>>

    /**
     * 基础数据相关API
     */
    @POST("AppBaseDataController/provinceList.do")
    fun getProvinceList(): Observable<HttpListResponse<AreaResp>>

    /**
     * Areas filtered by grade, which is sent as a String.
     */
    @FormUrlEncoded
    @POST("AppBaseDataController/areaList.do")
    fun getAreaList(@Field(value = "grade") grade: String): Observable<HttpListResponse<AreaResp>>


    /**
     * Sends only pid and returns AreaResp items, the same element type as the province and grade
     * lists.
     */
    @FormUrlEncoded
    @POST("AppBaseDataController/childAreaList.do")
    fun getChildAreaList(@Field(value = "pid") pid: String): Observable<HttpListResponse<AreaResp>>

    /**
     * 文件相关API
     */
    @Multipart
    @POST("AppBaseDataController/imageUpload.do")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<HttpResponse<UploadFileResp>>

    /**
     * Keyed by clueId with a photoUrl string. isLinkVerify is sent as an Int, and only an
     * OperaterResponse comes back.
     */
    @FormUrlEncoded
    @POST("AppCluePhotoController/addCluePhoto.do")
    fun addCluePhoto(@Field(value = "clueId") clueId: String,
                     @Field(value = "photoUrl") photoUrl: String,
                     @Field(value = "isLinkVerify") isLinkVerify: Int): Observable<OperaterResponse>

    /**
     * addClue returns HttpResponse<String> and carries no photo field. Photos are sent separately
     * through addCluePhoto, which is keyed by clueId.
     */
    @FormUrlEncoded
    @POST("AppClueController/addClue.do")
    fun addClue(@Field(value = "userId") userId: String,
                @Field(value = "category") category: String,
                @Field(value = "city") city: String,
                @Field(value = "area") area: String,
                @Field(value = "clueDesc") clueDesc: String,
                @Field(value = "name") name: String,
                @Field(value = "mobile") mobile: String): Observable<HttpResponse<String>>

    /**
     * 支付相关API
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/unifiedorderZfb.do")
    fun getAliPayOrderInfoEncoded(@Field(value = "orderId") orderId: String,
                                  @Field(value = "orderType") orderType: String,
                                  @Field(value = "token") token: String): Observable<HttpResponse<String>>


    /**
     * Both payment calls post to the education controller path with the same orderId, orderType
     * and token fields. The WeChat result is the unwrapped WeChatPayEncodedInfoResp, while the
     * Alipay call above returns its data as an HttpResponse<String>.
     */
    @FormUrlEncoded
    @POST("AppEducationAssistController/unifiedorder.do")
    fun getWeChatPayOrderInfoEncoded(@Field(value = "orderId") orderId: String,
                                     @Field(value = "orderType") orderType: String,
                                     @Field(value = "token") token: String): Observable<WeChatPayEncodedInfoResp>

}
