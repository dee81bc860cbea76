/*
 * Declares the Retrofit contract for the chat backend's HTTP API: each method maps one request to
 * an absolute URL in its annotation, so these calls do not use the Retrofit base URL. @Path values
 * are placed into URL segments, @Query values are appended as query parameters, and @Body values
 * (typed beans, HashMaps or lists) are serialized by the converter the Retrofit instance is built
 * with. Most methods return an RxJava Observable, which sends its request when subscribed to; a
 * few return a Call, which the caller must execute or enqueue. The String constants build web page
 * links on the same host.
 */
package cn.rongcloud.guoliao.server;

import cn.rongcloud.guoliao.server.request_new.AddFriendsBean;
import cn.rongcloud.guoliao.server.request_new.ContactsRequestBean;
import cn.rongcloud.guoliao.server.request_new.LoginBean;
import cn.rongcloud.guoliao.server.request_new.PaymentCodeBean;
import cn.rongcloud.guoliao.server.request_new.RegisterBean;
import cn.rongcloud.guoliao.server.request_new.SendSMSBean;
import cn.rongcloud.guoliao.server.request_new.SetPassBean;
import cn.rongcloud.guoliao.server.request_new.SetUserInfosBean;
import cn.rongcloud.guoliao.server.request_new.TransferMoneyBean;
import cn.rongcloud.guoliao.server.response.GetUserInfoByIdResponse;
import cn.rongcloud.guoliao.server.response.UserInfoResponse;
import cn.rongcloud.guoliao.server.response_new.ActivityMembersResponse;
import cn.rongcloud.guoliao.server.response_new.BankListReponse;
import cn.rongcloud.guoliao.server.response_new.BindAppleyReponse;
import cn.rongcloud.guoliao.server.response_new.CardListResonse;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.FavoriteListReponse;
import cn.rongcloud.guoliao.server.response_new.FriendListReponse;
import cn.rongcloud.guoliao.server.response_new.GetAddGroupReponse;
import cn.rongcloud.guoliao.server.response_new.GetAssistantReponse;
import cn.rongcloud.guoliao.server.response_new.GetContactsReponse;
import cn.rongcloud.guoliao.server.response_new.GetGroupMemberReponse;
import cn.rongcloud.guoliao.server.response_new.GetNewFriendsReponse;
import cn.rongcloud.guoliao.server.response_new.GetRedReponse;
import cn.rongcloud.guoliao.server.response_new.GetSearchReponse;
import cn.rongcloud.guoliao.server.response_new.GetVersionReponse;
import cn.rongcloud.guoliao.server.response_new.GroupApplyMembersResponse;
import cn.rongcloud.guoliao.server.response_new.GroupBasicReponse;
import cn.rongcloud.guoliao.server.response_new.GroupDetailedReponse;
import cn.rongcloud.guoliao.server.response_new.GroupListReponse;
import cn.rongcloud.guoliao.server.response_new.HelerListReponse;
import cn.rongcloud.guoliao.server.response_new.MembersResponse;
import cn.rongcloud.guoliao.server.response_new.OrderDetatsBean;
import cn.rongcloud.guoliao.server.response_new.PaymentCodeReponse;
import cn.rongcloud.guoliao.server.response_new.RateAmountResonse;
import cn.rongcloud.guoliao.server.response_new.RegisterReponse;
import cn.rongcloud.guoliao.server.response_new.SystemFriendListResponse;
import cn.rongcloud.guoliao.server.response_new.TransactionRecordRepose;
import cn.rongcloud.guoliao.server.response_new.TransferScanResponse;
import cn.rongcloud.guoliao.server.response_new.UncollectedRedbagResponse;
import cn.rongcloud.guoliao.server.response_new.WalletViewReponse;
import cn.rongcloud.guoliao.server.response_new.getBalanceReponse;
import cn.rongcloud.guoliao.server.response_new.getPayRulesResponse;
import cn.rongcloud.guoliao.server.response_new.sendCodeReponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Base address with a trailing slash; PATH0 is the same host without one, so the constants
     * below can append paths that start with a slash without producing a double slash.
     */
    String PATH = "https://chat-server.example/";
    String PATH0 = "https://chat-server.example";
    /**
     * Ends in '#/', so a fragment route can be appended directly to reach a page of the discover
     * web view.
     */
    String DISCOVER_PATH = PATH0+"/discover/#/";
    /**
     * The query ends in 'user=' with no value, so the identifier is concatenated straight onto the
     * string; APK_DOWNLOAD_GROUP does the same with a 'group=' key.
     */
    String APK_DOWNLOAD =  PATH0+"/download/download.html?user=";
    String APK_DOWNLOAD_GROUP =  PATH0+"/download/download.html?group=";
    /**
     * Login link with a fixed scope and an already percent-encoded redirect URI; the trailing {0}
     * after '&' is a positional placeholder left for the remaining query text, so the string is
     * not a complete URL until it is substituted.
     */
    String OAUTH = PATH0+"/authz/oauth/login?scope=snsapi_userinfo&redirect_uri=https%3a%2f%2flocalhost%2fauthorization_code_callback&{0}";
    /**
     * Takes no identifier, unlike getUserInfo below, which puts a user number into the path.
     */
    @GET("https://chat-server.example/chat/user/getUser")
    Observable<UserInfoResponse> getUser();
    /**
     * Retrofit URL-encodes userNo and puts it in place of {userNo} as one path segment, so '1001'
     * requests the user info path ending in /1001.
     */
    @GET("https://chat-server.example/chat/user/info/{userNo}")
    Observable<UserInfoResponse> getUserInfo(@Path("userNo") String userNo);
    @GET("https://chat-server.example/chat/user/friend/list")
    Observable<FriendListReponse> friendList();
    /**
     * A POST with no body; the request carries nothing beyond what the HTTP client itself adds.
     */
    @POST("https://chat-server.example/chat/auth/logout")
    Observable<CurreryReponse> logOut();
    @GET("https://chat-server.example/chat/helper/list")
    Observable<HelerListReponse>getHelperList();
    /**
     * Sends the LoginBean as the request body and parses the reply as RegisterReponse, not as the
     * CurreryReponse that most calls here return.
     */
    @POST("https://chat-server.example/chat/auth/mobile/login")
    Observable<RegisterReponse> login(@Body LoginBean loginBean);
    @GET("https://chat-server.example/chat/user/group/baisc/{groupNo}")
    Observable<GroupBasicReponse> groupBaisc(@Path("groupNo") String groupNo);
    /**
     * The path uses 'detail', but the reply is parsed as GetGroupMemberReponse; groupBaisc above
     * uses the same groupNo against a different path.
     */
    @GET("https://chat-server.example/chat/user/group/detail/{groupNo}")
    Observable<GetGroupMemberReponse> groupMembers(@Path("groupNo") String groupNo);
    /**
     * From here on, many calls take an untyped HashMap body, so the key names the server expects
     * are not checked at compile time and every caller must build the map with the right keys.
     */
    @POST("https://chat-server.example/chat/user/group/master/transfer")
    Observable<CurreryReponse> groupManagerTransfer(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/manager/add")
    Observable<CurreryReponse> groupManagerAdd(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/manager/remove")
    Observable<CurreryReponse> removeManager(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/set/nickname")
    Observable<CurreryReponse> setGroupNickName(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/redpack/send")
    Observable<CurreryReponse> sendRedPack(@Body HashMap<String,Object> hashMap);
    @GET("https://chat-server.example/chat/redpack/unreceived/{groupNo}")
    Observable<UncollectedRedbagResponse> unreceived(@Path("groupNo") String groupNo);
    /**
     * Reads a red packet by id. redpackAcquire below is a POST with no body, where the id in the
     * path alone selects the packet.
     */
    @GET("https://chat-server.example/chat/redpack/sel/{redId}")
    Observable<GetRedReponse> redpackSel(@Path("redId") String redId);
    @POST("https://chat-server.example/chat/redpack/acquire/{id}")
    Observable<CurreryReponse> redpackAcquire(@Path("id") String id);
    /**
     * The final 0 segment is fixed in the URL, so no argument can change which version record is
     * queried.
     */
    @GET("https://chat-server.example/chat/version/get/0")
    Observable<GetVersionReponse> getVersion();
    /**
     * Hits the same endpoint as getUserInfo but returns a Call with the body typed as String, so
     * the caller runs it with execute or enqueue and receives the unparsed response text.
     */
    @GET("https://chat-server.example/chat/user/info/{userNo}")
    Call<String> getUserInfoNew(@Path("userNo") String userNo);
    @GET("https://chat-server.example/chat/user/group/get/group")
    Observable<GroupListReponse> getGroup();

    @POST("https://chat-server.example/chat/user/group/quit")
    Observable<CurreryReponse> groupQuit(@Body HashMap<String,Object> hashMap);


    @GET("https://chat-server.example/chat/user/group/groupAdd/list/{groupNo}")
    Observable<GroupApplyMembersResponse> groupApplyList(@Path("groupNo") String groupNo);
    /**
     * Three path segments, filled in the order userNo, groupNo, action; here action is a String,
     * while applyHandle below takes an int.
     */
    @POST("https://chat-server.example/chat/user/group/groupAdd/handle/{userNo}/{groupNo}/{action}")
    Observable<CurreryReponse> handleApply(@Path("userNo") String userNo,@Path("groupNo") String groupNo,@Path("action") String action);
    @POST("https://chat-server.example/chat/user/group/protect")
    Observable<CurreryReponse> groupProtect(@Body HashMap<String,Object> hashMap);
    @GET("https://chat-server.example/chat/user/special/list")
    Observable<SystemFriendListResponse> getSystemFriendList();

    /**
     * A paged query: for example, (1, 20, "abc") adds currentPage=1&showCount=20&key=abc. Retrofit
     * leaves out a query parameter whose value is null, so a null key is simply not sent.
     */
    @GET("https://chat-server.example/chat/user/collectList")
    Observable<FavoriteListReponse> favoriteList(@Query("currentPage") int currentPage,@Query("showCount") int showCount,@Query("key") String key);
    @POST("https://chat-server.example/chat/user/collect/add")
    Observable<CurreryReponse> addFavorite(@Body HashMap<String,Object> hashMap);
    /**
     * Two overloads post to the same endpoint, one with the typed AddFriendsBean and one with a
     * free-form map, so both must produce the body shape the server expects.
     */
    @POST("https://chat-server.example/chat/user/apply")
    Observable<CurreryReponse> apply(@Body AddFriendsBean addFriendsBean);
    @POST("https://chat-server.example/chat/user/apply")
    Observable<CurreryReponse> apply(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/remark")
    Observable<CurreryReponse> setRemark(@Body HashMap<String,Object> hashMap);
    @GET("https://chat-server.example/chat/user/apply/list")
    Observable<GetNewFriendsReponse> applyList();
    @POST("https://chat-server.example/chat/user/apply/handle/{userNo}/{action}")
    Observable<CurreryReponse> applyHandle(@Path("userNo") String userNo,@Path("action") int action);

    /**
     * Creates a group and parses the reply as GetAddGroupReponse rather than the generic
     * CurreryReponse, so created-group data can come back to the caller.
     */
    @POST("https://chat-server.example/chat/user/group/add")
    Observable<GetAddGroupReponse> addGroup(@Body HashMap<String,Object> hashMap);
    /**
     * groupNo goes in the path and the user numbers are sent as a JSON array body; joinGroupNew
     * below uses a path without a group number and carries everything in a map.
     */
    @POST("https://chat-server.example/chat/user/group/join/{groupNo}")
    Observable<CurreryReponse> joinGroup(@Path("groupNo") String groupNo,@Body ArrayList<String> userNos);
    @GET("https://chat-server.example/chat/user/friendDetails/{friendNo}")
    Observable<GetUserInfoByIdResponse> friendDetails(@Path("friendNo") String friendNo);
    @GET("https://chat-server.example/chat/user/group/code/view/{groupCode}")
    Observable<GroupDetailedReponse> groupDetailed(@Path("groupCode") String groupCode);
    @POST("https://chat-server.example/chat/user/group/SelAmount/status")
    Observable<CurreryReponse> selAmountStatus(@Body HashMap<String,Object> hashMap);
    @GET("https://chat-server.example/chat/user/get/assistant")
    Observable<GetAssistantReponse> getAssistant();
    @GET("https://chat-server.example/chat/wallet/view")
    Observable<WalletViewReponse> walletView();
    @POST("https://chat-server.example/chat/wallet/paypaw")
    Observable<CurreryReponse> paypaw(@Body HashMap<String,Object> hashMap);

    /**
     * orderList and orderListAll call the same endpoint; orderListAll leaves out the start and end
     * query parameters, and orderList sends them as strings in whatever format the caller
     * supplies.
     */
    @GET("https://chat-server.example/chat/wallet/order/list")
    Observable<TransactionRecordRepose> orderList(@Query("type") int type, @Query("start") String start, @Query("end") String end, @Query("currentPage") int currentPage, @Query("showCount") int showCount);
    @GET("https://chat-server.example/chat/wallet/order/list")
    Observable<TransactionRecordRepose> orderListAll(@Query("type") int type, @Query("currentPage") int currentPage, @Query("showCount") int showCount);

    /**
     * Posts a PaymentCodeBean and receives a PaymentCodeReponse; transferScan below takes a code
     * as a path segment and resolves it to a TransferScanResponse.
     */
    @POST("https://chat-server.example/chat/transfer/code")
    Observable<PaymentCodeReponse> transferCode(@Body PaymentCodeBean paymentCodeBean);

    @GET("https://chat-server.example/chat/transfer/scan/{code}")
    Observable<TransferScanResponse> transferScan(@Path("code") String code);

    @POST("https://chat-server.example/chat/user/group/dismiss/{groupNo}")
    Observable<CurreryReponse> dismissGroup(@Path("groupNo") String groupNo);

    /**
     * Parses the reply with UncollectedRedbagResponse, the same type unreceived uses, so both
     * lists must share one JSON shape.
     */
    @GET("https://chat-server.example/chat/user/group/group/quit/list/{groupNo}")
    Observable<UncollectedRedbagResponse> getWithdrawGroupMembers(@Path("groupNo") String groupNo);

    @POST("https://chat-server.example/chat/user/group/join")
    Observable<CurreryReponse> joinGroupNew(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/auth/register/code/validate")
    Observable<CurreryReponse> registerCodeValidate(@Body HashMap<String,Object> hashMap);
    /**
     * The favourite id is an int here and is written into the path as its decimal text.
     */
    @POST("https://chat-server.example/chat/user/collect/del/{id}")
    Observable<CurreryReponse> deleteFavorite(@Path("id") int id);

    /**
     * The only auth call that returns sendCodeReponse; the typed SendSMSBean fixes the body fields
     * at compile time.
     */
    @POST("https://chat-server.example/chat/auth/sms/send")
    Observable<sendCodeReponse> send(@Body SendSMSBean sendSMSBean);

    @POST("https://chat-server.example/chat/auth/register")
    Observable<CurreryReponse> register(@Body RegisterBean registerBean);
    /**
     * The order numbers are sent as a JSON array body, so several orders can be deleted in one
     * request.
     */
    @POST("https://chat-server.example/chat/wallet/order/del")
    Observable<CurreryReponse> deleteOrderList(@Body ArrayList<String> orderNos);

    /**
     * Sends a list of ContactsRequestBean as the body, and the reply is a GetContactsReponse built
     * from that list.
     */
    @POST("https://chat-server.example/chat/user/contact/match")
    Observable<GetContactsReponse> contactMatch(@Body ArrayList<ContactsRequestBean> contactsRequestBeans);

    @POST("https://chat-server.example/chat/user/set")
    Observable<CurreryReponse> setUser(@Body SetUserInfosBean setUserInfosBeans);

    /**
     * Two overloads of set post to the same password endpoint, one with SetPassBean and one with a
     * map.
     */
    @POST("https://chat-server.example/chat/user/pass/set")
    Observable<CurreryReponse> set(@Body SetPassBean setPassBean);

    @POST("https://chat-server.example/chat/wallet/pay/forget")
    Observable<CurreryReponse> forgetPay(@Body HashMap<String,Object> hashMap);

    @POST("https://chat-server.example/chat/user/pass/set")
    Observable<CurreryReponse> set(@Body HashMap<String,Object> hashMap);

    @POST("https://chat-server.example/chat/auth/pass/forget")
    Observable<CurreryReponse> forget(@Body HashMap<String,Object> hashMap);

    /**
     * The Java parameter is named userNo, but it fills the {friendNo} segment.
     */
    @POST("https://chat-server.example/chat/user/del/{friendNo}")
    Observable<CurreryReponse> delFriend(@Path("friendNo") String userNo);
    /**
     * Two path segments, friend number then status; for example, ("42", 1) posts to the path
     * ending in /black/42/1.
     */
    @POST("https://chat-server.example/chat/user/friend/black/{friendNo}/{status}")
    Observable<CurreryReponse> addBlack(@Path("friendNo") String userNo,@Path("status") int status);
    /**
     * Returns a Call rather than an Observable, so nothing is sent until the caller executes or
     * enqueues it.
     */
    @POST("https://chat-server.example/chat/redpack/feedback")
    Call<CurreryReponse> redpackFeedback(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/complaint/set")
    Observable<CurreryReponse> complaintSet(@Body HashMap<String,Object> hashMap);

    @POST("https://chat-server.example/chat/user/save/account")
    Observable<CurreryReponse> saveAccount(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/feedback/set")
    Observable<CurreryReponse> feedBack(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/set/notice")
    Observable<CurreryReponse> setNotice(@Body HashMap<String,Object> hashMap);
    /**
     * The search key is a path segment that Retrofit encodes, so spaces or slashes in it are
     * escaped and do not split the path.
     */
    @GET("https://chat-server.example/chat/user/search/{searchKey}")
    Observable<GetSearchReponse> search(@Path("searchKey") String searchKey);

    @POST("https://chat-server.example/chat/user/attr/set")
    Observable<CurreryReponse> privateSetting(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/userPay/pay")
    Observable<CurreryReponse> userPayPay(@Body HashMap<String,Object> hashMap);
    @GET("https://chat-server.example/chat/wallet/balance")
    Observable<getBalanceReponse> getBalance();
    @POST("https://chat-server.example/chat/wallet/cash")
    Observable<CurreryReponse> walletCash(@Body HashMap<String,Object> hashMap);

    @POST("https://chat-server.example/chat/user/star")
    Observable<CurreryReponse> putStar(@Body HashMap<String,Object> hashMap);
    @GET("https://chat-server.example/chat/wallet/bank/list")
    Observable<BankListReponse> bankList();
    @GET("https://chat-server.example/chat/wallet/card/list")
    Observable<CardListResonse> cardList();
    @POST("https://chat-server.example/chat/userPay/pay/Sms")
    Observable<CurreryReponse> userPaySms(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/userPay/card/termination")
    Observable<CurreryReponse> cardTermination(@Body HashMap<String,Object> hashMap);
    /**
     * A POST with no body: the card id goes only in the query string, for example ?id=7. The reply
     * is parsed as sendCodeReponse, like send above.
     */
    @POST("https://chat-server.example/chat/userPay/card/bind/sms")
    Observable<sendCodeReponse> BindSms(@Query("id") String id);
    /**
     * Starts card binding with a map body and receives a BindAppleyReponse; bindValidate below
     * posts the follow-up map to a separate validate endpoint.
     */
    @POST("https://chat-server.example/chat/userPay/card/bind/apply")
    Observable<BindAppleyReponse> BindAppley(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/userPay/card/bind/validate")
    Observable<CurreryReponse> bindValidate(@Body HashMap<String,Object> hashMap);
    /**
     * A GET with no parameters, separate from the map-bodied forgetPay POST above.
     */
    @GET("https://chat-server.example/chat/wallet/pay/forget/sms")
    Observable<CurreryReponse> forgetSms();

    @GET("https://chat-server.example/chat/discover/get")
    Observable<CurreryReponse> getDiscover();
    @POST("https://chat-server.example/chat/transfer/money")
    Observable<CurreryReponse> transferMoney(@Body TransferMoneyBean transferMoneyBean);
    @POST("https://chat-server.example/chat/user/group/group/blacklist/add")
    Observable<CurreryReponse> addBlacklist(@Body HashMap<String,Object> hashMap);
    @GET("https://chat-server.example/chat/user/empty")
    Observable<CurreryReponse> userEmpty();
    @GET("https://chat-server.example/chat/user/blackList")
    Observable<FriendListReponse> userBlackList();
    @GET("https://chat-server.example/chat/userPay/getPayRules")
    Observable<getPayRulesResponse> getPayRules();
    /**
     * type is an int placed as the last path segment after groupNo; for example, ("g1", 2)
     * requests the path ending in /active/g1/2.
     */
    @GET("https://chat-server.example/chat/user/group/active/{groupNo}/{type}")
    Observable<ActivityMembersResponse> getActivitylist(@Path("groupNo") String groupNo, @Path("type") int type);
    @POST("https://chat-server.example/chat/userPay/defray")
    Observable<CurreryReponse> userPayDefray(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/printScreen")
    Observable<CurreryReponse> screenshotNotify(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/attr/set")
    Observable<CurreryReponse> grounpSetting(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/set/qrStatus")
    Observable<CurreryReponse> groupSetQrStatus(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/set/banned")
    Observable<CurreryReponse> groupSetBanned(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/set/audit")
    Observable<CurreryReponse> invitationConfirm(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/set/nicknameProtect")
    Observable<CurreryReponse> setnicknameProtect(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/user/group/rename")
    Observable<CurreryReponse> setGroupReName(@Body HashMap<String,Object> hashMap);
    @GET("https://chat-server.example/chat/user/group/group/blacklist/{groupNo}")
    Observable<MembersResponse> getBlacklist(@Path("groupNo") String groupNo);
    /**
     * Both the group number and the user to remove are path segments, and no body is sent.
     */
    @POST("https://chat-server.example/chat/user/group/group/blacklist/del/{groupNo}/{rmUserNo}")
    Observable<CurreryReponse> removeBlacklist(@Path("groupNo") String groupNo, @Path("rmUserNo") String rmUserNo);
    @POST("https://chat-server.example/chat/user/group/preference/set")
    Observable<CurreryReponse> setGroup(@Body HashMap<String,Object> hashMap);
    @POST("https://chat-server.example/chat/redpack/assign")
    Observable<CurreryReponse> assign(@Body HashMap<String,Object> hashMap);
    /**
     * The reply is parsed directly into OrderDetatsBean, not into a response wrapper type.
     */
    @GET("https://chat-server.example/chat/wallet/order/detail/{orderNo}")
    Observable<OrderDetatsBean> orderDetails(@Path("orderNo") String orderNo);
    /**
     * The body is returned as a String rather than a parsed bean, so the Retrofit instance needs a
     * converter that can produce plain strings.
     */
    @GET("https://chat-server.example/chat/agreement/view/{type}")
    Observable<String> agreementView(@Path("type") String type);
    /**
     * The amount is passed as text in the path, so its format is whatever the caller supplies; for
     * example, '100.50' requests the path ending in /rate/100.50.
     */
    @GET("https://chat-server.example/chat/userPay/defray/rate/{amount}")
    Observable<RateAmountResonse> rateAmount(@Path("amount") String amount);
}
